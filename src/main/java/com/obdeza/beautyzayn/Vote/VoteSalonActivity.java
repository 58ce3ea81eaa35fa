/*
 * Shows a salon's name, average rate and review count from the SalonDto in the "salon" extra,
 * lists the salon's votes, and lets the user send three ratings with an optional comment. onCreate
 * fills the header, wires the send button and starts GetVotesTask. That task loads the votes into
 * the shared votesList field, then builds or refreshes the adapter on the UI thread and stores the
 * user's own vote in myVote. The send button edits myVote when one was found and otherwise builds
 * a new vote. SendVoteTask creates the vote when it has no idVote and updates it otherwise, then
 * starts GetVotesTask again, which refreshes the list, myVote and the form.
 */
package com.obdeza.beautyzayn.Vote;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.obdeza.beautyzayn.Adapter.VoteSalonListAdapter;
import com.obdeza.beautyzayn.Dto.ResponseIdDto;
import com.obdeza.beautyzayn.Dto.SalonDto;
import com.obdeza.beautyzayn.Dto.UserDto;
import com.obdeza.beautyzayn.Dto.VoteSalonDto;
import com.obdeza.beautyzayn.R;
import com.obdeza.beautyzayn.Service.VoteSalonService;
import com.obdeza.beautyzayn.Share.AppPref;
import com.obdeza.beautyzayn.Share.BaseActivity;
import com.obdeza.beautyzayn.Tools.Toolbox;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.conn.HttpHostConnectException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows a salon's header and its votes. With the extra "isVisibleMyVote" at 1, the user rates the
 * salon's cleanliness, ambience and staff here, and changes that vote later.
 */
public class VoteSalonActivity extends BaseActivity {

