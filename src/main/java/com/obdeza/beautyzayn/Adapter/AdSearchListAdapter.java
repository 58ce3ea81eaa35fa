/*
 * Binds SalonDto entries to the compact activity_ad_search_list_item rows, showing only name,
 * address, average rating and vote count; Toolbox formats the vote text with the review string.
 */
package com.obdeza.beautyzayn.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.obdeza.beautyzayn.Dto.SalonDto;
import com.obdeza.beautyzayn.R;
import com.obdeza.beautyzayn.Tools.Toolbox;

import java.util.List;

public class AdSearchListAdapter extends ArrayAdapter<SalonDto> {
    private Context context;
    private List<SalonDto> items;

    /**
     * resource is only forwarded to the superclass.
     */
    public AdSearchListAdapter(Context context, int resource, List<SalonDto> items) {
        super(context, resource, items);
        this.context = context;
        this.items = items;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater)  context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Every call inflates a new row and does not reuse convertView, so any field not set below
        // keeps the layout default.
        View view = inflater.inflate(R.layout.activity_ad_search_list_item, null);

        // A null entry leaves the freshly inflated row unfilled.
        SalonDto item = items.get(position);
        if(item != null) {
            TextView name = (TextView) view.findViewById(R.id.ad_search_item_name);
            TextView address = (TextView) view.findViewById(R.id.ad_search_item_address);
            RatingBar rate = (RatingBar) view.findViewById(R.id.ad_search_item_rate);
            TextView nbVote = (TextView) view.findViewById(R.id.ad_search_item_nb_vote);

            if(name != null){
                name.setText(item.name);
            }
            if(address != null){
                address.setText(item.address);
            }

            if(rate != null){
                rate.setRating(item.rate_avg);
            }

            // Only a positive count is written; a zero count leaves the default text.
            if(nbVote != null && item.nbVote > 0){
                String nbVoteText = Toolbox.getNbVoteWithReviewsUI(item.nbVote, context.getString(R.string.review), "");
                nbVote.setText(nbVoteText);
            }

        }
        return view;
    }
}
