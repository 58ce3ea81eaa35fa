/*
 * Checks which screen the start screen opens for each stored user and account mode. routeOf stores
 * the given state, starts the screen, lets its delayed step run and returns the class of the
 * screen it opened. Preferences persist across routeOf calls within one test, so the case with no
 * stored user has to run first.
 */
package com.obdeza.beautyzayn.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.obdeza.beautyzayn.AppTestBase;
import com.obdeza.beautyzayn.Dto.UserDto;
import com.obdeza.beautyzayn.Nav.AdsNavCustomerActivity;
import com.obdeza.beautyzayn.Nav.AdsNavOwnerActivity;
import com.obdeza.beautyzayn.Share.AppPref;
import com.obdeza.beautyzayn.Tools.Toolbox;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/** The start screen routes each kind of user. */
public class SplashScreenTest extends AppTestBase {

    /**
     * Marks the presentation as seen so only the user and the mode decide the route; a null user
     * leaves any stored user in place.
     */
    private Class<?> routeOf(UserDto storedUser, int accountMode) {
        AppPref.setUserFirstTime(app, "0");
        if (storedUser != null)
            AppPref.setPrefUser(app, storedUser);
        AppPref.setAccountModePref(app, accountMode);
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // The routing is posted with a delay, and advancing the main looper 500 ms runs it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(splash.isFinishing());
        return classOf(splash);
    }

    private static Class<?> classOf(Activity from) {
        try {
            return Class.forName(shadowOf(from).getNextStartedActivity().getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Builds a user with id 7; active and address are the two fields the routes depend on.
     */
    private static UserDto user(byte active, String address) {
        UserDto user = new UserDto();
        user.idUser = 7;
        user.login = "amel@mail.example";
        user.active = active;
        user.address = address;
        return user;
    }

    @Test
    public void routesEachKindOfUser() {
        int customer = Toolbox.AccountMode.CUSTOMER.getValue();
        assertEquals(LoginActivity.class, routeOf(null, customer));
        assertEquals(AdsNavCustomerActivity.class, routeOf(user((byte) 1, "Tunis"), customer));
        assertEquals(7, Toolbox.currentIdUser);
        assertEquals(AdsNavOwnerActivity.class, routeOf(user((byte) 1, "Tunis"), Toolbox.AccountMode.OWNER.getValue()));
        // An empty address sends the user to complete the profile.
        assertEquals(SocialUserActivity.class, routeOf(user((byte) 1, ""), customer));
        // An inactive user goes back to login.
        assertEquals(LoginActivity.class, routeOf(user((byte) 0, "Tunis"), customer));
    }

    @Test
    public void firstRunShowsThePresentationOnce() {
        // Nothing is stored yet, so the first-run path is taken, and it finishes without waiting
        // on the looper.
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertTrue(splash.isFinishing());
        assertEquals(PresentationPagerActivity.class, classOf(splash));
    }
}
