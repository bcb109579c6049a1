/*
 * Robolectric tests of the app's background work. They cover one BackgroundService pass that
 * uploads every pending local table and polls confirmations, and the restart broadcast sent when
 * that service is destroyed. They also cover Firebase token saving and posting, the token-deletion
 * service started by a login, and review pushes that are stored and notified. Each test seeds
 * state through the AppTestSupport helpers (loginDriver, db, server), then checks both the local
 * database and what the fake server recorded. Handlers that loop or block run on their own
 * threads, and the test waits for them before asserting.
 */
package com.quatatra.jti.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.Util.SharedPreferenceUtils;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.quatatra.jti.app.Handler.DbHandler;
import com.quatatra.jti.app.Services.DeleteTMRFbTokenService;
import com.quatatra.jti.app.Services.MyTMRFirebaseMessagingServices;
import com.quatatra.jti.app.Services.SendingOCIntentService;
import com.quatatra.jti.app.Services.Token;
import com.quatatra.jti.app.census.models.datebase.tblPendingPosm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTest extends AppTestSupport {

    /**
     * Tables that one pass must empty, which the upload wait polls. Outlet is listed because
     * posted census rows leave it, but the row without a GUID stays, so the wait accepts one
     * Outlet row while every other table must reach zero.
     */
    private static final String[] UPLOADED = {"tbComment", "tbNewOutlet", "tbOutletCategoryUpdate", "tbDeletedPOSMaterial",
            "tbRouteWorking", "tbDeletedOutlet", "tbImage", "tbVisitPush", "tbStockQuantity", "tbPOSMaterialVisit", "tbDelivery",
            "tbSales", "tbDismissSales", "tbVisibility", "tbNewPOSMaterial", "tbPOSImage", "tblPendingPosm", "tblPendingContract",
            "tblPendingPosmDestruction", "tblPendingPosmExchangeSingle", "tblPendingDeactivatedOutlet", "tblPendingOutletNFC",
            "Outlet", "CompanyPosm", "tbConfirmationAprove"};

    /**
     * Only the side effect of the statement matters, so the cursor from RowQuery is closed at once
     * rather than left open across the many inserts.
     */
    private static void row(DbHandler db, String sql) {
        db.RowQuery(sql).close();
    }

    /** J45: one pass polls the confirmations, notifies, and uploads every pending table. */
    @Test
    public void onePassPollsAndUploadsEverything() throws Exception {
        // Driver 1 matches the driver and tmrId columns of every row seeded below.
        loginDriver(1);
        DbHandler db = db();
        // One visit id links tbVisitPush and the per-visit rows (stock, POS material, delivery,
        // sales, dismissals, visibility, POS image) to the same visit.
        String visit = "V1001D20261217";
        row(db, "insert into tbVisit (VisitId, VisitOutlet, VisitDriver, VisitStatus, VisitVisited, VisitRoute, VisitSequence) values ('" + visit + "', 101, 1, 1, 1, 10, 1)");
        // a second finished visit of the same outlet: its new POS material is still posted once
        row(db, "insert into tbVisit (VisitId, VisitOutlet, VisitDriver, VisitStatus, VisitVisited, VisitRoute, VisitSequence) values ('V1002D20261210', 101, 1, 1, 1, 10, 1)");
        row(db, "insert into tbComment values ('c1', 1, '2026-12-17', 'Shop moved')");
        row(db, "insert into tbNewOutlet values ('n1', 'Kiosk', 'Hadi', '011', '093', 'Bridge', 1, 'North', 1, 5, 1)");
        row(db, "insert into tbOutletCategoryUpdate (OutletCategoryOutlet, OutletCategoryCategory) values (101, 2)");
        row(db, "insert into tbDeletedPOSMaterial (DeletedPOSMaterialPOSMaterial, DeletedPOSMaterialOutlet, DeletedPOSMaterialAmount, DeletedPOSMaterialDate, DeletedPOSMaterialDriver) values (1, 101, 1, '12/17/2026', 1)");
        row(db, "insert into tbRouteWorking values (10, '12/17/2026')");
        row(db, "insert into tbDeletedOutlet values (104, 1, '12/17/2026')");
        // This row carries a blob, and the PostImage assertion checks that it is posted in Base64
        // form.
        row(db, "insert into tbImage values ('i1', 'shelf', 101, 'JTI/Camera_images/i1.jpg', 1, '2026-12-17', x'FFD8FF')");
        row(db, "insert into tbVisitPush (VisitId, VisitOutlet, VisitDriver, VisitStatus, VisitVisited, VisitRoute, VisitSequence, VsitBarcodeReason) values ('" + visit + "', 101, 1, 2, 1, 10, 1, 0)");
        row(db, "insert into tbStockQuantity values ('C1V', '" + visit + "', 1, 3, '')");
        row(db, "insert into tbPOSMaterialVisit values ('P1V', '" + visit + "', 1, 2, 'Bent')");
        row(db, "insert into tbDelivery values ('D1V', 1, 101, '" + visit + "', 2)");
        row(db, "insert into tbSales values ('S1V', 101, '" + visit + "', 1, 4, '2026-12-17')");
        row(db, "insert into tbDismissSales values ('X2V', '" + visit + "', 2, 2)");
        row(db, "insert into tbVisibility values ('B1V', '" + visit + "', 1, 0, 2)");
        row(db, "insert into tbNewPOSMaterial (NewOutletPOSMaterialOutlet, NewOutletPOSMaterialPOSMaterial, NewOutletPOSMaterialCount, NewOutletPOSMaterialDate, NewOutletPOSMaterialDriver) values (101, 3, 2, '12/17/2026', 1)");
        row(db, "insert into tbPOSImage values ('PI1', 101, 1, '', '" + visit + "', x'FFD8FF')");
        row(db, "insert into tblPendingPosm (tmrId, posmId, outletId, contracted, branded) values (1, 2, '102', 1, 0)");
        row(db, "insert into tblPendingContract (tmrId, outletId, rate, home_delivery) values (1, '103', 2.5, 1)");
        row(db, "insert into tblPendingPosmDestruction (tmrId, posm_id) values (1, '1')");
        row(db, "insert into tblPendingPosmExchangeSingle (tmrId, outlet_code, contracted) values (1, '104', 0)");
        row(db, "insert into tblPendingDeactivatedOutlet (tmrId, outlet_code, contracted) values (1, '106', 0)");
        row(db, "insert into tblPendingOutletNFC (outlet_id, is_nfc_created, nfc_creation_date) values (103, 1, '2026-12-17')");
        // The census outlet has GUID guid-9 and New_ID 9. The CompanyPosm row links to it by GUID
        // and the rating row by New_ID, and both are expected inside its SentData payload.
        row(db, "insert into Outlet (New_ID, New_OutletId, New_OutletName, New_OutletZoneId, New_OutletTobaccoHandling) values (9, 'guid-9', 'كشك الإحصاء', 1, 1)");
        // a census row without its GUID is not posted
        row(db, "insert into Outlet (New_ID, New_OutletName, New_OutletZoneId, New_OutletTobaccoHandling) values (10, 'No id', 1, 1)");
        row(db, "insert into CompanyPosm values (5, 'guid-9', 163, 1, 2)");
        // The rating is keyed by New_ID 9 and is expected in the census payload as Rating "2.5".
        row(db, "insert into tblPendingOutletRating (outletId, rating, contraband) values (9, 2.5, 0)");
        row(db, "insert into tbConfirmationAprove values ('C1', 1, 'Sami', '2026-12-17T10:00', 5)");

        BackgroundService service = Robolectric.buildService(BackgroundService.class).create().get();
        // The test calls onHandleIntent on a plain thread rather than the IntentService worker, so
        // it can end the pass itself.
        Thread pass = new Thread(() -> service.onHandleIntent(new Intent()));
        // As a daemon, the thread cannot keep the JVM alive if stopping it fails.
        pass.setDaemon(true);
        pass.start();
        try {
            // Every listed table is rechecked on each poll until all are drained or the wait gives
            // up.
            waitFor("uploads", () -> {
                for (String table : UPLOADED)
                    if (db().sizeOfTable(table) > (table.equals("Outlet") ? 1 : 0))
                        return false;
                return true;
            });
        } finally {
            // Running this in finally ends the pass thread even when the wait throws.
            stopPass(pass);
        }

        // Confirmations polled from the fake server are stored locally, and two rows are expected.
        assertEquals(2, db.sizeOfTable("tbConfirmation"));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The recommendations notification is looked up under id 1263.
        Notification notice = shadowOf(nm).getNotification(1263);
        assertEquals("New Recommendations", shadowOf(notice).getContentTitle());
        assertEquals("Shop moved", posted("PostComment").get("CommentDescription").getAsString());
        assertEquals("Bridge", posted("PostNewOutlet").get("NewOutletAddress").getAsString());
        assertEquals("2", posted("PostOutletCategoryUpdate").get("OutletCategoryCategory").getAsString());
        assertEquals("10", posted("PostRouteWorking").get("RouteId").getAsString());
        assertEquals("104", posted("PostDeletedOutlet").get("DeletedOutletId").getAsString());
        // The tbImage blob arrives Base64-encoded, and trim drops any trailing whitespace the
        // encoder adds.
        assertEquals("/9j/", posted("PostImage").get("ImageBase64").getAsString().trim());
        // The barcode reason 0 from tbVisitPush is posted with the visit through postOutletVisit.
        assertEquals("0", posted("postOutletVisit").get("VsitBarcodeReason").getAsString());
        // Each of these is posted exactly once. This includes PostNewPOSMaterial, even though
        // outlet 101 has two finished visits.
        for (String f : new String[]{"PostStockQuantity", "PostPOSMaterialVisit", "PostDelivery", "PostSale", "PostDismissSale",
                "PostVisibility", "PostNewPOSMaterial", "PostPOSImage", "PostDeletedPOSMaterial"})
            assertEquals(f, 1, server.posted(f).size());
        // tblPendingPosm and SentData each count two although one row was seeded here, so the row
        // this pass posted is read as the second entry.
        assertEquals("103", server.table("tblPendingContract").get(1).getAsJsonObject().get("outletId").getAsString());
        assertEquals(2, server.table("tblPendingPosm").size());
        assertEquals(1, server.table("tblPendingOutletNFC").size());
        // The Outlet row without a GUID is left out, so only one census outlet is added.
        assertEquals(2, server.table("SentData").size());
        JsonObject census = server.table("SentData").get(1).getAsJsonObject();
        // The non-ASCII outlet name must survive the JSON round trip unchanged.
        assertEquals("كشك الإحصاء", census.getAsJsonObject("outlet").get("New_OutletName").getAsString());
        assertEquals("2.5", census.get("Rating").getAsString());
        // Only CompanyPosm rows whose GUID matches the outlet are nested, which here is one.
        assertEquals(1, census.getAsJsonArray("CompanyPOSMs").size());
        assertTrue(server.table("Confirmation").get(0).getAsJsonObject().has("Confirmed"));
    }

    @SuppressWarnings("deprecation")
    private static void stopPass(Thread pass) {
        // the service's loop never returns; the host ends it with its process
        pass.stop();
    }

    /** What the IntentService's worker thread does with a start intent (the host's part). */
    private static void handle(android.app.IntentService service) {
        try {
            // getDeclaredMethod does not search superclasses, so onHandleIntent must be declared
            // on the concrete service class itself.
            java.lang.reflect.Method m = service.getClass().getDeclaredMethod("onHandleIntent", Intent.class);
            // onHandleIntent is protected in IntentService, so access is opened before invoke.
            m.setAccessible(true);
            m.invoke(service, new Intent());
        } catch (ReflectiveOperationException e) {
            // An InvocationTargetException wraps what the handler threw. Its cause is rethrown so
            // the real failure shows in the test, while lookup errors, which have no cause, are
            // wrapped as they are.
            throw new AssertionError(e.getCause() != null ? e.getCause() : e);
        }
    }

    private JsonObject posted(String function) {
        // Returns the first body the fake server recorded for the function. It fails if nothing
        // was posted.
        return server.posted(function).get(0).getAsJsonObject();
    }

    /** J46: the broadcast the service sends when it is destroyed starts it again. */
    @Test
    public void destroyedServiceIsStartedAgain() {
        // Destroying right after create fires the broadcast that onDestroy sends.
        Robolectric.buildService(BackgroundService.class).create().destroy();
        // The newest broadcast is taken because it is the one sent on destroy.
        Intent broadcast = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("YouWillNeverKillMe", broadcast.getAction());
        // Exactly one receiver in this package must be registered for the action.
        List<android.content.pm.ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(new Intent("YouWillNeverKillMe").setPackage(app.getPackageName()), 0);
        assertEquals(1, receivers.size());
        // Draining the main looper runs anything queued during destroy before the receiver is
        // called by hand.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        new BackgroundServiceRestarter().onReceive(app, broadcast);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BackgroundService.class.getName(), started.getComponent().getClassName());
    }

    /** J47: the token callback saves the token; SendingOCIntentService posts it with Volley. */
    @Test
    public void pushTokenIsSavedAndPosted() throws Exception {
        loginDriver(1);
        MyTMRFirebaseMessagingServices messaging = Robolectric.buildService(MyTMRFirebaseMessagingServices.class).create().get();
        messaging.onNewToken("token-1");
        // The second token becomes NewToken and moves the earlier one into OldToken.
        messaging.onNewToken("token-2");
        Token saved = SharedPreferenceUtils.getINSTANCE(app).getFireBaseToken();
        assertEquals("token-2", saved.NewToken);
        assertEquals("token-1", saved.OldToken);

        SendingOCIntentService sending = Robolectric.buildService(SendingOCIntentService.class).create().get();
        // The handler runs on its own thread, and the test waits only until that thread ends
        // before reading what the fake server received.
        Thread post = new Thread(() -> handle(sending));
        post.start();
        waitFor("token posted", () -> !post.isAlive());
        JsonObject token = posted("PostDeviceToken");
        assertEquals("token-2", token.get("NewToken").getAsString());
        assertEquals("token-1", token.get("OldToken").getAsString());
        // UserId comes from the logged-in driver 1.
        assertEquals(1, token.get("UserId").getAsInt());
    }

    /** J48: a driver's login starts the token deletion, which runs against Firebase as SplashActivity started it. */
    @Test
    public void deleteTokenServiceRunsTheFirebaseCalls() throws Exception {
        loginDriver(1);
        // Driver is cleared so the login below sets it again through the form.
        LoginActivity.Driver = null;
        // SplashActivity is opened before the login screen, matching the order in which the app
        // runs them.
        open(SplashActivity.class);
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.username_editText, "sami");
        type(login, R.id.password_editText, "1234");
        click(login, R.id.login_button);
        Intent started;
        // Started services are consumed in order until the deletion service appears. If it never
        // started, started ends as null and assertNotNull fails.
        do
            started = shadowOf(app).getNextStartedService();
        while (started != null && !DeleteTMRFbTokenService.class.getName().equals(started.getComponent().getClassName()));
        assertNotNull(started);
        // The service is built with the same intent that was started, so it sees that intent's
        // extras.
        DeleteTMRFbTokenService service = Robolectric.buildService(DeleteTMRFbTokenService.class, started).create().get();
        // A one-element array lets the lambda hand a throwable back to the test thread.
        Throwable[] failure = new Throwable[1];
        Thread run = new Thread(() -> {
            try {
                handle(service);
            } catch (Throwable t) {
                failure[0] = t;
            }
        });
        run.setDaemon(true);
        run.start();
        // The join is bounded at 60 seconds. assertFalse then shows the Firebase calls finished
        // rather than hung.
        run.join(60000);
        assertFalse(run.isAlive());
        assertNull(failure[0]);
    }

    /** J49: a review push stores the pending entity as reviewed and notifies with the state's icon. */
    @Test
    public void reviewPushIsStoredAndNotified() throws Exception {
        loginDriver(1);
        // The login info is saved so the messaging service can find the current driver.
        com.Util.GlobalHelper.saveLoginInfo(app, LoginActivity.Driver);
        DbHandler db = db();
        // Each entry is TAG, pending_id and Icon_id, where Icon_id is the review state that is
        // stored and picks the icon.
        String[][] pushes = {{"_posm", "1", "4"}, {"_contract", "1", "3"}, {"_posm_destruction", "1", "2"},
                {"_posm_exchange_single", "1", "4"}, {"_deactivate_outlet", "1", "1"}, {"_outlet", "g-1", "3"}};
        MyTMRFirebaseMessagingServices messaging = Robolectric.buildService(MyTMRFirebaseMessagingServices.class).create().get();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // icons[i] is the icon expected for pushes[i]: state 4 gives need_edit, 3 gives reject, 2
        // gives accepted and 1 gives notification, so the _outlet push with state 3 also expects
        // reject.
        int[] icons = {R.drawable.ic_need_edit, R.drawable.ic_reject, R.drawable.ic_accepted, R.drawable.ic_need_edit, R.drawable.ic_notification, R.drawable.ic_reject};
        for (int i = 0; i < pushes.length; i++) {
            // Clearing notifications first makes get(0) the one just raised.
            nm.cancelAll();
            // The body's plus signs must be decoded to spaces, as the content-text assertion
            // shows.
            messaging.onMessageReceived(push(pushes[i][0], pushes[i][1], pushes[i][2], "Your+request+was+reviewed"));
            Notification notice = shadowOf(nm).getAllNotifications().get(0);
            assertEquals(icons[i], notice.getSmallIcon().getResId());
            assertEquals("Your request was reviewed", shadowOf(notice).getContentText());
        }
        assertEquals(4, db.RowQuery("select state from tblReviewedPosm").getInt(0));
        assertEquals("Bring the frame", db.RowQuery("select tdaComment from tblReviewedPosm").getString(0));
        // The push carries no outlet name, so this value comes from the local data.
        assertEquals("Outlet 101", db.RowQuery("select outletName from tblReviewedPosm").getString(0));
        assertEquals(3, db.RowQuery("select state from tblReviewedContract").getInt(0));
        assertEquals(1, db.sizeOfTable("tblReviewedPosmDestruction"));
        assertEquals(1, db.sizeOfTable("tblReviewedPosmExchangeSingle"));
        assertEquals(1, db.sizeOfTable("tblReviewedDeactivatedOutlet"));
        // a census outlet's pending id is its GUID
        assertEquals("g-1", db.RowQuery("select pendingId from tblReviewedOutlet").getString(0));
        // Each of the six stored pushes raised the badge count by one.
        assertEquals(6, app.getSharedPreferences("__badge_info", 0).getInt("__badge_count", 0));

        // "-1" stores nothing but still notifies
        nm.cancelAll();
        messaging.onMessageReceived(push("_posm", "-1", "0", "Hello"));
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        // tblReviewedPosm still holds only the row from the first push.
        assertEquals(1, db.sizeOfTable("tblReviewedPosm"));
    }

    /**
     * Builds a data-only RemoteMessage with the keys the messaging service reads. Only TAG,
     * pending_id, Icon_id and Body vary between calls.
     */
    private static RemoteMessage push(String tag, String pendingId, String state, String body) {
        Bundle data = new Bundle();
        data.putString("TAG", tag);
        data.putString("pending_id", pendingId);
        data.putString("Icon_id", state);
        data.putString("Body", body);
        data.putString("ReviewerName", "Maher Supervisor");
        data.putString("SsvComment", "ok");
        data.putString("TdaComment", "Bring the frame");
        data.putString("ReviewDate", "2026-12-17");
        data.putString("ConfirmationId", "77");
        data.putString("DriverId", "1");
        return new RemoteMessage(data);
    }
}
