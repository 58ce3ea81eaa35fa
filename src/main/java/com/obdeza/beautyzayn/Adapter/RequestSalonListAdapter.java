/*
 * Lists salon requests, each row showing two names, an image, the start date and time, the number
 * of requested services, a coloured status label and a badge. mIdAccountMode decides which name
 * leads and which default image is used: for the owner mode the requester comes first, otherwise
 * the salon does. The badge depends on mIdReqChangeWithNoChangeList, a list of request ids
 * supplied by the caller. Rows are recycled when the list offers one.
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
import com.obdeza.beautyzayn.Tools.Toolbox;
import com.squareup.picasso.Picasso;

import java.util.List;

public class RequestSalonListAdapter extends ArrayAdapter<RequestSalonDto> {

    private Context context;
    private List<RequestSalonDto> items;
    /**
     * Request ids whose badge is hidden; a request missing from this list shows the badge. When
     * the list is null, no badge is shown.
     */
    private List<String> mIdReqChangeWithNoChangeList;
    /**
     * Compared with Toolbox.AccountMode.OWNER.getValue() to pick the owner view of each row.
     */
    private int mIdAccountMode;

    public RequestSalonListAdapter(Context context, int resource, List<RequestSalonDto> objects, List<String> mIdReqChangeWithNoChangeList, int mIdAccountMode) {
        super(context, resource, objects);
        this.context = context;
        this.items = objects;
        this.mIdReqChangeWithNoChangeList = mIdReqChangeWithNoChangeList;
        this.mIdAccountMode = mIdAccountMode;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Inflates only when no recycled row is given; the fields below are all reset, so old
        // values do not carry over.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.fragment_req_ad_list_item, null);
        }
        RequestSalonDto reqSalon = items.get(position);
        if (reqSalon != null) {
            TextView name = view.findViewById(R.id.req_ad_item_name);
            TextView nameDetail = view.findViewById(R.id.req_ad_item_name_detail);
            ImageView img = view.findViewById(R.id.req_ad_item_img);
            TextView startDate = view.findViewById(R.id.req_ad_item_startDate);
            TextView badge = view.findViewById(R.id.req_ad_item_badge);
            TextView status = view.findViewById(R.id.req_ad_item_status);
            TextView lbNbRequestService = view.findViewById(R.id.tvNbRequestService);


            if (name != null) {
                // The owner mode shows the requester as the main name and the salon as the detail;
                // any other mode swaps them.
                if (mIdAccountMode == Toolbox.AccountMode.OWNER.getValue()) {
                    name.setText(reqSalon.nameUserFrom);
                    nameDetail.setText(reqSalon.nameSalon);

                } else {
                    name.setText(reqSalon.nameSalon);
                    nameDetail.setText(reqSalon.nameUserFrom);

                }

            }
            // For example, with the list ["5"], request "5" hides the badge and request "6" shows
            // it. INVISIBLE keeps the badge's space, so the row layout does not shift.
            if (mIdReqChangeWithNoChangeList != null && !mIdReqChangeWithNoChangeList.contains(reqSalon.idRequestSalon))
                badge.setVisibility(View.VISIBLE);
            else
                badge.setVisibility(View.INVISIBLE);

            if (img != null && reqSalon.images != null && reqSalon.images.size() > 0)
                Picasso.get().load(reqSalon.images.get(0)).into(img);
            else {
                // With no images, the owner mode shows the default user picture and other modes
                // show the default salon picture, matching whose name leads the row.
                if (mIdAccountMode == Toolbox.AccountMode.OWNER.getValue())
                    Picasso.get().load(R.drawable.default_user).into(img);
                else
                    Picasso.get().load(R.drawable.default_salon).into(img);
            }
            // idStatus is a string, so each status value is concatenated with "" before equals.
            // Only the four listed statuses have their own colour and text; any other value shows
            // the created label.
            if (reqSalon.idStatus.equals("" + Toolbox.StatusRequestSalon.ACCEPTED_OWNER.getValue())) {
                status.setTextColor(context.getResources().getColor(R.color.colorAcceptedOwner));
                status.setText(context.getString(R.string.acceptedOwner));
            } else if (reqSalon.idStatus.equals("" + Toolbox.StatusRequestSalon.REFUSED_OWNER.getValue())) {
                status.setTextColor(context.getResources().getColor(R.color.colorRefusedOwner));
                status.setText(context.getString(R.string.refusedOwner));
            } else if (reqSalon.idStatus.equals("" + Toolbox.StatusRequestSalon.ACCEPTED_USER.getValue())) {
                status.setTextColor(context.getResources().getColor(R.color.colorAcceptedUser));
                status.setText(context.getString(R.string.acceptedUser));
            } else if (reqSalon.idStatus.equals("" + Toolbox.StatusRequestSalon.REFUSED_USER.getValue())) {
                status.setTextColor(context.getResources().getColor(R.color.colorRefusedUser));
                status.setText(context.getString(R.string.refusedUser));
            } else {
                status.setTextColor(context.getResources().getColor(R.color.colorCreatedRequestSalon));
                status.setText(context.getString(R.string.createdRequestSalon));
            }
            if (startDate != null)
                startDate.setText(Toolbox.getDateTimeUI(reqSalon.startDate, reqSalon.startTime, context.getString(R.string.separator_date_time)));

            // Shown in brackets, for example "(3)" for three services; a null services list gives
            // "(0)".
            lbNbRequestService.setText("(" + (reqSalon.services != null ? reqSalon.services.size() : 0) + ")");

        }
        return view;

    }

}
