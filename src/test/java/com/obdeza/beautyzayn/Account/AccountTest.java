/*
 * Robolectric tests that drive the account tab of a signed-in home screen, using helpers inherited
 * from AppTestBase to seed users and call the api. They cover switching between customer and owner
 * modes, opening the owner's salon or the new-salon form, logging out, editing the profile, and
 * help and contact us. Each test seeds its user, selects the tab with accountTab, then clicks
 * views and checks stored preferences, started intents or data read back through api.
 */
package com.obdeza.beautyzayn.Account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.obdeza.beautyzayn.AppTestBase;
import com.obdeza.beautyzayn.Login.LoginActivity;
import com.obdeza.beautyzayn.Nav.AdsNavOwnerActivity;
import com.obdeza.beautyzayn.R;
import com.obdeza.beautyzayn.Salon.SalonFicheActivity;
import com.obdeza.beautyzayn.Salon.SalonNewActivity;
import com.obdeza.beautyzayn.Share.AppPref;
import com.obdeza.beautyzayn.Tools.Toolbox;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The account tab, the profile, help and contact us. */
public class AccountTest extends AppTestBase {

    /**
     * Selects the account item on the given bottom bar and waits until the shown fragment is an
     * AccountFragment. The bar id is R.id.navigation on the customer home and
     * R.id.navigation_owner on the owner home.
     */
    private static AccountFragment accountTab(Activity home, int tabs) {
        ((BottomNavigationView) home.findViewById(tabs)).setSelectedItemId(R.id.navigation_account);
        waitFor(() -> shown(home) instanceof AccountFragment);
        return (AccountFragment) shown(home);
    }

    @Test
    public void switchesModeAndOpensMySalonOrANewOne() {
        int idOwner = seedUser(newLogin("sonia"), "secret1", "Sonia", "Tunis");
        Activity home = startSignedIn(idOwner, Toolbox.AccountMode.CUSTOMER);
        View account = accountTab(home, R.id.navigation).getView();
        assertEquals("Sonia TESTER", ((TextView) account.findViewById(R.id.account_user_name)).getText().toString());
        // In customer mode the my-salon button is hidden.
        assertEquals(View.GONE, account.findViewById(R.id.btn_my_salon).getVisibility());
        // In customer mode this button finishes the home screen and stores OWNER as the account
        // mode. The next started activity is the owner home.
        account.findViewById(R.id.btnChangeModeToCustomer).performClick();
        assertTrue(home.isFinishing());
        assertEquals(Toolbox.AccountMode.OWNER.getValue(), AppPref.getAccountModePref(app));

        AdsNavOwnerActivity owner = next(home);
        View ownerAccount = accountTab(owner, R.id.navigation_owner).getView();
        // While the owner has no salon, the button opens SalonNewActivity. waitFor waits for the
        // start, because the lookup runs under onASlowNetwork.
        onASlowNetwork(() -> ownerAccount.findViewById(R.id.btn_my_salon).performClick());
        waitFor(() -> shadowOf(owner).peekNextStartedActivity() != null);
        assertEquals(SalonNewActivity.class.getName(), shadowOf(owner).getNextStartedActivity().getComponent().getClassName());
        // Once a salon is seeded for the owner, the same button opens SalonFicheActivity with that
        // salon in the "salon" extra. Its idSalon is a string, so it is compared with "" joined to
        // the int id.
        int idSalon = seedSalon(idOwner, "Salon Sonia", 36.8, 10.18, 311);
        ownerAccount.findViewById(R.id.btn_my_salon).performClick();
        waitFor(() -> shadowOf(owner).peekNextStartedActivity() != null);
        Intent mySalon = shadowOf(owner).getNextStartedActivity();
        assertEquals(SalonFicheActivity.class.getName(), mySalon.getComponent().getClassName());
        assertEquals("" + idSalon, ((com.obdeza.beautyzayn.Dto.SalonDto) mySalon.getSerializableExtra("salon")).idSalon);

        // In owner mode the other button stores CUSTOMER again.
        ownerAccount.findViewById(R.id.btnChangeModeToOwner).performClick();
        assertEquals(Toolbox.AccountMode.CUSTOMER.getValue(), AppPref.getAccountModePref(app));
    }

