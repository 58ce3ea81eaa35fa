/*
 * Walks an owner's salon services under Robolectric, from the salon fiche through the service
 * list, the new-service form and the edit form. Each screen is opened from the intent the previous
 * one started. Spinners and add-name dialogs are driven through the helpers, and results are
 * checked both on screen and in what api(...) returns. Spinner choices start background loads, so
 * each choice waits for the screen's progress bar. The list's ActivityController is kept so the
 * list can be paused and resumed to reload. The test ends by opening an id the server lacks, to
 * check that the edit form stays empty.
 */
package com.obdeza.beautyzayn.SalonService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.obdeza.beautyzayn.AppTestBase;
import com.obdeza.beautyzayn.Dto.SalonDto;
import com.obdeza.beautyzayn.R;
import com.obdeza.beautyzayn.Salon.SalonFicheActivity;
import com.obdeza.beautyzayn.Share.ItemSpinner;
import com.obdeza.beautyzayn.Tools.Toolbox;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** My salon's services: list, add (with a new category and service) and edit. */
public class SalonServicesTest extends AppTestBase {

    /**
     * Chooses the label once the screen's last load has ended, as a user waits for the spinner:
     * each choice starts a load on its own thread, and two loads at once may end in any order.
     */
    private static void choose(Spinner spinner, String label) {
        View progress = spinner.getRootView().findViewById(R.id.progress_bar_load);
        // Items may still be changing while the progress bar shows, so the helper keeps waiting
        // until the bar is hidden and the label is present.
        waitFor(() -> {
            if (progress.getVisibility() == View.VISIBLE)
                return false;
            for (int i = 0; i < spinner.getCount(); i++)
                if (label.equals(spinner.getItemAtPosition(i).toString())) {
                    // A label that is already chosen is left as it is, so choosing it again
                    // changes nothing.
                    if (spinner.getSelectedItemPosition() != i)
                        spinner.setSelection(i);
                    return true;
                }
            return false;
        });
    }

    private static String selected(Spinner spinner) {
        // Casts to ItemSpinner; with no selection, getSelectedItem gives null and this throws.
        return ((ItemSpinner) spinner.getSelectedItem()).label;
    }

