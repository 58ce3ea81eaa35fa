/*
 * Shows one salon service in an edit form and sends the edited values to the server. onCreate
 * reads the service id, owner id and an optional serialized service from the intent extras, binds
 * the views and attaches the listeners. It then fills the form either straight from the passed
 * service or after GetSalonServiceTask fetches the service by id. The save button checks the
 * required fields and connectivity, copies the form back into currentSalonService through
 * getSalonServiceViewModel and hands it to SaveSalonServiceTask on a worker thread. The listeners
 * and both tasks share currentSalonService, which must be non-null before the reviews screen opens
 * or a save starts.
 */
package com.obdeza.beautyzayn.SalonService;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.obdeza.beautyzayn.DAL.DALTypeCategory;
import com.obdeza.beautyzayn.Dto.ResponseIdDto;
import com.obdeza.beautyzayn.Dto.SalonServiceDto;
import com.obdeza.beautyzayn.Entity.TypeCategory;
import com.obdeza.beautyzayn.R;
import com.obdeza.beautyzayn.Service.SalonServiceService;
import com.obdeza.beautyzayn.Share.BaseActivity;
import com.obdeza.beautyzayn.Tools.Toolbox;
import com.obdeza.beautyzayn.Vote.VoteServiceActivity;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.conn.HttpHostConnectException;

import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONObject;

public class SalonServiceFicheActivity extends BaseActivity {
    RatingBar rb_fiche_service_rate;
    CheckBox ckb_salon_service_is_price_from;
    CheckBox ckb_salon_service_active;
    EditText txt_salon_service_old_price;
    EditText txt_salon_service_discount;
    EditText txt_salon_service_detail;
    TextView lb_detail_service_nb_carac;
    Button btn_salon_service_save;

    Activity mActivity;
    Context mContext;
    SalonServiceService salonService;
    /**
     * Defaults to "-1", so a missing id never triggers the fetch in onCreate, which needs the id
     * to parse to a number above zero.
     */
    String idSalonService;
    /**
     * The single working copy of the service: getSalonServiceViewModel writes into it and returns
     * this same object, so the DTO given to the save task is this instance.
     */
    SalonServiceDto currentSalonService;
    TextView ad_salon_service_fiche_reviews;
    /**
     * Only read when opening the reviews screen, where it is passed on unchanged.
     */
    String idOwner;

    /**
     * Runs before onCreate, so the views stay null until instanceComponent binds them; mActivity
     * and mContext both point at this activity so the anonymous listeners and inner tasks can
     * reach it.
     */
    public SalonServiceFicheActivity() {
        this.mActivity = this;
        this.mContext = this;
        this.salonService = new SalonServiceService();
        this.idSalonService = "-1";
        this.currentSalonService = null;
        this.ckb_salon_service_is_price_from = null;
        this.ad_salon_service_fiche_reviews = null;
        idOwner = "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_salon_service_fiche);

        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setDisplayShowHomeEnabled(true);

        Bundle extras = getIntent().getExtras();
        try {
            // With no extras bundle at all, the call throws and the empty catch keeps the "-1"
            // default.
            this.idSalonService = extras.getString("idSalonService");
        } catch (Exception ex) {
        }

        try {
            // Same lookup as above, but a failure here is printed and recorded instead of ignored.
            this.idOwner = extras.getString("idOwner");
        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.recordException(ex);
        }

        try {
            // A service passed in whole lets the screen skip the network fetch; if the stored
            // value is of another type, the cast throws and the field stays null.
            this.currentSalonService = (SalonServiceDto) extras.getSerializable("salonService");
        } catch (Exception ex) {
        }

        // Views must be bound before listeners are attached, and both must happen before the form
        // is filled, since initDataComponent writes into these views.
        this.instanceComponent();
        this.initEventsComponent();
        // The fetch runs only when no service came in the extras and the id parses to a positive
        // number, e.g. "12" gives 12 > 0; otherwise the form is filled at once from
        // currentSalonService.
        if (this.currentSalonService == null && Toolbox.TryParseInt(this.idSalonService, -1) > 0) {
            // loadSalonService waits on get(), so it runs on its own thread.
            new Thread(() -> loadSalonService(idSalonService)).start();
        } else {
            this.postLoadSalonService();
        }
    }

