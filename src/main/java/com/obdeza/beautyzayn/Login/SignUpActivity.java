/*
 * Collects a new customer's sign-up form, checks each field on the device, asks the server whether
 * the email is already taken, then sends the account to the server. onCreate binds the views and
 * wires a two-button sex choice, a birthday date picker, two ways into the address screen and the
 * validate button, which calls signUp. signUp clears old errors, validates, fills the shared
 * userDto, blocks on CheckExistLoginTask and, only when the login is free, starts SignUpTask from
 * a new thread. The response handler in SignUpTask opens the login screen, and mAuthTask stays set
 * until that request ends.
 */
package com.obdeza.beautyzayn.Login;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.obdeza.beautyzayn.Dto.ResponseIdDto;
import com.obdeza.beautyzayn.Dto.UserDto;
import com.obdeza.beautyzayn.R;
import com.obdeza.beautyzayn.Service.UserService;
import com.obdeza.beautyzayn.Share.AppPref;
import com.obdeza.beautyzayn.Share.BaseActivity;
import com.obdeza.beautyzayn.Share.SelectAddressActivity;
import com.obdeza.beautyzayn.Tools.FiltersAd;
import com.obdeza.beautyzayn.Tools.Toolbox;
import com.obdeza.beautyzayn.Tools.ValidationData;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.conn.HttpHostConnectException;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONObject;

public class SignUpActivity extends BaseActivity {


    /**
     * The one public static view here; it is assigned in every onCreate, so it holds the most
     * recent instance's field, and signUp reads its text as the required address.
     */
    public static EditText txt_sign_up_address=null;
    /**
     * Non-null while a sign-up request is in flight; signUp returns at once while it is set.
     */
    private SignUpTask mAuthTask = null;
    /**
     * Replaced on each submission; cleared only in the check task's onCancelled.
     */
    private CheckExistLoginTask mCheckExistLoginTask = null;

    private AutoCompleteTextView mEmailView;
    private EditText mPasswordView;
    private EditText mPasswordCopyView;
    private EditText mFirstNameView;
    private EditText mLastNameView;
    private EditText mBirthdayView;
    private ImageView img_sign_up_birthday;
    LinearLayout ly_new_address =null;


    ToggleButton tgb_sex_mr=null;
    ToggleButton tgb_sex_mme=null;

    private EditText mPhoneFixView;
    private EditText mMobileView;

    /**
     * One instance per activity, reused across attempts: every field is overwritten just before
     * sending, and the success handler later reads its login.
     */
    private UserDto userDto = new UserDto();

    /**
     * Both references point to this activity so the inner tasks and listeners can reach it.
     */
    private Activity mActivity =this;
    private Context mContext =this;



    private UserService userService = new UserService();
    CheckBox ckb_sign_up_cgu = null;
    TextView lb_sign_up_cgu =null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // calendar keeps the current time after this, and it is used again below as the picker's
        // upper bound.
        Date c = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(c);
        // Récupère l'année en cours
        int maxCurrentYear = calendar.get(Calendar.YEAR);
        // The picker opens 18 years back: if the current year is Y, it starts on 1 January of
        // Y-18.
        int maxYear = maxCurrentYear-18;

        // progress_bar_load is not declared in this class, so it is an inherited field; it must be
        // bound before showProgressBar and hideProgressBar run.
        progress_bar_load = (ProgressBar)mActivity.findViewById(R.id.progress_bar_load);

        mEmailView =(AutoCompleteTextView)mActivity.findViewById(R.id.txt_sign_up_email);
        mPasswordCopyView = (EditText) mActivity.findViewById(R.id.txt_sign_up_password_copy);
        mFirstNameView = (EditText) mActivity.findViewById(R.id.txt_sign_up_firstname);
        mLastNameView = (EditText) findViewById(R.id.txt_sign_up_lastname);
        mBirthdayView = (EditText) mActivity.findViewById(R.id.txt_sign_up_birthday);
        img_sign_up_birthday=(ImageView)mActivity.findViewById(R.id.img_sign_up_birthday);

