/*
 * Fills each row of a salon's service list with its name, price, struck-through old price,
 * discount, duration, rating, vote count and an overlay for inactive services. A recycled row is
 * reused when the list offers one. The optional fields, discount and vote count, are cleared when
 * they do not apply, so old values from a recycled row do not remain.
 */
package com.obdeza.beautyzayn.Adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.obdeza.beautyzayn.Dto.SalonServiceDto;
import com.obdeza.beautyzayn.R;
import com.obdeza.beautyzayn.Tools.Toolbox;

import java.util.List;

public class SalonServiceListAdapter extends ArrayAdapter<SalonServiceDto> {
    private Context context;
    private List<SalonServiceDto> items;


    public SalonServiceListAdapter(Context context, int resource, List<SalonServiceDto> objects) {
        super(context, resource, objects);
        this.context = context;
        this.items = objects;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Inflates only when no recycled row is given.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.activity_salon_service_list_item, null);
        }
        SalonServiceDto service = items.get(position);
        if (service != null) {
            TextView tvName = view.findViewById(R.id.service_item_name);
            TextView tvPrice = view.findViewById(R.id.service_item_price);
            TextView tvOldPrice = view.findViewById(R.id.service_item_oldprice);
            TextView tvDiscount = view.findViewById(R.id.service_item_discount);
            TextView tvNbMinutes = view.findViewById(R.id.service_item_nbMinutes);
            TextView nb_vote = view.findViewById(R.id.service_item_nb_vote);
            RatingBar rate = view.findViewById(R.id.service_item_rate);
            ImageView img_disable = view.findViewById(R.id.img_service_item_disable);

            // The bitwise OR adds strike-through and keeps the other paint flags; repeating it on
            // a recycled row changes nothing.
            tvOldPrice.setPaintFlags(tvOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            if (tvName != null) {
                tvName.setText(service.nameService);
            }
            if (tvPrice != null) {
                // An isMinPrice of 1 marks a starting price: the priceFrom label and a space come
                // before the formatted price. Any other value shows the price alone.
                tvPrice.setText((service.isMinPrice == 1 ? (context.getString(R.string.priceFrom) + " ") : "") + Toolbox.getPriceUI(service.price));
            }
            if (tvOldPrice != null) {
                tvOldPrice.setText(Toolbox.getPriceUI(service.oldPrice));
            }
            // A non-zero discount is shown after the economisez label and a space; zero clears the
            // text.
            if (tvDiscount != null && service.discount != 0) {
                tvDiscount.setText(Toolbox.getDiscountUI(context.getString(R.string.economisez) + " ", service.discount));
            } else
                tvDiscount.setText("");

            if (tvNbMinutes != null)
                tvNbMinutes.setText(Toolbox.getDurationTimeUI(service.nbMinutes));

            // Both branches set the visibility, so a recycled row does not keep the overlay of an
            // earlier service.
            if (service.active != 1)
                img_disable.setVisibility(View.VISIBLE);
            else
                img_disable.setVisibility(View.GONE);
            // The review count is shown only when there is at least one vote; a recycled row is cleared.
            if (nb_vote != null && service.nbVote > 0)
                nb_vote.setText(Toolbox.getNbVoteWithReviewsUI(service.nbVote, context.getString(R.string.review), ""));
            else if (nb_vote != null)
                nb_vote.setText("");
            if (rate != null) {
                // The bar is given the service's rate as it stands.
                rate.setRating(service.rate);
            }

        }
        return view;
    }
}
