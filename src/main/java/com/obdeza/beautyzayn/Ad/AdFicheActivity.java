/*
 * Shows the detail sheet of one salon: it fetches the salon by id off the main thread, then fills
 * the header views, contact and favourite actions, a list of popular services and an expandable
 * list of all services grouped by category that can be narrowed by service type. Control runs from
 * onCreate to a worker thread, then GetAdTask, then postLoadSalon on the main thread, which must
 * fill the flat service list before the type chips are filtered and the adapters are built.
 * Services picked through the static methods are gathered in a shared map keyed by service id, and
 * the send button turns them into a request for the request screen. The favourite icon flips both
 * a local preference and a server record through a second AsyncTask.
 */
package com.obdeza.beautyzayn.Ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.obdeza.beautyzayn.Adapter.ExpandableCategoryServiceAdapter;
import com.obdeza.beautyzayn.Adapter.SalonServiceListAdapter;
import com.obdeza.beautyzayn.Adapter.TypeCategoryListAdapter;
import com.obdeza.beautyzayn.Dto.CategoryVM;
import com.obdeza.beautyzayn.Dto.RequestSalonDto;
import com.obdeza.beautyzayn.Dto.RequestSalonServiceDto;
import com.obdeza.beautyzayn.Dto.SalonDto;
import com.obdeza.beautyzayn.Dto.SalonServiceDto;
import com.obdeza.beautyzayn.Dto.TypeCategoryVM;
import com.obdeza.beautyzayn.R;
import com.obdeza.beautyzayn.RequestSalon.RequestSalonNewActivity;
import com.obdeza.beautyzayn.Salon.GalleryViewActivity;
import com.obdeza.beautyzayn.Service.FavoriteService;
import com.obdeza.beautyzayn.Service.SalonService;
import com.obdeza.beautyzayn.Service.SalonServiceService;
import com.obdeza.beautyzayn.Share.AppPref;
import com.obdeza.beautyzayn.Share.BaseActivity;
import com.obdeza.beautyzayn.Tools.Toolbox;
import com.obdeza.beautyzayn.Vote.VoteSalonActivity;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.conn.HttpHostConnectException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Instance fields hold one screen's views and data; the static members are reachable from other
 * classes without a reference to the activity, so a single copy is shared by every instance, and
 * onCreate resets the selection map and button text for each new screen.
 */
public class AdFicheActivity extends BaseActivity {
    View mContentView = null;
    Context mContext = this;
    Activity mActivity = this;
    /**
     * Replaced as a whole by GetAdTask and set to null when loading fails, which postLoadSalon
     * checks before reading any field of it.
     */
    SalonDto salon = new SalonDto();
    ImageView ad_fiche_img = null;
    ImageView img_ad_fiche_favorite = null;
    ImageView ad_fiche_is_man = null;
    ImageView ad_fiche_is_woman = null;
    TextView ad_fiche_name = null;
    TextView ad_fiche_distance = null;
    RatingBar ad_fiche_rate_salon = null;
    TextView ad_fiche_nb_vote = null;
    TextView ad_salon_service_fiche_rate = null;
    ToggleButton tgb_phone_owner = null;
    ScrollView ly_fiche_ad = null;
    TextView ad_fiche_addressMap = null;
    TextView ad_fiche_type_salon = null;
    LinearLayout ly_ad_fiche_rate = null;
    LinearLayout ly_at_home = null;
    LinearLayout ly_ad_fiche_infos_salon = null;
    /**
     * Read from the intent and passed on to the vote, salon-info and service screens, except that
     * a service click may force it to 0.
     */
    int isVisibleMyVote = 0;
    /**
     * Stays 0 when the caller sends no distance extra; it is only used to format the distance
     * text.
     */
    float distancesalon = 0;
    ListView lv_ad_fiche_popular_serv_list = null;
    SalonServiceListAdapter salonServiceListAdapter = null;
    /**
     * Flat list of every service of the loaded salon; both the category grouping and the type-chip
     * filter read from it, and it is only ever appended to.
     */
    List<SalonServiceDto> salonServicesAll = new ArrayList<>();
    /**
     * Maps group position to category; each filter pass builds a new map, so the expandable
     * adapter must be handed the new reference every time.
     */
    HashMap<Integer, CategoryVM> categoriesHashMap = new HashMap<>();
    /**
     * Children of each group, keyed by the same positions as categoriesHashMap; the two maps are
     * rebuilt together so their keys stay aligned.
     */
    HashMap<Integer, ArrayList<SalonServiceDto>> salonServicesList = new HashMap<>();
    /**
     * Holds category ids rather than group positions, because positions change when the type
     * filter changes while ids do not.
     */
    List<String> idCategoryExpandedList = new ArrayList<>();
    SalonService salonService = new SalonService();
    FavoriteService favoriteService = new FavoriteService();
    SalonServiceService salonServiceService = new SalonServiceService();
    ExpandableListView ex_lv_ad_fiche_all_serv_list;
    /**
     * Placeholder until onCreate reads the idSalon extra.
     */
    String idSalon = "-1";
    ExpandableCategoryServiceAdapter expandableCategoryServiceAdapter;
    RecyclerView rec_type_category_list;
    static TypeCategoryListAdapter typeCategoryListAdapter;
    /**
     * Id of the chosen type chip; "0" means no filtering, matching the "Tout" entry built in
     * initListTypeCategoriesVM.
     */
    String idTypeCategoryVMSelected = "0";
    /**
     * Null when the caller passes no list; otherwise it decides which services keep the caller's
     * vote visibility in the child click listener.
     */
    ArrayList<String> strIdServiceRequestsalonList = null;


