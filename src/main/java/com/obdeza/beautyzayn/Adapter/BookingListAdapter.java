/*
 * Renders booking requests as list rows whose content depends on the account mode given at
 * construction. In owner mode the requesting user's name leads and the fallback picture is a user
 * image; in any other mode the salon name and a salon picture lead. getView reuses convertView
 * when the list supplies one. The status label's colour and text come from comparing idStatus with
 * the StatusRequestSalon values, and the start date and number of requested services appear below.
 */
package com.obdeza.beautyzayn.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdeza.beautyzayn.Dto.RequestSalonDto;
import com.obdeza.beautyzayn.R;
import com.obdeza.beautyzayn.Service.ImageService;
import com.obdeza.beautyzayn.Tools.Toolbox;
import com.squareup.picasso.Picasso;

import java.util.List;

/***
 * This class it's extend of ArrayAdapter
 */
public class BookingListAdapter extends ArrayAdapter<RequestSalonDto> {
    /**
     * Created in the constructor; getView does not read it.
     */
    ImageService imageService = null;
    private Context context;
    private List<RequestSalonDto> items;
    /**
     * Compared with AccountMode.OWNER's value to decide which party's name and default image lead
     * the row; any other value gives the user view.
     */
    private int mIdAccountMode;

    public BookingListAdapter(Context context, int resource, List<RequestSalonDto> items, int idAccountMode) {
        super(context, resource, items);
        this.context = context;
        this.items = items;
        this.mIdAccountMode = idAccountMode;
        imageService = new ImageService();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; for non-null items the names, image, status, date and
        // service count are rewritten below, so these fields show the current request.
        View view = convertView;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater)  context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.fragment_booking_list_item, null);
        }

        RequestSalonDto item = items.get(position);
        if(item != null) {
            TextView tvNameUser = (TextView) view.findViewById(R.id.req_ad_item_name);
            TextView tvNameSalon = (TextView) view.findViewById(R.id.req_ad_item_name_detail);

            ImageView img = (ImageView)view.findViewById(R.id.req_ad_item_img);
            TextView tvStartDate = (TextView) view.findViewById(R.id.req_ad_item_startDate);
            TextView tvStatus = (TextView) view.findViewById(R.id.req_ad_item_status);
            TextView tvNbRequestService = (TextView) view.findViewById(R.id.tvNbRequestService);
            if(tvNameUser != null){
                // Owner mode puts the user in the headline and the salon in the detail line;
                // otherwise the two swap. tvNameSalon has no null check of its own, so it must
                // exist whenever tvNameUser does.
                if (mIdAccountMode == Toolbox.AccountMode.OWNER.getValue()) {
                    //If mode owner, show name User
                    tvNameUser.setText(item.nameUserFrom);
                    tvNameSalon.setText(item.nameSalon);
                } else {
                    //If mode user, show name Salon
                    tvNameUser.setText(item.nameSalon);
                    tvNameSalon.setText(item.nameUserFrom);
                }
            }

                // Uses the first image when one exists; otherwise the default picture is chosen by
                // account mode.
                if(img != null && item.images != null && item.images.size() > 0){
                    Picasso.get().load(item.images.get(0)).into(img);
                } else {
                    if (mIdAccountMode == Toolbox.AccountMode.OWNER.getValue()) {
                        //Show the default image User
                        Picasso.get().load(R.drawable.default_user).into(img);
                    } else {
                        //Show the default image Salon
                        Picasso.get().load(R.drawable.default_salon).into(img);
                    }
                }

                // idStatus is a String, so each enum's int value is turned into its string form
                // with "" + before equals. A null idStatus would throw here, and any code matching
                // none of the four accepted or refused states shows as a created request.
                if (item.idStatus.equals("" + Toolbox.StatusRequestSalon.ACCEPTED_OWNER.getValue())) {
                    tvStatus.setTextColor(context.getResources().getColor(R.color.colorAcceptedOwner));
                    tvStatus.setText(context.getString(R.string.acceptedOwner));
                } else if (item.idStatus.equals("" + Toolbox.StatusRequestSalon.REFUSED_OWNER.getValue())) {
                    tvStatus.setTextColor(context.getResources().getColor(R.color.colorRefusedOwner));
                    tvStatus.setText(context.getString(R.string.refusedOwner));
                } else if (item.idStatus.equals("" + Toolbox.StatusRequestSalon.ACCEPTED_USER.getValue())) {
                    tvStatus.setTextColor(context.getResources().getColor(R.color.colorAcceptedUser));
                    tvStatus.setText(context.getString(R.string.acceptedUser));
                } else if (item.idStatus.equals("" + Toolbox.StatusRequestSalon.REFUSED_USER.getValue())) {
                    tvStatus.setTextColor(context.getResources().getColor(R.color.colorRefusedUser));
                    tvStatus.setText(context.getString(R.string.refusedUser));
                } else {
                    tvStatus.setTextColor(context.getResources().getColor(R.color.colorCreatedRequestSalon));
                    tvStatus.setText(context.getString(R.string.createdRequestSalon));
                }

            if(tvStartDate != null){
                // Toolbox joins the date and time with the separator_date_time string.
                String startDateText = Toolbox.getDateTimeUI(item.startDate, item.startTime, context.getString(R.string.separator_date_time));
                tvStartDate.setText(startDateText);
            }

            // Shows the requested service count in parentheses; three services give "(3)", and a
            // null list counts as zero.
            tvNbRequestService.setText("("+ (item.services == null ? 0 : item.services.size()) + ")");

        }
        return view;
    }
}
