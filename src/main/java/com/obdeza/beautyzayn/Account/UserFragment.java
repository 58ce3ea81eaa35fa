/*
 * Edits the user profile held in AppPref. onCreateView wires the form and calls loadUser, which
 * fills it from the stored UserDto, and the validate button runs validateUser on the main thread.
 * If every rule passes, saveUser runs on a new thread, copies the form into the shared userDto,
 * and blocks on SaveUserTask and, when pathProfileImage holds a path, on SendImageProfileTask
 * before writing userDto back to AppPref. The address field, the profile image view and
 * pathProfileImage are public static, so they outlive this instance. The progress bar is shown on
 * validate and hidden either by validateUser or by SaveUserTask.
 */
package com.obdeza.beautyzayn.Account;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.obdeza.beautyzayn.Dto.ResponseIdDto;
import com.obdeza.beautyzayn.Dto.UserDto;
import com.obdeza.beautyzayn.R;
import com.obdeza.beautyzayn.Service.ImageService;
import com.obdeza.beautyzayn.Service.UserService;
import com.obdeza.beautyzayn.Share.AppPref;
import com.obdeza.beautyzayn.Share.BaseFragment;
import com.obdeza.beautyzayn.Share.ChoosePictureActivity;
import com.obdeza.beautyzayn.Share.SelectAddressActivity;
import com.obdeza.beautyzayn.Tools.CircleTransform;
import com.obdeza.beautyzayn.Tools.FiltersAd;
import com.obdeza.beautyzayn.Tools.Toolbox;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.conn.HttpHostConnectException;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.ExecutionException;

import org.json.JSONObject;

public class UserFragment extends BaseFragment {
    Context mContext = null;
    Activity mActivity = null;
    UserService userService = new UserService();
    ImageService imageService = new ImageService();
    View mContentView = null;
    /**
     * Loaded by loadUser and changed in place by saveUser; it stays null when AppPref holds no
     * user.
     */
    UserDto userDto = null;
    EditText txt_user_login = null;
    EditText user_firstname = null;
    EditText user_lastname = null;
    EditText user_birthday = null;
    EditText user_phone_mobile = null;
    EditText user_phone_fix = null;
    EditText user_about_me = null;
    ToggleButton tgb_sex_mr = null;
    ToggleButton tgb_sex_mme = null;
    ImageView img_user_date = null;
    CheckBox ckb_user_show_phone = null;
    LinearLayout ly_new_address = null;
    /**
     * Public static, so these outlive any one fragment instance; each onCreateView rebinds
     * txt_user_address and img_user to the new layout.
     */
    public static EditText txt_user_address = null;
    public static ImageView img_user = null;
    /**
     * Path of a newly picked profile picture; saveUser uploads it only when non-empty and resets
     * it only after the server returns an image id, so a failed upload is tried again on the next
     * save.
     */
    public static String pathProfileImage = "";

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getContext();
        mActivity = getActivity();

        mContentView = inflater.inflate(R.layout.fragment_user, container, false);
        getActivity().setTitle(getString(R.string.title_identity));

        progress_bar_load = mContentView.findViewById(R.id.progress_bar_load);
        txt_user_login = mContentView.findViewById(R.id.txt_user_login);
        user_firstname = mContentView.findViewById(R.id.user_firstname);
        user_lastname = mContentView.findViewById(R.id.user_lastname);
        user_birthday = mContentView.findViewById(R.id.user_birthday);
        img_user_date = mContentView.findViewById(R.id.img_user_date);
        user_phone_mobile = mContentView.findViewById(R.id.user_phone_mobile);
        user_phone_fix = mContentView.findViewById(R.id.user_phone_fix);
        tgb_sex_mr = mContentView.findViewById(R.id.tgb_sex_mr);
        tgb_sex_mme = mContentView.findViewById(R.id.tgb_sex_mme);
        ckb_user_show_phone = mContentView.findViewById(R.id.ckb_user_show_phone);
        txt_user_address = mContentView.findViewById(R.id.txt_user_address);
        ly_new_address = mContentView.findViewById(R.id.ly_new_address);
        user_about_me = mContentView.findViewById(R.id.user_about_me);
        Button btn_user_validate = mContentView.findViewById(R.id.btn_user_validate);

        Date currentDate = new Date();
        Calendar calendarMax = Calendar.getInstance();
        calendarMax.setTime(currentDate);
        // The dialog opens on 1 January of the year 18 years before the current one, while the
        // latest selectable day is the current date, because calendarMax itself is never moved
        // back.
        int maxYear = calendarMax.get(Calendar.YEAR) - 18;
        DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // DatePicker months are zero-based, so March arrives as 2 and is passed to
                // Toolbox.getStringDateFR as 3.
                user_birthday.setText(Toolbox.getStringDateFR(dayOfMonth, monthOfYear + 1, year));

