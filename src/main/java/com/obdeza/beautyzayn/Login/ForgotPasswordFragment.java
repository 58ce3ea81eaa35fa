/*
 * Sends a password-reset request for a login typed into a dialog and reacts to the server's
 * answer. A click on the send button checks the field, then starts ForgotPasswordTask. The task's
 * background step checks the network and hands the request to UserService with a reply handler.
 * That handler reads the reply's Id and, through runOnUi, moves on to ChangePasswordFragment,
 * marks the field with an error, or shows a server error. mContext and etLoginForgotPassword are
 * filled in when the view is built, and are read later by the task and the handler.
 */
package com.obdeza.beautyzayn.Login;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.obdeza.beautyzayn.Share.CodeMessage;
import com.obdeza.beautyzayn.Tools.Toolbox;
import com.obdeza.beautyzayn.Tools.ValidationData;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.conn.HttpHostConnectException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Asks the server to mail a reset code to the given login. Once the mail is sent, the login is
 * kept and the attempt count reset for ChangePasswordFragment, which then opens.
 */
public class ForgotPasswordFragment extends DialogFragment implements View.OnClickListener {

    private UserService userService = new UserService();
    /**
     * Set in onCreateView and used by the task and its reply handler, so it is only valid once the
     * view has been created.
     */
    Context mContext = null;
    EditText etLoginForgotPassword = null;

    FirebaseCrashlytics Crashlytics = FirebaseCrashlytics.getInstance();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getContext();
        return inflater.inflate(R.layout.fragment_forgot_password, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Button bSend = view.findViewById(R.id.btSendCode);
        ImageView ivClose = view.findViewById(R.id.ivClose);
        bSend.setOnClickListener(this);
        ivClose.setOnClickListener(this);
        etLoginForgotPassword = view.findViewById(R.id.etLoginForgotPassword);
    }

    @Override
    public void onClick(View v) {
        // Called ahead of the switch, so it covers the close icon as well as the send button.
        Toolbox.preventTwoClick(v);
        switch (v.getId()) {
            case R.id.btSendCode:
                String login = etLoginForgotPassword.getText().toString();
                if (TextUtils.isEmpty(login)) {
                    etLoginForgotPassword.setError(getString(R.string.error_field_required));
                } else if (!ValidationData.isEmailValid(login)) {
                    etLoginForgotPassword.setError(getString(R.string.error_invalid_email));
                } else {
                    // Each valid click starts a new task. The outcome comes back through the
                    // handler's callbacks, not through this call.
                    new ForgotPasswordTask(login).execute((Void) null);
                }
                break;
            case R.id.ivClose:
                getDialog().dismiss();
                break;
        }
    }

    /**
     * Runs on the UI thread while the host activity is still there.
     */
    private void runOnUi(Runnable action) {
        // The action is dropped when the fragment no longer has an activity or the activity is
        // finishing, so a late reply cannot touch a closed screen. An exception thrown inside the
        // action is sent to Crashlytics instead of ending the app.
        Activity activity = getActivity();
        if (activity != null)
            activity.runOnUiThread(() -> {
                if (!activity.isFinishing()) {
                    try {
                        action.run();
                    } catch (Exception e) {
                        Crashlytics.recordException(e);
                    }
                }
            });
    }

    /**
     * Issues the request off the UI thread. Its Boolean only tells whether the request was handed
     * to UserService, not how the server answered.
     */
    public class ForgotPasswordTask extends AsyncTask<Void, Void, Boolean> {

        private final String mLogin;

        ForgotPasswordTask(String login) {
            mLogin = login;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // With no connection it shows the internet error and returns false without calling
                // the server.
                if (!Toolbox.isConnected(mContext)) {
                    Toolbox.SnackbarError(mContext, etLoginForgotPassword, getString(R.string.error_connection_internet));
                    return false;
                }

                // Reply ids: "M001" the code was mailed, "E001" no such user.
                JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler() {
                    // The callbacks below switch to the UI thread through runOnUi before touching
                    // views or dialogs.
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        ResponseIdDto responseIdDto = Toolbox.getGson().fromJson(response.toString(), ResponseIdDto.class);
                        // Both named cases test for a null DTO first. Any other result, including
                        // a null Id, falls to the last branch.
                        if (responseIdDto != null && CodeMessage.SUCC_MAIL_SENT_FORGET_PASSWORD.equals(responseIdDto.Id)) {
                            runOnUi(() -> {
                                // The login and a zeroed attempt count are saved before the next
                                // dialog is shown. This dialog is dismissed only after the new one
                                // has been handed to the fragment manager.
                                AppPref.setPreferenceValue(mContext, "LoginForgetPassword", mLogin);
                                AppPref.setCountAttemptsForgetPassword(mContext, 0);
                                new ChangePasswordFragment().show(getFragmentManager(), "Change Password");
                                getDialog().dismiss();
                            });
                        } else if (responseIdDto != null && CodeMessage.ERR_USER_NOT_EXIST.equals(responseIdDto.Id)) {
                            runOnUi(() -> etLoginForgotPassword.setError(getString(R.string.error_user_not_exist)));
                        } else {
                            // The report includes the login. The user sees only the generic server
                            // error.
                            Crashlytics.recordException(Toolbox.getExceptionFromMessage("ForgotPasswordTask: " + mLogin + " -> responseIdDto.Id == null"));
                            runOnUi(() -> Toolbox.SendMessage(mContext, getString(R.string.error_server), Toolbox.TypeDialogMessage.ERROR));
                        }
                    }

                    // Replies that are a JSON array are ignored.
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONArray response) { }

                    @Override
                    public boolean getUseSynchronousMode() {
                        return false;
                    }

                    // HTTP failures are only recorded in Crashlytics; nothing is shown to the user
                    // and the dialog stays open.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                        Crashlytics.recordException(Toolbox.getExceptionFromMessage(Toolbox.getOnFailureErrorMessage(response)));
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                        // When the failure has no JSON body, the class and task name is reported
                        // instead.
                        Crashlytics.recordException(Toolbox.getExceptionFromMessage(Toolbox.getOnFailureErrorMessage(response == null ? "ForgotPasswordFragment.ForgotPasswordTask" : response.toString())));
                    }
                };

                // Returns as soon as the request is handed over; the reply arrives later through
                // responseHandler.
                userService.ForgetPassword(mLogin, getString(R.string.local_language), responseHandler);
                return true;
            } catch (HttpHostConnectException e) {
                e.printStackTrace();
                // A refused connection to the host gets the same internet error as the offline
                // check.
                Toolbox.SnackbarError(mContext, etLoginForgotPassword, getString(R.string.error_connection_internet));
            } catch (Exception ex) {
                ex.printStackTrace();
                // Any other failure is only recorded. Both catches fall through to return false.
                Crashlytics.recordException(ex);
            }
            return false;
        }
    }
}
