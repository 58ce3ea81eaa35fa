/*
 * Binds a list of TypeCategoryVM items to RecyclerView rows inflated from
 * activity_type_category_rec_item. Each row shows a name, an id label, a selected or deselected
 * image loaded with Picasso, and an optional badge. onCreateViewHolder inflates a row and looks up
 * its views once. onBindViewHolder then fills them from the item at the position and attaches the
 * single click listener held by the adapter. The adapter keeps the caller's list reference, so the
 * row count follows that list's size.
 */
package com.obdeza.beautyzayn.Adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obdeza.beautyzayn.Dto.TypeCategoryVM;
import com.obdeza.beautyzayn.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class TypeCategoryListAdapter extends RecyclerView.Adapter<TypeCategoryListAdapter.TypeCategoryViewHolder>  {

    Context context;
    Activity activity;
    private List<TypeCategoryVM> typesCategories;
    /**
     * One listener is shared by every row. onBindViewHolder attaches whatever value this field
     * holds at bind time, so rows bound before setOnItemClickListener is called keep a null
     * listener until they are rebound.
     */
    private View.OnClickListener onClickListener;
    boolean allowEdit;
    String idOwner;

    public TypeCategoryListAdapter(Context context, Activity activity, String idOwner, List<TypeCategoryVM> typesCategories, boolean allowEdit) {
        this.context = context;
        this.activity = activity;
        this.typesCategories = typesCategories;
        this.allowEdit = allowEdit;
        this.idOwner = idOwner;
    }

    @NonNull
    @Override
    public TypeCategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.activity_type_category_rec_item, parent, false);
        return new TypeCategoryViewHolder(view, activity);
    }

    @Override
    public void onBindViewHolder(@NonNull TypeCategoryViewHolder viewHolder, int i) {
        final TypeCategoryVM typeCategoryVM = typesCategories.get(i);

        // Keeps the bound item on the holder, so code that holds this holder can reach the item
        // shown in the row.
        viewHolder.typeCategoryVM = typeCategoryVM;

        viewHolder.lb_name_type_category.setText(typeCategoryVM.name);
        viewHolder.lb_id_type_category.setText(typeCategoryVM.idTypeCategory);

        if (typeCategoryVM.isVisibleBadge) {
            viewHolder.img_badge_selected.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so a row without a badge reserves no space for it.
            viewHolder.img_badge_selected.setVisibility(View.GONE);
        }

        // The selected flag picks which of the item's two image sources Picasso loads into the
        // same ImageView. A rebind after the flag changes swaps the picture.
        if (typeCategoryVM.selected)
            Picasso.get().load(typeCategoryVM.img_selected).into(viewHolder.img_type_category);
        else {
            Picasso.get().load(typeCategoryVM.img_deselected).into(viewHolder.img_type_category);
        }

        viewHolder.itemView.setOnClickListener(onClickListener);
    }

    @Override
    public int getItemCount() {
        return typesCategories.size();
    }

    public void setOnItemClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public class TypeCategoryViewHolder extends RecyclerView.ViewHolder {

        ImageView img_badge_selected, img_type_category;
        TextView lb_name_type_category, lb_id_type_category;

        TypeCategoryVM typeCategoryVM;


        /**
         * Looks up the four row views once per holder, so binding a recycled row does not repeat
         * findViewById.
         */
        public TypeCategoryViewHolder(@NonNull View itemView, Activity activity) {
            super(itemView);

            Context context = itemView.getContext();

            img_badge_selected = itemView.findViewById(R.id.img_badge_selected);
            img_type_category = itemView.findViewById(R.id.img_type_category);

            lb_name_type_category = itemView.findViewById(R.id.lb_name_type_category);
            lb_id_type_category = itemView.findViewById(R.id.lb_id_type_category);

        }
    }
}
