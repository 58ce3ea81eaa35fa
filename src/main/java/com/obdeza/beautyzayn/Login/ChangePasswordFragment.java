/*
 * Shows a dialog where a user enters a reset code and a new password to finish resetting a
 * forgotten password. The login is prefilled from the LoginForgetPassword preference. A tap on the
 * send button validates the fields in order and counts the attempt in preferences. While fewer
 * than three attempts have been made, it starts ChangePasswordTask. That task checks connectivity
 * and asks UserService to send the request with a JSON handler, whose callbacks turn the server's
 * response id into a message and decide whether the dialog closes.
 */
package com.obdeza.beautyzayn.Login;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.obdeza.beautyzayn.Dto.ResponseIdDto;
import com.obdeza.beautyzayn.R;
import com.obdeza.beautyzayn.Service.UserService;
import com.obdeza.beautyzayn.Share.AppPref;
import com.obdeza.beautyzayn.Share.ChangePasswordDto;
import com.obdeza.beautyzayn.Tools.Toolbox;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.conn.HttpHostConnectException;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChangePasswordFragment extends DialogFragment implements View.OnClickListener, TextWatcher {

    private UserService userService = new UserService();
    Context mContext = null;
    EditText etLoginChangePassword = null;
    EditText etCodeChangePassword = null;
    EditText etNewPassword = null;
    EditText etConfirmPassword = null;

    FirebaseCrashlytics Crashlytics = FirebaseCrashlytics.getInstance();

    /**
     * Read from preferences in onViewCreated. This value, not the edited text of the login field,
     * is what the request sends.
     */
    String loginForgetPassword = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept for the preference, message and snackbar calls below. The response callbacks also
        // cast it to Activity to check whether the host is finishing.
        mContext = getContext();
        return inflater.inflate(R.layout.fragment_change_password, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Back presses and outside touches cannot dismiss the dialog; only the close icon or a
        // server response closes it.
        setCancelable(false);
        loginForgetPassword = AppPref.getPreferenceValue(mContext, "LoginForgetPassword");
        Button bSend = view.findViewById(R.id.btSendPassword);
        ImageView ivClose = view.findViewById(R.id.ivClose);
        bSend.setOnClickListener(this);
        ivClose.setOnClickListener(this);
        etLoginChangePassword = view.findViewById(R.id.etLoginChangePassword);
        etCodeChangePassword = view.findViewById(R.id.etCodeChangePassword);
        etNewPassword = view.findViewById(R.id.etNewPassword);
        etConfirmPassword = view.findViewById(R.id.etConfirmPassword);

        etLoginChangePassword.setText(loginForgetPassword);
    }

    @Override
    public void onClick(View v) {
        Toolbox.preventTwoClick(v);
        switch (v.getId()) {

            case R.id.btSendPassword:

                // Checks run in order and stop at the first failure, which gets an error on its
                // own field. The login field must be non-empty even though its text is not sent.
                String login = etLoginChangePassword.getText().toString();
                String code = etCodeChangePassword.getText().toString();
                String newPassword = etNewPassword.getText().toString();
                String confirmPassword = etConfirmPassword.getText().toString();
                if (TextUtils.isEmpty(login)) {
                    etLoginChangePassword.setError(getString(R.string.error_must_reset_password));
                } else if (TextUtils.isEmpty(code)) {
                    etCodeChangePassword.setError(getString(R.string.error_field_required));

                } else if (TextUtils.isEmpty(newPassword)) {
                    etNewPassword.setError(getString(R.string.error_field_required));

                } else if (TextUtils.isEmpty(confirmPassword)) {
                    etConfirmPassword.setError(getString(R.string.error_field_required));

                } else if (!newPassword.equals(confirmPassword)) {
                    etConfirmPassword.setError(getString(R.string.error_invalid_password_copy));
                } else {
                    // The counter is raised and saved before the request goes out, so every
                    // attempt counts whatever its outcome. A stored 2 becomes 3 and a request is
                    // sent; the next tap reads 3 and only shows the code-expired message.
                    int attempts = AppPref.getCountAttemptsForgetPassword(mContext);
                    if (attempts < 3){
                        attempts = attempts+1;
                        AppPref.setCountAttemptsForgetPassword(mContext, attempts);
                        ChangePasswordDto changePassword = new ChangePasswordDto();
                        changePassword.login = loginForgetPassword;
                        changePassword.code = code;
                        changePassword.newPassword = newPassword;
                        callChangePasswordAPI(changePassword);
                    }else {
                        Toolbox.SendMessage(mContext, getString(R.string.code_expired), Toolbox.TypeDialogMessage.ERROR);
                    }
                }

                break;
            case R.id.ivClose:
                getDialog().dismiss(); //Close the modal Fragment
                break;
        }
    }

    /**
     * The DTO reaches the task through its constructor; execute runs doInBackground off the UI
     * thread with no parameters.
     */
    private void callChangePasswordAPI(ChangePasswordDto changePassword) {
        ChangePasswordTask mLoginTask = new ChangePasswordTask(changePassword);
        mLoginTask.execute((Void) null);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Sends one change-password request. Its Boolean result goes to onPostExecute, which does
     * nothing with it.
     */
    public class ChangePasswordTask extends AsyncTask<Void, Void, Boolean> {

        private final ChangePasswordDto mChangePassword;

        ChangePasswordTask(ChangePasswordDto changePassword) {
            mChangePassword = changePassword;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Without a connection, an error snackbar is shown on the code field and no
                // request is made.
                if (!Toolbox.isConnected(mContext)) {
                    Toolbox.SnackbarError(mContext, etCodeChangePassword, getString(R.string.error_connection_internet));
                    return false;
                }

                JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                        // The object response is parsed with Gson and Id decides the outcome. E002
                        // shows the code-expired error, and M002 shows the changed message and
                        // closes the dialog. Any other id closes the dialog directly, while a
                        // missing Id is recorded and shown as a server error.
                        ResponseIdDto responseIdDto = Toolbox.getGson().fromJson(response.toString(), ResponseIdDto.class);
                        try {
                            if (responseIdDto != null && responseIdDto.Id != null) {
                                if (responseIdDto.Id.equals("E002")) {
                                    // If the fragment is detached, getActivity() returns null; the
                                    // exception that follows is caught by the try around this
                                    // branch and recorded.
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // A message is shown only while the host activity is
                                            // not finishing. Each runnable catches its own
                                            // exceptions, because code that runs later on the UI
                                            // thread is outside the surrounding try.
                                            if(!((Activity) mContext).isFinishing())
                                            {
                                                try{
                                                    Toolbox.SendMessage(mContext, getString(R.string.code_expired), Toolbox.TypeDialogMessage.ERROR);
                                                }
                                                catch (Exception e) {
                                                    Crashlytics.recordException(e);
                                                }
                                            }
                                        }
                                    });

                                } else if (responseIdDto.Id.equals("M002")) {
                                    // Password changed
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!((Activity) mContext).isFinishing()) {
                                                try {
                                                    Toolbox.SendMessage(mContext, getString(R.string.password_changed), Toolbox.TypeDialogMessage.INFO);
                                                    getDialog().dismiss();
                                                } catch (Exception e) {
                                                    Crashlytics.recordException(e);
                                                }
                                            }
                                        }
                                    });
                                } else {
                                    // Any other id closes the dialog straight from the callback,
                                    // without runOnUiThread and without a message.
                                    getDialog().dismiss();
                                }

                            } else {
                                // The recorded message includes Toolbox.currentIdUser along with
                                // the missing-Id note.
                                Crashlytics.recordException(Toolbox.getExceptionFromMessage("ChangePasswordTask: idUser: " +Toolbox.currentIdUser +" -> responseIdDto.Id == null"));
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!((Activity) mContext).isFinishing()) {
                                            try{
                                                Toolbox.SendMessage(mContext, getString(R.string.error_server), Toolbox.TypeDialogMessage.ERROR);
                                            }
                                            catch (Exception e) {
                                                Crashlytics.recordException(e);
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
                    public void onSuccess(int statusCode, Header[] headers, JSONArray response) { }

                    @Override
                    public boolean getUseSynchronousMode() {
                        // Returning false keeps this handler in asynchronous mode.
                        return false;
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {

                        // For text failures, the response text is recorded before the default
                        // failure handling runs.
                        Crashlytics.recordException(Toolbox.getExceptionFromMessage(Toolbox.getOnFailureErrorMessage(response)));
                        super.onFailure(statusCode, headers, response, throwable);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                        // When the server sends no JSON body, the task's name is recorded;
                        // otherwise the body text is.
                        String err = "ChangePasswordFragment.ChangePasswordTask";
                        if (response != null)
                        {
                            err = response.toString();
                        }

                        Crashlytics.recordException(Toolbox.getExceptionFromMessage(Toolbox.getOnFailureErrorMessage(err)));
                        super.onFailure(statusCode, headers, throwable, response);
                    }
                };

                userService.ChangePassword(mChangePassword, responseHandler);
                // true means only that the request was handed to UserService; the outcome arrives
                // later in the handler callbacks.
                return true;
            } catch (HttpHostConnectException e) {
                e.printStackTrace();
                Toolbox.SnackbarError(mContext, etCodeChangePassword, getString(R.string.error_connection_internet));
            } catch (Exception ex) {
                ex.printStackTrace();
                Crashlytics.recordException(ex);
            }

            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {

        }

        @Override
        protected void onCancelled() {

        }
    }
}
