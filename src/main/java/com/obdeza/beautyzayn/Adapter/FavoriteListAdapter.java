/*
 * Fills a ListView row for each favourite salon with its name, average rating, review count,
 * address and first image. A recycled row is reused when the list offers one. getView reads by
 * position from the same list given to the ArrayAdapter superclass, so that list drives both the
 * row count and the content.
 */
package com.obdeza.beautyzayn.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.obdeza.beautyzayn.Dto.SalonDto;
import com.obdeza.beautyzayn.R;
import com.obdeza.beautyzayn.Tools.Toolbox;
import com.squareup.picasso.Picasso;

import java.util.List;

public class FavoriteListAdapter extends ArrayAdapter<SalonDto> {
    private Context context;
    private List<SalonDto> items;


    public FavoriteListAdapter(Context context, int resource, List<SalonDto> objects) {
        super(context, resource, objects);
        this.context = context;
        this.items = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Inflates only when no recycled row is given; otherwise the old row is overwritten, which
        // is why the vote count below is also cleared.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.fragment_favorite_list_item, null);
        }
        SalonDto salon = items.get(position);
        // A null entry leaves the row as it came in, including any recycled content.
        if (salon != null) {
            ImageView img = view.findViewById(R.id.favorite_item_img);
            Toolbox.setValueTextView(R.id.favorite_item_name, view, salon.name);
            // rate_avg is turned into text by Toolbox.getRateUI.
            Toolbox.setValueTextView(R.id.favorite_item_rate, view, Toolbox.getRateUI(salon.rate_avg));

            // The vote count is shown only when there is at least one vote; a recycled row is cleared.
            if (salon.nbVote > 0)
                Toolbox.setValueTextView(R.id.favorite_item_nb_vote, view, Toolbox.getNbVoteWithReviewsUI(salon.nbVote, context.getString(R.string.review), ""));
            else
                Toolbox.setValueTextView(R.id.favorite_item_nb_vote, view, "");

            Toolbox.setValueTextView(R.id.favorite_item_adress, view, salon.address);
            // Shows the first image of the salon; with no images, the default salon drawable.
            if (img != null && salon.images != null && salon.images.size() > 0)
                Picasso.get().load(salon.images.get(0)).into(img);
            else
                Picasso.get().load(R.drawable.default_salon).into(img);

        }
        return view;
    }
}
