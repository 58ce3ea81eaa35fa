/*
 * Lets the owner view and edit one salon: its type, audience flags, address, phones, description,
 * weekly hours, status, rating, experts and photos. onCreate binds the views and starts from a
 * salon id, which is fetched over the network, or from a serialized salon plus its service count;
 * postLoadSalon then fills the form through initDataComponent. The Continue button checks the
 * form, then on a background thread writes the form back into currentSalon, sends the update,
 * uploads local photos and sends the photo deletion list. Network work is done by AsyncTasks whose
 * get() blocks the calling thread, so callers start them from plain threads. Static fields carry
 * the photo lists, address coordinates and the reload flag, and onResume reads that flag to
 * refresh the service count and the experts.
 */
package com.obdeza.beautyzayn.Salon;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.obdeza.beautyzayn.Adapter.ExpertListAdapter;
import com.obdeza.beautyzayn.Dto.ExpertSalonDto;
import com.obdeza.beautyzayn.Dto.ResponseIdDto;
import com.obdeza.beautyzayn.Dto.SalonDto;
import com.obdeza.beautyzayn.ExpertSalon.ExpertSalonNewActivity;
import com.obdeza.beautyzayn.R;
import com.obdeza.beautyzayn.SalonService.SalonServiceActivityList;
import com.obdeza.beautyzayn.Service.ImageService;
import com.obdeza.beautyzayn.Service.SalonService;
import com.obdeza.beautyzayn.Service.SalonServiceService;
import com.obdeza.beautyzayn.Share.BaseActivity;
import com.obdeza.beautyzayn.Share.ItemSpinner;
import com.obdeza.beautyzayn.Share.SelectAddressActivity;
import com.obdeza.beautyzayn.Tools.Toolbox;
import com.obdeza.beautyzayn.Vote.VoteSalonActivity;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.conn.HttpHostConnectException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONObject;

public class SalonFicheActivity extends BaseActivity {
    /**
     * Both fields hold this activity, so anonymous listeners and inner tasks can reach it where
     * `this` would mean the inner object.
     */
    Activity mActivity = this;
    Context mContext = this;

    SalonService salonService= new SalonService();
    SalonServiceService salonServiceService= new SalonServiceService();
    ImageService imageService= new ImageService();
    /**
     * Stays null until a salon arrives from the extra or from GetSalonTask; getSalonViewModel
     * writes the form values into this same object, so after a save it holds what was submitted.
     */
    SalonDto currentSalon=null;

    ImageView img_salon_fiche_imgs=null;

    Spinner spnTypeSalonList=null;
    ArrayAdapter adapterTypeSalonList=null;
    List<ItemSpinner> itemTypeSalonList=new ArrayList<>();

    List<ExpertSalonDto> expertsSalon=new ArrayList<>();

    /**
     * Entries that start with "http" are treated as server photos and all others as local file
     * paths to upload. The field is static, so it is shared by every instance and is reachable
     * through the getter and setter; onCreate starts it empty.
     */
    private static ArrayList<String> imagesSalon=new ArrayList<>();
    /**
     * SendEditSalonImages sends this list to the server when it is not empty and then replaces it
     * with an empty list; onCreate also starts it empty.
     */
    public static ArrayList<String> imagesSalonToDelete=new ArrayList<>();

    /**
     * Status id sent on save: SetToogleButton copies it from the loaded salon and onStatusClicked
     * changes it.
     */
    private int idStatusSelected=0;

    /**
     * Returns the shared static list itself, so changes made by the caller show here too.
     */
    public static ArrayList<String> getImagesSalon() {
        return imagesSalon;
    }

    /**
     * Replaces the static reference; from then on the header image in onResume and the next save
     * use the new list.
     */
    public static void setImagesSalon(ArrayList<String> imagesSalon) {
        SalonFicheActivity.imagesSalon = imagesSalon;
    }

    /**
     * Public and static, so code outside the activity can reach this field; instanceComponent
     * reassigns it each time an instance is created.
     */
    public static EditText txt_salon_fiche_address=null;
    LinearLayout ly_address=null;
    ToggleButton tgb_status_online = null;
    ToggleButton tgb_status_standby = null;

    CheckBox ckb_salon_is_man = null;
    CheckBox ckb_salon_is_women = null;
    CheckBox ckb_salon_at_home = null;

    EditText txt_salon_fiche_start_h1 = null;
    EditText txt_salon_fiche_end_h1 = null;
    EditText txt_salon_fiche_start_h2 = null;
    EditText txt_salon_fiche_end_h2 = null;
    EditText txt_salon_fiche_start_h3 = null;
    EditText txt_salon_fiche_end_h3 = null;
    EditText txt_salon_fiche_start_h4 = null;
    EditText txt_salon_fiche_end_h4 = null;
    EditText txt_salon_fiche_start_h5 = null;
    EditText txt_salon_fiche_end_h5 = null;
    EditText txt_salon_fiche_start_h6 = null;
    EditText txt_salon_fiche_end_h6 = null;
    EditText txt_salon_fiche_start_h7 = null;
    EditText txt_salon_fiche_end_h7 = null;

    EditText txt_salon_fiche_name = null;
    EditText txt_salon_fiche_phone = null;
    EditText txt_salon_fiche_mobile = null;
    TextView lb_detail_salon_nb_carac = null;
    EditText txt_salon_fiche_description = null;
    TextView lb_fiche_salon_reviews = null;
    TextView lb_fiche_salon_nb_vote = null;
    RatingBar votes_rate_service = null;
    TextView lb_fiche_salon_rate = null;

    ToggleButton tgb_h1_close = null;
    ToggleButton tgb_h2_close = null;
    ToggleButton tgb_h3_close = null;
    ToggleButton tgb_h4_close = null;
    ToggleButton tgb_h5_close = null;
    ToggleButton tgb_h6_close = null;
    ToggleButton tgb_h7_close = null;

    RecyclerView recyclerViewExpert = null;
    LinearLayout ly_default_expert_salon = null;
    ImageView img_default_expert_salon = null;
    /**
     * View id of the hour field that last opened the shared time picker; onTimeSet writes the
     * chosen time into that field.
     */
    int idEditTextClicked = 0;

