// Stand-in for the Facebook SDK's login button: a plain button that starts the stand-in sign-in.
package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.facebook.login.LoginManager;

import java.util.List;

public class LoginButton extends AppCompatButton {

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Continue with Facebook");
        setOnClickListener(v -> LoginManager.getInstance().logIn(activityOf(getContext())));
    }

    /**
     * Permissions are ignored in this stub, unlike the Facebook SDK's button, which asks for them
     * at login.
     */
    public void setPermissions(List<String> permissions) {
    }

    private static Activity activityOf(Context context) {
        while (!(context instanceof Activity))
            context = ((ContextWrapper) context).getBaseContext();
        return (Activity) context;
    }
}
