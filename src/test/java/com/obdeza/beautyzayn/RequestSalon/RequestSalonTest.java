/*
 * Exercises booking requests from both sides against the server, with one owner, one salon and two
 * customers seeded before each test. Helpers read a list fragment once its adapter is set, render
 * single rows, open a request's page by tapping a row, and query the server for a request's
 * messages and status. The tests cover the owner's new-request list with its badge and the
 * past-requests list. They also cover the chat and its send button, the owner accepting and the
 * customer confirming. The last test has the owner refuse from a page opened by a
 * notification-style intent.
 */
package com.obdeza.beautyzayn.RequestSalon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import com.google.gson.JsonArray;
import com.obdeza.beautyzayn.AppTestBase;
import com.obdeza.beautyzayn.Nav.AdsNavOwnerActivity;
import com.obdeza.beautyzayn.R;
import com.obdeza.beautyzayn.Tools.Toolbox;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The requests tab with its badge and past requests, and a request's page and chat. */
public class RequestSalonTest extends AppTestBase {
    /**
     * Server ids of the seeded owner, salon and customers, fresh for each test.
     */
    private int idOwner, idSalon, ines, amel;

    @Before
    public void seedRequests() {
        idOwner = seedUser(newLogin("owner"), "secret1", "Sonia", "Tunis");
        idSalon = seedSalon(idOwner, "Salon Lys", 36.8, 10.18, 311);
        ines = seedUser(newLogin("ines"), "secret1", "Ines", "Tunis");
        amel = seedUser(newLogin("amel"), "secret1", "Amel", "Tunis");
    }

    private static ListView listOf(Activity home) {
        ListFragment list = (ListFragment) shown(home);
        // The adapter is set once the list has loaded, which happens asynchronously.
        waitFor(() -> list.getListAdapter() != null);
        return list.getListView();
    }

    private static String row(ListView list, int position, int id) {
        // Builds the row view at that position through the adapter and reads one text field from
        // it.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    private static RequestSalonFicheActivity open(ListFragment list, int position) {
        // Simulates a tap on the row, which starts the request's page.
        list.onListItemClick(list.getListView(), null, position, 0);
        // A one-element array lets the lambda hand back the started page.
        RequestSalonFicheActivity[] opened = new RequestSalonFicheActivity[1];
        onASlowNetwork(() -> opened[0] = next(list.getActivity()));
        RequestSalonFicheActivity page = opened[0];
        ListView messages = page.findViewById(R.id.req_ad_list_message);
        // The page has loaded once its message list has an adapter.
        waitFor(() -> messages.getAdapter() != null);
        return page;
    }

    private static JsonArray messagesOn(int idRequest) {
        return api("GET", "MsgRequest/GetByIdRequestSalon/" + idRequest, null).getAsJsonArray();
    }

    private static String status(int idRequest) {
        return api("GET", "RequestSalon/GetOwnerById/" + idRequest, null).getAsJsonObject().get("idStatus").getAsString();
    }

    @Test
    public void theOwnerSeesNewRequestsWithTheirBadge() {
        seedRequest(ines, idSalon, day(1), "Tomorrow morning?");
        seedRequest(amel, idSalon, day(2), "After work?");
        // Three days back, so it belongs in the past list rather than the new one.
        seedRequest(ines, idSalon, day(-3), "Last week");
        AdsNavOwnerActivity home = (AdsNavOwnerActivity) startSignedIn(idOwner, Toolbox.AccountMode.OWNER);
        ListView list = listOf(home);
        // Only the two future requests are listed.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Ines TESTER", row(list, 0, R.id.req_ad_item_name));
        assertEquals(View.VISIBLE, AdsNavOwnerActivity.txt_notifications_badge.getVisibility());
        // The badge counts the two unread requests.
        assertEquals("2", AdsNavOwnerActivity.txt_notifications_badge.getText().toString());

        open((ListFragment) shown(home), 0);
        // Opening the first request marks it read: the badge drops from 2 to 1 and the row's own
        // badge hides.
        assertEquals("1", AdsNavOwnerActivity.txt_notifications_badge.getText().toString());
        assertEquals(View.INVISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.req_ad_item_badge).getVisibility());

