/*
 * Shows a rating prompt that can't be cancelled, and every button in it ends by dismissing the
 * dialog. onCreateView saves the context and inflates the layout. onViewCreated sends the three
 * buttons and the close icon to one onClick handler, which branches on the view id. The rate
 * button tries to open the store page for AppConfig.APP_PACKAGE_NAME, and the decline button
 * stores 1 through AppPref before closing.
 */
package com.obdeza.beautyzayn.Share;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.obdeza.beautyzayn.R;
import com.obdeza.beautyzayn.Service.UserService;
import com.obdeza.beautyzayn.Tools.Toolbox;

public class RateItDialogFragment extends DialogFragment implements View.OnClickListener, TextWatcher {
    private UserService userService = new UserService();


    Context mContext = null;
    TextView tv = null;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept in a field because onClick uses it both to start the store intent and to write the
        // preference.
        mContext=getContext();
        return inflater.inflate(R.layout.fragment_rate_it,container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With this off, back presses and taps outside do not close the dialog, so it only goes
        // away through one of the four views wired below.
        this.setCancelable(false);
        Button btRate=view.findViewById(R.id.btRate);
        Button btRemindLater=view.findViewById(R.id.btRemindLater);
        Button btNoThanks=view.findViewById(R.id.btNoThanks);
        btRate.setOnClickListener(this);
        btRemindLater.setOnClickListener(this);
        btNoThanks.setOnClickListener(this);
        ImageView ivClose = (ImageView) view.findViewById(R.id.ivClose);
        ivClose.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Toolbox.preventTwoClick(view);
        switch (view.getId()){
            case R.id.btRate:
                try {
                    // If no activity can handle the market URI, the exception is caught and
                    // printed, and the dialog is still dismissed on the next line.
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + AppConfig.APP_PACKAGE_NAME)));
                } catch (ActivityNotFoundException e) {
                    // No app store on this device.
                    e.printStackTrace();
                }
                getDialog().dismiss();
                break;
            // Closes without storing anything, unlike the decline branch.
            case R.id.btRemindLater:
                getDialog().dismiss();
                break;
            case R.id.btNoThanks:
                // Only this branch writes a preference; remind-later and the close icon both
                // dismiss without leaving a record.
                AppPref.setRateDontShowAgain(mContext,1);
                getDialog().dismiss();
                break;
            case R.id.ivClose:
                getDialog().dismiss();
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {

    }


}
