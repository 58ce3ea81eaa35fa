/*
 * Search form for ads. When the view is created it reads the saved address, coordinates and
 * distance from AppPref into the static FiltersAd fields and the widgets. The user can pick an
 * address in SelectAddressActivity and a date from a dialog. On search it checks the inputs,
 * writes the choices back into FiltersAd, saves the distance, and opens AdActivityList.
 * onCreateView must bind the views through instanceComponent before it fills them or
 * initEventsComponent attaches listeners.
 */
package com.obdeza.beautyzayn.Ad;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.obdeza.beautyzayn.R;
import com.obdeza.beautyzayn.Share.AppPref;
import com.obdeza.beautyzayn.Share.SelectAddressActivity;
import com.obdeza.beautyzayn.Tools.FiltersAd;
import com.obdeza.beautyzayn.Tools.Toolbox;

import java.util.Calendar;
import java.util.Date;

import org.florescu.android.rangeseekbar.RangeSeekBar;

public class SearchFragment extends Fragment {


    /**
     * Used when the stored distance is 0: stored 0 gives 50, stored 20 keeps 20.
     */
    final int DEFAULT_DISTANCE_SEARCH_FILTER = 50;

    Context mContext = null;
    EditText txt_search_booking_date = null;
    EditText txt_search_booking_time = null;
    TextView tv_error_date = null;
    TextView tv_error_address = null;
    ImageView img_booking_date=null;

    /**
     * Public and static, so it is reachable without an instance and points at the field from the
     * most recently inflated view.
     */
    public static EditText txt_search_address;
    Button btnSearch = null;

