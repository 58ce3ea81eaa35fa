/*
 * Starts the owner home for a seeded user in owner mode and checks its tabs. It opens on the
 * requests list. The bookings and account tabs each replace that list, and selecting requests
 * again brings it back.
 */
package com.obdeza.beautyzayn.Nav;

import static org.junit.Assert.assertTrue;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.obdeza.beautyzayn.Account.AccountFragment;
import com.obdeza.beautyzayn.AppTestBase;
import com.obdeza.beautyzayn.Booking.BookingFragmentList;
import com.obdeza.beautyzayn.R;
import com.obdeza.beautyzayn.RequestSalon.RequestSalonFragmentList;
import com.obdeza.beautyzayn.Tools.Toolbox;

import org.junit.Test;

/** The owner's home opens on the requests and has the bookings and account tabs. */
public class AdsNavOwnerActivityTest extends AppTestBase {

    @Test
    public void opensOnTheRequestsAndShowsEachTab() {
        AdsNavOwnerActivity home = (AdsNavOwnerActivity) startSignedIn(seedUser(newLogin("sonia"), "secret1", "Sonia", "Tunis"), Toolbox.AccountMode.OWNER);
        assertTrue(shown(home) instanceof RequestSalonFragmentList);
        BottomNavigationView tabs = home.findViewById(R.id.navigation_owner);
        // Each tab switch is waited on, since the fragment is replaced asynchronously.
        tabs.setSelectedItemId(R.id.navigation_bookings);
        waitFor(() -> shown(home) instanceof BookingFragmentList);
        tabs.setSelectedItemId(R.id.navigation_account);
        waitFor(() -> shown(home) instanceof AccountFragment);
        tabs.setSelectedItemId(R.id.navigation_requests);
        waitFor(() -> shown(home) instanceof RequestSalonFragmentList);
    }
}
