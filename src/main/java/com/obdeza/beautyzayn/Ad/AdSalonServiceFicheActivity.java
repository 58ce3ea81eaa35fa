/*
 * Shows one salon service from a SalonServiceDto passed in the launching Intent, and opens that
 * service's reviews screen. onCreate reads the extras into fields, then instanceComponent binds
 * them to the layout and wires the reviews link, so the DTO must be set before binding. idOwner
 * and isVisibleMyVote are not displayed here; they are only carried through to
 * VoteServiceActivity.
 */
package com.obdeza.beautyzayn.Ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.obdeza.beautyzayn.Dto.SalonServiceDto;
import com.obdeza.beautyzayn.R;
import com.obdeza.beautyzayn.Share.BaseActivity;
import com.obdeza.beautyzayn.Tools.Toolbox;
import com.obdeza.beautyzayn.Vote.VoteServiceActivity;

public class AdSalonServiceFicheActivity extends BaseActivity {

    /**
     * Kept as fields so the anonymous click listener can reach the activity, where this would mean
     * the listener itself.
     */
    Activity mActivity = this;
    Context mContext = this;
    RatingBar rb_ad_salon_service_fiche_rate = null;
    TextView ad_salon_service_fiche_reviews = null;

    SalonServiceDto salonServiceDto = null;

    String idOwner = "";
    int isVisibleMyVote = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_salon_service_fiche);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        Bundle extras = getIntent().getExtras();
        // Required, since instanceComponent dereferences salonServiceDto without a null check.
        salonServiceDto = (SalonServiceDto) extras.getSerializable("salonService");
        try {
           // Bundle.getString yields null for a missing key, which replaces the empty-string
           // default.
           idOwner = extras.getString("idOwner");
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.recordException(e);
        }

        try {
            // A missing key leaves 0, the Bundle.getInt default.
            isVisibleMyVote = extras.getInt("isVisibleMyVote");
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.recordException(e);
        }

        instanceComponent(mActivity);
    }

    private void instanceComponent(Activity mActivity){

        rb_ad_salon_service_fiche_rate = (RatingBar)findViewById(R.id.rb_ad_salon_service_fiche_rate);
        ad_salon_service_fiche_reviews = (TextView) findViewById(R.id.ad_salon_service_fiche_reviews);

        rb_ad_salon_service_fiche_rate.setRating(salonServiceDto.rate);
        Toolbox.setValueTextView(R.id.ad_salon_service_fiche_name,mActivity,salonServiceDto.nameService);
        // The vote-count text comes from Toolbox, which is given nbVote together with both the
        // review label and the full no-reviews text to format it.
        Toolbox.setValueTextView(R.id.ad_salon_service_fiche_nb_vote,mActivity,Toolbox.getNbVoteWithReviewsUI(salonServiceDto.nbVote,getString(R.string.review),getString(R.string.no_reviews_full)));
        Toolbox.setValueTextView(R.id.ad_salon_service_fiche_rate,mActivity,Toolbox.getRateUI(salonServiceDto.rate));

        Toolbox.setValueTextView(R.id.ad_salon_service_fiche_description,mActivity,salonServiceDto.detail);

        ad_salon_service_fiche_reviews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toolbox.preventTwoClick(view);

                // Forwards the service id, name, rate and vote count, plus the owner id and the
                // isVisibleMyVote flag read in onCreate.
                Intent intent = new Intent(mActivity,VoteServiceActivity.class);
                intent.putExtra("idSalonService", salonServiceDto.idSalonService);
                intent.putExtra("idOwner", idOwner);
                intent.putExtra("nameService", salonServiceDto.nameService);
                intent.putExtra("rateService", salonServiceDto.rate);
                intent.putExtra("nbRateService", salonServiceDto.nbVote);
                intent.putExtra("isVisibleMyVote", isVisibleMyVote);

                startActivity(intent);
            }
        });
    }


    @Override
    public boolean onSupportNavigateUp() {

        // Maps the toolbar up arrow to back navigation; returning true marks the event as handled.
        onBackPressed();
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