    /**
     * Copied from the loaded salon in initDataComponent and written into the dto by
     * getSalonViewModel. Because they are public and static, they can also be changed from outside
     * between those two points.
     */
    public static String addressSalonLatitude = "";
    public static String addressSalonLongitude = "";

    /**
     * Written on a background thread by GetCountSalonServiceTask. While it is 0, Continue is
     * refused with the service message and the standby banner stays visible.
     */
    int countSalonService=0;

    /**
     * onResume sets this back to false before it reloads, so a single true value triggers one
     * reload.
     */
    public static boolean reloadSalonFiche = false;
    LinearLayout ly_salon_standby=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_salon_fiche);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Must run before the listeners below are attached, because it binds every view they use;
        // otherwise they would be null.
        instanceComponent(mActivity);

        imagesSalonToDelete= new ArrayList<>();

        // The activity must be started with extras carrying either "idSalon" or "salon". getExtras
        // gives null when there are none, and the containsKey calls would then fail.
        Bundle extras = getIntent().getExtras();
        imagesSalon=new ArrayList<>();

        // The fetch blocks on get(), so it runs on a plain thread, and GetSalonTask.onPostExecute
        // hides the progress bar. This branch does not fetch the service count, so
        // countSalonService keeps its current value (0 on a new instance) until onResume reloads
        // it.
        if (extras.containsKey("idSalon")) {
            final String idSalon = extras.getString("idSalon");

            showProgressBar();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    loadSalon(idSalon,false);
                }
            };
            Thread mythread = new Thread(runnable);
            mythread.start();

        }
        else if (extras.containsKey("salon")) {
            currentSalon = (SalonDto) extras.getSerializable("salon");
            // The count must come before postLoadSalon, because initDataComponent reads
            // countSalonService to decide whether the standby banner is shown. The count waits on
            // get(), so it runs on a plain thread, as in onResume, and postLoadSalon follows on
            // the UI thread.
            new Thread(() -> {
                loadCountSalonService(currentSalon.idSalon);
                runOnUiThread(() -> postLoadSalon());
            }).start();
        }

        // Opens the gallery editor with the current photo list; onResume redraws the header from
        // whatever list is held when the activity returns.
        img_salon_fiche_imgs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toolbox.preventTwoClick(view);

                Intent intent = new Intent(mActivity, GalleryEditActivity.class);
                intent.putExtra("from_view", Toolbox.GalleryFrom.SALON_EDIT.getValue());
                intent.putStringArrayListExtra("images", imagesSalon);
                startActivity(intent);

            }
        });


        // The address field and its row (next listener) open the same address picker, both tagged
        // with the SALON_EDIT source.
        txt_salon_fiche_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toolbox.preventTwoClick(view);
                Intent intent = new Intent(mActivity, SelectAddressActivity.class);
                intent.putExtra("idSource", Toolbox.SourceSelectAddress.SALON_EDIT.getValue());
                startActivity(intent);
            }
        });

        ly_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toolbox.preventTwoClick(view);
                Intent intent = new Intent(mActivity, SelectAddressActivity.class);
                intent.putExtra("idSource", Toolbox.SourceSelectAddress.SALON_EDIT.getValue());
                startActivity(intent);
            }
        });

        txt_salon_fiche_description.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Redraws the counter after each edit with the current length. For example, typing the
            // 12th character passes "12" into the nb_caracters_detail_salon format.
            @Override
            public void afterTextChanged(Editable s) {
                // Set the text of the TextView
                lb_detail_salon_nb_carac.setText(Toolbox.StringFormat(getString(R.string.nb_caracters_detail_salon),s.length()+""));

            }
        });

        // Both status toggles go through onStatusClicked, which keeps exactly one of them checked.
        tgb_status_online.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onStatusClicked(view);
            }
        });
        tgb_status_standby.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onStatusClicked(view);
            }
        });


        Button btnContinue = (Button) findViewById(R.id.btn_salon_fiche_continue);
        Button btnService = (Button) findViewById(R.id.btn_salon_fiche_service);
        Button btnAddExpert = (Button) findViewById(R.id.btn_salon_fiche_add_expert);


        // Every check below runs even after one has failed, so each bad field gets its own error
        // marker before one summary message is shown.
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toolbox.preventTwoClick(view);

                boolean isValid=true;
                boolean isValidExpert=true;
                boolean isValidService=true;
                boolean isValidImage=true;

                // A type whose id is 0 fails validation, and no field marker is set for it.
                if (Toolbox.getSelectedSpinnerItemId(spnTypeSalonList)==0){
                    isValid=false;
                }

                if (TextUtils.isEmpty("" + txt_salon_fiche_mobile.getText())) {
                    txt_salon_fiche_mobile.setError(getString(R.string.error_field_required));
                    isValid=false;
                }
                else{
                    // The mobile number is required and must have at least 8 characters. For
                    // example, "1234567" (7 characters) gets the invalid-phone error.
                    if(("" + txt_salon_fiche_mobile.getText()).length()<8){
                        txt_salon_fiche_mobile.setError(getString(R.string.error_phone_invalide));
                        isValid=false;
                    }
                }

                // The landline is optional, but when it is filled in it must also have at least 8
                // characters.
                if (!TextUtils.isEmpty("" + txt_salon_fiche_phone.getText()))
                {
                    if(("" + txt_salon_fiche_phone.getText()).length()<8){
                        txt_salon_fiche_phone.setError(getString(R.string.error_phone_invalide));
                        isValid=false;
                    }
                }

                if (TextUtils.isEmpty("" + txt_salon_fiche_address.getText())) {
                    txt_salon_fiche_address.setError(getString(R.string.error_field_required));
                    isValid=false;
                }

                if (TextUtils.isEmpty("" + txt_salon_fiche_name.getText())) {
                    txt_salon_fiche_name.setError(getString(R.string.error_field_required));
                    isValid=false;
                }

                if (TextUtils.isEmpty("" + txt_salon_fiche_description.getText())) {
                    txt_salon_fiche_description.setError(getString(R.string.error_field_required));
                    isValid=false;
                }


               //experts
                if (expertsSalon==null || expertsSalon.size()==0){
                    // Checks expertsSalon, the list last set by loadExpertsSalon, not the salon's
                    // own expert list.
                    isValidExpert=false;
                    isValid=false;
                }

              //services and images
                if (countSalonService==0) {
                    // The photos are checked only when the service count is not zero. So a salon
                    // with no services and no photos gets the service message; with 3 services and
                    // no photos it gets the photo message.
                    isValidService = false;
                    isValid = false;
                }
                else if (imagesSalon == null || imagesSalon.size() == 0) {
                    isValidImage=false;
                    isValid=false;
                }

                if (isValid) {
                    // Offline: nothing is sent, and the form stays as it is so the user can try
                    // again.
                    if (Toolbox.isConnected(mContext) == false) {
                        Toolbox.SnackbarError(mContext, spnTypeSalonList, getString(R.string.error_connection_internet));
                    } else {
                        Toolbox.hideKeyboard(mActivity);
                        //update data salon
                        ly_salon_standby.setVisibility(View.GONE);

                        // updateSalon and SendEditSalonImages both block on get(), so they run on
                        // a plain thread; UpdateSalonTask.onPostExecute hides this progress bar.
                        showProgressBar();
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                // Returns currentSalon itself, now holding the form values, not a
                                // copy.
                                SalonDto dto = getSalonViewModel();
                                updateSalon(dto);

                                //images
                                SendEditSalonImages(currentSalon.idSalon + "", imagesSalon);
                            }
                        };
                        Thread mythread = new Thread(runnable);
                        mythread.start();



                    }
                } else {

                    // Only one message is shown, in this order: experts, then services, then
                    // photos, then the general one. For example, a missing name plus no experts
                    // shows the expert message, while the name field still keeps its error marker.
                    if (!isValidExpert){
                        Toolbox.SendMessage(mContext, getString(R.string.expert_salon_required), Toolbox.TypeDialogMessage.ERROR);
                    }
                    else if (!isValidService){
                        Toolbox.SendMessage(mContext, getString(R.string.service_salon_required), Toolbox.TypeDialogMessage.ERROR);
                    }
                    else if (!isValidImage){
                        Toolbox.SendMessage(mContext, getString(R.string.image_salon_required), Toolbox.TypeDialogMessage.ERROR);
                    }
                   else{
                        Toolbox.SendMessage(mContext, getString(R.string.field_required_or_invalid), Toolbox.TypeDialogMessage.ERROR);
                    }
                }


            }
        });


        btnService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toolbox.preventTwoClick(view);
                // Opens the salon's service list for this salon and owner; the service count here
                // is refreshed only when onResume sees reloadSalonFiche.
                Intent intent = new Intent(mContext, SalonServiceActivityList.class);
                intent.putExtra("idSalon", currentSalon.idSalon);
                intent.putExtra("idOwner", currentSalon.idOwner);
                startActivity(intent);
            }
        });

        btnAddExpert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toolbox.preventTwoClick(view);
                // Both the add button and the empty-list placeholder image (next listener) open
                // the new-expert screen for this salon.
                Intent intent = new Intent(mContext, ExpertSalonNewActivity.class);;
                intent.putExtra("idSalon", currentSalon.idSalon);
                startActivity(intent);
            }
        });

        img_default_expert_salon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toolbox.preventTwoClick(view);
                Intent intent = new Intent(mContext, ExpertSalonNewActivity.class);;
                intent.putExtra("idSalon", currentSalon.idSalon);
                startActivity(intent);
            }
        });


    }

    /**
     * Must run on the UI thread because it fills views. imagesSalon becomes the salon's own list
     * object, so later edits to imagesSalon also change currentSalon.images.
     */
    private void postLoadSalon(){
        if (currentSalon.images==null){
            imagesSalon=new ArrayList<>();
        }
        else{
            imagesSalon=(ArrayList<String>)currentSalon.images;
        }
        initDataComponent(currentSalon);
    }

    /**
     * Blocks the calling thread until the fetch has finished, so callers run it on a plain thread.
     * The boolean result is not used, and exceptions are only printed and recorded.
     */
    private void loadSalon(final String idSalon, boolean isOnlyLoadExpert){
        GetSalonTask loadTask = new GetSalonTask(idSalon, isOnlyLoadExpert);
        try {
            boolean result = loadTask.execute((Void) null).get();
        }catch (ExecutionException e) {
            e.printStackTrace();
            Crashlytics.recordException(e);
        }catch (InterruptedException e) {
            e.printStackTrace();
            Crashlytics.recordException(e);
        }catch (Exception e) {
            e.printStackTrace();
            Crashlytics.recordException(e);
        }
    }

    /**
     * Same blocking pattern as loadSalon; its only effect is the value it leaves in
     * countSalonService.
     */
    private void loadCountSalonService(final String idSalon){
        GetCountSalonServiceTask loadTask = new GetCountSalonServiceTask(idSalon);
        try {
            boolean result = loadTask.execute((Void) null).get();
        }catch (ExecutionException e) {
            e.printStackTrace();
            Crashlytics.recordException(e);
        }catch (InterruptedException e) {
            e.printStackTrace();
            Crashlytics.recordException(e);
        }catch (Exception e) {
            e.printStackTrace();
            Crashlytics.recordException(e);
        }
    }

    /**
     * Fetches the number of services the server holds for a salon and stores it in
     * countSalonService; onPostExecute adds nothing.
     */
    public class GetCountSalonServiceTask extends AsyncTask<Void, Void, Boolean> {
        private final String mIdSalon;
        GetCountSalonServiceTask(String idSalon) {
            mIdSalon = idSalon;
        }
        @Override
        protected Boolean doInBackground(Void... params) {
            // Starts at "0", so if the service call throws, the parse fallback below is never
            // reached and the field keeps its old value.
            String countService="0";
            try {

                // Offline: a snackbar is shown and countSalonService keeps its previous value.
                if (Toolbox.isConnected(mContext) == false) {
                    Toolbox.SnackbarError(mContext, spnTypeSalonList, getString(R.string.error_connection_internet));
                    return false;
                }

                countService = salonServiceService.GetCountSalonServicesByIdSalon(mIdSalon);
                // The server answers with text; TryParseInt is given 0 as its fallback.
                countSalonService=Toolbox.TryParseInt(countService,0);

            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.recordException(e);
            }
            // true is returned even after an exception; callers do not read the result.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
        }
    }


    /**
     * If the fetch fails, currentSalon keeps its previous value. onPostExecute fills the views
     * only when there is a salon, which on a first load there is not.
     */
    public class GetSalonTask extends AsyncTask<Void, Void, Boolean> {
        private final String mIdSalon;
        private final boolean mIsOnlyLoadExpert;
        GetSalonTask(String idSalon, boolean isOnlyLoadExpert) {
            mIdSalon = idSalon;
            mIsOnlyLoadExpert=isOnlyLoadExpert;
        }
        @Override
        protected Boolean doInBackground(Void... params) {
            try {

                if (Toolbox.isConnected(mContext) == false) {
                    Toolbox.SnackbarError(mContext, spnTypeSalonList, getString(R.string.error_connection_internet));
                    return false;
                }

                // Replaces currentSalon on the background thread, and onPostExecute then reads it
                // on the UI thread.
                currentSalon = salonService.getSalonById(mIdSalon, 0);

            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.recordException(e);
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            hideProgressBar();
            if (currentSalon == null) {
                return;
            }
            // Experts-only reload, started from onResume: just the expert list and its placeholder
            // are refreshed, not the rest of the form or the banner.
            if (mIsOnlyLoadExpert) {
                loadExpertsSalon(currentSalon);
            }else {
                postLoadSalon();
            }
        }
    }

    /**
     * Mirrors the saved status on the two toggles. For a status that is neither ONLINE nor
     * STANDBY, both toggles are cleared, but idStatusSelected still keeps that value, so saving
     * without touching the toggles sends it back unchanged.
     */
    void SetToogleButton(SalonDto dto){
        idStatusSelected=dto.idStatus;
        if(dto.idStatus==Toolbox.StatusSalon.ONLINE.getValue()){
            tgb_status_online.setChecked(true);
            tgb_status_standby.setChecked(false);
        }
        else if (dto.idStatus==Toolbox.StatusSalon.STANDBY.getValue()){
            tgb_status_online.setChecked(false);
            tgb_status_standby.setChecked(true);
        }
        else{
            tgb_status_online.setChecked(false);
            tgb_status_standby.setChecked(false);
        }
    }

    /**
     * Makes the two toggles act like radio buttons. Clicking an already-checked toggle lets the
     * widget uncheck it first, and the setChecked(true) below checks it again.
     */
    public void onStatusClicked(View v) {
        ToggleButton tgb=(ToggleButton)v;
        // Is the toggle on?
        boolean on = tgb.isChecked();

        switch(v.getId()) {
            case R.id.tgb_status_online:
                idStatusSelected= Toolbox.StatusSalon.ONLINE.getValue();
                tgb_status_online.setChecked(true);
                tgb_status_standby.setChecked(false);
                break;
            case R.id.tgb_status_standby:
                idStatusSelected= Toolbox.StatusSalon.STANDBY.getValue();
                tgb_status_online.setChecked(false);
                tgb_status_standby.setChecked(true);
                break;

            default:
                break;
        }
    }


    /**
     * Uploads each local photo one after another, then sends the deletion list. The parameter
     * hides the static field, but callers pass that same list, so replacements made here change
     * the shared list.
     */
    private void SendEditSalonImages(String idSalon, ArrayList<String> imagesSalon) {

        if (imagesSalon!=null){

            for(int i=0;i<imagesSalon.size();i++)
            {
                try
                {
                    String uri =imagesSalon.get(i);
                    boolean isLocal=!uri.startsWith("http");

                    if (isLocal){
                        SendImageSalonTask task = new SendImageSalonTask(imagesSalon.get(i), "img_salon_fiche", idSalon);
                        // get() blocks until this upload has finished before the next photo
                        // starts.
                        String s = task.execute((Void) null).get();
                        // An empty result means the upload failed or the device was offline, and
                        // the local path stays so a later save can retry it.
                        if (!s.equals("")) {
                            imagesSalon.set(i, s);
                        }
                    }
                }
                catch(Exception e){
                    // A failure on one photo is recorded and the loop goes on with the next one.
                    e.printStackTrace();
                    Crashlytics.recordException(e);
                }
            }
        }

        //send delete image
        if (imagesSalonToDelete.size()>0){
            // The task holds the current list object, so replacing imagesSalonToDelete below does
            // not empty what the task sends.
            PurifyImageSalonTask task=new PurifyImageSalonTask(imagesSalonToDelete,idSalon);
            try{
                String s=task.execute((Void) null).get();
            }catch (ExecutionException e) {
                e.printStackTrace();
                Crashlytics.recordException(e);
            }catch (InterruptedException e) {
                e.printStackTrace();
                Crashlytics.recordException(e);
            }catch (Exception e) {
                e.printStackTrace();
                Crashlytics.recordException(e);
            }
        }
        // Runs whatever the outcome of the delete request, so names in the old list are not sent
        // again.
        imagesSalonToDelete=new ArrayList<>();

    }


    /**
     * Uploads one local photo and returns the Id from the server's JSON answer as a string, or ""
     * when anything fails.
     */
    public class SendImageSalonTask extends AsyncTask<Void, Void, String> {
        private final String mPathImage;
        private final String mTypeImage;
        private final String mId;
        private String responseUrlImage = "";

        SendImageSalonTask(String pathImage, String typeImage, String id) {
            mPathImage = pathImage;
            mTypeImage = typeImage;
            mId = id;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            try {

                if (Toolbox.isConnected(mContext) == false) {
                    Toolbox.SnackbarError(mContext, spnTypeSalonList, getString(R.string.error_connection_internet));
                    return "";
                }

                String result = imageService.UploadImage(mContext, mPathImage, mTypeImage, mId);
                // The upload result is read as JSON into ResponseIdDto; a missing Id counts as a
                // server error.
                ResponseIdDto responseIdDto= Toolbox.getGson().fromJson(result, ResponseIdDto.class);
                if(responseIdDto!=null && responseIdDto.Id!=null){
                    responseUrlImage = responseIdDto.Id+"";
                }
                else{
                    Crashlytics.recordException(Toolbox.getExceptionFromMessage("SendImageSalonTask: idUser: "+ Toolbox.currentIdUser +" -> responseIdDto.Id == null"));
                    // The error dialog needs the UI thread and is skipped when the activity is
                    // finishing; mContext is cast to Activity for that check.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!((Activity) mContext).isFinishing()) {
                                try {
                                    Toolbox.SendMessage(mContext, getString(R.string.error_server), Toolbox.TypeDialogMessage.ERROR);
                                } catch (Exception ex) {
                                    Crashlytics.recordException(ex);
                                }
                            }
                        }
                    });
                }

            } catch(HttpHostConnectException e) {
                e.printStackTrace();
                Toolbox.SnackbarError(mContext, spnTypeSalonList, getString(R.string.error_connection_internet));
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.recordException(e);
            }
            // Still "" after the offline snackbar, a missing Id or an exception;
            // SendEditSalonImages takes "" to mean keep the local path.
            return responseUrlImage;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }


    /**
     * Asks the server to delete the photos named in the given list for one salon; success answers
     * are ignored.
     */
    public class PurifyImageSalonTask extends AsyncTask<Void, Void, String> {
        private final List<String> mFileNameImages;
        private final String mIdSalon;

        PurifyImageSalonTask(List<String> fileNameImages, String idSalon) {
            mFileNameImages = fileNameImages;
            mIdSalon = idSalon;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(Void... params) {

            if (Toolbox.isConnected(mContext) == false) {
                Toolbox.SnackbarError(mContext, spnTypeSalonList, getString(R.string.error_connection_internet));
                return "";
            }
            // Both success callbacks do nothing, and the failure callbacks only record the error
            // before passing it on to the base handler.
            JsonHttpResponseHandler handler= new JsonHttpResponseHandler() {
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
                    Crashlytics.recordException(Toolbox.getExceptionFromMessage(Toolbox.getOnFailureErrorMessage((errorResponse == null) ? "SalonFicheActivity.PurifyImageSalonTask" : errorResponse.toString())));
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                }

                @Override
                public boolean getUseSynchronousMode() {
                    return false;
                }
            };

            try {
                // The names are wrapped in a ListObject, whose single list field is what
                // PurifyImage receives.
                ListObject obj=new ListObject();
                obj.list=mFileNameImages;
                imageService.PurifyImage(obj,mIdSalon, handler);
            } catch(HttpHostConnectException e) {
                e.printStackTrace();
                Toolbox.SnackbarError(mContext, spnTypeSalonList, getString(R.string.error_connection_internet));
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.recordException(e);
            }
            // Returns "1" whatever happened, so the caller cannot tell from the result whether the
            // delete worked.
            return "1";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Wrapper with a single public list field, used to hand the photo names to PurifyImage.
     */
    public class ListObject {
        public List<String> list;
    }

    /**
     * Binds every view field, then wires the shared time picker to the 14 hour fields and the
     * reviews label to the vote screen; the expert list and standby views are bound last.
     */
    void instanceComponent(Activity context){

        progress_bar_load=(ProgressBar)findViewById(R.id.progress_bar_load);
        img_salon_fiche_imgs=(ImageView)mActivity.findViewById(R.id.img_salon_fiche_imgs);
        tgb_status_online = (ToggleButton)findViewById(R.id.tgb_status_online);
        tgb_status_standby = (ToggleButton)findViewById(R.id.tgb_status_standby);
        ckb_salon_is_man = (CheckBox)findViewById(R.id.ckb_salon_is_man);
        ckb_salon_is_women = (CheckBox)findViewById(R.id.ckb_salon_is_women);
        ckb_salon_at_home = (CheckBox)findViewById(R.id.ckb_salon_at_home);
        ly_address = (LinearLayout)mActivity.findViewById(R.id.ly_fiche_address);
        spnTypeSalonList = (Spinner) findViewById(R.id.ddl_salon_fiche_id_type_salon);

        txt_salon_fiche_address = (EditText)findViewById(R.id.txt_salon_fiche_address);

        txt_salon_fiche_name = (EditText)findViewById(R.id.txt_salon_fiche_name);
        txt_salon_fiche_phone = (EditText)findViewById(R.id.txt_salon_fiche_phone);
        txt_salon_fiche_mobile = (EditText)findViewById(R.id.txt_salon_fiche_mobile);

        txt_salon_fiche_start_h1 = (EditText)findViewById(R.id.txt_salon_fiche_start_h1);
        txt_salon_fiche_end_h1 = (EditText)findViewById(R.id.txt_salon_fiche_end_h1);

        txt_salon_fiche_start_h2 = (EditText)findViewById(R.id.txt_salon_fiche_start_h2);
        txt_salon_fiche_end_h2 = (EditText)findViewById(R.id.txt_salon_fiche_end_h2);

        txt_salon_fiche_start_h3 = (EditText)findViewById(R.id.txt_salon_fiche_start_h3);
        txt_salon_fiche_end_h3 = (EditText)findViewById(R.id.txt_salon_fiche_end_h3);

        txt_salon_fiche_start_h4 = (EditText)findViewById(R.id.txt_salon_fiche_start_h4);
        txt_salon_fiche_end_h4 = (EditText)findViewById(R.id.txt_salon_fiche_end_h4);

        txt_salon_fiche_start_h5 = (EditText)findViewById(R.id.txt_salon_fiche_start_h5);
        txt_salon_fiche_end_h5 = (EditText)findViewById(R.id.txt_salon_fiche_end_h5);

        txt_salon_fiche_start_h6 = (EditText)findViewById(R.id.txt_salon_fiche_start_h6);
        txt_salon_fiche_end_h6 = (EditText)findViewById(R.id.txt_salon_fiche_end_h6);

        txt_salon_fiche_start_h7 = (EditText)findViewById(R.id.txt_salon_fiche_start_h7);
        txt_salon_fiche_end_h7 = (EditText)findViewById(R.id.txt_salon_fiche_end_h7);

        tgb_h1_close = (ToggleButton)findViewById(R.id.tgb_h1_close);
        tgb_h2_close = (ToggleButton)findViewById(R.id.tgb_h2_close);
        tgb_h3_close = (ToggleButton)findViewById(R.id.tgb_h3_close);
        tgb_h4_close = (ToggleButton)findViewById(R.id.tgb_h4_close);
        tgb_h5_close = (ToggleButton)findViewById(R.id.tgb_h5_close);
        tgb_h6_close = (ToggleButton)findViewById(R.id.tgb_h6_close);
        tgb_h7_close = (ToggleButton)findViewById(R.id.tgb_h7_close);

        lb_detail_salon_nb_carac = (TextView)findViewById(R.id.lb_detail_salon_nb_carac);
        txt_salon_fiche_description = (EditText)findViewById(R.id.txt_salon_fiche_description);

        //rate
        lb_fiche_salon_reviews = (TextView)findViewById(R.id.lb_fiche_salon_reviews);
        lb_fiche_salon_nb_vote = (TextView)findViewById(R.id.lb_fiche_salon_nb_vote);
        votes_rate_service = (RatingBar)findViewById(R.id.votes_rate_service);
        lb_fiche_salon_rate = (TextView)findViewById(R.id.lb_fiche_salon_rate);

        img_default_expert_salon = (ImageView) mActivity.findViewById(R.id.img_default_expert_salon);

        //time
        TimePickerDialog.OnTimeSetListener t = new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Writes "hour:minute" into the field whose id was stored in idEditTextClicked,
                // with each part formatted by getHourTimeUI; setValueEditText finds that field
                // through the activity.
                Toolbox.setValueEditText(idEditTextClicked, mActivity, Toolbox.getHourTimeUI(hourOfDay)+":"+Toolbox.getHourTimeUI(minute));
            }
        };
        // One dialog, created once, is reused by all hour fields; it opens in 24-hour mode and
        // starts at 0:00.
        final TimePickerDialog tpd =  new TimePickerDialog(mContext,
                t,
                0,0,
                true);

        View.OnClickListener timeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores which field was tapped before showing the dialog, because onTimeSet does
                // not receive the field.
                idEditTextClicked=v.getId();
                tpd.show();
            }
        };

        txt_salon_fiche_start_h1.setOnClickListener(timeListener);
        txt_salon_fiche_end_h1.setOnClickListener(timeListener);
        txt_salon_fiche_start_h2.setOnClickListener(timeListener);
        txt_salon_fiche_end_h2.setOnClickListener(timeListener);
        txt_salon_fiche_start_h3.setOnClickListener(timeListener);
        txt_salon_fiche_end_h3.setOnClickListener(timeListener);
        txt_salon_fiche_start_h4.setOnClickListener(timeListener);
        txt_salon_fiche_end_h4.setOnClickListener(timeListener);
        txt_salon_fiche_start_h5.setOnClickListener(timeListener);
        txt_salon_fiche_end_h5.setOnClickListener(timeListener);
        txt_salon_fiche_start_h6.setOnClickListener(timeListener);
        txt_salon_fiche_end_h6.setOnClickListener(timeListener);
        txt_salon_fiche_start_h7.setOnClickListener(timeListener);
        txt_salon_fiche_end_h7.setOnClickListener(timeListener);

        //votes button
        lb_fiche_salon_reviews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toolbox.preventTwoClick(view);

                // Opens the vote list for the loaded salon with isVisibleMyVote set to 0.
                Intent intent = new Intent(mContext, VoteSalonActivity.class);
                intent.putExtra("salon", currentSalon);
                intent.putExtra("isVisibleMyVote", 0);
                startActivity(intent);
            }
        });

        recyclerViewExpert = (RecyclerView) findViewById(R.id.rec_expert_list);
        ly_default_expert_salon = (LinearLayout) findViewById(R.id.ly_default_expert_salon);
        ly_salon_standby=(LinearLayout)findViewById(R.id.ly_salon_standby);
    }

    /**
     * Fills every view from dto. Callers must have set imagesSalon and countSalonService first,
     * since the header image and the standby banner read them.
     */
    void initDataComponent(SalonDto dto){

        // A server URL is loaded with Picasso and a local path is set as a file URI; an
        // OutOfMemoryError while decoding is only recorded. With no photos the header is left
        // unchanged here.
        if (imagesSalon!=null && imagesSalon.size()>0) {
            if(imagesSalon.get(0).startsWith("http")){
                Picasso.get().load(imagesSalon.get(0)).into(img_salon_fiche_imgs);
            }
            else{
                File imgFile = new  File(imagesSalon.get(0));
                try{
                    img_salon_fiche_imgs.setImageURI(Uri.fromFile(imgFile));
                }catch (OutOfMemoryError e){
                    e.printStackTrace();
                    Crashlytics.recordException(e);
                }
            }
        }

        SetToogleButton(dto);

        // The type list and its adapter are rebuilt on every call; with idTypeSalon 0 or lower the
        // spinner stays on its first item.
        itemTypeSalonList = Toolbox.getTypesSalonItemSpinner(getString(R.string.select_element));
        adapterTypeSalonList = new ArrayAdapter<ItemSpinner>(mActivity, R.layout.lyt_item_spn, itemTypeSalonList);
        spnTypeSalonList.setAdapter(adapterTypeSalonList);
        if (dto.idTypeSalon>0) {
            spnTypeSalonList.setSelection(Toolbox.getItemIndexById(itemTypeSalonList, dto.idTypeSalon));
        }

        // The flags are stored as 1 or 0; any other value shows as unchecked.
        ckb_salon_is_man.setChecked((dto.isMan)==1 ?true:false);
        ckb_salon_is_women.setChecked((dto.isWomen)==1 ?true:false);
        ckb_salon_at_home.setChecked(dto.atHome==1?true:false);

        // Kept in the static fields so that getSalonViewModel can write them back on save.
        addressSalonLatitude=dto.lat;
        addressSalonLongitude=dto.lng;

        txt_salon_fiche_name.setText(dto.name);
        txt_salon_fiche_description.setText(dto.description);
        // dto.description must not be null, because its length feeds the counter.
        lb_detail_salon_nb_carac.setText(Toolbox.StringFormat(getString(R.string.nb_caracters_detail_salon),dto.description.length()+""));

        txt_salon_fiche_address.setText(dto.address);
        txt_salon_fiche_mobile.setText(dto.mobile);
        txt_salon_fiche_phone.setText(dto.phone);

        // Each day's stored hour string is split by the Toolbox helpers into a start field and an
        // end field.
        txt_salon_fiche_start_h1.setText(Toolbox.getStartTimingUI(dto.h_1));
        txt_salon_fiche_end_h1.setText(Toolbox.getEndTimingUI(dto.h_1));
        txt_salon_fiche_start_h2.setText(Toolbox.getStartTimingUI(dto.h_2));
        txt_salon_fiche_end_h2.setText(Toolbox.getEndTimingUI(dto.h_2));
        txt_salon_fiche_start_h3.setText(Toolbox.getStartTimingUI(dto.h_3));
        txt_salon_fiche_end_h3.setText(Toolbox.getEndTimingUI(dto.h_3));
        txt_salon_fiche_start_h4.setText(Toolbox.getStartTimingUI(dto.h_4));
        txt_salon_fiche_end_h4.setText(Toolbox.getEndTimingUI(dto.h_4));
        txt_salon_fiche_start_h5.setText(Toolbox.getStartTimingUI(dto.h_5));
        txt_salon_fiche_end_h5.setText(Toolbox.getEndTimingUI(dto.h_5));
        txt_salon_fiche_start_h6.setText(Toolbox.getStartTimingUI(dto.h_6));
        txt_salon_fiche_end_h6.setText(Toolbox.getEndTimingUI(dto.h_6));
        txt_salon_fiche_start_h7.setText(Toolbox.getStartTimingUI(dto.h_7));
        txt_salon_fiche_end_h7.setText(Toolbox.getEndTimingUI(dto.h_7));

        // A closed flag of 1 checks the day's toggle; getSalonViewModel turns the toggles back
        // into 1 or 0.
        tgb_h1_close.setChecked((dto.h_1_close)==1 ?true:false);
        tgb_h2_close.setChecked((dto.h_2_close)==1 ?true:false);
        tgb_h3_close.setChecked((dto.h_3_close)==1 ?true:false);
        tgb_h4_close.setChecked((dto.h_4_close)==1 ?true:false);
        tgb_h5_close.setChecked((dto.h_5_close)==1 ?true:false);
        tgb_h6_close.setChecked((dto.h_6_close)==1 ?true:false);
        tgb_h7_close.setChecked((dto.h_7_close)==1 ?true:false);

        //rates
        lb_fiche_salon_rate.setText(Toolbox.getRateUI(dto.rate_avg));
        votes_rate_service.setRating(dto.rate_avg);
        // The vote count label is shown only when there is at least one vote.
        if (dto.nbVote>0){
            lb_fiche_salon_nb_vote.setText(Toolbox.getNbVoteWithReviewsUI(dto.nbVote,mContext.getString(R.string.review),mContext.getString(R.string.no_reviews)));
            lb_fiche_salon_nb_vote.setVisibility(View.VISIBLE);
        }else{
            lb_fiche_salon_nb_vote.setVisibility(View.GONE);
        }

        loadExpertsSalon(dto);

        // the salon stays in standby until it is online and has services and experts
        if(dto.idStatus!=Toolbox.StatusSalon.ONLINE.getValue() || countSalonService==0 || dto.experts==null|| dto.experts.size()==0){
            ly_salon_standby.setVisibility(View.VISIBLE);
        }
        else{
            ly_salon_standby.setVisibility(View.GONE);
        }

    }

    /**
     * Uses dto.experts when it has entries; otherwise expertsSalon keeps whatever it held before
     * and only the placeholder is shown. The adapter below is always built on expertsSalon.
     */
    void loadExpertsSalon(SalonDto dto) {
        if(dto.experts!=null && dto.experts.size()>0) {
            expertsSalon=dto.experts;
            recyclerViewExpert.setVisibility(View.VISIBLE);
            ly_default_expert_salon.setVisibility(View.GONE);
        }
        else{
            recyclerViewExpert.setVisibility(View.GONE);
            ly_default_expert_salon.setVisibility(View.VISIBLE);
        }

        // A new horizontal layout manager and adapter are created on every call, replacing the
        // ones set before.
        LinearLayoutManager layout_expert = new LinearLayoutManager(getApplicationContext(), LinearLayout.HORIZONTAL, false);
        recyclerViewExpert.setLayoutManager(layout_expert);
        ExpertListAdapter adapter_expert_session = new ExpertListAdapter(mContext,mActivity, dto.idOwner, expertsSalon, true, 0);
        recyclerViewExpert.setAdapter(adapter_expert_session);
    }

    /**
     * Copies the form into currentSalon and returns that same object, so currentSalon must already
     * be loaded. The photo list is shared, not copied.
     */
    SalonDto getSalonViewModel(){

        currentSalon.images=imagesSalon;

        currentSalon.idStatus=idStatusSelected;
        currentSalon.idTypeSalon= Toolbox.getSelectedSpinnerItemId(spnTypeSalonList);
        currentSalon.isMan=(byte)(ckb_salon_is_man.isChecked() ? 1 : 0);
        currentSalon.isWomen=(byte)(ckb_salon_is_women.isChecked() ? 1 : 0);
        currentSalon.atHome=(byte)(ckb_salon_at_home.isChecked() ? 1 : 0);
        currentSalon.name= ""+ txt_salon_fiche_name.getText();
        currentSalon.address= ""+ txt_salon_fiche_address.getText();
        currentSalon.lat=addressSalonLatitude;
        currentSalon.lng=addressSalonLongitude;
        currentSalon.phone=""+ txt_salon_fiche_phone.getText();
        currentSalon.mobile=""+ txt_salon_fiche_mobile.getText();


        // Each day is stored as "start - end", for example "09:00 - 18:00"; two empty fields give
        // " - ".
        currentSalon.h_1=txt_salon_fiche_start_h1.getText() +" - "+ txt_salon_fiche_end_h1.getText();
        currentSalon.h_2=txt_salon_fiche_start_h2.getText() +" - "+ txt_salon_fiche_end_h2.getText();
        currentSalon.h_3=txt_salon_fiche_start_h3.getText() +" - "+ txt_salon_fiche_end_h3.getText();
        currentSalon.h_4=txt_salon_fiche_start_h4.getText() +" - "+ txt_salon_fiche_end_h4.getText();
        currentSalon.h_5=txt_salon_fiche_start_h5.getText() +" - "+ txt_salon_fiche_end_h5.getText();
        currentSalon.h_6=txt_salon_fiche_start_h6.getText() +" - "+ txt_salon_fiche_end_h6.getText();
        currentSalon.h_7=txt_salon_fiche_start_h7.getText() +" - "+ txt_salon_fiche_end_h7.getText();

        // Closed toggles are stored as bytes, 1 for checked and 0 otherwise.
        currentSalon.h_1_close=(byte)(tgb_h1_close.isChecked() ? 1 : 0);
        currentSalon.h_2_close=(byte)(tgb_h2_close.isChecked() ? 1 : 0);
        currentSalon.h_3_close=(byte)(tgb_h3_close.isChecked() ? 1 : 0);
        currentSalon.h_4_close=(byte)(tgb_h4_close.isChecked() ? 1 : 0);
        currentSalon.h_5_close=(byte)(tgb_h5_close.isChecked() ? 1 : 0);
        currentSalon.h_6_close=(byte)(tgb_h6_close.isChecked() ? 1 : 0);
        currentSalon.h_7_close=(byte)(tgb_h7_close.isChecked() ? 1 : 0);

        currentSalon.description= ""+ txt_salon_fiche_description.getText();

        return currentSalon;

    }

    /**
     * Blocks until UpdateSalonTask.doInBackground has returned. Only ExecutionException and
     * InterruptedException are caught here.
     */
    private void updateSalon(SalonDto salonDto) {
        UpdateSalonTask updateTask = new UpdateSalonTask(salonDto);
        try {
            // The "saved" snackbar and the list reload flag follow the server's success answer.
            // Server failures reach only the handler's Crashlytics logging.
            String s = updateTask.execute((Void) null).get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the edited salon with a handler that shows the saved message and flags the salon list
     * for reload on success; onPostExecute hides the progress bar.
     */
    public class UpdateSalonTask extends AsyncTask<Void, Void, String> {
        private final SalonDto mSalonDto;

        UpdateSalonTask(SalonDto salonDto) {
            mSalonDto = salonDto;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {

            // Offline: a snackbar is shown and nothing is sent, but onPostExecute still runs and
            // hides the progress bar.
            if (Toolbox.isConnected(mContext) == false) {
                Toolbox.SnackbarError(mContext, spnTypeSalonList, getString(R.string.error_connection_internet));
                return "";
            }
            JsonHttpResponseHandler handler= new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    // Only a JSON object answer counts as saved; a JSON array answer is ignored.
                    Toolbox.SnackbarInformation(mContext, spnTypeSalonList, getString(R.string.saved_data));
                    //reload the salons list on return
                    SalonActivityList.reloadSalonsList =true;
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
                    Crashlytics.recordException(Toolbox.getExceptionFromMessage(Toolbox.getOnFailureErrorMessage((errorResponse == null) ? "SalonFicheActivity.UpdateSalonTask" : errorResponse.toString())));
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                }

                @Override
                public boolean getUseSynchronousMode() {
                    return false;
                }
            };

            try {
                salonService.UpdateSalon(mSalonDto, handler);

            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.recordException(e);
            }

            // Always returns "", so updateSalon learns nothing from the result.
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            hideProgressBar();
        }
    }

/**
 * The toolbar's up arrow acts exactly like the back button.
 */
@Override
public boolean onSupportNavigateUp(){
    onBackPressed();
    return true;
}

    /**
     * Redraws the header from the first photo on every resume, so changes made to imagesSalon from
     * the gallery show up. When reloadSalonFiche is set, it refreshes the service count and the
     * expert list.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (imagesSalon!=null && imagesSalon.size()>0) {
            if(imagesSalon.get(0).startsWith("http")){
                Picasso.get().load(imagesSalon.get(0)).into(img_salon_fiche_imgs);
            }
            else{
                File imgFile = new  File(imagesSalon.get(0));
                try{
                    img_salon_fiche_imgs.setImageURI(Uri.fromFile(imgFile));
                }catch (OutOfMemoryError e){
                    e.printStackTrace();
                    Crashlytics.recordException(e);
                }
            }
        }
        else{
            // With no photos, the default salon image is shown.
            img_salon_fiche_imgs.setImageDrawable(mContext.getDrawable(R.drawable.default_salon));
        }

        // The flag is cleared before the reload starts, so a second resume does not fetch again
        // unless the flag is set anew.
        if (reloadSalonFiche==true){
            reloadSalonFiche=false;
            showProgressBar();

            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // Both reloads need currentSalon to be loaded already. Each one blocks on
                    // get(), so each runs on its own plain thread.
                    loadCountSalonService(currentSalon.idSalon);
                }
            };
            Thread mythread = new Thread(runnable);
            mythread.start();

            Runnable runnable2 = new Runnable() {
                @Override
                public void run() {
                    // An experts-only reload: GetSalonTask fetches the whole salon but refreshes
                    // only the expert list, and hides the progress bar shown above.
                    loadSalon(currentSalon.idSalon, true);
                }
            };
            Thread mythread2 = new Thread(runnable2);
            mythread2.start();
        }
    }



}
