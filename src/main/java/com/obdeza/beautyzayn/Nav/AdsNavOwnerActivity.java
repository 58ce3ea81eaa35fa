/*
 * Owner home screen: bottom navigation with request, booking and account tabs, plus a notification
 * badge inflated onto the first navigation item. The permission flow matches the customer screen,
 * but here it opens the request list once permissions are granted and closes the activity when
 * they are refused. The navigation view and badge views sit in static fields, so the static
 * setBadgeValue and the request list fragment can change the badge without a reference to the
 * activity. Those fields start out null until onCreate has run.
 */
package com.obdeza.beautyzayn.Nav;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.obdeza.beautyzayn.Account.AccountFragment;
import com.obdeza.beautyzayn.Booking.BookingFragmentList;
import com.obdeza.beautyzayn.R;
import com.obdeza.beautyzayn.RequestSalon.RequestSalonFragmentList;

import java.util.ArrayList;
import java.util.List;

public class AdsNavOwnerActivity extends BaseNavActivity {

    /**
     * Static so other classes can reach it; each new instance of this activity overwrites it in
     * onCreate.
     */
    public static BottomNavigationView navigation;
    public static TextView txt_notifications_badge;
    public static View badge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_navigation_owner);

        AdsNavOwnerActivity.navigation = findViewById(R.id.navigation_owner);

        this.setTitle("Nav");

        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        // The casts rely on child 0 of the navigation view being its menu view and child 0 of that
        // being the first tab's item, which carries the badge.
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) navigation.getChildAt(0);
        BottomNavigationItemView itemView = (BottomNavigationItemView) menuView.getChildAt(0);

        // With attachToRoot true, inflate adds the badge layout to the item and returns the item
        // itself, so badge holds the item view and the text view is looked up inside it.
        badge = LayoutInflater.from(mContext)
                .inflate(R.layout.lyt_notification_badge, itemView, true);
        txt_notifications_badge = badge.findViewById(R.id.txt_notifications_badge);


        // Same branch as the customer screen, except the first fragment shown is the request list.
        if (checkPermission())
            showRequestSalonFragment();
        else
            requestPermissionAndContinue();
    }

    private void showRequestSalonFragment()
    {
        showFragment(new RequestSalonFragmentList(), "reqList");
    }

    /**
     * Shows a count on the first tab's badge with the text capped: 4 shows "4" and 12 shows "9+".
     * A value of zero or below hides the badge if one exists. It reads the static navigation
     * field, so onCreate must have run first.
     */
    public static void setBadgeValue(int totalValue, Context mContext)
    {
        if (totalValue > 0) {
            BottomNavigationMenuView menuView = (BottomNavigationMenuView) AdsNavOwnerActivity.navigation.getChildAt(0);
            BottomNavigationItemView itemView = (BottomNavigationItemView) menuView.getChildAt(0);

            // The badge is added to the item once and then reused.
            txt_notifications_badge = itemView.findViewById(R.id.txt_notifications_badge);
            // If the item holds no badge view yet, one is inflated into it with the given context
            // and reused on later calls.
            if (txt_notifications_badge == null) {
                View badgeResult = LayoutInflater.from(mContext)
                        .inflate(R.layout.lyt_notification_badge, itemView, true);
                txt_notifications_badge = badgeResult.findViewById(R.id.txt_notifications_badge);
            }
            txt_notifications_badge.setVisibility(View.VISIBLE);

            if (totalValue > 9)
                txt_notifications_badge.setText("9+");
            else
                txt_notifications_badge.setText(totalValue+"");
        } else if (txt_notifications_badge != null) {
            // INVISIBLE rather than GONE, so the badge keeps its space in the item.
            txt_notifications_badge.setVisibility(View.INVISIBLE);
        }
    }

    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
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
            return false;
        }
    };

    private void requestPermissionAndContinue()
    {
        // Collects only the permissions still missing; the rationale check below covers every
        // entry in PERMISSIONS.
        List<String> listPermissionsNeeded = new ArrayList<>();
        boolean bAskOnce = false;
        for (int i = 0; i < PERMISSIONS.length; i++) {
            if (mContext.checkSelfPermission(PERMISSIONS[i]) != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(PERMISSIONS[i]);
            }
            if (mActivity.shouldShowRequestPermissionRationale(PERMISSIONS[i]))
                bAskOnce = true;
        }
        // A rationale answer for any permission shows the explaining dialog first; its positive
        // button sends the same request as the direct branch.
        if (bAskOnce) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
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
            Log.e("", "permission denied, show dialog");
        } else {
            mActivity.requestPermissions(listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int code, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        if (code == PERMISSION_REQUEST_CODE) {
            boolean bAccepted = true;
            // A single denial closes this activity, and so does an empty result array from an
            // interrupted request.
            if (permissions.length > 0 && grantResults.length > 0) {
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        bAccepted = false;
                    }
                }
                if (bAccepted) {
                    showRequestSalonFragment();
                } else {
                    finish();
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

}
