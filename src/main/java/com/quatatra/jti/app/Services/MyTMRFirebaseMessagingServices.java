package com.quatatra.jti.app.Services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v7.app.NotificationCompat;
import android.util.Log;

import com.Util.GlobalHelper;
import com.Util.PackageBadger;
import com.Util.SharedPreferenceUtils;
import com.quatatra.jti.app.DriverActivity;
import com.quatatra.jti.app.Handler.ApiHandler;
import com.quatatra.jti.app.Handler.DbHandler;
import com.quatatra.jti.app.Handler.ReviewStatesHandler;
import com.quatatra.jti.app.R;
import com.quatatra.jti.app.census.models.connection.SentData;
import com.quatatra.jti.app.census.models.datebase.tblPendingContract;
import com.quatatra.jti.app.census.models.datebase.tblPendingDeactivatedOutlet;
import com.quatatra.jti.app.census.models.datebase.tblPendingPosm;
import com.quatatra.jti.app.census.models.datebase.tblPendingPosmDestruction;
import com.quatatra.jti.app.census.models.datebase.tblPendingPosmExchangeSingle;
import com.quatatra.jti.app.census.models.datebase.tblReviewedContract;
import com.quatatra.jti.app.census.models.datebase.tblReviewedDeactivatedOutlet;
import com.quatatra.jti.app.census.models.datebase.tblReviewedOutlet;
import com.quatatra.jti.app.census.models.datebase.tblReviewedPosm;
import com.quatatra.jti.app.census.models.datebase.tblReviewedPosmDestruction;
import com.quatatra.jti.app.census.models.datebase.tblReviewedPosmExchangeSingle;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Calendar;
import java.util.Map;

/**
 * Receives review results pushed through Firebase Cloud Messaging. It stores the reviewed entity
 * locally and notifies the driver if one is logged in.
 */
public class MyTMRFirebaseMessagingServices extends FirebaseMessagingService {

    private static final String TAG = "QUATATRA_TMR_MESSAGING";

    private static final String PARAM_ICON_ID = "Icon_id";
    private static final String PARAM_BODY = "Body";
    private static final String PARAM_REVIEWER_NAME = "ReviewerName";
    private static final String PARAM_SSV_COMMENT = "SsvComment";
    private static final String PARAM_TDA_COMMENT = "TdaComment";
    private static final String PARAM_DRIVER_ID = "DriverId";
    private static final String PARAM_REVIEW_DATE = "ReviewDate";
    private static final String PARAM_CONFIRMATION_ID = "ConfirmationId";
    private static final String PARAM_PENDING_ID = "pending_id";
    private static final String PARAM_TAG = "TAG";

    /**
     * Values of the "TAG" data field. Each one selects which pending entity type is fetched from
     * the server and stored as reviewed.
     */
    private static final String PARAM_TAG_OUTLET = "_outlet";
    private static final String PARAM_TAG_CONTRACT = "_contract";
    private static final String PARAM_TAG_POSM = "_posm";
    private static final String PARAM_TAG_POSM_DESTRUCTION = "_posm_destruction";
    private static final String PARAM_TAG_POSM_EXCHANGE_SINGLE = "_posm_exchange_single";
    private static final String PARAM_TAG_DEACTIVATE_OUTLET = "_deactivate_outlet";


    public MyTMRFirebaseMessagingServices() {
        super();
    }

    /**
     * Keeps the new token for SendingOCIntentService, which posts it: the stored token moves to
     * OldToken, or a first token is stored.
     */
    @Override
    public void onNewToken(String refreshedToken) {
        SharedPreferenceUtils preferenceUtils = SharedPreferenceUtils.getINSTANCE(this);
        Token token = preferenceUtils.getFireBaseToken();
        if (token != null)
            token.addNewToken(refreshedToken);
        else
            token = new Token(refreshedToken);
        preferenceUtils.saveFireBaseToken(token);
    }


    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // There are two types of messages data messages and notification messages. Data messages are handled
        // here in onMessageReceived whether the app is in the foreground or background. Data messages are the type
        // traditionally used with GCM. Notification messages are only received here in onMessageReceived when the app
        // is in the foreground. When the app is in the background an automatically generated notification is displayed.
        // When the user taps on the notification they are returned to the app. Messages containing both notification
        // and data payloads are treated as notification messages. The Firebase console always sends notification
        // messages.