                user_phone_mobile.requestFocus();
            }
        };
        // One dialog instance is shared by the birthday field and the calendar icon, so it reopens
        // on the last picked date.
        final DatePickerDialog birthdatePicker = new DatePickerDialog(getContext(), onDateSetListener, maxYear, 0, 1);
        birthdatePicker.getDatePicker().setMaxDate(calendarMax.getTimeInMillis());

        user_birthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                birthdatePicker.show();
            }
        });
        img_user_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                birthdatePicker.show();
            }
        });

        tgb_sex_mr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The pair acts like radio buttons: the clicked toggle is forced on even if it was
                // already on, so tapping it again cannot clear it, and the other one is cleared.
                tgb_sex_mr.setChecked(true);
                tgb_sex_mme.setChecked(false);
            }
        });
        tgb_sex_mme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tgb_sex_mme.setChecked(true);
                tgb_sex_mr.setChecked(false);
            }
        });

        btn_user_validate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toolbox.preventTwoClick(v);
                // The progress bar is hidden in SaveUserTask.onPostExecute, or by validateUser when
                // the form is not sent.
                showProgressBar();
                validateUser();
            }
        });

        txt_user_address.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Toolbox.preventTwoClick(v);
                // The address field and the layout below open the same picker with the same
                // USER_EDIT idSource.
                Intent selectAddressIntent = new Intent(mActivity, SelectAddressActivity.class);
                selectAddressIntent.putExtra("idSource", Toolbox.SourceSelectAddress.USER_EDIT.getValue());
                startActivity(selectAddressIntent);
            }
        });

        ly_new_address.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Toolbox.preventTwoClick(v);
                Intent selectAddressIntent = new Intent(mActivity, SelectAddressActivity.class);
                selectAddressIntent.putExtra("idSource", Toolbox.SourceSelectAddress.USER_EDIT.getValue());
                startActivity(selectAddressIntent);
            }
        });


        img_user = mContentView.findViewById(R.id.img_user);
        img_user.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Toolbox.preventTwoClick(v);
                // Started with startActivity rather than for a result, so no callback in this
                // class receives the picture; saveUser only reads pathProfileImage.
                Intent cameraIntent = new Intent(mContext, ChoosePictureActivity.class);
                cameraIntent.putExtra("choosePictureSource", Toolbox.ChoosePictureSource.USER.getValue());
                startActivity(cameraIntent);
            }
        });

        // Runs after every view lookup, since loadUser writes into those views.
        loadUser();

        return mContentView;
    }

    private void validateUser() {
        // Offline, no field is checked: the error is shown and the progress bar that the click
        // handler showed is hidden again.
        if (!Toolbox.isConnected(mContext)) {
            Toolbox.SnackbarError(mContext, mContentView, getString(R.string.error_connection_internet));
            hideProgressBar();
        } else {
            // Every rule is checked rather than stopping at the first error, so each bad field
            // gets its own error, and focusView ends on the last failing field in the order first
            // name, last name, mobile, landline, address; e.g. first name "Al" and mobile
            // "1234567" both get errors and focus goes to the mobile field.
            boolean cancel = false;
            View focusView = null;
            String txt_user_firstname = user_firstname.getText().toString();
            String txt_user_lastname = user_lastname.getText().toString();
            String txt_user_phone_mobile = user_phone_mobile.getText().toString();
            String txt_user_phone_fix = user_phone_fix.getText().toString();
            String txt_user_address_val = txt_user_address.getText().toString();

            if (TextUtils.isEmpty(txt_user_firstname)) {
                user_firstname.setError(getString(R.string.error_field_required));
                focusView = user_firstname;
                cancel = true;
            } else if (txt_user_firstname.length() < 3) {
                user_firstname.setError(getString(R.string.error_field_short_value));
                focusView = user_firstname;
                cancel = true;
            }

            if (TextUtils.isEmpty(txt_user_lastname)) {
                user_lastname.setError(getString(R.string.error_field_required));
                focusView = user_lastname;
                cancel = true;
            } else if (txt_user_lastname.length() < 3) {
                user_lastname.setError(getString(R.string.error_field_short_value));
                focusView = user_lastname;
                cancel = true;
            }

            if (TextUtils.isEmpty(txt_user_phone_mobile)) {
                user_phone_mobile.setError(getString(R.string.error_field_required));
                focusView = user_phone_mobile;
                cancel = true;
            } else {
                if (txt_user_phone_mobile.length() < 8) {
                    user_phone_mobile.setError(getString(R.string.error_phone_invalide));
                    focusView = user_phone_mobile;
                    cancel = true;
                }
            }
            // The landline is optional: an empty value passes, but any other value needs at least
            // 8 characters.
            if (!TextUtils.isEmpty(txt_user_phone_fix)) {
                if (txt_user_phone_fix.length() < 8) {
                    user_phone_fix.setError(getString(R.string.error_phone_invalide));
                    focusView = user_phone_fix;
                    cancel = true;
                }
            }

            // User address
            if (TextUtils.isEmpty(txt_user_address_val)) {
                txt_user_address.setError(getString(R.string.error_field_required));
                focusView = txt_user_address;
                cancel = true;
            }

            if (cancel) {
                // cancel is only ever set together with focusView, so focusView is non-null here.
                focusView.requestFocus();
                hideProgressBar();
            } else {
                // Only the address error is cleared explicitly before the save starts.
                txt_user_address.setError(null);
                Runnable saveRunnable = new Runnable() {
                    @Override
                    public void run() {
                        saveUser();
                    }
                };
                // saveUser blocks on task results, so it runs on its own thread instead of the
                // main thread.
                new Thread(saveRunnable).start();
            }
            // Runs whether the form was rejected or sent.
            Toolbox.hideKeyboard(mActivity);
        }
    }

    private void loadUser() {
        // When AppPref holds no user, the form keeps its inflated contents.
        userDto = AppPref.getPrefUser(getContext());
        if (userDto != null) {
            txt_user_login.setText(userDto.login);

            // If sex matches neither value, both toggles stay off, and saveUser would then store
            // FEMALE because only the MR toggle is tested.
            tgb_sex_mr.setChecked(userDto.sex == Toolbox.Sexe.MALE.getValue());
            tgb_sex_mme.setChecked(userDto.sex == Toolbox.Sexe.FEMALE.getValue());
            user_firstname.setText(userDto.firstName);
            user_lastname.setText(userDto.lastName);
            user_birthday.setText(userDto.birthday);
            user_phone_mobile.setText(userDto.mobile);
            user_phone_fix.setText(userDto.phone);
            txt_user_address.setText(userDto.address);
            user_about_me.setText(userDto.aboutMe);

            // isVisiblePhone is a byte flag: 1 checks the box and any other value leaves it clear;
            // saveUser writes back only 1 or 0.
            ckb_user_show_phone.setChecked(userDto.isVisiblePhone == 1);

            if (!Toolbox.IsNullOrEmpty(userDto.img)) {
                // Both the remote image and the default drawable go through CircleTransform, so
                // the avatar is round in both cases.
                Picasso.get().load(userDto.img).transform(new CircleTransform()).into(img_user);
            } else {
                Picasso.get().load(R.drawable.default_user).transform(new CircleTransform()).into(img_user);
            }
        }
    }

    private void saveUser() {
        // Runs off the main thread: views are read here, but they are written back only through
        // runOnUiThread.
        userDto.idUser = Toolbox.currentIdUser;
        // The first name gets only its first letter upper-cased, with the rest kept as typed,
        // while the last name is fully upper-cased: "abc" and "xyz" become "Abc" and "XYZ".
        String firstletterUpper = user_firstname.getText().toString().substring(0, 1).toUpperCase();
        String restLetter = user_firstname.getText().toString().substring(1);
        String txt_user_lastname = user_lastname.getText().toString().toUpperCase();
        // This runs on the save thread, so the fields are set on the UI thread.
        mActivity.runOnUiThread(() -> {
            user_firstname.setText(firstletterUpper + restLetter);
            user_lastname.setText(txt_user_lastname);
        });

        userDto.firstName = firstletterUpper + restLetter;
        userDto.lastName = txt_user_lastname;
        userDto.birthday = user_birthday.getText().toString();
        userDto.mobile = user_phone_mobile.getText().toString();
        userDto.phone = user_phone_fix.getText().toString();

        Toolbox.Sexe sex = tgb_sex_mr.isChecked() ? Toolbox.Sexe.MALE : Toolbox.Sexe.FEMALE;
        userDto.sex = (byte) sex.getValue();

        userDto.isVisiblePhone = (byte) (ckb_user_show_phone.isChecked() ? 1 : 0);

        userDto.address = txt_user_address.getText().toString();
        // Coordinates come from the static FiltersAd fields, not from the address text.
        userDto.lat = FiltersAd.currentLatitude;
        userDto.lng = FiltersAd.currentLongitude;

        userDto.aboutMe = user_about_me.getText().toString();

        SaveUserTask mSaveUserTask = new SaveUserTask(userDto);

        try {
            // get() blocks this thread until doInBackground returns, which happens once UpdateUser
            // has been called, not necessarily once the server has answered; the answer goes to
            // the callbacks in SaveUserTask.
            mSaveUserTask.execute((Void) null).get();
            if (!TextUtils.isEmpty(pathProfileImage)) {
                // Image Profile
                SendImageProfileTask mSendImageProfileTask = new SendImageProfileTask(pathProfileImage, "img_profile_user", userDto.idUser + "");
                String responseIdImage = mSendImageProfileTask.execute((Void) null).get();
                if (!TextUtils.isEmpty(responseIdImage)) {
                    userDto.img = responseIdImage;
                    pathProfileImage = "";
                }
            }

            // The local copy is written even when the server reports a failure through the
            // callbacks; it is skipped only if one of the get calls above throws.
            AppPref.setPrefUser(getContext(), userDto);

        } catch (ExecutionException e) {
            e.printStackTrace();
            Crashlytics.recordException(e);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Crashlytics.recordException(e);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.recordException(e);
        }
    }


    /**
     * Uploads one image and yields the server's id as a string, or an empty string when offline,
     * on any exception, or when the response has no Id; saveUser reads the result through get().
     */
    public class SendImageProfileTask extends AsyncTask<Void, Void, String> {
        private final String mPathImage, mTypeImage, mId;
        private String responseUrlImage = "";

        SendImageProfileTask(String pathImage, String typeImage, String id) {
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
                if (!Toolbox.isConnected(mContext)) {
                    Toolbox.SnackbarError(mContext, mContentView, getString(R.string.error_connection_internet));
                } else {
                    String response = imageService.UploadImage(mContext, mPathImage, mTypeImage, mId);

                    ResponseIdDto responseIdDto = Toolbox.getGson().fromJson(response, ResponseIdDto.class);

                    // A missing Id is recorded to Crashlytics and shown to the user as a server
                    // error on the UI thread, unless the activity is finishing.
                    if (responseIdDto == null || responseIdDto.Id == null) {
                        String message = "SendImageProfileTask: idUser: " + Toolbox.currentIdUser + " -> responseIdDto.Id == null";
                        Crashlytics.recordException(Toolbox.getExceptionFromMessage(message));

                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                if (!((Activity) mContext).isFinishing()) {
                                    try {
                                        Toolbox.SendMessage(getContext(), getString(R.string.error_server), Toolbox.TypeDialogMessage.ERROR);
                                    } catch (Exception ex) {
                                        Crashlytics.recordException(ex);
                                    }
                                }
                            }
                        });
                    } else {
                        // The Id in string form is what saveUser stores in userDto.img.
                        responseUrlImage = "" + responseIdDto.Id;
                    }
                }

            } catch (HttpHostConnectException ex) {
                ex.printStackTrace();
                Toolbox.SnackbarError(mContext, mContentView, getString(R.string.error_connection_internet));
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.recordException(e);
            }

            return responseUrlImage;
        }

        @Override
        protected void onPostExecute(final String response) {
            super.onPostExecute(response);
        }
    }


    /**
     * Sends the DTO through UserService.UpdateUser; the result is false only when offline, and
     * true otherwise, even if the call threw.
     */
    public class SaveUserTask extends AsyncTask<Void, Void, Boolean> {
        private final UserDto mUserDto;

        SaveUserTask(UserDto userDto) {
            mUserDto = userDto;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            if (!Toolbox.isConnected(mContext)) {
                Toolbox.SnackbarError(mContext, mContentView, getString(R.string.error_connection_internet));
                return false;
            } else {
                // The callbacks report the outcome: success shows a saved-data snackbar anchored
                // on the first name field, and each failure variant records to Crashlytics before
                // the base handling runs.
                JsonHttpResponseHandler asyncHttpResponseHandler = new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        Toolbox.SnackbarInformation(mContext, user_firstname, getString(R.string.saved_data));
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        Crashlytics.recordException(Toolbox.getExceptionFromMessage(responseString));
                        super.onFailure(statusCode, headers, responseString, throwable);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        // errorResponse can be null, in which case the fixed label
                        // "UserFragment.SaveUserTask" is recorded instead.
                        String errorMessage = errorResponse == null ? "UserFragment.SaveUserTask" : errorResponse.toString();
                        Crashlytics.recordException(Toolbox.getExceptionFromMessage(Toolbox.getOnFailureErrorMessage(errorMessage)));
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                    }

                    @Override
                    public boolean getUseSynchronousMode() {
                        return false;
                    }
                };

                try {
                    userService.UpdateUser(mUserDto, asyncHttpResponseHandler);
                } catch (HttpHostConnectException ex) {
                    ex.printStackTrace();
                    Toolbox.SnackbarError(mContext, mContentView, getString(R.string.error_connection_internet));
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.recordException(e);
                }
                return true;
            }
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);

            // Runs on the main thread after doInBackground, whatever it returned.
            hideProgressBar();
        }
    }
}
