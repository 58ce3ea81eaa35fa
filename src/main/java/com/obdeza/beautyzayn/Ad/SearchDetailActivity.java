/*
 * Lets the user search salons and categories by text. Each text change calls the inherited
 * showProgressBar and starts two threads: one runs GetAdsTask for salons, the other GetChipsTask
 * for categories. Each thread waits on its task, which writes salonList or categoryList. The
 * task's onPostExecute then calls hideProgressBar and redraws through postLoadAds or
 * postLoadCategoryList. Tapping a salon opens AdFicheActivity; tapping one of the five chips
 * stores a single-category filter in the static FiltersAd fields and opens AdActivityList.
 */
package com.obdeza.beautyzayn.Ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.obdeza.beautyzayn.Adapter.AdSearchListAdapter;
import com.obdeza.beautyzayn.Dto.CategoryDto;
import com.obdeza.beautyzayn.Dto.SalonDto;
import com.obdeza.beautyzayn.R;
import com.obdeza.beautyzayn.Service.CategoryService;
import com.obdeza.beautyzayn.Service.SalonService;
import com.obdeza.beautyzayn.Share.BaseActivity;
import com.obdeza.beautyzayn.Tools.FiltersAd;
import com.obdeza.beautyzayn.Tools.Toolbox;

import cz.msebera.android.httpclient.conn.HttpHostConnectException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class SearchDetailActivity extends BaseActivity {

    Context mContext = this;
    Activity mActivity = this;
    /**
     * Replaced by the background tasks and read by the post-load methods after each task finishes.
     */
    private List<SalonDto> salonList = new ArrayList<>();
    private List<CategoryDto> categoryList = new ArrayList<>();
    SalonService salonService = new SalonService();
    CategoryService categoryService = new CategoryService();
    ListView lv_ad_list = null;
    TextView tv_empty_list_ad = null;
    TextView tv_empty_soin = null;
    TextView tv_display_all_salon = null;
    EditText txt_search_salon = null;
    /**
     * The five chips show at most the first five categories, and chip n stands for categoryList
     * entry n-1.
     */
    ChipGroup chip_group = null;
    Chip chip_1 = null;
    Chip chip_2 = null;
    Chip chip_3 = null;
    Chip chip_4 = null;
    Chip chip_5 = null;

    View.OnClickListener onClickChipListener = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_detail);

        lv_ad_list = (ListView)mActivity.findViewById(R.id.lv_ad_list);
        tv_empty_list_ad = (TextView) mActivity.findViewById(R.id.tv_empty_list_ad);
        tv_display_all_salon = (TextView) mActivity.findViewById(R.id.tv_display_all_salon);
        tv_empty_soin = (TextView) mActivity.findViewById(R.id.tv_empty_soin);
        progress_bar_load = findViewById(R.id.progress_bar_load);
        txt_search_salon = findViewById(R.id.txt_search_salon);

        chip_group = findViewById(R.id.chip_group);
        chip_1 = findViewById(R.id.chip_1);
        chip_2 = findViewById(R.id.chip_2);
        chip_3 = findViewById(R.id.chip_3);
        chip_4 = findViewById(R.id.chip_4);
        chip_5 = findViewById(R.id.chip_5);

        // Adds the list and its empty label to the inherited viewsProgressBarList.
        viewsProgressBarList.add(lv_ad_list);
        viewsProgressBarList.add(tv_empty_list_ad);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The initial load uses an empty search and category 0 and runs no category query, so the
        // chips keep their layout state until the first edit.
        showProgressBar();

        Runnable loadAdsRunnable = new Runnable() {
            @Override
            public void run() {
                loadAds("",0);
            }
        };
        // loadAds blocks on the task's get(), so it runs on a separate thread rather than the UI
        // thread.
        new Thread(loadAdsRunnable).start();

        lv_ad_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> l, View v, int position, long id) {

                // get selected items
                SalonDto itemValue = (SalonDto) lv_ad_list.getItemAtPosition(position);
                // Passes the salon id and its distance, sets isFromSearch to 1 and sets
                // isVisibleMyVote to 0.
                Intent intent = new Intent(mContext, AdFicheActivity.class);
                intent.putExtra("idSalon", itemValue.idSalon);
                intent.putExtra("distance", itemValue.distance);
                intent.putExtra("isFromSearch", 1);
                intent.putExtra("isVisibleMyVote",0);

                startActivity(intent);
            }
        });

        // One listener serves all five chips and tells them apart by view id.
        onClickChipListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Toolbox.preventTwoClick(view);

                List<Integer> idCategoryList = new ArrayList<>();

                switch (view.getId()){
                    case R.id.chip_1 :
                        // Chip n reads categoryList index n-1. The index exists because
                        // postLoadCategoryList makes chip n visible only when the list holds at
                        // least n entries. TryParseInt gets 0 as its fallback for the string id;
                        // for example, "12" gives 12.
                        idCategoryList.add(Toolbox.TryParseInt(categoryList.get(0).idCategory,0));
                        break;
                    case R.id.chip_2 :
                        idCategoryList.add(Toolbox.TryParseInt(categoryList.get(1).idCategory,0));
                        break;
                    case R.id.chip_3 :
                        idCategoryList.add(Toolbox.TryParseInt(categoryList.get(2).idCategory,0));
                        break;
                    case R.id.chip_4 :
                        idCategoryList.add(Toolbox.TryParseInt(categoryList.get(3).idCategory,0));
                        break;
                    case R.id.chip_5 :
                        idCategoryList.add(Toolbox.TryParseInt(categoryList.get(4).idCategory,0));
                        break;
                }

                // Resets the static filters before AdActivityList is opened: isMan and isWomen
                // become 0, the distance returns to the default search distance, the category list
                // holds only the tapped category, and the type category becomes 0.
                FiltersAd.isMan = 0;
                FiltersAd.isWomen = 0;
                FiltersAd.distance = Toolbox.DEFAULT_DISTANCE_SEARCH;
                FiltersAd.idCategoryList = idCategoryList;
                FiltersAd.idTypeCategory = 0;

                // display list
                Intent intent = new Intent(mContext, AdActivityList.class);
                startActivity(intent);

            }
        };

        txt_search_salon.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int s1, int s2) {

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable editable) {

                // Appending "" turns the Editable into a String; it is final so both runnables can
                // capture it.
                final String search = txt_search_salon.getText()+"";

                // Every edit starts a fresh salon query and a fresh category query, so with
                // overlapping edits the last task to finish decides what the list and chips show.
                showProgressBar();

                Runnable loadAdsRunnable = new Runnable() {
                    @Override
                    public void run() {
                        loadAds(search,0);
                    }
                };
                new Thread(loadAdsRunnable).start();

                Runnable loadChipsRunnable = new Runnable() {
                    @Override
                    public void run() {
                        loadChips(search);
                    }
                };
                new Thread(loadChipsRunnable).start();

            }
        });

        chip_1.setOnClickListener(onClickChipListener);
        chip_2.setOnClickListener(onClickChipListener);
        chip_3.setOnClickListener(onClickChipListener);
        chip_4.setOnClickListener(onClickChipListener);
        chip_5.setOnClickListener(onClickChipListener);

    }

    /**
     * Runs from GetChipsTask.onPostExecute. It also re-evaluates the empty-salon label from the
     * current salonList, then hides all five chips before showing the first ones, so a shorter
     * result leaves no stale chips. For example, 3 categories show chips 1 to 3 with their names,
     * and 7 categories show only the first five. An empty list shows tv_empty_soin and hides the
     * chip group. A null list changes no chip and is only reported.
     */
    private void postLoadCategoryList() {

        // salonList
        if (salonList == null || salonList.size() == 0) {
            tv_empty_list_ad.setVisibility(View.VISIBLE);
        } else {
            tv_empty_list_ad.setVisibility(View.GONE);
        }

        if (categoryList != null) {

            chip_1.setVisibility(View.GONE);
            chip_2.setVisibility(View.GONE);
            chip_3.setVisibility(View.GONE);
            chip_4.setVisibility(View.GONE);
            chip_5.setVisibility(View.GONE);

            if (categoryList.size() == 0) {
                tv_empty_soin.setVisibility(View.VISIBLE);
                chip_group.setVisibility(View.GONE);
            } else {
                tv_empty_soin.setVisibility(View.GONE);
                chip_group.setVisibility(View.VISIBLE);

                if (categoryList.size() > 0) {
                    chip_1.setText(categoryList.get(0).name);
                    chip_1.setVisibility(View.VISIBLE);
                }
                if (categoryList.size() > 1) {
                    chip_2.setText(categoryList.get(1).name);
                    chip_2.setVisibility(View.VISIBLE);
                }
                if (categoryList.size() > 2) {
                    chip_3.setText(categoryList.get(2).name);
                    chip_3.setVisibility(View.VISIBLE);
                }
                if (categoryList.size() > 3) {
                    chip_4.setText(categoryList.get(3).name);
                    chip_4.setVisibility(View.VISIBLE);
                }
                if (categoryList.size() > 4) {
                    chip_5.setText(categoryList.get(4).name);
                    chip_5.setVisibility(View.VISIBLE);
                }
            }
        } else {
            Crashlytics.recordException(Toolbox.getExceptionFromMessage("SearchDetailActivity.postLoadCategoryList: categoryList is null:"));
        }
    }

    /**
     * Runs from GetAdsTask.onPostExecute and rebuilds the adapter from salonList. A null list gets
     * an empty adapter, which clears the previous rows, and is reported. Both an empty and a null
     * list show tv_empty_list_ad.
     */
    private void postLoadAds() {

        if (salonList == null || salonList.size() == 0) {
            tv_empty_list_ad.setVisibility(View.VISIBLE);
        } else {
            tv_empty_list_ad.setVisibility(View.GONE);
        }

        if (salonList != null) {
            lv_ad_list.setAdapter(new AdSearchListAdapter(mContext, R.layout.activity_ad_list_item, salonList));
        } else {
            lv_ad_list.setAdapter(new AdSearchListAdapter(mContext, R.layout.activity_ad_list_item, new ArrayList<SalonDto>()));
            Crashlytics.recordException(Toolbox.getExceptionFromMessage("SearchDetailActivity.postLoadAds.onPostExecute: salonList is null:"));
        }
    }

    /**
     * Called on a worker thread: execute starts the task and get() blocks that thread until
     * doInBackground ends. Exceptions raised while waiting are printed and recorded.
     */
    private void loadChips(String strSearch) {

        GetChipsTask getChipsTask = new GetChipsTask(strSearch);
        try {
            boolean ret = getChipsTask.execute((Void) null).get();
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

    /**
     * Same blocking pattern as loadChips, here for salons matching the text and the category id.
     */
    private void loadAds(String strSearch,int idCategoryService) {

        GetAdsTask getAdsTask = new GetAdsTask(strSearch,idCategoryService);
        try {
            boolean ret = getAdsTask.execute((Void) null).get();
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
     * Loads the salons matching a search text and a category.
     */
    public class GetAdsTask extends AsyncTask<Void, Void, Boolean> {

        private final String mStrSearch;
        private final int mIdCategoryService;

        GetAdsTask(String strSearch,int idCategoryService) {
            mStrSearch = strSearch;
            mIdCategoryService = idCategoryService;
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            try {
                // Base case, for connection
                if (!Toolbox.isConnected(mContext)) {
                    Toolbox.SnackbarError(mContext,lv_ad_list,getString(R.string.error_connection_internet));
                    return false;
                }

                salonList = salonService.getSalonsBySearch(mStrSearch,mIdCategoryService);

            } catch (HttpHostConnectException ex) { // Not connect to salon host
                ex.printStackTrace();
                Toolbox.SnackbarError(mContext,lv_ad_list,getString(R.string.error_connection_internet));
            } catch (Exception ex) {
                ex.printStackTrace();
                Crashlytics.recordException(ex);
            }

            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);

            hideProgressBar();

            postLoadAds();
        }

    }

    /**
     * Loads the categories matching a search text.
     */
    public class GetChipsTask extends AsyncTask<Void, Void, Boolean> {

        private final String mStrSearch;

        GetChipsTask(String strSearch) {
            mStrSearch = strSearch;
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            try {
                // Base case, for connection
                if (!Toolbox.isConnected(mContext)) {
                    Toolbox.SnackbarError(mContext,lv_ad_list,getString(R.string.error_connection_internet));
                    return false;
                }

                // Replaces categoryList, from which postLoadCategoryList sets the chips.
                categoryList = categoryService.GetCategoriesByBySearch(mStrSearch);

            } catch (HttpHostConnectException ex) { // Not connect to salon host
                ex.printStackTrace();
                Toolbox.SnackbarError(mContext,lv_ad_list,getString(R.string.error_connection_internet));
            } catch (Exception ex) {
                ex.printStackTrace();
                Crashlytics.recordException(ex);
            }

            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);

            // Both tasks call hideProgressBar, so whichever finishes first ends the progress
            // display.
            hideProgressBar();

            postLoadCategoryList();
        }
    }
}