        Log.i(TAG, "onMessageReceived");

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {

            //Request for pending data based on pending_id
            //Display notification

            try {
                // Every field is read as a string, and a key absent from the payload yields null.
                Map<String, String> params = remoteMessage.getData();

                //Request for updated content
                String icon_id = params.get(PARAM_ICON_ID);
                String body = params.get(PARAM_BODY);
                String reviewerName = params.get(PARAM_REVIEWER_NAME);
                String ssvComment = params.get(PARAM_SSV_COMMENT);
                String tdaComment = params.get(PARAM_TDA_COMMENT);
                String reviewDate = params.get(PARAM_REVIEW_DATE);
                String confirmationId = params.get(PARAM_CONFIRMATION_ID);
                String pendingId = params.get(PARAM_PENDING_ID);

                String tag = params.get(PARAM_TAG);

                ApiHandler apiHandler = new ApiHandler(this);
                DbHandler dbHandler = new DbHandler(this);

                // "-1" marks a message with no entity to fetch, so only the notification below is
                // shown.
                if (!pendingId.equals("-1")) {
                    try {

                        // A census outlet's pending_id is its GUID, so only the other tags parse it.
                        int pendingEntityId = PARAM_TAG_OUTLET.equals(tag) ? 0 : Integer.parseInt(pendingId);

                        // A tag matching no case stores nothing. Switching on a null tag throws,
                        // and the catch below takes it.
                        switch (tag) {
                            case PARAM_TAG_POSM: {
                                handleReviewedPosmNotification(apiHandler, dbHandler, pendingEntityId, icon_id, reviewerName, ssvComment, tdaComment, reviewDate, confirmationId, pendingId);
                                break;
                            }

                            case PARAM_TAG_OUTLET: {
                                // The outlet handler takes the raw string id, while every other
                                // handler takes the parsed int.
                                handleReviewedOutletNotification(apiHandler, dbHandler, pendingId, icon_id, reviewerName, ssvComment, tdaComment, reviewDate, confirmationId, pendingId);
                                break;
                            }

                            case PARAM_TAG_CONTRACT: {
                                handleReviewedContractNotification(apiHandler, dbHandler, pendingEntityId, icon_id, reviewerName, ssvComment, tdaComment, reviewDate, confirmationId, pendingId);
                                break;
                            }

                            case PARAM_TAG_DEACTIVATE_OUTLET: {
                                handleReviewedDeactivateOutletNotification(apiHandler, dbHandler, pendingEntityId, icon_id, reviewerName, ssvComment, tdaComment, reviewDate, confirmationId, pendingId);
                                break;
                            }

                            case PARAM_TAG_POSM_DESTRUCTION: {
                                handleReviewedPosmDestructionNotification(apiHandler, dbHandler, pendingEntityId, icon_id, reviewerName, ssvComment, tdaComment, reviewDate, confirmationId, pendingId);
                                break;
                            }

                            case PARAM_TAG_POSM_EXCHANGE_SINGLE: {
                                handleReviewedPosmExchangeSingleNotification(apiHandler, dbHandler, pendingEntityId, icon_id, reviewerName, ssvComment, tdaComment, reviewDate, confirmationId, pendingId);
                                break;
                            }
                        }

                    } catch (Exception e) {
                        // Any fetch or insert failure ends here, so it does not stop the
                        // notification from being shown.
                        Log.d(TAG, "TMR requesting data from server error!");
                    }
                }

                //Display notification only if the user is logged in
                if (isLoggedIn()) {
                    //Badging app
                    PackageBadger.increaseBadgeCount(this);
                    //Sending local notification
                    showNotification(getNotificationIcon(icon_id), body);
                }
            } catch (Exception e) {
                Log.d(TAG, "TMR displaying notification error!");
            }
        }
    }

    /**
     * Handle PendingPosmDestruction object from the server
     */
    private void handleReviewedPosmDestructionNotification(ApiHandler apiHandler, DbHandler dbHandler, int pendingEntityId, String icon_id, String reviewerName, String ssvComment, String tdaComment, String reviewDate, String confirmationId, String pendingId) {
        // The fetched entity goes straight into the reviewed record. If icon_id is null or not a
        // number, Integer.valueOf throws and nothing is inserted.
        tblPendingPosmDestruction thePosmDestruction = apiHandler.requestGetPendingPosmDestruction(pendingEntityId);

        tblReviewedPosmDestruction reviewedPosmDestruction = new tblReviewedPosmDestruction(thePosmDestruction, Integer.valueOf(icon_id), reviewerName, ssvComment, tdaComment, reviewDate, confirmationId, pendingId);
        dbHandler.insert(reviewedPosmDestruction);
    }

    /**
     * Handle PendingPosmExchangeSingle object from the server
     */
    private void handleReviewedPosmExchangeSingleNotification(ApiHandler apiHandler, DbHandler dbHandler, int pendingEntityId, String icon_id, String reviewerName, String ssvComment, String tdaComment, String reviewDate, String confirmationId, String pendingId) {
        tblPendingPosmExchangeSingle thePosmExchange = apiHandler.requestGetPendingPosmExchangeSingle(pendingEntityId);

        tblReviewedPosmExchangeSingle reviewedPosmDestruction = new tblReviewedPosmExchangeSingle(thePosmExchange, Integer.valueOf(icon_id), reviewerName, ssvComment, tdaComment, reviewDate, confirmationId, pendingId);
        dbHandler.insert(reviewedPosmDestruction);
    }

    /**
     * Handle PendingDeactivatedOutlet object from the server
     */
    private void handleReviewedDeactivateOutletNotification(ApiHandler apiHandler, DbHandler dbHandler, int pendingEntityId, String icon_id, String reviewerName, String ssvComment, String tdaComment, String reviewDate, String confirmationId, String pendingId) {
        tblPendingDeactivatedOutlet theDeactivatedOutlet = apiHandler.requestGetPendingDeactivatedOutlet(pendingEntityId);

        tblReviewedDeactivatedOutlet reviewedDeactivatedOutlet = new tblReviewedDeactivatedOutlet(theDeactivatedOutlet, Integer.valueOf(icon_id), reviewerName, ssvComment, tdaComment, reviewDate, confirmationId, pendingId);
        dbHandler.insert(reviewedDeactivatedOutlet);
    }

    /**
     * Handle PendingContract
     */
    private void handleReviewedContractNotification(ApiHandler apiHandler, DbHandler dbHandler, int pendingEntityId, String icon_id, String reviewerName, String ssvComment, String tdaComment, String reviewDate, String confirmationId, String pendingId) {
        tblPendingContract theContract = apiHandler.requestGetPendingContract(pendingEntityId);
        tblReviewedContract reviewedContract = new tblReviewedContract(theContract, Integer.valueOf(icon_id), reviewerName, ssvComment, tdaComment, reviewDate, confirmationId, pendingId);
        dbHandler.insert(reviewedContract);
    }

    /**
     * Handle the pending outlet object
     */
    private void handleReviewedOutletNotification(ApiHandler apiHandler, DbHandler dbHandler, String pendingEntityId, String icon_id, String reviewerName, String ssvComment, String tdaComment, String reviewDate, String confirmationId, String pendingId) {
        // Unlike the other entity types, the outlet is fetched as SentData so that its POSMs can
        // be stored too.
        SentData theOutletData = apiHandler.requestGetPendingOutletData(pendingEntityId);

        tblReviewedOutlet reviewedOutlet = new tblReviewedOutlet(theOutletData, Integer.valueOf(icon_id), reviewerName, ssvComment, tdaComment, reviewDate, confirmationId, pendingId);
        dbHandler.insert(reviewedOutlet);
        // The outlet's POSMs are inserted in a separate step, after the outlet row.
        dbHandler.insertOutletReviewPosms(theOutletData.CompanyPOSMs);
    }

    /**
     * Handle Good, Bad, (Need Edit) review on tblReviewPosm
     */
    private void handleReviewedPosmNotification(ApiHandler apiHandler, DbHandler dbHandler, int pendingEntityId, String icon_id, String reviewerName, String ssvComment, String tdaComment, String reviewDate, String confirmationId, String pendingId) {
        tblPendingPosm thePosm = apiHandler.requestGetPendingPosm(pendingEntityId);

        tblReviewedPosm reviewedPosm = new tblReviewedPosm(thePosm, Integer.valueOf(icon_id), reviewerName, ssvComment, tdaComment, reviewDate, confirmationId, pendingId);
        dbHandler.insert(reviewedPosm);
    }

    /**
     * A driver counts as logged in when GlobalHelper returns a stored driver.
     */
    private boolean isLoggedIn() {
        return GlobalHelper.loadLoggedInDriver(this) != null;
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param iconId determined which icon will be included in the notification.
     * @param body   FCM message body received.
     */
    private void showNotification(int iconId, String body) {
        String channelId = "Review Responses";
        NotificationCompat.Builder notificationBuilder = null;
        // Using the current second gives ids 0 to 59. A new notification posted at the same second
        // value as one still shown replaces that one.
        int NOTIFICATION_ID = Calendar.getInstance().get(Calendar.SECOND);

        Intent intent = new Intent(this, DriverActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        // With FLAG_ONE_SHOT, this pending intent can be used only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

        try {
            String notificationTitle = "Review Response";

            // The default icon marks a general message, so it gets the app title instead of
            // "Review Response".
            if (iconId == R.drawable.ic_notification) {
                notificationTitle = "JTI";
            }

            // The body arrives URL-encoded. For example, "Good%20job" is shown as "Good job".
            String decodedBody = URLDecoder.decode(body, "UTF-8");
            // The channel id must match the channel created below for the notification to show on
            // Android O and later.
            notificationBuilder = (NotificationCompat.Builder) new NotificationCompat.Builder(this)
                    .setContentTitle(URLDecoder.decode(notificationTitle, "UTF-8"))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(decodedBody))
                    .setContentText(decodedBody)
                    .setAutoCancel(true)
                    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_notification))
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setSmallIcon(iconId)
                    .setChannelId(channelId)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setContentIntent(pendingIntent);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if (notificationBuilder != null) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Notification channels exist only from Android O on. Creating a channel whose id
            // already exists is allowed, so this runs for every message.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
                NotificationChannel channel = new NotificationChannel(channelId, "My Notifications", NotificationManager.IMPORTANCE_DEFAULT);
                // Configure the notification channel.
                channel.setDescription("Review responses from SSV, and back office administration.");
                channel.enableLights(true);
                // Sets the notification light color for notifications posted to this
                // channel, if the device supports this feature.
                channel.setLightColor(Color.RED);
                channel.enableVibration(true);

                notificationManager.createNotificationChannel(channel);
            }

            notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
        } else {
            Log.d(TAG, "error NotificationManager");
        }
    }

    /**
     * Get small icon id for correct review type
     *
     * @param iconId
     * @return
     */
    private int getNotificationIcon(String iconId) {
        //Icon_1 = default
        //Icon_2 = good
        //Icon_3 = bad
        //Icon_4 = need edit

        int resId = R.drawable.ic_notification;
        // If parsing fails, id keeps this resource id, which is not 2, 3 or 4, so the default icon
        // is used.
        int id = R.drawable.ic_notification;

        try {
            id = Integer.parseInt(iconId);
        } catch (Exception e) {
            Log.d(TAG, "Converting review notification icon failed!");
        }

        // The payload icon ids are review states. Any other value, including waiting
        // confirmation, gives the default icon.
        switch (id) {
            case ReviewStatesHandler.ACCEPTED_ID: {
                resId = R.drawable.ic_accepted;
                break;
            }
            case ReviewStatesHandler.REJECTED_ID: {
                resId = R.drawable.ic_reject;
                break;
            }
            case ReviewStatesHandler.NEED_EDIT_ID: {
                resId = R.drawable.ic_need_edit;
                break;
            }
            default: {
                resId = R.drawable.ic_notification;
                break;
            }
        }
        return resId;
    }
}
