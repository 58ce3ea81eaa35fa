/*
 * Checks when the rate-the-app dialog appears at launch. Instead of waiting real days, the test
 * moves the launch count and first-launch date that AppPref stores. launch() opens the home screen
 * as a customer and finds the dialog by its title tag, giving null when none is shown.
 */
package com.obdeza.beautyzayn.Share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.obdeza.beautyzayn.AppTestBase;
import com.obdeza.beautyzayn.R;
import com.obdeza.beautyzayn.Tools.Toolbox;

import org.junit.Test;

/** The rate-the-app dialog at launch, after enough launches and days. */
public class AppRaterTest extends AppTestBase {
    /**
     * One day in milliseconds, 86,400,000; the L keeps the product a long.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private DialogFragment launch(int idUser) {
        FragmentActivity home = (FragmentActivity) startSignedIn(idUser, Toolbox.AccountMode.CUSTOMER);
        return (DialogFragment) home.getSupportFragmentManager().findFragmentByTag(app.getString(R.string.rate_title));
    }

    @Test
    public void asksFromTheFourthLaunchAWeekAfterTheFirstUntilRefused() {
        int idUser = seedUser(newLogin("ines"), "secret1", "Ines", "Tunis");
        assertNull(launch(idUser));
        assertEquals(1, AppPref.getRateLaunchCount(app));
        AppPref.setRateLaunchCount(app, 3);
        // With count 3 the next launch is the fourth, but six days is short of a week, so no
        // dialog yet.
        AppPref.setRateDateFirstLaunch(app, System.currentTimeMillis() - 6 * DAY);
        assertNull(launch(idUser));

        AppPref.setRateDateFirstLaunch(app, System.currentTimeMillis() - 8 * DAY);
        DialogFragment rate = launch(idUser);
        assertNotNull(rate);
        // Makes Robolectric throw if an activity started from here cannot be resolved.
        shadowOf(app).checkActivities(true);
        rate.getDialog().findViewById(R.id.btRate).performClick();
        assertFalse(rate.getDialog().isShowing());
        rate = launch(idUser);
        rate.getDialog().findViewById(R.id.btNoThanks).performClick();
        assertEquals(1, AppPref.getRateDontShowAgain(app));
        int launches = AppPref.getRateLaunchCount(app);
        // After No thanks, a launch shows nothing and no longer counts.
        assertNull(launch(idUser));
        assertEquals(launches, AppPref.getRateLaunchCount(app));
    }
}
