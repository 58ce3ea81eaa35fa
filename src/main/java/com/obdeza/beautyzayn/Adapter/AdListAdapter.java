/*
 * Binds salon results to list rows: each getView call inflates activity_ad_list_item, takes the
 * SalonDto at the requested position and fills in its name, address, distance, rating, vote count,
 * first image and up to three service previews. Toolbox formats price, duration, discount,
 * distance and vote texts, and Picasso loads images asynchronously. Per-item integer flags and
 * list sizes decide whether the service slots, gender icons and at-home block are shown.
 */
package com.obdeza.beautyzayn.Adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.obdeza.beautyzayn.Dto.SalonDto;
import com.obdeza.beautyzayn.Dto.SalonServiceDto;
import com.obdeza.beautyzayn.R;
import com.obdeza.beautyzayn.Tools.Toolbox;
import com.squareup.picasso.Picasso;

import java.util.List;

/***
 * This class it's extend of ArrayAdapter
 */
public class AdListAdapter extends ArrayAdapter<SalonDto> {
    /**
     * Kept for the inflater service, string resources and Toolbox distance formatting.
     */
    private Context context;
    /**
     * Same list handed to ArrayAdapter; getView indexes it directly, so position must stay within
     * its bounds.
     */
    private List<SalonDto> items;

    /**
     * resource is only forwarded to the superclass; getView always inflates activity_ad_list_item.
     */
    public AdListAdapter(Context context, int resource, List<SalonDto> items) {
        super(context, resource, items);
        this.context = context;
        this.items = items;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater)  context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on every call and convertView is not consulted, so each row
        // starts from the layout's default visibility and keeps no values from a previously shown
        // salon; with a null parent the root's layout params are not applied.
        View view = inflater.inflate(R.layout.activity_ad_list_item, null);

