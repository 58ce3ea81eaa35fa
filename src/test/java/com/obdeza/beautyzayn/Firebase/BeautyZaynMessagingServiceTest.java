/*
 * Drives the push-message service with hand-built messaging intents and checks three effects of
 * each message: the notification posted, the screen a tap on it opens with its extras, and the row
 * the service writes in the local request-change store. push turns key/value pairs into intent
 * extras, runs the service once and returns every notification posted so far. tapOf and changeOf
 * read the other two effects back. Before each test the signed-in user id is set to 42, and each
 * message's recipientId is compared with it.
 */
package com.obdeza.beautyzayn.Firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.obdeza.beautyzayn.AppTestBase;
import com.obdeza.beautyzayn.DAL.DALRequestSalonChange;
import com.obdeza.beautyzayn.Login.SplashScreen;
import com.obdeza.beautyzayn.RequestSalon.RequestSalonFicheActivity;
import com.obdeza.beautyzayn.Tools.Toolbox;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

/** Each push message posts its notification, marks its request and opens the right screen. */
public class BeautyZaynMessagingServiceTest extends AppTestBase {

    @Before
    public void signedIn() {
        // Messages addressed to 42 are handled; the drop test uses 43 to fall outside this.
        Toolbox.currentIdUser = 42;
    }

    private List<Notification> push(String... data) {
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT");
        // Arguments alternate key then value, so an odd count throws on the missing value.
        for (int i = 0; i < data.length; i += 2)
            message.putExtra(data[i], data[i + 1]);
        // Runs onCreate then onStartCommand with this intent, so the message is handled before the
        // notifications are read below.
        Robolectric.buildService(BeautyZaynMessagingService.class, message).create().startCommand(0, 1);
        // The list holds every notification still posted in this test, not only the one from this
        // call.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static Intent tapOf(Notification notification) {
        // Returns the intent wrapped in the notification's PendingIntent, which names the screen a
        // tap opens.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    private Integer changeOf(int idRequest) {
        DALRequestSalonChange changes = new DALRequestSalonChange(app);
        changes.open();
        com.obdeza.beautyzayn.Entity.RequestSalonChange change = changes.getRequestSalonChangeByidRequestAdVal(idRequest);
        changes.close();
        // Null means the message left no row for that request id.
        return change == null ? null : change.getIdStatus();
    }

    @Test
    public void aNewRequestNotifiesTheOwnerAndOpensIt() {
        List<Notification> posted = push("idType", "2", "recipientId", "42", "nameUser", "Ines", "senderId", "7", "idRedirect", "1234",
                "isRecipientOwner", "1", "startDate", "2026-12-24T00:00:00", "startTime", "10:30", "nameSalon", "Salon Lys");
        assertEquals(1, posted.size());
        assertEquals("New booking request", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        // The time part of startDate is dropped and startTime is appended: 2026-12-24T00:00:00 and
        // 10:30 give 2026-12-24 10:30.
        assertEquals("Ines asks Salon Lys for a booking on 2026-12-24 10:30", posted.get(0).extras.getString(Notification.EXTRA_TEXT));
        Intent tap = tapOf(posted.get(0));
        assertEquals(RequestSalonFicheActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("1234", tap.getStringExtra("reqSalonId"));
        assertEquals(1, tap.getIntExtra("isOwner", 0));
        // A new request marks request 1234 as changed in the local store.
        assertEquals((Integer) Toolbox.StatusRequestSalonChange.WITH_CHANGE.getValue(), changeOf(1234));
    }

    @Test
    public void aChatMessageKeepsItsTitleAndRecipientSide() {
        List<Notification> posted = push("idType", "1", "recipientId", "42", "title", "Salon Lys", "message", "See you at 10",
                "senderId", "9", "idRedirect", "77", "isRecipientOwner", "0");
        assertEquals("Salon Lys", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals(0, tapOf(posted.get(0)).getIntExtra("isOwner", -1));
        // A chat message for request 77 stores status 1.
        assertEquals((Integer) 1, changeOf(77));
    }

    @Test
    public void aReviewNotificationOpensTheApp() {
        List<Notification> posted = push("idType", "8", "recipientId", "42", "nameUser", "Ines", "senderId", "7", "idRedirect", "55");
        assertEquals("Ines reviewed your salon", posted.get(0).extras.getString(Notification.EXTRA_TEXT));
        assertEquals(SplashScreen.class.getName(), tapOf(posted.get(0)).getComponent().getClassName());
        // A review message, idType 8, opens the start screen and writes no change row.
        assertNull(changeOf(55));
    }

    @Test
    public void messagesForSomeoneElseAreDropped() {
        assertTrue(push("idType", "1", "recipientId", "43", "title", "x", "message", "y", "senderId", "9", "idRedirect", "78", "isRecipientOwner", "0").isEmpty());
        // Addressed to 42 but missing senderId, startTime, nameSalon and isRecipientOwner, with a
        // bare year as startDate. Since the list is cumulative, an empty result here also confirms
        // that the first push posted nothing.
        assertTrue(push("idType", "2", "recipientId", "42", "nameUser", "Ines", "idRedirect", "79", "startDate", "2026").isEmpty());
    }
}
