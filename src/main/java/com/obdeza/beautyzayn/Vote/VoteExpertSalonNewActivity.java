/*
 * Lets the current user rate a salon expert and add a comment, either creating a new vote or
 * editing the one held in VoteExpertSalonActivity.myVote. onCreate prefills the form from that
 * shared vote and wires the send button. The button checks the rating and hands a vote object to
 * CreateVoteExpert or UpdateVoteExpert. Each runs an AsyncTask whose background step only submits
 * the request through VoteExpertService with a response handler. The handler's success callback
 * closes the screen; a creation also stores the sent vote, with its new server id, into myVote so
 * the list screen reloads on resume.
 */
package com.obdeza.beautyzayn.Vote;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.obdeza.beautyzayn.Dto.ResponseIdDto;
import com.obdeza.beautyzayn.Dto.UserDto;
import com.obdeza.beautyzayn.Dto.VoteExpertDto;
import com.obdeza.beautyzayn.R;
import com.obdeza.beautyzayn.Service.VoteExpertService;
import com.obdeza.beautyzayn.Share.AppPref;
import com.obdeza.beautyzayn.Share.BaseActivity;
import com.obdeza.beautyzayn.Tools.Toolbox;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.conn.HttpHostConnectException;

import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONObject;

public class VoteExpertSalonNewActivity extends BaseActivity {

