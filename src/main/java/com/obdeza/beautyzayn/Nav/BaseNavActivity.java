/*
 * Shared base for the navigation screens. At creation it loads the stored user into the static
 * token holder and triggers the app rating check. It also swaps fragments into the common
 * container, checks that all required permissions are held and asks for exit confirmation on back.
 * Subclasses call super.onCreate before their own setup, so login and token are set before any
 * fragment is shown.
 */
package com.obdeza.beautyzayn.Nav;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.ACCESS_NETWORK_STATE;
import static android.Manifest.permission.INTERNET;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.obdeza.beautyzayn.Dto.UserDto;
import com.obdeza.beautyzayn.R;
import com.obdeza.beautyzayn.Share.AppPref;
import com.obdeza.beautyzayn.Share.AppRater;
import com.obdeza.beautyzayn.Share.TokenUser;
import com.obdeza.beautyzayn.Tools.Toolbox;

public class BaseNavActivity extends AppCompatActivity {

    /**
     * Both refer to this activity; subclasses use them inside listeners and dialogs, where "this"
     * would mean the inner object.
     */
    protected Context mContext = this;
    protected Activity mActivity = this;
    public static final int PERMISSION_REQUEST_CODE = 200;
    /**
     * The whole set is both checked and requested, and every entry must be granted for
     * checkPermission to pass.
     */
    public static final String[] PERMISSIONS = {WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE, ACCESS_NETWORK_STATE, INTERNET, ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION};
    public final static int MULTIPLE_PERMISSIONS = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UserDto user = AppPref.getPrefUser(mContext);

        // Copies the stored login and token into TokenUser's static fields on every creation of a
        // navigation screen.
        TokenUser.Login = user.login;
        TokenUser.Token = user.token;
        AppRater.app_launched(mContext, getSupportFragmentManager());
    }

    public void showFragment(Fragment fragment, String tag)
    {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.FragmentContainer, fragment, tag);
        // commitAllowingStateLoss lets the swap go through even after the activity state is saved,
        // such as from a permission callback, at the cost that the change may not survive a
        // restore.
        fragmentTransaction.commitAllowingStateLoss();
    }

    public boolean checkPermission()
    {
        // Before Android 6.0 permissions are granted at install, so true is returned; from 6.0 on,
        // the first missing permission returns false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (int i = 0; i < PERMISSIONS.length;i++) {
                if (mContext.checkSelfPermission(PERMISSIONS[i]) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back skips the default handling and hands over to Toolbox.confirmExitApplication.
        Toolbox.confirmExitApplication(mActivity, mContext);
    }
}
