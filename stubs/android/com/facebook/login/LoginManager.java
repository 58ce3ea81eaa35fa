// Stand-in for the Facebook SDK's sign-in: logIn opens the local sign-in page for a result, and
// the result reaches the registered callback through the activity's CallbackManager.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import org.json.JSONObject;

public class LoginManager {
    public static final int REQUEST_CODE = 64206;
    private static final LoginManager instance = new LoginManager();
    private FacebookCallback<LoginResult> callback;
    private AccessToken currentToken;

    public static LoginManager getInstance() {
        return instance;
    }

    /**
     * The CallbackManager argument is ignored in this stub, and the callback is kept here for
     * onActivityResult to call; in the Facebook SDK the callback is registered with that
     * CallbackManager instead.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logIn(Activity activity) {
        activity.startActivityForResult(new Intent(activity, FacebookActivity.class), REQUEST_CODE);
    }

    public void logOut() {
        currentToken = null;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || callback == null)
            return false;
        if (resultCode != Activity.RESULT_OK || data == null) {
            callback.onCancel();
            return true;
        }
        try {
            currentToken = new AccessToken(new JSONObject(data.getStringExtra(FacebookActivity.EXTRA_PROFILE)));
            callback.onSuccess(new LoginResult(currentToken));
        } catch (Exception e) {
            callback.onError(new FacebookException(e.getMessage()));
        }
        return true;
    }
}
