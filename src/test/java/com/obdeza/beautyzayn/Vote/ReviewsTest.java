/*
 * Posts reviews as a signed-in customer on a salon seeded with an owner and a service, then checks
 * the review lists and the averages the server keeps. Each test builds a review screen from an
 * intent carrying the salon, service or expert plus isVisibleMyVote. It rates through the
 * RatingBars, sends, and waits until the list and api(...) agree. Service and expert reviews are
 * written on a separate form. After that form finishes, the list screen is paused and resumed so
 * it loads again.
 */
package com.obdeza.beautyzayn.Vote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.google.gson.JsonObject;
import com.obdeza.beautyzayn.AppTestBase;
import com.obdeza.beautyzayn.Dto.ExpertSalonDto;
import com.obdeza.beautyzayn.Dto.SalonDto;
import com.obdeza.beautyzayn.R;
import com.obdeza.beautyzayn.Tools.Toolbox;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** A salon's, a service's and an expert's reviews, and my review of each. */
public class ReviewsTest extends AppTestBase {
    private int idOwner, idSalon;

    @Before
    public void seedASalonAndSignIn() {
        idOwner = seedUser(newLogin("owner"), "secret1", "Sonia", "Tunis");
        // The customer signed in is a second seeded user, not the salon's owner.
        idSalon = seedSalon(idOwner, "Salon Rose", 36.8, 10.18, 311);
        startSignedIn(seedUser(newLogin("ines"), "secret1", "Ines", "Tunis"), Toolbox.AccountMode.CUSTOMER);
    }

    private JsonObject salon() {
        // Reads the salon afresh each time, so averages and counts reflect the latest review.
        return api("GET", "Salon/GetById/" + idSalon + "/1", null).getAsJsonObject();
    }

    private static void rate(android.app.Activity screen, int id, float stars) {
        ((RatingBar) screen.findViewById(id)).setRating(stars);
    }

    private static ListView votes(android.app.Activity screen, int count) {
        ListView list = screen.findViewById(R.id.lv_votes_user);
        // Waits for exactly count rows, not at least count, so a duplicate review would not
        // satisfy it.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return list;
    }

    @Test
    public void mySalonReviewIsAddedThenChanged() {
        Intent intent = new Intent(app, VoteSalonActivity.class)
                .putExtra("salon", gson.fromJson(salon(), SalonDto.class)).putExtra("isVisibleMyVote", 1);
        VoteSalonActivity reviews = Robolectric.buildActivity(VoteSalonActivity.class, intent).setup().get();
        votes(reviews, 0);
        assertEquals(View.VISIBLE, reviews.findViewById(R.id.tv_empty_votes).getVisibility());

        rate(reviews, R.id.rbr_my_vote_clean, 4);
        rate(reviews, R.id.rbr_my_vote_ambience, 5);
        reviews.findViewById(R.id.btn_send_vote).performClick();
        // Clean and ambience are rated but staff is not, so the send is refused and the rating
        // error shows.
        assertEquals(View.VISIBLE, reviews.findViewById(R.id.tv_error_my_vote_rate).getVisibility());

        rate(reviews, R.id.rbr_my_vote_staff, 3);
        ((EditText) reviews.findViewById(R.id.txt_vote_salon_new)).setText("Very clean");
        reviews.findViewById(R.id.btn_send_vote).performClick();
        ListView list = votes(reviews, 1);
        assertEquals("Very clean", ((android.widget.TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.vote_item_comment)).getText().toString());
        // One review whose three ratings average (4 + 5 + 3) / 3 = 4.
        assertEquals(4f, salon().get("rate_avg").getAsFloat(), 0.01);

        rate(reviews, R.id.rbr_my_vote_staff, 5);
        rate(reviews, R.id.rbr_my_vote_clean, 5);
        // Sending again changes this customer's review rather than adding one: the average becomes
        // (5 + 5 + 5) / 3 = 5 while the count stays 1.
        reviews.findViewById(R.id.btn_send_vote).performClick();
        waitFor(() -> salon().get("rate_avg").getAsFloat() == 5f);
        votes(reviews, 1);
        assertEquals(1, salon().get("nbVote").getAsInt());
    }