    /**
     * Services chosen by the user, keyed by idSalonService, so picking the same service twice
     * keeps a single entry.
     */
    static HashMap<String, SalonServiceDto> selectedServiceList = new HashMap<>();
    /**
     * Starts as the seven fixed type chips and is later replaced by filterTypeCategories with only
     * the types the salon offers.
     */
    static List<TypeCategoryVM> listTypeCategoriesVM = new ArrayList<>();
    static Button btnSendMessage;
    static LinearLayout ly_ad_fiche_reserve;
    /**
     * Base label of the send button, kept so the selection count can be appended to it without
     * counts piling up.
     */
    static String strTextBtnSendMessage = "";

    /**
     * Views are bound before the extras are read and the load starts, because the worker path and
     * the static selection methods write to those views. The intent must carry extras holding an
     * idSalon string; distance, vote visibility and the request list are optional.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_fiche);

        strTextBtnSendMessage = mContext.getString(R.string.send_message_to_owner);
        // Cleared here because the static map would otherwise keep the picks made on a previous
        // salon screen.
        selectedServiceList = new HashMap<>();
        // Ajout toolbar retour
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // A failure while binding views is only logged and the activity carries on; later view
        // accesses then fail inside their own try blocks.
        try {
            // Init component
            instanceComponent(mActivity);
        }catch (Exception ex)
        {
            ex.printStackTrace();
            Crashlytics.recordException(ex);
        }

        Bundle extras = getIntent().getExtras();
        // This id drives both the salon fetch and the favourite calls.
        idSalon = extras.getString("idSalon");
        if (extras.containsKey("distance"))
            distancesalon = extras.getFloat("distance");
        try
        {
            // A missing key yields 0 from Bundle.getInt.
            isVisibleMyVote = extras.getInt("isVisibleMyVote");
        }catch (Exception ex)
        {
            ex.printStackTrace();
            Crashlytics.recordException(ex);
        }

        try
        {
            // getStringArrayList returns null when the key is absent, and a null list means every
            // service keeps the caller's vote visibility.
            strIdServiceRequestsalonList = extras.getStringArrayList("idServiceRequestSalonList");
        }catch (Exception ex)
        {
            ex.printStackTrace();
            Crashlytics.recordException(ex);
        }


        // Init List Type Categories
        initListTypeCategoriesVM();

        // The type chips are built just before this point so filterTypeCategories can narrow them
        // once the salon arrives; the progress bar stays shown until GetAdTask.onPostExecute calls
        // hideProgressBar.
        showProgressBar();

        Runnable runnableLoadSalon = new Runnable() {
            @Override
            public void run() {
                loadSalon(idSalon);
            }
        };
        // The load runs on its own thread because loadSalon waits on the task with get(), and
        // waiting on the main thread would freeze the screen.
        new Thread(runnableLoadSalon).start();
    }

    /**
     * Static so code without a reference to this activity can query the shared selection; it is
     * true only for ids added and not yet removed.
     */
    public static boolean isSelectedService(String idSalonService)
    {
        return selectedServiceList.containsKey(idSalonService);
    }

    /**
     * Keyed by idSalonService, so adding an id again overwrites its entry and the count on the
     * button does not grow; btnSendMessage must already be bound by instanceComponent.
     */
    public static void addSelectedService(SalonServiceDto salonServiceDto)
    {
        selectedServiceList.put(salonServiceDto.idSalonService, salonServiceDto);
        UpdateVisibilityButton();
    }

    /**
     * Removing an id that is not in the map leaves the map unchanged but still refreshes the
     * label.
     */
    public static void removeSelectedService(String idSalonService)
    {
        selectedServiceList.remove(idSalonService);
        UpdateVisibilityButton();
    }

    /**
     * Only the button text changes: with 2 services selected the label becomes the base text
     * followed by " (2)", and with none it falls back to the bare base text.
     */
    private static void UpdateVisibilityButton()
    {
        int countSelectService = selectedServiceList.size();
        if (countSelectService > 0)
        {
            btnSendMessage.setText(strTextBtnSendMessage + " ("+countSelectService+")");
        }
        else
            btnSendMessage.setText(strTextBtnSendMessage);
    }

    /**
     * Called from the toggle's click listener after the toggle has already flipped. A tap that
     * checks it only shows its on-text, which postLoadSalon sets to the salon's phones; a tap that
     * unchecks it starts a dial and forces the toggle back on, so the numbers stay on screen.
     */
    public void onShowMobileClicked(View view) {
        boolean on = ((ToggleButton) view).isChecked();
        if (!on) {
            // The mobile number wins over the landline; if both are empty the dialer opens with an
            // empty number.
            String salonPhone = "";
            // Display phone
            if (!Toolbox.IsNullOrEmpty(salon.mobile)) {
                salonPhone = salon.mobile;
            } else if (!Toolbox.IsNullOrEmpty(salon.phone)) {
                salonPhone = salon.phone;
            }

            tgb_phone_owner.setChecked(true);
            // ACTION_DIAL only fills in the dialer; the user still places the call.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + salonPhone));
            mContext.startActivity(intent);

        }
    }


