/*
 * Collects and checks the profile details a signed-in user still has to complete, sends them to
 * the server, and then opens the main screen. onCreate binds the form and wires the sex toggles,
 * the birthday picker and the two address entry points, then fills the fields from the user stored
 * in preferences through loadUser. The validate button runs updateSocialUser, which checks every
 * field, copies the values onto the shared userDto and starts an UpdateSocialUserTask. That task
 * calls UserService.UpdateUser with a response handler. When the server returns an Id, the handler
 * saves userDto to preferences and opens the owner or customer navigation screen chosen by the
 * account mode preference; a JSON failure sends the user back to login.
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
import android.widget.TextView;
import android.widget.ToggleButton;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.obdeza.beautyzayn.Dto.ResponseIdDto;
import com.obdeza.beautyzayn.Dto.UserDto;
import com.obdeza.beautyzayn.Nav.AdsNavCustomerActivity;
import com.obdeza.beautyzayn.Nav.AdsNavOwnerActivity;
import com.obdeza.beautyzayn.R;
import com.obdeza.beautyzayn.Service.UserService;
import com.obdeza.beautyzayn.Share.AppPref;
import com.obdeza.beautyzayn.Share.BaseActivity;
import com.obdeza.beautyzayn.Share.SelectAddressActivity;
import com.obdeza.beautyzayn.Tools.FiltersAd;
import com.obdeza.beautyzayn.Tools.Toolbox;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.conn.HttpHostConnectException;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Extends BaseActivity, from which it inherits progress_bar_load, showProgressBar and
 * hideProgressBar, used to show that the update request is running.
 */
public class SocialUserActivity extends BaseActivity
{
    /**
     * While this is non-null, updateSocialUser returns at once, so only one update request is in
     * flight. It is set back to null when the request ends or is not sent, and in onCancelled.
     */
    private UpdateSocialUserTask mAuthTask = null;

    // UI references
    LinearLayout ly_new_address = null;
    /**
     * The two sex toggles form one choice: each click handler in onCreate checks its own toggle
     * and unchecks the other.
     */
    ToggleButton tgb_sex_mr = null;
    ToggleButton tgb_sex_mme = null;
    private AutoCompleteTextView mEmailView;

