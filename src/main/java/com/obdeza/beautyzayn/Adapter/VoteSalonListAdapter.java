/*
 * Shows salon votes in a ListView with the same row layout as the other vote lists, one row per
 * VoteSalonDto. A salon vote carries three ratings, rate_ambience, rate_clean and rate_staff,
 * rather than a single rate. getView combines them through Toolbox.getAverageRate into the one
 * RatingBar. setVotes swaps the list that getView and getCount read.
 */
package com.obdeza.beautyzayn.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.obdeza.beautyzayn.Dto.VoteSalonDto;
import com.obdeza.beautyzayn.R;
import com.obdeza.beautyzayn.Tools.Toolbox;

import java.util.List;

public class VoteSalonListAdapter extends ArrayAdapter<VoteSalonDto>
{

    private Context context;
    private List<VoteSalonDto> items;

    public VoteSalonListAdapter(@NonNull Context context, int resource, List<VoteSalonDto> items) {
        super(context, resource, items);
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        // A new row is inflated only when no recycled view is passed in. Otherwise the old row's
        // views are refilled in place.
        if(view == null) {
            view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.activity_vote_list_item, null);
        }

        VoteSalonDto dto = items.get(position);
        // When the entry is null, nothing is set, and a recycled row still shows its previous
        // vote.
        if(dto != null)
        {
            TextView vote_item_name_user = (TextView) view.findViewById(R.id.vote_item_name_user);
            TextView vote_item_datec = (TextView) view.findViewById(R.id.vote_item_datec);
            TextView vote_item_comment = (TextView) view.findViewById(R.id.vote_item_comment);

            RatingBar vote_item_rate = (RatingBar) view.findViewById(R.id.vote_item_rate);

            if(vote_item_name_user != null)
                vote_item_name_user.setText(dto.nameUserC);

            if(vote_item_datec != null)
                vote_item_datec.setText(Toolbox.ConvertToFRDate(dto.dateC));

            if(vote_item_comment != null)
                vote_item_comment.setText(dto.comment);

            if(vote_item_rate != null)
            {
                // The three ratings are passed in ambience, clean, staff order. Only the double
                // that getAverageRate returns is shown, narrowed to float for the RatingBar.
                double rate = Toolbox.getAverageRate(dto.rate_ambience, dto.rate_clean, dto.rate_staff);
                vote_item_rate.setRating((float)rate);
            }
        }

        return view;
    }

    /**
     * Replaces the list that getView and getCount read.
     */
    public void setVotes(List<VoteSalonDto> votes)
    {
        this.items = votes;
    }

    @Override
    public int getCount() {
        return items.size();
    }
}