    /**
     * The vote that GetVotesTask stores from Toolbox.getMyVoteSalon. It is null until a load
     * finishes or when that call finds nothing, and in that case a send builds a fresh
     * VoteSalonDto.
     */
    VoteSalonDto myVote = null;
    /**
     * Written by GetVotesTask in the background and read in its onPostExecute, which treats null
     * as an empty list.
     */
    List<VoteSalonDto> votesList = new ArrayList<VoteSalonDto>();
    VoteSalonService voteService = new VoteSalonService();
    /**
     * Created on the first load only. Later loads give it the new list and notify it, so the
     * ListView keeps a single adapter.
     */
    VoteSalonListAdapter voteListAdapter = null;
    /**
     * Aliases of this for the inner tasks, lambdas and the response handler, where this would name
     * the inner object.
     */
    Context mContext = this;
    Activity mActivity = this;
    ListView listView = null;
    TextView votes_salon_name, lb_salon_fiche_rate, votes_salon_rate_nb_vote, tv_empty_votes, tv_error_my_vote_rate;
    RatingBar votes_rate_salon, rbr_my_vote_clean, rbr_my_vote_ambience, rbr_my_vote_staff;
    EditText txt_vote_salon_new;
    LinearLayout ly_create_salon_vote = null;
    /**
     * Read once from the extras. Its idSalon, idOwner and header values feed both tasks and any
     * new vote.
     */
    SalonDto salon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vote_salon_list);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        listView = (ListView) findViewById(R.id.lv_votes_user);
        votes_salon_name = (TextView) findViewById(R.id.votes_salon_name);
        lb_salon_fiche_rate = (TextView) findViewById(R.id.lb_salon_fiche_rate);
        votes_rate_salon = (RatingBar) findViewById(R.id.votes_rate_salon);
        votes_salon_rate_nb_vote = (TextView) findViewById(R.id.votes_salon_rate_nb_vote);
        ly_create_salon_vote = (LinearLayout) findViewById(R.id.ly_create_salon_vote);
        rbr_my_vote_clean = (RatingBar) findViewById(R.id.rbr_my_vote_clean);
        rbr_my_vote_ambience = (RatingBar) findViewById(R.id.rbr_my_vote_ambience);
        rbr_my_vote_staff = (RatingBar) findViewById(R.id.rbr_my_vote_staff);
        txt_vote_salon_new = (EditText) findViewById(R.id.txt_vote_salon_new);
        tv_error_my_vote_rate = (TextView) findViewById(R.id.tv_error_my_vote_rate);
        tv_empty_votes = (TextView) findViewById(R.id.tv_empty_votes);
        Button btn_send_vote = (Button) findViewById(R.id.btn_send_vote);

        // The activity must be started with extras that hold a SalonDto under "salon", because
        // getExtras() returns null when the intent carries none.
        Bundle extras = getIntent().getExtras();
        salon = (SalonDto) extras.getSerializable("salon");
        // 0 = invisible, 1 = visible
        if (extras.getInt("isVisibleMyVote") == 0)
            ly_create_salon_vote.setVisibility(View.GONE);

        votes_salon_name.setText(salon.name);
        votes_rate_salon.setRating(salon.rate_avg);
        lb_salon_fiche_rate.setText(Toolbox.getRateUI(salon.rate_avg));
        votes_salon_rate_nb_vote.setText(Toolbox.getNbVoteWithReviewsUI(salon.nbVote, getString(R.string.review), getString(R.string.no_reviews)));

        btn_send_vote.setOnClickListener(view -> {
            Toolbox.preventTwoClick(view);
            // Each of the three ratings must be given; the comment may stay empty.
            if (rbr_my_vote_clean.getRating() > 0 && rbr_my_vote_ambience.getRating() > 0 && rbr_my_vote_staff.getRating() > 0) {
                tv_error_my_vote_rate.setVisibility(View.GONE);
                // Editing myVote in place keeps the fields it was loaded with, such as idVote,
                // next to the new ratings. A user with no vote yet gets a new DTO filled from the
                // stored user and the salon.
                VoteSalonDto vote = myVote;
                if (vote == null) {
                    vote = new VoteSalonDto();
                    UserDto user = AppPref.getPrefUser(mContext);
                    vote.nameUserC = Toolbox.getNameUserVote(user.firstName, user.lastName);
                    // idUserC is a String, while idUserTo and idSalon are ints. The current id is
                    // therefore joined to "", and the salon's string ids are parsed with 0 as the
                    // fallback: "17" gives 17 and "abc" gives 0.
                    vote.idUserC = "" + Toolbox.currentIdUser;
                    vote.idUserTo = Toolbox.TryParseInt(salon.idOwner, 0);
                    vote.idSalon = Toolbox.TryParseInt(salon.idSalon, 0);
                }
                vote.rate_clean = rbr_my_vote_clean.getRating();
                vote.rate_ambience = rbr_my_vote_ambience.getRating();
                vote.rate_staff = rbr_my_vote_staff.getRating();
                // Joining with "" turns the Editable into a String, and an empty field gives "",
                // which is accepted.
                vote.comment = "" + txt_vote_salon_new.getText();
                // Passing (Void) null hands execute a single null argument instead of a null
                // varargs array.
                new SendVoteTask(vote).execute((Void) null);
            } else {
                // Any rating left at 0 shows the error and sends nothing. For example, ratings of
                // 4, 5 and 0 stop here.
                tv_error_my_vote_rate.setVisibility(View.VISIBLE);
            }
        });

        // Loading starts after the listener is set. The form is filled only when the load
        // finishes, so a send before then builds a new vote.
        new GetVotesTask().execute((Void) null);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Gets the salon's votes and shows them, with the user's own vote in the form.
     */
    public class GetVotesTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Without a connection the error snackbar is shown and votesList keeps its old
                // value, which onPostExecute still displays.
                if (!Toolbox.isConnected(mContext)) {
                    Toolbox.SnackbarError(mContext, listView, getString(R.string.error_connection_internet));
                    return false;
                }
                // The field changes only when this call returns. After any exception caught below,
                // votesList keeps its previous value and the task still returns true.
                votesList = voteService.getVotesByIdSalon(salon.idSalon);
            } catch (HttpHostConnectException ex) {
                ex.printStackTrace();
                Toolbox.SnackbarError(mContext, listView, getString(R.string.error_connection_internet));
            } catch (Exception ex) {
                ex.printStackTrace();
                Crashlytics.recordException(ex);
            }
            // onPostExecute does not read success, so the list is redrawn on every path.
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);
            List<VoteSalonDto> votes = votesList != null ? votesList : new ArrayList<VoteSalonDto>();
            // The empty-list message is visible only when there are no votes.
            tv_empty_votes.setVisibility(votes.size() > 0 ? View.GONE : View.VISIBLE);
            if (voteListAdapter == null) {
                voteListAdapter = new VoteSalonListAdapter(mContext, R.layout.activity_vote_list_item, votes);
                listView.setAdapter(voteListAdapter);
            } else {
                voteListAdapter.setVotes(votes);
                voteListAdapter.notifyDataSetChanged();
            }

            // When the returned vote is null, myVote is cleared and the form keeps whatever it
            // already holds.
            myVote = Toolbox.getMyVoteSalon(votes);
            if (myVote != null) {
                rbr_my_vote_clean.setRating(myVote.rate_clean);
                rbr_my_vote_ambience.setRating(myVote.rate_ambience);
                rbr_my_vote_staff.setRating(myVote.rate_staff);
                txt_vote_salon_new.setText(myVote.comment);
            }
        }
    }

    /**
     * Creates the user's vote, or updates it when it has an id; the list then reloads.
     */
    public class SendVoteTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * The DTO to send. It can be the same object as myVote, and onSuccess may set its idVote.
         */
        private final VoteSalonDto mVote;

        SendVoteTask(VoteSalonDto vote) {
            mVote = vote;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            if (!Toolbox.isConnected(mContext)) {
                Toolbox.SnackbarError(mContext, txt_vote_salon_new, getString(R.string.error_connection_internet));
                return false;
            }
            // getUseSynchronousMode returns false, so the callbacks run on their own after the
            // request. doInBackground can return before any of them runs, and its true result says
            // nothing about the outcome.
            JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler() {
                @Override
                public boolean getUseSynchronousMode() {
                    return false;
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    ResponseIdDto wsReponse = Toolbox.getGson().fromJson(response.toString(), ResponseIdDto.class);
                    // A returned Id is kept only when it parses to a positive int and the vote had
                    // no id yet, so an existing id is never replaced. For example, Id "42" on a
                    // new vote sets idVote to "42", while "0" or "x" is ignored.
                    if (wsReponse != null && Toolbox.TryParseInt(wsReponse.Id, 0) > 0 && mVote.idVote == null)
                        mVote.idVote = wsReponse.Id;
                    // The reload is posted to the UI thread to start the AsyncTask there, and it
                    // is skipped once the activity is finishing.
                    mActivity.runOnUiThread(() -> {
                        if (!mActivity.isFinishing())
                            new GetVotesTask().execute((Void) null);
                    });
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    Crashlytics.recordException(Toolbox.getExceptionFromMessage(Toolbox.getOnFailureErrorMessage(responseString)));
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    // When there is no error body, the class and task name are recorded in its
                    // place.
                    Crashlytics.recordException(Toolbox.getExceptionFromMessage(Toolbox.getOnFailureErrorMessage(errorResponse == null ? "VoteSalonActivity.SendVoteTask" : errorResponse.toString())));
                }
            };
            try {
                // Create and Update share the same handler, so both end in the same reload.
                if (mVote.idVote == null)
                    voteService.Create(mVote, responseHandler);
                else
                    voteService.Update(mVote, responseHandler);
            } catch (HttpHostConnectException ex) {
                ex.printStackTrace();
                // A connection failure shows the internet error next to the comment field and
                // sends nothing further.
                Toolbox.SnackbarError(mContext, txt_vote_salon_new, getString(R.string.error_connection_internet));
            } catch (Exception ex) {
                ex.printStackTrace();
                Crashlytics.recordException(ex);
            }
            return true;
        }
    }
}