        tgb_sex_mr=(ToggleButton)mActivity.findViewById(R.id.tgb_sex_mr);
        tgb_sex_mme=(ToggleButton)mActivity.findViewById(R.id.tgb_sex_mme);

        mPhoneFixView = (EditText) mActivity.findViewById(R.id.txt_sign_up_phone_fix);
        mMobileView=(EditText)mActivity.findViewById(R.id.txt_sign_up_phone_mobile);

        txt_sign_up_address=(EditText)mActivity.findViewById(R.id.txt_sign_up_address);
        ly_new_address=(LinearLayout)mActivity.findViewById(R.id.ly_new_address);

        ckb_sign_up_cgu=(CheckBox)mActivity.findViewById(R.id.ckb_sign_up_cgu);
        lb_sign_up_cgu =(TextView)mActivity.findViewById(R.id.lb_sign_up_cgu);
        // Lets links inside the terms label respond to taps.
        lb_sign_up_cgu.setMovementMethod(LinkMovementMethod.getInstance());

        mPasswordView = (EditText) mActivity.findViewById(R.id.txt_sign_up_password);




        // The two toggles work as a radio pair: a tap always checks the tapped one and unchecks
        // the other, so tapping the checked one never clears it.
        tgb_sex_mr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tgb_sex_mr.setChecked(true);
                tgb_sex_mme.setChecked(false);
            }
        });

        tgb_sex_mme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tgb_sex_mme.setChecked(true);
                tgb_sex_mr.setChecked(false);
            }
        });



        Button signInButton = (Button) mActivity.findViewById(R.id.btn_signup_validate);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Debounces the button; signUp also ignores calls while mAuthTask is set.
                Toolbox.preventTwoClick(view);
                signUp();
            }
        });

        DatePickerDialog.OnDateSetListener datePickerListener
                = new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
                // DatePicker months are zero-based, so March arrives as 2 and is passed on as 3;
                // the formatted text is what signUp later stores as birthday.
                String strDate = Toolbox.getStringDateFR(selectedDay,selectedMonth+1,selectedYear);
                mBirthdayView.setText(strDate);
                mMobileView.requestFocus();
            }
        };

        // Opens on 1 January of the year 18 years back.
        final DatePickerDialog datePickerDialog = new DatePickerDialog(mContext, datePickerListener,
                maxYear, Calendar.JANUARY, 1);


        // The upper bound is the moment onCreate ran, not the 18-year mark; the default year only
        // sets where the picker opens.
        datePickerDialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
        mBirthdayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                datePickerDialog.show();

            }
        });

        img_sign_up_birthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                datePickerDialog.show();

            }
        });

        // Tapping the address field or its layout opens the same address screen, tagged with the
        // new-user source value.
        txt_sign_up_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toolbox.preventTwoClick(v);
                Intent intent = new Intent(mActivity,SelectAddressActivity.class);
                intent.putExtra("idSource", Toolbox.SourceSelectAddress.USER_NEW.getValue());
                startActivity(intent);
            }
        });

        ly_new_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toolbox.preventTwoClick(v);
                Intent intent = new Intent(mActivity,SelectAddressActivity.class);
                intent.putExtra("idSource", Toolbox.SourceSelectAddress.USER_NEW.getValue());
                startActivity(intent);
            }
        });

        Toolbox.hideKeyboard(mActivity);

    }


    /**
     * Each failing check sets an error and overwrites focusView, so focus ends on the last failing
     * field, in the order email, password, password copy, first name, last name, mobile, fixed
     * phone, address. The terms box is checked only once all of these pass, and the network is
     * contacted only after that.
     */
    private void signUp() {
        // mAuthTask is set when the sign-up task is created and cleared when its request ends or
        // is not sent, so while a submission is running, later calls return here.
        if (mAuthTask != null) {
            return;
        }

        // Reset errors.
        mEmailView.setError(null);
        mPasswordView.setError(null);
        mPasswordCopyView.setError(null);
        ckb_sign_up_cgu.setError(null);
        txt_sign_up_address.setError(null);

        // Store values at the time of the sign-up attempt.
        String email = mEmailView.getText().toString();
        String password = mPasswordView.getText().toString();
        String passwordCopy = mPasswordCopyView.getText().toString();
        String firstname =mFirstNameView.getText().toString();
        String lastname =mLastNameView.getText().toString();
        String birthday = mBirthdayView.getText().toString();
        // Sex is male only when the first toggle is checked; if neither toggle was touched it
        // falls back to female.
        byte sex = (byte) (tgb_sex_mr.isChecked()?Toolbox.Sexe.MALE.getValue():Toolbox.Sexe.FEMALE.getValue());

        String phone_fix = mPhoneFixView.getText().toString();
        String mobile = mMobileView.getText().toString();
        String address=txt_sign_up_address.getText().toString();


        boolean cancel = false;
        View focusView = null;

        // Check for a valid email address.

        if (TextUtils.isEmpty(email)) {
            mEmailView.setError(getString(R.string.error_field_required));
            focusView = mEmailView;
            cancel = true;
        } else if (!ValidationData.isEmailValid(email)) {
            mEmailView.setError(getString(R.string.error_invalid_email));
            focusView = mEmailView;
            cancel = true;
        }


        // A non-empty password that fails the rule still reaches the copy comparison below, so two
        // errors can show at once; an empty password skips the comparison.
        if (!TextUtils.isEmpty(password) && !ValidationData.isPasswordValid(password)) {
            mPasswordView.setError(getString(R.string.error_invalid_password));
            focusView = mPasswordView;
            cancel = true;
        }
        if (TextUtils.isEmpty(password)) {
            mPasswordView.setError(getString(R.string.error_field_required));
            focusView = mPasswordView;
            cancel = true;
        }else if(!password.equals(passwordCopy)){
            mPasswordCopyView.setError(getString(R.string.error_invalid_password_copy));
            focusView = mPasswordCopyView;
            cancel = true;
        }

        if (TextUtils.isEmpty(firstname)) {
            mFirstNameView.setError(getString(R.string.error_field_required));
            focusView = mFirstNameView;
            cancel = true;
        }else if(firstname.length() < 3){
            mFirstNameView.setError(getString(R.string.error_field_short_value));
            focusView = mFirstNameView;
            cancel = true;
        }

        if (TextUtils.isEmpty(lastname)) {
            mLastNameView.setError(getString(R.string.error_field_required));
            focusView = mLastNameView;
            cancel = true;
        }else if(lastname.length() < 3){
            mLastNameView.setError(getString(R.string.error_field_short_value));
            focusView = mLastNameView;
            cancel = true;
        }


        if (TextUtils.isEmpty(mobile)) {
            mMobileView.setError(getString(R.string.error_field_required));
            focusView = mMobileView;
            cancel = true;
        }else if(mobile.length() < 8){
            mMobileView.setError(getString(R.string.error_phone_invalide));
            focusView = mMobileView;
            cancel = true;
        }

        // The fixed phone is optional: empty passes, 1 to 7 characters fail, 8 or more pass.
        if (!TextUtils.isEmpty(phone_fix) && phone_fix.length()<8) {
            mPhoneFixView.setError(getString(R.string.error_phone_invalide));
            focusView = mPhoneFixView;
            cancel = true;
        }

        // The address text is checked only for emptiness.
        if (TextUtils.isEmpty(address)) {
            txt_sign_up_address.setError(getString(R.string.error_field_required));
            focusView = txt_sign_up_address;
            cancel = true;
        }



        if (cancel) {
            // There was an error; don't attempt sign-up and focus the last
            // form field with an error.
            focusView.requestFocus();
        } else {
            // The error is set on the checkbox itself, and the method ends without sending
            // anything.
            if(!ckb_sign_up_cgu.isChecked()){
                ckb_sign_up_cgu.requestFocusFromTouch();
                ckb_sign_up_cgu.setError(getString(R.string.check_cgu));
            }else {
                // Checked before userDto is touched, so going offline leaves the previous contents
                // in place.
                if (!Toolbox.isConnected(mContext)) {
                    Toolbox.SnackbarError(mContext,mPasswordView,getString(R.string.error_connection_internet));
                    return;
                }

                userDto.birthday = birthday;
                // Only the first letter is raised: "marIE" becomes "MarIE". Validation guarantees
                // at least 3 characters, so substring(0, 1) cannot fail here.
                userDto.firstName =firstname.substring(0, 1).toUpperCase() + firstname.substring(1);
                // The last name is fully upper-cased: "dupont" becomes "DUPONT".
                userDto.lastName =lastname.toUpperCase();
                userDto.login =email;
                userDto.pwd=password;
                userDto.mobile=mobile;
                userDto.phone=phone_fix;
                userDto.sex=sex;
                // The values from here on are fixed defaults for every new account: no image, not
                // pro, phone visible, empty token, active, country id 1.
                userDto.img="";
                userDto.isPro=0;
                userDto.isVisiblePhone=1;
                userDto.token="";
                userDto.active=1;
                userDto.address=address;
                // Coordinates come from FiltersAd's current position at submit time, not from the
                // address text.
                userDto.lat=FiltersAd.currentLatitude;
                userDto.lng=FiltersAd.currentLongitude;
                userDto.aboutMe="";
                userDto.idCountry=1;

                mCheckExistLoginTask = new CheckExistLoginTask(userDto.login);
                Toolbox.hideKeyboard(mActivity);
                try {
                    // get() blocks the UI thread until the check returns; true means the email is
                    // already registered.
                    if (mCheckExistLoginTask.execute((Void) null).get()) {
                        mEmailView.setError(getString(R.string.error_exist_login));
                        mEmailView.requestFocus();
                    } else {
                        // Shown before the request; SignUpTask.onPostExecute hides it again.
                        showProgressBar();
                        // The sign-up task is created and started from inside this new thread, and
                        // mAuthTask is assigned there.
                        Runnable myRunnable = new Runnable() {
                            @Override
                            public void run() {
                                mAuthTask = new SignUpTask();
                                mAuthTask.execute((Void) null);
                            }
                        };
                        new Thread(myRunnable).start();
                    }
                } catch (ExecutionException e) {
                    e.printStackTrace();
                    Crashlytics.recordException(e);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Crashlytics.recordException(e);
                }catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.recordException(e);
                }
            }
        }
    }


    /**
     * Asynchronous task that creates the user account on the server.
     */
    public class SignUpTask extends AsyncTask<Void, Void, Boolean> {

        SignUpTask() {
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            JsonHttpResponseHandler handler;
            try {
                if (!Toolbox.isConnected(mContext)) {
                    Toolbox.SnackbarError(mContext, mPasswordView, getString(R.string.error_connection_internet));
                    return false;
                }
                handler = new JsonHttpResponseHandler() {

                    @Override
                    public boolean getUseSynchronousMode() {
                        return false;
                    }

                    @Override
                    public void onFinish() {
                        // Whatever the answer, a later tap may send the form again.
                        mAuthTask = null;
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                        // The body is parsed with the shared Gson into ResponseIdDto; a non-null
                        // Id is taken as proof the account was created.
                        ResponseIdDto responseIdDto= Toolbox.getGson().fromJson(response.toString(), ResponseIdDto.class);
                        try {
                            Log.d(Toolbox.TAG, "idUser: "+responseIdDto.Id);
                            if(responseIdDto!=null && responseIdDto.Id!=null) {

                                // The login screen is opened with the email prefilled and
                                // showValidateEmail set to 1, and this activity is closed so back
                                // does not return to the form.
                                AppPref.setAccountModePref(mContext, Toolbox.AccountMode.CUSTOMER.getValue());
                                Intent intent = new Intent(mContext, LoginActivity.class);
                                intent.putExtra("defaultLogin", userDto.login);
                                intent.putExtra("showValidateEmail", 1);
                                startActivity(intent);
                                mActivity.finish();
                            }else {
                                // With no Id, the recorded exception carries
                                // Toolbox.currentIdUser, and a server-error dialog is posted to
                                // the UI thread.
                                Crashlytics.recordException(Toolbox.getExceptionFromMessage("SignUpTask: idUser: " + Toolbox.currentIdUser+ " -> responseIdDto.Id == null"  ));
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The dialog is skipped if the activity is already
                                        // finishing.
                                        if (!((Activity) mContext).isFinishing() ) {
                                            try {
                                                Toolbox.SendMessage(mContext, getString(R.string.error_server), Toolbox.TypeDialogMessage.ERROR);
                                            }catch (Exception ex){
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
                    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        // A plain-text failure is only recorded; the user stays on the form.
                        Crashlytics.recordException(Toolbox.getExceptionFromMessage(responseString ));
                        super.onFailure(statusCode, headers, responseString, throwable);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                        // A JSON failure records the body, or the class and task name when it is
                        // null, then opens the login screen with no extras and closes this one.
                        Crashlytics.recordException(Toolbox.getExceptionFromMessage(Toolbox.getOnFailureErrorMessage(response == null ? "SignUpActivity.SignUpTask" : response.toString()) ));
                        super.onFailure(statusCode, headers, throwable, response);
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        startActivity(intent);
                        mActivity.finish();
                    }
                };
                // CreateUser receives the DTO and the handler; every outcome is reported through
                // the handler callbacks.
                userService.CreateUser(userDto, handler);

            } catch (HttpHostConnectException ex){
                ex.printStackTrace();
                Toolbox.SnackbarError(mContext, mPasswordView, getString(R.string.error_connection_internet));

            }catch (Exception ex){
                ex.printStackTrace();
                Crashlytics.recordException(ex);
            }


            return true;
        }


        @Override
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);
            // Runs as soon as doInBackground returns, which can be before the server answers.
            hideProgressBar();
            // Offline, no request was sent.
            if (!success)
                mAuthTask = null;
        }

        @Override
        protected void onCancelled() {
            mAuthTask = null;

        }

    }


    /**
     * Asks the server whether an email is already registered; signUp reads the Boolean through
     * get() instead of a callback.
     */
    public class CheckExistLoginTask extends AsyncTask<Void, Void, Boolean> {

        private final String mEmail;

        CheckExistLoginTask(String mEmail) {
            this.mEmail = mEmail;

        }

        @Override
        protected Boolean doInBackground(Void... params) {

            // Starts false, and any caught exception leaves it false, so a failed check lets the
            // sign-up go ahead as if the email were free.
            boolean result=false ;
            try {

                result= userService.checkExistLogin(mEmail);

            } catch (HttpHostConnectException ex){
                ex.printStackTrace();
                Toolbox.SnackbarError(mContext, mPasswordView, getString(R.string.error_connection_internet));
            }catch (Exception ex){
                ex.printStackTrace();
                Crashlytics.recordException(ex);
            }


            return result;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Does nothing beyond the base call; the result is read only by signUp's get().
            super.onPostExecute(success);
        }

        @Override
        protected void onCancelled() {
            // Clears the reference; a normal finish leaves it set until the next submission
            // replaces it.
            mCheckExistLoginTask = null;

        }

    }

    @Override
    public boolean onSupportNavigateUp() {
        // The action bar's up arrow behaves like the back button; returning true marks the event
        // as handled.
        onBackPressed();
        return true;
    }


}
