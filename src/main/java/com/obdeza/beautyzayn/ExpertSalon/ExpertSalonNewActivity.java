/*
 * Collects a salon expert's title, names and description, then creates that expert on the server
 * for the salon whose id came in the launching intent. Tapping OK validates the names, fills the
 * shared ExpertSalonDto and starts a plain thread that runs AddExpertTask and waits for it. The
 * task checks connectivity and hands the DTO to ExpertSalonService.Create with a JSON response
 * handler. When the reply carries an Id and the static pathProfileImage holds a path, that picture
 * is uploaded through SendImageExpertSalonTask. The salon sheet is then flagged for reload and the
 * screen closes, and isExpertAdding keeps repeated taps from sending the request twice.
 */
package com.obdeza.beautyzayn.ExpertSalon;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.obdeza.beautyzayn.Dto.ExpertSalonDto;
import com.obdeza.beautyzayn.Dto.ResponseIdDto;
import com.obdeza.beautyzayn.R;
import com.obdeza.beautyzayn.Salon.SalonFicheActivity;
import com.obdeza.beautyzayn.Service.ExpertSalonService;
import com.obdeza.beautyzayn.Service.ImageService;
import com.obdeza.beautyzayn.Share.BaseActivity;
import com.obdeza.beautyzayn.Share.ChoosePictureActivity;
import com.obdeza.beautyzayn.Tools.Toolbox;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.conn.HttpHostConnectException;

import java.util.concurrent.ExecutionException;

import org.json.JSONObject;

public class ExpertSalonNewActivity extends BaseActivity {
    /**
     * mActivity and mContext alias the activity so the anonymous listeners and inner tasks, where
     * this means another object, can still reach it.
     */
    private Activity mActivity = this;
    private Context mContext = this;

    ExpertSalonService expertSalonService = new ExpertSalonService();
    ImageService imageService = new ImageService();


    /**
     * Stays "" when the intent has no extras; TryParseInt later turns a non-numeric value into 0,
     * so "12" gives salon 12 and "" gives 0.
     */
    String idSalon = "";

    // Déclaration des éléments de la vue
    public static ImageView img_expertsalon_new;
    /**
     * Static, so it outlives this screen; an empty value means there is no picture to upload, and
     * it is reset to "" after an upload attempt.
     */
    public static String pathProfileImage = "";
    private EditText txt_expertsalon_new_title;
    private EditText txt_expertsalon_new_firstname;
    private EditText txt_expertsalon_new_lastname;
    private EditText txt_expertsalon_new_about_me;
    TextView lb_expert_new_nb_carac;

    //Objet contenant les données de l'expert à ajouter
    ExpertSalonDto expertsalon_new = new ExpertSalonDto();
    // True from the tap on OK until the request ends or is not sent, so one tap adds one expert.
    boolean isExpertAdding = false;

    /*region FONCTIONS BASES*/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Liaison de l'objet Java à l'élément de la vue XML
            setContentView(R.layout.activity_expertsalon_new);

            // Affiche la flèche de retour dans le menu
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

            // Récupération des données de l'intent
            // Pour cette activity l'intent doit envoyer l'identifiant du salon chargé au préalable dans la page précédente
            Bundle extras = getIntent().getExtras();
            // getExtras can return null when the intent carries no extras; the exception is
            // recorded and idSalon keeps its default.
            try {
                idSalon = extras.getString("idSalon");
            }catch (Exception e) {Crashlytics.recordException(e);}

            // Liaison des objets Java aux éléments de la vue XML
            txt_expertsalon_new_title = (EditText)findViewById(R.id.txt_expertsalon_new_title);
            txt_expertsalon_new_firstname = (EditText)findViewById(R.id.txt_expertsalon_new_firstname);
            txt_expertsalon_new_lastname = (EditText)findViewById(R.id.txt_expertsalon_new_lastname);
            txt_expertsalon_new_about_me = (EditText)findViewById(R.id.txt_expertsalon_new_about_me);
            lb_expert_new_nb_carac = (TextView)findViewById(R.id.lb_expert_new_nb_carac);
            img_expertsalon_new = (ImageView)findViewById(R.id.img_expertsalon_new);
            Button btnExpertSalonNewOk = (Button)findViewById(R.id.btn_expertsalon_new_ok);