    Activity mActivity = null;
    RangeSeekBar<Integer> rskb_search_distance=null;
    LinearLayout ly_address=null;
    LinearLayout ly_bookingDate=null;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }





    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_search, container, false);


        mActivity = getActivity();
        mContext = getContext();
        // getActivity() is used without a null check, so this runs only while the fragment is
        // attached.
        mActivity.setTitle(getString(R.string.title_search));

        instanceComponent(view);

        rskb_search_distance.setTextAboveThumbsColorResource(R.color.colorPrimary);


        // Address text comes from preferences on every view creation, replacing whatever the field
        // showed before.
        txt_search_address.setText(AppPref.getPrefLocationAddress(mContext));

        // Concatenating with an empty string turns the stored numeric coordinates into the String
        // form FiltersAd holds.
        FiltersAd.currentLongitude = ""+AppPref.getPrefLocationLongitude(mContext);
        FiltersAd.currentLatitude = ""+AppPref.getPrefLocationLatitude(mContext);
        // The preference is read twice: once for the zero test and once for the value.
        FiltersAd.distance = (AppPref.getPrefLocationDistance(mContext)==0)?DEFAULT_DISTANCE_SEARCH_FILTER:AppPref.getPrefLocationDistance(mContext);

        // Only the upper thumb is set, so the filter distance is the selected maximum of the
        // range.
        rskb_search_distance.setSelectedMaxValue(FiltersAd.distance);


        // The booking date is reset on every view creation, while the booking time shown is
        // whatever FiltersAd already holds.
        FiltersAd.bookingDate = Toolbox.getDateTime_JJ_MM_YYYY(1);
        txt_search_booking_date.setText(""+ FiltersAd.bookingDate);
        txt_search_booking_time.setText(""+ FiltersAd.bookingTime);

        initEventsComponent();


        return view;
    }

    /**
     * Binds every widget field; any use of these fields before this call would hit null.
     */
    private void instanceComponent(View view) {
        ly_address = view.findViewById(R.id.ly_address);
        ly_bookingDate = view.findViewById(R.id.ly_bookingDate);
        txt_search_address = view.findViewById(R.id.txt_search_address);
        txt_search_booking_date = view.findViewById(R.id.txt_search_booking_date);
        txt_search_booking_time = view.findViewById(R.id.txt_search_booking_time);

        tv_error_date = view.findViewById(R.id.tv_error_date);
        tv_error_address = view.findViewById(R.id.tv_error_address);

        img_booking_date = view.findViewById(R.id.img_booking_date);
        btnSearch = view.findViewById(R.id.btnSearch);
        rskb_search_distance = view.findViewById(R.id.rskb_search_distance);

    }

    /**
     * Builds one date dialog shared by both date targets and wires all click handlers. The month
     * is raised by one and lowered again, so the zero-based Calendar month passes through
     * unchanged: January gives 0 → 1 → 0.
     */
    private void initEventsComponent() {

        Date dateSelected = new Date();
        Calendar mCal = Calendar.getInstance();
        mCal.setTime(dateSelected);
        int year = mCal.get(Calendar.YEAR);
        int month = mCal.get(Calendar.MONTH)+1;
        int day = mCal.get(Calendar.DAY_OF_MONTH);

        // dateStartPickerListener is a field initialiser, so it already exists when this
        // constructor runs.
        final DatePickerDialog dateStartPickerDialog = new DatePickerDialog(getContext(), dateStartPickerListener ,year ,month-1 , day);
        // Booking dates in the past cannot be picked
        dateStartPickerDialog.getDatePicker().setMinDate(mCal.getTimeInMillis());

        // The text field and its surrounding layout both open the address picker with the SEARCH
        // source id. preventTwoClick is applied before the launch.
        txt_search_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toolbox.preventTwoClick(v);
                Intent intent = new Intent(getContext(), SelectAddressActivity.class);
                intent.putExtra("idSource",Toolbox.SourceSelectAddress.SEARCH.getValue());
                startActivity(intent);
            }
        });

        ly_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toolbox.preventTwoClick(v);
                Intent intent = new Intent(getContext(), SelectAddressActivity.class);
                intent.putExtra("idSource",Toolbox.SourceSelectAddress.SEARCH.getValue());
                startActivity(intent);
            }
        });

        // The date field and its layout reuse the same dialog instance, so the minimum date set
        // above applies to both.
        txt_search_booking_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateStartPickerDialog.show();
            }
        });

        ly_bookingDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateStartPickerDialog.show();
            }
        });

        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toolbox.preventTwoClick(v);

                boolean cancel = false;
                boolean dateMissing = false;

                // Concatenation converts the Editable contents to plain Strings for the emptiness
                // checks.
                String bookingDate = ""+txt_search_booking_date.getText();
                String bookingTime = ""+txt_search_booking_time.getText();
                String address = ""+txt_search_address.getText();

                // Earlier errors are cleared first, so only the problems found in this pass stay
                // visible.
                txt_search_booking_date.setError(null);
                txt_search_address.setError(null);
                tv_error_date.setVisibility(View.GONE);
                tv_error_address.setVisibility(View.GONE);



                // Both checks always run, so a missing date and a missing address are reported
                // together.
                if (TextUtils.isEmpty(bookingDate)) {
                    txt_search_booking_date.setError(getString(R.string.error_field_required));
                    cancel = true;
                    dateMissing = true;
                }

                if (TextUtils.isEmpty(address)) {
                    txt_search_address.setError(getString(R.string.error_field_required));
                    cancel = true;
                    tv_error_address.setVisibility(View.VISIBLE);
                }


                // Only when both fields are filled: the values go into FiltersAd and the list
                // screen opens.
                if (!cancel) {

                    FiltersAd.bookingDate = bookingDate;
                    FiltersAd.bookingTime = bookingTime;
                    FiltersAd.currentAddress = txt_search_address.getText().toString();
                    // Saving the distance lets the next onCreateView restore it instead of falling
                    // back to the default.
                    FiltersAd.distance = rskb_search_distance.getSelectedMaxValue();
                    AppPref.setPrefLocationDistance(mContext ,FiltersAd.distance);

                    Intent intent = new Intent(getContext(), AdActivityList.class);
                    startActivity(intent);
                }else if(dateMissing){
                    tv_error_date.setVisibility(View.VISIBLE);
                    tv_error_date.setText(getString(R.string.error_field_required));
                }

            }
        });

    }


    /**
     * DatePicker reports months from 0, so one is added before formatting: a March pick arrives as
     * 2 and is formatted as 3. A valid pick also hides any earlier date error.
     */
    private DatePickerDialog.OnDateSetListener dateStartPickerListener  = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            String date = Toolbox.getStringDateFR(day, month+1, year);
            tv_error_date.setVisibility(View.GONE);
            txt_search_booking_date.setText(date);
        }
    };

    /**
     * The body is empty, so calling it has no effect.
     */
    protected void enableLocationSettings() {
    }


}
