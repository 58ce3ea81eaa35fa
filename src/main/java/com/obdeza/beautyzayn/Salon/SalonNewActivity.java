/*
 * Collects the details of a new salon (type, audience, address, weekly hours, phones, description
 * and photos), checks them, and creates the salon on the server. After that it uploads the photos
 * and opens the new salon's detail screen. The address text, coordinates and photo list are
 * static, and the photo list also has static accessors, so they can be set from outside without an
 * instance; onResume redraws the first photo from that list and restores the spinner choice.
 * Saving checks the form on the UI thread. A plain thread then builds a SalonDto with
 * getSalonViewModel and waits on CreateSalonTask, whose response handler uploads each photo with
 * SendSalonImages and then navigates once the server returns an id.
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
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.obdeza.beautyzayn.Dto.ResponseIdDto;
import com.obdeza.beautyzayn.Dto.SalonDto;
import com.obdeza.beautyzayn.Dto.UserDto;
import com.obdeza.beautyzayn.R;
import com.obdeza.beautyzayn.Service.ImageService;
import com.obdeza.beautyzayn.Service.SalonService;
import com.obdeza.beautyzayn.Share.AppPref;
import com.obdeza.beautyzayn.Share.BaseActivity;
import com.obdeza.beautyzayn.Share.ItemSpinner;
import com.obdeza.beautyzayn.Share.SelectAddressActivity;
import com.obdeza.beautyzayn.Tools.Toolbox;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.conn.HttpHostConnectException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONObject;

public class SalonNewActivity extends BaseActivity {

    Activity mActivity = this;
    Context mContext = this;

    SalonService salonService = new SalonService();

    /**
     * Paths of the chosen photos, in order, and index 0 is the one shown on the form. Once the
     * salon exists, SendSalonImages overwrites each path with the id the server returns for its
     * upload. Being static, it outlives any single instance of this screen.
     */
    private static ArrayList<String> imagesSalon = new ArrayList<>();

    ImageView img_salon_new_imgs = null;
    LinearLayout ly_new_address = null;
    public static EditText txt_salon_new_address = null;
    /**
     * Coordinates of the chosen address, kept as strings and copied as-is into SalonDto.lat and
     * lng. They are empty until something outside this class sets them.
     */
    public static String addressSalonLatitude = "";
    public static String addressSalonLongitude = "";

    Spinner spnTypeSalonList = null;
    List<ItemSpinner> itemTypeSalonList = new ArrayList<>();
    ArrayAdapter adapterTypeSalonList = null;

    boolean isSalonCreated = false;

    CheckBox ckb_salon_is_man = null;
    CheckBox ckb_salon_is_women = null;
    CheckBox ckb_salon_at_home = null;
    ImageView img_athome = null;
    EditText txt_salon_new_title;
    EditText txt_salon_new_start_h1 = null;
    EditText txt_salon_new_end_h1 = null;
    EditText txt_salon_new_start_h2 = null;
    EditText txt_salon_new_end_h2 = null;
    EditText txt_salon_new_start_h3 = null;
    EditText txt_salon_new_end_h3 = null;
    EditText txt_salon_new_start_h4 = null;
    EditText txt_salon_new_end_h4 = null;
    EditText txt_salon_new_start_h5 = null;
    EditText txt_salon_new_end_h5 = null;
    EditText txt_salon_new_start_h6 = null;
    EditText txt_salon_new_end_h6 = null;
    EditText txt_salon_new_start_h7 = null;
    EditText txt_salon_new_end_h7 = null;
    ToggleButton tgb_h1_close = null;
    ToggleButton tgb_h2_close = null;
    ToggleButton tgb_h3_close = null;
    ToggleButton tgb_h4_close = null;
    ToggleButton tgb_h5_close = null;
    ToggleButton tgb_h6_close = null;
    ToggleButton tgb_h7_close = null;
    EditText txt_salon_new_mobile;
    EditText txt_salon_new_phone;
    TextView lb_detail_salon_nb_carac;
    EditText txt_salon_new_description;

    /**
     * View id of the hour field tapped last. The single shared time picker reads it in onTimeSet
     * to know which field should receive the picked time.
     */
    int idEditTextClicked = 0;

    public SalonNewActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_salon_new);
        // The up arrow shown here is handled by onSupportNavigateUp, which routes it to
        // onBackPressed.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Static fields keep their values across instances, so a fresh form clears them first.
        // Otherwise the coordinates and photos from an earlier salon form would be sent with this
        // one.
        SalonNewActivity.addressSalonLatitude = "";
        SalonNewActivity.addressSalonLongitude = "";
        imagesSalon = new ArrayList<String>();

        try
        {
            // Views must be looked up before initDataComponent fills them and before the listeners
            // below are attached. Any exception is printed and recorded, and onCreate then
            // continues.
            instanceComponent();
            initDataComponent();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            Crashlytics.recordException(ex);
        }

        img_salon_new_imgs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toolbox.preventTwoClick(v);
                Intent intent = new Intent(mActivity, GalleryEditActivity.class);
                intent.putExtra("from_view", Toolbox.GalleryFrom.SALON_NEW.getValue());
                // Passes the current photo list, which may be empty, to the gallery screen. The
                // from_view value tells that screen which form opened it.
                intent.putStringArrayListExtra("images", imagesSalon);
                startActivity(intent);
            }
        });

        txt_salon_new_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toolbox.preventTwoClick(v);
                Intent intent = new Intent(mActivity, SelectAddressActivity.class);
                intent.putExtra("idSource", Toolbox.SourceSelectAddress.SALON_NEW.getValue());
                startActivity(intent);
            }
        });

        // The whole address row opens the same address picker as the address field itself, with
        // the same idSource value.
        ly_new_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toolbox.preventTwoClick(v);
                Intent intent = new Intent(mActivity, SelectAddressActivity.class);
                intent.putExtra("idSource", Toolbox.SourceSelectAddress.SALON_NEW.getValue());
                startActivity(intent);
            }
        });

        txt_salon_new_description.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Redraws the character counter after every edit. For example, a 12-character
                // description formats the nb_caracters_detail_salon string with "12".
                lb_detail_salon_nb_carac.setText(Toolbox.StringFormat(getString(R.string.nb_caracters_detail_salon),"" + s.length()));
            }
        });

        Button btn_salon_new_save = (Button) findViewById(R.id.btn_salon_new_save);
        btn_salon_new_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Toolbox.preventTwoClick(view);

                // Set to true on the worker thread just before the request and back to false when
                // the request ends or is not sent, so while a save runs every later tap returns
                // here at once.
                if (isSalonCreated) return;

                boolean isValid = true;
                boolean isImagesValid = true;

                // An id of 0 means no salon type is chosen. Focus moves to the spinner, but no
                // error text is set on it.
                int idTypeSalon = Toolbox.getSelectedSpinnerItemId(spnTypeSalonList);
                if (idTypeSalon == 0) {
                    spnTypeSalonList.requestFocusFromTouch();
                    isValid = false;
                }

                // The mobile number is required and must have at least 8 characters. For example,
                // "1234567" (7 characters) gets error_phone_invalide, and an empty field gets
                // error_field_required.
                if (TextUtils.isEmpty(txt_salon_new_mobile.getText() + "")) {
                    txt_salon_new_mobile.setError(getString(R.string.error_field_required));
                    isValid = false;
                }
                else if ((txt_salon_new_mobile.getText() + "").length() < 8) {
                    txt_salon_new_mobile.setError(getString(R.string.error_phone_invalide));
                    isValid = false;
                }

                // The landline is optional. It is only checked for the 8-character minimum when
                // something was typed, so "" passes and "123" fails.
                if (!TextUtils.isEmpty(txt_salon_new_phone.getText() + "")) {
                    if ((txt_salon_new_phone.getText() + "").length() < 8) {
                        txt_salon_new_phone.setError(getString(R.string.error_phone_invalide));
                        isValid = false;
                    }
                }

                if (TextUtils.isEmpty(txt_salon_new_address.getText() + "")) {
                    txt_salon_new_address.setError(getString(R.string.error_field_required));
                    isValid = false;
                }

                if (TextUtils.isEmpty(txt_salon_new_title.getText() + "")) {
                    txt_salon_new_title.setError(getString(R.string.error_field_required));
                    isValid = false;
                }

                if (TextUtils.isEmpty(txt_salon_new_description.getText() + "")) {
                    txt_salon_new_description.setError(getString(R.string.error_field_required));
                    isValid = false;
                }

                // Missing photos make the form invalid without marking any field. They are
                // reported below through a dialog of their own.
                if (imagesSalon == null || imagesSalon.size() == 0) {
                    isImagesValid = false;
                    isValid = false;
                }

                if (isValid) {
                    // Connectivity is checked here before any thread starts. CreateSalonTask
                    // checks it again when it runs.
                    if (!Toolbox.isConnected(mContext)) {
                        Toolbox.SnackbarError(mContext,
                                spnTypeSalonList,
                                getString(R.string.error_connection_internet));
                    } else {
                        Toolbox.hideKeyboard(mActivity);
                        showProgressBar();
                        // The save runs on its own thread because createSalon blocks on the task's
                        // get() until doInBackground has returned.
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {

                                SalonDto salonDto = getSalonViewModel();
                                // Every new salon is sent with the STANDBY status and active set
                                // to 1. The user cannot choose either value on this form.
                                salonDto.idStatus = Toolbox.StatusSalon.STANDBY.getValue();
                                salonDto.active = 1;

                                isSalonCreated = true;
                                createSalon(salonDto);
                            }
                        };
                        new Thread(runnable).start();
                    }
                } else {
                    // When photos are missing, the photo message is shown instead of the generic
                    // one, even if other fields are also invalid. Those fields still carry their
                    // own setError text.
                    if (!isImagesValid)
                    {
                        Toolbox.SendMessage(mContext, getString(R.string.image_salon_required), Toolbox.TypeDialogMessage.ERROR);
                    }
                    else
                    {
                        Toolbox.SendMessage(mContext, getString(R.string.field_required_or_invalid), Toolbox.TypeDialogMessage.ERROR);
                    }
                }

            }
        });

    }

    /**
     * Static accessors for the photo list. The setter replaces the list reference outright, and
     * onResume then shows its first entry.
     */
    public static ArrayList<String> getImagesSalon() {
        return imagesSalon;
    }

    public static void setImagesSalon(ArrayList<String> returnedImagesSalon) {
        imagesSalon = returnedImagesSalon;
    }

    /**
     * Runs CreateSalonTask and blocks the calling thread until doInBackground finishes. Every path
     * through doInBackground returns "", so response is always empty and unused. The server's
     * answer arrives later through the task's response handler. Each failure is only printed and
     * recorded.
     */
    private void createSalon(SalonDto salonDto) {

        CreateSalonTask task = new CreateSalonTask(salonDto);
        String response = "";
        try
        {
            response = task.execute((Void) null).get();
        }
        catch (ExecutionException e) {
            e.printStackTrace();
            Crashlytics.recordException(e);
        }
        catch (InterruptedException e) {
            e.printStackTrace();
            Crashlytics.recordException(e);
        }
        catch (Exception e) {
            e.printStackTrace();
            Crashlytics.recordException(e);
        }
    }

    /**
     * Uploads the photos one at a time, in list order, under the img_salon_new key for the given
     * salon. Each successful upload replaces its path in the list with the returned image id. An
     * upload that fails or returns no id leaves its path where it was, so the list can end up
     * mixing ids and paths. Each photo has its own try, so one failure does not stop the rest.
     */
    private void SendSalonImages(String idSalon, ArrayList<String> images) {
        ImageService service = new ImageService();

        for (int i=0; i < images.size(); i++)
        {
            String nameTmp = images.get(i);
            try
            {
                String response = service.UploadImage(mContext,nameTmp,"img_salon_new",idSalon);

                ResponseIdDto responseIdDto = null;
                String json = response;
                responseIdDto = Toolbox.getGson().fromJson(json, ResponseIdDto.class);
                if(responseIdDto != null && responseIdDto.Id != null) {
                    String idImage = responseIdDto.Id;
                    // An empty id is treated as no id, so the local path is kept for that entry.
                    if (!idImage.equals("")) {
                        images.set(i,idImage);
                    }
                }else{
                    // A missing response or a missing Id is recorded together with the current
                    // user id. The entry stays as a path.
                    Crashlytics.recordException(Toolbox.getExceptionFromMessage( "SendSalonImages: idUser: "+Toolbox.currentIdUser+" -> responseIdDto.Id == null"));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Crashlytics.recordException(ex);
            }
        }
    }

    void instanceComponent()
    {
        // progress_bar_load is inherited from BaseActivity. It is set here so that showProgressBar
        // and hideProgressBar have a view to act on.
        progress_bar_load = (ProgressBar) findViewById(R.id.progress_bar_load);
        img_salon_new_imgs = (ImageView) mActivity.findViewById(R.id.img_salon_new_imgs);
        spnTypeSalonList = (Spinner) findViewById(R.id.ddl_salon_new_id_type_salon);
        ly_new_address = (LinearLayout) mActivity.findViewById(R.id.ly_new_address);
        txt_salon_new_address = (EditText) mActivity.findViewById(R.id.txt_salon_new_address);

        ckb_salon_is_man = (CheckBox) findViewById(R.id.ckb_salon_is_man);
        ckb_salon_is_women = (CheckBox) findViewById(R.id.ckb_salon_is_women);
        ckb_salon_at_home = (CheckBox) findViewById(R.id.ckb_salon_at_home);
        img_athome = (ImageView) findViewById(R.id.img_athome);
        txt_salon_new_title = (EditText) findViewById(R.id.txt_salon_new_title);
        txt_salon_new_start_h1 = (EditText) findViewById(R.id.txt_salon_new_start_h1);
        txt_salon_new_end_h1 = (EditText) findViewById(R.id.txt_salon_new_end_h1);
        txt_salon_new_start_h2 = (EditText) findViewById(R.id.txt_salon_new_start_h2);
        txt_salon_new_end_h2 = (EditText) findViewById(R.id.txt_salon_new_end_h2);
        txt_salon_new_start_h3 = (EditText) findViewById(R.id.txt_salon_new_start_h3);
        txt_salon_new_end_h3 = (EditText) findViewById(R.id.txt_salon_new_end_h3);
        txt_salon_new_start_h4 = (EditText) findViewById(R.id.txt_salon_new_start_h4);
        txt_salon_new_end_h4 = (EditText) findViewById(R.id.txt_salon_new_end_h4);
        txt_salon_new_start_h5 = (EditText) findViewById(R.id.txt_salon_new_start_h5);
        txt_salon_new_end_h5 = (EditText) findViewById(R.id.txt_salon_new_end_h5);
        txt_salon_new_start_h6 = (EditText) findViewById(R.id.txt_salon_new_start_h6);
        txt_salon_new_end_h6 = (EditText) findViewById(R.id.txt_salon_new_end_h6);
        txt_salon_new_start_h7 = (EditText) findViewById(R.id.txt_salon_new_start_h7);
        txt_salon_new_end_h7 = (EditText) findViewById(R.id.txt_salon_new_end_h7);
        tgb_h1_close = (ToggleButton) findViewById(R.id.tgb_h1_close);
        tgb_h2_close = (ToggleButton) findViewById(R.id.tgb_h2_close);
        tgb_h3_close = (ToggleButton) findViewById(R.id.tgb_h3_close);
        tgb_h4_close = (ToggleButton) findViewById(R.id.tgb_h4_close);
        tgb_h5_close = (ToggleButton) findViewById(R.id.tgb_h5_close);
        tgb_h6_close = (ToggleButton) findViewById(R.id.tgb_h6_close);
        tgb_h7_close = (ToggleButton) findViewById(R.id.tgb_h7_close);
        txt_salon_new_mobile = (EditText) findViewById(R.id.txt_salon_new_mobile);
        txt_salon_new_phone = (EditText) findViewById(R.id.txt_salon_new_phone);
        lb_detail_salon_nb_carac = (TextView) findViewById(R.id.lb_detail_salon_nb_carac);
        txt_salon_new_description = (EditText) findViewById(R.id.txt_salon_new_description);

        // The info icon next to the at-home checkbox only shows an explanation. It does not change
        // the checkbox.
        img_athome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toolbox.simpleAlert(mContext, mContext.getString(R.string.atHome), mContext.getString(R.string.explainAtHome));
            }
        });

        // Writes the picked time into whichever field idEditTextClicked names. The text is
        // getHourTimeUI(hour), a colon, then getHourTimeUI(minute); picking 9:05 gives
        // getHourTimeUI(9) + ":" + getHourTimeUI(5).
        TimePickerDialog.OnTimeSetListener startTimeListener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int i, int i1) {
                Toolbox.setValueEditText(idEditTextClicked, mActivity, Toolbox.getHourTimeUI(i)+":"+Toolbox.getHourTimeUI(i1));
            }
        };
        // One 24-hour dialog, starting at 00:00, serves all fourteen hour fields. It keeps the
        // last time picked between uses.
        final TimePickerDialog timePickerDialog = new TimePickerDialog(mContext, startTimeListener, 0, 0, true);

        // Records the tapped field's id before opening the dialog. onTimeSet needs this id to know
        // where the time goes.
        View.OnClickListener onClickListener2= new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                idEditTextClicked = v.getId();
                timePickerDialog.show();
            }
        };

        txt_salon_new_start_h1.setOnClickListener(onClickListener2);
        txt_salon_new_end_h1.setOnClickListener(onClickListener2);
        txt_salon_new_start_h2.setOnClickListener(onClickListener2);
        txt_salon_new_end_h2.setOnClickListener(onClickListener2);
        txt_salon_new_start_h3.setOnClickListener(onClickListener2);
        txt_salon_new_end_h3.setOnClickListener(onClickListener2);
        txt_salon_new_start_h4.setOnClickListener(onClickListener2);
        txt_salon_new_end_h4.setOnClickListener(onClickListener2);
        txt_salon_new_start_h5.setOnClickListener(onClickListener2);
        txt_salon_new_end_h5.setOnClickListener(onClickListener2);
        txt_salon_new_start_h6.setOnClickListener(onClickListener2);
        txt_salon_new_end_h6.setOnClickListener(onClickListener2);
        txt_salon_new_start_h7.setOnClickListener(onClickListener2);
        txt_salon_new_end_h7.setOnClickListener(onClickListener2);
    }

    void initDataComponent(){

        // Builds the salon type items, passing the select_element text to Toolbox. The same list
        // is used later by onResume to find the index for a type id.
        itemTypeSalonList = Toolbox.getTypesSalonItemSpinner(getString(R.string.select_element));

        // Affect Items to Spinner List Types Salon
        adapterTypeSalonList = new ArrayAdapter<>(mActivity, R.layout.lyt_item_spn, itemTypeSalonList);
        spnTypeSalonList.setAdapter(adapterTypeSalonList);

        // Starts the counter at 0 to match the empty description field.
        lb_detail_salon_nb_carac.setText(Toolbox.StringFormat(getString(R.string.nb_caracters_detail_salon),"" + 0));

        // Prefills the mobile field from the user stored in preferences. The user can still edit
        // it before saving.
        UserDto userDto = AppPref.getPrefUser(mContext);

        txt_salon_new_mobile.setText(userDto.mobile);
    }

    /**
     * Copies the current form state into a new SalonDto. Checkboxes and closed-day toggles become
     * bytes, 1 when checked and 0 otherwise. The status and active fields are left for the caller
     * to set.
     */
    SalonDto getSalonViewModel()
    {
        SalonDto salonDto = new SalonDto();

        // The owner id is taken from Toolbox.currentIdUser as text, not read from the form.
        salonDto.idOwner = Toolbox.currentIdUser + "";
        salonDto.idTypeSalon = Toolbox.getSelectedSpinnerItemId(spnTypeSalonList);
        salonDto.isMan = (byte)(ckb_salon_is_man.isChecked() ? 1 : 0);
        salonDto.isWomen = (byte)(ckb_salon_is_women.isChecked() ? 1 : 0);
        salonDto.atHome = (byte)(ckb_salon_at_home.isChecked() ? 1 : 0);

        salonDto.name = txt_salon_new_title.getText() + "";
        salonDto.description = txt_salon_new_description.getText() + "";
        salonDto.address = txt_salon_new_address.getText() + "";

        salonDto.lat = addressSalonLatitude;
        salonDto.lng = addressSalonLongitude;

        salonDto.mobile = txt_salon_new_mobile.getText() + "";
        salonDto.phone = txt_salon_new_phone.getText() + "";

        // Each day becomes start + " - " + end, for example "09:00 - 18:00". Hour fields are not
        // checked on save, so two empty fields give " - ".
        salonDto.h_1 = txt_salon_new_start_h1.getText() + " - " + txt_salon_new_end_h1.getText();
        salonDto.h_2 = txt_salon_new_start_h2.getText() + " - " + txt_salon_new_end_h2.getText();
        salonDto.h_3 = txt_salon_new_start_h3.getText() + " - " + txt_salon_new_end_h3.getText();
        salonDto.h_4 = txt_salon_new_start_h4.getText() + " - " + txt_salon_new_end_h4.getText();
        salonDto.h_5 = txt_salon_new_start_h5.getText() + " - " + txt_salon_new_end_h5.getText();
        salonDto.h_6 = txt_salon_new_start_h6.getText() + " - " + txt_salon_new_end_h6.getText();
        salonDto.h_7 = txt_salon_new_start_h7.getText() + " - " + txt_salon_new_end_h7.getText();

        salonDto.h_1_close = (byte)(tgb_h1_close.isChecked() ? 1 : 0);
        salonDto.h_2_close = (byte)(tgb_h2_close.isChecked() ? 1 : 0);
        salonDto.h_3_close = (byte)(tgb_h3_close.isChecked() ? 1 : 0);
        salonDto.h_4_close = (byte)(tgb_h4_close.isChecked() ? 1 : 0);
        salonDto.h_5_close = (byte)(tgb_h5_close.isChecked() ? 1 : 0);
        salonDto.h_6_close = (byte)(tgb_h6_close.isChecked() ? 1 : 0);
        salonDto.h_7_close = (byte)(tgb_h7_close.isChecked() ? 1 : 0);

        // The DTO refers to the same list object as imagesSalon. When SendSalonImages later swaps
        // paths for ids, the change shows through this reference as well.
        salonDto.images = imagesSalon;

        return salonDto;
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        try{
            // List Type Salon
            int idtypeSalon = Toolbox.getSelectedSpinnerItemId(spnTypeSalonList);
            spnTypeSalonList.setAdapter(adapterTypeSalonList);
            if(idtypeSalon>0)
            {
                spnTypeSalonList.setSelection(Toolbox.getItemIndexById(itemTypeSalonList,idtypeSalon));
            }

            // Show the first salon image
            if (imagesSalon.size() > 0) {
                File file = new File(imagesSalon.get(0));

                try {
                    img_salon_new_imgs.setImageURI(Uri.fromFile(file));
                } catch (OutOfMemoryError ex) {
                    ex.printStackTrace();
                    Crashlytics.recordException(ex);
                }
            }

        }catch (Exception ex){
            ex.printStackTrace();
            // Failures in onResume are only printed and logged under Toolbox.TAG. They are not
            // recorded through Crashlytics.
            Log.e(Toolbox.TAG, "SalonNewActivity onResume Exception:" +ex.getMessage()+" ==> "+ex.getStackTrace());
        }
    }

    /**
     * Sends one create-salon request for the SalonDto it was built with. It returns "" whatever
     * happens, because the outcome is handled inside the JsonHttpResponseHandler given to
     * SalonService.CreateSalon.
     */
    public class CreateSalonTask extends AsyncTask<Void, Void, String> {

        private final SalonDto mSalonDto;

        CreateSalonTask(SalonDto salonDto) {
            mSalonDto = salonDto;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {

            // This second connectivity check covers a connection lost between the tap and the run.
            // It also clears isSalonCreated, so the user can tap save again.
            if (!Toolbox.isConnected(mContext)) {
                Toolbox.SnackbarError(mContext,
                        spnTypeSalonList,
                        getString(R.string.error_connection_internet));
                isSalonCreated = false;
                return "";
            }

            JsonHttpResponseHandler getResponseHandler = new JsonHttpResponseHandler() {
                @Override
                public void onFinish() {
                    // Whatever the answer, a later tap may save again.
                    isSalonCreated = false;
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                    ResponseIdDto responseIdDto = null;
                    String json = response.toString();
                    responseIdDto = Toolbox.getGson().fromJson(json, ResponseIdDto.class);

                    try{
                        // A non-null Id is the only sign of success. Any other reply is recorded
                        // and shown as error_server.
                        if (responseIdDto != null && responseIdDto.Id != null) {
                            String idSalon = responseIdDto.Id + "";

                            // Send Salon Images (Upload)
                            if (imagesSalon != null && imagesSalon.size() > 0) {
                                SendSalonImages(idSalon, imagesSalon);
                            }
                            // Sets the static reloadSalonsList flag on SalonActivityList before
                            // leaving this screen.
                            SalonActivityList.reloadSalonsList = true;

                            // Open Salon Details Activity
                            Intent detailSalonActivity = new Intent(mContext, SalonFicheActivity.class);
                            // The detail screen gets the new salon's id as text under the idSalon
                            // extra.
                            detailSalonActivity.putExtra("idSalon", idSalon);
                            startActivity(detailSalonActivity);

                            // The form is closed after the detail screen starts, so going back
                            // from the details does not return here.
                            mActivity.finish();

                        } else {
                            Crashlytics.recordException(Toolbox.getExceptionFromMessage( "CreateSalonTask: idUser: "+Toolbox.currentIdUser+" -> responseIdDto.Id == null"));
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // mContext is this activity (see its field), so the cast
                                    // holds. The dialog is skipped once the activity is finishing.
                                    if (!((Activity) mContext).isFinishing())
                                    {
                                        try {
                                            Toolbox.SendMessage(mContext, getString(R.string.error_server), Toolbox.TypeDialogMessage.ERROR);
                                        }catch (Exception ex){
                                            Crashlytics.recordException(ex);
                                        }
                                    }
                                }
                            });
                        }
                    }catch (Exception ex){
                        Crashlytics.recordException(ex);
                    }
                }

                // Reports asynchronous mode to the HTTP library instead of synchronous delivery on
                // the calling thread.
                @Override
                public boolean getUseSynchronousMode() {
                    return false;
                }

                // There are two failure overloads, one for a text error body and one for a JSON
                // body. Both record a message built by getOnFailureErrorMessage and then hand over
                // to the library's own handling.
                @Override
                public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable e) {
                    Crashlytics.recordException(Toolbox.getExceptionFromMessage(Toolbox.getOnFailureErrorMessage(errorResponse)));// Send To Server Crashlytics
                    super.onFailure(statusCode, headers, errorResponse, e);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
                    // A null JSON body is recorded under the task's name instead of a body text.
                    Crashlytics.recordException(Toolbox.getExceptionFromMessage(Toolbox.getOnFailureErrorMessage((errorResponse == null ? "SalonNewActivity.CreateSalonTask" : errorResponse.toString()))));// Send To Server Crashlytics

                    super.onFailure(statusCode, headers, e, errorResponse);
                }

                // A JSON array reply is ignored: neither the success branch nor the error dialog
                // runs for it.
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {

                }
            };

            try {
                salonService.CreateSalon(mSalonDto, getResponseHandler);

            } catch (HttpHostConnectException hex) {
                hex.printStackTrace();
                Toolbox.SnackbarError(mContext,
                        spnTypeSalonList,
                        getString(R.string.error_connection_internet));
            } catch (Exception ex) {
                ex.printStackTrace();
                Crashlytics.recordException(ex);
            }

            return "";
        }

        @Override
        protected void onPostExecute(final String response) {
            super.onPostExecute(response);
            hideProgressBar();
        }
    }
}
