/*
 * Shows one salon expert's rating summary and the list of votes about that expert, and lets the
 * current user open a screen to add or edit their own vote. onCreate reads the expert and options
 * from the intent extras, fills the header and calls loadVotesByIdExpert. That method runs
 * GetVotesTask and then picks the current user's vote out of the loaded list. The task stores the
 * fetched list in votesList and refreshes the adapter. The static myVote is shared with
 * VoteExpertSalonNewActivity: that screen reads and edits it, and onResume here reloads the list
 * whenever it is non-null.
 */
package com.obdeza.beautyzayn.Vote;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.obdeza.beautyzayn.Adapter.VoteExpertListAdapter;
import com.obdeza.beautyzayn.Dto.ExpertSalonDto;
import com.obdeza.beautyzayn.Dto.VoteExpertDto;
import com.obdeza.beautyzayn.R;
import com.obdeza.beautyzayn.Service.VoteExpertService;
import com.obdeza.beautyzayn.Share.BaseActivity;
import com.obdeza.beautyzayn.Tools.CircleTransform;
import com.obdeza.beautyzayn.Tools.Toolbox;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.conn.HttpHostConnectException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class VoteExpertSalonActivity extends BaseActivity {

    /**
     * Current user's vote for the shown expert, or null when none was found; being static, it is
     * how the edit screen receives the vote and how a newly created vote is reported back here.
     */
    public static VoteExpertDto myVote = null;
    Button btn_create_vote;
    /**
     * Replaced wholesale by each successful fetch; it starts empty, so if the first fetch throws,
     * onPostExecute shows the empty-list text.
     */
    List<VoteExpertDto> votesList = new ArrayList<VoteExpertDto>();
    VoteExpertService voteService = new VoteExpertService();
    VoteExpertListAdapter voteListAdapter = null;
    View mContentView = null;
    Context mContext = this;
    Activity mActivity = this;
    ListView listView = null;
    TextView votes_expert_name, lb_salon_expert_fiche_rate, votes_expert_rate_nb_vote;
    RatingBar votes_rate_expert, rbr_my_vote_rate;
    LinearLayout ly_create_expert_vote = null;
    ExpertSalonDto expert;
    String idOwner = "";
    TextView tv_empty_votes;
    ImageView img_expert_vote = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_vote_expert_list);
        // set up the ListView

        listView = (ListView) findViewById(R.id.lv_votes_user);
        // Show the Up button in the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        Bundle extras = getIntent().getExtras();
        // Stays 0, so the create-vote area is hidden, when the extras Bundle is null (the call
        // throws inside the try and is caught); getInt also returns 0 for an absent key.
        int isVisibleMyVote = 0;
        try {
            isVisibleMyVote = extras.getInt("isVisibleMyVote"); // 0 = invisible , 1 = visible
        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.recordException(ex);
        }
        // A missing or unreadable expert leaves expert null, so the first field access below
        // throws and the outer catch skips the rest of the setup, including the vote load.
        try {
            try {
                expert = (ExpertSalonDto) extras.getSerializable("expert");
            } catch (Exception ex) {
                ex.printStackTrace();
                Crashlytics.recordException(ex);
            }
            try {
                idOwner = extras.getString("idOwner");
            } catch (Exception ex) {
                ex.printStackTrace();
                Crashlytics.recordException(ex);
            }
            votes_expert_name = (TextView) findViewById(R.id.votes_expert_name);
            lb_salon_expert_fiche_rate = (TextView) findViewById(R.id.lb_salon_expert_fiche_rate);
            votes_rate_expert = (RatingBar) findViewById(R.id.votes_rate_expert);
            votes_expert_rate_nb_vote = (TextView) findViewById(R.id.votes_expert_rate_nb_vote);
            ly_create_expert_vote = (LinearLayout) findViewById(R.id.ly_create_expert_vote);
            rbr_my_vote_rate = (RatingBar) findViewById(R.id.rbr_my_vote_rate);
            btn_create_vote = (Button) findViewById(R.id.btn_create_vote);
            img_expert_vote = (ImageView) findViewById(R.id.img_expert_vote);
            tv_empty_votes = (TextView) findViewById(R.id.tv_empty_votes);

            if (isVisibleMyVote == 0) {
                ly_create_expert_vote.setVisibility(View.GONE);
            }
            // The rating bar gets the raw rate, while the label and review count are formatted by
            // Toolbox; the review text falls back to the no-reviews string.
            votes_expert_name.setText(Toolbox.getNameUserVote(expert.firstName, expert.lastName));
            votes_rate_expert.setRating(expert.rate);
            lb_salon_expert_fiche_rate.setText(Toolbox.getRateUI(expert.rate));
            votes_expert_rate_nb_vote.setText(Toolbox.getNbVoteWithReviewsUI(expert.nbVote, mContext.getString(R.string.review), getString(R.string.no_reviews)));
            // set img expert if available
            if (!Toolbox.IsNullOrEmpty(expert.img, "").equals("")) {
                Picasso.get().load(expert.img).transform(new CircleTransform()).into(img_expert_vote);
            }
            // The expert id is passed as a String under idParent, and the edit screen parses it
            // back to an int when it builds a new vote.
            btn_create_vote.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Toolbox.preventTwoClick(view);
                    Intent intent = new Intent(mContext, VoteExpertSalonNewActivity.class);
                    intent.putExtra("idParent", "" + expert.idExpert);
                    intent.putExtra("idOwner", idOwner);
                    startActivity(intent);
                }
            });
            loadVotesByIdExpert(expert.idExpert);
        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.recordException(ex);
        }
    }

    private void loadVotesByIdExpert(int idExpert) {
        // get() blocks until doInBackground finishes, so votesList already holds the fresh list
        // when result is checked; onPostExecute is posted to the main thread and can only run
        // after this method returns.
        GetVotesTask getVoteTask = this.new GetVotesTask(idExpert);
        try {
            Boolean result = getVoteTask.execute((Void) null).get();
            // False only when the device is offline; a fetch that throws still yields true with
            // votesList unchanged, so the vote is picked from the previous list.
            if (result) {
                if (votesList != null) {
                    VoteExpertDto myVoteSalon = Toolbox.getMyVoteExpert(votesList);
                    // Overwritten on every successful load, including with null, which then stops
                    // onResume from reloading.
                    myVote = myVoteSalon;
                    if (myVoteSalon != null) {
                        rbr_my_vote_rate.setRating(myVote.rate);
                    }
                }
            }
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

    @Override
    protected void onResume() {
        super.onResume();
        // After onCreate has found a vote, this also fires on the first resume, so the list is
        // loaded a second time. When there was no vote, returning from the edit screen reloads
        // only if a creation succeeded and set myVote.
        if (myVote != null) {
            rbr_my_vote_rate.setRating(myVote.rate);
            loadVotesByIdExpert(expert.idExpert); // reload votes
        }
    }

    /**
     * Represents an asynchronous task used to get data from the server.
     */
    public class GetVotesTask extends AsyncTask<Void, Void, Boolean> {

        private final int mIdExpert;

        GetVotesTask(int idExpert) {
            mIdExpert = idExpert;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                if (!Toolbox.isConnected(mContext)) {
                    Toolbox.SnackbarError(mContext, mContentView, getString(R.string.error_connection_internet));
                    return false;
                }
                // On an exception the assignment is skipped, so votesList keeps its earlier value
                // and the method still reports true.
                votesList = voteService.getVotesExperts(mIdExpert);
            } catch (HttpHostConnectException ex) {
                ex.printStackTrace();
                Toolbox.SnackbarError(mContext, mContentView, getString(R.string.error_connection_internet));
            } catch (Exception ex) {
                ex.printStackTrace();
                Crashlytics.recordException(ex);
            }
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);
            // Null and empty lists are treated alike: the empty text is shown and the adapter
            // receives a fresh empty list instead of null.
            if (votesList != null && votesList.size() > 0) {
                tv_empty_votes.setVisibility(View.GONE);
            } else {
                tv_empty_votes.setVisibility(View.VISIBLE);
            }
            // The adapter is created on the first load only; later reloads swap its data and
            // notify it, so the ListView keeps the same adapter instance.
            if (voteListAdapter == null) {
                voteListAdapter = new VoteExpertListAdapter(mContext, R.layout.activity_vote_list_item, votesList != null && votesList.size() > 0 ? votesList : new ArrayList<VoteExpertDto>());
                listView.setAdapter(voteListAdapter);
            } else {
                voteListAdapter.setVotes(votesList != null && votesList.size() > 0 ? votesList : new ArrayList<VoteExpertDto>());
                voteListAdapter.notifyDataSetChanged();
            }

        }
    }

}