    RatingBar rbr_my_vote_rate;
    EditText txt_vote_expert_new;
    Button btn_send_vote;
    VoteExpertService voteService = new VoteExpertService();
    Context mContext = this;
    Activity mActivity = this;
    TextView tv_error_my_vote_rate;
    /**
     * Id of the user the vote is addressed to, copied into idUserTo of a new vote.
     */
    String idOwner = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vote_expert_add);
        // Show the Up button in the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        rbr_my_vote_rate = (RatingBar) findViewById(R.id.rbr_my_vote_rate);
        txt_vote_expert_new = (EditText) findViewById(R.id.txt_vote_expert_new);
        tv_error_my_vote_rate = (TextView) findViewById(R.id.tv_error_my_vote_rate);
        btn_send_vote = (Button) findViewById(R.id.btn_send_vote);

        Bundle extras = null;
        extras = getIntent().getExtras();
        try {
            // A non-null shared vote means the user already voted for this expert, so the form
            // starts with that rating and comment.
            if (VoteExpertSalonActivity.myVote != null) {
                rbr_my_vote_rate.setRating(VoteExpertSalonActivity.myVote.rate);
                txt_vote_expert_new.setText(VoteExpertSalonActivity.myVote.comment);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.recordException(ex);
        }
        try {
            // Expert id as sent by the list screen, kept as a String and parsed only when a new
            // vote is built; a null Bundle throws here and the outer catch leaves the button
            // without a listener.
            final String idExpert = extras.getString("idParent");

            try {
                idOwner = extras.getString("idOwner");
            } catch (Exception ex) {
                ex.printStackTrace();
                Crashlytics.recordException(ex);
            }

            btn_send_vote.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A rating of zero means no star was chosen, so nothing is sent and the error
                    // text is shown instead.
                    if (rbr_my_vote_rate.getRating() > 0) {
                        if (VoteExpertSalonActivity.myVote == null) {
                            VoteExpertDto vote = new VoteExpertDto();
                            UserDto user = AppPref.getPrefUser(mContext);
                            // The voter name comes from the user stored in preferences, and the
                            // voter id from Toolbox.currentIdUser turned into a String.
                            vote.nameUserC = Toolbox.getNameUserVote(user.firstName, user.lastName);
                            vote.idUserC = "" + Toolbox.currentIdUser;
                            vote.idUserTo = idOwner;
                            // Parsed with 0 as the fallback value passed to TryParseInt.
                            vote.idExpert = Toolbox.TryParseInt(idExpert, 0);
                            vote.rate = rbr_my_vote_rate.getRating();
                            vote.comment = "" + txt_vote_expert_new.getText();
                            // onSuccess sets the shared vote, with the server id, so the list
                            // screen sees a non-null vote in onResume and reloads. A failed
                            // creation is created again on the next send.
                            CreateVoteExpert(vote);
                        } else {
                            // Edits the shared object in place, so the list screen's onResume
                            // reads this same rating without a separate hand-back.
                            VoteExpertSalonActivity.myVote.rate = rbr_my_vote_rate.getRating();
                            VoteExpertSalonActivity.myVote.comment = "" + txt_vote_expert_new.getText();
                            UpdateVoteExpert(VoteExpertSalonActivity.myVote);
                        }
                    } else {
                        tv_error_my_vote_rate.setVisibility(View.VISIBLE);
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.recordException(ex);
        }
    }

    private void CreateVoteExpert(VoteExpertDto vote) {
        // get() waits only for doInBackground, which merely submits the request; the outcome
        // arrives later through the response handler, so nothing here tells whether the vote was
        // saved.
        CreateVoteExpertTask createVoteTask = this.new CreateVoteExpertTask(vote);
        try {
            createVoteTask.execute((Void) null).get();
        } catch (ExecutionException e) {
            e.printStackTrace();
            Crashlytics.recordException(e);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Crashlytics.recordException(e);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.recordException(e);
        }
    }

    private void UpdateVoteExpert(VoteExpertDto vote) {
        // As with creation, waiting here covers only the submission; closing the screen is left to
        // the handler's success callback.
        UpdateVoteExpertTask updateVoteTask = this.new UpdateVoteExpertTask(vote);
        try {
            updateVoteTask.execute((Void) null).get();
        } catch (ExecutionException e) {
            e.printStackTrace();
            Crashlytics.recordException(e);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Crashlytics.recordException(e);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.recordException(e);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Represents an asynchronous task used to create vote data.
     */
    public class CreateVoteExpertTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * The vote sent to the server; on success this same object becomes the shared myVote.
         */
        private final VoteExpertDto mVoteExpert;

        CreateVoteExpertTask(VoteExpertDto vote) {
            mVoteExpert = vote;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Offline: the error is shown against the comment field and no request is made, so the
            // vote stays unsaved and the screen stays open.
            if (!Toolbox.isConnected(mContext)) {
                Toolbox.SnackbarError(mContext, txt_vote_expert_new, getString(R.string.error_connection_internet));
                return false;
            }
            JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler() {
                @Override
                public boolean getUseSynchronousMode() {
                    return false;
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    ResponseIdDto wsReponse = Toolbox.getGson().fromJson(response.toString(), ResponseIdDto.class);
                    // Set before the id check, so even a reply without a usable id marks a vote as
                    // existing and the next send from this or a later screen updates rather than
                    // creates. Example: a reply with Id "42" stores idVote "42"; an empty Id
                    // leaves idVote as it was.
                    VoteExpertSalonActivity.myVote = mVoteExpert;
                    if (wsReponse != null && !Toolbox.IsNullOrEmpty(wsReponse.Id)) {
                        int idVote = Toolbox.TryParseInt(wsReponse.Id, 0);
                        if (idVote > 0) {
                            if (VoteExpertSalonActivity.myVote != null)
                                VoteExpertSalonActivity.myVote.idVote = "" + idVote;
                        }
                    }
                    // Closing returns to the list screen, whose onResume now sees a non-null vote
                    // and reloads the list.
                    mActivity.finish();
                }

                // An array reply is ignored: the screen stays open and myVote is not set.
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // The raw reply text is turned into a message and recorded as an exception;
                    // the user gets no message and the screen stays open.
                    String fail_msg = Toolbox.getOnFailureErrorMessage(responseString);
                    Crashlytics.recordException(Toolbox.getExceptionFromMessage(fail_msg));
                    super.onFailure(statusCode, headers, responseString, throwable);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                      JSONObject errorResponse) {
                    // When there is no JSON body, a fixed label naming this task is used as the
                    // message so the recorded exception still says where it came from.
                    String fail_msg = Toolbox.getOnFailureErrorMessage(errorResponse == null ? "VoteExpertSalonActivity.CreateVoteExpertTask" : errorResponse.toString());
                    Crashlytics.recordException(Toolbox.getExceptionFromMessage(fail_msg));
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                }

            };
            try {
                voteService.Create(mVoteExpert, responseHandler);

            } catch (HttpHostConnectException ex) {
                ex.printStackTrace();
                Toolbox.SnackbarError(mContext, txt_vote_expert_new, getString(R.string.error_connection_internet));
            } catch (Exception ex) {
                ex.printStackTrace();
                Crashlytics.recordException(ex);
            }
            // Returned even when the submission threw, since only the offline case reports false;
            // onPostExecute ignores the value either way.
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);

        }
    }


    /**
     * Represents an asynchronous task used to update vote data.
     */
    public class UpdateVoteExpertTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * The shared myVote object, already carrying the edited rating and comment.
         */
        private final VoteExpertDto mVoteExpert;

        UpdateVoteExpertTask(VoteExpertDto vote) {
            mVoteExpert = vote;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            if (!Toolbox.isConnected(mContext)) {
                Toolbox.SnackbarError(mContext, txt_vote_expert_new, getString(R.string.error_connection_internet));
                return false;
            }
            JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler() {
                @Override
                public boolean getUseSynchronousMode() {
                    return false;
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    // The parsed reply is not used further; any JSON object reply counts as
                    // success and closes the screen.
                    ResponseIdDto wsReponse = Toolbox.getGson().fromJson(response.toString(), ResponseIdDto.class);
                    mActivity.finish();
                }

                // An array reply is ignored here too, leaving the screen open.
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    String fail_msg = Toolbox.getOnFailureErrorMessage(responseString);
                    Crashlytics.recordException(Toolbox.getExceptionFromMessage(fail_msg));
                    super.onFailure(statusCode, headers, responseString, throwable);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                      JSONObject errorResponse) {
                    // Same message building as on creation, with a label naming this task when the
                    // body is missing.
                    String fail_msg = Toolbox.getOnFailureErrorMessage(errorResponse == null ? "VoteExpertNewActivity.UpdateVoteExpertTask" : errorResponse.toString());
                    Crashlytics.recordException(Toolbox.getExceptionFromMessage(fail_msg));
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                }

            };
            try {
                voteService.Update(mVoteExpert, responseHandler);

            } catch (HttpHostConnectException ex) {
                ex.printStackTrace();
                Toolbox.SnackbarError(mContext, txt_vote_expert_new, getString(R.string.error_connection_internet));
            } catch (Exception ex) {
                ex.printStackTrace();
                Crashlytics.recordException(ex);
            }
            // As in creation, only the offline case yields false, and onPostExecute does nothing
            // with the value.
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);

        }
    }

}
