/*
 * Drives the owner's salon screens end to end under Robolectric. Each test signs in a freshly
 * seeded owner, fills the new-salon or fiche form through its views, and presses save or continue.
 * It then reads the salon back through api(...) to check what the server stored. The helpers mimic
 * user gestures, and some of them idle the main looper so posted work runs before the next check.
 * Messages are read from the latest alert dialog, so each check must follow the click that raises
 * it.
 */
package com.obdeza.beautyzayn.Salon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obdeza.beautyzayn.AppTestBase;
import com.obdeza.beautyzayn.Dto.SalonDto;
import com.obdeza.beautyzayn.R;
import com.obdeza.beautyzayn.Share.ItemSpinner;
import com.obdeza.beautyzayn.Tools.Toolbox;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Create my salon, then edit it. */
public class MySalonTest extends AppTestBase {
    private int idOwner;

    /**
     * Runs before each test, so every test gets its own owner and starts signed in with the OWNER
     * account mode; idOwner is later used to read back this owner's salon.
     */
    @Before
    public void signInAsOwner() {
        idOwner = seedUser(newLogin("sonia"), "secret1", "Sonia", "Tunis");
        startSignedIn(idOwner, Toolbox.AccountMode.OWNER);
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static String lastMessage() {
        // Gives the latest alert dialog Robolectric has seen, which can be one left by an earlier
        // click if the last click raised none.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static void chooseType(Spinner types, int idTypeSalon) {
        // Every item is scanned and the loop never stops early, so with duplicate ids the last
        // match wins and with no match the selection stays as it was; idTypeSalon 3 picks the item
        // whose id is 3, not position 3.
        for (int i = 0; i < types.getCount(); i++)
            if (((ItemSpinner) types.getItemAtPosition(i)).id == idTypeSalon)
                types.setSelection(i);
    }

    private static void setHour(Activity screen, int field, int hour) {
        screen.findViewById(field).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Minutes are always 0, so hours 9 and 18 end up stored as "09:00 - 18:00", as the first
        // test asserts.
        picker.updateTime(hour, 0);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs what the dialog's button posted, so the field holds the new
        // time before the caller goes on.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Opens the gallery from the salon screen, adds the given number of pictures, removes the first. */
    private void editPictures(Activity salonScreen, int pictureView, int add) {
        salonScreen.findViewById(pictureView).performClick();
        GalleryEditActivity gallery = next(salonScreen);
        for (int i = 0; i < add; i++) {
            gallery.findViewById(R.id.btn_gallery_add).performClick();
            pickPicture(gallery);
        }
        ListView pictures = gallery.findViewById(R.id.lv_gallery);
        // Row 0 is inflated afresh through the adapter, with no recycled view, so the removal does
        // not depend on the ListView having laid out its rows.
        pictures.getAdapter().getView(0, null, pictures).findViewById(R.id.btn_gallery_remove).performClick();
    }

    @Test
    public void createsMySalonWithPicturesHoursAndDetails() {
        SalonNewActivity salon = Robolectric.buildActivity(SalonNewActivity.class).setup().get();
        // An empty save shows that the picture rule is checked before the text fields.
        salon.findViewById(R.id.btn_salon_new_save).performClick();
        assertEquals(salon.getString(R.string.image_salon_required), lastMessage());

        editPictures(salon, R.id.img_salon_new_imgs, 3);
        assertEquals(2, SalonNewActivity.getImagesSalon().size());
        salon.findViewById(R.id.btn_salon_new_save).performClick();
        // With pictures present, the required fields fail next, reported both as an alert and as
        // the title field's error.
        assertEquals(salon.getString(R.string.field_required_or_invalid), lastMessage());
        assertEquals(salon.getString(R.string.error_field_required), ((EditText) salon.findViewById(R.id.txt_salon_new_title)).getError().toString());

        chooseType(salon.findViewById(R.id.ddl_salon_new_id_type_salon), 3);
        type(salon, R.id.txt_salon_new_title, "Salon Nour");
        type(salon, R.id.txt_salon_new_mobile, "22998877");
        type(salon, R.id.txt_salon_new_description, "Hair and nails");
        setHour(salon, R.id.txt_salon_new_start_h1, 9);
        setHour(salon, R.id.txt_salon_new_end_h1, 18);
        ((ToggleButton) salon.findViewById(R.id.tgb_h7_close)).setChecked(true);
        salon.findViewById(R.id.ly_new_address).performClick();
        // The latitude typed as "36.80" is read back below as "36.8", without the trailing zero.
        pickAddress(salon, "5 Rue de Rome, Tunis", "36.80", "10.18");
        salon.findViewById(R.id.btn_salon_new_save).performClick();
        // Saving does not end within the click, so the test waits for the activity to finish
        // before reading the result.
        waitFor(salon::isFinishing);

        // On success the salon fiche is started with the new salon's id as its idSalon extra,
        // which is checked against the id the server reports for this owner.
        Intent fiche = shadowOf(salon).getNextStartedActivity();
        assertEquals(SalonFicheActivity.class.getName(), fiche.getComponent().getClassName());
        JsonObject created = api("GET", "Salon/GetMySalonByIdUser/" + idOwner, null).getAsJsonObject();
        assertEquals(fiche.getStringExtra("idSalon"), created.get("idSalon").getAsString());
        assertEquals("Salon Nour", created.get("name").getAsString());
        assertEquals(3, created.get("idTypeSalon").getAsInt());
        assertEquals("09:00 - 18:00", created.get("h_1").getAsString());
        assertEquals(1, created.get("h_7_close").getAsInt());
        assertEquals("36.8", created.get("lat").getAsString());
        assertEquals(Toolbox.StatusSalon.STANDBY.getValue(), created.get("idStatus").getAsInt());
        assertEquals(2, created.getAsJsonArray("images").size());

        // The fiche is rebuilt from the same intent, which carries only idSalon, inside
        // offline(...); the test only requires its loading bar to end up hidden.
        offline(() -> {
            SalonFicheActivity page = Robolectric.buildActivity(SalonFicheActivity.class, fiche).setup().get();
            waitFor(() -> page.findViewById(R.id.progress_bar_load).getVisibility() == View.GONE);
        });
    }

    private SalonFicheActivity openMySalon(int idSalon) {
        SalonDto salon = gson.fromJson(api("GET", "Salon/GetMySalonByIdUser/" + idOwner, null), SalonDto.class);
        // A one-element array lets the lambda hand out the activity, since a lambda cannot assign
        // a local variable.
        SalonFicheActivity[] opened = new SalonFicheActivity[1];
        onASlowNetwork(() -> opened[0] = Robolectric.buildActivity(SalonFicheActivity.class, new Intent(app, SalonFicheActivity.class).putExtra("salon", salon)).setup().get());
        SalonFicheActivity fiche = opened[0];
        waitFor(() -> ((EditText) fiche.findViewById(R.id.txt_salon_fiche_name)).getText().length() > 0);
        return fiche;
    }

    @Test
    public void editsMySalonAndPutsItOnline() throws Exception {
        int idSalon = seedSalon(idOwner, "Salon Rim", 36.8, 10.18);
        updateSalon(idSalon, salon -> salon.addProperty("idStatus", Toolbox.StatusSalon.STANDBY.getValue()));
        new com.obdeza.beautyzayn.Service.ImageService().UploadImage(app, pictureFile().getPath(), "img_salon_fiche", "" + idSalon);
        SalonFicheActivity fiche = openMySalon(idSalon);
        assertEquals(View.VISIBLE, fiche.findViewById(R.id.ly_salon_standby).getVisibility());
        fiche.findViewById(R.id.btn_salon_fiche_continue).performClick();
        assertEquals(fiche.getString(R.string.expert_salon_required), lastMessage());

        // With an expert seeded and the fiche reopened, continue stops at the missing service, so
        // the expert rule is checked before the service rule.
        seedExpert(idSalon, "Leila");
        fiche = openMySalon(idSalon);
        fiche.findViewById(R.id.btn_salon_fiche_continue).performClick();
        assertEquals(fiche.getString(R.string.service_salon_required), lastMessage());

        // One active service is created directly through api(...), so that continue gets past the
        // service rule.
        api("POST", "SalonService/Create", gson.fromJson("{\"idSalon\":\"" + idSalon + "\",\"idService\":\"311\",\"idCategory\":\"31\",\"price\":25,\"nbMinutes\":30,\"active\":1}", JsonObject.class));
        SalonFicheActivity edit = openMySalon(idSalon);
        type(edit, R.id.txt_salon_fiche_name, "Salon Rim Beauty");
        setHour(edit, R.id.txt_salon_fiche_start_h2, 10);
        setHour(edit, R.id.txt_salon_fiche_end_h2, 19);
        edit.findViewById(R.id.tgb_status_online).performClick();
        edit.findViewById(R.id.ly_fiche_address).performClick();
        pickAddress(edit, "9 Avenue de Paris, Tunis", "36.81", "10.17");
        editPictures(edit, R.id.img_salon_fiche_imgs, 1);
        // A picture removed on the fiche is held in the static imagesSalonToDelete list until the
        // save.
        assertEquals(1, SalonFicheActivity.imagesSalonToDelete.size());
        edit.findViewById(R.id.btn_salon_fiche_continue).performClick();
        // The test waits until the server shows the new name and a single image under the test
        // server's URL, and until the deletion list has been emptied.
        waitFor(() -> {
            JsonObject saved = api("GET", "Salon/GetById/" + idSalon + "/0", null).getAsJsonObject();
            JsonArray images = saved.getAsJsonArray("images");
            return "Salon Rim Beauty".equals(saved.get("name").getAsString()) && images.size() == 1
                    && images.get(0).getAsString().startsWith(server.url()) && SalonFicheActivity.imagesSalonToDelete.isEmpty();
        });
        JsonObject saved = api("GET", "Salon/GetById/" + idSalon + "/1", null).getAsJsonObject();
        assertEquals(Toolbox.StatusSalon.ONLINE.getValue(), saved.get("idStatus").getAsInt());
        assertEquals("10:00 - 19:00", saved.get("h_2").getAsString());
        assertEquals("9 Avenue de Paris, Tunis", saved.get("address").getAsString());
        assertEquals("36.81", saved.get("lat").getAsString());
        assertTrue(api("GET", "Salon/GetBySearch?s=Rim%20Beauty&ic=0", null).getAsJsonArray().size() == 1);
    }
}
