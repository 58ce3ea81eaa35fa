/*
 * Shows one salon expert's profile for editing and saves it to the server. onCreate reads the
 * ExpertSalonDto and owner id from the intent extras, binds the views, fills them from the DTO and
 * wires listeners for the picture, the reviews, the about-me counter and the save button. Saving
 * validates both names, copies the form into the shared DTO, then runs UpdateExpertTask on a plain
 * thread and waits for it. The task's success callback stores the returned id, uploads any pending
 * picture through SendImageExpertSalonTask and closes the screen. The static pathProfileImage
 * holds that pending picture path across instances.
 */
package com.obdeza.beautyzayn.ExpertSalon;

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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.obdeza.beautyzayn.Tools.CircleTransform;
import com.obdeza.beautyzayn.Tools.Toolbox;
import com.obdeza.beautyzayn.Vote.VoteExpertSalonActivity;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.conn.HttpHostConnectException;

import java.util.concurrent.ExecutionException;

import org.json.JSONObject;

public class ExpertSalonFicheActivity extends BaseActivity {

    private EditText txt_expertsalon_fiche_title;
    private EditText txt_expertsalon_fiche_firstname;
    private EditText txt_expertsalon_fiche_lastname;
    private EditText txt_expertsalon_fiche_about_me;
    TextView lb_expert_fiche_nb_carac;
    LinearLayout ly_fiche_expert_review;
    /**
     * Static, so it can be reached without a reference to this activity; instanceComponent
     * reassigns it each time a screen is created.
     */
    public static ImageView img_expertsalon_fiche;
    CheckBox ckb_expert_active;

    TextView lb_fiche_expert_nb_vote;
    TextView lb_fiche_expert_rate;

    /**
     * A local picture path waiting to be uploaded; it is sent only after the next successful save
     * and cleared only when the upload returns a URL.
     */
    public static String pathProfileImage = "";

    /**
     * Both refer to this activity and are used from the listeners, the tasks and the worker
     * thread.
     */
    private Activity mActivity = this;
    private Context mContext = this;

    ExpertSalonService expertSalonService = new ExpertSalonService();
    ImageService imageService = new ImageService();

