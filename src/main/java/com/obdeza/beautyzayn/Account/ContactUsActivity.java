/*
 * Sends a contact message from the signed-in user. The click handler checks both fields, builds a
 * ContactUsDto from the input and the stored user, shows the progress bar, and then runs
 * SendContactUsTask on a new thread, waiting for it there. The task passes the DTO to
 * UserService.SendContactUs together with an asynchronous JSON handler. The handler's success
 * callback shows a confirmation and finishes the activity, and each failure callback records an
 * exception to Crashlytics. onPostExecute hides the progress bar once the request has been handed
 * off, not when the reply arrives.
 */
package com.obdeza.beautyzayn.Account;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.obdeza.beautyzayn.Dto.ResponseIdDto;
import com.obdeza.beautyzayn.Dto.UserDto;
import com.obdeza.beautyzayn.R;
import com.obdeza.beautyzayn.Service.UserService;
import com.obdeza.beautyzayn.Share.AppPref;
import com.obdeza.beautyzayn.Share.BaseActivity;
import com.obdeza.beautyzayn.Share.ContactUsDto;
import com.obdeza.beautyzayn.Tools.Toolbox;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.conn.HttpHostConnectException;

import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactUsActivity extends BaseActivity {
    private UserService userService = new UserService();
    EditText txt_contact_us_subject = null;
    EditText txt_contact_us_message = null;
    Button btn_contact_us_send = null;
    /**
     * Both fields refer to this activity, so the anonymous listener and task classes can reach it.
     */
    Context mContext = this;
    Activity mActivity = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        // The up arrow enabled here is handled by onSupportNavigateUp.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        try {
            this.txt_contact_us_subject = (EditText) findViewById(R.id.txt_contact_us_subject);
            this.txt_contact_us_message = (EditText) findViewById(R.id.txt_contact_us_message);
            this.btn_contact_us_send = (Button) findViewById(R.id.btn_contact_us_send);
            this.progress_bar_load = (ProgressBar) findViewById(R.id.progress_bar_load);
            this.btn_contact_us_send.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Old errors are cleared on each click so that only current problems are
                    // shown.
                    txt_contact_us_subject.setError(null);
                    txt_contact_us_message.setError(null);
                    // Concatenating with "" turns the Editable into a String, which is empty when
                    // nothing was typed.
                    String user_subject = "" + txt_contact_us_subject.getText();
                    String user_message = "" + txt_contact_us_message.getText();
                    // Both fields are checked before deciding, so each empty field gets its own
                    // error on the same click.
                    boolean cancel = false;
                    if (TextUtils.isEmpty(user_subject)) {
                        txt_contact_us_subject.setError(getString(R.string.error_field_required));
                        cancel = true;
                    }
                    if (TextUtils.isEmpty(user_message)) {
                        txt_contact_us_message.setError(getString(R.string.error_field_required));
                        cancel = true;
                    }
                    if (!cancel) {
                        final ContactUsDto contactUsDto = new ContactUsDto();
                        // The stored user supplies the sender's email (its login) and full name,
                        // while fromId is Toolbox.currentIdUser converted to text.
                        UserDto userDto = AppPref.getPrefUser(mContext);
                        contactUsDto.subject = user_subject;
                        contactUsDto.message = user_message;
                        contactUsDto.fromId = Toolbox.currentIdUser + "";
                        contactUsDto.fromEmail = userDto.login;
                        contactUsDto.name = userDto.firstName + " " + userDto.lastName;
                        Toolbox.hideKeyboard(mActivity);
                        showProgressBar();
                        // get() blocks until the task finishes, so the wait happens on this new
                        // thread rather than on the UI thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                SendContactUsTask contactUsTask = new SendContactUsTask(contactUsDto);
                                try {
                                    contactUsTask.execute((Void) null).get();
                                } catch (ExecutionException e) {
                                    e.printStackTrace();
                                    Crashlytics.recordException(e);
                                } catch (InterruptedException e2) {
                                    e2.printStackTrace();
                                    Crashlytics.recordException(e2);
                                }
                            }
                        }).start();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            this.Crashlytics.recordException(e);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow behaves like the Back button.
        onBackPressed();
        return true;
    }

    /**
     * Sends one ContactUsDto through UserService. The actual outcome is handled in the response
     * callbacks, not through the task's Boolean result.
     */
    public class SendContactUsTask extends AsyncTask<Void, Void, Boolean> {
        private final ContactUsDto mContactUsDto;

        SendContactUsTask(ContactUsDto contactUsDto) {
            this.mContactUsDto = contactUsDto;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // When offline, the task shows the connection snackbar and returns without sending
            // anything.
            if (!Toolbox.isConnected(mContext)) {
                Toolbox.SnackbarError(mContext, txt_contact_us_subject, getString(R.string.error_connection_internet));
                return false;
            }
            try {
                JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        // A failure with a plain-text body records an exception built from that
                        // text.
                        Crashlytics.recordException(Toolbox.getExceptionFromMessage(Toolbox.getOnFailureErrorMessage(responseString)));
                        super.onFailure(statusCode, headers, responseString, throwable);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        String errorMessage;
                        // When no JSON error body arrives, the class and task name is recorded
                        // instead, so the failure is still logged.
                        if (errorResponse == null) {
                            errorMessage = "ContactUserActivity.SendContactUsTask";
                        } else {
                            errorMessage = errorResponse.toString();
                        }
                        Crashlytics.recordException(Toolbox.getExceptionFromMessage(Toolbox.getOnFailureErrorMessage(errorMessage)));
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        ResponseIdDto returnRespose = Toolbox.getGson().fromJson(response.toString(), ResponseIdDto.class);
                        // Only a JSON object reply counts as success: it shows the sent message
                        // and closes the screen. A JSON array reply does nothing.
                        Toolbox.SnackbarInformation(mContext, txt_contact_us_subject, getString(R.string.message_is_sent));
                        mActivity.finish();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                    }

                    // Returning false makes the callbacks asynchronous, so SendContactUs returns
                    // before the server answers and these callbacks run later.
                    @Override
                    public boolean getUseSynchronousMode() {
                        return false;
                    }
                };
                userService.SendContactUs(this.mContactUsDto, responseHandler);
                return false;
            } catch (HttpHostConnectException e) {
                e.printStackTrace();
                Toolbox.SnackbarError(mContext, txt_contact_us_subject, getString(R.string.error_connection_internet));
                return false;
            } catch (Exception e2) {
                e2.printStackTrace();
                Crashlytics.recordException(e2);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            // Hides the bar that the click handler showed with showProgressBar.
            hideProgressBar();
        }

        @Override
        protected void onCancelled() {
        }
    }
}
