/*
 * Builds a new booking request for one salon and sends it to the server. onCreate fills a
 * RequestSalonDto from the "salon" and optional "reqSalon" intent extras and the stored user, then
 * wires the date, time and message inputs. The validate button copies those inputs into that same
 * DTO, which every handler shares. When the form is valid, a new thread runs sendRequest, which
 * executes SendRequestSalonTask and waits for it. The task posts the request through
 * RequestSalonService, and its response handler shows a duplicate, success or server-error dialog
 * on the UI thread; the progress bar shown before the thread starts is hidden in onPostExecute.
 */
package com.obdeza.beautyzayn.RequestSalon;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.obdeza.beautyzayn.Dto.RequestSalonDto;
import com.obdeza.beautyzayn.Dto.ResponseIdDto;
import com.obdeza.beautyzayn.Dto.SalonDto;
import com.obdeza.beautyzayn.R;
import com.obdeza.beautyzayn.Service.RequestSalonService;
import com.obdeza.beautyzayn.Share.AppPref;
import com.obdeza.beautyzayn.Share.BaseActivity;
import com.obdeza.beautyzayn.Tools.Toolbox;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.conn.HttpHostConnectException;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class RequestSalonNewActivity extends BaseActivity {

    /**
     * A single request object built up across onCreate and the validate click; every send passes
     * this same instance, so a second validation overwrites its fields.
     */
    RequestSalonDto requestAd = new RequestSalonDto();
    RequestSalonService requestAdService = new RequestSalonService();
    Context mContext = this;
    Activity mActivity = this;

    EditText txtRequest_ad_new_msg = null;
    EditText txt_request_ad_new_booking_date = null;
    EditText txt_request_ad_new_booking_time = null;
    LinearLayout ly_request_ad_new_bookingDate = null;
    TextView lb_req_ad_new_nb_carac;
    /**
     * Writes the picked day into the date field as text formatted by Toolbox.getStringDateFR; that
     * text is what is later sent as startDate.
     */
    private DatePickerDialog.OnDateSetListener dateStartPickerListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // The picker reports a zero-based month, hence the +1: picking 14 March gives
            // monthOfYear 2, so the date is formatted from day 14, month 3 and the year.
            String date = Toolbox.getStringDateFR(dayOfMonth, monthOfYear + 1, year);
            txt_request_ad_new_booking_date.setText(date);
        }
    };

    Button btnDisplayRequestService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_req_ad_new);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The caller must put a SalonDto under "salon"; its id and owner id are copied into the
        // request below.
        Intent intent = getIntent();
        Bundle b = intent.getExtras();
        SalonDto salon = new SalonDto();
        salon = (SalonDto) b.getSerializable("salon");

        // The "reqSalon" extra carries the services chosen earlier; any failure reading it is
        // recorded to Crashlytics and onCreate goes on with requestAd's own services list.
        try {
            RequestSalonDto reqSalon = (RequestSalonDto) b.getSerializable("reqSalon");
            requestAd.services = reqSalon.services;
        } catch (Exception ex) {
            Crashlytics.recordException(ex);
        }

        // idUserTo is the salon owner, so the request is addressed to whoever owns the salon; user
        // ids and status are stored as strings, hence the "" + conversions.
        requestAd.idSalon = salon.idSalon;
        requestAd.idUserFrom = "" + AppPref.getPrefUser(mContext).idUser;
        requestAd.idUserTo = salon.idOwner;
        requestAd.idStatus = "" + Toolbox.StatusRequestSalon.CREATED.getValue();

        progress_bar_load = (ProgressBar) findViewById(R.id.progress_bar_load);
        txtRequest_ad_new_msg = (EditText) findViewById(R.id.request_ad_new_msg);
        ly_request_ad_new_bookingDate = (LinearLayout) findViewById(R.id.ly_request_ad_new_bookingDate);
        txt_request_ad_new_booking_date = (EditText) findViewById(R.id.txt_request_ad_new_booking_date);
        txt_request_ad_new_booking_time = (EditText) findViewById(R.id.txt_request_ad_new_booking_time);
        btnDisplayRequestService = (Button) findViewById(R.id.btnDisplayRequestService);
        lb_req_ad_new_nb_carac = (TextView) findViewById(R.id.lb_req_ad_new_nb_carac);

        // The button label shows how many services are selected, e.g. "(3)" for three.
        btnDisplayRequestService.setText("(" + requestAd.services.size() + ")");

        Date date = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int year = cal.get(Calendar.YEAR);
        // month is made one-based here and turned back to zero-based (month - 1) for the dialog,
        // so the picker opens on today.
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dateStartPickerDialog = new DatePickerDialog(mContext,
                dateStartPickerListener, year, month - 1, day);


        DatePicker dpStartDatePicker = dateStartPickerDialog.getDatePicker();
        // The dialog offers no day before the current moment, so a past booking date cannot be
        // picked.
        dateStartPickerDialog.getDatePicker().setMinDate(System.currentTimeMillis());

        txt_request_ad_new_booking_date.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dateStartPickerDialog.show();
            }
        });

        // Tapping the whole row or the field itself opens the same dialog instance.
        ly_request_ad_new_bookingDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dateStartPickerDialog.show();
            }
        });

        TimePickerDialog.OnTimeSetListener listener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Shown as hour, colon, minute, each part passed through Toolbox.getHourTimeUI.
                txt_request_ad_new_booking_time.setText(Toolbox.getHourTimeUI(hourOfDay) + ":" + Toolbox.getHourTimeUI(minute));
            }
        };

        // Opens at 00:00 in 24-hour mode rather than at the current time.
        TimePickerDialog timePickerDialog = new TimePickerDialog(mContext, listener, 0, 0, true);

        txt_request_ad_new_booking_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timePickerDialog.show();
            }
        });

        Button validateButton = (Button) findViewById(R.id.btnRequestSalon_new_validate);

        //region ------- Message length ------
        txtRequest_ad_new_msg.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter only displays the length against 255, e.g. "12 / 255"; the
                // validation below does not check it.
                lb_req_ad_new_nb_carac.setText(s.length() + " / 255");
            }
        });
        //endregion

        //region ------- Display request services -----
        btnDisplayRequestService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Toolbox.preventTwoClick(view);

                Toolbox.showRequestServiceList(mContext, requestAd.services);


            }
        });
        //endregion

        validateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Toolbox.preventTwoClick(view);

                boolean cancel = false;

                // Reset errors.
                txtRequest_ad_new_msg.setError(null);

                // "" + getText() turns each Editable into a String; an empty field gives "", which
                // IsNullOrEmpty then rejects. The time is read but not validated, so an empty time
                // is sent as "".
                requestAd.startDate = "" + txt_request_ad_new_booking_date.getText();
                requestAd.startTime = "" + txt_request_ad_new_booking_time.getText();
                requestAd.message = "" + txtRequest_ad_new_msg.getText();

                // The creation timestamp is taken on each click, before validation.
                requestAd.dateC = Toolbox.getDateTime_JJ_MM_YYYY_HH_mm_ss();

                // Check for a valid start date.
                if (Toolbox.IsNullOrEmpty(requestAd.startDate)) {
                    txt_request_ad_new_booking_date.setError(getString(R.string.field_required));
                    cancel = true;
                }

                // Check for a valid message
                if (Toolbox.IsNullOrEmpty(requestAd.message)) {
                    txtRequest_ad_new_msg.setError(getString(R.string.field_required));
                    cancel = true;
                }


                // Both checks run before this decision so both fields can show their errors at
                // once.
                if (!cancel) {
                    Toolbox.hideKeyboard(mActivity);
                    showProgressBar();

                    // sendRequest blocks on the task's get(), so it runs on its own thread to keep
                    // the UI thread free.
                    Runnable runnable = new Runnable() {
                        public void run() {
                            sendRequest(requestAd);
                        }
                    };

                    Thread backgroundThread = new Thread(runnable);
                    backgroundThread.start();
                }
            }
        });


    }

    /**
     * Executes the task and waits for doInBackground to return; the string it returns is always ""
     * and is not used. Exceptions from the wait are recorded, not rethrown.
     */
    private void sendRequest(RequestSalonDto requestSalonDto) {
        RequestSalonNewActivity.SendRequestSalonTask sendReq = new RequestSalonNewActivity.SendRequestSalonTask(requestSalonDto);
        try {
            String messageEmpty = sendReq.execute((Void) null).get();
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.recordException(e);
        }
    }

    /**
     * Shows an info dialog whose OK button finishes the given activity; dismissing the dialog any
     * other way leaves the activity open.
     */
    public static void OkAndFinishActivity(final Activity activity, final Context context, String title, String message) {

        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);

        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setIcon(activity.getResources().getDrawable(R.drawable.ic_info));
        dialog.setPositiveButton(context.getString(R.string.OK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                activity.finish();
            }
        });
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The action-bar up arrow acts as back; returning true marks the event handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * mRequestSalon is the same requestAd object, passed in by sendRequest.
     */
    public class SendRequestSalonTask extends AsyncTask<Void, Void, String> {

        private final RequestSalonDto mRequestSalon;

        SendRequestSalonTask(RequestSalonDto requestSalon) {
            mRequestSalon = requestSalon;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {

            // With no connection, a snackbar is shown and the method returns before any request is
            // made.
            if (!Toolbox.isConnected(mContext)) {
                Toolbox.SnackbarError(mContext, txtRequest_ad_new_msg, getString(R.string.error_connection_internet));
                return "";
            }

            // The server replies with an object holding an Id: an Id starting with E003 is shown
            // as a duplicate request, any other Id as sent, and a missing Id or reply is recorded
            // and shown as a server error.
            JsonHttpResponseHandler handler = new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                    ResponseIdDto responseIdDto = Toolbox.getGson().fromJson(response.toString(), ResponseIdDto.class);

                    try {

                        if (responseIdDto != null && responseIdDto.Id != null) {

                            if (responseIdDto.Id.startsWith("E003")) {

                                // Dialog work is posted to the main thread and skipped when the
                                // activity is already finishing, so no dialog is attached to a
                                // closing window.
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        if (!((Activity) mContext).isFinishing()) {
                                            try {
                                                Toolbox.SendMessage(mContext, getString(R.string.duplicate_request), Toolbox.TypeDialogMessage.ERROR);
                                            } catch (Exception ex) {
                                                Crashlytics.recordException(ex);
                                            }

                                        }
                                    }
                                });

                            } else {

                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        if (!((Activity) mContext).isFinishing()) {
                                            try {
                                                Toolbox.OkAndFinishActivity(mActivity, mContext, getString(R.string.information), getString(R.string.request_is_sent));
                                            } catch (Exception ex) {
                                                Crashlytics.recordException(ex);
                                            }

                                        }
                                    }
                                });
                            }
                        } else {
                            // Recorded with the current user id so the empty reply can be traced.
                            Crashlytics.recordException(Toolbox.getExceptionFromMessage("SendRequestSalonTask: idUser: " + Toolbox.currentIdUser + " -> responseIdDto.Id == null"));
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
                    // Failures are only recorded and passed to the library's default handling; no
                    // message is shown to the user.
                    Crashlytics.recordException(Toolbox.getExceptionFromMessage(Toolbox.getOnFailureErrorMessage(responseString)));
                    super.onFailure(statusCode, headers, responseString, throwable);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    // When the error body is null, the task name is recorded in its place.
                    Crashlytics.recordException(Toolbox.getExceptionFromMessage(Toolbox.getOnFailureErrorMessage(errorResponse == null ? "RequestSalonNewActivity.SendRequestSalonTask" : errorResponse.toString())));
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                }

                @Override
                public boolean getUseSynchronousMode() {
                    return false;
                }

                // Array replies are ignored.
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                }
            };

            try {
                // The request is sent with the app's language string, and the handler above
                // receives the reply.
                requestAdService.SendRequestSalon(getString(R.string.local_language), mRequestSalon, handler);
            } catch (HttpHostConnectException ex) {
                ex.printStackTrace();
                Toolbox.SnackbarError(mContext, txtRequest_ad_new_msg, getString(R.string.error_connection_internet));
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.recordException(e);
            }

            // Always returns ""; the caller does not use the value.
            return "";
        }

        /**
         * Exécutions qui suivent le traitement de l'accès au service WEB
         */
        @Override
        protected void onPostExecute(final String result) {

            super.onPostExecute(result);

            // Hides the progress bar shown by the validate click, once doInBackground has
            // returned.
            hideProgressBar();
        }

    }
}
