/*
 * Checks that the customer home holds back its fragments until its permission request is answered.
 * Both tests store a seeded user, fetched from the server, as the signed-in user and then start
 * the home. The first test grants every permission and switches through every tab. The second
 * refuses one permission and checks that no fragment appears and the screen stays open.
 */
package com.obdeza.beautyzayn.Nav;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.obdeza.beautyzayn.Account.AccountFragment;
import com.obdeza.beautyzayn.Ad.SearchMainFragment;
import com.obdeza.beautyzayn.AppTestBase;
import com.obdeza.beautyzayn.Booking.BookingFragmentList;
import com.obdeza.beautyzayn.R;
import com.obdeza.beautyzayn.RequestSalon.RequestSalonFragmentList;
import com.obdeza.beautyzayn.Salon.FavoriteFragmentList;
import com.obdeza.beautyzayn.Share.AppPref;
import com.obdeza.beautyzayn.Tools.Toolbox;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The customer's home asks for its permissions, then shows its tabs. */
public class AdsNavCustomerActivityTest extends AppTestBase {

    /**
     * Fragment transactions complete asynchronously, so wait for the container to hold one.
     */
    private static Fragment shown(AdsNavCustomerActivity home) {
        waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.FragmentContainer) != null);
        return home.getSupportFragmentManager().findFragmentById(R.id.FragmentContainer);
    }

    @Test
    public void asksForPermissionsThenShowsEachTab() {
        int idUser = seedUser(newLogin("ines"), "secret1", "Ines", "Tunis");
        AppPref.setPrefUser(app, gson.fromJson(api("GET", "User/GetById/" + idUser, null), com.obdeza.beautyzayn.Dto.UserDto.class));
        Toolbox.currentIdUser = idUser;
        AdsNavCustomerActivity home = Robolectric.buildActivity(AdsNavCustomerActivity.class).setup().get();
        // No fragment yet, because the home waits for the permission answer.
        assertNull(home.getSupportFragmentManager().findFragmentById(R.id.FragmentContainer));
        assertArrayEquals(BaseNavActivity.PERMISSIONS, shadowOf(home).getLastRequestedPermission().requestedPermissions);

        // A new int array is all zeros and PERMISSION_GRANTED is 0, so this array reports every
        // permission granted.
        int[] granted = new int[BaseNavActivity.PERMISSIONS.length];
        // Also grants the permissions on the application, so later permission checks agree with
        // the reported result.
        shadowOf(app).grantPermissions(BaseNavActivity.PERMISSIONS);
        home.onRequestPermissionsResult(BaseNavActivity.PERMISSION_REQUEST_CODE, BaseNavActivity.PERMISSIONS, granted);
        assertTrue(shown(home) instanceof SearchMainFragment);

        BottomNavigationView tabs = home.findViewById(R.id.navigation);
        // Each tab id paired with the fragment it must show; search comes last, so switching back
        // to the first tab is checked too.
        Object[][] expected = {{R.id.navigation_favorite, FavoriteFragmentList.class}, {R.id.navigation_requests, RequestSalonFragmentList.class},
                {R.id.navigation_bookings, BookingFragmentList.class}, {R.id.navigation_account, AccountFragment.class}, {R.id.navigation_search, SearchMainFragment.class}};
        for (Object[] tab : expected) {
            tabs.setSelectedItemId((Integer) tab[0]);
            // Each switch is waited on before the next tab is selected.
            waitFor(() -> ((Class<?>) tab[1]).isInstance(shown(home)));
        }
    }

    @Test
    public void refusedPermissionsLeaveTheSearchTabClosed() {
        int idUser = seedUser(newLogin("ines"), "secret1", "Ines", "Tunis");
        AppPref.setPrefUser(app, gson.fromJson(api("GET", "User/GetById/" + idUser, null), com.obdeza.beautyzayn.Dto.UserDto.class));
        AdsNavCustomerActivity home = Robolectric.buildActivity(AdsNavCustomerActivity.class).setup().get();
        int[] refused = new int[BaseNavActivity.PERMISSIONS.length];
        // Only the first permission is refused; the others stay 0, which means granted.
        refused[0] = PackageManager.PERMISSION_DENIED;
        home.onRequestPermissionsResult(BaseNavActivity.PERMISSION_REQUEST_CODE, BaseNavActivity.PERMISSIONS, refused);
        // Runs pending main-thread work, so any fragment that was added would already be in place.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(home.getSupportFragmentManager().findFragmentById(R.id.FragmentContainer));
        assertEquals(false, home.isFinishing());
    }
}
