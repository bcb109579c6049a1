/*
 * Runs an endless upload loop on the IntentService worker thread. About every ten seconds, while
 * an internet connection is reported, it reads pending rows from the local database through
 * DbHandler and posts them through ApiHandler, one server action per table. Before the uploads it
 * asks the server for new driver confirmations and raises a notification when
 * GetAndStoreConfirmation reports some. Where this code deletes local rows itself, it does so only
 * after the matching post reports success, so failed rows are tried again on the next pass. The
 * static IS_RUNING flag is set when the loop starts and cleared in onDestroy, which sends the
 * "YouWillNeverKillMe" broadcast, as onTaskRemoved also does.
 */
package com.quatatra.jti.app;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Base64;
import android.util.Log;

import com.quatatra.jti.app.Handler.ApiHandler;
import com.quatatra.jti.app.Handler.ConnectionHandler;
import com.quatatra.jti.app.Handler.DbHandler;
import com.quatatra.jti.app.census.models.connection.CompanyPosm;
import com.quatatra.jti.app.census.models.connection.Outlet;
import com.quatatra.jti.app.census.models.connection.SentData;
import com.quatatra.jti.app.census.models.datebase.tblPendingContract;
import com.quatatra.jti.app.census.models.datebase.tblPendingDeactivatedOutlet;
import com.quatatra.jti.app.census.models.datebase.tblPendingOutletNFC;
import com.quatatra.jti.app.census.models.datebase.tblPendingPosm;
import com.quatatra.jti.app.census.models.datebase.tblPendingPosmDestruction;
import com.quatatra.jti.app.census.models.datebase.tblPendingPosmExchangeSingle;

import java.util.List;

/**
 * onHandleIntent holds a while(true) loop with no break or return. While it runs, further start
 * intents sent to this service wait in the service's queue.
 */
public class BackgroundService extends IntentService {

    /**
     * Used both as the worker thread name passed to super and as the tag for every log call in
     * this class.
     */
    public static final String TAG = BackgroundService.class.getSimpleName();