    @Test
    public void withoutABookingMyReviewCannotBeGiven() {
        Intent intent = new Intent(app, VoteSalonActivity.class)
                .putExtra("salon", gson.fromJson(salon(), SalonDto.class)).putExtra("isVisibleMyVote", 0);
        VoteSalonActivity reviews = Robolectric.buildActivity(VoteSalonActivity.class, intent).setup().get();
        // With isVisibleMyVote 0 the review form is hidden.
        assertEquals(View.GONE, reviews.findViewById(R.id.ly_create_salon_vote).getVisibility());
    }

    @Test
    public void myServiceReviewShowsInItsList() {
        // The seeded salon's first service is the one reviewed.
        String idSalonService = salon().getAsJsonArray("salonServices").get(0).getAsJsonObject().get("idSalonService").getAsString();
        Intent intent = new Intent(app, VoteServiceActivity.class).putExtra("idSalonService", idSalonService)
                .putExtra("idOwner", "" + idOwner).putExtra("nameService", "Women's cut").putExtra("isVisibleMyVote", 1);
        ActivityController<VoteServiceActivity> controller = Robolectric.buildActivity(VoteServiceActivity.class, intent).setup();
        votes(controller.get(), 0);
        controller.get().findViewById(R.id.btn_create_vote).performClick();
        VoteServiceNewActivity form = next(controller.get());
        form.findViewById(R.id.btn_send_vote).performClick();
        // Without a rating the form refuses to send.
        assertEquals(View.VISIBLE, form.findViewById(R.id.tv_error_my_vote_rate).getVisibility());
        rate(form, R.id.rbr_my_vote_rate, 4);
        // The send button is first passed to tapOffline, then clicked normally, after which the
        // form finishes.
        tapOffline(form.findViewById(R.id.btn_send_vote));
        form.findViewById(R.id.btn_send_vote).performClick();
        waitFor(form::isFinishing);

        // Pausing and resuming makes the list load again and pick up the new review.
        controller.pause().resume();
        votes(controller.get(), 1);
        JsonObject service = salon().getAsJsonArray("salonServices").get(0).getAsJsonObject();
        assertEquals(4f, service.get("rate").getAsFloat(), 0.01);
        assertEquals(1, service.get("nbVote").getAsInt());
    }

    @Test
    public void myExpertReviewShowsInItsList() {
        seedExpert(idSalon, "Leila");
        ExpertSalonDto expert = gson.fromJson(salon().getAsJsonArray("experts").get(0), ExpertSalonDto.class);
        Intent intent = new Intent(app, VoteExpertSalonActivity.class).putExtra("expert", expert)
                .putExtra("idOwner", "" + idOwner).putExtra("isVisibleMyVote", 1);
        ActivityController<VoteExpertSalonActivity> controller = Robolectric.buildActivity(VoteExpertSalonActivity.class, intent).setup();
        votes(controller.get(), 0);
        controller.get().findViewById(R.id.btn_create_vote).performClick();
        VoteExpertSalonNewActivity form = next(controller.get());
        rate(form, R.id.rbr_my_vote_rate, 3);
        ((EditText) form.findViewById(R.id.txt_vote_expert_new)).setText("Kind");
        tapOffline(form.findViewById(R.id.btn_send_vote));
        form.findViewById(R.id.btn_send_vote).performClick();
        waitFor(form::isFinishing);

        controller.pause().resume();
        votes(controller.get(), 1);
        assertEquals(3f, salon().getAsJsonArray("experts").get(0).getAsJsonObject().get("rate").getAsFloat(), 0.01);
        // After the reload, the activity's static myVote holds this customer's review with its
        // server id.
        assertTrue(VoteExpertSalonActivity.myVote.idVote != null);
    }
}
