/*
 * Builds a search menu of six category groups, each with an image that opens its own submenu of
 * filter buttons, plus a separate search button. Tapping a group image runs DisplayLayout, which
 * hides every submenu, shows the tapped one if it was hidden, and scrolls it into view. Tapping a
 * submenu button fills the static FiltersAd fields and then opens AdActivityList. Those fields are
 * category ids or a type id, a default distance and the stored location. The view fields are found
 * once in onCreateView and then used by every listener. enableLocationSettings checks whether the
 * device's location settings meet a high-accuracy request and, when they don't, asks the system to
 * let the user fix them.
 */
package com.obdeza.beautyzayn.Ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.obdeza.beautyzayn.R;
import com.obdeza.beautyzayn.Share.AppPref;
import com.obdeza.beautyzayn.Tools.FiltersAd;
import com.obdeza.beautyzayn.Tools.Toolbox;

import java.util.ArrayList;
import java.util.List;

/**
 * Every view field starts null and is only filled by instanceComponent, so nothing that touches
 * them may run before onCreateView.
 */
public class SearchMainFragment extends Fragment{

    /**
     * Both are captured in onCreateView and read later by the click listeners and by
     * enableLocationSettings.
     */
    Context mContext = null;
    Activity mActivity= null;

    Button btn_search = null;

    /**
     * The six group images; one shared listener maps each image's id to its submenu layout.
     */
    ImageView ad_fiche_img_epilation = null;
    ImageView ad_fiche_img_mains_pieds = null;
    ImageView ad_fiche_img_coiffure = null;
    ImageView ad_fiche_img_visage = null;
    ImageView ad_fiche_img_massage = null;
    ImageView ad_fiche_img_corps = null;

    /**
     * The six submenu layouts. After any DisplayLayout call at most one of them is visible.
     */
    LinearLayout ly_search_epilation_menu = null;
    LinearLayout ly_search_mains_pieds_menu = null;
    LinearLayout ly_search_coiffure_menu = null;
    LinearLayout ly_search_visage_menu = null;
    LinearLayout ly_search_massage_menu = null;
    LinearLayout ly_search_corps_menu = null;
    /**
     * The scroll view that DisplayLayout scrolls so the chosen submenu's row is brought to the
     * top.
     */
    ScrollView sv_menu_search = null;

    /**
     * Adds nothing to the superclass behaviour; all setup happens in onCreateView.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_main_search, container, false);
        // The activity and context are stored before the title is set and before any listener is
        // attached, because the listeners dereference them later.
        mActivity = getActivity();
        mContext = getContext();
        mActivity.setTitle(getString(R.string.title_search));

        // instanceComponent must run first: initEventsComponent calls setOnClickListener on the
        // fields it fills, and swapping the order throws a NullPointerException.
        instanceComponent(view);
        initEventsComponent(view);
        return view;
    }

    /**
     * Each cast must match the widget type declared in the layout for that id, or a
     * ClassCastException is thrown here.
     */
    private void instanceComponent(View view) {
        ad_fiche_img_epilation = (ImageView) view.findViewById(R.id.ad_fiche_img_epilation);
        ad_fiche_img_mains_pieds = (ImageView) view.findViewById(R.id.ad_fiche_img_mains_pieds);
        ad_fiche_img_coiffure = (ImageView) view.findViewById(R.id.ad_fiche_img_coiffure);
        ad_fiche_img_visage = (ImageView) view.findViewById(R.id.ad_fiche_img_visage);
        ad_fiche_img_massage = (ImageView) view.findViewById(R.id.ad_fiche_img_massage);
        ad_fiche_img_corps = (ImageView) view.findViewById(R.id.ad_fiche_img_corps);

        ly_search_epilation_menu = (LinearLayout) view.findViewById(R.id.ly_search_epilation_menu);
        ly_search_mains_pieds_menu = (LinearLayout) view.findViewById(R.id.ly_search_mains_pieds_menu);
        ly_search_coiffure_menu = (LinearLayout) view.findViewById(R.id.ly_search_coiffure_menu);
        ly_search_visage_menu = (LinearLayout) view.findViewById(R.id.ly_search_visage_menu);
        ly_search_massage_menu = (LinearLayout) view.findViewById(R.id.ly_search_massage_menu);
        ly_search_corps_menu = (LinearLayout) view.findViewById(R.id.ly_search_corps_menu);
        sv_menu_search = (ScrollView) view.findViewById(R.id.sv_menu_search);

        btn_search = (Button) view.findViewById(R.id.btn_search);
    }

