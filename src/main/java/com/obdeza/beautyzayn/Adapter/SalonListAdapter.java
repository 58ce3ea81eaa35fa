/*
 * Fills the row of a salon list with the first image, name, address, a RatingBar for the average
 * rate and the vote count. A recycled row is reused when the list offers one. Data come by
 * position from the list shared with the ArrayAdapter superclass.
 */
package com.obdeza.beautyzayn.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.obdeza.beautyzayn.Dto.SalonDto;
import com.obdeza.beautyzayn.R;
import com.obdeza.beautyzayn.Tools.Toolbox;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SalonListAdapter extends ArrayAdapter<SalonDto> {
    private Context context;
    private List<SalonDto> items;


    public SalonListAdapter(Context context, int resource, List<SalonDto> objects) {
        super(context, resource, objects);
        this.context = context;
        this.items = objects;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Inflates only when no recycled row is given; the image, name, address, rating and count
        // are reset below.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.activity_salon_list_item, null);
        }
        SalonDto salon = items.get(position);
        if (salon != null) {
            ImageView img = view.findViewById(R.id.salon_item_img);
            TextView name = view.findViewById(R.id.salon_item_brand);
            TextView address = view.findViewById(R.id.salon_item_address);
            TextView status = view.findViewById(R.id.salon_item_status);
            TextView price = view.findViewById(R.id.salon_item_price);

            RatingBar rate = view.findViewById(R.id.salon_item_rate);
            TextView nb_vote = view.findViewById(R.id.salon_item_nb_vote);

            // Shows the first image of the salon; with no images, the default salon drawable.
            if (img != null && salon.images != null && salon.images.size() > 0)
                Picasso.get().load(salon.images.get(0)).into(img);
            else
                Picasso.get().load(R.drawable.default_salon).into(img);

            if (name != null) {
                name.setText(salon.name);
            }

            if (address != null) {
                address.setText(Toolbox.IsNullOrEmpty(salon.address, ""));
            }

            if (rate != null) {
                // The bar is given rate_avg as it stands, with no formatting.
                rate.setRating(salon.rate_avg);
            }
            // Shown as " (n)", e.g. 12 votes gives " (12)". With no votes, a recycled row is
            // cleared.
            if (nb_vote != null && salon.nbVote > 0) {
                nb_vote.setText(" (" + salon.nbVote + ")");
            } else if (nb_vote != null) {
                nb_vote.setText("");
            }

        }
        return view;
    }
}
