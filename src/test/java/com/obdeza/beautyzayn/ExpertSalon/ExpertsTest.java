/*
 * Adds an expert with a photo to a salon from its owner's salon screen, then edits that expert,
 * checking each result on the server. The salon screen gets the salon as a SalonDto in its "salon"
 * extra and is kept in a controller so it can be paused and resumed to reload its experts. A
 * too-short first name is rejected first. Saving is tapped twice on a slow network, and exactly
 * one expert must result. After the edit, the expert is set inactive and the customer's view of
 * the salon must list no experts.
 */
package com.obdeza.beautyzayn.ExpertSalon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.obdeza.beautyzayn.AppTestBase;
import com.obdeza.beautyzayn.Dto.SalonDto;
import com.obdeza.beautyzayn.R;
import com.obdeza.beautyzayn.Salon.SalonFicheActivity;
import com.obdeza.beautyzayn.Tools.Toolbox;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Add an expert with a photo, then edit the expert. */
public class ExpertsTest extends AppTestBase {

    private static void type(android.app.Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Returns the whole salon; customer picks the "/1" view, which the final assertion shows
     * leaves out inactive experts, while "/0" still lists them.
     */
    private static JsonObject expertOf(int idSalon, boolean customer) {
        return api("GET", "Salon/GetById/" + idSalon + (customer ? "/1" : "/0"), null).getAsJsonObject();
    }

    @Test
    public void addsAnExpertWithAPhotoThenEditsIt() {
        int idOwner = seedUser(newLogin("sonia"), "secret1", "Sonia", "Tunis");
        int idSalon = seedSalon(idOwner, "Salon Amira", 36.8, 10.18, 311);
        // Stores the owner's profile and mode as a signed-in start would; the home it returns is
        // not needed here.
        startSignedIn(idOwner, Toolbox.AccountMode.OWNER);
        SalonDto salon = gson.fromJson(api("GET", "Salon/GetById/" + idSalon + "/0", null), SalonDto.class);
        ActivityController<SalonFicheActivity> ficheController = Robolectric.buildActivity(SalonFicheActivity.class,
                new Intent(app, SalonFicheActivity.class).putExtra("salon", salon)).setup();
        SalonFicheActivity fiche = ficheController.get();
        fiche.findViewById(R.id.btn_salon_fiche_add_expert).performClick();
        ExpertSalonNewActivity add = next(fiche);
        type(add, R.id.txt_expertsalon_new_firstname, "Le");
        type(add, R.id.txt_expertsalon_new_lastname, "Ben Amor");
        add.findViewById(R.id.btn_expertsalon_new_ok).performClick();
        // Two letters are too short for a first name, so saving sets this error on the field and
        // does not close the screen.
        assertEquals(add.getString(R.string.error_field_short_value), ((EditText) add.findViewById(R.id.txt_expertsalon_new_firstname)).getError().toString());

        type(add, R.id.txt_expertsalon_new_firstname, "Leila");
        type(add, R.id.txt_expertsalon_new_title, "Colourist");
        // The image tap opens the app's picture screen; choosePicture delivers a gallery picture
        // to it and fails if it stays open.
        add.findViewById(R.id.img_expertsalon_new).performClick();
        choosePicture(add);
        // Both taps happen while the server holds replies; the count of one below shows the second
        // tap made no duplicate expert.
        onASlowNetwork(() -> {
            add.findViewById(R.id.btn_expertsalon_new_ok).performClick();
            add.findViewById(R.id.btn_expertsalon_new_ok).performClick();
        });
        // Replies are released when onASlowNetwork returns, so the screen can now finish after the
        // save.
        waitFor(add::isFinishing);
        assertEquals(1, expertOf(idSalon, false).getAsJsonArray("experts").size());
        JsonObject expert = expertOf(idSalon, false).getAsJsonArray("experts").get(0).getAsJsonObject();
        assertEquals("Leila", expert.get("firstName").getAsString());
        String photo = expert.get("img").getAsString();
        // The uploaded photo is served from the server's images/ path.
        assertTrue(photo.startsWith(server.url() + "images/"));

        // Pausing and resuming makes the salon screen fetch its experts again; the wait below
        // expects exactly one item.
        ficheController.pause().resume();
        RecyclerView experts = fiche.findViewById(R.id.rec_expert_list);
        waitFor(() -> experts.getAdapter() != null && experts.getAdapter().getItemCount() == 1);
        // The RecyclerView creates no child rows until it is measured and laid out, so it is given
        // a 1000 by 400 box before its first row is clicked.
        experts.measure(0, 0);
        experts.layout(0, 0, 1000, 400);
        experts.getChildAt(0).performClick();
        ExpertSalonFicheActivity edit = next(fiche);
        assertEquals("Colourist", ((EditText) edit.findViewById(R.id.txt_expertsalon_fiche_title)).getText().toString());
        type(edit, R.id.txt_expertsalon_fiche_title, "Senior colourist");
        ((CheckBox) edit.findViewById(R.id.ckb_expert_active)).setChecked(false);
        edit.findViewById(R.id.img_expertsalon_fiche).performClick();
        choosePicture(edit);
        // Saves the edited title, the unchecked active box and the newly chosen photo.
        edit.findViewById(R.id.btn_expertsalon_fiche_maj).performClick();
        waitFor(edit::isFinishing);
        JsonObject edited = expertOf(idSalon, false).getAsJsonArray("experts").get(0).getAsJsonObject();
        assertEquals("Senior colourist", edited.get("title").getAsString());
        assertEquals(0, edited.get("active").getAsInt());
        // A new picture must yield an image URL different from the first upload.
        assertNotEquals(photo, edited.get("img").getAsString());
        assertEquals(0, expertOf(idSalon, true).getAsJsonArray("experts").size());
    }
}
