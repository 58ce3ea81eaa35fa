/*
 * Receives Firebase Cloud Messaging data messages and turns each one addressed to the signed-in
 * user into a system notification. onMessageReceived reads the data map and uses idType to pick a
 * title, a text and an owner flag. For request-related types it first records a pending change for
 * that request in local storage, then builds an intent to the request page; the other types open
 * the splash screen. createNotification wraps that intent in a PendingIntent and posts the
 * notification, using the context that onMessageReceived stored in mContext.
 */
package com.obdeza.beautyzayn.Firebase;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.obdeza.beautyzayn.DAL.DALRequestSalonChange;
import com.obdeza.beautyzayn.Dto.RequestSalonDto;
import com.obdeza.beautyzayn.Login.SplashScreen;
import com.obdeza.beautyzayn.R;
import com.obdeza.beautyzayn.RequestSalon.RequestSalonFicheActivity;
import com.obdeza.beautyzayn.Tools.Toolbox;

import java.util.Map;

public class BeautyZaynMessagingService extends FirebaseMessagingService {

    /**
     * Created when the service is constructed; used only to record the exceptions caught in
     * onMessageReceived.
     */
    FirebaseCrashlytics Crashlytics = FirebaseCrashlytics.getInstance();
    private static final String TAG = "XXX";
    RemoteMessage rMessage;
    RequestSalonDto requestAd;
    /**
     * Null until the first message arrives; onMessageReceived sets it before anything else, and
     * createNotification relies on it already being set.
     */
    Context mContext = null;


    public class MessageFirebase {
        public String title;
        public int messageId;
        public String message;
        public int idType;
        public int recipientId;
        public int senderId;
    }

