/*
 * Walks the forgotten-password flow through its two dialogs, found by tag on the login screen's
 * fragment manager. The first dialog takes a login and sends a code. An unknown login gets an
 * error; a known one opens the change dialog with the login filled in and the attempt counter
 * reset. The change dialog checks that both new passwords match and reports a wrong code in an
 * alert while staying open. On the mailed code it changes the password, after which the server
 * accepts it. The second test opens the change dialog alone, with the attempt counter already at
 * 3.
 */
package com.obdeza.beautyzayn.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.obdeza.beautyzayn.AppTestBase;
import com.obdeza.beautyzayn.R;
import com.obdeza.beautyzayn.Share.AppPref;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Ask for a code, then choose a new password with it. */
public class ForgotPasswordTest extends AppTestBase {

    /**
     * Set by each test before dialog() is called, since dialog() looks fragments up on it.
     */
    private LoginActivity login;

    private DialogFragment dialog(String tag) {
        // Dialogs are added asynchronously, so wait for the tag to resolve before casting.
        waitFor(() -> login.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return (DialogFragment) login.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static EditText field(DialogFragment dialog, int id) {
        return dialog.getView().findViewById(id);
    }

    private String latestMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void aMailedCodeSetsTheNewPassword() {
        String email = newLogin("salma");
        seedUser(email, "oldsecret", "Salma", "Tunis");
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tvForgotPass).performClick();
        DialogFragment forgot = dialog("Forgot Password?");

        // A fresh login that was never seeded, so no such user exists.
        field(forgot, R.id.etLoginForgotPassword).setText(newLogin("nobody"));
        forgot.getView().findViewById(R.id.btSendCode).performClick();
        waitFor(() -> field(forgot, R.id.etLoginForgotPassword).getError() != null);
        assertEquals(login.getString(R.string.error_user_not_exist), field(forgot, R.id.etLoginForgotPassword).getError().toString());

        field(forgot, R.id.etLoginForgotPassword).setText(email);
        forgot.getView().findViewById(R.id.btSendCode).performClick();
        DialogFragment change = dialog("Change Password");
        assertEquals(email, field(change, R.id.etLoginChangePassword).getText().toString());
        // Sending a code resets the counter of change attempts to 0.
        assertEquals(0, AppPref.getCountAttemptsForgetPassword(app));

        View send = change.getView().findViewById(R.id.btSendPassword);
        // Types a code that surely differs from the mailed one: 111111 if the mailed code is
        // 000000, otherwise 000000.
        field(change, R.id.etCodeChangePassword).setText("000000".equals(server.mailedCode(email)) ? "111111" : "000000");
        field(change, R.id.etNewPassword).setText("newsecret");
        field(change, R.id.etConfirmPassword).setText("other");
        send.performClick();
        // A mismatched confirmation is flagged on the confirmation field.
        assertEquals(login.getString(R.string.error_invalid_password_copy), field(change, R.id.etConfirmPassword).getError().toString());

        field(change, R.id.etConfirmPassword).setText("newsecret");
        send.performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(login.getString(R.string.code_expired), latestMessage());
        // A wrong code keeps the change dialog open for another try.
        assertTrue(change.getDialog().isShowing());

        field(change, R.id.etCodeChangePassword).setText(server.mailedCode(email));
        send.performClick();
        waitFor(() -> login.getString(R.string.password_changed).equals(latestMessage()));
        // The dialog may be dismissed or only hidden, so either counts as closed.
        waitFor(() -> change.getDialog() == null || !change.getDialog().isShowing());
        assertNotNull(api("GET", "User/Login?login=" + email + "&pwd=newsecret", null).getAsJsonObject().get("idUser"));
    }

    @Test
    public void theFourthTryIsRefusedWithoutAsking() {
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Sets the stored login and the attempt counter directly instead of going through the
        // forgot dialog.
        AppPref.setPreferenceValue(app, "LoginForgetPassword", "salma@mail.example");
        AppPref.setCountAttemptsForgetPassword(app, 3);
        ChangePasswordFragment change = new ChangePasswordFragment();
        change.show(login.getSupportFragmentManager(), "Change Password");
        dialog("Change Password");
        field(change, R.id.etCodeChangePassword).setText("123456");
        field(change, R.id.etNewPassword).setText("newsecret");
        field(change, R.id.etConfirmPassword).setText("newsecret");
        change.getView().findViewById(R.id.btSendPassword).performClick();
        assertEquals(login.getString(R.string.code_expired), latestMessage());
        // The refused try is not counted: the counter stays at 3.
        assertEquals(3, AppPref.getCountAttemptsForgetPassword(app));
    }
}