            // Clic sur l'image pour accéder à la galerie ou la caméra
            img_expertsalon_new.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Toolbox.preventTwoClick(view);
                    // The extra tells the chooser which screen asked for a picture; startActivity
                    // is used rather than startActivityForResult, so no result comes back through
                    // this activity.
                    Intent intentChoosePicture = new Intent(mContext,ChoosePictureActivity.class);
                    intentChoosePicture.putExtra("choosePictureSource", Toolbox.ChoosePictureSource.EXPERT_NEW.getValue());
                    startActivity(intentChoosePicture);
                }
            });



            // Affichage du nombre de caractères saisis (sur 255)
            txt_expertsalon_new_about_me.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Runs after every edit; typing "Hello" shows "5 / 255". The 255 is only
                    // displayed, nothing here limits the length.
                    lb_expert_new_nb_carac.setText(s.length() + " / 255");
                }
            });

            // Action du bouton d'ajout du nouvel expert
            btnExpertSalonNewOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Appending "" turns each Editable into a String, and an empty field gives "".
                    String title = txt_expertsalon_new_title.getText() + "";
                    String firstname = txt_expertsalon_new_firstname.getText() + "";
                    String lastname = txt_expertsalon_new_lastname.getText() + "";
                    String about_me = txt_expertsalon_new_about_me.getText() + "";

                    // Permet de savoir si tout les champ sont rempli correctement pour proceder a l'ajout ou non
                    boolean formComplete = true;

                    // Vérification que le champ Prénom soit non vide
                    if (Toolbox.IsNullOrEmpty(firstname)) {
                        txt_expertsalon_new_firstname.setError(getString(R.string.error_field_required));
                        formComplete = false;
                    } else if (firstname.length() < 3) {
                        txt_expertsalon_new_firstname.setError(getString(R.string.error_field_short_value));
                        formComplete = false;
                    }

                    // Vérification que le champ Nom soit non vide
                    if (Toolbox.IsNullOrEmpty(lastname)) {
                        txt_expertsalon_new_lastname.setError(getString(R.string.error_field_required));
                        formComplete = false;
                    } else if (lastname.length() < 3) {
                        txt_expertsalon_new_lastname.setError(getString(R.string.error_field_short_value));
                        formComplete = false;
                    }

                    // Si tous les champs sont remplis correctement
                    if (formComplete && !isExpertAdding) {
                        isExpertAdding = true;
                        // A missing or non-numeric salon id falls back to 0.
                        expertsalon_new.idSalon = Toolbox.TryParseInt(idSalon, 0);
                        expertsalon_new.title = title;
                        expertsalon_new.firstName = firstname;
                        expertsalon_new.lastName = lastname;
                        // A new expert is always created as active.
                        expertsalon_new.active = 1;
                        expertsalon_new.aboutMe = about_me;

                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                AddExpert();
                            }
                        };
                        // A separate thread is used because AddExpert blocks on the task's get(),
                        // which would freeze the screen if run on the UI thread.
                        Thread mythread = new Thread(runnable);
                        mythread.start();
                    }
                }
            });
        } catch (Exception ex) {
        }
    }

    // Retour à l'écran précédent via la flèche du menu
    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves like the back button.
        onBackPressed();
        return true;
    }
    /*endregion*/

    /*region SERVICE*/

    /*region AddExpert*/
    private void AddExpert() {
        // Runs on the worker thread started by the OK button; get() blocks it until doInBackground
        // returns, and any exception from waiting is printed and recorded.
        @SuppressLint("StaticFieldLeak")
        AddExpertTask task = new AddExpertTask(expertsalon_new);
        boolean response = false;
        try {
            response = task.execute((Void) null).get();
        }
        catch (ExecutionException e) {
            e.printStackTrace();
            Crashlytics.recordException(e);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Crashlytics.recordException(e);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.recordException(e);
        }
    }

    /*region AddExpertTask*/
    public class AddExpertTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * The same object as expertsalon_new, so the fields written by the button and by the
         * success callback all land on one DTO.
         */
        private final ExpertSalonDto mExpertSalon;

        AddExpertTask(ExpertSalonDto expert) {
            mExpertSalon = expert;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // When offline no request is sent, so onFinish never fires; the flag is cleared here
            // to allow another tap, and false is returned.
            if (!Toolbox.isConnected(mContext)) {
                Toolbox.SnackbarError(mContext, txt_expertsalon_new_firstname, getString(R.string.error_connection_internet));
                isExpertAdding = false;
                return false;
            }

            // onFinish clears the flag after both success and failure, letting the user submit
            // again if the screen is still open.
            JsonHttpResponseHandler handler = new JsonHttpResponseHandler() {
                @Override
                public void onFinish() {
                    isExpertAdding = false;
                }

                @Override
                public boolean getUseSynchronousMode() {
                    return false;
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    // The JSON reply is mapped with Gson to ResponseIdDto; its Id string becomes
                    // the new expert's id, falling back to 0 if not numeric.
                    ResponseIdDto responseIdDto = Toolbox.getGson().fromJson(response.toString(), ResponseIdDto.class);
                    try {
                        if (responseIdDto != null && responseIdDto.Id != null) {
                            expertsalon_new.idExpert = Toolbox.TryParseInt(responseIdDto.Id, 0);

                            // Gestion de l'image de l'expert
                            if (!TextUtils.isEmpty(pathProfileImage)) {
                                // On lance les envois d'images au serveur
                                @SuppressLint("StaticFieldLeak")
                                SendImageExpertSalonTask sendExpertImageTask = new SendImageExpertSalonTask(pathProfileImage, "img_expert_salon", expertsalon_new.idExpert + "");
                                // get() blocks this callback until the upload finishes; the result
                                // is the Id from the image reply, or "" when offline, on error or
                                // with no Id.
                                String urlImage = sendExpertImageTask.execute((Void) null).get();
                                // pathProfileImage has not changed since the outer check, so this
                                // always runs after an upload attempt, storing the result even
                                // when it is "" and clearing the path for the next screen.
                                if (!TextUtils.isEmpty(pathProfileImage)) {
                                    expertsalon_new.img = urlImage;
                                    pathProfileImage = "";
                                }
                            }
                            Toolbox.SnackbarInformation(mContext, txt_expertsalon_new_firstname, getString(R.string.saved_data));
                            // The static reloadSalonFiche flag lets SalonFicheActivity know the
                            // expert list changed; finish() then returns to it.
                            SalonFicheActivity.reloadSalonFiche = true;
                            mActivity.finish();
                        } else {
                            // A reply without an Id is recorded with the current user id, and a
                            // server error dialog is shown on the UI thread.
                            Crashlytics.recordException(Toolbox.getExceptionFromMessage("AddExpertTask: idUser: " + Toolbox.currentIdUser + " -> responseIdDto.Id == null"));
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The dialog is skipped when the activity is already closing,
                                    // since it would have no window to attach to.
                                    if (!((Activity)mContext).isFinishing()){
                                        try {
                                            Toolbox.SendMessage(mContext, getString(R.string.error_server), Toolbox.TypeDialogMessage.ERROR);
                                        }
                                        catch (Exception ex) {
                                            Crashlytics.recordException(ex);
                                        }
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        Crashlytics.recordException(e);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    // This default text is logged when the server sends no JSON error body.
                    String errorMessage = "ExpertSalonNew.AddExpertTask";
                    if (errorResponse != null) {
                        errorMessage = errorResponse.toString();
                    }
                    Crashlytics.recordException(Toolbox.getExceptionFromMessage(Toolbox.getOnFailureErrorMessage(errorMessage)));
                    // The super call keeps the library's own failure handling after recording.
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                    // This variant handles failures whose body is plain text and records that raw
                    // body.
                    Crashlytics.recordException(Toolbox.getExceptionFromMessage(responseBody));
                    super.onFailure(statusCode, headers, responseBody, error);
                }


            };

            try {
                // A refused host connection shows the connection snackbar; any other exception is
                // only printed and recorded.
                expertSalonService.Create(mExpertSalon, handler);
            }
            catch (HttpHostConnectException ex){
                ex.printStackTrace();
                Toolbox.SnackbarError(mContext, txt_expertsalon_new_firstname, getString(R.string.error_connection_internet));
            }
            catch (Exception e) {
                e.printStackTrace();
                Crashlytics.recordException(e);
            }
            // True means only that a request was attempted, even if Create threw; the outcome is
            // handled in the callbacks.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            // The progress bar is hidden once the task ends, whichever branch doInBackground took.
            hideProgressBar();
        }
    }
    /*endregion*/

    /*region SendImageExpertSalonTask*/
    public class SendImageExpertSalonTask extends AsyncTask<Void, Void, String> {
        /**
         * The expert's id as text, passed to the upload as the document name.
         */
        private final String mId;
        private final String mPathImage;
        private final String mTypeImage;
        /**
         * Stays "" unless the reply carries an Id, so callers get "" on every failure path.
         */
        private String responseUrlImage = "";

        SendImageExpertSalonTask(String pathImage, String typeImage,  String nameOfDocument) {
            mPathImage = pathImage;
            mTypeImage = typeImage;
            mId = nameOfDocument;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                // Connexion à internet
                if (!Toolbox.isConnected(mContext)) {
                    Toolbox.SnackbarError(mContext, txt_expertsalon_new_firstname, getString(R.string.error_connection_internet));
                    // Offline, nothing is uploaded and "" goes back to the waiting success
                    // callback.
                    return "";
                }

                // UploadImage returns the raw reply as a string; its Id field is what gets stored
                // as the expert's image reference.
                String strResponseUrl = imageService.UploadImage(mContext, mPathImage, mTypeImage, mId);
                ResponseIdDto responseIdDto = Toolbox.getGson().fromJson(strResponseUrl, ResponseIdDto.class);
                if (responseIdDto != null && responseIdDto.Id != null) {
                    responseUrlImage = responseIdDto.Id + "";
                }
                else {
                    // A reply without an Id is recorded with the expert id and reported with a
                    // server error dialog when the activity is still open.
                    Crashlytics.recordException(Toolbox.getExceptionFromMessage("SendImageExpertSalonTask: idExpert: " + mId + " -> responseIdDto.Id == null"));
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!((Activity)mContext).isFinishing()){
                                try {
                                    Toolbox.SendMessage(mContext, getString(R.string.error_server), Toolbox.TypeDialogMessage.ERROR);
                                }
                                catch (Exception ex) {
                                    Crashlytics.recordException(ex);
                                }
                            }
                        }
                    });
                }
            } catch (HttpHostConnectException ex) {
                ex.printStackTrace();
                Toolbox.SnackbarError(mContext, txt_expertsalon_new_firstname, getString(R.string.error_connection_internet));
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.recordException(e);
            }
            return responseUrlImage;
        }

        @Override
        protected void onPostExecute(String responseUrlImage) {
            // Nothing else is done here; the caller reads the result through get().
            super.onPostExecute(responseUrlImage);
        }
    }
    /*endregion*/
    /*endregion*/
}