    /**
     * Wires three kinds of listener: group images to submenu toggling, the search button to
     * SearchDetailActivity, and the 36 submenu buttons to the filtered ad list.
     */
    private void initEventsComponent(View view) {
        View.OnClickListener btnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View clic) {
                Toolbox.preventTwoClick(clic);
                // Only the six image ids are handled. Any other id that reaches this listener
                // falls through to default and changes nothing.
                switch (clic.getId()) {
                    case R.id.ad_fiche_img_epilation:
                        DisplayLayout(ly_search_epilation_menu);
                        break;
                    case R.id.ad_fiche_img_mains_pieds:
                        DisplayLayout(ly_search_mains_pieds_menu);
                        break;
                    case R.id.ad_fiche_img_coiffure:
                        DisplayLayout(ly_search_coiffure_menu);
                        break;
                    case R.id.ad_fiche_img_visage:
                        DisplayLayout(ly_search_visage_menu);
                        break;
                    case R.id.ad_fiche_img_massage:
                        DisplayLayout(ly_search_massage_menu);
                        break;
                    case R.id.ad_fiche_img_corps:
                        DisplayLayout(ly_search_corps_menu);
                        break;
                    default:
                        break;
                }
            }
        };

        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clic) {
                Toolbox.preventTwoClick(clic);
                // The intent carries no extras, so the detail screen starts with nothing passed
                // from this fragment.
                Intent intent = new Intent(mContext, SearchDetailActivity.class);
                startActivity(intent);
            }
        });

        ad_fiche_img_epilation.setOnClickListener(btnClickListener);
        ad_fiche_img_mains_pieds.setOnClickListener(btnClickListener);
        ad_fiche_img_coiffure.setOnClickListener(btnClickListener);
        ad_fiche_img_visage.setOnClickListener(btnClickListener);
        ad_fiche_img_corps.setOnClickListener(btnClickListener);
        ad_fiche_img_massage.setOnClickListener(btnClickListener);

        /* set the filters, category id and type category */
        View.OnClickListener categoryButtonsListener = new View.OnClickListener() {
            @Override
            public void onClick(View clic) {
                Toolbox.preventTwoClick(clic);
                // A fresh list is built on every click, so an earlier selection never leaks into
                // the next search. A numbered button adds one or two ids and leaves idTypeCategory
                // at 0. An "all" button leaves the list empty and sets only idTypeCategory. The
                // default case leaves both empty and zero.
                List<Integer> idCategoryList = new ArrayList<>();
                int idTypeCategory = 0;
                switch (clic.getId()) {
                    case R.id.btn_epilation_1:
                        idCategoryList.add(1);
                        break;
                    case R.id.btn_epilation_2:
                        idCategoryList.add(7);
                        break;
                    case R.id.btn_epilation_3:
                        idCategoryList.add(3);
                        break;
                    case R.id.btn_epilation_4:
                        idCategoryList.add(5);
                        break;
                    case R.id.btn_epilation_5:
                        idCategoryList.add(2);
                        break;
                    case R.id.btn_epilation_all:
                        // The "all" buttons set type values 1, 2, 3, 5, 6 and 7 in that group
                        // order; no button here sets 4.
                        idTypeCategory = 1;
                        break;
                    case R.id.btn_mains_pieds_1:
                        idCategoryList.add(21);
                        break;
                    case R.id.btn_mains_pieds_2:
                        idCategoryList.add(22);
                        break;
                    case R.id.btn_mains_pieds_3:
                        idCategoryList.add(23);
                        break;
                    case R.id.btn_mains_pieds_4:
                        idCategoryList.add(26);
                        break;
                    case R.id.btn_mains_pieds_5:
                        idCategoryList.add(24);
                        break;
                    case R.id.btn_mains_pieds_all:
                        idTypeCategory = 2;
                        break;
                    case R.id.btn_coiffure_1:
                        idCategoryList.add(31);
                        break;
                    case R.id.btn_coiffure_2:
                        idCategoryList.add(32);
                        break;
                    case R.id.btn_coiffure_3:
                        idCategoryList.add(35);
                        break;
                    case R.id.btn_coiffure_4:
                        idCategoryList.add(36);
                        break;
                    case R.id.btn_coiffure_5:
                        idCategoryList.add(33);
                        break;
                    case R.id.btn_coiffure_all:
                        idTypeCategory = 3;
                        break;
                    case R.id.btn_visage_1:
                        idCategoryList.add(53);
                        break;
                    case R.id.btn_visage_2:
                        idCategoryList.add(51);
                        break;
                    case R.id.btn_visage_3:
                        idCategoryList.add(54);
                        break;
                    case R.id.btn_visage_4:
                        idCategoryList.add(50);
                        break;
                    case R.id.btn_visage_5:
                        idCategoryList.add(52);
                        break;
                    case R.id.btn_visage_all:
                        idTypeCategory = 5;
                        break;
                    case R.id.btn_massage_1:
                        idCategoryList.add(65);
                        break;
                    case R.id.btn_massage_2:
                        idCategoryList.add(61);
                        break;
                    case R.id.btn_massage_3:
                        idCategoryList.add(62);
                        break;
                    case R.id.btn_massage_4:
                        idCategoryList.add(63);
                        break;
                    case R.id.btn_massage_5:
                        idCategoryList.add(66);
                        break;
                    case R.id.btn_massage_all:
                        idTypeCategory = 6;
                        break;
                    // This button and btn_corps_5 are the only ones that add two ids. For example,
                    // btn_corps_1 yields the list [70, 71] with idTypeCategory 0.
                    case R.id.btn_corps_1:
                        idCategoryList.add(70);
                        idCategoryList.add(71);
                        break;
                    case R.id.btn_corps_2:
                        idCategoryList.add(75);
                        break;
                    case R.id.btn_corps_3:
                        idCategoryList.add(72);
                        break;
                    case R.id.btn_corps_4:
                        idCategoryList.add(73);
                        break;
                    case R.id.btn_corps_5:
                        idCategoryList.add(77);
                        idCategoryList.add(78);
                        break;
                    case R.id.btn_corps_all:
                        idTypeCategory = 7;
                        break;
                    default:
                        break;
                }
                // These are static fields, so they outlive this fragment and each click overwrites
                // them. Both gender flags are reset to 0 and the distance to the default on every
                // click, whatever a previous search set.
                FiltersAd.isMan = 0;
                FiltersAd.isWomen = 0;
                FiltersAd.distance = Toolbox.DEFAULT_DISTANCE_SEARCH;
                // Concatenating with an empty string turns whatever value the preference getter
                // returns into its String form. A stored double of 2.35 would become "2.35".
                FiltersAd.currentLongitude = AppPref.getPrefLocationLongitude(mContext) + "";
                FiltersAd.currentLatitude = AppPref.getPrefLocationLatitude(mContext) + "";
                // The list is handed over by reference. Each click builds a new list, so the
                // previous one is simply replaced, never edited.
                FiltersAd.idCategoryList = idCategoryList;
                FiltersAd.idTypeCategory = idTypeCategory;
                // The filters must be written before startActivity, because the intent carries no
                // extras and the new screen can only see what FiltersAd holds at that moment.
                Intent intent = new Intent(mContext, AdActivityList.class);
                startActivity(intent);
            }
        };
        // All 36 submenu buttons share one listener, which tells them apart only by view id. A new
        // button needs both a line here and a case in the switch above.
        Toolbox.setOnClickButton(view, R.id.btn_epilation_1, categoryButtonsListener);
        Toolbox.setOnClickButton(view, R.id.btn_epilation_2, categoryButtonsListener);
        Toolbox.setOnClickButton(view, R.id.btn_epilation_3, categoryButtonsListener);
        Toolbox.setOnClickButton(view, R.id.btn_epilation_4, categoryButtonsListener);
        Toolbox.setOnClickButton(view, R.id.btn_epilation_5, categoryButtonsListener);
        Toolbox.setOnClickButton(view, R.id.btn_epilation_all, categoryButtonsListener);
        Toolbox.setOnClickButton(view, R.id.btn_mains_pieds_1, categoryButtonsListener);
        Toolbox.setOnClickButton(view, R.id.btn_mains_pieds_2, categoryButtonsListener);
        Toolbox.setOnClickButton(view, R.id.btn_mains_pieds_3, categoryButtonsListener);
        Toolbox.setOnClickButton(view, R.id.btn_mains_pieds_4, categoryButtonsListener);
        Toolbox.setOnClickButton(view, R.id.btn_mains_pieds_5, categoryButtonsListener);
        Toolbox.setOnClickButton(view, R.id.btn_mains_pieds_all, categoryButtonsListener);
        Toolbox.setOnClickButton(view, R.id.btn_coiffure_1, categoryButtonsListener);
        Toolbox.setOnClickButton(view, R.id.btn_coiffure_2, categoryButtonsListener);
        Toolbox.setOnClickButton(view, R.id.btn_coiffure_3, categoryButtonsListener);
        Toolbox.setOnClickButton(view, R.id.btn_coiffure_4, categoryButtonsListener);
        Toolbox.setOnClickButton(view, R.id.btn_coiffure_5, categoryButtonsListener);
        Toolbox.setOnClickButton(view, R.id.btn_coiffure_all, categoryButtonsListener);
        Toolbox.setOnClickButton(view, R.id.btn_visage_1, categoryButtonsListener);
        Toolbox.setOnClickButton(view, R.id.btn_visage_2, categoryButtonsListener);
        Toolbox.setOnClickButton(view, R.id.btn_visage_3, categoryButtonsListener);
        Toolbox.setOnClickButton(view, R.id.btn_visage_4, categoryButtonsListener);
        Toolbox.setOnClickButton(view, R.id.btn_visage_5, categoryButtonsListener);
        Toolbox.setOnClickButton(view, R.id.btn_visage_all, categoryButtonsListener);
        Toolbox.setOnClickButton(view, R.id.btn_massage_1, categoryButtonsListener);
        Toolbox.setOnClickButton(view, R.id.btn_massage_2, categoryButtonsListener);
        Toolbox.setOnClickButton(view, R.id.btn_massage_3, categoryButtonsListener);
        Toolbox.setOnClickButton(view, R.id.btn_massage_4, categoryButtonsListener);
        Toolbox.setOnClickButton(view, R.id.btn_massage_5, categoryButtonsListener);
        Toolbox.setOnClickButton(view, R.id.btn_massage_all, categoryButtonsListener);
        Toolbox.setOnClickButton(view, R.id.btn_corps_1, categoryButtonsListener);
        Toolbox.setOnClickButton(view, R.id.btn_corps_2, categoryButtonsListener);
        Toolbox.setOnClickButton(view, R.id.btn_corps_3, categoryButtonsListener);
        Toolbox.setOnClickButton(view, R.id.btn_corps_4, categoryButtonsListener);
        Toolbox.setOnClickButton(view, R.id.btn_corps_5, categoryButtonsListener);
        Toolbox.setOnClickButton(view, R.id.btn_corps_all, categoryButtonsListener);
    }

    /**
     * Toggles the given submenu while closing the others, then scrolls so that submenu's row is at
     * the top of the scroll view.
     */
    private void DisplayLayout(LinearLayout ly_search_menu){
        // we apply the state
        int state = ly_search_menu.getVisibility() == View.GONE ? View.VISIBLE : View.GONE;
        // we clear all lines and display the clicked one
        ly_search_epilation_menu.setVisibility(View.GONE);
        ly_search_visage_menu.setVisibility(View.GONE);
        ly_search_mains_pieds_menu.setVisibility(View.GONE);
        ly_search_coiffure_menu.setVisibility(View.GONE);
        ly_search_massage_menu.setVisibility(View.GONE);
        ly_search_corps_menu.setVisibility(View.GONE);
        // The parameter is also referenced inside the Runnable below, so it must stay effectively
        // final; reassigning it would not compile.
        ly_search_menu.setVisibility(state);
        //scroll to show the clicked line at the top
        sv_menu_search.post(new Runnable() {
            @Override
            public void run() {
                // The parent of each submenu must be a LinearLayout, or this cast throws when the
                // Runnable runs.
                sv_menu_search.smoothScrollTo(0, ((LinearLayout)ly_search_menu.getParent()).getTop());
            }
        });
    }

    /**
     * Builds a high-accuracy location request with a 10-second interval and a 5-second fastest
     * interval. It then asks the settings client whether the current device settings satisfy it.
     * Nothing is requested from the location provider itself; only the settings check runs.
     */
    protected void enableLocationSettings() {
        LocationRequest locationRequest = LocationRequest.create()
                .setInterval(10000L)       // 10 sec.
                .setFastestInterval(5000L)  // 5 sec.
                        .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                ;

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);

        SettingsClient client = LocationServices.getSettingsClient(mActivity);
        Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());

        // When the settings already satisfy the request, nothing further happens.
        task.addOnSuccessListener(mActivity, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
            }
        });
        // Both listeners are bound to mActivity, so Play services removes them when that activity
        // stops.
        task.addOnFailureListener(mActivity, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // Only a resolvable failure leads to a prompt. Any other exception is dropped
                // without a message.
                if (e instanceof ResolvableApiException) {
                    /** When Location settings are not satisfied */
                    try {
                        ResolvableApiException resolvable = (ResolvableApiException) e;
                        // Because an Activity is passed, the outcome is delivered to that
                        // activity's onActivityResult with request code 100, not to this
                        // fragment's. If the resolution intent cannot be sent, the error is
                        // ignored and the user sees nothing.
                        resolvable.startResolutionForResult(mActivity, 100);
                    } catch (IntentSender.SendIntentException sendEx) {
                        /** Ignore the error */
                    }
                }
            }
        });
    }

}
