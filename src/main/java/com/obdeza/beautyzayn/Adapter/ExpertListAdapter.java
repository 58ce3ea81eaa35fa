/*
 * Shows a salon's experts in a RecyclerView, each row with a name, rating, review count, photo and
 * an overlay for inactive experts. onCreateViewHolder inflates a row and wires its show button
 * once. onBindViewHolder fills the row and stores the bound expert on the holder, where that
 * button's listener reads it. allowEdit decides where a tap goes: to ExpertSalonFicheActivity
 * carrying the expert, or to a read-only detail dialog built by ShowDialogExpertDetail. The
 * dialog's rating area opens VoteExpertSalonActivity and passes on idOwner and isVisibleMyVote.
 */
package com.obdeza.beautyzayn.Adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obdeza.beautyzayn.Dto.ExpertSalonDto;
import com.obdeza.beautyzayn.ExpertSalon.ExpertSalonFicheActivity;
import com.obdeza.beautyzayn.R;
import com.obdeza.beautyzayn.Tools.Toolbox;
import com.obdeza.beautyzayn.Vote.VoteExpertSalonActivity;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ExpertListAdapter extends RecyclerView.Adapter<ExpertListAdapter.ExpertViewHolder> {
    /**
     * Supplies the string resources and is the context of the dialog builder.
     */
    Context context;
    String idOwner;
    /**
     * Starts the expert and vote screens and inflates the dialog layout.
     */
    Activity activity;
    /**
     * Kept as the same reference the caller passed and read by position, so any change to it needs
     * the adapter to be notified.
     */
    private List<ExpertSalonDto> experts;
    /**
     * When true, taps open the editable expert screen; when false, they open the read-only detail
     * dialog.
     */
    boolean allowEdit;
    /**
     * Not read here except to forward it as an extra to VoteExpertSalonActivity.
     */
    int isVisibleMyVote;

    public ExpertListAdapter(Context context, Activity activity, String idOwner, List<ExpertSalonDto> expertList, boolean allowEdit, int isVisibleMyVote) {
        this.context = context;
        this.activity = activity;
        this.experts = expertList;
        this.allowEdit = allowEdit;
        this.isVisibleMyVote = isVisibleMyVote;
        this.idOwner = idOwner;
    }

    @Override
    public ExpertListAdapter.ExpertViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater componentInflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView adds the row itself; the parent only supplies
        // layout params.
        View view = componentInflater.inflate(R.layout.activity_expert_fiche_item, parent, false);
        return new ExpertViewHolder(view, activity);
    }

    @Override
    public void onBindViewHolder(ExpertViewHolder viewHolder, int pos) {
        final ExpertSalonDto expert = experts.get(pos);
        String noReview = context.getString(R.string.no_reviews);
        viewHolder.name.setText(Toolbox.getNameUserVote(expert.firstName, expert.lastName));
        // With votes, the count is formatted with the review label and an empty third argument;
        // with none, the no_reviews text is shown instead.
        String nbVote = expert.nbVote > 0 ? Toolbox.getNbVoteWithReviewsUI(expert.nbVote, context.getString(R.string.review), "") : noReview;
        // Must be set on every bind: holders are reused for other positions, and the show button
        // listener, created once per holder, reads this field to know which expert to open.
        viewHolder.expert=expert;
        viewHolder.rate.setText(Toolbox.getRateUI(expert.rate));
        viewHolder.nbVote.setText(nbVote);

        // Both branches set the visibility, so a recycled row does not keep the overlay of an
        // earlier expert.
        if (expert.active != 1)
            viewHolder.imgage_disable.setVisibility(View.VISIBLE);
        else
            viewHolder.imgage_disable.setVisibility(View.GONE);

        // Without an image URL, the bundled default expert drawable is loaded instead.
        if (expert != null && !Toolbox.IsNullOrEmpty(expert.img))
            Picasso.get().load(expert.img).into(viewHolder.image);
        else {
            Picasso.get().load(R.drawable.default_expert).into(viewHolder.image);
        }

        // A tap on the row leads where the show button leads, except that the row tap does not add
        // idOwner to the intent.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (allowEdit) {
                    Intent i = new Intent(context, ExpertSalonFicheActivity.class);
                    i.putExtra("expert", expert);
                    activity.startActivity(i);
                } else {
                    ShowDialogExpertDetail(activity, context, expert);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return experts.size();
    }


    //View Holder for each item List
    public class ExpertViewHolder extends RecyclerView.ViewHolder {
        /**
         * Set by onBindViewHolder on each bind; null until the first one.
         */
        ExpertSalonDto expert;
        TextView name;
        TextView rate;
        ImageView image;
        TextView nbVote;
        Button btnShow;
        ImageView imgage_disable;


        /**
         * Looks up the row's views once. As an inner class, the button listener reads the
         * adapter's current allowEdit and idOwner at click time.
         */
        public ExpertViewHolder(View itemView, Activity activity) {
            super(itemView);
            final Context context = itemView.getContext();
            name = (TextView) itemView.findViewById(R.id.lb_ad_fiche_name_expert);
            image = (ImageView) itemView.findViewById(R.id.img_ad_fiche_expert);
            imgage_disable = (ImageView) itemView.findViewById(R.id.img_ad_fiche_expert_disable);
            rate = (TextView) itemView.findViewById(R.id.lb_ad_fiche_expert_rate);
            nbVote = (TextView) itemView.findViewById(R.id.lb_ad_fiche_expert_nb_vote);
            btnShow = (Button) itemView.findViewById(R.id.btn_ad_fiche_expert_show);
            btnShow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view1) {
                    if (allowEdit) {
                        Intent i = new Intent(context, ExpertSalonFicheActivity.class);
                        i.putExtra("expert", expert);
                        i.putExtra("idOwner", idOwner);
                        activity.startActivity(i);
                    } else {
                        ShowDialogExpertDetail(activity, context, expert);
                    }
                }
            });

        }

    }

    /**
     * Builds a new dialog on each call from dialog_expert_detail, fills it for this expert and
     * shows it with a single Close button. The context parameter hides the adapter's field, so
     * this.context is written where the field is meant.
     */
    void ShowDialogExpertDetail(Activity activity, Context context, ExpertSalonDto expert) {
        LayoutInflater inflater = activity.getLayoutInflater();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        View dialog = inflater.inflate(R.layout.dialog_expert_detail, null);
        builder.setView(dialog);
        TextView lb_dialog_expert_name = (TextView) dialog.findViewById(R.id.lb_dialog_expert_name);
        ImageView img_dialog_expert_disable = (ImageView) dialog.findViewById(R.id.img_dialog_expert_disable);
        TextView lb_dialog_title = (TextView) dialog.findViewById(R.id.lb_dialog_title);
        TextView tv_about_me = (TextView) dialog.findViewById(R.id.tv_about_me);
        TextView lb_ad_fiche_expert_nb_vote = (TextView) dialog.findViewById(R.id.lb_ad_fiche_expert_nb_vote);
        TextView lb_ad_fiche_expert_rate = (TextView) dialog.findViewById(R.id.lb_ad_fiche_expert_rate);
        LinearLayout ly_dialog_expert_rate = (LinearLayout) dialog.findViewById(R.id.ly_dialog_expert_rate);

        // Both branches set the visibility, as in the list row.
        if (expert.active != 1)
            img_dialog_expert_disable.setVisibility(View.VISIBLE);
        else
            img_dialog_expert_disable.setVisibility(View.GONE);

        lb_dialog_expert_name.setText(expert.firstName);
        lb_dialog_title.setText(expert.title);
        //set rate & nb vote
        lb_ad_fiche_expert_rate.setText(Toolbox.getRateUI(expert.rate));
        // Unlike the list row, the count label is hidden entirely when there are no votes instead
        // of showing a no-reviews text.
        if (expert.nbVote > 0) {
            lb_ad_fiche_expert_nb_vote.setText(Toolbox.getNbVoteWithReviewsUI(expert.nbVote, this.context.getString(R.string.review), this.context.getString(R.string.no_reviews)));
            lb_ad_fiche_expert_nb_vote.setVisibility(View.VISIBLE);
        } else {
            lb_ad_fiche_expert_nb_vote.setVisibility(View.GONE);
        }
        if (!Toolbox.IsNullOrEmpty(expert.aboutMe)) {
            tv_about_me.setText("" + expert.aboutMe);
        } else
            tv_about_me.setText(context.getString(R.string.empty_about_me_expert).replace("{0}", "" + expert.firstName));

        // Opens the vote screen for this expert; this listener does not dismiss the dialog.
        ly_dialog_expert_rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the adapter's context field, not the context parameter of this method.
                Intent i = new Intent(ExpertListAdapter.this.context, VoteExpertSalonActivity.class);
                i.putExtra("idOwner", idOwner);
                i.putExtra("expert", expert);
                i.putExtra("isVisibleMyVote", isVisibleMyVote);
                activity.startActivity(i);
            }
        });


        // The listener is empty because an AlertDialog button dismisses the dialog by itself, so
        // Close only closes it.
        builder.setPositiveButton(context.getString(R.string.Close), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        builder.show();
    }
}
