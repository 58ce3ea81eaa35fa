/*
 * Displays one salon passed in the intent as a serializable SalonDto: name, type, address,
 * description, an at-home row, weekly open and closed icons with hours, a horizontal list of
 * experts, and a map marker. onCreate binds the views, reads the salon, distance and
 * isVisibleMyVote extras, and calls postLoadSalon. postLoadSalon fills the UI and asks the map
 * fragment for its map; onMapReady then places the marker from the salon's lat and lng strings.
 * This class makes no network call, so everything shown comes from the SalonDto.
 */
package com.obdeza.beautyzayn.Ad;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.obdeza.beautyzayn.Adapter.ExpertListAdapter;
import com.obdeza.beautyzayn.Dto.SalonDto;
import com.obdeza.beautyzayn.R;
import com.obdeza.beautyzayn.Share.BaseActivity;
import com.obdeza.beautyzayn.Tools.Toolbox;

public class AdSalonFicheActivity extends BaseActivity implements OnMapReadyCallback
{

    /**
     * Starts as an empty SalonDto, so the screen has an object when the intent has no "salon"
     * extra; the extra replaces it when present.
     */
    SalonDto salon = new SalonDto();
    Context mContext =this; Activity mActivity =this;
    RatingBar ad_fiche_rate_salon= null;
    ScrollView ly_fiche_ad =null;
    TextView ad_fiche_name = null, ad_fiche_addressMap= null, ad_fiche_type_salon=null;
    /**
     * Passed through to ExpertListAdapter; it stays 0 unless the intent sets it.
     */
    int isVisibleMyVote=0;
    float distancesalon=0;LinearLayout ly_at_home=null;
    LinearLayout ly_default_expert_salon= null;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_salon_fiche);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // View lookups are wrapped, so a failure is printed and recorded instead of ending
        // onCreate.
        try {
            instanceComponent(mActivity);
        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.recordException(ex);
        }
        Bundle bundle = getIntent().getExtras();
        // Each extra is optional: without "salon" the empty default stays, and without "distance"
        // distancesalon stays 0.
        if (bundle.containsKey("salon"))
        {
            salon = (SalonDto )bundle.getSerializable("salon");
        }
        if (bundle.containsKey("distance"))
        {
            distancesalon = (float ) bundle.getFloat("distance");
        }
        try
        {
            // Bundle.getInt returns 0 when the key is absent, which keeps the default.
            isVisibleMyVote = bundle.getInt("isVisibleMyVote");
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            Crashlytics.recordException(ex);
        }
        // success is always true here, so the only check left in postLoadSalon is salon != null.
        postLoadSalon(true);
    }

    private void instanceComponent(Activity activity)
    {
        //Integration progress bar:
        this.progress_bar_load = findViewById(R.id.progress_bar_load);
        ly_fiche_ad = (ScrollView) findViewById(R.id.ly_fiche_ad);
        ly_at_home = (LinearLayout) findViewById(R.id.ly_at_home);
        ad_fiche_rate_salon = (RatingBar) findViewById(R.id.ad_fiche_rate_salon);
        ad_fiche_name = (TextView) findViewById(R.id.ad_fiche_name);
        ad_fiche_addressMap = (TextView) findViewById(R.id.ad_fiche_addressMap);
        ad_fiche_type_salon =(TextView) findViewById(R.id.ad_fiche_type_salon);
        ly_default_expert_salon = (LinearLayout) findViewById(R.id.ly_default_expert_salon);

        // Registers the scroll view in BaseActivity's viewsProgressBarList, which its
        // showProgressBar and hideProgressBar work with.
        viewsProgressBarList.add(ly_fiche_ad);
    }

    private GoogleMap mMap;
    @Override
    public void onMapReady(GoogleMap googleMap)
    {
        // The salon's coordinates are strings, parsed through Toolbox.TryParseDouble with 0 as the
        // fallback value.
        double latitude = Toolbox.TryParseDouble(salon.lat, 0);
        double longitude = Toolbox.TryParseDouble(salon.lng, 0);
        mMap = googleMap;
        mMap.getUiSettings().setZoomControlsEnabled(true);
        // Zoom is limited to the range 10 to 13, so the camera move below stays within that range.
        mMap.setMinZoomPreference(10);
        mMap.setMaxZoomPreference(13);

        // Add a marker at the salon and move the camera.
        LatLng sydney = new LatLng(latitude,longitude);
        // Adds a marker with an empty title at the salon's position, then centres the camera there
        // without setting a zoom level.
        mMap.addMarker(new MarkerOptions().position(sydney).title("")
        );
        mMap.moveCamera(CameraUpdateFactory.newLatLng(sydney));
    }

    /**
     * Fills every view from salon. Any exception is printed and recorded, so a partial fill leaves
     * the screen open.
     */
    private void postLoadSalon(boolean success)
    {
       try
       {
            if (success && salon != null) {
                //Fill values to the UI
                SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
                // The map is requested asynchronously. onMapReady runs later and reads salon,
                // which has already been set by then.
                mapFragment.getMapAsync(this);

                Toolbox.setValueTextView(R.id.ad_fiche_type_salon,mActivity,Toolbox.hTypeSalon.get(salon.idTypeSalon));

                RecyclerView recyclerView = findViewById(R.id.rec_expert_list);
                recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
                // The adapter is set even when experts is empty; the visibility check below
                // decides whether the list or the default placeholder is shown.
                recyclerView.setAdapter(new ExpertListAdapter(mContext, mActivity,salon.idOwner, salon.experts, false,  isVisibleMyVote));

                // A null or empty expert list hides the RecyclerView and shows
                // ly_default_expert_salon instead.
                if (salon.experts != null && salon.experts.size() > 0)
                {
                       recyclerView.setVisibility(View.VISIBLE);
                       ly_default_expert_salon.setVisibility(View.GONE);
                }
                else
                {
                       recyclerView.setVisibility(View.GONE);
                       ly_default_expert_salon.setVisibility(View.VISIBLE);
                }
                ad_fiche_name.setText(salon.name);
                // Only atHome == 1 changes the row, making it visible; any other value leaves the
                // row's visibility as the layout set it.
                if(salon.atHome== 1) ly_at_home.setVisibility(View.VISIBLE);

                //Place open and close days
                Toolbox.setValueImageView(R.id.img_ad_fiche_monday, mActivity,(salon.h_1_close==1 ? R.drawable.ic_ad_closing_day: R.drawable.ic_ad_opening_day));
                // Day fields run from 1 for Monday to 7 for Sunday. A close flag of 1 selects the
                // closing-day icon, and any other value the opening one.
                Toolbox.setValueImageView(R.id.img_ad_fiche_tuesday, mActivity,(salon.h_2_close==1 ? R.drawable.ic_ad_closing_day: R.drawable.ic_ad_opening_day));
                Toolbox.setValueImageView(R.id.img_ad_fiche_wednesday, mActivity,(salon.h_3_close==1 ? R.drawable.ic_ad_closing_day: R.drawable.ic_ad_opening_day));
                Toolbox.setValueImageView(R.id.img_ad_fiche_thursday, mActivity,(salon.h_4_close==1 ? R.drawable.ic_ad_closing_day: R.drawable.ic_ad_opening_day));
                Toolbox.setValueImageView(R.id.img_ad_fiche_friday, mActivity,(salon.h_5_close==1 ? R.drawable.ic_ad_closing_day: R.drawable.ic_ad_opening_day));
                Toolbox.setValueImageView(R.id.img_ad_fiche_saturday, mActivity,(salon.h_6_close==1 ? R.drawable.ic_ad_closing_day: R.drawable.ic_ad_opening_day));
                Toolbox.setValueImageView(R.id.img_ad_fiche_sunday, mActivity,(salon.h_7_close==1 ? R.drawable.ic_ad_closing_day: R.drawable.ic_ad_opening_day));

                // A closed day shows the localized "closed" string instead of its stored hours.
                // For example, h_3_close 1 shows "closed" for Wednesday whatever h_3 holds.
                Toolbox.setValueTextView(R.id.ad_fiche_h1, mActivity,(salon.h_1_close==1?mContext.getString(R.string.closed):salon.h_1));
                Toolbox.setValueTextView(R.id.ad_fiche_h2, mActivity,(salon.h_2_close==1?mContext.getString(R.string.closed):salon.h_2));
                Toolbox.setValueTextView(R.id.ad_fiche_h3, mActivity,(salon.h_3_close==1?mContext.getString(R.string.closed):salon.h_3));
                Toolbox.setValueTextView(R.id.ad_fiche_h4, mActivity,(salon.h_4_close==1?mContext.getString(R.string.closed):salon.h_4));
                Toolbox.setValueTextView(R.id.ad_fiche_h5, mActivity,(salon.h_5_close==1?mContext.getString(R.string.closed):salon.h_5));
                Toolbox.setValueTextView(R.id.ad_fiche_h6, mActivity,(salon.h_6_close==1?mContext.getString(R.string.closed):salon.h_6));
                Toolbox.setValueTextView(R.id.ad_fiche_h7, mActivity,(salon.h_7_close==1?mContext.getString(R.string.closed):salon.h_7));


                Toolbox.setValueTextView(R.id.ad_fiche_addressMap, mActivity,salon.address);
                Toolbox.setValueTextView(R.id.ad_fiche_description, mActivity,salon.description);

             }
       }
       catch (Exception ex)
       {
           ex.printStackTrace();
           Crashlytics.recordException(ex);
       }
    }//End post loading salon fiche

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

}
