/*
 * Checks the bookings tab for a customer and for a salon owner, using bookings that seedBookings
 * puts on the shared server before each test. Fresh logins mean each test's counts come only from
 * the four requests seeded here. The customer test expects two current bookings, then one past
 * booking through the account tab. The owner test also checks that switching to the tab does not
 * block the main thread while the server holds its replies.
 */
package com.obdeza.beautyzayn.Booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.obdeza.beautyzayn.Account.AccountFragment;
import com.obdeza.beautyzayn.AppTestBase;
import com.obdeza.beautyzayn.R;
import com.obdeza.beautyzayn.RequestSalon.RequestSalonFicheActivity;
import com.obdeza.beautyzayn.Tools.Toolbox;

import org.junit.Before;
import org.junit.Test;

/** Current and past bookings, for the customer and for the owner. */
public class BookingFragmentListTest extends AppTestBase {
    /**
     * Ids set by seedBookings and read by each test to sign in as owner or customer.
     */
    private int idOwner, ines;

    @Before
    public void seedBookings() {
        idOwner = seedUser(newLogin("owner"), "secret1", "Sonia", "Tunis");
        // Service 311 is in category 31, since seedSalon derives the category as 311 / 10.
        int idSalon = seedSalon(idOwner, "Salon Iris", 36.8, 10.18, 311);
        ines = seedUser(newLogin("ines"), "secret1", "Ines", "Tunis");
        int accepted = seedRequest(ines, idSalon, day(1), "Accepted");
        int confirmed = seedRequest(ines, idSalon, day(3), "Confirmed");
        seedRequest(ines, idSalon, day(4), "Not answered");
        // day(-2) is two days before today, so this request falls among past bookings.
        int past = seedRequest(ines, idSalon, day(-2), "Past");
        // The unanswered request keeps status 1 from seedRequest; the three others get 2 or 4
        // here, and the assertions below count only these.
        api("POST", "RequestSalon/UpdateStatus/" + accepted + "/2", null);
        api("POST", "RequestSalon/UpdateStatus/" + confirmed + "/4", null);
        api("POST", "RequestSalon/UpdateStatus/" + past + "/4", null);
    }

    /**
     * The customer home has R.id.navigation and the owner home R.id.navigation_owner, so whichever
     * exists is used to select the bookings item.
     */
    private static BookingFragmentList bookingsTab(Activity home) {
        ((BottomNavigationView) home.findViewById(home.findViewById(R.id.navigation) != null ? R.id.navigation : R.id.navigation_owner))
                .setSelectedItemId(R.id.navigation_bookings);
        // The list loads in the background; the wait ends only once the shown fragment is a
        // BookingFragmentList with an adapter set.
        waitFor(() -> shown(home) instanceof BookingFragmentList && ((BookingFragmentList) shown(home)).getListAdapter() != null);
        return (BookingFragmentList) shown(home);
    }

    private static String status(ListView list, int position) {
        // Builds the row through the adapter with no recycled view and reads its status label.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.req_ad_item_status)).getText().toString();
    }

    @Test
    public void theCustomerSeesAcceptedBookingsAndPastOnes() {
        Activity home = startSignedIn(ines, Toolbox.AccountMode.CUSTOMER);
        BookingFragmentList bookings = bookingsTab(home);
        ListView list = bookings.getListView();
        // Only the two requests updated to status 2 and 4 with future dates are listed; the
        // unanswered and past ones are excluded.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(home.getString(R.string.acceptedOwner), status(list, 0));
        assertEquals(home.getString(R.string.acceptedUser), status(list, 1));
        // The click handler is called directly with a null view; it starts the booking screen that
        // next builds.
        bookings.onListItemClick(list, null, 0, 0);
        RequestSalonFicheActivity page = next(home);
        assertEquals(home.getString(R.string.booking), page.getTitle().toString());

        ((BottomNavigationView) home.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_account);
        waitFor(() -> shown(home) instanceof AccountFragment);
        // The old-bookings button replaces the fragment; the single expected row is the past
        // request.
        shown(home).getView().findViewById(R.id.btnOld_bookings).performClick();
        waitFor(() -> shown(home) instanceof BookingFragmentList && ((BookingFragmentList) shown(home)).getListAdapter() != null);
        assertEquals(1, ((BookingFragmentList) shown(home)).getListAdapter().getCount());
        assertEquals(home.getString(R.string.title_old_bookings), home.getTitle().toString());
    }

    @Test
    public void theOwnerSeesTheSameBookings() {
        Activity home = startSignedIn(idOwner, Toolbox.AccountMode.OWNER);
        // The tab switch must return before the held server answers; bookingsTab then reselects
        // the tab and waits for the list after release.
        onASlowNetwork(() -> {
            ((BottomNavigationView) home.findViewById(R.id.navigation_owner)).setSelectedItemId(R.id.navigation_bookings);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        });
        ListView list = bookingsTab(home).getListView();
        assertEquals(2, list.getAdapter().getCount());
        // The owner's rows show the customer's name, here starting with Ines's first name.
        assertTrue(((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.req_ad_item_name)).getText().toString().startsWith("Ines"));
    }
}