    public BackgroundService() {
        // IntentService gives its worker thread this name.
        super(TAG);
    }
    /**
     * Public and static so other classes can read it. It is set true at the top of onHandleIntent
     * and set back to false only in onDestroy, never in onTaskRemoved.
     */
    public static boolean IS_RUNING = false;
    /**
     * Each call delivers one intent. Only the first reaches onHandleIntent while the loop keeps
     * that call busy.
     */
    public static void start(Context context){
        Intent service = new Intent(context, BackgroundService.class);
        context.startService(service);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
        // Cleared before the broadcast below is sent, so a receiver of that broadcast that reads
        // IS_RUNING sees false.
        IS_RUNING = false;
        // A custom action string with no extras. The same action is sent from onTaskRemoved.
        Intent broadcastIntent = new Intent("YouWillNeverKillMe");
        sendBroadcast(broadcastIntent);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        Log.i(TAG, "onTaskRemoved");
        // Sent when the app's task is removed from recents. IS_RUNING is left unchanged here.
        Intent broadcastIntent = new Intent("YouWillNeverKillMe");
        sendBroadcast(broadcastIntent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Set before any handler is created, so the flag is already true while the first pass is
        // still waiting.
        IS_RUNING = true;
        // The three handlers are created once and reused by every pass. db.open() is called again
        // at the start of each online pass.
        final DbHandler db = new DbHandler(getApplicationContext());
        Log.i(TAG, "onHandleIntent: started");
        final ApiHandler ah = new ApiHandler(this);
        // Each online pass sets connectionFlag on this handler, and every upload group below
        // consults it through isConnectionFlagTrueThenReCheck.
        final ConnectionHandler sendConnectionHandler = new ConnectionHandler(this);

        // Both branches wait ten seconds, so a pass starts at most about once per ten seconds plus
        // the time the connectivity check and uploads take.
        while (true) {
            Log.i(TAG, "onHandleIntent: iteration");
            if (sendConnectionHandler.hasActiveInternetConnection()) {
                sendConnectionHandler.connectionFlag = true;

                try {
                    // The wait comes after the connectivity check and before any database work. An
                    // interrupt only cuts the wait short, and the pass continues.
                    Thread.sleep(10000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                try {
                    // When open() returns false, the whole pass is skipped and the loop goes back
                    // to the connectivity check.
                    if (db.open()) {
                        // The notification is built only when the confirmation fetch for the
                        // current driver id returns true.
                        if (ah.GetAndStoreConfirmation(db.getDriverId())) {
                            // Maximum priority plus the default notification sound make the alert
                            // noticeable. Auto-cancel removes it once it is tapped.
                            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext())
                                    .setSmallIcon(R.drawable.jti_logo)
                                    .setAutoCancel(true)
                                    .setPriority(NotificationCompat.PRIORITY_MAX)
                                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                                    .setContentTitle("New Recommendations")
                                    .setContentText("You have new recommendations to confirm");
                            Intent resultIntent = new Intent(this, ListOfConfirmationActivity.class);
                            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
                            // LoginActivity is always the root of the back stack. DriverActivity
                            // and the confirmation list are stacked on top only when
                            // LoginActivity.Driver is set, so without a driver a tap opens the
                            // login screen.
                            stackBuilder.addNextIntent(new Intent(this, LoginActivity.class));
                            if (LoginActivity.Driver != null) {
                                stackBuilder.addNextIntent(new Intent(this, DriverActivity.class));
                                stackBuilder.addNextIntent(resultIntent);
                            }
                            // Request code 0 with FLAG_UPDATE_CURRENT reuses a single
                            // PendingIntent and replaces its extras each time.
                            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
                            mBuilder.setContentIntent(resultPendingIntent);
                            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                            // Because the id is fixed, each new alert replaces the previous one
                            // instead of adding another to the shade.
                            mNotificationManager.notify(1263, mBuilder.build());
                        }

                        // The groups below mostly share one shape: skip the table when it is
                        // empty, re-check the connection, then post. For these key-value posts the
                        // boolean result is not acted on here.
                        if (db.isTableNotEmpty("tbConfirmationAprove")) {
                            if (sendConnectionHandler.isConnectionFlagTrueThenReCheck()) {
                                if(ah.postDataFromDataBase("PostDriverConfirmation", "tbConfirmationAprove", db))
                                {
                                    ;
                                }
                            }
                        }
                        if (db.isTableNotEmpty("tbComment")) {
                            if (sendConnectionHandler.isConnectionFlagTrueThenReCheck()) {
                                if(ah.postDataFromDataBase("PostComment",new String[]{"CommentId","CommentDriver","CommentDate","CommentDescription"} , "tbComment", db))
                                {
                                    ;
                                }
                            }
                        }

                        // The table names come from the model classes' simple names, so renaming
                        // one of these classes changes which table is read and cleared.
                        final String newPosmTable = tblPendingPosm.class.getSimpleName();
                        if (db.isTableNotEmpty(newPosmTable)) {
                            if (sendConnectionHandler.isConnectionFlagTrueThenReCheck()) {
                                // The whole table goes in one JSON request. Only when that request
                                // succeeds is DeleteQuery called with a null condition; on failure
                                // the rows stay for the next pass.
                                if(ah.postDataFromDatabaseAsJson("PostNewPosmFromTMR", newPosmTable, db)) {
                                    db.DeleteQuery(newPosmTable, null);
                                }
                            }
                        }

                        final String newContractTable = tblPendingContract.class.getSimpleName();
                        if (db.isTableNotEmpty(newContractTable)) {
                            if (sendConnectionHandler.isConnectionFlagTrueThenReCheck()) {
                                if(ah.postDataFromDatabaseAsJson("PostNewContractFromTMR", newContractTable, db)) {
                                    db.DeleteQuery(newContractTable, null);
                                }
                            }
                        }

                        final String newPosmDestructionTable = tblPendingPosmDestruction.class.getSimpleName();
                        if (db.isTableNotEmpty(newPosmDestructionTable)) {
                            if (sendConnectionHandler.isConnectionFlagTrueThenReCheck()) {
                                if(ah.postDataFromDatabaseAsJson("PostNewPosmDestructionFromTMR", newPosmDestructionTable, db)) {
                                    db.DeleteQuery(newPosmDestructionTable, null);
                                }
                            }
                        }

                        final String newPosmExchangeSingleTable = tblPendingPosmExchangeSingle.class.getSimpleName();
                        if (db.isTableNotEmpty(newPosmExchangeSingleTable)) {
                            if (sendConnectionHandler.isConnectionFlagTrueThenReCheck()) {
                                if(ah.postDataFromDatabaseAsJson("PostNewPosmExchangeSingleFromTMR", newPosmExchangeSingleTable, db)) {
                                    db.DeleteQuery(newPosmExchangeSingleTable, null);
                                }
                            }
                        }

                        final String outletDeactivationTable = tblPendingDeactivatedOutlet.class.getSimpleName();
                        if (db.isTableNotEmpty(outletDeactivationTable)) {
                            if (sendConnectionHandler.isConnectionFlagTrueThenReCheck()) {
                                if(ah.postDataFromDatabaseAsJson("PostOutletDeactivationFromTMR", outletDeactivationTable, db)) {
                                    db.DeleteQuery(outletDeactivationTable, null);
                                }
                            }
                        }
                        // Same pattern as the JSON groups above, for NFC tags assigned to outlets.
                        String outletNfcTable = tblPendingOutletNFC.class.getSimpleName();
                        if (db.isTableNotEmpty(outletNfcTable)) {
                            if (sendConnectionHandler.isConnectionFlagTrueThenReCheck()) {
                                if(ah.postDataFromDatabaseAsJson("PostOutletNFC", outletNfcTable, db)) {
                                    db.DeleteQuery(outletNfcTable, null);
                                }
                            }
                        }

                        // The listed column names are passed to ApiHandler, which pairs them with
                        // the table's rows.
                        if (db.isTableNotEmpty("tbNewOutlet")) {
                            if (sendConnectionHandler.isConnectionFlagTrueThenReCheck()) {
                                if(ah.postDataFromDataBase("PostNewOutlet", new
                                        String[]{"NewOutletId"
                                        , "NewOutletName"
                                        , "NewOutletOwnerName"
                                        , "NewOutletPhone"
                                        , "NewOutletCellPhone"
                                        , "NewOutletAddress"
                                        , "NewOutletCategoryId"
                                        , "NewOutletSupplier"
                                        , "NewOutletZoneId"
                                        , "NewOutletSequence"
                                        , "NewOutletClassId"
                                }, "tbNewOutlet", db))
                                {
                                    ;
                                }
                            }
                        }
                        if (db.isTableNotEmpty("Outlet")) {
                            if (sendConnectionHandler.isConnectionFlagTrueThenReCheck()) {
                                // Every outlet row is posted separately, together with its rating
                                // and the CompanyPosm rows whose CompanyOutletPOSMOutletId equals
                                // its New_OutletId. An outlet is removed locally only after its
                                // own post succeeds; one without a New_OutletId is not posted.
                                List<Outlet> outlets = db.selectTable(Outlet.class);
                                List<CompanyPosm> companyPosms = db.selectTable(CompanyPosm.class);
                                for(Outlet outlet: outlets) {
                                    // Outlets without an id are deleted locally without being
                                    // posted, so they are dropped rather than retried.
                                    if(outlet.New_OutletId == null) {
                                        db.deleteOutlet(outlet);
                                        continue;
                                    }
                                    SentData sentData = new SentData();
                                    sentData.outlet = outlet;
                                    sentData.Rating = db.getOutletRating(outlet);
                                    // Company POSM rows are loaded once per pass and scanned in
                                    // full for every outlet. equals is called on the outlet id, so
                                    // a null CompanyOutletPOSMOutletId simply does not match.
                                    for(CompanyPosm companyPosm : companyPosms) {
                                        if( outlet.New_OutletId.equals(companyPosm.CompanyOutletPOSMOutletId)) {
                                            sentData.CompanyPOSMs.add(companyPosm);
                                        }
                                    }
                                    // Each outlet is a separate request, so one failure leaves
                                    // only that outlet for the next pass.
                                    if (ah.postDataAsJson("PostNewOutletFromTMR", sentData)) {
                                        Log.d(TAG, "PostNewOutletFromTMR: " + outlet.New_OutletId);
                                        db.deleteOutlet(outlet);
                                    }
                                }
                            }
                        }
                        if (db.isTableNotEmpty("tbOutletCategoryUpdate")) {
                            if (sendConnectionHandler.isConnectionFlagTrueThenReCheck()) {
                                if(ah.postDataFromDataBase("PostOutletCategoryUpdate", new String[]{"OutletCategoryId", "OutletCategoryOutlet", "OutletCategoryCategory"}, "tbOutletCategoryUpdate", db))
                                {
                                    ;
                                }
                            }
                        }
                        if (db.isTableNotEmpty("tbDeletedPOSMaterial")) {
                            if (sendConnectionHandler.isConnectionFlagTrueThenReCheck()) {
                                if(ah.postDataFromDataBase("PostDeletedPOSMaterial", new String[]{"DeletedPOSMaterialId",
                                        "DeletedPOSMaterialPOSMaterial",
                                        "DeletedPOSMaterialOutlet",
                                        "DeletedPOSMaterialAmount",
                                        "DeletedPOSMaterialDate",
                                        "DeletedPOSMaterialDriver"}, "tbDeletedPOSMaterial", db))
                                {
                                    ;
                                }
                            }
                        }
                        if (db.isTableNotEmpty("tbRouteWorking")) {
                            if (sendConnectionHandler.isConnectionFlagTrueThenReCheck()) {
                                if(ah.postDataFromDataBase("PostRouteWorking", new String[]{"RouteId", "RouteEndingDate"}, "tbRouteWorking", db))
                                {
                                    ;
                                }
                            }
                        }
                        if (db.isTableNotEmpty("tbDeletedOutlet")) {
                            if (sendConnectionHandler.isConnectionFlagTrueThenReCheck()) {
                                if(ah.postDataFromDataBase("PostDeletedOutlet", new String[]{"DeletedOutletId", "DeletedOutletDriver", "DeletedOutletDate"}, "tbDeletedOutlet", db))
                                {
                                    ;
                                }
                            }
                        }
                        if (db.isTableNotEmpty("tbImage")) {
                            if (sendConnectionHandler.isConnectionFlagTrueThenReCheck()) {
                                // The do-while reads before moving, so this relies on RowQuery
                                // returning a cursor already on its first row. The non-empty check
                                // above makes sure that row exists.
                                final Cursor cursor = db.RowQuery("select * from tbImage;");
                                do {
                                    // Columns are read by position, so they must follow tbImage's
                                    // column order, with the image bytes in column 6.
                                    String ImageId = cursor.getString(0);
                                    String ImageComment = cursor.getString(1);
                                    String ImageOutlet = cursor.getString(2);
                                    String ImagePath = cursor.getString(3);
                                    String ImageDriver = cursor.getString(4);
                                    String ImageDate = cursor.getString(5);

                                    byte[] ImageByte = cursor.getBlob(6);
                                    // Base64.DEFAULT inserts line breaks every 76 output
                                    // characters.
                                    String ImageBase64 = Base64.encodeToString(ImageByte, Base64.DEFAULT);
                                    if(ah.postData("PostImage", new String[]{"ImageId", "ImageComment", "ImageOutlet", "ImageBase64", "ImagePath", "ImageDriver", "ImageDate"}, new String[]{ImageId, ImageComment, ImageOutlet, ImageBase64, ImagePath, ImageDriver, ImageDate})) {
                                        // Each image is deleted by its ImageId right after its own
                                        // post succeeds. A failed image stays for the next pass
                                        // while the others are cleared.
                                        db.DeleteQueryWithArg("tbImage", "ImageId=?", new String[]{ImageId});
                                    }
                                } while (cursor.moveToNext());
                                cursor.close();
                            }
                        }

                        // Unlike the groups above, visits are posted without calling
                        // isConnectionFlagTrueThenReCheck first.
                        if(db.isTableNotEmpty("tbVisitPush")) {

                            String[] names = new String[] {"VisitPK","VisitId", "VisitOutlet", "VisitDriver", "VisitDate", "VisitTimeIn", "VisitTimeOut", "VisitStatus",
                                    "VisitStatusComment", "VisitGPSLattIn", "VisitGPSLattOut", "VisitGPSLongIn", "VisitGPSLongOut", "VisitComment",
                                    "VisitRoute", "VisitSequence", "VisitVisited","VsitBarcodeReason"};
                            // One values array is reused for every row. Each slot is overwritten
                            // per row because the inner loop covers every index.
                            String[] values = new String[names.length];
                            final Cursor visitscursor = db.RowQuery("select * from tbVisitPush;");
                            do {
                                    for(int i = 0; i < values.length ; i++) {
                                        if(names[i].equals("VisitVisited"))
                                        {
                                            // VisitVisited is stored as an integer but sent as
                                            // text. 1 becomes "true", and any other value, such as
                                            // 0, becomes "false".
                                            values[i] = visitscursor.getInt(visitscursor.getColumnIndex(names[i])) == 1 ? "true" : "false";
                                        }
                                        else
                                            values[i] = visitscursor.getString(visitscursor.getColumnIndex(names[i]));
                                    }
                                    // On success the row is deleted using a condition built from
                                    // the first name and value. For example, a row whose VisitPK
                                    // is 17 gives "VisitPK=17".
                                    if(ah.postData("postOutletVisit", names,values))
                                        db.DeleteQuery("tbVisitPush", names[0] + "=" + values[0]);
                            } while (visitscursor.moveToNext());
                            visitscursor.close();



                        }

                        // These six calls run with no emptiness or connection check and their
                        // results are ignored. The last argument names the column in each table
                        // that refers to a visit.
                        if(ah.postDataFromDataBaseAcorrdingToWhere("PostStockQuantity", new String[]{
                        "StockQuantityId", "StockQuantityVisit", "StockQuantityCigarette", "StockQuantityAmount", "StockQuantityComment"}, "tbStockQuantity", db, "StockQuantityVisit")) {;}
                        if(ah.postDataFromDataBaseAcorrdingToWhere("PostPOSMaterialVisit", new String[]{
                                "POSMaterialVisitId", "POSMaterialVisitVisit", "POSMaterialVisitMaterial", "POSMaterialVisitStatus", "POSMaterialVisitComment"}, "tbPOSMaterialVisit", db, "POSMaterialVisitVisit")) {;}
                        if(ah.postDataFromDataBaseAcorrdingToWhere("PostDelivery", new String[]{
                                "DeliveryId", "DeliveryDeliverable", "DeliveryOutlet", "DeliveryVisit", "DeliveryAmount"}, "tbDelivery", db, "DeliveryVisit")) {;}
                        if(ah.postDataFromDataBaseAcorrdingToWhere("PostSale", new String[]{
                        "SalesId", "SalesOutlet", "SalesVisit", "SalesProduct", "SalesAmount", "SalesDate"}, "tbSales", db, "SalesVisit")) {;}
                        if(ah.postDataFromDataBaseAcorrdingToWhere("PostDismissSale", new String[]{"DismissSalesId", "DismissSalesVisit", "DismissSalesProduct", "DismissSalesReasonId"}, "tbDismissSales", db, "DismissSalesVisit")) {;}
                        if(ah.postDataFromDataBaseAcorrdingToWhere("PostVisibility", new String[]{"VisibilityId", "VisibilityVisit", "VisibilityProduct", "VisibilityIn", "VisibilityOut"}, "tbVisibility", db, "VisibilityVisit")) {;}

                        // Material is sent only for outlets that have a visit with VisitStatus=1
                        // and VisitVisited=1, each row once however many such visits its outlet
                        // has. Only tbNewPOSMaterial's columns are selected, at indexes 0 to 5.
                        final Cursor csr = db.RowQuery("select distinct tbNewPOSMaterial.* from tbNewPOSMaterial ,tbVisit where NewOutletPOSMaterialOutlet = VisitOutlet and VisitStatus=1 and VisitVisited=1;");
                        // This guard is needed because the do-while reads the current row before
                        // moving, so an empty result must not reach it. The close below sits
                        // outside the guard, so the cursor is closed in both cases.
                        if(csr.getCount() > 0) {
                            do{
                                String NewOutletPOSMaterialId = csr.getString(0);
                                String NewOutletPOSMaterialOutlet = csr.getString(1);
                                String NewOutletPOSMaterialPOSMaterial = csr.getString(2);
                                String NewOutletPOSMaterialCount = csr.getString(3);
                                String NewOutletPOSMaterialDate = csr.getString(4);
                                String NewOutletPOSMaterialDriver = csr.getString(5);
                                // The posted keys repeat the column names, and the values are read
                                // by position from the distinct select above.
                                if(ah.postData("PostNewPOSMaterial",
                                        new String[]{"NewOutletPOSMaterialId", "NewOutletPOSMaterialOutlet", "NewOutletPOSMaterialPOSMaterial", "NewOutletPOSMaterialCount", "NewOutletPOSMaterialDate", "NewOutletPOSMaterialDriver"},
                                        new String[]{NewOutletPOSMaterialId, NewOutletPOSMaterialOutlet, NewOutletPOSMaterialPOSMaterial, NewOutletPOSMaterialCount, NewOutletPOSMaterialDate, NewOutletPOSMaterialDriver})
                                        ) db.DeleteQueryWithArg("tbNewPOSMaterial", "NewOutletPOSMaterialId=?", new String[]{NewOutletPOSMaterialId});

                            }while(csr.moveToNext());
                        }
                        csr.close();

                        // With select * over two tables, tbPOSImage's columns come first because
                        // it is listed first. Indexes 0 to 5 below therefore read POS image
                        // fields, and tbVisit's columns that follow are unused.
                        final Cursor cursor = db.RowQuery("select * from tbPOSImage p,tbVisit v where v.VisitId=p.VisitId and VisitStatus=1 and VisitVisited=1;");
                        if(cursor.getCount() > 0) {
                            do{
                                String POSImageId = cursor.getString(0);
                                String OutletId = cursor.getString(1);
                                String POSId = cursor.getString(2);
                                String POSImagePath = cursor.getString(3);
                                String VisitId = cursor.getString(4);

                                // Column 5 holds the image bytes, encoded the same way as in the
                                // tbImage group.
                                byte[] ImageByte = cursor.getBlob(5);
                                String ImageBase64 = Base64.encodeToString(ImageByte, Base64.DEFAULT);
                                // Each POS image is removed by its POSImageId only after its own
                                // post succeeds.
                                if(ah.postData("PostPOSImage", new String[]{"POSImageId", "OutletId", "POSId", "POSImagePath","VisitId", "ImageBase64"}, new String[]{POSImageId, OutletId, POSId, POSImagePath, VisitId, ImageBase64}))
                                    db.DeleteQueryWithArg("tbPOSImage", "POSImageId=?", new String[]{POSImageId});

                            }while(cursor.moveToNext());
                        }
                        cursor.close();


                    }
                } catch (Exception ex) {
                    // An exception ends only the remaining uploads of this pass, and the next pass
                    // starts afterwards. Every group after the failing step is skipped each time
                    // that step fails again.
                    Log.e("LoginActivity", "SendingThread", ex);
                }
            }else {
                try {
                    // Offline passes only wait. Nothing is read, fetched or sent until
                    // hasActiveInternetConnection reports a connection.
                    Thread.sleep(10000);
                } catch (InterruptedException e) {
                e.printStackTrace();
                }
            }
        }
    }

}
