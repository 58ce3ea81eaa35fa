/*
 * Runs the sign-in screen: a user signs in with email and password or through Facebook, and on
 * success the user is saved to preferences and the owner or customer navigation screen opens. The
 * password path goes from attemptLogin to UserLoginTask, which calls userService.login in the
 * background; its onPostExecute stores the user, pushes the Firebase token through
 * UserTokenFirebaseTask, loads favourites through GetSalonsFavoritesTask and moves on. The
 * Facebook path goes from the registered callback (fed by onActivityResult) to a Graph profile
 * request, then loginFacebook and UserLoginFacebookTask, whose response handler calls
 * onSuccessCreateAndLoginFacebok. Both paths share mUserDto and write the static
 * Toolbox.currentIdUser and TokenUser fields before any later request reads them.
 */
package com.obdeza.beautyzayn.Login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.obdeza.beautyzayn.Dto.ResponseIdDto;
import com.obdeza.beautyzayn.Dto.SalonDto;
import com.obdeza.beautyzayn.Dto.UserDto;
import com.obdeza.beautyzayn.Nav.AdsNavCustomerActivity;
import com.obdeza.beautyzayn.Nav.AdsNavOwnerActivity;
import com.obdeza.beautyzayn.R;
import com.obdeza.beautyzayn.Service.SalonService;
import com.obdeza.beautyzayn.Service.UserService;
import com.obdeza.beautyzayn.Share.AppConfig;
import com.obdeza.beautyzayn.Share.AppPref;
import com.obdeza.beautyzayn.Share.BaseActivity;
import com.obdeza.beautyzayn.Share.TokenUser;
import com.obdeza.beautyzayn.Tools.Toolbox;
import com.obdeza.beautyzayn.Tools.ValidationData;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.conn.HttpHostConnectException;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

    /**
     * Running login task, used to prevent concurrent login attempts.
     */
    private UserLoginTask mAuthTask = null;
    /**
     * User being signed in. Both login paths overwrite it with the server's answer, and Firebase
     * listeners read it later, so it must still hold that user when they run.
     */
    private UserDto mUserDto = null;

    // UI references.
    private AutoCompleteTextView mEmailView;
    private EditText mPasswordView;
    private View mLoginFormView;

    /**
     * mActivity and mContext both point at this activity. The inner tasks use mActivity to post
     * work to the UI thread and cast mContext back to Activity to check isFinishing.
     */
    private Activity mActivity = this;
    private Context mContext = this;

    private TextView tvForgotPass = null;
    /**
     * Shows the version label built in onCreate from a string resource, the environment and
     * versionName.
     */
    private TextView lb_help_version_value = null;

    /**
     * Used only by GetSalonsFavoritesTask to fetch the favourite salons for the signed-in user id.
     */
    SalonService salonService = new SalonService();
    /**
     * login returns a UserDto directly, while CreateAndLoginFacebook and UpdateTokenFirebase
     * report through a JsonHttpResponseHandler.
     */
    private UserService userService = new UserService();

    // ----- Facebook
    private static final String EMAIL = "email";

    /**
     * Must exist before registerCallback and must get every activity result (see
     * onActivityResult). Without that forwarding the Facebook callback below never runs.
     */
    private CallbackManager callbackManager;
    LoginButton loginButton = null;
    // -----

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        lb_help_version_value = (TextView)findViewById(R.id.lb_help_version_value);

        //--- Facebook
        callbackManager = CallbackManager.Factory.create();

        loginButton = (LoginButton)findViewById(R.id.login_button);
        // Requests email, public profile and location. The user may still refuse email, which the
        // Graph callback handles with a fallback login.
        loginButton.setPermissions(Arrays.asList(EMAIL, "public_profile", "user_location"));

        // Callback registration
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {

                // The lambda runs when the Graph reply arrives. On error it only logs, so no
                // progress bar is shown and the user stays on this screen.
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),
                    (jsonObject, response) -> {

                        if (response.getError() != null) {
                            Log.e(Toolbox.TAG, "ERROR: response.getError(): " + response.getError());
                        }
                        else {
                            String id = jsonObject.optString("id");
                            String firstName = jsonObject.optString("first_name");
                            String lastName = jsonObject.optString("last_name");
                            String gender = jsonObject.optString("gender");
                            String name = jsonObject.optString("name");
                            String email = jsonObject.optString("email");
                            String birthday = jsonObject.optString("birthday");
                            String userLocation = jsonObject.optString("location");

                            // No email shared by Facebook: build a login from the Facebook id
                            if (Toolbox.IsNullOrEmpty(email))
                                email = id + "@mail.example";

                            mUserDto = new UserDto();
                            mUserDto.birthday = birthday;
                            // Only the first letter is uppercased, so "jean" becomes "Jean", while
                            // the last name is fully uppercased, so "dupont" becomes "DUPONT".
                            // substring(0,1) needs a first name of at least one character.
                            mUserDto.firstName = firstName.substring(0,1).toUpperCase() + firstName.substring(1);
                            mUserDto.lastName = lastName.toUpperCase();
                            mUserDto.login = email;
                            // The fields from here on are fixed values sent with every Facebook
                            // sign-in. Only birthday, names, login and address come from the Graph
                            // reply.
                            mUserDto.sex = 2;
                            mUserDto.img = "";
                            mUserDto.isPro = 0;
                            mUserDto.isVisiblePhone = 1;
                            mUserDto.token = "";
                            mUserDto.active = 1;
                            mUserDto.address = userLocation;
                            mUserDto.aboutMe = "";
                            mUserDto.idCountry = 1;

                            // The progress bar is shown on the callback thread. loginFacebook runs
                            // on a new thread because it blocks on the task's get().
                            showProgressBar();
                            Runnable r = () -> loginFacebook(mUserDto);
                            new Thread(r).start();
                        }
                    });

                Bundle parameters = new Bundle();
                // The fields parameter picks which profile fields the Graph reply holds. Each
                // optString above reads one of these keys.
                parameters.putString("fields", "id,first_name,last_name,gender,name,email,birthday,location");
                request.setParameters(parameters);
                // Sends the request without blocking; the lambda above handles the reply.
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                // Cancelling only logs: no progress bar was shown yet and the form stays usable.
                Log.e(Toolbox.TAG, "login facebook Cancel!!");
            }

            @Override
            public void onError(FacebookException exception) {
                Log.e(Toolbox.TAG, "login facebook Error!! EXCEPTION: " + exception.getMessage() + " -> " + exception.getStackTrace());
                // A Facebook error is logged and reported to Crashlytics; the user stays on the
                // form.
                Crashlytics.recordException(exception);
            }
        });
        // ---------

        // Set up the login form.
        progress_bar_load = (ProgressBar)findViewById(R.id.progress_bar_load);
        // The email box is prefilled below from the "defaultLogin" extra when one is given.
        mEmailView = (AutoCompleteTextView) findViewById(R.id.email);
        mPasswordView = (EditText) findViewById(R.id.password);
        tvForgotPass = (TextView) findViewById(R.id.tvForgotPass);

        // Event pressed enter from keyboard
        mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // IME_ACTION_DONE covers the soft keyboard's Done key and IME_NULL the hardware
                // Enter key. Returning true consumes the event so the field does not act on it as
                // well.
                if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });

        // Event pressed text "forgot password" -> launch dialog box
        tvForgotPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blocks a second quick tap so the dialog is not opened twice.
                Toolbox.preventTwoClick(view);
                forgotPassword();
            }
        });

        // Just use to retrieve extra info
        Intent intent = getIntent();
        // getExtras is null when the activity starts without extras. The try blocks below swallow
        // the resulting exception, so the defaults "" and 0 remain.
        Bundle extras = intent.getExtras();
        String defaultLogin = "";
        int showValidateEmail = 0;

        // Extra read back to prefill the email box after this screen is opened with a known login.
        try {defaultLogin = extras.getString("defaultLogin");}
        catch (Exception ex){}

        try {showValidateEmail = extras.getInt("showValidateEmail");}
        catch (Exception ex){}

        // Display version
        String version = "";
        // If the package lookup fails the version is empty, so the label ends in a trailing "-"
        // after the environment.
        try {
            PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (Exception e) {
            version = "";
        }

        // The label is the localised version_login text, a space, the environment, "-" and
        // versionName.
        lb_help_version_value.setText(mContext.getString(R.string.version_login) + " " + AppConfig.getEnvironnement() + "-" + version);

        // Set up buttons
        Button btnSignIn = (Button) findViewById(R.id.btn_sign_in);
        Button btnSignUp = (Button) findViewById(R.id.btn_sign_up);

        btnSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each button blocks double taps before acting. attemptLogin also has its own
                // guard on mAuthTask.
                Toolbox.preventTwoClick(view);
                attemptLogin();
            }
        });

        btnSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toolbox.preventTwoClick(view);
                SignUp();
            }
        });

        // Login form container.
        mLoginFormView = findViewById(R.id.login_form);

        // Both fields are set explicitly so the form starts empty unless a default login was
        // passed.
        if (!Toolbox.IsNullOrEmpty(defaultLogin))
            mEmailView.setText(defaultLogin);
        else
            mEmailView.setText("");

        mPasswordView.setText("");

        // Google
        checkPlayServices(mActivity);
    }

    // ----- Facebook
    private void loginFacebook(UserDto mUserFacebookDto)
    {
        // Call WS login and get userDto
        UserLoginFacebookTask mAuthTaskF = new UserLoginFacebookTask(mUserFacebookDto);

        // execute().get() blocks this worker thread until doInBackground returns. doInBackground
        // only hands the DTO to the service with an asynchronous handler, so the sign-in outcome
        // arrives in that handler, not in get().
        try
        {
            mAuthTaskF.execute((Void) null).get();
        }
        catch (ExecutionException ex){ex.printStackTrace(); Crashlytics.recordException(ex);}
        catch (InterruptedException ex){ex.printStackTrace(); Crashlytics.recordException(ex);}
        catch (Exception ex){ex.printStackTrace(); Crashlytics.recordException(ex);}
    }
    // ---------

    /**
     * Show the forgot password dialog
     */
    private void forgotPassword() {
        // Shows ForgotPasswordFragment as a dialog under the tag "Forgot Password?".
        FragmentManager fm = getSupportFragmentManager();
        ForgotPasswordFragment forgotPasswordFragment = new ForgotPasswordFragment();
        forgotPasswordFragment.show(fm, "Forgot Password?");
    }

    /**
     * Go to Sign Up page
     */
    private void SignUp() {
        // Opens SignUpActivity on top of this screen without finishing it, so Back returns here.
        Intent intent = new Intent(mContext, SignUpActivity.class);
        startActivity(intent);
    }

    /*
        Attempts to sign in the account specified by the login form.
        If there are form errors (invalid email, missing fields, etc.), the
        errors are presented and no actual login attempt is made.
    */
    private void attemptLogin() {
        // Ignores new attempts while a UserLoginTask exists. The field is cleared again in the
        // task's onPostExecute and onCancelled.
        if (mAuthTask != null) {
            return;
        }

        // Reset errors.
        mEmailView.setError(null);
        mPasswordView.setError(null);

        // Store values at the time of the login attempt.
        final String email = mEmailView.getText().toString();
        // The texts are captured once so later edits do not change the credentials the background
        // task sends.
        final String password = mPasswordView.getText().toString();

        // Password is checked before email, so when both fail both errors show and focus ends on
        // the email box, since it was set last.
        boolean cancel = false;
        View focusView = null;

        // Valid Email and Password
        if (!TextUtils.isEmpty(password) && !ValidationData.isPasswordValid(password)) {
            mPasswordView.setError(getString(R.string.error_invalid_password));
            focusView = mPasswordView;
            cancel = true;
        }

        if (TextUtils.isEmpty(email)) {
            mEmailView.setError(getString(R.string.error_field_required));
            focusView = mEmailView;
            cancel = true;
        } else if (!ValidationData.isEmailValid(email)) {
            mEmailView.setError(getString(R.string.error_invalid_email));
            focusView = mEmailView;
            cancel = true;
        }

        // Valid OK
        if (cancel)
            focusView.requestFocus();

        // Connection
        else {
            // Hides the keyboard so the spinner and any error snackbar are visible.
            Toolbox.hideKeyboard(mActivity);

            // Show a progress spinner, and kick off a background task to perform the user login attempt.
            showProgressBar();

            // mAuthTask is assigned inside the runnable, so the guard at the top of this method
            // only sees the task once this thread has run.
            Runnable r = () -> {
                mAuthTask = new UserLoginTask(email, password);
                mAuthTask.execute((Void) null);
            };
            new Thread(r).start();
        }
    }

    /**
     * Completes a Facebook sign-in after the server returned a user with an id, in the same steps
     * as the password path. It sends users with no address to SocialUserActivity first. It may run
     * off the UI thread, so the progress bar is hidden through runOnUiThread before the activity
     * finishes.
     */
    private void onSuccessCreateAndLoginFacebok()
    {
        // The listener runs after the synchronous steps below, so the user is saved to preferences
        // twice, the second time with tokenF filled in.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        // If getting the Firebase id fails, no token is sent and nothing more
                        // happens here; the preferences saved below still hold the user.
                        if (!task.isSuccessful())
                            return;

                        // Get new Instance ID token
                        String tokenFirebase = task.getResult().getToken();

                        // Sends the token to the server in the background, keyed by the user id,
                        // and copies it onto the stored user.
                        new UserTokenFirebaseTask(mUserDto.idUser, tokenFirebase).execute((Void) null);
                        mUserDto.tokenF = tokenFirebase;

                        // Save User info to preferences
                        AppPref.setPrefUser(mContext, mUserDto);

                        // Configure the user id on logs
                        Crashlytics.setUserId(mUserDto.idUser + "");
                        // Tags crash reports with the user's login and full name so reports can be
                        // matched to accounts.
                        Crashlytics.setCustomKey("Email", mUserDto.login + "");
                        Crashlytics.setCustomKey("Name", mUserDto.firstName + " " + mUserDto.lastName + "");
                    }
                });

        // Get Favorites -------------
        GetSalonsFavoritesTask taskGSFT = new GetSalonsFavoritesTask(mUserDto.idUser + "");
        // Loads the user's favourite salons in the background and stores them in preferences. It
        // does not delay the screen change below.
        taskGSFT.execute((Void) null);
        // ---------------------------

        /* 0. USER LAUNCHED APPLICATION FROM SOCIAL NETWORKS
        ------------------------------------------------------------------------------------------------------------- */

        // 1. Save User info to preferences
        AppPref.setPrefUser(mContext, mUserDto);
        // 1. Re-initialize ForgetPassword
        AppPref.setPreferenceValue(mContext, "LoginForgetPassword", "");

        // 2. Set userId
        Toolbox.currentIdUser = mUserDto.idUser;

        // 3. Save User current location (Longitude, Latitude, Address) to preferences
        AppPref.setPrefLocationLongitude(mContext, Toolbox.TryParseDouble(mUserDto.lng, 0));
        // TryParseDouble falls back to 0, so a missing or non-numeric lat or lng is stored as 0.0.
        AppPref.setPrefLocationLatitude(mContext, Toolbox.TryParseDouble(mUserDto.lat, 0));
        AppPref.setPrefLocationAddress(mContext, mUserDto.address);

        // 4. Set to UnLoad so that the Activity will be loaded (OnLine Salons)
        AppPref.setSalonsOnlineLoaded(mContext, 0 + "");

        // 5. Start activity
        if (Toolbox.IsNullOrEmpty(mUserDto.address))
        {
            // An empty address, for example when Facebook shared no location, opens
            // SocialUserActivity instead of the main screens.
            Intent intentSU = new Intent(mContext, SocialUserActivity.class);
            startActivity(intentSU);
        }
        else
        {
            // The account mode comes from preferences. The Facebook response handler writes
            // CUSTOMER there just before calling this method.
            if (AppPref.getAccountModePref(mContext) == Toolbox.AccountMode.OWNER.getValue())
            {
                Intent intent = new Intent(mContext, AdsNavOwnerActivity.class);
                startActivity(intent);
            }
            else
            {
                Intent intent = new Intent(mContext, AdsNavCustomerActivity.class);
                startActivity(intent);
            }
        }
        // hideProgressBar is posted to the UI thread because this method is called from the HTTP
        // handler's callback.
        runOnUiThread(this::hideProgressBar);

        // Finishing removes the login screen, so Back from the next screen does not return here.
        finish();
    }

    /**
     * On Back Pressed from the device
     */
    @Override
    public void onBackPressed() {
        // Back asks for confirmation to leave the app instead of closing this screen.
        Toolbox.confirmExitApplication(mActivity, mContext);
    }

    // ----- Facebook
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each activity result is also handed to callbackManager so the Facebook login result
        // reaches the registered callback.
        super.onActivityResult(requestCode, resultCode, data);

        // Facebook
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
    // ---------

    // #region class UserLoginFacebookTask
    public class UserLoginFacebookTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Profile built from the Graph reply and sent as the request body to create or sign in the
         * account.
         */
        private final UserDto mUserFacebookDto;

        UserLoginFacebookTask(UserDto userDto) {
            mUserFacebookDto = userDto;
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            // The Boolean result stays false whatever happens. Success and failure are handled in
            // the handler callbacks below.
            Boolean isOk = false;

            // Offline: shows a snackbar and returns before any request is sent.
            boolean isConnected = Toolbox.isConnected(mContext);
            if (!isConnected){
                Toolbox.SnackbarError(mContext, mPasswordView, getString(R.string.error_connection_internet));
                return isOk;
            }

            try
            {
                // -- Login
                JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {
                    // Returning false requests asynchronous delivery of the callbacks. The
                    // callbacks still post UI work through runOnUiThread.
                    @Override
                    public boolean getUseSynchronousMode()
                    {
                        return false;
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                        mActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                if (!((Activity) mContext).isFinishing()) {
                                    try {
                                        hideProgressBar();
                                    }
                                    catch (Exception ex) {
                                        Crashlytics.recordException(ex);
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void onSuccess(final int statusCode, final Header[] headers, final JSONObject response) {

                        Gson gson = Toolbox.getGson();
                        // A missing or null idUser in the parsed user means the account could not
                        // be created or signed in.
                        mUserDto = gson.fromJson(response.toString(), UserDto.class);

                        try
                        {
                            // The account mode, current id and TokenUser values are set before
                            // onSuccessCreateAndLoginFacebok so the preferences and requests it
                            // starts see them.
                            if (mUserDto != null && mUserDto.idUser != null) {

                                // 0. Account mode is customer
                                AppPref.setAccountModePref(mContext, Toolbox.AccountMode.CUSTOMER.getValue());

                                // 1. Set idUser
                                Toolbox.currentIdUser = mUserDto.idUser;

                                // 2. Set Token
                                TokenUser.Login = mUserDto.login;
                                TokenUser.Token = mUserDto.token;

                                onSuccessCreateAndLoginFacebok();
                            }
                            else {
                                // An error occurred when creating user
                                Log.e(Toolbox.TAG, "jsonHttpResponseHandler: mUserDto == null");
                                // Reports the failure with the current user id in the message so
                                // the crash log can be matched to a session.
                                Crashlytics.recordException(Toolbox.getExceptionFromMessage("LoginActivity: idUser: " + Toolbox.currentIdUser + " -> responseIdDto.Id == null"));

                                // UI work is posted to the UI thread and skipped while the
                                // activity is finishing, so no dialog targets a closing window.
                                mActivity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        if (!((Activity) mContext).isFinishing()) {
                                            try {
                                                hideProgressBar();
                                                // Shows the generic server error as an error dialog
                                                // after hiding the spinner.
                                                Toolbox.SendMessage(mContext, getString(R.string.error_server), Toolbox.TypeDialogMessage.ERROR);
                                            }
                                            catch (Exception ex) {
                                                Crashlytics.recordException(ex);
                                            }
                                        }
                                    }
                                });
                            }
                        } catch(Exception ex)
                        {
                            Crashlytics.recordException(ex);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        // A plain-text failure body is reported to Crashlytics before the base
                        // handler runs; the spinner is then hidden on the UI thread.
                        Crashlytics.recordException(Toolbox.getExceptionFromMessage(responseString));
                        super.onFailure(statusCode, headers, responseString, throwable);
                        mActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                if (!((Activity) mContext).isFinishing()) {
                                    try {
                                        hideProgressBar();
                                    }
                                    catch (Exception ex) {
                                        Crashlytics.recordException(ex);
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(final int statusCode, final Header[] headers, final Throwable throwable, final JSONObject errorResponse) {
                        // For a JSON failure, errorResponse may be null. The message then uses
                        // "LoginActivity.UserLoginFacebookTask" in its place.
                        super.onFailure(statusCode, headers, throwable, errorResponse);

                        Log.e(Toolbox.TAG, "onFailure:" + Toolbox.getOnFailureErrorMessage(errorResponse == null ? "LoginActivity.UserLoginFacebookTask" : errorResponse.toString()));

                        Crashlytics.recordException(Toolbox.getExceptionFromMessage(Toolbox.getOnFailureErrorMessage(errorResponse != null ? errorResponse.toString() : "LoginActivity.UserLoginFacebookTask")));
                        mActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                if (!((Activity) mContext).isFinishing()) {
                                    try {
                                        hideProgressBar();
                                    }
                                    catch (Exception ex) {
                                        Crashlytics.recordException(ex);
                                    }
                                }
                            }
                        });

                        // FACEBOOK
                        // Logout and return to Login page
                        LoginManager.getInstance().logOut();
                        // After logging out of Facebook, a fresh LoginActivity is started and this
                        // one finished, so the next attempt starts from a clean Facebook session.
                        Intent i = new Intent(mContext, LoginActivity.class);
                        startActivity(i);
                        mActivity.finish();
                    }
                };
                // Hands the DTO and handler to the service; the outcome arrives in the callbacks
                // above.
                userService.CreateAndLoginFacebook(mUserFacebookDto, jsonHttpResponseHandler);
                // -----------
            }
            catch (HttpHostConnectException ex){
                // A connect failure to the host shows the same offline snackbar as the
                // connectivity check and hides the spinner.
                Log.e(Toolbox.TAG, "UserLoginFacebookTask: HttpHostConnectException: " + ex.getMessage() + " -> " + ex.getStackTrace());
                ex.printStackTrace();
                Toolbox.SnackbarError(mContext, mPasswordView, getString(R.string.error_connection_internet));
                hideProgressBar();
            }
            catch (Exception ex){
                Log.e(Toolbox.TAG, "UserLoginFacebookTask: Exception: " + ex.getMessage() + " -> " + ex.getStackTrace());
                ex.printStackTrace();
                // Any other exception while sending is logged, reported and ends with the spinner
                // hidden.
                Crashlytics.recordException(ex);
                hideProgressBar();
            }
            return isOk;
        }

        @Override
        protected void onCancelled() {
            // Cancelling the task hides the spinner shown in the Graph callback.
            hideProgressBar();
        }

        @Override
        protected void onPostExecute(final Boolean success) {

        }
    }
    // #endregion

    // #region class UserLoginTask
    public class UserLoginTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Credentials captured by attemptLogin when the task was created.
         */
        private final String mEmail;
        private final String mPassword;

        UserLoginTask(String email, String password) {
            mEmail = email;
            mPassword = password;
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            Boolean isValid = false;

            // Offline: shows a snackbar and returns false. onPostExecute then skips the
            // wrong-password error because it checks connectivity again.
            boolean isConnected = Toolbox.isConnected(mContext);
            if (!isConnected){
                Toolbox.SnackbarError(mContext, mPasswordView, getString(R.string.error_connection_internet));
                return isValid;
            }

            try
            {
                // -- Login
                mUserDto = userService.login(mEmail, mPassword);

                // A null result leaves isValid false. onPostExecute treats that as wrong
                // credentials when the device is online.
                if (mUserDto != null) {
                    isValid = true;

                    // Set idUser
                    Toolbox.currentIdUser = mUserDto.idUser;

                    // TokenUser.Login takes the email as typed, not the login field of the
                    // server's reply.
                    TokenUser.Login = mEmail;
                    TokenUser.Token = mUserDto.token;
                }
                // -----------
            }
            catch (HttpHostConnectException ex){
                ex.printStackTrace();
                Toolbox.SnackbarError(mContext, mPasswordView, getString(R.string.error_connection_internet));
            }
            catch (Exception ex){
                ex.printStackTrace();
                Crashlytics.recordException(ex);
            }
            return isValid;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Cleared first so a new attempt is allowed whatever the outcome below.
            mAuthTask = null;

            if (success)
            {
                // Get new Instance ID token
                FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        // If getting the Firebase id fails, it is logged with the cause and no
                        // token is sent. The sign-in itself still goes on below.
                        if (!task.isSuccessful()) {
                            Log.w(Toolbox.TAG, "getInstanceId failed", task.getException());
                            return;
                        }

                        // Get new Instance ID token
                        String tokenFirebase = task.getResult().getToken();

                        // Update TokenFirebase
                        new UserTokenFirebaseTask(mUserDto.idUser, tokenFirebase).execute((Void) null);
                        // The Firebase token is copied onto the user before it is saved again, so
                        // the stored user holds tokenF.
                        mUserDto.tokenF = tokenFirebase;

                        // Save User info to preferences
                        AppPref.setPrefUser(mContext, mUserDto);

                        // Configure the user id on logs
                        Crashlytics.setUserId(mUserDto.idUser + "");
                        Crashlytics.setCustomKey("Email", mUserDto.login + "");
                        Crashlytics.setCustomKey("Name", mUserDto.firstName + " " + mUserDto.lastName + "");
                    }
                });

                // Get Favorites -------------
                GetSalonsFavoritesTask taskGSFT = new GetSalonsFavoritesTask(mUserDto.idUser + "");
                // Favourites load in the background and are stored in preferences, in parallel
                // with the screen change below.
                taskGSFT.execute((Void) null);
                // ---------------------------

                // 1. Save User info to preferences
                AppPref.setPrefUser(mContext, mUserDto);
                // 1. Re-initialize ForgetPassword
                AppPref.setPreferenceValue(mContext, "LoginForgetPassword", "");

                // 2. Set userId
                Toolbox.currentIdUser = mUserDto.idUser;

                // 3. Save User current location (Longitude, Latitude, Address) to preferences
                AppPref.setPrefLocationLongitude(mContext, Toolbox.TryParseDouble(mUserDto.lng, 0));
                // Coordinates fall back to 0.0 when missing or not numeric, as in the Facebook
                // path.
                AppPref.setPrefLocationLatitude(mContext, Toolbox.TryParseDouble(mUserDto.lat, 0));
                AppPref.setPrefLocationAddress(mContext, mUserDto.address);

                // 4. Set to UnLoad so that the Activity will be loaded (OnLine Salons)
                AppPref.setSalonsOnlineLoaded(mContext, 0 + "");

                // 5. Start main activity
                if (AppPref.getAccountModePref(mContext) == Toolbox.AccountMode.OWNER.getValue())
                {
                    // Owner mode opens the owner navigation screen; any other stored mode opens
                    // the customer screen.
                    Intent intent = new Intent(mContext, AdsNavOwnerActivity.class);
                    startActivity(intent);
                }
                else
                {
                    Intent intent = new Intent(mContext, AdsNavCustomerActivity.class);
                    startActivity(intent);
                }
                // The login screen is finished so Back from the main screen does not return to it.
                finish();
            }
            else if (Toolbox.isConnected(mContext)){
                // Online with no user returned counts as a wrong login or password. Offline, the
                // snackbar from doInBackground has already explained the failure.
                mPasswordView.setError(getString(R.string.error_incorrect_login_or_password));
                mPasswordView.requestFocus();
            }
            // The spinner is hidden for every outcome.
            hideProgressBar();
        }

        @Override
        protected void onCancelled() {
            // Cleared on cancel as well, so the guard in attemptLogin allows a new attempt.
            mAuthTask = null;
        }
    }