        // Switches the container straight to the past-requests list.
        home.getSupportFragmentManager().beginTransaction().replace(R.id.FragmentContainer, new RequestSalonOldFragmentList()).commitNow();
        ListView past = listOf(home);
        assertEquals(1, past.getAdapter().getCount());
        assertEquals("Ines TESTER", row(past, 0, R.id.req_ad_item_name));
    }

    @Test
    public void theOwnerAnswersAcceptsAndTheCustomerConfirms() {
        int idRequest = seedRequest(ines, idSalon, day(1), "Tomorrow morning?");
        Activity ownerHome = startSignedIn(idOwner, Toolbox.AccountMode.OWNER);
        listOf(ownerHome);
        RequestSalonFicheActivity page = open((ListFragment) shown(ownerHome), 0);
        ListView messages = page.findViewById(R.id.req_ad_list_message);
        // The request's text is the first chat message.
        assertEquals("Tomorrow morning?", row(messages, 0, R.id.req_ad_item_msg));
        assertEquals(View.VISIBLE, page.findViewById(R.id.ly_req_ad_fiche_confirm_owner).getVisibility());

        View send = page.findViewById(R.id.btn_msg_req_ad_send);
        // Send stays disabled while the message box is empty.
        assertFalse(send.isEnabled());
        ((EditText) page.findViewById(R.id.txt_msg_req_ad_send)).setText("Are you there?");
        tapOffline(send);
        // A send that fails while offline adds nothing, so only the request's message remains.
        assertEquals(1, messages.getAdapter().getCount());
        ((EditText) page.findViewById(R.id.txt_msg_req_ad_send)).setText("Yes, at 10");
        assertTrue(send.isEnabled());
        send.performClick();
        waitFor(() -> messages.getAdapter().getCount() == 2);
        // The server keeps the sent message second, after the request text.
        assertEquals("Yes, at 10", messagesOn(idRequest).get(1).getAsJsonObject().get("message").getAsString());

        page.findViewById(R.id.btn_req_ad_fiche_accept_owner).performClick();
        // Accepting sets status 2 and posts a third message.
        waitFor(() -> "2".equals(status(idRequest)) && messages.getAdapter().getCount() == 3);
        // The acceptance template gets the owner's first name and last initial, Sonia T.
        assertEquals(page.getString(R.string.msg_owner_accept_req).replace("{0}", "Sonia T."), row(messages, 2, R.id.req_ad_item_msg));

        Activity customerHome = startSignedIn(ines, Toolbox.AccountMode.CUSTOMER);
        ((com.google.android.material.bottomnavigation.BottomNavigationView) customerHome.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_requests);
        waitFor(() -> shown(customerHome) instanceof RequestSalonFragmentList);
        ListView requests = listOf(customerHome);
        // The customer's list shows the request as accepted by the owner.
        assertEquals(page.getString(R.string.acceptedOwner), row(requests, 0, R.id.req_ad_item_status));
        RequestSalonFicheActivity customerPage = open((ListFragment) shown(customerHome), 0);
        assertEquals(View.VISIBLE, customerPage.findViewById(R.id.ly_req_ad_fiche_confirm).getVisibility());
        customerPage.findViewById(R.id.btn_req_ad_fiche_confirm).performClick();
        // Confirming sets status 4 and adds a fourth message on the server.
        waitFor(() -> "4".equals(status(idRequest)) && messagesOn(idRequest).size() == 4);
        assertEquals(View.INVISIBLE, customerPage.findViewById(R.id.ly_req_ad_fiche_confirm).getVisibility());
    }

    @Test
    public void theOwnerRefusesARequest() {
        int idRequest = seedRequest(amel, idSalon, day(2), "After work?");
        // The same extras a request notification carries: the request id as a string, plus the
        // notification and owner flags.
        Intent intent = new Intent(app, RequestSalonFicheActivity.class).putExtra("reqSalonId", "" + idRequest)
                .putExtra("isFromNotif", 1).putExtra("isOwner", 1);
        // Signed in as the owner but in customer mode; the page is still expected to show the
        // owner controls.
        startSignedIn(idOwner, Toolbox.AccountMode.CUSTOMER);
        RequestSalonFicheActivity page = Robolectric.buildActivity(RequestSalonFicheActivity.class, intent).setup().get();
        waitFor(() -> page.findViewById(R.id.ly_req_ad_fiche_confirm_owner).getVisibility() == View.VISIBLE);
        assertEquals("Amel TESTER", ((TextView) page.findViewById(R.id.req_ad_fiche_name)).getText().toString());
        page.findViewById(R.id.btn_req_ad_fiche_refuse_owner).performClick();
        // Refusing sets status 3.
        waitFor(() -> "3".equals(status(idRequest)));
        // The refusal is stored as the second message in this coded form, compared literally.
        assertEquals("@@#R#Sonia T.#", messagesOn(idRequest).get(1).getAsJsonObject().get("message").getAsString());
        // A refused request yields no booking for the customer.
        assertEquals(0, api("GET", "RequestSalon/GetBookingsByIdCustomer/" + amel, null).getAsJsonArray().size());
    }
}
