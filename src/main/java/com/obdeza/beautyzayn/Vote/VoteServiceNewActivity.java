/*
 * Form for giving a salon service a star rating and a comment, either as a new vote or as an edit
 * of the vote held in VoteServiceActivity.myVote. onCreate prefills the form from that static
 * vote, reads the service id and owner id from the extras, and wires the send button. Send
 * requires a rating above zero, then goes through CreateVoteService or UpdateVoteService. Each of
 * these starts a task and waits with get() until the task has issued its request through
 * VoteServiceService with a JSON response handler. Only a successful JSON-object response finishes
 * the activity; a created vote is also stored into myVote with its server id.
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

import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.obdeza.beautyzayn.Dto.ResponseIdDto;
import com.obdeza.beautyzayn.Dto.UserDto;
import com.obdeza.beautyzayn.Dto.VoteServiceDto;
import com.obdeza.beautyzayn.R;
import com.obdeza.beautyzayn.Service.VoteServiceService;
import com.obdeza.beautyzayn.Share.AppPref;
import com.obdeza.beautyzayn.Share.BaseActivity;
import com.obdeza.beautyzayn.Tools.Toolbox;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.conn.HttpHostConnectException;

import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONObject;

public class VoteServiceNewActivity extends BaseActivity {

    VoteServiceService voteService = new VoteServiceService();
    Context mContext = this;
    Activity mActivity = this;

    /**
     * Set from the idOwner extra and copied into idUserTo when a new vote is built.
     */
    String idOwner = "";

    RatingBar rbr_my_vote_rate = null;
    EditText txt_vote_service_new = null;
    TextView tv_error_my_vote_rate = null;
    Button btn_send_vote = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vote_service_add);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setDisplayShowHomeEnabled(true);

        rbr_my_vote_rate = (RatingBar) this.findViewById(R.id.rbr_my_vote_rate);
        txt_vote_service_new = (EditText) this.findViewById(R.id.txt_vote_service_new);
        tv_error_my_vote_rate = (TextView) this.findViewById(R.id.tv_error_my_vote_rate);
        btn_send_vote = (Button) this.findViewById(R.id.btn_send_vote);

        Bundle b = this.getIntent().getExtras();
        try {
            // Prefill only; with no myVote the form keeps its empty defaults, and the send handler
            // below creates rather than updates.
            if(VoteServiceActivity.myVote != null){
                rbr_my_vote_rate.setRating(VoteServiceActivity.myVote.rate);
                txt_vote_service_new.setText(VoteServiceActivity.myVote.comment);
            }
        }
        catch (Exception localEx)
        {
            localEx.printStackTrace();
            Crashlytics.recordException(localEx);
        }

        try {
            // Sent by VoteServiceActivity under the key idParent; final so the click listener can
            // capture it.
            final String idService = b.getString("idParent");
            try {
                idOwner = b.getString("idOwner");
            }
            catch (Exception localEx)
            {
                localEx.printStackTrace();
                Crashlytics.recordException(localEx);
            }
            btn_send_vote.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A zero-star rating is refused: the error label is shown and nothing is sent.
                    if (rbr_my_vote_rate.getRating() > 0) {
                        if(VoteServiceActivity.myVote == null){
                            VoteServiceDto voteServiceDto = new VoteServiceDto();
                            UserDto userDto = AppPref.getPrefUser(mContext);
                            voteServiceDto.nameUserC = Toolbox.getNameUserVote(userDto.firstName, userDto.lastName);
                            // The numeric user id becomes a String through concatenation with "".
                            voteServiceDto.idUserC = ""+Toolbox.currentIdUser;
                            voteServiceDto.idUserTo = idOwner;
                            // Parsed with 0 passed as the fallback for an id that is not a number.
                            voteServiceDto.idSalonService = Toolbox.TryParseInt(idService, 0);
                            voteServiceDto.rate = rbr_my_vote_rate.getRating();
                            // Concatenating with "" turns the Editable into a String; an empty
                            // field gives "".
                            voteServiceDto.comment = ""+txt_vote_service_new.getText();

                            // The shared rating is set by a successful response, so a failed
                            // creation is created again on the next send.
                            CreateVoteService(voteServiceDto);
                        }
                        else{
                            // Edits the shared object in place before sending. VoteServiceActivity
                            // therefore sees the new rate and comment when it resumes, whether or
                            // not the update succeeds.
                            VoteServiceActivity.myVote.rate = rbr_my_vote_rate.getRating();
                            VoteServiceActivity.myVote.comment = ""+txt_vote_service_new.getText();
                            UpdateVoteService(VoteServiceActivity.myVote);
                        }
                    } else {
                        tv_error_my_vote_rate.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
        catch (Exception localEx)
        {
            localEx.printStackTrace();
            Crashlytics.recordException(localEx);
        }
    }

    /**
     * Waits with get() only for doInBackground, which issues the request. Whether the vote is
     * stored and the form closed is decided in the response handler's callbacks, not by the task's
     * Boolean result, which is ignored here.
     */
    private void CreateVoteService(VoteServiceDto voteServiceDto){
        CreateVoteServiceTask task = new CreateVoteServiceTask(voteServiceDto);
        try {
            // Proccess task async task
            task.execute((Void) null).get();
        }
        catch (ExecutionException localException) {
            localException.printStackTrace();
            Crashlytics.recordException(localException);
        } catch (InterruptedException localInterruptedException) {
            localInterruptedException.printStackTrace();
            Crashlytics.recordException(localInterruptedException);
        } catch (Exception localException) {
            localException.printStackTrace();
            Crashlytics.recordException(localException);
        }
    }

    /**
     * Uses the same wait as CreateVoteService; here too the Boolean result is ignored and the
     * handler callbacks carry the outcome.
     */
    private void UpdateVoteService(VoteServiceDto voteServiceDto){
        UpdateVoteServiceTask task = new UpdateVoteServiceTask(voteServiceDto);
        try {
            // Proccess task async task
            task.execute((Void) null).get();
        }
        catch (ExecutionException localException) {
            localException.printStackTrace();
            Crashlytics.recordException(localException);
        } catch (InterruptedException localInterruptedException) {
            localInterruptedException.printStackTrace();
            Crashlytics.recordException(localInterruptedException);
        } catch (Exception localException) {
            localException.printStackTrace();
            Crashlytics.recordException(localException);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Sends the edited myVote and closes the form once the server answers with a JSON object.
     */
    public class UpdateVoteServiceTask extends AsyncTask<Void, Void, Boolean> {

        private final VoteServiceDto mVoteService;

        UpdateVoteServiceTask(VoteServiceDto voteService) {
            this.mVoteService = voteService;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Without a connection nothing is sent, and the form stays open with the error
            // snackbar.
            if (!Toolbox.isConnected(mContext)) {
                Toolbox.SnackbarError(mContext, txt_vote_service_new, getString(R.string.error_connection_internet));
                return false;
            }

            JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    Gson gson = Toolbox.getGson();
                    ResponseIdDto responseIdDto = gson.fromJson(response.toString(), ResponseIdDto.class);
                    // Finishing returns to VoteServiceActivity, whose onResume reloads the list
                    // because myVote is set.
                    mActivity.finish();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // A failure only records an exception built from the response text; the
                    // activity stays open, so the user can press send again.
                    Crashlytics.recordException(Toolbox.getExceptionFromMessage(Toolbox.getOnFailureErrorMessage(responseString)));
                    super.onFailure(statusCode, headers, responseString, throwable);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject response) {
                    // When the server sent no JSON body, the task's name is used as the message so
                    // the recorded text is never built from null.
                    Crashlytics.recordException(Toolbox.getExceptionFromMessage(Toolbox.getOnFailureErrorMessage(response == null ? "VoteServiceNewActivity.UpdateVoteServiceTask" : response.toString())));
                    super.onFailure(statusCode, headers, e, response);
                }

                // Returning false keeps the library's non-synchronous mode, in which callbacks are
                // posted through a Handler instead of running on the request thread.
                @Override
                public boolean getUseSynchronousMode() {
                    return false;
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                    // called when response HTTP status is "200 OK"
                }
            };

            try {
                voteService.Update(mVoteService, jsonHttpResponseHandler);
            } catch (HttpHostConnectException e) {
                e.printStackTrace();
                Toolbox.SnackbarError(mContext, txt_vote_service_new, getString(R.string.error_connection_internet));
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.recordException(e);
            }
            // True only means the connectivity check passed; it says nothing about the server's
            // answer, and it is also returned when Update threw.
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);
        }
    }

    /**
     * Posts a new vote and, on success, makes it the shared myVote, so later sends from this form
     * update it instead of creating another.
     */
    public class CreateVoteServiceTask extends AsyncTask<Void, Void, Boolean> {

        private final VoteServiceDto mVoteService;

        CreateVoteServiceTask(VoteServiceDto voteService) {
            this.mVoteService = voteService;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            if (!Toolbox.isConnected(mContext)) {
                Toolbox.SnackbarError(mContext, txt_vote_service_new, getString(R.string.error_connection_internet));
                return false;
            }

            JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    Gson gson = Toolbox.getGson();
                    ResponseIdDto responseIdDto = gson.fromJson(response.toString(), ResponseIdDto.class);
                    // Assigned before the id check, so even a reply without a usable id makes the
                    // next send an update. For example, Id "57" gives idVote "57"; an Id that is
                    // null or empty, or that parses to 0, leaves idVote as it was.
                    VoteServiceActivity.myVote = mVoteService;
                    if(responseIdDto != null &&!Toolbox.IsNullOrEmpty(responseIdDto.Id)){
                        int id = Toolbox.TryParseInt(responseIdDto.Id, 0);
                        if(id > 0 && VoteServiceActivity.myVote!= null)
                            VoteServiceActivity.myVote.idVote = ""+id;
                    }
                    // Closing here returns to the list screen, which refetches on resume now that
                    // myVote is non-null.
                    mActivity.finish();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // Records the failure and leaves the form open; myVote stays null, so the next
                    // send creates again.
                    Crashlytics.recordException(Toolbox.getExceptionFromMessage(Toolbox.getOnFailureErrorMessage(responseString)));
                    super.onFailure(statusCode, headers, responseString, throwable);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject response) {
                    // A null JSON body is replaced by the task's name when building the recorded
                    // message.
                    Crashlytics.recordException(Toolbox.getExceptionFromMessage(Toolbox.getOnFailureErrorMessage(response == null ? "VoteServiceActivity.CreateVoteServiceTask" : response.toString())));
                    super.onFailure(statusCode, headers, e, response);
                }


                @Override
                public boolean getUseSynchronousMode() {
                    return false;
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                    // called when response HTTP status is "200 OK"
                }
            };

            try {
                // The handler's callbacks, not this call's return, decide whether myVote is set
                // and the form closed.
                voteService.Create(mVoteService, jsonHttpResponseHandler);
            } catch (HttpHostConnectException e) {
                e.printStackTrace();
                Toolbox.SnackbarError(mContext, txt_vote_service_new, getString(R.string.error_connection_internet));
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.recordException(e);
            }
            // Returned after any exception as well; only the connectivity check above yields
            // false.
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);
        }
    }

}