    private void initEventsComponent() {
        // Keeps the counter label in step with the detail text: 42 typed characters put "42" into
        // the nb_caracters_detail_service format string.
        this.txt_salon_service_detail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This also fires when initDataComponent sets the loaded detail text, so the
                // counter is right from the first display.
                lb_detail_service_nb_carac.setText(Toolbox.StringFormat(getString(R.string.nb_caracters_detail_service), s.length() + ""));
            }
        });

        this.txt_salon_service_old_price.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Old price and discount are not kept together: a typed old price empties the
                // discount field. setText("") fires the discount watcher in turn, which leaves an
                // emptied field alone.
                if (s.length() > 0 && !Toolbox.IsNullOrEmpty(txt_salon_service_discount.getText() + "")) {
                    txt_salon_service_discount.setText("");
                }
            }
        });

        this.txt_salon_service_discount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Mirror of the old price watcher: a typed discount empties the old price. Emptying
                // a field changes nothing, so the watchers do not undo each other.
                if (s.length() > 0 && !Toolbox.IsNullOrEmpty(txt_salon_service_old_price.getText() + "")) {
                    txt_salon_service_old_price.setText("");
                }
            }
        });

        // The reviews screen reads currentSalonService, so this click does nothing until the
        // service is loaded.
        this.ad_salon_service_fiche_reviews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toolbox.preventTwoClick(v);
                if (currentSalonService == null) {
                    return;
                }
                // The intent carries the loaded service's own id rather than the idSalonService
                // extra, plus its name, rate and vote count for display; isVisibleMyVote is passed
                // as the int 0.
                Intent editIntent = new Intent(mActivity, VoteServiceActivity.class);
                editIntent.putExtra("idSalonService", currentSalonService.idSalonService);
                editIntent.putExtra("idOwner", idOwner);
                editIntent.putExtra("nameService", currentSalonService.nameService);
                editIntent.putExtra("rateService", currentSalonService.rate);
                editIntent.putExtra("nbRateService", currentSalonService.nbVote);
                editIntent.putExtra("isVisibleMyVote", 0);
                startActivity(editIntent);
            }
        });

        this.btn_salon_service_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toolbox.preventTwoClick(v);
                // The form is written back into currentSalonService, so nothing is sent until the
                // service is loaded.
                if (currentSalonService == null) {
                    return;
                }
                // Price, duration and detail are required; old price, discount and both checkboxes
                // may be left empty, and empty numbers become 0 in getSalonServiceViewModel.
                boolean isOkForm = !Toolbox.IsNullOrEmpty(Toolbox.getValueEditText(R.id.txt_salon_service_price, mActivity))
                        && !Toolbox.IsNullOrEmpty(Toolbox.getValueEditText(R.id.txt_salon_service_nbMinutes, mActivity))
                        && !Toolbox.IsNullOrEmpty(txt_salon_service_detail.getText() + "");

                if (!isOkForm) {
                    // Every error snackbar on this screen is anchored on the price-from checkbox
                    // view.
                    Toolbox.SnackbarError(mContext, ckb_salon_service_is_price_from, getString(R.string.field_required));
                } else if (!Toolbox.isConnected(mContext)) {
                    Toolbox.SnackbarError(mContext, ckb_salon_service_is_price_from, getString(R.string.error_connection_internet));
                } else {
                    // The keyboard is hidden and the progress bar is shown on the UI thread before
                    // the worker starts; SaveSalonServiceTask.onPostExecute hides the bar again.
                    Toolbox.hideKeyboard(mActivity);
                    showProgressBar();
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            // Reads the widget values from the worker thread and writes them into
                            // currentSalonService in place.
                            SalonServiceDto salonServiceDto = getSalonServiceViewModel();
                            // saveSalonService blocks on get() until the task finishes, which is
                            // why it runs on this worker thread and not on the UI thread.
                            saveSalonService(salonServiceDto);
                        }
                    };

                    new Thread(runnable).start();
                }
            }
        });
    }

    /**
     * progress_bar_load is not declared in this class; it is inherited from BaseActivity and bound
     * here along with the other views.
     */
    void instanceComponent() {
        this.progress_bar_load = (ProgressBar) findViewById(R.id.progress_bar_load);

        this.rb_fiche_service_rate = (RatingBar) findViewById(R.id.rb_fiche_service_rate);
        this.ad_salon_service_fiche_reviews = (TextView) findViewById(R.id.ad_salon_service_fiche_reviews);
        ckb_salon_service_is_price_from = (CheckBox) findViewById(R.id.ckb_salon_service_is_price_from);
        ckb_salon_service_active = (CheckBox) findViewById(R.id.ckb_salon_service_active);

        txt_salon_service_old_price = (EditText) findViewById(R.id.txt_salon_service_old_price);
        txt_salon_service_discount = (EditText) findViewById(R.id.txt_salon_service_discount);

        txt_salon_service_detail = (EditText) findViewById(R.id.txt_salon_service_detail);
        lb_detail_service_nb_carac = (TextView) findViewById(R.id.lb_detail_service_nb_carac);

        btn_salon_service_save = (Button) findViewById(R.id.btn_salon_service_save);
    }

    /**
     * Fills the form from currentSalonService, so that field must already be set when this is
     * called.
     */
    void initDataComponent() {
        // The type category name comes from the local DALTypeCategory store, which is opened and
        // closed around this single lookup; an unparsable idTypeCategory becomes 0, and a missing
        // row shows an empty name.
        DALTypeCategory dalTypeCategory = new DALTypeCategory(mContext);
        dalTypeCategory.open();
        TypeCategory typeCategory = dalTypeCategory.getTypeCategoryByidTypeCategoryVal(Toolbox.TryParseInt(this.currentSalonService.idTypeCategory, 0));
        String typeCategoryName = typeCategory != null ? typeCategory.getName() : "";
        dalTypeCategory.close();

        Toolbox.setValueTextView(R.id.lb_currency, mActivity, Toolbox.currency);
        Toolbox.setValueTextView(R.id.lb_fiche_service_rate, mActivity, Toolbox.getRateUI(currentSalonService.rate));
        Toolbox.setValueTextView(R.id.lb_fiche_service_nb_vote, mActivity, Toolbox.getNbVoteWithReviewsUI(currentSalonService.nbVote, mContext.getString(R.string.review), mContext.getString(R.string.no_reviews_full)));
        rb_fiche_service_rate.setRating(currentSalonService.rate);
        // active and isMinPrice are bytes; only the value 1 checks the box, and any other value
        // leaves it unchecked.
        ckb_salon_service_active.setChecked(currentSalonService.active == 1);
        Toolbox.setValueEditText(R.id.txt_salon_service_price, mActivity, currentSalonService.price + "");

        // A zero old price or discount leaves its field empty instead of showing 0. If both are
        // non-zero, e.g. 10 and 5, old price is set first, then setting the discount fires its
        // watcher, which clears the old price, so only the discount is shown.
        if (!Toolbox.IsNullOrEmpty(currentSalonService.oldPrice + "") && currentSalonService.oldPrice != 0) {
            txt_salon_service_old_price.setText(currentSalonService.oldPrice + "");
        }

        if (!Toolbox.IsNullOrEmpty(currentSalonService.discount + "") && currentSalonService.discount != 0) {
            txt_salon_service_discount.setText(currentSalonService.discount + "");
        }

        // Setting the text fires the detail watcher, which updates the character counter.
        txt_salon_service_detail.setText(currentSalonService.detail);
        Toolbox.setValueEditText(R.id.txt_salon_service_nbMinutes, mActivity, currentSalonService.nbMinutes + "");
        Toolbox.setValueEditText(R.id.txt_salon_service_name_type_category, mActivity, typeCategoryName);
        Toolbox.setValueEditText(R.id.txt_salon_service_name_category, mActivity, currentSalonService.nameCategory);
        Toolbox.setValueEditText(R.id.txt_salon_service_name, mActivity, currentSalonService.nameService);
        ckb_salon_service_is_price_from.setChecked(currentSalonService.isMinPrice == 1 ? true : false);
    }

    /**
     * Copies the form into currentSalonService in place and returns that object; empty or
     * unparsable numbers fall back to 0, e.g. an empty discount gives 0f and "45" minutes gives
     * 45.
     */
    SalonServiceDto getSalonServiceViewModel() {
        // The checkbox states are stored as bytes, 1 for checked and 0 for unchecked, matching
        // what initDataComponent reads.
        currentSalonService.active = (byte) (ckb_salon_service_active.isChecked() ? 1 : 0);
        currentSalonService.isMinPrice = (byte) (ckb_salon_service_is_price_from.isChecked() ? 1 : 0);
        currentSalonService.price = Toolbox.TryParseFloat(Toolbox.getValueEditText(R.id.txt_salon_service_price, mActivity), 0);
        currentSalonService.oldPrice = Toolbox.TryParseFloat(txt_salon_service_old_price.getText() + "", 0);
        currentSalonService.discount = Toolbox.TryParseFloat(txt_salon_service_discount.getText() + "", 0);
        currentSalonService.detail = txt_salon_service_detail.getText() + "";
        currentSalonService.nbMinutes = Toolbox.TryParseInt(Toolbox.getValueEditText(R.id.txt_salon_service_nbMinutes, mActivity), 0);
        return currentSalonService;
    }

    /**
     * get() blocks the calling thread until doInBackground has finished; failures are only printed
     * and recorded, leaving the screen as it is.
     */
    private void loadSalonService(String idService) {
        GetSalonServiceTask getSalonServiceTask = new GetSalonServiceTask(idService);
        try {
            getSalonServiceTask.execute((Void) null).get();
        } catch (ExecutionException ex) {
            ex.printStackTrace();
            Crashlytics.recordException(ex);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
            Crashlytics.recordException(ex);
        }
    }

    /**
     * Follows the same blocking pattern as loadSalonService, and also catches any other exception
     * so the worker thread ends quietly.
     */
    private void saveSalonService(SalonServiceDto salonServiceDto) {
        SaveSalonServiceTask saveSalonServiceTask = new SaveSalonServiceTask(salonServiceDto);
        try {
            // The result is not read. The saved message and the list reload flag follow the
            // server's success answer.
            String result = saveSalonServiceTask.execute((Void) null).get();
        } catch (ExecutionException ex) {
            ex.printStackTrace();
            Crashlytics.recordException(ex);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
            Crashlytics.recordException(ex);
        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.recordException(ex);
        }
    }

    /**
     * The single point where the form is filled, reached from onCreate and from the fetch task
     * once a service is loaded.
     */
    private void postLoadSalonService() {
        this.initDataComponent();
    }

    /**
     * The up arrow in the action bar behaves like the back button.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Fetches one service by id and then, if it was loaded, fills the form from currentSalonService.
     */
    public class GetSalonServiceTask extends AsyncTask<Void, Void, Void> {

        /**
         * The id to fetch, fixed when the task is built.
         */
        private final String mIdSalonService;

        GetSalonServiceTask(String idSalonService) {
            this.mIdSalonService = idSalonService;
        }

        /**
         * A connection failure shows the internet error snackbar, while any other failure is
         * printed and recorded.
         */
        @Override
        protected Void doInBackground(Void... params) {
            try {
                // On any failure currentSalonService stays null, and onPostExecute leaves the
                // form empty.
                currentSalonService = salonService.getSalonServiceById(mIdSalonService);
            } catch (HttpHostConnectException ex) {
                ex.printStackTrace();
                Toolbox.SnackbarError(mContext, ckb_salon_service_is_price_from, getString(R.string.error_connection_internet));
            } catch (Exception ex) {
                ex.printStackTrace();
                Crashlytics.recordException(ex);
            }

            return null;
        }

        /**
         * Hides the progress bar whatever the fetch outcome, then fills the form only when a
         * service came back.
         */
        @Override
        protected void onPostExecute(final Void success) {
            super.onPostExecute(success);
            hideProgressBar();
            if (currentSalonService != null) {
                postLoadSalonService();
            }
        }
    }

    /**
     * Sends the DTO through UpdateSalonService with a JSON response handler; the handler
     * callbacks, not the task's return value, decide whether the screen closes or shows an error.
     */
    public class SaveSalonServiceTask extends AsyncTask<Void, Void, String> {

        private final SalonServiceDto mSalonServiceDto;

        SaveSalonServiceTask(SalonServiceDto salonServiceDto) {
            this.mSalonServiceDto = salonServiceDto;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            // Connectivity is checked again here, since it was last checked on the click, before
            // the worker started.
            if (!Toolbox.isConnected(mContext)) {
                Toolbox.SnackbarError(mContext, ckb_salon_service_is_price_from, getString(R.string.error_connection_internet));
            } else {
                JsonHttpResponseHandler httpResponse = new JsonHttpResponseHandler() {
                    @Override
                    public boolean getUseSynchronousMode() {
                        return false;
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        // A save counts as successful only when the parsed reply has a non-null
                        // Id; a null parse result takes the error branch too.
                        ResponseIdDto responseIdDto = Toolbox.getGson().fromJson(response.toString(), ResponseIdDto.class);
                        try {
                            if (responseIdDto != null && responseIdDto.Id != null) {
                                Toolbox.SnackbarInformation(mContext, ckb_salon_service_is_price_from, getString(R.string.saved_data));
                                // This static flag tells SalonServiceActivityList to reload its
                                // services when it is shown again.
                                SalonServiceActivityList.reloadSalonServicesList = true;
                                mActivity.finish();
                            } else {
                                // A reply without an Id is recorded with the current user id, and
                                // a server error dialog is posted to the UI thread, skipped if the
                                // activity is already finishing.
                                Crashlytics.recordException(Toolbox.getExceptionFromMessage("CreateSalonServiceTask: idUser: " + Toolbox.currentIdUser + " -> responseIdDto.Id == null"));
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
                        } catch (Exception ex) {
                            Crashlytics.recordException(ex);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        // Failures are only recorded, then passed on to the base handler.
                        Crashlytics.recordException(Toolbox.getExceptionFromMessage(Toolbox.getOnFailureErrorMessage(responseString)));
                        super.onFailure(statusCode, headers, responseString, throwable);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        // When the server sent no error body, the recorded message falls back to a
                        // fixed label.
                        Crashlytics.recordException(Toolbox.getExceptionFromMessage(Toolbox.getOnFailureErrorMessage(errorResponse == null ? "SalonServiceNewActivity.CreateSalonServiceTask" : errorResponse.toString())));
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                    }

                };
                try {
                    // Errors thrown while sending are split: connection errors are shown to the
                    // user, and all others are recorded.
                    salonService.UpdateSalonService(mSalonServiceDto, httpResponse);
                } catch (HttpHostConnectException ex) {
                    ex.printStackTrace();
                    Toolbox.SnackbarError(mContext, ckb_salon_service_is_price_from, getString(R.string.error_connection_internet));
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Crashlytics.recordException(ex);
                }
            }


            // Always returns an empty string; saveSalonService does not use it.
            return "";
        }

        /**
         * Hides the progress bar shown by the save click once doInBackground returns, whatever the
         * outcome.
         */
        @Override
        protected void onPostExecute(final String result) {
            super.onPostExecute(result);
            hideProgressBar();
        }
    }
}