    /**
     * Filled from the "expert" extra and edited in place by the save button; both tasks read it.
     * It stays null when the extra is missing, and initDataComponent then leaves the views empty.
     */
    ExpertSalonDto expertsalon_fiche = null;
    Button btn_fiche = null;
    /**
     * Taken from the "idOwner" extra and forwarded unchanged to the review screen.
     */
    String idOwner = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception during setup is caught at the end and ignored, so the activity stays open
        // in whatever state it reached.
        try {
            setContentView(R.layout.activity_expertsalon_fiche);

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

            // getExtras may return null, so each read is wrapped in its own try and a failure
            // leaves that field at its default.
            Bundle bundle = getIntent().getExtras();
            try {
                expertsalon_fiche = (ExpertSalonDto) bundle.getSerializable("expert");
            } catch (Exception e) { }

            try {
                idOwner = bundle.getString("idOwner");
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.recordException(e);
            }

            // Views must be bound before initDataComponent and the listeners below touch them,
            // because until then these fields are null.
            instanceComponent();

            initDataComponent();

            // Tapping the picture opens the picture chooser, tagged with the EXPERT_FICHE source
            // value.
            img_expertsalon_fiche.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toolbox.preventTwoClick(v);
                    Intent i = new Intent(mContext, ChoosePictureActivity.class);
                    i.putExtra("choosePictureSource", Toolbox.ChoosePictureSource.EXPERT_FICHE.getValue());
                    startActivity(i);
                }
            });

            // Opens the review screen for this expert with isVisibleMyVote set to 0.
            ly_fiche_expert_review.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toolbox.preventTwoClick(v);
                    Intent intent = new Intent(mContext, VoteExpertSalonActivity.class);
                    intent.putExtra("expert", expertsalon_fiche);
                    intent.putExtra("idOwner", idOwner);
                    intent.putExtra("isVisibleMyVote", 0);
                    startActivity(intent);
                }
            });

            // Registered after initDataComponent, so filling the field from the DTO does not fire
            // it; that call sets the label itself. Typing 40 characters shows "40 / 255".
            txt_expertsalon_fiche_about_me.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) { }

                @Override
                public void afterTextChanged(Editable s) {
                    lb_expert_fiche_nb_carac.setText(s.length() + " / " + 255);
                }
            });

            btn_fiche.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Concatenating with an empty string turns each Editable into a String.
                    String title = "" + txt_expertsalon_fiche_title.getText();
                    String firstName = "" + txt_expertsalon_fiche_firstname.getText();
                    String lastName = "" + txt_expertsalon_fiche_lastname.getText();
                    String aboutMe = "" + txt_expertsalon_fiche_about_me.getText();

                    // true when both names are valid
                    boolean cancel = false;

                    // A first name is accepted at 3 or more characters. "Al" gets the short-value
                    // error and leaves cancel false, while "Ali" sets it true.
                    if (Toolbox.IsNullOrEmpty(firstName)) {
                        txt_expertsalon_fiche_firstname.setError(getString(R.string.error_field_required));
                    } else if (firstName.length() < 3) {
                        txt_expertsalon_fiche_firstname.setError(getString(R.string.error_field_short_value));
                    } else {
                        cancel = true;
                    }

                    // The last-name check runs even when the first name failed, so both fields can
                    // show errors at once; a bad last name forces cancel back to false.
                    if (Toolbox.IsNullOrEmpty(lastName)) {
                        txt_expertsalon_fiche_lastname.setError(getString(R.string.error_field_required));
                        cancel = false;
                    } else if (lastName.length() < 3) {
                        txt_expertsalon_fiche_lastname.setError(getString(R.string.error_field_short_value));
                        cancel = false;
                    }

                    if (cancel) {

                        // Writes into the shared DTO before the request starts, so
                        // UpdateExpertTask sends exactly these values.
                        expertsalon_fiche.title = title;
                        expertsalon_fiche.firstName = firstName;
                        expertsalon_fiche.lastName = lastName;
                        // Stored as a byte, 1 for checked and 0 otherwise; initDataComponent reads
                        // only the value 1 as checked.
                        expertsalon_fiche.active = (byte)(ckb_expert_active.isChecked() ? 1 : 0);
                        expertsalon_fiche.aboutMe = aboutMe;

                        // The spinner shown here is hidden in UpdateExpertTask.onPostExecute. The
                        // work runs on a new thread because UpdateExpert blocks until the task
                        // finishes.
                        showProgressBar();
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                UpdateExpert();
                            }
                        };

                        Thread thread = new Thread(runnable);
                        thread.start();
                    }
                }
            });

        } catch(Exception ex) {}
    }

    /**
     * Binds every view field from the layout set in onCreate; called once per creation.
     */
    private void instanceComponent(){
        txt_expertsalon_fiche_title = (EditText) findViewById(R.id.txt_expertsalon_fiche_title);
        txt_expertsalon_fiche_firstname = (EditText) findViewById(R.id.txt_expertsalon_fiche_firstname);
        txt_expertsalon_fiche_lastname = (EditText) findViewById(R.id.txt_expertsalon_fiche_lastname);
        txt_expertsalon_fiche_about_me = (EditText) findViewById(R.id.txt_expertsalon_fiche_about_me);
        lb_expert_fiche_nb_carac = (TextView) findViewById(R.id.lb_expert_fiche_nb_carac);
        ly_fiche_expert_review = (LinearLayout) findViewById(R.id.ly_fiche_expert_review);
        lb_fiche_expert_nb_vote = (TextView)findViewById(R.id.lb_fiche_expert_nb_vote);
        lb_fiche_expert_rate = (TextView)findViewById(R.id.lb_fiche_expert_rate);
        img_expertsalon_fiche = (ImageView) findViewById(R.id.img_expertsalon_fiche);
        btn_fiche = (Button) findViewById(R.id.btn_expertsalon_fiche_maj);
        ckb_expert_active = (CheckBox) findViewById(R.id.ckb_expert_active);
    }

    /**
     * Copies the DTO into the views and does nothing when no expert was passed.
     */
    private void initDataComponent()
    {
        if(expertsalon_fiche != null)
        {
            // The picture is loaded, cropped to a circle, only when the helper does not return the
            // empty default for img; otherwise the layout's own image stays.
            if(!Toolbox.IsNullOrEmpty(expertsalon_fiche.img, "").equals("")) {
                Picasso.get().load(expertsalon_fiche.img).transform(new CircleTransform()).into(img_expertsalon_fiche);
            }
            txt_expertsalon_fiche_title.setText(expertsalon_fiche.title);
            txt_expertsalon_fiche_firstname.setText(expertsalon_fiche.firstName);
            txt_expertsalon_fiche_lastname.setText(expertsalon_fiche.lastName);
            ckb_expert_active.setChecked(expertsalon_fiche.active == 1);
            txt_expertsalon_fiche_about_me.setText(expertsalon_fiche.aboutMe);
            lb_fiche_expert_rate.setText(Toolbox.getRateUI(expertsalon_fiche.rate));

            // The vote count label is shown only when there is at least one vote; otherwise it is
            // removed from the layout.
            if (expertsalon_fiche.nbVote > 0) {
                lb_fiche_expert_nb_vote.setText(Toolbox.getNbVoteWithReviewsUI(expertsalon_fiche.nbVote,
                        mContext.getString(R.string.review), mContext.getString(R.string.no_reviews)));
                lb_fiche_expert_nb_vote.setVisibility(View.VISIBLE);
            } else {
                lb_fiche_expert_nb_vote.setVisibility(View.GONE);
            }

            // IsNull substitutes an empty string for a missing aboutMe, so the counter starts at
            // "0 / 255" instead of failing on length().
            lb_expert_fiche_nb_carac.setText(Toolbox.IsNull(expertsalon_fiche.aboutMe, "").length() + " / " + 255);
        }
    }

    /**
     * Called on the worker thread from the save button. Every exception from the task is logged
     * and not rethrown.
     */
    private void UpdateExpert() {
        UpdateExpertTask updateExpertTask = new UpdateExpertTask(expertsalon_fiche);
        try {
            // get() blocks this worker thread until doInBackground returns; the Boolean is not
            // used afterwards.
            boolean blnSuccess = updateExpertTask.execute((Void) null).get();
        }  catch (ExecutionException e) {
            e.printStackTrace();
            Crashlytics.recordException(e);
        }  catch (InterruptedException e) {
            e.printStackTrace();
            Crashlytics.recordException(e);
        } catch(Exception ex) {
            ex.printStackTrace();
            Crashlytics.recordException(ex);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Sends the edited expert to the server. The outcome of the request is handled in the response
     * handler's callbacks, not in the task's return value.
     */
    public class UpdateExpertTask extends AsyncTask<Void, Void, Boolean> {

        private final ExpertSalonDto mExpertSalon;

        UpdateExpertTask(ExpertSalonDto expertSalon) {
            mExpertSalon = expertSalon;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            boolean connected;
            // When offline it shows an error snackbar and returns false without contacting the
            // server; onPostExecute still hides the progress bar.
            connected = Toolbox.isConnected(mContext);
            if (connected == false) {
                Toolbox.SnackbarError(mContext, txt_expertsalon_fiche_firstname, getString(R.string.error_connection_internet));
                return false;
            }

            JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    ResponseIdDto responseIdDto = Toolbox.getGson().fromJson(response.toString(), ResponseIdDto.class);
                    try {
                        if (responseIdDto != null && responseIdDto.Id != null) {

                            // The server's Id string becomes the expert id: "42" gives 42, and an
                            // unparsable value gives 0. The picture upload below uses this id.
                            expertsalon_fiche.idExpert = Toolbox.TryParseInt(responseIdDto.Id, 0);

                            /* Envoyer photo */
                            if (TextUtils.isEmpty(pathProfileImage) == false) {
                                // Runs the upload task and waits for its URL, naming the image
                                // type "img_expert_salon" and passing the expert id as text.
                                String img = new ExpertSalonFicheActivity.SendImageExpertSalonTask(pathProfileImage, "img_expert_salon", "" + expertsalon_fiche.idExpert).execute((Void) null).get();
                                if (TextUtils.isEmpty(img) == false) {
                                    expertsalon_fiche.img = img;
                                    // Cleared only after a non-empty URL comes back, so a failed
                                    // upload keeps the path for the next save.
                                    pathProfileImage = "";
                                }
                            }

                            Toolbox.SnackbarInformation(mContext, txt_expertsalon_fiche_firstname, getString(R.string.saved_data));
                            // Sets SalonFicheActivity's static reloadSalonFiche flag before this
                            // screen closes.
                            SalonFicheActivity.reloadSalonFiche = true;
                            mActivity.finish();
                        } else {
                            // A reply with no Id is logged with the current user id and reported
                            // to the user as a server error.
                            Exception ex = Toolbox.getExceptionFromMessage("UpdateExpertTask: idUser: " + Toolbox.currentIdUser + " -> responseIdDto.Id == null");
                            Crashlytics.recordException(ex);

                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The dialog is skipped when the activity is already
                                    // finishing.
                                    if (((Activity) mContext).isFinishing() == false) {
                                        try {
                                            Toolbox.SendMessage(mContext, getString(R.string.error_server), Toolbox.TypeDialogMessage.ERROR);
                                        } catch (Exception ex) {
                                            Crashlytics.recordException(ex);
                                        }
                                    }
                                }
                            });
                        }
                    } catch (Exception ex) {
                        Crashlytics.recordException(ex);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String response, Throwable e) {
                    Crashlytics.recordException(Toolbox.getExceptionFromMessage(response));
                    super.onFailure(statusCode, headers, response, e);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    // When the error body is null, the class and task name stand in as the logged
                    // message.
                    String textError = errorResponse == null ? "ExpertSalonFicheActivity.UpdateExpertTask" : errorResponse.toString();
                    Crashlytics.recordException(Toolbox.getExceptionFromMessage(Toolbox.getOnFailureErrorMessage(textError)));
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                }

                @Override
                public boolean getUseSynchronousMode() {
                    return false;
                }
            };

            try {
                // Any HttpHostConnectException becomes the same no-connection snackbar as the
                // offline check; other exceptions are only logged.
                expertSalonService.Update(mExpertSalon, jsonHttpResponseHandler);
            } catch (HttpHostConnectException e) {
                e.printStackTrace();
                Toolbox.SnackbarError(mContext, txt_expertsalon_fiche_firstname, getString(R.string.error_connection_internet));
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.recordException(e);
            }
            // Returns true whenever the request was attempted, whatever the server answers, so
            // false only means the connectivity check failed.
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean sucess) {
            super.onPostExecute(sucess);
            // Hides the progress bar shown by the save button, for both results.
            hideProgressBar();
        }
    }

    /* Envoyer image profile expert salon */
    public class SendImageExpertSalonTask extends AsyncTask<Void, Void, String> {

        /**
         * The local file path, the image type label and the owning expert's id as text, all fixed
         * at construction.
         */
        private final String mPathImage;
        private final String mTypeImage;
        private final String mId;
        /**
         * Stays empty on every failure path; the caller only updates the DTO's img when this is
         * non-empty.
         */
        private String responseUrlImage = "";

        SendImageExpertSalonTask(String pathImage, String typeImage, String id) {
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
                boolean connected;
                // Returns an empty string when offline, after showing the connection snackbar.
                connected = Toolbox.isConnected(mContext);
                if (connected == false) {
                    Toolbox.SnackbarError(mContext, txt_expertsalon_fiche_firstname, getString(R.string.error_connection_internet));
                    return "";
                }

                // The raw upload response is parsed with Gson, and its Id field carries the image
                // URL.
                String response = imageService.UploadImage(mContext, mPathImage, mTypeImage, mId);
                ResponseIdDto responseIdDto = Toolbox.getGson().fromJson(response, ResponseIdDto.class);

                if (responseIdDto != null && responseIdDto.Id != null) {
                    responseUrlImage = "" + responseIdDto.Id;
                } else {
                    Crashlytics.recordException(Toolbox.getExceptionFromMessage("SendImageExpertSalonTask: idExpert: " + mId + " -> responseIdDto.Id == null"));
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Like the update task, the error dialog appears only if the activity
                            // is not already finishing.
                            if (((Activity) mContext).isFinishing() == false) {
                                try {
                                    Toolbox.SendMessage(mContext, getString(R.string.error_server), Toolbox.TypeDialogMessage.ERROR);
                                } catch (Exception ex) {
                                    Crashlytics.recordException(ex);
                                }
                            }
                        }
                    });
                }

            } catch (HttpHostConnectException e) {
                e.printStackTrace();
                Toolbox.SnackbarError(mContext, txt_expertsalon_fiche_firstname, getString(R.string.error_connection_internet));
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.recordException(e);
            }
            // Returns the URL on success and an empty string in every other case, including caught
            // exceptions.
            return responseUrlImage;
        }

        @Override
        protected void onPostExecute(final String response) {
            super.onPostExecute(response);
        }
    }
}
