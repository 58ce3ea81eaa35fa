/*
 * Shows a salon's validity screen: onCreate reads the salon id and expiration date from the
 * launching intent, binds the validity spinner and expiration label, then calls initDataComponent,
 * which leaves them unfilled. Extending validity goes through extendValiditySalon, which runs
 * ExtendValiditySalonTask and waits for it before showing an information snackbar. The task checks
 * connectivity, then hands SalonService a JSON handler whose failure callbacks report to
 * Crashlytics and whose success callbacks ignore the response. spnValidityList anchors every
 * snackbar, so instanceComponent has to run before any extension is requested.
 */
package com.obdeza.beautyzayn.Salon;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Spinner;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.obdeza.beautyzayn.R;
import com.obdeza.beautyzayn.Service.SalonService;
import com.obdeza.beautyzayn.Share.BaseActivity;
import com.obdeza.beautyzayn.Tools.Toolbox;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.conn.HttpHostConnectException;

import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONObject;

public class SalonFicheValidityActivity extends BaseActivity {

    /**
     * mActivity and mContext both point at this activity, so the inner task and handler can reach
     * it without a qualified this.
     */
    Activity mActivity = this;
    Context mContext = this;
    SalonService salonService = new SalonService();

    Spinner spnValidityList = null;
    TextView salon_fiche_date_expiration = null;
    /**
     * Stays empty only if reading the extra throws; a missing key sets it to null instead.
     */
    String dateExpiration = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_salon_fiche_validity);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        Bundle extras = getIntent().getExtras();

        // Keeps "0" only when reading throws, for example when the intent carries no extras and
        // extras is null; an absent key yields null.
        String idSalon = "0";
        try {
            idSalon = extras.getString("idSalon");
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.recordException(e);
        }
        try {
            dateExpiration = extras.getString("dateExpiration");
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.recordException(e);
        }
        // Both setup steps share one try, so a failure while binding views also skips
        // initDataComponent.
        try {
            instanceComponent();
            initDataComponent();
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.recordException(e);
        }

        Toolbox.TryParseInt(idSalon, 0);
    }

    /**
     * get() returns once doInBackground has handed the request to the service, not when the server
     * answers, because the handler is asynchronous. The snackbar shows after an offline early
     * return as well; on ExecutionException or InterruptedException it is skipped.
     */
    private void extendValiditySalon(int idSalon, int idTypeExtend) {
        ExtendValiditySalonTask mExtendValiditySalonTask = new ExtendValiditySalonTask(idSalon, idTypeExtend);
        try {
            mExtendValiditySalonTask.execute((Void) null).get();
            Toolbox.SnackbarInformation(mContext, spnValidityList, getString(R.string.extend_validity_car));
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * The ids are fixed at construction and doInBackground always returns an empty string, so the
     * server's response can only reach the handler callbacks.
     */
    public class ExtendValiditySalonTask extends AsyncTask<Void, Void, String> {
        private final int mIdSalon;
        private final int mIdTypeExtend;

        ExtendValiditySalonTask(int idSalon, int idTypeExtend) {
            mIdSalon = idSalon;
            mIdTypeExtend = idTypeExtend;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            // The connectivity check comes first, so no handler or request is built while offline.
            if (!Toolbox.isConnected(mContext)) {
                Toolbox.SnackbarError(mContext, spnValidityList, getString(R.string.error_connection_internet));
                return "";
            }
            JsonHttpResponseHandler handler = new JsonHttpResponseHandler() {
                @Override
                public boolean getUseSynchronousMode() {
                    return false;
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    Crashlytics.recordException(Toolbox.getExceptionFromMessage(Toolbox.getOnFailureErrorMessage(responseString)));
                    super.onFailure(statusCode, headers, responseString, throwable);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    // This fallback text is recorded when the server sent no JSON error body.
                    String onFailureMessage = "SalonFicheActivity.ExtendValiditySalonTask";
                    if (errorResponse != null)
                        onFailureMessage = errorResponse.toString();
                    Crashlytics.recordException(Toolbox.getExceptionFromMessage(Toolbox.getOnFailureErrorMessage(onFailureMessage)));
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                }
            };
            try {
                salonService.ExtendValiditySalon(mIdSalon, mIdTypeExtend, handler);
            } catch (HttpHostConnectException he) {
                he.printStackTrace();
                Toolbox.SnackbarError(mContext, spnValidityList, getString(R.string.error_connection_internet));
            } catch (Exception ex) {
                ex.printStackTrace();
                // Do NOT Record HttpHostConnectException
                Crashlytics.recordException(ex);
            }
            return "";
        }

        @Override
        protected void onPostExecute(final String value) {
            super.onPostExecute(value);
        }
    }

    /**
     * spnValidityList is the snackbar anchor, so it must be bound here before extendValiditySalon
     * runs.
     */
    void instanceComponent() {
        spnValidityList = (Spinner) findViewById(R.id.ddl_salon_fiche_id_validity);
        salon_fiche_date_expiration = (TextView) findViewById(R.id.salon_fiche_date_expiration);
    }

    void initDataComponent() {
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
