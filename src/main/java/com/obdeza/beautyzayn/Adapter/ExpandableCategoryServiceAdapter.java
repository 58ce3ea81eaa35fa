/*
 * Feeds an ExpandableListView of salon services grouped by category: groups come from a map of
 * CategoryVM keyed by group position, and children come from a parallel map of service lists under
 * the same keys. Group rows show the category name with its child count, a discount icon and an
 * expansion arrow. Child rows show service details and a select/unselect icon pair. Selection
 * state lives in static methods of AdFicheActivity: child rows read it when bound and update it on
 * each tap, then refresh the activity's category badge.
 */
package com.obdeza.beautyzayn.Adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdeza.beautyzayn.Ad.AdFicheActivity;
import com.obdeza.beautyzayn.Dto.CategoryVM;
import com.obdeza.beautyzayn.Dto.SalonServiceDto;
import com.obdeza.beautyzayn.R;
import com.obdeza.beautyzayn.Tools.Toolbox;

import java.util.ArrayList;
import java.util.HashMap;

public class ExpandableCategoryServiceAdapter extends BaseExpandableListAdapter {

    /*
    Context
     */
    private Context mContext;

    /*
    LayoutInflater
     */
    private LayoutInflater layoutInflater;

    /*
    List of Categories
     */
    private HashMap<Integer, CategoryVM> groupServices;

    /*
    Service Child list for each category
     */
    private HashMap<Integer, ArrayList<SalonServiceDto>> childData;


    /**
     * Replaces the group map without notifying the list; the view shows the new data once
     * notifyDataSetChanged is called.
     */
    public void setGroupServices(HashMap<Integer, CategoryVM> groupServices) {
        this.groupServices = groupServices;
    }

    /**
     * Replaces the child map; its keys must match the group map's positions.
     */
    public void setChildData(HashMap<Integer, ArrayList<SalonServiceDto>> childData) {
        this.childData = childData;
    }

    public ExpandableCategoryServiceAdapter(Context context, HashMap<Integer, CategoryVM> services, HashMap<Integer, ArrayList<SalonServiceDto>> servicesChild) {
        super();
        mContext = context;
        groupServices = services;
        childData = servicesChild;
        // The inflater is fetched once and reused for all group and child rows.
        layoutInflater =
                (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getGroupCount() {
        // getGroup looks groups up by position, so the keys must run from 0 to size-1; a gap
        // returns null and getGroupView then fails on category.name.
        return groupServices.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // childData must hold a list for every group position, or this throws
        // NullPointerException; the header count also comes from here.
        return childData.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupServices.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childData.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Parses the string idCategory, so "10" gives 10; a non-numeric id throws
        // NumberFormatException.
        return Long.parseLong(groupServices.get(groupPosition).idCategory);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return Long.parseLong(childData.get(groupPosition).get(childPosition).idSalonService);
    }

    @Override
    public boolean hasStableIds() {
        // Returning false tells the list not to rely on these ids across data changes.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        final CategoryVM category = (CategoryVM) getGroup(groupPosition);
        View row = convertView;
        if (row == null) {
            row = layoutInflater.inflate(R.layout.lyt_ad_fiche_category_header, null);
        }

        TextView txtText = (TextView) row.findViewById(R.id.headerTv);
        ImageView ticketIv = (ImageView) row.findViewById(R.id.discount_icon);

        // Header text is the name plus the child count, e.g. "Hair (4)" for four services.
        txtText.setText(category.name + " (" + getChildrenCount(groupPosition) + ")");

        ImageView imgViewVector = (ImageView)row.findViewById(R.id.expandable_icon);

        // INVISIBLE keeps the icon's space in the layout whether or not it is shown.
        if(category.hasDiscountService) {
            ticketIv.setVisibility(View.VISIBLE);
        } else {
            ticketIv.setVisibility(View.INVISIBLE);
        }

        // Arrow icon depends on whether the group is expanded
         if (isExpanded) {
             // An expanded group shows arrow_right and a collapsed one shows arrow_down.
             imgViewVector.setImageDrawable(mContext.getDrawable(R.drawable.arrow_right));
        } else {
             imgViewVector.setImageDrawable(mContext.getDrawable(R.drawable.arrow_down));
        }
        return row;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        // Rows may be recycled, so every text, icon state and listener below is set again for this
        // child.
        final SalonServiceDto child = (SalonServiceDto) getChild(groupPosition, childPosition);
        View row = convertView;


        if (row == null) {

           row = layoutInflater.inflate(R.layout.lyt_ad_fiche_salon_service_item, null);
        }

        TextView name = (TextView)row.findViewById(R.id.service_item_name);
        TextView price = (TextView) row.findViewById(R.id.service_item_price);
        TextView oldPrice = (TextView) row.findViewById(R.id.service_item_oldprice);
        TextView discount = (TextView) row.findViewById(R.id.service_item_discount);
        TextView nbMinutes = (TextView) row.findViewById(R.id.service_item_nbMinutes);

        final ImageView img_not_selected_service = (ImageView)row.findViewById(R.id.img_not_selected_service);
        final ImageView img_selected_service = (ImageView)row.findViewById(R.id.img_selected_service);

        //Add strike oldPrice
        oldPrice.setPaintFlags(oldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        name.setText(child.nameService);
        price.setText(Toolbox.getPriceUI(child.price));
        oldPrice.setText(Toolbox.getPriceUI(child.oldPrice));
        // The old price and discount label are filled for every child, including when the discount
        // is zero.
        discount.setText(Toolbox.getDiscountUI(mContext.getString(R.string.economisez)+" ", child.discount));
        nbMinutes.setText(Toolbox.getDurationTimeUI(child.nbMinutes));

        // Checked on each bind, so a recycled row shows this child's current selection in the
        // activity rather than the previous child's.
        if (AdFicheActivity.isSelectedService(child.idSalonService)) {
            img_not_selected_service.setVisibility(View.GONE);
            img_selected_service.setVisibility(View.VISIBLE);
        } else {
            img_not_selected_service.setVisibility(View.VISIBLE);
            img_selected_service.setVisibility(View.GONE);
        }

        // Listeners are attached anew on each bind, replacing a recycled row's listeners, so a tap
        // acts on the child captured here: it swaps the icons, updates the activity's shared
        // selection, then refreshes the badge.
        img_not_selected_service.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                //Select the service
                img_not_selected_service.setVisibility(View.GONE);
                img_selected_service.setVisibility(View.VISIBLE);
                AdFicheActivity.addSelectedService(child);
                AdFicheActivity.updateBadgeTypeCategoryUI();
            }
        });
        img_selected_service.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                //Unselect the service
                img_not_selected_service.setVisibility(View.VISIBLE);
                img_selected_service.setVisibility(View.GONE);
                // Removal is by idSalonService, while adding passes the whole DTO.
                AdFicheActivity.removeSelectedService(child.idSalonService);
                AdFicheActivity.updateBadgeTypeCategoryUI();
            }
        });


        return row;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        // Every child row is selectable.
        return true;
    }
}