    /**
     * Runs for every incoming message. The whole body sits in one try, so a missing or malformed
     * key is logged and recorded, and no notification is shown; for example, an absent idType
     * makes Integer.valueOf throw.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            mContext = getApplicationContext();

            Map<String, String> dataMap = remoteMessage.getData();
            int idType = Integer.valueOf(dataMap.get("idType"));
            int recipientId = Integer.valueOf(dataMap.get("recipientId"));
            String nameUser = dataMap.get("nameUser");
            String senderId = dataMap.get("senderId");
            String idRedirect = dataMap.get("idRedirect");
            String isRecipientOwnerStr = dataMap.get("isRecipientOwner");

            // Default title with empty text. An idType that matches none of the branches below
            // keeps these values and leads to the splash-screen intent.
            String title = getString(R.string.title_notif_new_msg);
            String message = "";

            Intent intent;
            int isOwner = 0;

            Log.i(TAG, "BeautyZaynMessagingService: onMessageReceived ");

            // Messages whose recipientId differs from the signed-in user's id are dropped without
            // any notification.
            if (Toolbox.currentIdUser == recipientId){
                // request-related notifications open the request page, the others the splash screen
                boolean isPopupNotification = false;
                // Each branch sets the title, the text, whether the request page opens
                // (isPopupNotification) and the isOwner extra. The vote and empty-search types
                // only open the splash screen.
                if (idType ==  Toolbox.TypeNotification.PRIVATE_MESSAGE.getValue()){
                    title = dataMap.get("title");
                    message = dataMap.get("message");
                    isPopupNotification = true;
                    // isRecipientOwner is read only for private messages. If the key is absent,
                    // equals is called on null, the call throws and the catch drops the message.
                    isOwner = isRecipientOwnerStr.equals("1")?1:0;
                }
                else if (idType == Toolbox.TypeNotification.RECEIVED_REQUEST.getValue()
                        )
                {
                    title = getString(R.string.title_notif_new_request);
                    String startDate = dataMap.get("startDate");
                    String startTime = dataMap.get("startTime");
                    String nameSalon = dataMap.get("nameSalon");
                    // The time suffix is empty when startTime is null or empty, four characters or
                    // shorter, or exactly "00:00". Otherwise it is a space plus the value, so
                    // "14:30" gives " 14:30".
                    String arrivalTime = (Toolbox.IsNullOrEmpty(startTime)||startTime.length()<=4||"00:00".equals(startTime))? "" : " " + startTime;
                    // Only the first ten characters of startDate are kept, so it must be at least
                    // that long. A shorter or missing value throws, and the catch drops the
                    // message.
                    String startDateTime = startDate.substring(0,10) + arrivalTime;
                    message = Toolbox.StringFormat(getString(R.string.notif_msg_req_received), nameUser, nameSalon, startDateTime);
                    isPopupNotification = true;
                    isOwner = 1;
                }
                 else if (idType == Toolbox.TypeNotification.ACCEPTED_REQUEST.getValue()) {
                    message = dataMap.get("message");
                    isPopupNotification = true;
                    isOwner = 0;
                }
                else if (idType ==  Toolbox.TypeNotification.REFUSED_REQUEST.getValue()) {
                    message = dataMap.get("message");
                    isPopupNotification = true;
                    isOwner = 0;
                }
                else if (idType ==  Toolbox.TypeNotification.CONFIRMED_REQUEST.getValue()) {
                    message = dataMap.get("message");
                    isPopupNotification = true;
                    isOwner = 1;
                }
                else if (idType ==  Toolbox.TypeNotification.VOTE_SALON_NEW_MESSAGE.getValue()) {
                    title = getString(R.string.notif_new_vote);
                    message = dataMap.get("message");
                    isPopupNotification = false;
                    isOwner = 1;
                }
                else if (idType ==  Toolbox.TypeNotification.VOTE_SALON_UPDATE_MESSAGE.getValue()) {
                    title = getString(R.string.notif_update_vote);
                    message = dataMap.get("message");
                    isPopupNotification = false;
                    isOwner = 1;
                }
                else if (idType ==  Toolbox.TypeNotification.VOTE_USER_NEW_MESSAGE.getValue()) {
                    title = getString(R.string.notif_new_vote);
                    message = Toolbox.StringFormat(getString(R.string.notif_msg_new_vote_user), nameUser);
                    isPopupNotification = false;
                    isOwner = 0;
                }
                else if (idType ==  Toolbox.TypeNotification.VOTE_USER_UPDATE_MESSAGE.getValue()) {
                    title = getString(R.string.notif_update_vote);
                    message = Toolbox.StringFormat(getString(R.string.notif_msg_update_vote_user), nameUser);
                    isPopupNotification = false;
                    isOwner = 0;
                }
                else if (idType ==  Toolbox.TypeNotification.VOTE_SERVICE_NEW_MESSAGE.getValue()) {
                    title = getString(R.string.notif_new_vote);
                    message = Toolbox.StringFormat(getString(R.string.notif_msg_new_vote_service), nameUser);
                    isPopupNotification = false;
                    isOwner = 1;
                }
                else if (idType ==  Toolbox.TypeNotification.VOTE_SERVICE_UPDATE_MESSAGE.getValue()) {
                    title = getString(R.string.notif_update_vote);
                    message = Toolbox.StringFormat(getString(R.string.notif_msg_update_vote_service), nameUser);
                    isPopupNotification = false;
                    isOwner = 1;
                }
                else if (idType ==  Toolbox.TypeNotification.VOTE_EXPERT_NEW_MESSAGE.getValue()) {
                    title = getString(R.string.notif_new_vote);
                    message = Toolbox.StringFormat(getString(R.string.notif_msg_new_vote_expert), nameUser);
                    isPopupNotification = false;
                    isOwner = 1;
                }
                else if (idType ==  Toolbox.TypeNotification.VOTE_EXPERT_UPDATE_MESSAGE.getValue()) {
                    title = getString(R.string.notif_update_vote);
                    message = Toolbox.StringFormat(getString(R.string.notif_msg_update_vote_expert), nameUser);
                    isPopupNotification = false;
                    isOwner = 1;
                }
                else if (idType ==  Toolbox.TypeNotification.EMPTY_SEARCH.getValue()) {
                    title = dataMap.get("title");
                    message = dataMap.get("message");
                    isPopupNotification = false;
                    isOwner = 0;
                }


                if (isPopupNotification) {
                    // mark the request as changed and open the request page
                    DALRequestSalonChange daoRequestSalon = new DALRequestSalonChange(mContext);
                    daoRequestSalon.open();
                    // Any existing change entry for this id is removed before a WITH_CHANGE entry
                    // is inserted. An idRedirect that cannot be parsed falls back to id 0.
                    daoRequestSalon.removeRequestSalonChangeByID(Toolbox.TryParseInt(idRedirect, 0));
                    daoRequestSalon.insertRequestSalonChange(Toolbox.TryParseInt(idRedirect, 0), Toolbox.StatusRequestSalonChange.WITH_CHANGE.getValue());
                    daoRequestSalon.close();
                    intent = new Intent(mContext, RequestSalonFicheActivity.class);
                    // The extra carries the raw idRedirect string, not the parsed int used for the
                    // local entry above.
                    intent.putExtra("reqSalonId", idRedirect);
                    intent.putExtra("isFromNotif", 1);
                    intent.putExtra("isOwner", isOwner);
                } else {
                    intent = new Intent(mContext, SplashScreen.class);
                }
                // NEW_TASK is needed to start an activity from a service context. CLEAR_TASK
                // clears the existing task so the target starts as its only activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                createNotification(title, message, senderId, intent);
            }



        }
        catch (Exception ex){
            // Nothing is rethrown: a failing message is dropped after it is logged to Logcat and
            // recorded in Crashlytics.
            Log.e(TAG, "Exception: "+ex.getMessage());
            ex.printStackTrace();
            Crashlytics.recordException(ex);
        }
    }

    /**
     * Firebase calls this when it issues a new registration token; the token is logged and passed
     * to sendRegistrationToServer.
     */
    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token: " + token);
        sendRegistrationToServer(token);
    }

    private void sendRegistrationToServer(String token) {
    }


    private void refreshMessageList() {

    }

    private void createNotification(String title, String msg, String noteMsg, Intent intent) {
        // With request code 0 and FLAG_CANCEL_CURRENT, a pending intent created earlier for an
        // equal intent (extras are not compared) is cancelled first. An older notification
        // therefore cannot keep a stale target.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        // The app icon is decoded from resources on every call and used as the large icon.
        Bitmap picture = BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.icon_app);

        // From Android 8 on, the notification only appears if its channel exists.
        NotificationCompat.Builder nCompat = new NotificationCompat.Builder(mContext, Toolbox.CHANNEL_ID)
                .setLargeIcon(picture)
                .setSmallIcon(R.drawable.ic_notif_app)
                .setContentTitle(title)
                .setContentText(msg)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setDefaults(NotificationCompat.DEFAULT_SOUND
                        | NotificationCompat.DEFAULT_VIBRATE
                        | NotificationCompat.DEFAULT_LIGHTS)
                .setContentIntent(pendingIntent)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                .setAutoCancel(true);

        // The builder above uses BigTextStyle so long text can be expanded, and auto-cancel
        // removes the notification once it is tapped.
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(mContext);
        // Because the id is fixed at 0, each new notification replaces the previous one from this
        // method instead of stacking.
        int notificationId = 0;
        notificationManager.notify(notificationId, nCompat.build());
    }
}
