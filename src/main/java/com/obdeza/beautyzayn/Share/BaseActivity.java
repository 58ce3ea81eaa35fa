/*
 * Base activity giving subclasses two ways to show loading. One is an inline ProgressBar that
 * swaps visibility with a list of views. The other is a modal ProgressDialog, created on first use
 * and dismissed when the activity is destroyed. For the inline path, subclasses must assign
 * progress_bar_load and fill viewsProgressBarList.
 */
package com.obdeza.beautyzayn.Share;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.obdeza.beautyzayn.R;

import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends AppCompatActivity {

    /**
     * Left null here; while it is null, showProgressBar and hideProgressBar do nothing, including
     * to the listed views.
     */
    public ProgressBar progress_bar_load = null;
    /**
     * Views hidden while the bar shows and made visible again when it hides.
     */
    public List<View> viewsProgressBarList = new ArrayList<View>();
    public ProgressDialog progressDialog;
    public FirebaseCrashlytics Crashlytics = FirebaseCrashlytics.getInstance();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected void replaceFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction();
    }

    protected void showProgressBar() {
        if (progress_bar_load != null) {
            progress_bar_load.setVisibility(View.VISIBLE);

            // cacher les autres elements de l'écran
            if (viewsProgressBarList != null && viewsProgressBarList.size() > 0) {
                for (View viewItem : viewsProgressBarList) {
                    // GONE also removes each view from the layout, so the bar takes their place.
                    viewItem.setVisibility(View.GONE);
                }
            }
        }
    }

    protected void hideProgressBar() {
        if (progress_bar_load != null) {
            progress_bar_load.setVisibility(View.GONE);

            // remettre les autres élements visibles
            if (viewsProgressBarList != null && viewsProgressBarList.size() > 0) {
                // Every listed view is set VISIBLE, even one that was already hidden before
                // showProgressBar ran.
                for (View viewItem : viewsProgressBarList) {
                    viewItem.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * The dialog is created once and reused; it is not cancelable, so it stays until
     * hideProgressDialog or onDestroy dismisses it.
     */
    protected void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this, R.style.Theme_AppCompat_DayNight_Dialog_MinWidth);
        }
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }

    }

    protected void hideProgressDialog() {
        // Does nothing when no dialog was created or when it is not showing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Gestion de la fermeture dialog
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }


    @Override
    protected void onPause()
    {
        super.onPause();
    }
}
