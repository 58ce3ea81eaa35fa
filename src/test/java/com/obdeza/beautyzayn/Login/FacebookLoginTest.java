/*
 * Signs in through the Facebook sign-in page and checks where the login screen goes next.
 * signInWithFacebook clicks the Facebook button and builds the sign-in page from the launched
 * intent. It then fills that page, hands its result back to the login screen, waits for that
 * screen to finish and returns the screen started after it. An account with a town lands on the
 * customer home. One with an empty town goes to the profile completion screen, which needs a
 * mobile number and an address before it too opens the home.
 */
package com.obdeza.beautyzayn.Login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.facebook.FacebookActivity;
import com.obdeza.beautyzayn.AppTestBase;
import com.obdeza.beautyzayn.Nav.AdsNavCustomerActivity;
import com.obdeza.beautyzayn.R;
import com.obdeza.beautyzayn.Share.AppPref;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** Log in with Facebook, then complete the profile. */
public class FacebookLoginTest extends AppTestBase {

    /** Taps the Facebook button and signs in on the sign-in page; returns the screen opened. */
    private Intent signInWithFacebook(LoginActivity login, String email, String town) {
        login.findViewById(R.id.login_button).performClick();
        // The button launches the Facebook page for a result; its intent is kept both to build
        // that page and to route the result back.
        ShadowActivity.IntentForResult toFacebook = shadowOf(login).getNextStartedActivityForResult();
        // The same launch also sits in the plain started-activity queue; discarding it here lets
        // the call at the end return the screen opened after sign-in.
        shadowOf(login).getNextStartedActivity();
        FacebookActivity facebook = Robolectric.buildActivity(FacebookActivity.class, toFacebook.intent).setup().get();
        facebook.email.setText(email);
        facebook.firstName.setText("yasmine");
        facebook.lastName.setText("Trabelsi");
        facebook.location.setText(town);
        clickText(facebook, "Continue");
        // Delivers the page's result code and data to the login screen as its activity result.
        shadowOf(login).receiveResult(toFacebook.intent, shadowOf(facebook).getResultCode(), shadowOf(facebook).getResultIntent());
        // The login screen finishes only once the account has been handled in the background, so
        // the next started screen is read after that.
        waitFor(() -> login.isFinishing());
        return shadowOf(login).getNextStartedActivity();
    }

    @Test
    public void anAccountWithATownGoesHome() {
        String email = newLogin("yasmine");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent home = signInWithFacebook(login, email, "Sfax");
        assertEquals(AdsNavCustomerActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(email, AppPref.getPrefUser(app).login);
        // The first name typed in lower case is stored capitalised on the server.
        assertEquals("Yasmine", api("GET", "User/GetById/" + AppPref.getPrefUser(app).idUser, null).getAsJsonObject().get("firstName").getAsString());
    }

    @Test
    public void anAccountWithoutAddressCompletesItsProfile() {
        String email = newLogin("rania");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent next = signInWithFacebook(login, email, "");
        assertEquals(SocialUserActivity.class.getName(), next.getComponent().getClassName());

        SocialUserActivity profile = Robolectric.buildActivity(SocialUserActivity.class, next).setup().get();
        assertEquals(email, ((EditText) profile.findViewById(R.id.txt_social_user_email)).getText().toString());
        ((CheckBox) profile.findViewById(R.id.ckb_social_user_cgu)).setChecked(true);
        // With the terms ticked but no mobile number, validation flags the mobile field as
        // required.
        profile.findViewById(R.id.btn_social_user_validate).performClick();
        EditText mobile = profile.findViewById(R.id.txt_social_user_phone_mobile);
        assertEquals(profile.getString(R.string.error_field_required), mobile.getError().toString());

        mobile.setText("98765432");
        profile.findViewById(R.id.ly_new_address).performClick();
        // Fills the address picker opened by the tap above with an address and its coordinates.
        pickAddress(profile, "Route de Tunis, Sfax", "34.74", "10.76");
        profile.findViewById(R.id.btn_social_user_validate).performClick();
        // Saving runs in the background, so wait until the next screen has been started.
        waitFor(() -> shadowOf(profile).peekNextStartedActivity() != null);
        assertEquals(AdsNavCustomerActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        int idUser = AppPref.getPrefUser(app).idUser;
        assertEquals("Route de Tunis, Sfax", api("GET", "User/GetById/" + idUser, null).getAsJsonObject().get("address").getAsString());
        // The picked latitude is also kept in the stored user.
        assertEquals("34.74", AppPref.getPrefUser(app).lat);
    }
}