    /**
     * Binds each view field from activity_ad_fiche; this must run before postLoadSalon or any
     * static selection call touches these fields. ly_fiche_ad is added to the base class's
     * progress-bar view list.
     */
    private void instanceComponent(Activity mActivity) {
        progress_bar_load = (ProgressBar) findViewById(R.id.progress_bar_load);
        ly_fiche_ad = (ScrollView) findViewById(R.id.ly_fiche_ad);
        ad_fiche_img = (ImageView) findViewById(R.id.ad_fiche_img);
        img_ad_fiche_favorite = (ImageView) findViewById(R.id.img_ad_fiche_favorite);
        ad_fiche_is_man = (ImageView) findViewById(R.id.ad_fiche_is_man);
        ad_fiche_is_woman = (ImageView) findViewById(R.id.ad_fiche_is_woman);
        ad_fiche_rate_salon = (RatingBar) findViewById(R.id.ad_fiche_rate_salon);
        ly_ad_fiche_rate = (LinearLayout) findViewById(R.id.ly_ad_fiche_rate);
        ly_at_home = (LinearLayout) findViewById(R.id.ly_at_home);
        ly_ad_fiche_infos_salon = (LinearLayout) findViewById(R.id.ly_ad_fiche_infos_salon);
        ly_ad_fiche_reserve = (LinearLayout) findViewById(R.id.ly_ad_fiche_reserve);
        ad_fiche_name = (TextView) findViewById(R.id.ad_fiche_name);
        ad_fiche_distance = (TextView) findViewById(R.id.ad_fiche_distance);
        ad_fiche_addressMap = (TextView) findViewById(R.id.ad_fiche_addressMap);
        ad_fiche_nb_vote = (TextView) findViewById(R.id.ad_fiche_nb_vote);
        ad_salon_service_fiche_rate = (TextView) findViewById(R.id.ad_salon_service_fiche_rate);
        ad_fiche_type_salon = (TextView) findViewById(R.id.ad_fiche_type_salon);
        tgb_phone_owner = (ToggleButton) findViewById(R.id.tgb_phone_owner);
        lv_ad_fiche_popular_serv_list = (ListView) findViewById(R.id.lv_ad_fiche_popular_serv_list);
        ex_lv_ad_fiche_all_serv_list = (ExpandableListView) findViewById(R.id.ex_lv_ad_fiche_all_serv_list);
        btnSendMessage = (Button) findViewById(R.id.btn_ad_fiche_send_message);
        rec_type_category_list = (RecyclerView) findViewById(R.id.rec_type_category_list);
        viewsProgressBarList.add(ly_fiche_ad);
    }

    /**
     * Init List Type categories VM
     */
    private void initListTypeCategoriesVM() {
        // A fresh list each time, so chips hidden by an earlier filterTypeCategories pass come
        // back on a new screen. The ids are the strings services carry in idTypeCategory; only
        // "Tout" starts selected, and no badge shows until updateBadgeTypeCategoryUI runs.
        listTypeCategoriesVM = new ArrayList<>();
        TypeCategoryVM typeCategoryTout = new TypeCategoryVM();
        TypeCategoryVM typeCategoryEpilations = new TypeCategoryVM();
        TypeCategoryVM typeCategoryManicure = new TypeCategoryVM();
        TypeCategoryVM typeCategoryCoiffure= new TypeCategoryVM();
        TypeCategoryVM typeCategoryVisage= new TypeCategoryVM();
        TypeCategoryVM typeCategoryMassage= new TypeCategoryVM();
        TypeCategoryVM typeCategoryCorps= new TypeCategoryVM();


        typeCategoryTout.name = getString(R.string.all);
        typeCategoryTout.idTypeCategory = "0";
        typeCategoryTout.selected = true;
        typeCategoryTout.img_selected = R.drawable.img_type_category_selected_all;
        typeCategoryTout.img_deselected = R.drawable.img_type_category_unselected_all;
        typeCategoryTout.isVisibleBadge = false;

        typeCategoryEpilations.name = getString(R.string.epilation);
        typeCategoryEpilations.idTypeCategory = "1";
        typeCategoryEpilations.selected = false;
        typeCategoryEpilations.img_selected = R.drawable.img_type_category_selected_epilation;
        typeCategoryEpilations.img_deselected = R.drawable.img_type_category_unselected_epilation;
        typeCategoryEpilations.isVisibleBadge = false;

        typeCategoryManicure.name = getString(R.string.mains_pieds);
        typeCategoryManicure.idTypeCategory = "2";
        typeCategoryManicure.selected = false;
        typeCategoryManicure.img_selected = R.drawable.img_type_category_selected_manicure;
        typeCategoryManicure.img_deselected = R.drawable.img_type_category_unselected_manicure;
        typeCategoryManicure.isVisibleBadge = false;

        typeCategoryCoiffure.name = getString(R.string.coiffure);
        typeCategoryCoiffure.idTypeCategory = "3";
        typeCategoryCoiffure.selected = false;
        typeCategoryCoiffure.img_selected = R.drawable.img_type_category_selected_coiffure;
        typeCategoryCoiffure.img_deselected = R.drawable.img_type_category_unselected_coiffure;
        typeCategoryCoiffure.isVisibleBadge = false;

        typeCategoryVisage.name = getString(R.string.visage);
        typeCategoryVisage.idTypeCategory = "5";
        typeCategoryVisage.selected = false;
        typeCategoryVisage.img_selected = R.drawable.img_type_category_selected_visage;
        typeCategoryVisage.img_deselected = R.drawable.img_type_category_unselected_visage;
        typeCategoryVisage.isVisibleBadge = false;

        typeCategoryMassage.name = getString(R.string.massage);
        typeCategoryMassage.idTypeCategory = "6";
        typeCategoryMassage.selected = false;
        typeCategoryMassage.img_selected = R.drawable.img_type_category_selected_massage;
        typeCategoryMassage.img_deselected = R.drawable.img_type_category_unselected_massage;
        typeCategoryMassage.isVisibleBadge = false;

        typeCategoryCorps.name = getString(R.string.corps);
        typeCategoryCorps.idTypeCategory = "7";
        typeCategoryCorps.selected = false;
        typeCategoryCorps.img_selected = R.drawable.img_type_category_selected_corps;
        typeCategoryCorps.img_deselected = R.drawable.img_type_category_unselected_corps;
        typeCategoryCorps.isVisibleBadge = false;

        // The order of insertion here is the order the chips keep after filtering.
        listTypeCategoriesVM.add(typeCategoryTout);
        listTypeCategoriesVM.add(typeCategoryEpilations);
        listTypeCategoriesVM.add(typeCategoryManicure);
        listTypeCategoriesVM.add(typeCategoryCoiffure);
        listTypeCategoriesVM.add(typeCategoryVisage);
        listTypeCategoriesVM.add(typeCategoryMassage);
        listTypeCategoriesVM.add(typeCategoryCorps);
    }

