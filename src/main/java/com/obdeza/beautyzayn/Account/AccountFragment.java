/*
 * Shows the signed-in user's account screen, using the user stored in AppPref: photo, name, and
 * buttons that open the profile, help, past bookings or past requests in R.id.FragmentContainer,
 * switch between customer and owner mode, open the user's salon, or log out. onCreateView wires
 * every button and, when online, starts GetUserTask to check the stored user against the server.
 * The salon button goes through loadSalonByIdUSer, which blocks on GetSalonByIdUserTask and then
 * reads the currentSalon field that the task fills to choose the next activity. logOut and
 * changeMode both start a new activity and then finish the host activity.
 */
package com.obdeza.beautyzayn.Account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.facebook.login.LoginManager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.obdeza.beautyzayn.Booking.BookingFragmentList;
import com.obdeza.beautyzayn.Dto.SalonDto;
import com.obdeza.beautyzayn.Dto.UserDto;
import com.obdeza.beautyzayn.Login.LoginActivity;
import com.obdeza.beautyzayn.Nav.AdsNavCustomerActivity;
import com.obdeza.beautyzayn.Nav.AdsNavOwnerActivity;
import com.obdeza.beautyzayn.R;
import com.obdeza.beautyzayn.RequestSalon.RequestSalonOldFragmentList;
import com.obdeza.beautyzayn.Salon.SalonFicheActivity;
import com.obdeza.beautyzayn.Salon.SalonNewActivity;
import com.obdeza.beautyzayn.Service.SalonService;
import com.obdeza.beautyzayn.Service.UserService;
import com.obdeza.beautyzayn.Share.AppPref;
import com.obdeza.beautyzayn.Share.TokenUser;
import com.obdeza.beautyzayn.Tools.CircleTransform;
import com.obdeza.beautyzayn.Tools.Toolbox;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.conn.HttpHostConnectException;

import java.util.concurrent.ExecutionException;

