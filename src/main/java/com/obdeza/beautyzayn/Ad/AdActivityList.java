/*
 * Shows a list of salons. On creation a plain Thread calls loadAds, which runs GetAdsTask and
 * blocks until it returns. The task fetches salons from SalonService using the current FiltersAd
 * values, and its onPostExecute hides the progress bar, updates the empty-list text and binds the
 * list to an AdListAdapter. Tapping a row opens AdFicheActivity for that salon. The filter menu
 * item opens AdFilterActivity, which sets the static toFilterAds flag, so onResume reloads with
 * the gender filters and switches the menu icon.
 */
package com.obdeza.beautyzayn.Ad;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obdeza.beautyzayn.Adapter.AdListAdapter;
import com.obdeza.beautyzayn.Dto.SalonDto;
import com.obdeza.beautyzayn.R;
import com.obdeza.beautyzayn.Service.SalonService;
import com.obdeza.beautyzayn.Share.BaseActivity;
import com.obdeza.beautyzayn.Tools.FiltersAd;
import com.obdeza.beautyzayn.Tools.Toolbox;

import cz.msebera.android.httpclient.conn.HttpHostConnectException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class AdActivityList extends BaseActivity {


    /**
     * The background task replaces this whole list with the result of SalonService.getSalons, so
     * it can become null; onPostExecute and postLoadAds both check for that.
     */
    private List<SalonDto> salonList = new ArrayList<>();
    Context mContext = this; Activity mActivity =this;
    SalonService salonService = new SalonService();
    ListView listView = null;
    TextView tv_empty_list_ad = null;
    private ProgressDialog progressDialog ;
    /**
     * Static so that onResume can change the filter icon; it holds the menu passed to the last
     * onCreateOptionsMenu call.
     */
    public static Menu menuFilter;
    /**
     * AdFilterActivity's validate button sets this to true, and onResume clears it once a reload
     * has started, so each validation causes one reload.
     */
    public static boolean toFilterAds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_list);
        listView = mActivity.findViewById(R.id.lv_ad_list);
        tv_empty_list_ad =mActivity.findViewById(R.id.tv_empty_list_ad);

        //Integration progress bar:
        this.progress_bar_load = findViewById(R.id.progress_bar_load);
        // Registers the list and the empty-text view in BaseActivity's viewsProgressBarList, which
        // showProgressBar and hideProgressBar work with.
        viewsProgressBarList.add(listView);
        viewsProgressBarList.add(tv_empty_list_ad);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        showProgressBar();

        // The first load passes -1 for both gender flags instead of FiltersAd.isMan and isWomen,
        // so this request is not narrowed by them. The category id list is converted to a string,
        // and the type id becomes a string by concatenation, so 3 becomes "3".
        Runnable r  = new Runnable() {
           public void run() {
               loadAds(FiltersAd.bookingDate, FiltersAd.bookingTime,
                       Toolbox.convertListToString(FiltersAd.idCategoryList),
                       FiltersAd.idTypeCategory + "",
                       FiltersAd.currentLongitude,FiltersAd.currentLatitude,
                       FiltersAd.distance,-1,-1);
           }
        };
        // loadAds waits on the task with get(), so it runs on its own thread rather than directly
        // in onCreate.
        new Thread(r).start();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    // The adapter item at the tapped position is the SalonDto, so its idSalon and
                    // distance are passed on as extras; isFromSearch 1 and isVisibleMyVote 0 are
                    // fixed for every row.
                    SalonDto salonDto = (SalonDto) listView.getItemAtPosition(position);
                    Intent intent = new Intent(mContext, AdFicheActivity.class);
                    intent.putExtra("idSalon",salonDto.idSalon);
                    intent.putExtra("distance",salonDto.distance);
                    intent.putExtra("isFromSearch",1);
                    intent.putExtra("isVisibleMyVote",0);
                    startActivity(intent);
                }
            });
    }

    /**
     * Shows the empty-list text when salonList is null or has no elements, and hides it otherwise.
     */
    private void postLoadAds(){
        if (salonList != null && salonList.size() != 0){
            tv_empty_list_ad.setVisibility(View.GONE);
        }
        else {
            tv_empty_list_ad.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_salon_filter, menu);
        menuFilter = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any other item, including the up arrow, goes back, and every selection returns true as
        // handled.
        if (item.getItemId() == R.id.menu_action_salon_filter ){
            //Open the filter screen
            Intent intent = new Intent(mContext, AdFilterActivity.class);
            startActivity(intent);
        }
        else {
            onBackPressed();
        }

        return true;
    }

    private void loadAds(String  mBookingDate, String  mBookingTime, String  mIdCategoryList, String  mIdTypeCategory,
                         String  mLongitude, String  mLatitude, int  mDistance, int  mIsMan,int  mIsWomen) {
        GetAdsTask getAdsTask = new GetAdsTask(mBookingDate,mBookingTime,mIdCategoryList,mIdTypeCategory,
                mLongitude,mLatitude,mDistance,mIsMan,mIsWomen);
        //Run the task and wait for its result
        try {
            // execute() starts the task and get() blocks until doInBackground finishes. The
            // returned Boolean is not used; the results reach the screen through salonList and
            // onPostExecute.
            Boolean success = getAdsTask.execute().get();
        }
        catch (ExecutionException  ex){
            ex.printStackTrace();
            Crashlytics.recordException(ex);
        }
        catch (InterruptedException  ex){
            ex.printStackTrace();
            Crashlytics.recordException(ex);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Crashlytics.recordException(e);
        }
    }


    private List<SalonDto> filterSalons(List<SalonDto> salons){
        List<SalonDto> list = new ArrayList<>();
        if (salons != null)
            for (SalonDto salonDto :salons)
            {
                //Skip salons that don't match the filters
                if (
                        ((FiltersAd.distance != Toolbox.DEFAULT_DISTANCE_SEARCH) && !(salonDto.distance <= FiltersAd.distance))
                        || ( FiltersAd.isTopRated != 0 &&  ! ( FiltersAd.isTopRated == 1 && salonDto.isTopRated == 1)  )
                        ||(  FiltersAd.isMan != 0 &&  ! ( FiltersAd.isMan == 1 && salonDto.isMan == 1) )
                        ||( FiltersAd.isWomen != 0 &&  !( FiltersAd.isWomen== 1 && salonDto.isWomen == 1) )
                        )
                    continue;

                list.add(salonDto);
            }
        return list;
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }


    /**
     * The search parameters are stored in final fields, so doInBackground uses the values captured
     * when loadAds built the task, not later changes to FiltersAd.
     */
    public class GetAdsTask extends AsyncTask<Void, Void, Boolean>
    {
        private final String  mBookingDate, mBookingTime, mIdCategoryList, mIdTypeCategory,
                mLongitude, mLatitude; private final int mDistance, mIsMan, mIsWomen;

        GetAdsTask (String  mBookingDate, String  mBookingTime, String  mIdCategoryList, String  mIdTypeCategory,
                    String  mLongitude, String  mLatitude, int  mDistance, int  mIsMan,int  mIsWomen){
            this.mBookingDate=mBookingDate; this.mBookingTime=mBookingTime; this.mIdCategoryList=mIdCategoryList;
            this.mIdTypeCategory=mIdTypeCategory; this.mLongitude=mLongitude; this.mLatitude=mLatitude;
            this.mDistance=mDistance; this.mIsMan=mIsMan; this.mIsWomen=mIsWomen;
        }

        @Override
        protected Boolean doInBackground(Void... params)
        {
            try
                {
                    // When Toolbox.isConnected returns false, the task shows the internet error
                    // snackbar and returns false without touching salonList, so the previous list
                    // stays.
                    if (!Toolbox.isConnected(mContext)){
                        Toolbox.SnackbarError(mContext,listView,
                                getString(R.string.error_connection_internet));
                        return false;
                    }
                    // Three fixed -1 values are passed along with the captured fields.
                    // Toolbox.currentIdUser and FiltersAd.currentAddress are read when the task
                    // runs, not when it was built.
                    salonList =salonService.getSalons(-1,mBookingDate,mBookingTime,mIdCategoryList,
                            mIdTypeCategory,mLongitude,mLatitude,mDistance,
                            Toolbox.currentIdUser,
                            FiltersAd.currentAddress,
                            mIsMan, mIsWomen, -1, -1
                    );

                }
                catch (HttpHostConnectException e)
                {
                    // A connection failure shows the same internet error as the offline check, but
                    // the method still goes on to return true.
                    e.printStackTrace();
                    Toolbox.SnackbarError(mContext,listView, getString(R.string.error_connection_internet));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    Crashlytics.recordException(e);
                }
            // Every path that reaches here returns true, including caught exceptions; only the
            // offline check returns false.
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);
            // success is not consulted: the progress bar is always hidden and the empty text
            // refreshed, then whatever salonList holds is bound.
            hideProgressBar();
            postLoadAds();
            if (salonList != null) {
                listView.setAdapter(new AdListAdapter(mContext,
                        R.layout.activity_ad_list_item, salonList));
            }
            else {
                // A null salonList gets an empty adapter so old rows are cleared. The null is
                // recorded to Crashlytics as an exception built from a message.
                listView.setAdapter(new AdListAdapter(mContext,
                        R.layout.activity_ad_list_item, new ArrayList<SalonDto>()));
                Crashlytics.recordException(Toolbox.getExceptionFromMessage("AdActivityList.GetAdsTask.onPostExecute: salonList is null:"));
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();


        // The list reloads only after AdFilterActivity has set toFilterAds; returning to this
        // screen in any other way keeps the current list.
        if(toFilterAds)
        {
            //Run the thread
            showProgressBar();
            Runnable r = new Runnable() {
                public void run() {
                    // Unlike onCreate, this reload passes FiltersAd.isMan and isWomen, so the
                    // gender checkboxes narrow the request.
                    loadAds(FiltersAd.bookingDate, FiltersAd.bookingTime,
                            Toolbox.convertListToString(FiltersAd.idCategoryList),
                            FiltersAd.idTypeCategory + "",
                            FiltersAd.currentLongitude, FiltersAd.currentLatitude,
                            FiltersAd.distance, FiltersAd.isMan, FiltersAd.isWomen);
                }
            };
            new Thread(r).start();

            // The icon is "on" when any filter differs from its default: a gender flag of 1, a
            // distance other than Toolbox.DEFAULT_DISTANCE_SEARCH, or top-rated set. For example,
            // isMan 0 with isWomen 1 gives ic_filter_on.
            if(FiltersAd.isMan == 1 || FiltersAd.isWomen == 1  || FiltersAd.distance != Toolbox.DEFAULT_DISTANCE_SEARCH || FiltersAd.isTopRated == 1)
                menuFilter.getItem(0).setIcon(R.drawable.ic_filter_on);
            else
                menuFilter.getItem(0).setIcon(R.drawable.ic_filter_off);

                // Cleared right after the reload starts, so the next onResume does not reload
                // again.
                toFilterAds = false;
        }

    }
}
