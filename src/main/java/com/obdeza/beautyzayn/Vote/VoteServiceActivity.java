/*
 * Shows the ratings left on one salon service. The header values come from the launching intent's
 * extras, and GetVotesTask fetches the list itself through VoteServiceService.
 * loadVotesByIdSalonService starts that task and waits for it, then uses Toolbox.getMyVoteService
 * to pick one vote out of the list into the static myVote. VoteServiceNewActivity reads myVote to
 * prefill its form and writes it after creating a vote. The create button opens that activity with
 * the service id and owner id, and onResume refetches the list whenever myVote is set.
 */
package com.obdeza.beautyzayn.Vote;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.obdeza.beautyzayn.Adapter.VoteServiceListAdapter;
import com.obdeza.beautyzayn.Dto.VoteServiceDto;
import com.obdeza.beautyzayn.R;
import com.obdeza.beautyzayn.Service.VoteServiceService;
import com.obdeza.beautyzayn.Share.BaseActivity;
import com.obdeza.beautyzayn.Tools.Toolbox;

import cz.msebera.android.httpclient.conn.HttpHostConnectException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class VoteServiceActivity extends BaseActivity {

    /**
     * Replaced wholesale by each fetch on the background thread; when the fetch throws it keeps
     * its previous contents, so the screen then shows the old data.
     */
    List<VoteServiceDto> votesList = new ArrayList<>();
    VoteServiceService voteService = new VoteServiceService();
    VoteServiceListAdapter voteListAdapter = null;
    View mContentView = null;
    Context mContext = this;
    Activity mActivity = this;
    ListView listView = null;
    /**
     * Kept from the extras so onResume can reload the same service later.
     */
    String idSalonService = "";

    TextView votes_service_name;
    RatingBar votes_rate_service;
    TextView votes_service_rate_nb_vote;
    TextView ad_salon_service_fiche_rate;
    LinearLayout ly_create_service_vote = null;
    Button btn_create_vote;

    /**
     * Static, so it is shared with VoteServiceNewActivity and outlives this instance; set from the
     * fetched list here and from a successful creation there.
     */
    public  static  VoteServiceDto myVote;
    RatingBar rbr_my_vote_rate = null;
    TextView tv_empty_votes = null;

    /**
     * Passed through to VoteServiceNewActivity, which copies it into idUserTo of a newly created
     * vote.
     */
    String idOwner = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vote_service_list);
        this.listView = (ListView) this.findViewById(R.id.lv_votes_user);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setDisplayShowHomeEnabled(true);
        Bundle b = this.getIntent().getExtras();
        try {
            idSalonService = b.getString("idSalonService");
            String nameService = b.getString("nameService");
            float rateService = b.getFloat("rateService");
            int nbRateService = b.getInt("nbRateService");
            // Bundle.getInt returns 0 for a missing key, so without this extra the create-vote
            // area is hidden.
            int isVisibleMyVote = 0;
            try {
                isVisibleMyVote = b.getInt("isVisibleMyVote");
            }
            catch (Exception localEx) {
                localEx.printStackTrace();
                Crashlytics.recordException(localEx);
            }
            try {
                idOwner = b.getString("idOwner");
            }
            catch (Exception localEx) {
                localEx.printStackTrace();
                Crashlytics.recordException(localEx);
            }

            votes_service_name = (TextView) this.findViewById(R.id.votes_service_name);
            votes_rate_service = (RatingBar) this.findViewById(R.id.votes_rate_service);
            votes_service_rate_nb_vote = (TextView) this.findViewById(R.id.votes_user_rate_nb_vote);
            ly_create_service_vote = (LinearLayout) this.findViewById(R.id.ly_create_service_vote);
            rbr_my_vote_rate = (RatingBar) this.findViewById(R.id.rbr_my_vote_rate);
            btn_create_vote = (Button) this.findViewById(R.id.btn_create_vote);
            ad_salon_service_fiche_rate = (TextView) this.findViewById(R.id.ad_salon_service_fiche_rate);
            tv_empty_votes = (TextView) this.findViewById(R.id.tv_empty_votes);

            // For example, when launched without isVisibleMyVote, ly_create_service_vote is GONE
            // and the form cannot be opened from this screen.
            if (isVisibleMyVote == 0) {
                ly_create_service_vote.setVisibility(View.GONE);
            }

            votes_service_name.setText(Toolbox.IsNullOrEmpty(nameService, ""));
            votes_rate_service.setRating(rateService);
            ad_salon_service_fiche_rate.setText(Toolbox.getRateUI(rateService));
            // With zero ratings the count label keeps the text it has in the layout.
            if (nbRateService > 0)
                votes_service_rate_nb_vote.setText(Toolbox.getNbVoteWithReviewsUI(nbRateService, getString(R.string.review), getString(R.string.no_reviews_full)));


            this.btn_create_vote.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toolbox.preventTwoClick(v);
                    Intent myIntent = new Intent(mContext, VoteServiceNewActivity.class);
                    // Read back as idParent by VoteServiceNewActivity, which parses it to an int.
                    myIntent.putExtra("idParent", idSalonService); //Optional parameters
                    myIntent.putExtra("idOwner", idOwner);
                    startActivity(myIntent);
                }
            });

            // Called last so the views and the listener above exist before the list is filled.
            loadVotesByIdSalonService(idSalonService);

        } catch (Exception localEx) {
            localEx.printStackTrace();
            Crashlytics.recordException(localEx);
        }
    }

    /**
     * Runs the task and blocks the calling thread with get() until doInBackground returns.
     * onPostExecute is posted to the main thread, so the adapter refresh happens after this method
     * returns. The result is false only when the connectivity check fails.
     */
    private void loadVotesByIdSalonService(String idService){
        VoteServiceActivity.GetVotesTask votesServicesGetTask = new VoteServiceActivity.GetVotesTask(idService);
        try {
            Boolean result = votesServicesGetTask.execute((Void) null).get();
            if (result)
            {
                if (this.votesList != null)
                {
                    // A null result clears the shared myVote. VoteServiceNewActivity then creates
                    // a new vote instead of updating, and onResume stops reloading.
                    VoteServiceDto myVote = Toolbox.getMyVoteService(this.votesList);
                    this.myVote = myVote;

                    if(this.myVote != null)
                        rbr_my_vote_rate.setRating(this.myVote.rate);
                }
            }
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
        this.onBackPressed();
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so when the first load set myVote the list is
        // fetched twice. The rating bar takes myVote's rate, which VoteServiceNewActivity may have
        // just edited, before the refetch.
        if (this.myVote != null)
        {
            rbr_my_vote_rate.setRating(this.myVote.rate);
            loadVotesByIdSalonService(idSalonService);
        }
    }



    /**
     * Fetches the votes for one service id off the main thread, then refreshes the empty label and
     * the list on the main thread.
     */
    public class GetVotesTask extends AsyncTask<Void, Void, Boolean> {

        private final String mIdService;

        GetVotesTask(String idService) {
            this.mIdService = idService;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {

                // Returning false skips the fetch, but onPostExecute still runs and redraws from
                // whatever votesList already holds.
                if (!Toolbox.isConnected(mContext)) {
                    Toolbox.SnackbarError(mContext, mContentView, getString(R.string.error_connection_internet));
                    return false;
                }

                votesList = voteService.getVotesServices(mIdService);
            } catch (HttpHostConnectException e) {
                e.printStackTrace();
                Toolbox.SnackbarError(mContext, mContentView, getString(R.string.error_connection_internet));
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.recordException(e);
            }
            // True is returned even when the fetch threw, so loadVotesByIdSalonService treats that
            // case as success and reads the old votesList.
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);

            // The empty label is shown for a null or empty list and hidden otherwise.
            if (votesList != null && votesList.size()>0)
            {
                tv_empty_votes.setVisibility(View.GONE);
            }
            else
                tv_empty_votes.setVisibility(View.VISIBLE);


            // The adapter is built on the first run only; later runs swap its data and notify, so
            // the ListView keeps one adapter. A null or empty list is passed as a new empty
            // ArrayList, so the adapter never receives null.
            if (voteListAdapter == null)
            {
                voteListAdapter = new VoteServiceListAdapter(mContext, R.layout.activity_vote_list_item, ((votesList != null && votesList.size()>0) ? votesList : new ArrayList<VoteServiceDto>()));
                listView.setAdapter(voteListAdapter);
            }
            else
            {
                voteListAdapter.setVotes(((votesList != null && votesList.size()>0) ? votesList : new ArrayList<VoteServiceDto>()));
                voteListAdapter.notifyDataSetChanged();
            }
        }
    }

    }