    /**
     * Returns the current reference, which is the filtered list once postLoadSalon has run.
     */
    private List<TypeCategoryVM> getListTypeCategoriesVM() {
        return listTypeCategoriesVM;
    }

    /**
     * Called from a plain thread; get() makes that thread wait until the toggle finishes, and the
     * icon is refreshed in the task's onPostExecute.
     */
    private void upsertFavorite(final String idSalon) {
        UpsertFavoriteTask upsertFavoriteTask = new UpsertFavoriteTask(idSalon);
        try {
            upsertFavoriteTask.execute((Void) null).get();
        } catch (ExecutionException ex) {
            ex.printStackTrace();
            Crashlytics.recordException(ex);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
            Crashlytics.recordException(ex);
        }
    }

    /**
     * Runs on the thread started in onCreate: the task is started and get() waits until
     * doInBackground has filled salon, while the view work happens later in onPostExecute. Both
     * caught exceptions are only logged.
     */
    private void loadSalon(final String idSalon) {
        GetAdTask getAdTask = new GetAdTask(idSalon);
        try {
            getAdTask.execute((Void) null).get();
        } catch (ExecutionException ex) {
            ex.printStackTrace();
            Crashlytics.recordException(ex);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
            Crashlytics.recordException(ex);
        }
    }

    /**
     * Runs on the main thread from GetAdTask.onPostExecute. All the setup sits in one try block,
     * so an exception skips the remaining steps, while the caller still hides the progress bar
     * afterwards.
     */
    private void postLoadSalon(boolean success) {

        try {


            // success is always true from GetAdTask. This branch is taken when getSalonById
            // returns null or throws.
            if (!success || salon == null) {
                // Error load salon
            } else {
                // The reserve area only becomes visible for a salon that loaded.
                ly_ad_fiche_reserve.setVisibility(View.VISIBLE);
                mActivity.setTitle(salon.name);
                if (salon.atHome == 1)
                    ly_at_home.setVisibility(View.VISIBLE);

                // The vote screen gets the whole salon object plus the caller's vote visibility.
                ly_ad_fiche_rate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toolbox.preventTwoClick(v);
                        Intent intent = new Intent(mContext, VoteSalonActivity.class);
                        intent.putExtra("salon", salon);
                        intent.putExtra("isVisibleMyVote", isVisibleMyVote);
                        startActivity(intent);
                    }
                });

