/*
 * Robolectric tests of the salon page AdFicheActivity, opened by a signed-in customer for a salon
 * seeded with services 311, 321 and 611, day 1 hours, day 7 closed and one expert. They check the
 * header, the popular and per-type service lists, the call button, the favourite heart with the
 * favourites tab, and the gallery. They also cover the details screen with map, hours and experts,
 * opening a service, and booking chosen services, including a repeated booking and the owner's own
 * salon. Each test uses openSalon, which waits for the reserve bar, then clicks views and checks
 * screens, dialogs, intents and server data read through api.
 */
package com.obdeza.beautyzayn.Ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obdeza.beautyzayn.AppTestBase;
import com.obdeza.beautyzayn.Dto.SalonDto;
import com.obdeza.beautyzayn.R;
import com.obdeza.beautyzayn.RequestSalon.RequestSalonNewActivity;
import com.obdeza.beautyzayn.Salon.FavoriteFragmentList;
import com.obdeza.beautyzayn.Salon.GalleryViewActivity;
import com.obdeza.beautyzayn.Service.ImageService;
import com.obdeza.beautyzayn.Share.AppPref;
import com.obdeza.beautyzayn.Tools.Toolbox;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** A salon's page and what opens from it. */
public class AdFicheActivityTest extends AppTestBase {
    /**
     * Set before each test: the owner, the salon and the signed-in customer.
     */
    private int idOwner, idSalon, idCustomer;
    private android.app.Activity home;

    /**
     * Runs before each test. h_1 sets day 1 hours and h_7_close marks day 7 closed, both of which
     * the details test reads.
     */
    @Before
    public void seedASalon() {
        idOwner = seedUser(newLogin("owner"), "secret1", "Sonia", "Tunis");
        idSalon = seedSalon(idOwner, "Salon Jasmin", 36.8, 10.18, 311, 321, 611);
        updateSalon(idSalon, salon -> {
            salon.addProperty("h_1", "09:00 - 18:00");
            salon.addProperty("h_7_close", 1);
        });
        seedExpert(idSalon, "Leila");
        idCustomer = seedUser(newLogin("ines"), "secret1", "Ines", "Tunis");
        home = startSignedIn(idCustomer, Toolbox.AccountMode.CUSTOMER);
    }