// #endregion

    // Play Services check is disabled: always reports the services as available
    public static boolean checkPlayServices(Activity activity) {
        return true;
    }

    // #region class UserTokenFirebaseTask
    public class UserTokenFirebaseTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * User id and Firebase token to send; the id comes from the signed-in user.
         */
        private final int mIdUser;
        private final String mTokenFirebase;

        UserTokenFirebaseTask(int idUser, String tokenFirebase) {
            mIdUser = idUser;
            mTokenFirebase = tokenFirebase;
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            Boolean isUpdate = false;

            // Offline: shows the same connection snackbar and sends nothing.
            boolean isConnected = Toolbox.isConnected(mContext);
            if (!isConnected){
                Toolbox.SnackbarError(mContext, mPasswordView, getString(R.string.error_connection_internet));
                return isUpdate;
            }

            try
            {
                // -- Update token
                JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {
                    // Asynchronous delivery, as in the Facebook login handler. No callback here
                    // touches the UI.
                    @Override
                    public boolean getUseSynchronousMode()
                    {
                        return false;
                    }

                    // An array reply is ignored.
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                    }

                    @Override
                    public void onSuccess(final int statusCode, final Header[] headers, final JSONObject response) {

                        Gson gson = Toolbox.getGson();
                        ResponseIdDto responseIdDto = gson.fromJson(response.toString(), ResponseIdDto.class);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        // Failures are only reported to Crashlytics; the user sees nothing since
                        // the update runs in the background.
                        Crashlytics.recordException(Toolbox.getExceptionFromMessage(Toolbox.getOnFailureErrorMessage(responseString)));
                        super.onFailure(statusCode, headers, responseString, throwable);
                    }

                    @Override
                    public void onFailure(final int statusCode, final Header[] headers, final Throwable throwable, final JSONObject errorResponse) {
                        // A null errorResponse is reported as
                        // "LoginActivity.UserTokenFirebaseTask".
                        Crashlytics.recordException(Toolbox.getExceptionFromMessage(Toolbox.getOnFailureErrorMessage(errorResponse == null ? "LoginActivity.UserTokenFirebaseTask" : errorResponse.toString())));
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                    }
                };
                // Sends the id and token; the handler above receives the reply.
                userService.UpdateTokenFirebase(mIdUser, mTokenFirebase, jsonHttpResponseHandler);
                // -----------
            }
            catch (HttpHostConnectException ex){
                ex.printStackTrace();
                Toolbox.SnackbarError(mContext, mPasswordView, getString(R.string.error_connection_internet));
            }
            catch (Exception ex){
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
// #endregion

    // #region class GetSalonsFavoritesTask
    public class GetSalonsFavoritesTask extends AsyncTask<Void, Void, Void> {

        /**
         * User id as text, as passed in from mUserDto.idUser.
         */
        private final String mIduser;

        GetSalonsFavoritesTask(String idUser) {
            mIduser = idUser;
        }

        @Override
        protected Void doInBackground(Void... params) {

            try
            {
                // -- Get
                List<SalonDto> salonsDto = salonService.getFavoriteSalonByIdUser(mIduser);
                // Stores the fetched list in preferences for use outside this screen.
                AppPref.setPrefFavoritesSalon(mContext, salonsDto);
            }
            catch (HttpHostConnectException ex){
                // A connect failure shows the offline snackbar; favourites are then not stored for
                // this session.
                ex.printStackTrace();
                Toolbox.SnackbarError(mContext, mPasswordView, getString(R.string.error_connection_internet));
            }
            catch (Exception ex){
                ex.printStackTrace();
                Crashlytics.recordException(ex);
            }
            // A Void task must return null.
            return null;
        }

        @Override
        protected void onPostExecute(final Void success) {
            super.onPostExecute(success);
        }
    }
// #endregion
}
