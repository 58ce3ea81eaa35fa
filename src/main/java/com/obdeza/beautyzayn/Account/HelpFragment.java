/*
 * Builds the help screen: it shows the app environment and version, then wires seven clickable
 * views. Six of them open a URL taken from a string resource with ACTION_VIEW, and one opens
 * ContactUsActivity inside the app. All the work happens once in onCreateView, which inflates the
 * layout, looks up each view, fills the version label, attaches the listeners and returns the root
 * view.
 */
package com.obdeza.beautyzayn.Account;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obdeza.beautyzayn.R;
import com.obdeza.beautyzayn.Share.AppConfig;
import com.obdeza.beautyzayn.Tools.Toolbox;

public class HelpFragment extends Fragment {
    String email;
    String token;
    /**
     * Root view inflated in onCreateView; every findViewById below searches inside it, so it must
     * be inflated before any lookup.
     */
    View mContentView = null;
    TextView lb_help_version_value = null;
    TextView lb_help_cond_user = null;
    TextView lb_help_respect_private = null;
    TextView lb_help_contact_us = null;
    TextView lb_help = null;
    ImageView img_help_facebook = null;
    ImageView img_help_twitter = null;
    ImageView img_help_instagram = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.fragment_help, container, false);

        // Set version app
        lb_help_version_value = mContentView.findViewById(R.id.lb_help_version_value);

        lb_help_cond_user = mContentView.findViewById(R.id.lb_help_cond_user);
        lb_help_respect_private = mContentView.findViewById(R.id.lb_help_respect_private);
        lb_help_contact_us = mContentView.findViewById(R.id.lb_help_contact_us);
        lb_help = mContentView.findViewById(R.id.lb_help);
        img_help_facebook = mContentView.findViewById(R.id.img_help_facebook);
        img_help_twitter = mContentView.findViewById(R.id.img_help_twitter);
        img_help_instagram = mContentView.findViewById(R.id.img_help_instagram);

        // Starts empty so the label still renders if the package lookup fails: an environment env
        // with no version gives env-, otherwise something like env-1.4.
        String version = "";
        try {
            // Flag 0 asks for no optional package details, since only versionName is read; any
            // exception is swallowed and leaves version empty.
            PackageInfo pInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            version = pInfo.versionName;
        } catch (Exception e1) {
        }
        lb_help_version_value.setText(AppConfig.getEnvironnement() + "-" + version);

        lb_help_cond_user.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Each handler calls Toolbox.preventTwoClick on its own view before starting
                // anything, so all seven clickable views share the same guard.
                Toolbox.preventTwoClick(v);
                // The URL comes from a string resource and is opened through ACTION_VIEW, leaving
                // the choice of app to the system; the five link handlers below follow the same
                // pattern, each with its own resource.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_cgu)));
                startActivity(browserIntent);
            }
        });
        lb_help_respect_private.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Toolbox.preventTwoClick(v);
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_privacy)));
                startActivity(browserIntent);
            }
        });
        lb_help_contact_us.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Toolbox.preventTwoClick(v);
                // Unlike the other handlers, contact opens an in-app screen by explicit class
                // rather than a URL.
                Intent supportIntent = new Intent(getContext(), ContactUsActivity.class);
                startActivity(supportIntent);
            }
        });
        lb_help.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Toolbox.preventTwoClick(v);
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_help_app)));
                startActivity(browserIntent);
            }
        });
        img_help_facebook.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Toolbox.preventTwoClick(v);
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_help_facebook)));
                startActivity(browserIntent);
            }
        });
        img_help_twitter.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Toolbox.preventTwoClick(v);
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_help_twitter)));
                startActivity(browserIntent);
            }
        });
        img_help_instagram.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Toolbox.preventTwoClick(v);
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_help_instagram)));
                startActivity(browserIntent);
            }
        });

        // Returned with all seven listeners attached and the version label already filled.
        return mContentView;
    }

}