    private static void addName(Activity screen, int addButton, String name) {
        screen.findViewById(addButton).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) find(dialog.getWindow().getDecorView(), view -> view instanceof EditText)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs what the positive button posted before the caller starts waiting.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void addsAServiceInANewCategoryThenEditsIt() throws Exception {
        int idOwner = seedUser(newLogin("sonia"), "secret1", "Sonia", "Tunis");
        int idSalon = seedSalon(idOwner, "Salon Yasmine", 36.8, 10.18);
        startSignedIn(idOwner, Toolbox.AccountMode.OWNER);
        SalonDto salon = gson.fromJson(api("GET", "Salon/GetById/" + idSalon + "/0", null), SalonDto.class);
        SalonFicheActivity fiche = Robolectric.buildActivity(SalonFicheActivity.class, new Intent(app, SalonFicheActivity.class).putExtra("salon", salon)).setup().get();
        fiche.findViewById(R.id.btn_salon_fiche_service).performClick();
        Intent toList = shadowOf(fiche).getNextStartedActivity();
        // The controller is kept so the list can later be paused and resumed to load its rows
        // again.
        ActivityController<SalonServiceActivityList> listController = Robolectric.buildActivity(SalonServiceActivityList.class, toList).setup();
        SalonServiceActivityList list = listController.get();
        waitFor(() -> list.findViewById(R.id.tv_empty_list_salon_service).getVisibility() == View.VISIBLE);

        list.findViewById(R.id.btn_salon_service_list_new).performClick();
        SalonServiceNewActivity add = next(list);
        add.findViewById(R.id.btn_salon_service_save).performClick();
        // An empty save fails on the service choice first.
        assertEquals(add.getString(R.string.required_field_service), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        Spinner types = add.findViewById(R.id.ddl_salon_service_id_type_category);
        Spinner categories = add.findViewById(R.id.ddl_salon_service_id_category);
        Spinner services = add.findViewById(R.id.ddl_salon_service_id_service);
        // Seven entries: the select_element placeholder at position 0 plus six types.
        assertEquals(7, types.getCount());
        assertEquals(add.getString(R.string.select_element), types.getItemAtPosition(0).toString());
        for (int i = 0; i < types.getCount(); i++)
            assertNotEquals("Coupe homme", types.getItemAtPosition(i).toString());
        // Each choice loads the next spinner's items, so type, category and service must be chosen
        // in this order.
        choose(types, "Coiffure");
        choose(categories, "Colouring");
        choose(services, "Full colour");
        // A first add of "Perm" runs inside offline(...) and only has to let the progress bar hide
        // again; the same name is then added normally.
        offline(() -> {
            addName(add, R.id.img_add_category, "Perm");
            waitFor(() -> add.findViewById(R.id.progress_bar_load).getVisibility() == View.GONE);
        });
        addName(add, R.id.img_add_category, "Perm");
        // A category just created has no services, so once "Perm" is selected the service spinner
        // is empty.
        waitFor(() -> "Perm".equals(selected(categories)) && services.getCount() == 0);
        addName(add, R.id.img_add_service, "Soft perm");
        waitFor(() -> services.getCount() == 1 && "Soft perm".equals(selected(services)));

        type(add, R.id.txt_salon_service_nbMinutes, "60");
        type(add, R.id.txt_salon_service_detail, "Gentle curls");
        add.findViewById(R.id.btn_salon_service_save).performClick();
        // Minutes and detail alone are not enough; the price is still required.
        assertEquals(add.getString(R.string.field_required), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        type(add, R.id.txt_salon_service_price, "40");
        type(add, R.id.txt_salon_service_discount, "10");
        type(add, R.id.txt_salon_service_old_price, "50");
        add.findViewById(R.id.btn_salon_service_save).performClick();
        waitFor(add::isFinishing);

        onASlowNetwork(() -> listController.pause().resume());
        ListView rows = list.findViewById(R.id.lv_salon_service_list);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        JsonObject stored = api("GET", "Salon/GetById/" + idSalon + "/0", null).getAsJsonObject().getAsJsonArray("salonServices").get(0).getAsJsonObject();
        assertEquals("Soft perm", stored.get("nameService").getAsString());
        assertEquals("Perm", stored.get("nameCategory").getAsString());
        // "3" is the id of the type chosen as "Coiffure", under which the new category was made.
        assertEquals("3", stored.get("idTypeCategory").getAsString());
        assertEquals(50f, stored.get("oldPrice").getAsFloat(), 0.01);

        rows.performItemClick(null, 0, 0);
        SalonServiceFicheActivity edit = next(list);
        assertEquals("Soft perm", ((EditText) edit.findViewById(R.id.txt_salon_service_name)).getText().toString());
        type(edit, R.id.txt_salon_service_price, "35");
        type(edit, R.id.txt_salon_service_discount, "5");
        assertEquals("5", ((EditText) edit.findViewById(R.id.txt_salon_service_discount)).getText().toString());
        // The edit form shows the discount just typed but leaves old price empty, although 50 was
        // stored.
        assertEquals("", ((EditText) edit.findViewById(R.id.txt_salon_service_old_price)).getText().toString());
        ((CheckBox) edit.findViewById(R.id.ckb_salon_service_active)).setChecked(false);
        edit.findViewById(R.id.btn_salon_service_save).performClick();
        waitFor(edit::isFinishing);
        JsonObject edited = api("GET", "Salon/GetById/" + idSalon + "/0", null).getAsJsonObject().getAsJsonArray("salonServices").get(0).getAsJsonObject();
        assertEquals(35f, edited.get("price").getAsFloat(), 0.01);
        // After active is unchecked, the salon read with "/1" lists no services, as its only
        // service is inactive.
        assertEquals(0, edited.get("active").getAsInt());
        assertEquals(0, api("GET", "Salon/GetById/" + idSalon + "/1", null).getAsJsonObject().getAsJsonArray("salonServices").size());

        // A service opened by an id that the server no longer has leaves the form empty.
        int late = server.lateReplies();
        SalonServiceFicheActivity[] gone = new SalonServiceFicheActivity[1];
        // Id 999999 is not on the server; the form is built inside onASlowNetwork and handed out
        // through a one-element array, because a lambda cannot assign a local variable.
        onASlowNetwork(() -> gone[0] = Robolectric.buildActivity(SalonServiceFicheActivity.class, new Intent(app, SalonServiceFicheActivity.class).putExtra("idSalonService", "999999")).setup().get());
        // The wait ends once the server's lateReplies count passes the value read just before the
        // form was opened.
        waitFor(() -> server.lateReplies() > late);
        // The load runs as an AsyncTask; one queued after it ends after it.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... none) {
                return null;
            }
        }.execute().get();
        // get() above blocked until the empty task ran; idling the main looper then runs the
        // results posted to the main thread, so the form is settled.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("", ((EditText) gone[0].findViewById(R.id.txt_salon_service_name)).getText().toString());
        // With no service loaded, tapping the reviews entry starts no activity.
        gone[0].findViewById(R.id.ad_salon_service_fiche_reviews).performClick();
        assertNull(shadowOf(gone[0]).getNextStartedActivity());
    }
}