    private AdFicheActivity openSalon() {
        // The salon id is passed as a string. A distance of 1500 is shown as "1 km", and the
        // own-vote form is hidden.
        Intent intent = new Intent(app, AdFicheActivity.class).putExtra("idSalon", "" + idSalon).putExtra("distance", 1500f)
                .putExtra("isFromSearch", 1).putExtra("isVisibleMyVote", 0);
        AdFicheActivity page = Robolectric.buildActivity(AdFicheActivity.class, intent).setup().get();
        // The page loads in the background, and a visible reserve bar marks it ready.
        waitFor(() -> page.findViewById(R.id.ly_ad_fiche_reserve).getVisibility() == View.VISIBLE);
        return page;
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheSalonItsServicesByTypeAndCallsIt() {
        // A vote of 4 on the salon's first service is posted before the page opens, so exactly one
        // popular service has nbVote above 0.
        com.google.gson.JsonObject vote = new com.google.gson.JsonObject();
        vote.addProperty("idUserC", "" + idCustomer);
        vote.addProperty("idSalonService", api("GET", "Salon/GetById/" + idSalon + "/1", null).getAsJsonObject()
                .getAsJsonArray("salonServices").get(0).getAsJsonObject().get("idSalonService").getAsInt());
        vote.addProperty("rate", 4);
        api("POST", "VoteService/Create", vote);
        AdFicheActivity page = openSalon();
        assertEquals("Salon Jasmin", text(page, R.id.ad_fiche_name));
        assertEquals("1 km", text(page, R.id.ad_fiche_distance));
        ListView popular = page.findViewById(R.id.lv_ad_fiche_popular_serv_list);
        assertEquals(3, popular.getAdapter().getCount());
        // Keeps the view of the first row with votes. The loop ends because such a row exists.
        View voted = null;
        for (int i = 0; voted == null; i++)
            if (((com.obdeza.beautyzayn.Dto.SalonServiceDto) popular.getAdapter().getItem(i)).nbVote > 0)
                voted = popular.getAdapter().getView(i, null, popular);
        // Picks a row without votes: item 1 when item 0 holds the vote, else item 0. Passing the
        // voted view as convertView checks that a recycled row clears its vote count.
        int other = ((com.obdeza.beautyzayn.Dto.SalonServiceDto) popular.getAdapter().getItem(0)).nbVote > 0 ? 1 : 0;
        View recycled = popular.getAdapter().getView(other, voted, popular);
        assertEquals("", ((TextView) recycled.findViewById(R.id.service_item_nb_vote)).getText().toString());
        RecyclerView types = page.findViewById(R.id.rec_type_category_list);
        assertEquals(3, types.getAdapter().getItemCount());
        ExpandableListView services = page.findViewById(R.id.ex_lv_ad_fiche_all_serv_list);
        assertEquals(3, services.getExpandableListAdapter().getGroupCount());

        // Measuring and laying out the RecyclerView creates its children so they can be clicked.
        // The third type narrows the service groups to one, Relaxing massage.
        types.measure(0, 0);
        types.layout(0, 0, 1000, 200);
        types.getChildAt(2).performClick();
        assertEquals(1, services.getExpandableListAdapter().getGroupCount());
        assertTrue(((TextView) services.getExpandableListAdapter().getGroupView(0, false, null, services).findViewById(R.id.headerTv)).getText().toString().startsWith("Relaxing massage"));

        // The first tap leaves the phone button visible, and the second starts a dial intent to
        // the owner's number.
        View call = page.findViewById(R.id.tgb_phone_owner);
        call.performClick();
        assertEquals(View.VISIBLE, call.getVisibility());
        call.performClick();
        Intent dial = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:22123456", dial.getDataString());
    }

    @Test
    public void theHeartAddsAndRemovesAFavourite() {
        AdFicheActivity page = openSalon();
        page.findViewById(R.id.img_ad_fiche_favorite).performClick();
        // Waits until both the local favourites and the server list hold the salon.
        waitFor(() -> !AppPref.getPrefFavoritesSalon(app).isEmpty() && api("GET", "Salon/GetFavoriteByIdUser/" + idCustomer, null).getAsJsonArray().size() == 1);
        assertEquals(R.drawable.ic_ad_favorite, shadowOf(((android.widget.ImageView) page.findViewById(R.id.img_ad_fiche_favorite)).getDrawable()).getCreatedFromResId());

        ((com.google.android.material.bottomnavigation.BottomNavigationView) home.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_favorite);
        waitFor(() -> shown(home) instanceof FavoriteFragmentList);
        FavoriteFragmentList favourites = (FavoriteFragmentList) shown(home);
        assertEquals(1, favourites.getListAdapter().getCount());
        assertEquals("Salon Jasmin", ((TextView) favourites.getListAdapter().getView(0, null, favourites.getListView()).findViewById(R.id.favorite_item_name)).getText().toString());
        // A favourite row starts a screen with the salon id in the idSalon extra.
        favourites.onListItemClick(favourites.getListView(), null, 0, 0);
        assertEquals("" + idSalon, shadowOf(home).getNextStartedActivity().getStringExtra("idSalon"));

        // A second tap on the heart removes the salon from both stores.
        page.findViewById(R.id.img_ad_fiche_favorite).performClick();
        waitFor(() -> AppPref.getPrefFavoritesSalon(app).isEmpty() && api("GET", "Salon/GetFavoriteByIdUser/" + idCustomer, null).getAsJsonArray().size() == 0);
    }

    @Test
    public void thePictureOpensTheSalonsGallery() throws Exception {
        // Two uploads of the same picture give the gallery two items. Each is a URL under the
        // server's images path and is shown to a customer without a remove button.
        ImageService images = new ImageService();
        images.UploadImage(app, pictureFile().getPath(), "img_salon_new", "" + idSalon);
        images.UploadImage(app, pictureFile().getPath(), "img_salon_new", "" + idSalon);
        AdFicheActivity page = openSalon();
        page.findViewById(R.id.ad_fiche_img).performClick();
        GalleryViewActivity gallery = next(page);
        ListView pictures = gallery.findViewById(R.id.lv_gallery);
        assertEquals(2, pictures.getAdapter().getCount());
        assertTrue(((String) pictures.getAdapter().getItem(0)).startsWith(server.url() + "images/"));
        assertEquals(View.GONE, pictures.getAdapter().getView(0, null, pictures).findViewById(R.id.btn_gallery_remove).getVisibility());
    }

    @Test
    public void theDetailsShowTheMapHoursAndExperts() {
        AdFicheActivity page = openSalon();
        page.findViewById(R.id.ly_ad_fiche_infos_salon).performClick();
        AdSalonFicheActivity details = next(page);
        // The map fragment's view is a TextView here, so the wait reads its text for a marker at
        // the seeded coordinates.
        waitFor(() -> details.getSupportFragmentManager().findFragmentById(R.id.map).getView() != null
                && ((TextView) details.getSupportFragmentManager().findFragmentById(R.id.map).getView()).getText().length() > 0);
        assertTrue(((TextView) details.getSupportFragmentManager().findFragmentById(R.id.map).getView()).getText().toString().contains("Marker at 36.8, 10.18"));
        assertEquals("09:00 - 18:00", text(details, R.id.ad_fiche_h1));
        // Day 7 shows the closed label because of h_7_close.
        assertEquals(details.getString(R.string.closed), text(details, R.id.ad_fiche_h7));

        RecyclerView experts = details.findViewById(R.id.rec_expert_list);
        assertEquals(1, experts.getAdapter().getItemCount());
        // Laying out the list creates the expert's row, and clicking it opens a dialog with the
        // expert's name.
        experts.measure(0, 0);
        experts.layout(0, 0, 1000, 400);
        experts.getChildAt(0).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Leila", ((TextView) dialog.findViewById(R.id.lb_dialog_expert_name)).getText().toString());
    }

    @Test
    public void aServiceOpensItsPage() {
        AdFicheActivity page = openSalon();
        ExpandableListView services = page.findViewById(R.id.ex_lv_ad_fiche_all_serv_list);
        services.expandGroup(0);
        // After group 0 is expanded, flat position 1 is that group's first child, Women's cut.
        services.performItemClick(null, 1, 0);
        AdSalonServiceFicheActivity service = next(page);
        assertEquals("Women's cut", text(service, R.id.ad_salon_service_fiche_name));
    }

    /**
     * Taps the selection icon of the first service in the given group, which adds that service to
     * the booking.
     */
    private void select(AdFicheActivity page, int group) {
        ExpandableListView services = page.findViewById(R.id.ex_lv_ad_fiche_all_serv_list);
        services.getExpandableListAdapter().getChildView(group, 0, false, null, services).findViewById(R.id.img_not_selected_service).performClick();
    }

    @Test
    public void booksTheChosenServices() {
        AdFicheActivity page = openSalon();
        page.findViewById(R.id.btn_ad_fiche_send_message).performClick();
        // Sending with nothing selected shows the must-select message.
        assertEquals(page.getString(R.string.must_select_service), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        select(page, 0);
        select(page, 2);
        // Two selections add " (2)" to the send button and show the selected badge on the second
        // type.
        assertEquals(page.getString(R.string.send_message_to_owner) + " (2)", text(page, R.id.btn_ad_fiche_send_message));
        RecyclerView types = page.findViewById(R.id.rec_type_category_list);
        types.measure(0, 0);
        types.layout(0, 0, 1000, 200);
        View badge = types.getChildAt(1).findViewById(R.id.img_badge_selected);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // A width above 1 checks that the badge was laid out at a real size.
        assertTrue(badge.getWidth() > 1);
        page.findViewById(R.id.btn_ad_fiche_send_message).performClick();
        Intent toBook = shadowOf(page).getNextStartedActivity();
        // The same booking intent is sent twice. The first submit reports the request as sent, the
        // second as a duplicate, and the server keeps one request for the owner with both
        // services.
        for (int attempt = 0; attempt < 2; attempt++) {
            RequestSalonNewActivity book = Robolectric.buildActivity(RequestSalonNewActivity.class, toBook).setup().get();
            EditText message = book.findViewById(R.id.request_ad_new_msg);
            book.findViewById(R.id.btnRequestSalon_new_validate).performClick();
            // A missing message is rejected before any date is chosen.
            assertEquals(book.getString(R.string.field_required), message.getError().toString());

            book.findViewById(R.id.txt_request_ad_new_booking_date).performClick();
            android.app.DatePickerDialog date = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
            // The booking date is set to tomorrow, and then the message is filled before the real
            // submit.
            Calendar tomorrow = Calendar.getInstance();
            tomorrow.add(Calendar.DAY_OF_MONTH, 1);
            date.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
            date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            message.setText("Saturday morning if possible");
            book.findViewById(R.id.btnRequestSalon_new_validate).performClick();
            String expected = book.getString(attempt == 0 ? R.string.request_is_sent : R.string.duplicate_request);
            waitFor(() -> expected.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        }
        assertEquals(1, api("GET", "RequestSalon/GetByIdUserReceiver/" + idOwner, null).getAsJsonArray().size());
        assertEquals(2, api("GET", "RequestSalon/GetByIdUser/" + idCustomer, null).getAsJsonArray().get(0).getAsJsonObject().getAsJsonArray("services").size());
    }

    @Test
    public void theOwnerCannotBookHisOwnSalon() {
        // Setting the current user to the owner makes the send button show cant_reserve_my_salon
        // and start no activity.
        Toolbox.currentIdUser = idOwner;
        AdFicheActivity page = openSalon();
        select(page, 0);
        page.findViewById(R.id.btn_ad_fiche_send_message).performClick();
        assertEquals(page.getString(R.string.cant_reserve_my_salon), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertFalse(shadowOf(page).peekNextStartedActivity() != null);
    }
}
