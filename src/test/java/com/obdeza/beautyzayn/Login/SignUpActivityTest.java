/*
 * Fills the sign-up form, picks the address through the address picker, and taps validate once
 * after each fix. The errors come in turn: a too-short last name, the unchecked terms box, then a
 * login already taken, each reported on its own field. Once all checks pass, the screen finishes
 * and opens login with the new login passed as defaultLogin. The login screen puts that login in
 * its e-mail field, and the server then accepts the new credentials.
 */
package com.obdeza.beautyzayn.Login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.obdeza.beautyzayn.AppTestBase;
import com.obdeza.beautyzayn.R;
import com.obdeza.beautyzayn.Share.AppPref;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Sign up, picking the address. */
public class SignUpActivityTest extends AppTestBase {

    /**
     * The screen under test; type and errorOf read its views.
     */
    private SignUpActivity signUp;

    private void type(int id, String text) {
        ((EditText) signUp.findViewById(id)).setText(text);
    }

    private String errorOf(int id) {
        CharSequence error = ((android.widget.TextView) signUp.findViewById(id)).getError();
        // Null when the field has no error.
        return error == null ? null : error.toString();
    }

    @Test
    public void signsUpThenTheLoginScreenOpensWithTheNewLogin() {
        String taken = newLogin("taken");
        seedUser(taken, "secret1", "Taken", "Sousse");
        String email = newLogin("nour");
        signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        type(R.id.txt_sign_up_password, "secret1");
        type(R.id.txt_sign_up_password_copy, "secret1");
        type(R.id.txt_sign_up_firstname, "nour");
        type(R.id.txt_sign_up_lastname, "ba");
        type(R.id.txt_sign_up_phone_mobile, "22345678");
        // Tapping the address field opens the picker that pickAddress fills.
        signUp.findViewById(R.id.txt_sign_up_address).performClick();
        pickAddress(signUp, "12 Rue de Marseille, Tunis", "36.8", "10.18");
        assertEquals("12 Rue de Marseille, Tunis", ((EditText) signUp.findViewById(R.id.txt_sign_up_address)).getText().toString());
        // The chosen address is also kept in preferences.
        assertEquals("12 Rue de Marseille, Tunis", AppPref.getPrefLocationAddress(app));

        type(R.id.txt_sign_up_email, taken);
        signUp.findViewById(R.id.btn_signup_validate).performClick();
        // ba is too short for a last name.
        assertEquals(signUp.getString(R.string.error_field_short_value), errorOf(R.id.txt_sign_up_lastname));

        type(R.id.txt_sign_up_lastname, "Ben Ali");
        signUp.findViewById(R.id.btn_signup_validate).performClick();
        assertEquals(signUp.getString(R.string.check_cgu), errorOf(R.id.ckb_sign_up_cgu));

        ((CheckBox) signUp.findViewById(R.id.ckb_sign_up_cgu)).setChecked(true);
        signUp.findViewById(R.id.btn_signup_validate).performClick();
        // The login seeded at the start already exists.
        assertEquals(signUp.getString(R.string.error_exist_login), errorOf(R.id.txt_sign_up_email));

        type(R.id.txt_sign_up_email, email);
        signUp.findViewById(R.id.btn_signup_validate).performClick();
        // Account creation runs in the background, and the screen finishes when it is done.
        waitFor(() -> signUp.isFinishing());
        Intent login = shadowOf(signUp).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(email, login.getStringExtra("defaultLogin"));

        LoginActivity loginScreen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        assertEquals(email, ((EditText) loginScreen.findViewById(R.id.email)).getText().toString());
        // nour typed in lower case is stored as Nour.
        assertEquals("Nour", api("GET", "User/Login?login=" + email + "&pwd=secret1", null).getAsJsonObject().get("firstName").getAsString());
    }
}