        SalonDto item = items.get(position);
        // A null entry yields the bare inflated layout with no data bound.
        if(item != null) {


            // The image, name, distance, address, rating and vote views are null-checked before
            // use below; the service, gender and at-home views are not.
            ImageView img = (ImageView)view.findViewById(R.id.ad_item_img);
            TextView name = (TextView) view.findViewById(R.id.ad_item_name);
            TextView distance = (TextView) view.findViewById(R.id.ad_item_distance);
            TextView address = (TextView) view.findViewById(R.id.ad_item_address);
            RatingBar rate = (RatingBar) view.findViewById(R.id.ad_item_rate);
            TextView nbVote = (TextView) view.findViewById(R.id.ad_item_nb_vote);

            LinearLayout ly_service_home = (LinearLayout) view.findViewById(R.id.ly_at_home);

            ImageView is_man = (ImageView) view.findViewById(R.id.ad_item_is_man);
            ImageView is_women = (ImageView) view.findViewById(R.id.ad_item_is_woman);

            LinearLayout ly_service_1 = (LinearLayout) view.findViewById(R.id.ly_ad_service_1);
            LinearLayout ly_service_2 = (LinearLayout) view.findViewById(R.id.ly_ad_service_2);
            LinearLayout ly_service_3 = (LinearLayout) view.findViewById(R.id.ly_ad_service_3);

            TextView service_name_1 = (TextView) view.findViewById(R.id.service_item_name_1);
            TextView service_name_2 = (TextView) view.findViewById(R.id.service_item_name_2);
            TextView service_name_3 = (TextView) view.findViewById(R.id.service_item_name_3);

            TextView service_price_1 = (TextView) view.findViewById(R.id.service_item_price_1);
            TextView service_price_2 = (TextView) view.findViewById(R.id.service_item_price_2);
            TextView service_price_3 = (TextView) view.findViewById(R.id.service_item_price_3);

            TextView service_nbMinutes_1 = (TextView) view.findViewById(R.id.service_item_nbMinutes_1);
            TextView service_nbMinutes_2 = (TextView) view.findViewById(R.id.service_item_nbMinutes_2);
            TextView service_nbMinutes_3 = (TextView) view.findViewById(R.id.service_item_nbMinutes_3);

            TextView service_old_price_1 = (TextView) view.findViewById(R.id.service_item_oldprice_1);
            TextView service_old_price_2 = (TextView) view.findViewById(R.id.service_item_oldprice_2);
            TextView service_old_price_3 = (TextView) view.findViewById(R.id.service_item_oldprice_3);

            TextView service_discount_1 = (TextView) view.findViewById(R.id.service_item_discount_1);
            TextView service_discount_2 = (TextView) view.findViewById(R.id.service_item_discount_2);
            TextView service_discount_3 = (TextView) view.findViewById(R.id.service_item_discount_3);

            //Services---------------------------------------------------------------------------------------------
            if(item.salonServices != null) {
                // Slot n is shown only when the list has at least n entries; with two services,
                // slots 1 and 2 are filled and slot 3 is hidden. When salonServices is null, all
                // three slots keep the layout's default visibility.
                if(item.salonServices.size() > 0) {
                    SalonServiceDto service = item.salonServices.get(0);
                    ly_service_1.setVisibility(View.VISIBLE);
                    // A non-zero discount shows the savings label, built from the economisez
                    // string plus a space, and hides the old price. A zero discount shows the old
                    // price struck through and hides the savings label, so only one of the two is
                    // visible.
                    if (service.discount != 0) {
                        String discountText = Toolbox.getDiscountUI(context.getString(R.string.economisez)+" ", service.discount);
                        service_discount_1.setText(discountText);
                        service_old_price_1.setVisibility(View.GONE);
                    } else {
                        String oldPriceText = Toolbox.getPriceUI(service.oldPrice);
                        // The strike-through flag is OR-ed into the paint flags read from the
                        // discount view, so the old price is drawn crossed out.
                        service_old_price_1.setPaintFlags(service_discount_1.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        service_old_price_1.setText(oldPriceText);
                        service_discount_1.setVisibility(View.GONE);
                    }

                    service_name_1.setText(service.nameService);
                    service_price_1.setText(Toolbox.getPriceUI(service.price));
                    service_nbMinutes_1.setText(Toolbox.getDurationTimeUI(service.nbMinutes));

                } else {
                    ly_service_1.setVisibility(View.GONE);
                }
                // The second slot applies the first slot's rules to the entry at index 1.
                if(item.salonServices.size() > 1) {
                    SalonServiceDto service = item.salonServices.get(1);
                    ly_service_2.setVisibility(View.VISIBLE);
                    String discountText;
                    if (service.discount != 0) {
                        discountText = Toolbox.getDiscountUI(context.getString(R.string.economisez)+" ", service.discount);
                        service_discount_2.setText(discountText);
                        service_old_price_2.setVisibility(View.GONE);
                    } else {
                        discountText = Toolbox.getPriceUI(service.oldPrice);
                        service_old_price_2.setPaintFlags(service_discount_2.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        service_old_price_2.setText(discountText);
                        service_discount_2.setVisibility(View.GONE);
                    }

                    service_name_2.setText(service.nameService);
                    service_price_2.setText(Toolbox.getPriceUI(service.price));
                    service_nbMinutes_2.setText(Toolbox.getDurationTimeUI(service.nbMinutes));
                    // discountText holds either the savings label or the old price text, depending
                    // on the branch above.
                    service_discount_2.setText(discountText);
                } else {
                    ly_service_2.setVisibility(View.GONE);
                }
                // The third slot uses index 2 with the same rules; entries beyond index 2 are
                // never displayed.
                if(item.salonServices.size() > 2) {
                    SalonServiceDto service = item.salonServices.get(2);
                    ly_service_3.setVisibility(View.VISIBLE);

                    String discountText;
                    if (service.discount != 0) {
                        discountText = Toolbox.getDiscountUI(context.getString(R.string.economisez)+" ", service.discount);
                        service_discount_3.setText(discountText);
                        service_old_price_3.setVisibility(View.GONE);
                    } else {
                        discountText = Toolbox.getPriceUI(service.oldPrice);
                        service_old_price_3.setPaintFlags(service_discount_3.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        service_old_price_3.setText(discountText);
                        service_discount_3.setVisibility(View.GONE);
                    }
                    service_name_3.setText(service.nameService);
                    service_price_3.setText(Toolbox.getPriceUI(service.price));
                    service_nbMinutes_3.setText(Toolbox.getDurationTimeUI(service.nbMinutes));
                    service_discount_3.setText(discountText);
                } else {
                    ly_service_3.setVisibility(View.GONE);
                }
            }

            // When both flags equal 1 the icons stay as inflated. Otherwise each icon is visible
            // only when its own flag is exactly 1, so 0 or 2 hides it, and both flags at 0 hide
            // both icons.
            if(item.isMan == 1 && item.isWomen == 1) {
                //Salon accepts both men and women: icons keep their layout visibility
            } else {
                if(item.isMan == 1) {
                    is_man.setVisibility(View.VISIBLE);
                } else {
                    is_man.setVisibility(View.GONE);
                }
                if(item.isWomen == 1) {
                    is_women.setVisibility(View.VISIBLE);
                } else {
                    is_women.setVisibility(View.GONE);
                }
            }

            // The first image URL goes to Picasso; a null or empty list falls back to the bundled
            // default_salon drawable.
            if(img != null){
                if(item.images != null && item.images.size() > 0){
                    Picasso.get().load(item.images.get(0)).into(img);
                } else {
                    Picasso.get().load(R.drawable.default_salon).into(img);
                }
            }
            if(name != null){
                name.setText(item.name);
            }

            if(distance != null){
                // Toolbox receives the context along with the raw distance value to build the
                // displayed text.
                String distanceText = Toolbox.getDistanceUI(context, item.distance);
                distance.setText(distanceText);
            }

            if(address != null){
                address.setText(item.address);
            }
            // The at-home block is shown only when atHome is exactly 1.
            if(item.atHome == 1){
                ly_service_home.setVisibility(View.VISIBLE);
            } else {
                ly_service_home.setVisibility(View.GONE);
            }

            if(rate != null){
                // rate_avg is passed straight to the RatingBar; star count and step come from the
                // layout.
                rate.setRating(item.rate_avg);
            }

            // Text is written only for a positive count; with zero votes the view keeps the
            // layout's default text.
            if(nbVote != null && item.nbVote > 0){
                String nbVoteText = Toolbox.getNbVoteWithReviewsUI(item.nbVote, context.getString(R.string.review), "");
                nbVote.setText(nbVoteText);
            }

        }

        // Returned even for a null item, so the list always gets a view.
        return view;
    }
}