    @Test
    public void logsOutBackToLogin() {
        Activity home = startSignedIn(seedUser(newLogin("ines"), "secret1", "Ines", "Tunis"), Toolbox.AccountMode.CUSTOMER);
        accountTab(home, R.id.navigation).getView().findViewById(R.id.btnLogout).performClick();
        // Logout first shows a confirmation with the askLogout message, and the positive button
        // goes on.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.askLogout), shadowOf(ask).getMessage());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the dialog click before the checks: the
        // stored user is cleared, the home finishes and LoginActivity starts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(AppPref.getPrefUser(app));
        assertTrue(home.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void editsMyProfileWithANewPicture() throws Exception {
        int idUser = seedUser(newLogin("ines"), "secret1", "Ines", "Tunis");
        Activity home = startSignedIn(idUser, Toolbox.AccountMode.CUSTOMER);
        accountTab(home, R.id.navigation).getView().findViewById(R.id.ly_account_profile).performClick();
        waitFor(() -> shown(home) instanceof UserFragment);
        View profile = shown(home).getView();
        EditText lastName = profile.findViewById(R.id.user_lastname);
        // A two-letter last name is rejected with the short-value error and the progress bar stays
        // hidden.
        lastName.setText("Ba");
        profile.findViewById(R.id.btn_user_validate).performClick();
        assertEquals(home.getString(R.string.error_field_short_value), lastName.getError().toString());
        assertEquals(View.GONE, profile.findViewById(R.id.progress_bar_load).getVisibility());

        profile.findViewById(R.id.img_user).performClick();
        choosePicture(home);

        lastName.setText("ben salah");
        EditText firstName = profile.findViewById(R.id.user_firstname);
        firstName.setText("aziz");
        // The filter records whether either name field is ever changed from a thread other than
        // main, and returns null to accept every change as typed. The last check requires every
        // such change to come from the main looper.
        boolean[] setOffMainThread = new boolean[1];
        InputFilter watch = (text, start, end, dest, dstart, dend) -> {
            setOffMainThread[0] |= Looper.myLooper() != Looper.getMainLooper();
            return null;
        };
        firstName.setFilters(new InputFilter[]{watch});
        lastName.setFilters(new InputFilter[]{watch});
        ((EditText) profile.findViewById(R.id.user_phone_mobile)).setText("55123456");
        ((EditText) profile.findViewById(R.id.user_about_me)).setText("I love hammams");
        profile.findViewById(R.id.ly_new_address).performClick();
        pickAddress(home, "Avenue de Carthage, Tunis", "36.79", "10.17");
        profile.findViewById(R.id.btn_user_validate).performClick();
        // The save counts as done once the stored user has a non-empty img, which comes from the
        // chosen picture.
        waitFor(() -> AppPref.getPrefUser(app).img != null && !AppPref.getPrefUser(app).img.isEmpty());
        com.google.gson.JsonObject saved = api("GET", "User/GetById/" + idUser, null).getAsJsonObject();
        // The server keeps the last name in upper case, the picked address, and the same img as
        // the preferences.
        assertEquals("BEN SALAH", saved.get("lastName").getAsString());
        assertEquals("Avenue de Carthage, Tunis", saved.get("address").getAsString());
        assertEquals(AppPref.getPrefUser(app).img, saved.get("img").getAsString());
        assertEquals("I love hammams", AppPref.getPrefUser(app).aboutMe);
        // After idling, the screen shows the first name capitalized and the last name in upper
        // case.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Aziz", firstName.getText().toString());
        assertEquals("BEN SALAH", lastName.getText().toString());
        assertFalse(setOffMainThread[0]);
    }

    @Test
    public void helpShowsTheVersionAndContactUsSendsAMessage() {
        Activity home = startSignedIn(seedUser(newLogin("ines"), "secret1", "Ines", "Tunis"), Toolbox.AccountMode.CUSTOMER);
        accountTab(home, R.id.navigation).getView().findViewById(R.id.btnHelp).performClick();
        waitFor(() -> shown(home) instanceof HelpFragment);
        View help = shown(home).getView();
        // Help shows the version name, and the terms link starts a view of the url_cgu address.
        assertEquals("P-1.8", ((TextView) help.findViewById(R.id.lb_help_version_value)).getText().toString());
        help.findViewById(R.id.lb_help_cond_user).performClick();
        assertEquals(home.getString(R.string.url_cgu), shadowOf(home).getNextStartedActivity().getDataString());

        help.findViewById(R.id.lb_help_contact_us).performClick();
        ContactUsActivity contact = next(home);
        EditText subject = contact.findViewById(R.id.txt_contact_us_subject);
        ((EditText) contact.findViewById(R.id.txt_contact_us_message)).setText("Can I pay by card?");
        contact.findViewById(R.id.btn_contact_us_send).performClick();
        // Sending without a subject sets the required-field error. With a subject set, the send
        // finishes the contact screen.
        assertEquals(home.getString(R.string.error_field_required), subject.getError().toString());
        subject.setText("Payment");
        contact.findViewById(R.id.btn_contact_us_send).performClick();
        waitFor(contact::isFinishing);
    }
}