                ad_fiche_img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toolbox.preventTwoClick(v);
                        // Opens the gallery only when the salon has at least one image; the cast
                        // expects salon.images to be an ArrayList.
                        if (salon.images != null && salon.images.size() > 0) {

                            ArrayList<String> strListImages = new ArrayList<>();
                            strListImages = (ArrayList<String>) salon.images;

                            Intent intent = new Intent(mContext, GalleryViewActivity.class);
                            intent.putStringArrayListExtra("images", strListImages);
                            startActivity(intent);
                        }
                    }
                });


                // The favourite state comes from local storage, not from the server.
                UpdateIconFavorite();

                // The toggle runs on a new thread because upsertFavorite blocks on the task's
                // get().
                img_ad_fiche_favorite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toolbox.preventTwoClick(v);
                        Runnable runnableUpsertFav = new Runnable() {
                            @Override
                            public void run() {
                                upsertFavorite(idSalon);
                            }
                        };
                        new Thread(runnableUpsertFav).start();
                    }
                });

                ly_ad_fiche_infos_salon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toolbox.preventTwoClick(v);
                        Intent intent = new Intent(mContext, AdSalonFicheActivity.class);
                        intent.putExtra("salon", salon);
                        intent.putExtra("isVisibleMyVote", isVisibleMyVote);
                        startActivity(intent);
                    }
                });

                // Each flag is compared with 1, and any other value hides the matching icon.
                if (salon.isMan == 1)
                    ad_fiche_is_man.setVisibility(View.VISIBLE);
                else
                    ad_fiche_is_man.setVisibility(View.GONE);

                if (salon.isWomen == 1)
                    ad_fiche_is_woman.setVisibility(View.VISIBLE);
                else
                    ad_fiche_is_woman.setVisibility(View.GONE);

                // Booking is refused when the current user owns the salon, which is checked by
                // comparing the owner id with the user id turned into a string. Otherwise one
                // request line is built per selected service; HashMap gives its values in no set
                // order, so the lines do not follow the order of selection.
                btnSendMessage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toolbox.preventTwoClick(v);
                        if (!salon.idOwner.equals("" + Toolbox.currentIdUser)) {
                            if (selectedServiceList.size() > 0) {
                                RequestSalonDto requestSalonDto = new RequestSalonDto();
                                requestSalonDto.services = new ArrayList<>();
                                for (SalonServiceDto salonServiceDto : selectedServiceList.values()) {
                                    requestSalonDto.services.add(
                                            new RequestSalonServiceDto(
                                                    "0",
                                                    salonServiceDto.idSalonService,
                                                    salonServiceDto.nameService,
                                                    salonServiceDto.price
                                            ));
                                }

                                Intent intent = new Intent(mContext, RequestSalonNewActivity.class);
                                intent.putExtra("salon", salon);
                                intent.putExtra("reqSalon", requestSalonDto);
                                startActivity(intent);
                            } else {
                                Toolbox.SendMessage(mContext, getString(R.string.must_select_service), Toolbox.TypeDialogMessage.ERROR);
                            }
                        } else {
                            Toolbox.SendMessage(mContext, getString(R.string.cant_reserve_my_salon), Toolbox.TypeDialogMessage.ERROR);
                        }
                    }
                });

                // Hands over to onShowMobileClicked once the toggle state has already flipped.
                tgb_phone_owner.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onShowMobileClicked(v);
                    }
                });

                // Picasso loads the first image asynchronously; a salon without images shows the
                // bundled default picture.
                if (salon.images != null && salon.images.size() > 0) {
                    Picasso.get().load(salon.images.get(0)).into(ad_fiche_img);
                } else {
                    ad_fiche_img.setImageDrawable(mContext.getDrawable(R.drawable.default_salon));
                }
                Toolbox.setValueTextView(R.id.ad_fiche_name, mActivity, salon.name);

                // distancesalon is 0 when no distance extra was given.
                Toolbox.setValueTextView(R.id.ad_fiche_distance, mActivity, Toolbox.getDistanceUI(mContext, distancesalon));
                Toolbox.setValueTextView(R.id.ad_fiche_nb_vote, mActivity, Toolbox.getNbVoteWithReviewsUI(salon.nbVote, mContext.getString(R.string.review), ""));

                Toolbox.setValueTextView(R.id.ad_salon_service_fiche_rate, mActivity, Toolbox.getRateUI(salon.rate_avg));

                if (ad_fiche_rate_salon != null) {
                    ad_fiche_rate_salon.setRating(salon.rate_avg);
                }

                Toolbox.setValueTextView(R.id.ad_fiche_addressMap, mActivity, salon.address);

                // Looked up in Toolbox's type table by idTypeSalon; an id that is not in the table
                // gives null.
                String typeSalonUI = Toolbox.hTypeSalon.get(salon.idTypeSalon);
                Toolbox.setValueTextView(R.id.ad_fiche_type_salon, mActivity, typeSalonUI);

                // The toggle's on-text carries the phone numbers, so they appear once the toggle
                // is checked.
                tgb_phone_owner.setTextOn(Toolbox.getSalonPhonesUI(salon.mobile, salon.phone));
                if (salon.salonServices != null) {
                    // The popular list uses the salon's service list directly; when that list is
                    // null an empty list is shown and the case is recorded as a non-fatal
                    // exception.
                    salonServiceListAdapter = new SalonServiceListAdapter(mContext, R.layout.activity_salon_service_list_item, salon.salonServices);
                } else {
                    salonServiceListAdapter = new SalonServiceListAdapter(mContext, R.layout.activity_salon_service_list_item, new ArrayList<SalonServiceDto>());
                    Crashlytics.recordException(Toolbox.getExceptionFromMessage("AdFicheActivity.GetSalonServicesTask.onPostExecute: salonServiceList is null:"));
                }

                /** Fill list Popular Services */
                lv_ad_fiche_popular_serv_list.setAdapter(salonServiceListAdapter);


                // Order matters here: the flat list must be filled before the grouping and before
                // the chip filter reads it, and the chip filter must run before
                // TypeCategoryListAdapter is built so the adapter receives the narrowed list.
                initGlobalDataExtendListView(salon.salonServices);

                // The first grouping uses "0", so every service appears.
                filterCategoriesServicesExtendListView("0");

                filterTypeCategories();
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
                rec_type_category_list.setLayoutManager(mLayoutManager);

                // The adapter gets the list reference as it stands now; later clicks and badge
                // updates change the elements, not the list.
                typeCategoryListAdapter = new TypeCategoryListAdapter(mContext, mActivity, salon.idOwner, listTypeCategoriesVM, false);

                // listener for RecyclerView item
                View.OnClickListener listeners = new View.OnClickListener() {
                    // The chip's id is read from a hidden label inside the item view. Exactly the
                    // chips with that id become selected, the services are regrouped for that
                    // type, the new maps go to the expandable adapter, and the categories the user
                    // had open are reopened by id.
                    @Override
                    public void onClick(View itemView) {
                        ImageView view = (ImageView) itemView.findViewById(R.id.img_type_category);
                        TextView lb_id_type_category = (TextView) itemView.findViewById(R.id.lb_id_type_category);
                        idTypeCategoryVMSelected = "" + lb_id_type_category.getText();

                        for (TypeCategoryVM typeCategoryVM : getListTypeCategoriesVM()) {
                            if (typeCategoryVM.idTypeCategory.equals(idTypeCategoryVMSelected)) {
                                typeCategoryVM.selected = true;
                            } else {
                                typeCategoryVM.selected = false;
                            }
                        }
                        typeCategoryListAdapter.notifyDataSetChanged();

                        filterCategoriesServicesExtendListView(idTypeCategoryVMSelected);

                        // Needed because the filter call replaced both maps; without it the
                        // adapter would still show the old groups.
                        expandableCategoryServiceAdapter.setGroupServices(categoriesHashMap);
                        expandableCategoryServiceAdapter.setChildData(salonServicesList);
                        expandableCategoryServiceAdapter.notifyDataSetChanged();
                        // Group positions change with the filter, so the open state is restored
                        // from category ids. For example, a category at position 2 under "Tout"
                        // may sit at position 0 under its own type.
                        expandCategoryServicesExpanded();
                    }
                };
                typeCategoryListAdapter.setOnItemClickListener(listeners);

                rec_type_category_list.setAdapter(typeCategoryListAdapter);


                // Built after the first grouping, so it starts with all categories.
                expandableCategoryServiceAdapter = new ExpandableCategoryServiceAdapter(mContext, categoriesHashMap, salonServicesList);
                ex_lv_ad_fiche_all_serv_list.setAdapter(expandableCategoryServiceAdapter);


                // Looks the service up by group and child position in the current maps. When the
                // caller supplied a request list that lacks this service's id, vote visibility is
                // forced to 0 for the service screen; returning false leaves the list's own
                // handling in place.
                ex_lv_ad_fiche_all_serv_list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                    @Override
                    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                        int visibleVote = isVisibleMyVote;
                        SalonServiceDto salonServiceDtoSelected = salonServicesList.get(groupPosition).get(childPosition);
                        if(strIdServiceRequestsalonList != null && !strIdServiceRequestsalonList.contains(salonServiceDtoSelected.idSalonService))
                        {
                            visibleVote = 0;
                        }
                        Intent intent = new Intent(mContext, AdSalonServiceFicheActivity.class);
                        intent.putExtra("salonService", salonServiceDtoSelected);
                        intent.putExtra("idOwner", salon.idOwner);
                        intent.putExtra("isVisibleMyVote", visibleVote);
                        startActivity(intent);
                        return false;
                    }
                });

                ex_lv_ad_fiche_all_serv_list.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                    @Override
                    public void onGroupExpand(int groupPosition) {
                        if (groupPosition != -1) {
                            // Stores the category id of each group the user opens, so the open
                            // state survives a refilter.
                            idCategoryExpandedList.add(categoriesHashMap.get(groupPosition).idCategory);
                        }
                    }
                });

                // Removes only the first stored entry that matches the category.
                ex_lv_ad_fiche_all_serv_list.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
                    @Override
                    public void onGroupCollapse(int groupPosition) {
                        if (groupPosition != -1) {
                            for (int i = 0; i < idCategoryExpandedList.size(); i++) {
                                if (idCategoryExpandedList.get(i).equals(categoriesHashMap.get(groupPosition).idCategory)) {
                                    idCategoryExpandedList.remove(i);
                                    break;
                                }
                            }
                        }
                    }
                });

                // Recomputes the height for the state the list will be in after this click, then
                // returns false so the list still opens or closes the group itself.
                ex_lv_ad_fiche_all_serv_list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                    @Override
                    public boolean onGroupClick(final ExpandableListView parent, final View v, int groupPosition, final long id) {
                        parent.smoothScrollToPosition(groupPosition);
                        setListViewHeight(parent, groupPosition);
                        return false;
                    }
                });

                // Starts with a fixed estimated height, since no group is open yet.
                setListViewHeightInit(ex_lv_ad_fiche_all_serv_list);
            }
        }catch (Exception ex)
        {
            ex.printStackTrace();
            Crashlytics.recordException(ex);
        }



    }

    /**
     * Filter categories
     */
    private void filterTypeCategories() {
        // Keeps "Tout" plus every chip whose id appears in some service. Example: services of
        // types "1" and "3" leave "Tout", the "1" chip and the "3" chip, in their original order.
        // Services whose type matches no chip are still listed under "Tout".
        List<String> listIdTypeCategoriesServices = new ArrayList<>();
        // idTypeCategory "0" is the "Tout" element
        listIdTypeCategoriesServices.add("0");

        for (SalonServiceDto salonServiceDto : salonServicesAll) {
            if (!listIdTypeCategoriesServices.contains(salonServiceDto.idTypeCategory)) {
                listIdTypeCategoriesServices.add(salonServiceDto.idTypeCategory);
            }
        }
        List<TypeCategoryVM> typeCategoryVMListToShow = new ArrayList<>();
        for (int i = 0; i < listTypeCategoriesVM.size(); i++) {
            if (listIdTypeCategoriesServices.contains(listTypeCategoriesVM.get(i).idTypeCategory)) {
                typeCategoryVMListToShow.add(listTypeCategoriesVM.get(i));
            }
        }

        // Replaces the static list; only initListTypeCategoriesVM rebuilds the full set.
        listTypeCategoriesVM = typeCategoryVMListToShow;
    }

    /**
     * Estimates 120 px per collapsed group instead of measuring: 4 groups give 480. With no groups
     * the total is below 10, so 200 is used.
     */
    private void setListViewHeightInit(ExpandableListView listView) {
        ExpandableCategoryServiceAdapter listAdapter = (ExpandableCategoryServiceAdapter) listView.getExpandableListAdapter();
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.EXACTLY);
        int totalHeight = 0;
        // Measure height groups
        int groupHeight = 120;
        totalHeight += listAdapter.getGroupCount() * groupHeight;

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        if (totalHeight < 10) {
            // le compte groups est 0
            totalHeight = 200;
        }
        params.height = totalHeight;
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * Sets the list height to its measured content. Every group header counts, and a group's
     * children count when that group will be open after the click: open and not clicked, or closed
     * and clicked. Example: with group 0 open and group 1 closed and clicked, the children of both
     * groups are counted.
     */
    private void setListViewHeight(ExpandableListView listView, int group) {
        ExpandableCategoryServiceAdapter listAdapter = (ExpandableCategoryServiceAdapter) listView.getExpandableListAdapter();
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.EXACTLY);
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getGroupCount(); i++) {
            View groupItem = listAdapter.getGroupView(i, false, null, listView);
            groupItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);

            totalHeight += groupItem.getMeasuredHeight();

            if (((listView.isGroupExpanded(i)) && (i != group))
                    || ((!listView.isGroupExpanded(i)) && (i == group))) {
                for (int j = 0; j < listAdapter.getChildrenCount(i); j++) {
                    View listItem = listAdapter.getChildView(i, j, false, null, listView);
                    listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);

                    totalHeight += listItem.getMeasuredHeight();

                }
            }
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Adds one divider per gap between groups; a sum below 10 falls back to 200, and 30 px are
        // added to the height that gets set.
        int height = totalHeight
                + (listView.getDividerHeight() * (listAdapter.getGroupCount() - 1));
        if (height < 10) {
            // le compte groups est 0
            height = 200;
        }
        params.height = height + 30;
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * Expand items of Category items already expanded by the user
     */
    private void expandCategoryServicesExpanded() {
        // Expands each group whose category id the user had opened; ids with no group under the
        // current filter match nothing.
        for (int i = 0; i < categoriesHashMap.size(); i++) {
            if (idCategoryExpandedList.contains(categoriesHashMap.get(i).idCategory))
                ex_lv_ad_fiche_all_serv_list.expandGroup(i);
        }
    }

    /**
     * Update Badge Services Selected by type categories
     */
    public static void updateBadgeTypeCategoryUI(){
        // Static so selection code can refresh badges without a reference to this activity. A chip
        // shows a badge when a selected service has its type id, so "Tout" gets none unless a
        // service carries type "0"; typeCategoryListAdapter must already exist, which is only true
        // after postLoadSalon.
        List<String> idCategoryList = new ArrayList<>();
        for (SalonServiceDto salonServiceDto: selectedServiceList.values()) {
            if (!idCategoryList.contains(salonServiceDto.idTypeCategory)) {
                idCategoryList.add(salonServiceDto.idTypeCategory);
            }
        }

        for (TypeCategoryVM typeCategoryVM: listTypeCategoriesVM) {
            typeCategoryVM.isVisibleBadge = (idCategoryList.contains(typeCategoryVM.idTypeCategory)) ? true : false;
        }

        typeCategoryListAdapter.notifyDataSetChanged();

    }

    /**
     * Compares salon.idSalon with the favourite ids Toolbox keeps for this context.
     */
    private void UpdateIconFavorite() {
        List<String> idSalonFavoriteList = Toolbox.getIdSalonFavoriteList(mContext);
        if (idSalonFavoriteList.contains(salon.idSalon)) {
            // Favorite
            img_ad_fiche_favorite.setImageDrawable(mContext.getDrawable(R.drawable.ic_ad_favorite));
        } else {
            // No favorite
            img_ad_fiche_favorite.setImageDrawable(mContext.getDrawable(R.drawable.ic_ad_favorite_empty));
        }
    }

    /**
     * Appends rather than replaces, so it relies on being called once per loaded salon; a null
     * list leaves salonServicesAll empty and the height estimate falls back to 200.
     */
    private void initGlobalDataExtendListView(List<SalonServiceDto> salonServiceDtoList) {

        if (salonServiceDtoList != null)
        for (SalonServiceDto salonServiceDto : salonServiceDtoList) {
            salonServicesAll.add(salonServiceDto);
        }

    }

    /**
     * Groups the matching services by idCategory in order of first appearance, and marks a
     * category as discounted when any of its services has a discount or old price above 0.
     * Example: A (cat 10, type 1), B (cat 11, type 3), C (cat 10, type 1, discount 5); with "0"
     * the groups are {0: cat 10 discounted, 1: cat 11} with children {0: [A, C], 1: [B]}; with "3"
     * they are {0: cat 11} with {0: [B]}.
     */
    private HashMap<Integer, CategoryVM> filterCategoriesServicesExtendListView(String idTypeCategory) {
        // Maps a category id to the group position it was given.
        Hashtable<String, Integer> indexCategoryList = new Hashtable<>();
        categoriesHashMap = new HashMap<>();
        salonServicesList = new HashMap<>();
        int index = 0;
        for (SalonServiceDto salonServiceDto : salonServicesAll) {
            if (idTypeCategory.equals("0") || (!idTypeCategory.equals("0") && salonServiceDto.idTypeCategory.equals(idTypeCategory))) {
                // get category for each service
                if (!indexCategoryList.containsKey(salonServiceDto.idCategory)) {
                    indexCategoryList.put(salonServiceDto.idCategory, index);
                    salonServicesList.put(index, new ArrayList<SalonServiceDto>());
                    CategoryVM categoryVM = new CategoryVM();
                    categoryVM.idCategory = salonServiceDto.idCategory;
                    categoryVM.idTypeCategory = salonServiceDto.idTypeCategory;
                    categoryVM.name = salonServiceDto.nameCategory;
                    categoriesHashMap.put(index, categoryVM);
                    index++;
                }

                if (salonServiceDto.discount > 0 || salonServiceDto.oldPrice > 0) {
                    categoriesHashMap.get(indexCategoryList.get(salonServiceDto.idCategory)).hasDiscountService = true;
                }

                salonServicesList.get(indexCategoryList.get(salonServiceDto.idCategory)).add(salonServiceDto);
            }
        }
        // Returns the same map that was just stored in categoriesHashMap.
        return categoriesHashMap;
    }

    /**
     * The toolbar's up arrow acts like the back key; returning true marks the navigation as
     * handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Represents an asynchronous task used to add/remove the salon from favorites.
     */
    public class UpsertFavoriteTask extends AsyncTask<Void, Void, Void> {

        /**
         * The server calls use this id, while the local preference is keyed by salon.idSalon.
         */
        private final String mIdSalon;

        UpsertFavoriteTask(String idSalon) {
            mIdSalon = idSalon;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Success replies are not read and failures are only recorded, so the local change
                // made below stays in place whatever the server answers.
                JsonHttpResponseHandler postupdateResponseHandler = new JsonHttpResponseHandler() {
                    @Override
                    public boolean getUseSynchronousMode() {
                        return false;
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        Crashlytics.recordException(Toolbox.getExceptionFromMessage(Toolbox.getOnFailureErrorMessage(responseString)));
                        super.onFailure(statusCode, headers, responseString, throwable);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        String errorFavorite = "AdFicheActivity.UpsertFavoriteTask";
                        if (errorResponse != null)
                            errorFavorite = errorResponse.toString();
                        Crashlytics.recordException(Toolbox.getExceptionFromMessage(Toolbox.getOnFailureErrorMessage(errorFavorite)));
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                    }
                };

                // Flips the state: a salon found in the preference store is removed locally and
                // deleted on the server, otherwise it is stored locally and created on the server.
                // The local write comes first, so the icon refreshed in onPostExecute shows the
                // new state right away.
                if( AppPref.isExistInPrefFavorite(mContext, salon.idSalon)){
                    AppPref.deletePrefFavoriteSalon(mContext, salon.idSalon);
                    favoriteService.Delete("" + Toolbox.currentIdUser, mIdSalon, postupdateResponseHandler);
                }else{
                    AppPref.addPrefFavoriteSalon(mContext, salon);
                    favoriteService.Create("" + Toolbox.currentIdUser, mIdSalon, postupdateResponseHandler);
                }
            } catch (HttpHostConnectException hostEx) {
                // A failed host connection shows the internet error snackbar instead of recording
                // an exception.
                hostEx.printStackTrace();
                Toolbox.SnackbarError(mContext, mContentView, getString(R.string.error_connection_internet));
            } catch (Exception ex) {
                ex.printStackTrace();
                Crashlytics.recordException(ex);
            }
            return null;
        }

        /**
         * Runs on the main thread, where the icon can be changed.
         */
        @Override
        protected void onPostExecute(final Void success) {
            super.onPostExecute(success);
            UpdateIconFavorite();
        }

    }

    /**
     * Represents an asynchronous GetAd task used to load the salon.
     */
    public class GetAdTask extends AsyncTask<Void, Void, Void> {

        /**
         * Id of the salon to fetch.
         */
        private final String mIdSalon;

        GetAdTask(String idSalon) {
            mIdSalon = idSalon;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Writes the activity's salon field from the background thread; postLoadSalon reads it
            // once this has returned.
            try {

                // The flag 1 is passed through as given. If this throws, salon is set to null, so
                // postLoadSalon builds nothing from an empty salon.
                salon = salonService.getSalonById(mIdSalon, 1);

            } catch (HttpHostConnectException hostEx) {
                // A failed host connection shows the internet error message and clears salon.
                hostEx.printStackTrace();
                Toolbox.SnackbarError(mContext, mContentView, getString(R.string.error_connection_internet));
                salon = null;
            } catch (Exception ex) {
                ex.printStackTrace();
                Crashlytics.recordException(ex);
                salon = null;
            }
            return null;
        }

        /**
         * The progress bar is hidden after postLoadSalon returns, whether or not the salon loaded.
         */
        @Override
        protected void onPostExecute(final Void success) {
            super.onPostExecute(success);
            postLoadSalon(true);
            hideProgressBar();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


}
