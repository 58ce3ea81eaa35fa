/*
 * Lets the user set the salon search filters: gender checkboxes, a maximum distance on a range
 * seek bar, and an address. initFilters fills the controls from FiltersAd and AppPref. Both the
 * address field and its row open SelectAddressActivity with the SALON_FILTER source. Validating
 * writes the choices into the static FiltersAd fields, saves the distance to AppPref, sets
 * AdActivityList.toFilterAds so that list reloads when it resumes, and finishes.
 */
package com.obdeza.beautyzayn.Ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.obdeza.beautyzayn.R;
import com.obdeza.beautyzayn.Share.AppPref;
import com.obdeza.beautyzayn.Share.BaseActivity;
import com.obdeza.beautyzayn.Share.SelectAddressActivity;
import com.obdeza.beautyzayn.Tools.FiltersAd;
import com.obdeza.beautyzayn.Tools.Toolbox;

import org.florescu.android.rangeseekbar.RangeSeekBar;

public class AdFilterActivity extends BaseActivity {

    Context mContext =this; Activity mActivity =this;
    /**
     * Public and static, so it points to the view of the most recently created instance and can be
     * reached from other classes.
     */
    public static EditText txt_salon_filter_address;
    Button btn_filter_validate = null;
    RangeSeekBar<Integer> rskb_search_distance = null;
    LinearLayout ly_address= null;
    CheckBox ckb_salon_is_man = null;
    CheckBox ckb_salon_is_women = null;
    /**
     * Used in place of a saved distance of 0, which initFilters treats as "nothing stored".
     */
    final int DEFAULT_DISTANCE_SEARCH_FILTER = 50;
    public static String addressSalonLongitude="", addressSalonLatitude="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_salon_filter);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        //Init components
        btn_filter_validate = findViewById(R.id.btn_filter_validate);
        rskb_search_distance = findViewById(R.id.rskb_search_distance);
        ckb_salon_is_man = findViewById(R.id.ckb_salon_is_man);
        ckb_salon_is_women = findViewById(R.id.ckb_salon_is_women);
        ly_address =mActivity.findViewById(R.id.ly_address);
        txt_salon_filter_address =mActivity.findViewById(R.id.txt_search_address);

        //Init filters values
        initFilters();
        //filtering distance bar UI
        rskb_search_distance.setTextAboveThumbsColorResource(R.color.colorPrimary);
        //OnClick listener
        txt_salon_filter_address.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Call the page to select current address
                    Toolbox.preventTwoClick(v);
                    // Both click listeners call preventTwoClick on the clicked view and then start
                    // SelectAddressActivity with the same SALON_FILTER source value.
                    Intent intent = new Intent(mActivity, SelectAddressActivity.class);
                    intent.putExtra("idSource", Toolbox.SourceSelectAddress.SALON_FILTER.getValue());
                    startActivity(intent);
                }
            });
        //Open the address selection too when the address row is clicked
        ly_address.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Call the page to select current address
                    Toolbox.preventTwoClick(v);
                    Intent intent = new Intent(mActivity, SelectAddressActivity.class);
                    intent.putExtra("idSource",Toolbox.SourceSelectAddress.SALON_FILTER.getValue());
                    startActivity(intent);
                }
            });

        btn_filter_validate.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Toolbox.preventTwoClick(view);
                    // Each checkbox state becomes a byte of 1 or 0 in FiltersAd;
                    // AdActivityList.onResume compares these values with 1.
                    FiltersAd.isMan = (byte) (ckb_salon_is_man.isChecked() ? 1 : 0);
                    FiltersAd.isWomen = (byte) (ckb_salon_is_women.isChecked() ? 1 : 0);
                    // Set before finish() so that AdActivityList.onResume reloads with the new
                    // filters when it resumes.
                    AdActivityList.toFilterAds = true;
                    FiltersAd.currentAddress =txt_salon_filter_address.getText().toString();
                    // Only the seek bar's maximum thumb is used as the distance. It is also saved
                    // to AppPref so initFilters can restore it next time.
                    FiltersAd.distance = rskb_search_distance.getSelectedMaxValue().intValue();
                    AppPref.setPrefLocationDistance(mContext,FiltersAd.distance);
                    mActivity.finish();
                }
            });
        }

    /**
     * Checkboxes take their state from FiltersAd and the address from AppPref. FiltersAd.distance
     * is overwritten here, so opening this screen resets the distance filter from AppPref even if
     * the user leaves without validating.
     */
    void initFilters(){
        ckb_salon_is_man.setChecked(FiltersAd.isMan==1);
        ckb_salon_is_women.setChecked(FiltersAd.isWomen==1);

        //Init the address
        txt_salon_filter_address.setText(AppPref.getPrefLocationAddress(mContext));

        // A stored value of 20 gives 20, while a stored 0 gives DEFAULT_DISTANCE_SEARCH_FILTER,
        // which is 50. The max thumb is then placed at that value.
        FiltersAd.distance = AppPref.getPrefLocationDistance(mContext)==0?DEFAULT_DISTANCE_SEARCH_FILTER:AppPref.getPrefLocationDistance(mContext);
        rskb_search_distance.setSelectedMaxValue(FiltersAd.distance);
    }//initFilters

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
