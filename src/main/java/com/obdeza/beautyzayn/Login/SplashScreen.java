/*
 * Shows the splash layout, prepares application data and the private-message notification channel,
 * and then decides which screen the user sees next. When the first-time flag is "1", the
 * presentation pager opens immediately. Otherwise, after SPLASH_DISPLAY_LENGTH milliseconds, a
 * stored active user has its id, token and login copied into static holders and is sent to the
 * profile form if its address is empty, or else to the owner or customer screen by account mode;
 * anyone else goes to login. Two helpers compute and display the signing-certificate hashes.
 */
package com.obdeza.beautyzayn.Login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;

import com.obdeza.beautyzayn.Dto.UserDto;
import com.obdeza.beautyzayn.Nav.AdsNavCustomerActivity;
import com.obdeza.beautyzayn.Nav.AdsNavOwnerActivity;
import com.obdeza.beautyzayn.R;
import com.obdeza.beautyzayn.Share.AppPref;
import com.obdeza.beautyzayn.Share.BaseActivity;
import com.obdeza.beautyzayn.Share.TokenUser;
import com.obdeza.beautyzayn.Tools.Toolbox;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SplashScreen extends BaseActivity
{

    /**
     * Duration of wait
     **/
    private final int SPLASH_DISPLAY_LENGTH = 400;

    Context mContext = this;
    Activity mActivity = this;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        try{
            // This runs before the first-time flag and the stored user are read.
            Toolbox.initDataApplication(mActivity);
            // Create the NotificationChannel, but only on API 26+
            createNotificationChannel();

            // A flag of "1" opens the presentation pager, which goes on to login.
            if (AppPref.getUserFirstTime(mContext).equals("1")) {
                startActivity(new Intent(SplashScreen.this, PresentationPagerActivity.class));
                finish();
            } else {
                new Handler().postDelayed(new Runnable() {
                    public void run() {

                        // Init user configuration
                        UserDto userDto = AppPref.getPrefUser(mContext);
                        // Only an active value of exactly 1 counts as logged in. A missing user or
                        // any other value leads to login.
                        if(userDto == null || userDto.active != 1) {
                            Intent intent = new Intent(mContext, LoginActivity.class);
                            startActivity(intent);
                            finish();
                        }
                        else {
                            // The static holders are filled before the next activity starts, so
                            // that screen can use the id, token and login.
                            Toolbox.currentIdUser = userDto.idUser;
                            TokenUser.Token = userDto.token;
                            TokenUser.Login = userDto.login;

                            // check if user fill his infos
                            if(Toolbox.IsNullOrEmpty(userDto.address)) {
                                Intent intent = new Intent(mContext, SocialUserActivity.class);
                                startActivity(intent);
                            }
                            else if(AppPref.getAccountModePref(mContext) == Toolbox.AccountMode.OWNER.getValue()) {
                                Intent intent = new Intent(mContext, AdsNavOwnerActivity.class);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(mContext, AdsNavCustomerActivity.class);
                                startActivity(intent);
                            }

                            // finish runs on all three branches, so pressing back from the next
                            // screen does not return to the splash.
                            finish();
                        }
                    }
                }, SPLASH_DISPLAY_LENGTH);
            }
        }
        catch (Exception ex)
        {
            Log.e(Toolbox.TAG, "debut" + ex.getMessage() + " - " + ex.getStackTrace());
            ex.printStackTrace();
            Crashlytics.recordException(ex);
        }

    }

    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String ch_private_msg_id = "ch_private_msg";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // The channel is registered under Toolbox.CHANNEL_ID. Creating it again on a later
            // launch with the same id does not create a duplicate.
            NotificationChannel channel1 = new NotificationChannel(Toolbox.CHANNEL_ID, ch_private_msg_id, importance);
            channel1.setDescription("Channel notification private msg");
            // Register the channel with the system
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel1);
        }
    }

    /**
     * For each signing certificate of the installed package, a SHA-1 digest is taken and
     * Base64-encoded with flag 0 (DEFAULT), which adds a trailing newline. The result is printed
     * and logged.
     */
    private void getAppKeyHash() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String something = new String(Base64.encode(md.digest(), 0));
                System.out.println("HASH  " + something);
                Log.e(Toolbox.TAG, "HASH  " + something);
            }
        } catch (PackageManager.NameNotFoundException e1) {
            Log.e("name not found", e1.toString());
        } catch (NoSuchAlgorithmException e) {
            Log.e("no such an algorithm", e.toString());
        } catch (Exception e) {
            Log.e("exception", e.toString());
        }
    }


    /**
     * Shows the given hash in a dialog whose OK button only closes it.
     */
    public void showSignedHashKey(String signedHashKey) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Note Signed Hash Key");
        builder.setMessage(signedHashKey);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

}
