/*
 * Signs in with e-mail and password and checks three outcomes in turn on one login screen. A
 * malformed e-mail is refused on its field. A wrong password is refused once the server answers,
 * and no screen opens. The right password opens the customer home. On success the test checks the
 * stored user, the favourite salons and the messaging token saved on the server, which needs a
 * seeded user, owner, salon and favourite.
 */
package com.obdeza.beautyzayn.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.obdeza.beautyzayn.AppTestBase;
import com.obdeza.beautyzayn.Nav.AdsNavCustomerActivity;
import com.obdeza.beautyzayn.R;
import com.obdeza.beautyzayn.Share.AppPref;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Log in with e-mail and password; a '#' in the password reaches the server as typed. */
public class LoginActivityTest extends AppTestBase {

    /**
     * Fills both fields and taps sign-in, returning the same screen.
     */
    private LoginActivity typeAndSignIn(LoginActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.btn_sign_in).performClick();
        return login;
    }

    @Test
    public void logsInSendsTheTokenAndLoadsTheFavourites() {
        String email = newLogin("amel");
        int idUser = seedUser(email, "Rose#2026", "Amel", "Tunis");
        int idOwner = seedUser(newLogin("owner"), "secret1", "Sonia", "Tunis");
        int idSalon = seedSalon(idOwner, "Salon Jasmin", 36.8, 10.18, 311);
        api("POST", "Favorite/Create/" + idUser + "/" + idSalon, null);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText password = login.findViewById(R.id.password);
        // No @ sign, so the e-mail check fails before any request is made.
        typeAndSignIn(login, "amel-at-mail", "secret1");
        assertEquals(login.getString(R.string.error_invalid_email), ((EditText) login.findViewById(R.id.email)).getError().toString());

        typeAndSignIn(login, email, "wrong-password");
        waitFor(() -> password.getError() != null);
        assertEquals(login.getString(R.string.error_incorrect_login_or_password), password.getError().toString());
        assertNull(shadowOf(login).peekNextStartedActivity());

        typeAndSignIn(login, email, "Rose#2026");
        // The home screen, the favourites and the token on the server arrive asynchronously, so
        // wait for all three before checking them.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null && !AppPref.getPrefFavoritesSalon(app).isEmpty()
                && api("GET", "User/GetById/" + idUser, null).getAsJsonObject().has("tokenF"));
        Intent home = shadowOf(login).getNextStartedActivity();
        assertEquals(AdsNavCustomerActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(idUser, (int) AppPref.getPrefUser(app).idUser);
        // Favourites store the salon id as a string.
        assertEquals("" + idSalon, AppPref.getPrefFavoritesSalon(app).get(0).idSalon);
        assertNotNull(AppPref.getPrefUser(app).tokenF);
    }
}