    private EditText mFirstNameView;
    private EditText mLastNameView;
    private EditText mBirthdayView;
    private EditText mMobileView;
    private EditText mPhoneFixView;
    private ImageView img_social_user_birthday;
    /**
     * Being public and static, this field can be reached from outside the class without an
     * instance of this activity.
     */
    public static EditText txt_social_user_address;
    /**
     * loadUser replaces this with the user stored in preferences. updateSocialUser writes the form
     * values into it, and the task both sends it and saves it after a successful reply.
     */
    private UserDto userDto = new UserDto();
    /**
     * These hold references to this activity so that anonymous listeners, runnables and the
     * response handler can reach the activity without qualifying this.
     */
    private Activity mActivity = this;
    private Context mContext = this;
    private UserService userService = new UserService();
    CheckBox ckb_social_user_cgu = null;
    TextView lb_social_user_cgu = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social_user);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        Date date = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // The birthday picker opens 18 years back: if the calendar reads year N, the dialog starts
        // on 1 January of N − 18.
        int year = cal.get(Calendar.YEAR) -18;
        progress_bar_load = findViewById(R.id.progress_bar_load);

        // Set up the login form.
        mEmailView = findViewById(R.id.txt_social_user_email);
        mFirstNameView = findViewById(R.id.txt_social_user_firstname);
        mLastNameView = findViewById(R.id.txt_social_user_lastname);
        mBirthdayView = findViewById(R.id.txt_social_user_birthday);
        img_social_user_birthday = findViewById(R.id.img_social_user_birthday);
        tgb_sex_mr = findViewById(R.id.tgb_sex_mr);
        tgb_sex_mme = findViewById(R.id.tgb_sex_mme);
        mPhoneFixView = findViewById(R.id.txt_social_user_phone_fix);
        mMobileView = findViewById(R.id.txt_social_user_phone_mobile);
        txt_social_user_address = findViewById(R.id.txt_social_user_address);
        ly_new_address = findViewById(R.id.ly_new_address);
        ckb_social_user_cgu = mActivity.findViewById(R.id.ckb_social_user_cgu);
        lb_social_user_cgu = mActivity.findViewById(R.id.lb_social_user_cgu);
        // Without a LinkMovementMethod, links in the terms label would not respond to taps.
        lb_social_user_cgu.setMovementMethod(LinkMovementMethod.getInstance());

        tgb_sex_mr.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Forcing this toggle on, rather than flipping it, means tapping an already
                // checked toggle leaves it checked, so the pair works like radio buttons.
                tgb_sex_mr.setChecked(true);
                tgb_sex_mme.setChecked(false);
            }
        });
        tgb_sex_mme.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                tgb_sex_mme.setChecked(true);
                tgb_sex_mr.setChecked(false);
            }
        });

        Button btn_social_user_validate_ = findViewById(R.id.btn_social_user_validate);
        btn_social_user_validate_.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Besides this double-tap guard, updateSocialUser returns at once while a task is
                // recorded in mAuthTask.
                Toolbox.preventTwoClick(view);
                updateSocialUser();
            }
        });

        DatePickerDialog.OnDateSetListener dateBirthday =new DatePickerDialog.OnDateSetListener()
        {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
            {
                // DatePicker months are zero-based, so picking March gives monthOfYear 2, and 3 is
                // passed on to be formatted.
                String dateString = Toolbox.getStringDateFR(dayOfMonth,  (monthOfYear + 1), year);
                mBirthdayView.setText(dateString);
                // After a date is picked, focus moves to the mobile field, the next input the user
                // has to fill.
                mMobileView.requestFocus();
            }
        };
        // date birthday
        final DatePickerDialog DateBirthdayPickerDialog = new DatePickerDialog(mContext, dateBirthday, year ,0, 1);
        // cal still holds the current moment, so the upper limit is today; only the starting year
        // is moved back 18 years.
        DateBirthdayPickerDialog.getDatePicker().setMaxDate(cal.getTimeInMillis());
        mBirthdayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DateBirthdayPickerDialog.show();
            }
        });

        // The calendar icon opens the same dialog instance as the text field.
        img_social_user_birthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DateBirthdayPickerDialog.show();
            }
        });


        // Handler for the zone address click.
        txt_social_user_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                Toolbox.preventTwoClick(view);
                Intent intent = new Intent(mActivity, SelectAddressActivity.class);
                // idSource tells SelectAddressActivity which screen opened it. The new-address
                // layout below sends the same value, so both entry points behave alike.
                intent.putExtra("idSource", Toolbox.SourceSelectAddress.SOCIAL_USER_UPDATE.getValue());
                startActivity(intent);
            }
        });

        // Handler for the new address click.
        ly_new_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toolbox.preventTwoClick(view);
                Intent intent = new Intent(mActivity, SelectAddressActivity.class);
                intent.putExtra("idSource", Toolbox.SourceSelectAddress.SOCIAL_USER_UPDATE.getValue());
                startActivity(intent);
            }
        });

        // load user info
        loadUser();
        Toolbox.hideKeyboard(mActivity);
    }

    private void loadUser() {
        // load user info from preference
        userDto = AppPref.getPrefUser(mContext);
        if(userDto != null) {
            // A stored sex that matches neither enum value leaves both toggles unchecked.
            tgb_sex_mr.setChecked(userDto.sex == Toolbox.Sexe.MALE.getValue());
            tgb_sex_mme.setChecked(userDto.sex == Toolbox.Sexe.FEMALE.getValue());
            mEmailView.setText(userDto.login);
            mBirthdayView.setText(userDto.birthday);
            mFirstNameView.setText(userDto.firstName);
            mLastNameView.setText(userDto.lastName);
            mMobileView.setText(userDto.mobile);
            mPhoneFixView.setText(userDto.phone);
            txt_social_user_address.setText(userDto.address);
        }
    }

    private void updateSocialUser()
    {
        // A request is already pending, so this tap sends nothing.
        if (mAuthTask != null)
        {
            return;
        }

        // Reset errors.
        mEmailView.setError(null);
        ckb_social_user_cgu.setError(null);
        txt_social_user_address.setError(null);

        // Store values at the time of the login attempt.
        String email = mEmailView.getText().toString();
        String firstName = mFirstNameView.getText().toString();
        String lastName = mLastNameView.getText().toString();
        String birthday = mBirthdayView.getText().toString();
        // Any state other than Mr being checked sends FEMALE, including the case where neither
        // toggle is checked.
        byte sex = (byte) (tgb_sex_mr.isChecked()? Toolbox.Sexe.MALE : Toolbox.Sexe.FEMALE).getValue();
        String phoneFix = mPhoneFixView.getText().toString();
        String mobilePhone = mMobileView.getText().toString();
        String address = txt_social_user_address.getText().toString();

        // Every check runs even after an earlier one fails, so each invalid field shows its own
        // error. focusView ends on the last failing field in the order first name, last name,
        // mobile, fixed phone, address.
        boolean cancel = false;
        View focusView = null;

        // Check for a valid firstName.
        if (TextUtils.isEmpty(firstName))
        {
            mFirstNameView.setError(getString(R.string.error_field_required));
            focusView = mFirstNameView;
            cancel = true;
        }
        else if (!(firstName.length() >= 3))
        {
            mFirstNameView.setError(getString(R.string.error_field_short_value));
            focusView = mFirstNameView;
            cancel = true;
        }
        // Check for a valid lastName.
        if (TextUtils.isEmpty(lastName))
        {
            mLastNameView.setError(getString(R.string.error_field_required));
            focusView = mLastNameView;
            cancel = true;
        }
        else if (!(lastName.length() >= 3))
        {
            mLastNameView.setError(getString(R.string.error_field_short_value));
            focusView = mLastNameView;
            cancel = true;
        }

        // Check for a valid mobile phone.
        if (TextUtils.isEmpty(mobilePhone))
        {
            mMobileView.setError(getString(R.string.error_field_required));
            focusView = mMobileView;
            cancel = true;
        }
        else if (!(mobilePhone.length() >= 8))
        {
            mMobileView.setError(getString(R.string.error_phone_invalide));
            focusView = mMobileView;
            cancel = true;
        }
        // Check for a valid fix phone.
        if (!TextUtils.isEmpty(phoneFix) && !(phoneFix.length() >= 8)) {
            mPhoneFixView.setError(getString(R.string.error_phone_invalide));
            focusView = mPhoneFixView;
            cancel = true;
        }
        // Check for a valid address.
        if (TextUtils.isEmpty(address))
        {
            txt_social_user_address.setError(getString(R.string.error_field_required));
            focusView = txt_social_user_address;
            cancel = true;
        }

        if (cancel)
        {
            // There was an error; don't attempt update, and focus the last
            // form field with an error.
            focusView.requestFocus();
        }
        else
        {
            // check cgu.
            if (!ckb_social_user_cgu.isChecked()) {
                ckb_social_user_cgu.requestFocusFromTouch();
                ckb_social_user_cgu.setError(getString(R.string.check_cgu));
                return;
            }

            // When offline, this returns before any field is copied onto userDto and before the
            // progress bar is shown.
            if (!Toolbox.isConnected(mContext)) {
                Toolbox.SnackbarError(mContext,mFirstNameView,getString(R.string.error_connection_internet));
                return;
            }

            // load form view into account.
            userDto.birthday = birthday;
            // Validation has already required at least three characters, so substring(0, 1) has a
            // character to take. "marie" becomes "Marie", and the last name "dupont" becomes
            // "DUPONT".
            userDto.firstName = firstName.substring(0, 1).toUpperCase() + firstName.substring(1);
            userDto.lastName = lastName.toUpperCase();
            userDto.login = email;
            userDto.mobile = mobilePhone;
            userDto.phone = phoneFix;
            userDto.sex = sex;
            // These flags and idCountry are fixed for every submission from this form; they are
            // not read from the user.
            userDto.isPro = (byte) 0;
            userDto.isVisiblePhone = (byte) 1;
            userDto.active = (byte) 1;
            userDto.address = address;
            // Coordinates are taken from the location FiltersAd currently holds, not from the
            // address text.
            userDto.lat = FiltersAd.currentLatitude;
            userDto.lng = FiltersAd.currentLongitude;
            userDto.idCountry = 1;

            Toolbox.hideKeyboard(mActivity);

            try {
                // The progress bar is shown before the task starts. The response handler, or
                // onPostExecute when offline, hides it again.
                showProgressBar();
                // mAuthTask is assigned inside this runnable, so it is set on the new thread
                // rather than on the UI thread.
                Runnable runnable = new Runnable() {
                    public void run() {
                        mAuthTask = new UpdateSocialUserTask();
                        mAuthTask.execute((Void) null);
                    }
                };
                Thread mythread = new Thread(runnable);
                mythread.start();
            }
            catch (Exception ex) {
                ex.printStackTrace();
                Crashlytics.recordException(ex);
            }
        }
    }

    /**
     * doInBackground only sends the request and returns. Saving the user, navigating and hiding
     * the progress bar all happen later in the JsonHttpResponseHandler callbacks.
     */
    public class UpdateSocialUserTask extends AsyncTask<Void, Void, Boolean>
    {
        UpdateSocialUserTask() {
        }

        @Override
        protected Boolean doInBackground(Void... params)
        {
            try
            {
                // Returning false here is the one case in which onPostExecute clears mAuthTask and
                // hides the progress bar.
                if (!Toolbox.isConnected(mContext)) {
                    Toolbox.SnackbarError(mContext,mFirstNameView,getString(R.string.error_connection_internet));
                    return false;
                }
                JsonHttpResponseHandler seqResHandler = new JsonHttpResponseHandler()
                {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        // Gson maps the JSON reply onto ResponseIdDto, whose Id marks a successful
                        // update.
                        ResponseIdDto responseIdDto = Toolbox.getGson().fromJson( response.toString(), ResponseIdDto.class);
                        try {
                            Log.d(Toolbox.TAG, "idUser: " + responseIdDto.Id);
                            // hide Progress bar
                            mActivity.runOnUiThread(new Runnable()
                            {
                                public void run()
                                {
                                    // UI work is skipped when the activity is finishing, so
                                    // nothing is touched on a screen that is going away.
                                    if(!((Activity) mContext).isFinishing()) {
                                        try{
                                            hideProgressBar();
                                        } catch (Exception e) {
                                            Crashlytics.recordException(e);
                                        }
                                    }
                                }
                            });

                            // userDto is saved to preferences only when the reply carries a
                            // non-null Id, so a rejected update leaves the previously stored user
                            // in place.
                            if (responseIdDto != null && responseIdDto.Id != null) {
                                // save user
                                AppPref.setPrefUser(mContext, userDto);
                                // go to app
                                if(AppPref.getAccountModePref(mContext) == Toolbox.AccountMode.OWNER.getValue()) {
                                    Intent intent = new Intent(mContext, AdsNavOwnerActivity.class);
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent(mContext, AdsNavCustomerActivity.class);
                                    startActivity(intent);
                                }
                            }
                            else {
                                // A reply without an Id is recorded as an exception that includes
                                // the current user id, and a server-error dialog is shown while
                                // the form stays open.
                                Crashlytics.recordException(Toolbox.getExceptionFromMessage("UpdateSocialUserTask: idUser: " + Toolbox.currentIdUser + " -> responseIdDto.Id == null"));
                                mActivity.runOnUiThread(new Runnable()  {
                                    public void run() {
                                        if(!((Activity) mContext).isFinishing()) {
                                            //Show Dialog here
                                            try{
                                                Toolbox.SendMessage(mContext, getString(R.string.error_server), Toolbox.TypeDialogMessage.ERROR);
                                            } catch (Exception e) {
                                                Crashlytics.recordException(e);
                                            }
                                        }
                                    }
                                });
                            }
                        } catch (Exception ex) {
                            Crashlytics.recordException(ex);
                            // hide Progress bar
                            mActivity.runOnUiThread(new Runnable() {
                                public void run() {
                                    if (!((Activity) mContext).isFinishing()) {
                                        try {
                                            hideProgressBar();
                                        } catch (Exception e) {
                                            Crashlytics.recordException(e);
                                        }
                                    }
                                }
                            });

                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                        // hide Progress bar
                        mActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                if (!((Activity) mContext).isFinishing()) {
                                    try{

                                        hideProgressBar();
                                    } catch (Exception e) {
                                        Crashlytics.recordException(e);
                                    }
                                }
                            }
                        });

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable){
                        Crashlytics.recordException(Toolbox.getExceptionFromMessage(responseString));
                        super.onFailure(statusCode, headers, responseString, throwable);
                        // hide Progress bar
                        mActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                if (!((Activity) mContext).isFinishing()) {
                                    try{
                                        hideProgressBar();
                                    } catch (Exception e) {
                                        Crashlytics.recordException(e);
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse)
                    {
                        // When the error body is null, a fixed label takes its place before the
                        // message is formatted and recorded.
                        String message = errorResponse == null? "SignUpActivity.UpdateSocialUserTask" : errorResponse.toString();
                        message = Toolbox.getOnFailureErrorMessage(message);
                        Crashlytics.recordException(Toolbox.getExceptionFromMessage(message));
                        super.onFailure(statusCode, headers, e, errorResponse);
                        // hide Progress bar
                        mActivity.runOnUiThread(new Runnable()
                        {
                            public void run()
                            {
                                if(!((Activity) mContext).isFinishing()) {
                                    try{
                                        hideProgressBar();
                                    } catch (Exception ex1) {
                                        Crashlytics.recordException(ex1);
                                    }
                                }
                            }
                        });
                        // go to login
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void onFinish() {
                        // Whatever the answer, a later tap may send the form again.
                        mAuthTask = null;
                    }

                    @Override
                    public boolean getUseSynchronousMode() {
                        return false;
                    }
                };
                // The call only queues the request. The result arrives later through
                // seqResHandler, whose onFinish clears mAuthTask.
                userService.UpdateUser(userDto, seqResHandler);
                return true;
            }
            catch (HttpHostConnectException e)
            {
                e.printStackTrace();
                Toolbox.SnackbarError(mContext,mFirstNameView,getString(R.string.error_connection_internet));
                // hide Progress bar
                hideProgressBar();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                Crashlytics.recordException(e);
                // hide Progress bar
                hideProgressBar();
            }
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);
            // Offline, no request was sent.
            if (!success) {
                mAuthTask = null;
                hideProgressBar();
            }
        }

        @Override
        protected void onCancelled() {
            mAuthTask = null;
        }
    }


    @Override
    public boolean onSupportNavigateUp() {
        Intent intent = new Intent(mContext, LoginActivity.class);
        startActivity(intent);
        mActivity.finish();
        return true;
    }
}
