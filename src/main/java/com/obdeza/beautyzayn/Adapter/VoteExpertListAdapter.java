/*
 * Shows expert votes in a ListView, one row per VoteExpertDto, using the activity_vote_list_item
 * layout. Each row shows the reviewer name, the creation date passed through
 * Toolbox.ConvertToFRDate, the comment and a star rating. getView and getCount both read the items
 * field, which setVotes can swap for another list.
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

import com.obdeza.beautyzayn.Dto.VoteExpertDto;
import com.obdeza.beautyzayn.R;
import com.obdeza.beautyzayn.Tools.Toolbox;

import java.util.List;

public class VoteExpertListAdapter extends ArrayAdapter<VoteExpertDto>
{

    private Context context;
    private List<VoteExpertDto> items;


    public VoteExpertListAdapter(@NonNull Context context, int resource, List<VoteExpertDto> items) {
        super(context, resource, items);
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        // Inflates only when the ListView offers no recycled row. With a null parent, the layout
        // root's own layout parameters are not applied.
        if(view == null)
            view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.activity_vote_list_item, null);

        VoteExpertDto dto = items.get(position);

        // A null entry skips every setter, so a recycled row keeps the name, date, comment and
        // rating of the vote it showed before.
        if(dto != null)
        {
            TextView vote_item_name_user = (TextView) view.findViewById(R.id.vote_item_name_user);
            TextView vote_item_datec = (TextView) view.findViewById(R.id.vote_item_datec);
            TextView vote_item_comment = (TextView) view.findViewById(R.id.vote_item_comment);

            RatingBar vote_item_rate = (RatingBar) view.findViewById(R.id.vote_item_rate);

            // Each view is checked on its own, so a layout lacking one of them still fills the
            // others.
            if(vote_item_name_user != null)
                vote_item_name_user.setText(dto.nameUserC);

            if(vote_item_datec != null)
                vote_item_datec.setText(Toolbox.ConvertToFRDate(dto.dateC));

            if(vote_item_comment != null)
                vote_item_comment.setText(dto.comment);

            // The double rate is narrowed to float for RatingBar. For example, 3.5 shows three and
            // a half stars when the bar's step size allows halves.
            if(vote_item_rate != null)
                vote_item_rate.setRating((float)dto.rate);
        }

        return view;
    }

    /**
     * Replaces the list that getView and getCount read.
     */
    public void setVotes(List<VoteExpertDto> votes)
    {
        this.items = votes;
    }

    @Override
    public int getCount() {
        return items.size();
    }
}
