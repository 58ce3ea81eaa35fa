/*
 * Customer home screen: the bottom navigation swaps fragments into the shared container, and the
 * search fragment is shown only once every permission in the base class list is granted. onCreate
 * either shows search at once or starts the request flow. The answer then arrives in
 * onRequestPermissionsResult, which shows search once all permissions are granted. Each tab builds
 * a new fragment instance on every selection.
 */
package com.obdeza.beautyzayn.Nav;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.annotation.NonNull;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.obdeza.beautyzayn.Account.AccountFragment;
import com.obdeza.beautyzayn.Ad.SearchMainFragment;
import com.obdeza.beautyzayn.Booking.BookingFragmentList;
import com.obdeza.beautyzayn.R;
import com.obdeza.beautyzayn.RequestSalon.RequestSalonFragmentList;
import com.obdeza.beautyzayn.Salon.FavoriteFragmentList;
import com.obdeza.beautyzayn.Tools.Toolbox;

import java.util.ArrayList;
import java.util.List;

public class AdsNavCustomerActivity extends BaseNavActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation);

        BottomNavigationView navigation = findViewById(R.id.navigation);
        // The listener field is set by its initializer when the activity is constructed, before
        // onCreate runs, so it is non-null here.
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        // If every permission is already granted, search shows at once; otherwise it waits for a
        // successful permission result.
        if (checkPermission())
            showSearchFragment();
        else
            requestPermissionAndContinue();
    }

    private void showSearchFragment()
    {
        showFragment(new SearchMainFragment(), "adSearch");
    }

    private void requestPermissionAndContinue()
    {
        // Only permissions not yet granted are requested, so a partly granted set asks just for
        // the rest.
        List<String> listPermissionsNeeded = new ArrayList<>();
        boolean bAskOnce = false;
        for (int i = 0; i < PERMISSIONS.length; i++) {
            if (mContext.checkSelfPermission(PERMISSIONS[i]) != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(PERMISSIONS[i]);
            }
            // The rationale check runs for every permission, granted or not, and one true answer
            // is enough to show the explaining dialog first.
            if (mActivity.shouldShowRequestPermissionRationale(PERMISSIONS[i]))
                bAskOnce = true;
        }
        if (bAskOnce) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // The dialog has only a positive button; cancelling it sends no permission request.
            builder.setCancelable(true);
            builder.setTitle(getString(R.string.permission_necessary));
            builder.setMessage(R.string.text_permission_necessary);
            builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    mActivity.requestPermissions(listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), PERMISSION_REQUEST_CODE);
                }
            });
            AlertDialog alert11 = builder.create();
            alert11.show();
            Log.e(Toolbox.TAG, "permission denied, show dialog");
        } else {
            mActivity.requestPermissions(listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int code, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        if (code == PERMISSION_REQUEST_CODE) {
            boolean bAccepted = true;
            // An empty result array, which the platform delivers when the request is interrupted,
            // closes the activity.
            if (permissions.length > 0 && grantResults.length > 0) {
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        bAccepted = false;
                    }
                }
                // Search appears only when every entry is granted; a single denial among the six
                // leaves bAccepted false.
                if (bAccepted) {
                    showSearchFragment();
                }
            } else {
                finish();
            }
        }
        else
        {
            // Codes other than PERMISSION_REQUEST_CODE are passed to the superclass unchanged.
            super.onRequestPermissionsResult(code, permissions, grantResults);
        }
    }

    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            // Each tap builds a new fragment and replaces the container content, so a tab's view
            // state is rebuilt on every reselection; the tag names it in the fragment manager.
            switch (item.getItemId()) {
                case R.id.navigation_search:
                    showFragment(new SearchMainFragment(), "adSearch");
                    return true;
                case R.id.navigation_favorite:
                    showFragment(new FavoriteFragmentList(), "favoriteList");
                    return true;
                case R.id.navigation_requests:
                    showFragment(new RequestSalonFragmentList(), "reqList");
                    return true;
                case R.id.navigation_bookings:
                    showFragment(new BookingFragmentList(), "bookingList");
                    return true;
                case R.id.navigation_account:
                    showFragment(new AccountFragment(), "account");
                    return true;
            }
            // Returning false for an unknown item tells the navigation view not to mark it as
            // selected.
            return false;
        }
    };
}