public class AccountFragment extends Fragment {
    /**
     * One Crashlytics instance, shared by the fragment and its inner tasks to record caught
     * exceptions.
     */
    FirebaseCrashlytics Crashlytics = FirebaseCrashlytics.getInstance();
    /**
     * Written by GetSalonByIdUserTask and read by loadSalonByIdUSer once that task has finished; a
     * null value sends the user to SalonNewActivity instead of SalonFicheActivity.
     */
    SalonDto currentSalon;
    ImageView account_profile_img;
    TextView account_user_name;
    Activity mActivity;
    Context mContext;
    LinearLayout ly_account_profile;
    UserDto userDto;
    /**
     * Used only by GetUserTask to fetch the user from the server.
     */
    private UserService userService = new UserService();
    SalonService salonService = new SalonService();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The title is set here because the host activity is guaranteed to exist at this point.
        getActivity().setTitle(getString(R.string.title_my_account));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_account, container, false);
        this.mContext = getContext();
        this.mActivity = getActivity();
        // May be null when no user is stored, so every later use of userDto checks for null first.
        this.userDto = AppPref.getPrefUser(this.mContext);
        Button btnChangeModeToCustomer = (Button) rootView.findViewById(R.id.btnChangeModeToCustomer);
        Button btnChangeModeToOwner = (Button) rootView.findViewById(R.id.btnChangeModeToOwner);
        // Only one mode button is visible at a time: btnChangeModeToCustomer in customer mode,
        // btnChangeModeToOwner otherwise. Both call changeMode, which toggles whatever mode is
        // stored.
        if (AppPref.getAccountModePref(getContext()) == Toolbox.AccountMode.CUSTOMER.getValue()) {
            btnChangeModeToCustomer.setVisibility(View.VISIBLE);
            btnChangeModeToOwner.setVisibility(View.GONE);
        } else {
            btnChangeModeToCustomer.setVisibility(View.GONE);
            btnChangeModeToOwner.setVisibility(View.VISIBLE);
        }
        this.account_user_name = (TextView) rootView.findViewById(R.id.account_user_name);
        this.ly_account_profile = (LinearLayout) rootView.findViewById(R.id.ly_account_profile);
        this.account_profile_img = (ImageView) rootView.findViewById(R.id.account_profile_img);
        Button btn_my_salon = (Button) rootView.findViewById(R.id.btn_my_salon);
        Button btnOld_bookings = (Button) rootView.findViewById(R.id.btnOld_bookings);
        Button btnOld_requests = (Button) rootView.findViewById(R.id.btnOld_requests);
        Button btnHelp = (Button) rootView.findViewById(R.id.btnHelp);
        Button btnLogout = (Button) rootView.findViewById(R.id.btnLogout);
        // The salon button is shown only in owner mode.
        if (AppPref.getAccountModePref(getContext()) == Toolbox.AccountMode.OWNER.getValue()) {
            btn_my_salon.setVisibility(View.VISIBLE);
        } else {
            btn_my_salon.setVisibility(View.GONE);
        }
        // With no stored user or an empty image URL, the bundled default_user picture is loaded
        // instead; either image is cropped to a circle.
        if (this.userDto != null && !TextUtils.isEmpty(this.userDto.img)) {
            Picasso.get().load(this.userDto.img).transform(new CircleTransform()).into(this.account_profile_img);
        } else {
            Picasso.get().load(R.drawable.default_user).transform(new CircleTransform()).into(this.account_profile_img);
        }
        if (this.userDto != null)
            this.account_user_name.setText(this.userDto.firstName + " " + this.userDto.lastName);
        btnChangeModeToOwner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeMode();
            }
        });
        btnChangeModeToCustomer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeMode();
            }
        });
        this.ly_account_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserFragment userFragment = new UserFragment();
                // Adding the transaction to the back stack lets Back return to this account
                // screen.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.FragmentContainer, userFragment).addToBackStack("profileIdentity").commit();
            }
        });
        btn_my_salon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Toolbox.isConnected(mContext)) {
                    // loadSalonByIdUSer waits on get(), so it runs on its own thread.
                    new Thread(() -> loadSalonByIdUSer(Toolbox.currentIdUser)).start();
                } else {
                    Toolbox.SnackbarError(mContext, ly_account_profile, getString(R.string.error_connection_internet));
                }
            }
        });
        btnOld_bookings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putInt("isOldBookings", 1);
                BookingFragmentList fragment = new BookingFragmentList();
                fragment.setArguments(args);
                // Passes isOldBookings = 1 as an argument. Unlike the profile and help screens,
                // this replace is not added to the back stack.
                getFragmentManager().beginTransaction().replace(R.id.FragmentContainer, fragment, "oldBookingList").commit();
            }
        });
        btnOld_requests.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RequestSalonOldFragmentList fragment = new RequestSalonOldFragmentList();
                // Also replaces the container without a back stack entry, tagged oldRequestList.
                getFragmentManager().beginTransaction().replace(R.id.FragmentContainer, fragment, "oldRequestList").commit();
            }
        });
        btnHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HelpFragment helpFragment = new HelpFragment();
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.FragmentContainer, helpFragment).addToBackStack("Help").commit();
            }
        });
        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for confirmation first: only Yes runs logOut, while No has a null listener
                // and simply closes the dialog.
                AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
                dialog.setTitle(mContext.getString(R.string.logout));
                dialog.setIcon(mActivity.getResources().getDrawable(R.drawable.ic_exit));
                dialog.setMessage(mContext.getString(R.string.askLogout));
                dialog.setPositiveButton(mContext.getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog2, int which) {
                        logOut();
                    }
                });
                dialog.setNegativeButton(mContext.getString(R.string.no), null);
                dialog.create();
                dialog.show();
            }
        });
        // The server check runs only when online and a user is stored. onPostExecute ignores the
        // task's result, so a forced logOut for an inactive account is its only visible effect.
        if (Toolbox.isConnected(this.mContext) && this.userDto != null) {
            GetUserTask mGetUserTask = new GetUserTask(this.userDto.idUser);
            mGetUserTask.execute((Void) null);
        }
        return rootView;
    }

    /**
     * Starts GetSalonByIdUserTask and waits on get(), so currentSalon is set before it is read. A
     * non-null salon is passed as the "salon" extra to SalonFicheActivity; otherwise
     * SalonNewActivity opens. If an exception is thrown, it is printed and recorded, and no
     * activity is started.
     */
    private void loadSalonByIdUSer(int id) {
        GetSalonByIdUserTask getSalonByIdUserTask = new GetSalonByIdUserTask(id);
        try {
            getSalonByIdUserTask.execute((Void) null).get();
            if (this.currentSalon != null) {
                Intent intentFiche = new Intent(this.mContext, SalonFicheActivity.class);
                intentFiche.putExtra("salon", this.currentSalon);
                startActivity(intentFiche);
            } else {
                startActivity(new Intent(this.mContext, SalonNewActivity.class));
            }
        } catch (ExecutionException e) {
            e.printStackTrace();
            this.Crashlytics.recordException(e);
        } catch (InterruptedException e2) {
            e2.printStackTrace();
            this.Crashlytics.recordException(e2);
        } catch (Exception e3) {
            e3.printStackTrace();
            this.Crashlytics.recordException(e3);
        }
    }

    /**
     * Fetches the user by id and returns true only when the server returns a user whose active
     * flag is not 0. Connection failures (HttpHostConnectException) are printed but not sent to
     * Crashlytics; other exceptions are both printed and recorded.
     */
    public class GetUserTask extends AsyncTask<Void, Void, Boolean> {
        private final int mIdUser;

        GetUserTask(int idUser) {
            this.mIdUser = idUser;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            if (!Toolbox.isConnected(mContext)) {
                return false;
            }
            boolean isActive = false;
            try {
                UserDto user = userService.getUserById(this.mIdUser);
                if (user != null) {
                    // A deactivated account is logged out
                    if (user.active == 0) {
                        logOut();
                    } else {
                        isActive = true;
                    }
                }
            } catch (HttpHostConnectException e) {
                e.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
                Crashlytics.recordException(e2);
            }
            return isActive;
        }

        @Override
        protected void onPostExecute(Boolean success) {
        }

        @Override
        protected void onCancelled() {
        }
    }

    /**
     * Looks up the salon linked to the user id and stores it in currentSalon. Returns false only
     * when offline, after showing the connection snackbar; a thrown exception is recorded, and the
     * task still returns true.
     */
    public class GetSalonByIdUserTask extends AsyncTask<Void, Void, Boolean> {
        private final int mIdUser;

        GetSalonByIdUserTask(int idUser) {
            this.mIdUser = idUser;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                if (!Toolbox.isConnected(mContext)) {
                    Toolbox.SnackbarError(mContext, ly_account_profile, getString(R.string.error_connection_internet));
                    return false;
                }
                currentSalon = salonService.getSalonByIdUser(this.mIdUser);
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.recordException(e);
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
        }
    }

    /**
     * Clears the stored user and the static TokenUser login and token, opens LoginActivity, logs
     * out of the Facebook login through LoginManager, and finishes the host activity so that Back
     * cannot return to it.
     */
    private void logOut() {
        AppPref.setPrefUser(this.mContext, null);
        TokenUser.Login = "";
        TokenUser.Token = "";
        Intent intent = new Intent(getContext(), LoginActivity.class);
        startActivity(intent);
        LoginManager.getInstance().logOut();
        this.mActivity.finish();
    }

    /**
     * changeAccountModePref flips the stored mode before the check below, so the check reads the
     * new mode. For example, a customer switches to owner and AdsNavOwnerActivity opens.
     */
    private void changeMode() {
        AppPref.changeAccountModePref(getContext());
        if (AppPref.getAccountModePref(getContext()) == Toolbox.AccountMode.OWNER.getValue()) {
            startActivity(new Intent(getContext(), AdsNavOwnerActivity.class));
        } else {
            startActivity(new Intent(getContext(), AdsNavCustomerActivity.class));
        }
        this.mActivity.finish();
    }
}
