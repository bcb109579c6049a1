/*
 * Runs the driver's home screen. It flags which local tables hold data waiting to be uploaded,
 * refreshes routes from the server on a background thread and lists the driver's routes in a
 * spinner. Synchronize checks those flags and, if any is set, clicks send instead. Otherwise,
 * after a confirmation, a worker thread clears and re-downloads each reference table, then creates
 * the tbVisit rows for the selected route from its visit templates. Workers never touch views
 * directly: they post UI changes through main-looper handlers. The parallel RouteIds and
 * RouteTypeNames arrays are rebuilt before the spinner adapter that indexes them.
 */
package com.quatatra.jti.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.quatatra.jti.app.Handler.ApiHandler;
import com.quatatra.jti.app.Handler.ConnectionHandler;
import com.quatatra.jti.app.Handler.DbHandler;
import com.quatatra.jti.app.Handler.GlobalOptionsHandler;

/**
 * Extends MainActivity. The selected route and the pending flags are public static, so they keep
 * their values across instances of this screen for the life of the process.
 */
public class DriverActivity2 extends MainActivity {

    /**
     * Only logged here, by the send button's listener; nothing in this class assigns it.
     */
    public static boolean VisitInProgress = false;
    /**
     * Holds the RouteTemplate value of the selected row, not a RouteId column, because RouteIds is
     * filled from column 0 of "select RouteTemplate,RouteTypeName". It is set to the first row by
     * UpdateSpinner and by sync completion, and to the chosen row by the spinner listener.
     */
    public static int RouteId;
    /**
     * Route type name paired with RouteId at the same array index; it passes through sqlQuote
     * before being placed in SQL literals.
     */
    public static String RouteTypeName;

    /**
     * Pending-upload flags, one per local table group. CheckForFlags sets each one to 1 when its
     * table has at least one row and to 0 otherwise, and synchronize will not download while any
     * of them is non-zero.
     */
    public static int VisitFlag = 0;
    public static int StockFlag = 0;
    public static int POSVisitFlag = 0;
    public static int DeliveryFlag = 0;
    public static int OutletCategoryFlag = 0;
    public static int DeletedPOSFlag = 0;
    public static int NewPOSFlag = 0;
    public static int SalesFlag = 0;
    public static int VisibilityFlag = 0;
    public static int ImageFlag = 0;
    public static int POSImageFlag = 0;
    public static int CommentFlag = 0;
    public static int NewOutletFlag = 0;
    public static int RouteWorkingFlag = 0;
    public static int DeletedOutletFlag = 0;
    /**
     * Set only by a sync, from the selected route type's RouteTypeVisuals and RouteTypeRental
     * columns. -1 means no sync has set them in this process; 1 turns on the filtered visit
     * generation, and any other column value gives 0.
     */
    public static int VisualFlag = -1;
    public static int RentalFlag = -1;

    Spinner spinner;
    /**
     * Parallel arrays with one entry per tbRoute row joined to its type. Spinner position i maps
     * to RouteIds[i] and RouteTypeNames[i], so both are rebuilt together, and before the adapter
     * is replaced.
     */
    int[] RouteIds;
    String[] RouteTypeNames;

    /**
     * First column of tbRouteWorking's first row, or -1 when that table is empty; it is passed to
     * the route count and route downloads.
     */
    int RouteFinished = -1;
    /**
     * Captured once, when the activity object is constructed, from the logged-in driver.
     */
    int DriverId = LoginActivity.Driver.DriverId;

    Button send_button, logout_button;

    /**
     * When true, the next synchronize click only clears this flag and does nothing else.
     */
    boolean sendcrushflag = false;
    /**
     * Set when synchronize hands the click to the send button because uploads are pending; nothing
     * in this class reads it.
     */
    boolean sendfromsync = false;

    // Called when the activity is first created.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Startup disables every control, reads the pending flags synchronously, then loads routes
        // on a worker thread and re-enables the controls when that finishes. Click listeners are
        // wired only if the database opens, but the spinner listener is always attached.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver);
        send_button = (Button) findViewById(R.id.driversend_button);
        logout_button = (Button) findViewById(R.id.driverlogout_button4);
        Button synchronize_button = (Button) findViewById(R.id.driversynchronize_button2);
        spinner = (Spinner) findViewById(R.id.driver_spinner);
        // Kept as a final local so the sync worker's completion runnable can set it to 100.
        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // One DbHandler is shared by the startup worker, the synchronize flow and its worker
        // thread.
        final DbHandler db = new DbHandler(getApplicationContext());


        // Controls stay disabled until the startup worker posts EnableActivity(true), so the user
        // cannot synchronize or start a route while routes are still loading.
        EnableActivity(false);
        if (db.open()) {
            // Runs on the main thread before the worker starts, so the flags are current when the
            // first synchronize click checks them.
            CheckForFlags();
            // Created on the main thread, so it is bound to the main looper; the worker uses it to
            // post UI work back.
            Handler handler = new Handler();
            final ConnectionHandler connectionloadinghandler = new ConnectionHandler(DriverActivity2.this, handler);
            // Background load: read RouteFinished, show the waiting dialog, refresh the server's
            // route count, re-download routes only if that count differs from the local tbRoute
            // count, then rebuild the spinner.
            final Thread thread = new Thread() {
                public void run() {
                    if (db.open()) {
                        final ApiHandler apiHandler = new ApiHandler(DriverActivity2.this);
                       // Global options are fetched on this worker thread before any route query.
                       GlobalOptionsHandler.GetGlobalOptions(DriverActivity2.this);
                        try {
                            // The first column of tbRouteWorking feeds RouteFinished, which is
                            // then passed to the route count and route downloads.
                            final Cursor cursor = db.RowQuery("select * from tbRouteWorking");
                            // With an empty tbRouteWorking, RouteFinished keeps -1.
                            if (cursor.getCount() > 0)
                                RouteFinished = Integer.parseInt(cursor.getString(0));
                            cursor.close();
                            // The waiting dialog is shown after the local read and closed after
                            // the try block, whether or not loading threw.
                            connectionloadinghandler.showWaitingDialog();
                            if (connectionloadinghandler.isConnectionFlagTrueThenReCheck()) {
                                // The old count is deleted only when the connection check passes,
                                // so when offline the comparison below uses the count stored
                                // earlier.
                                db.DeleteQuery("tbRouteCount", null);
                                apiHandler.GetAndStoreRouteCount(DriverId, RouteFinished);
                            }
                            // Both cursors are read at column 0: the stored server count and the
                            // local route row count.
                            Cursor RouteCountCursor = db.RowQuery("select * from tbRouteCount;");
                            Cursor c2 = db.RowQuery("select count(*) from tbRoute");
                            // Example: the server reports 5 routes and tbRoute holds 3, so route
                            // types and routes are re-downloaded; with 5 and 5 the stored routes
                            // are kept. connectionFlag then carries the refresh result.
                            if (RouteCountCursor.getInt(0) != c2.getInt(0)) {
                                connectionloadinghandler.connectionFlag = UpdateRouteAndRouteType(db);
                            }
                            RouteCountCursor.close();
                            c2.close();
                            // Fills the arrays here on the worker and posts the adapter change to
                            // the main looper. That post is queued before the runnable below, so
                            // the adapter check below sees the new adapter.
                            UpdateSpinner(db);
                        } catch (Exception ex) {
                            // Any failure during loading is only logged; the dialog is still
                            // closed and the controls are still re-enabled below.
                            Log.w("DriverActivity", "Loading Failed: " + ex.getMessage());
                        }

                        connectionloadinghandler.closeWaitingDialog();
                        // connectionFlag is false when a connection check or the route refresh
                        // reported a failure.
                        if (!connectionloadinghandler.connectionFlag) {
                            connectionloadinghandler.showErrorMessage();
                        }
                        // All view work after loading runs on the main thread through this
                        // handler.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                EnableActivity(true);

                                // UpdateSpinner sets a null adapter when tbRoute has no rows, so a
                                // null adapter means there are no routes. Pressing OK returns
                                // RESULT_OK to the caller and closes this screen.
                                if (spinner.getAdapter() == null) {
                                    AlertDialog.Builder alert = new AlertDialog.Builder(DriverActivity2.this);

                                    alert.setTitle("");
                                    alert.setMessage("There is no routes, Please contact Administrator.");
                                    alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            setResult(RESULT_OK, new Intent());
                                            finish();
                                        }
                                    });

                                    alert.show();

                                } else {
                                    // Covers an adapter that exists but holds no items, with the
                                    // same message and the same exit.
                                    if (spinner.getAdapter().getCount() == 0) {
                                        AlertDialog.Builder alert = new AlertDialog.Builder(DriverActivity2.this);

                                        alert.setTitle("");
                                        alert.setMessage("There is no routes, Please contact Administrator.");
                                        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                setResult(RESULT_OK, new Intent());
                                                finish();
                                            }
                                        });

                                        alert.show();
                                    }
                                }
                            }
                        });
                    }
                }
            };
            // onCreate returns while this thread runs. The listeners below are set up at once, but
            // their buttons stay disabled until loading ends.
            thread.start();

            // Only logs VisitInProgress. A synchronize click made while flags are pending reaches
            // this listener through performClick.
            send_button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Log.w("DriverActivity", "VisitInProgress:" + VisitInProgress);
                }
            });

            // Chooses between upload and download. Pending data sends the click to the send
            // button; otherwise a Yes/No dialog guards the full download.
            synchronize_button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Created inside the click, which runs on the main thread, so posts from the
                    // sync worker land on the UI thread.
                    Handler handler = new Handler();
                    final ConnectionHandler connectionHandler = new ConnectionHandler(DriverActivity2.this, handler);
                    if (sendcrushflag == false) {
                        // VisualFlag and RentalFlag are not part of this test; only the
                        // pending-upload flags block a download.
                        if (VisitFlag != 0 || StockFlag != 0 || POSVisitFlag != 0
                                || DeliveryFlag != 0 || OutletCategoryFlag != 0
                                || DeletedPOSFlag != 0 || NewPOSFlag != 0
                                || SalesFlag != 0 || VisibilityFlag != 0
                                || ImageFlag != 0 || POSImageFlag != 0
                                || CommentFlag != 0 || NewOutletFlag != 0
                                || RouteWorkingFlag != 0 || DeletedOutletFlag != 0) {
                            sendfromsync = true;
                            // performClick runs the send listener synchronously on the UI thread,
                            // and no download happens on this path.
                            send_button.performClick();
                        } else {
                            if (sendcrushflag) {
                                sendcrushflag = false;
                            } else {
                                // The API handler for the sync is built from the application
                                // object rather than from the activity.
                                final ApiHandler ah = new ApiHandler(getApplication());
                                if (db.open()) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(DriverActivity2.this);
                                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            switch (which) {
                                                case DialogInterface.BUTTON_POSITIVE:
                                                    // The whole download runs on this thread, and each
                                                    // step posts its own progress update, so the bar
                                                    // advances as tables finish.
                                                    Thread thread = new Thread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // Disabling happens through a post, so it takes
                                                            // effect on the UI thread while the worker is
                                                            // already running the next steps.
                                                            handler.post(new Runnable() {
                                                                public void run() {
                                                                    EnableActivity(false);
                                                                    Toast.makeText(DriverActivity2.this, "Synchronizing In Progress.....\nPlease Wait....", Toast.LENGTH_LONG).show();
                                                                }
                                                            });
                                                            // Every later block follows the same pattern: clear
                                                            // a table, then download it, only if the connection
                                                            // check passes. A failed check leaves that table's
                                                            // old rows in place.
                                                            if (connectionHandler.isConnectionFlagTrueThenReCheck()) {
                                                                db.DeleteQuery("tbStaticOption", null);
                                                                GlobalOptionsHandler.UpdateGlobalOptions(DriverActivity2.this);
                                                            }
                                                            // The route refresh result replaces the value held
                                                            // so far. The route lookup further down may set it
                                                            // to false again, and the completion dialog reads
                                                            // the final value.
                                                            connectionHandler.connectionFlag = UpdateRouteAndRouteType(db);
                                                            // The rest of the download runs only when at least
                                                            // one route exists locally; with none, no completion
                                                            // dialog appears and the controls come back.
                                                            if (UpdateSpinner(db)) {
                                                                // Progress climbs from 5 to 95 in steps of five
                                                                // across the downloads, and the completion post sets
                                                                // 100.
                                                                UpdateProgressBar(5);
                                                                // Only the first joined row is read, so with several
                                                                // routes the template value comes from the first
                                                                // route, whatever the spinner shows.
                                                                Cursor cursor = db.RowQuery("select RouteTemplate,RouteTypeName from tbRoute inner join tbRouteType on RouteTypeId = RouteType");
                                                                int RouteTemplate = cursor.getInt(0);
                                                                cursor.close();

                                                                if (connectionHandler.isConnectionFlagTrueThenReCheck()) {
                                                                    db.DeleteQuery("tbVisitTemplate", null);
                                                                    // Visit templates are fetched for the template value
                                                                    // read just above.
                                                                    ah.GetAndStoreVisitTemplateRoutes(RouteTemplate);
                                                                }
                                                                UpdateProgressBar(10);

                                                                if (connectionHandler.isConnectionFlagTrueThenReCheck()) {
                                                                    db.DeleteQuery("tbSubCategory", null);
                                                                    ah.GetAndStoreSubCategories();
                                                                }
                                                                UpdateProgressBar(15);

                                                                if (connectionHandler.isConnectionFlagTrueThenReCheck()) {
                                                                    db.DeleteQuery("tbClass", null);
                                                                    ah.GetAndStoreClasses();
                                                                }
                                                                UpdateProgressBar(20);
                                                                if (connectionHandler.isConnectionFlagTrueThenReCheck()) {
                                                                    db.DeleteQuery("tbSupplier", null);
                                                                    ah.GetAndStoreSuppliers();
                                                                }
                                                                UpdateProgressBar(25);

                                                                if (connectionHandler.isConnectionFlagTrueThenReCheck()) {
                                                                    db.DeleteQuery("tbAllPOSMaterial", null);
                                                                    ah.GetAndStoreAllPOSMaterials();
                                                                }
                                                                UpdateProgressBar(30);

                                                                if (connectionHandler.isConnectionFlagTrueThenReCheck()) {
                                                                    db.DeleteQuery("tbPOSMaterialStatus", null);
                                                                    ah.GetAndStorePOSMaterialStatuses();
                                                                }
                                                                UpdateProgressBar(35);

                                                                if (connectionHandler.isConnectionFlagTrueThenReCheck()) {
                                                                    db.DeleteQuery("tbVisitStatus", null);
                                                                    ah.GetAndStoreVisitStatuses();
                                                                }
                                                                UpdateProgressBar(40);

                                                                if (connectionHandler.isConnectionFlagTrueThenReCheck()) {
                                                                    db.DeleteQuery("tbDismissSalesReason", null);
                                                                    ah.GetAndStoreDismissSalesReasons();
                                                                }
                                                                UpdateProgressBar(45);

                                                                if (connectionHandler.isConnectionFlagTrueThenReCheck()) {
                                                                    db.DeleteQuery("tbBarcodeReason", null);
                                                                    ah.GetAndStoreBarcodeReasons();
                                                                }
                                                                UpdateProgressBar(50);

                                                                if (connectionHandler.isConnectionFlagTrueThenReCheck()) {
                                                                    db.DeleteQuery("tbDeliverable", null);
                                                                    ah.GetAndStoreDeliverables();
                                                                }
                                                                UpdateProgressBar(55);
                                                                // Finds the driver's open route (null
                                                                // RouteEndingDate) whose template is that first
                                                                // template and whose type is the selected
                                                                // RouteTypeName. Visit starts and visuals are
                                                                // downloaded only when such a route exists, using
                                                                // its RouteId.
                                                                Cursor c2 = db.RowQuery("select RouteId from tbRoute inner join tbRouteType on RouteType = RouteTypeId where RouteTemplate = " + RouteTemplate + " and RouteDriver = " + LoginActivity.Driver.DriverId + " and RouteEndingDate is null and RouteTypeName = '" + sqlQuote(RouteTypeName) + "'");
                                                                if (c2.getCount() != 0) {
                                                                    if (connectionHandler.isConnectionFlagTrueThenReCheck()) {
                                                                        db.DeleteQuery("tbVisitStart", null);
                                                                        // c2 is still open here, and its first RouteId is
                                                                        // passed to the visit start download.
                                                                        ah.GetAndStoreVisitStarts(c2.getInt(0));
                                                                    }
                                                                }
                                                                UpdateProgressBar(60);
                                                                if (c2.getCount() != 0 && connectionHandler.isConnectionFlagTrueThenReCheck()) {
                                                                    db.DeleteQuery("tbVisual", null);
                                                                    ah.GetAndStoreVisuals(c2.getInt(0));
                                                                }
                                                                c2.close();
                                                                UpdateProgressBar(65);
                                                                // Only the first VisualId is used, and this download
                                                                // runs without a connection check.
                                                                Cursor VisualPOSMaterial = db.RowQuery("select VisualId from tbVisual");
                                                                if (VisualPOSMaterial.getCount() > 0) {
                                                                    ah.GetAndStoreVisualPOSMaterials(VisualPOSMaterial.getInt(0));
                                                                }
                                                                VisualPOSMaterial.close();
                                                                UpdateProgressBar(70);

                                                                if (connectionHandler.isConnectionFlagTrueThenReCheck()) {
                                                                    db.DeleteQuery("tbCigarettes", null);
                                                                    ah.GetAndStoreCigarettes();
                                                                }
                                                                UpdateProgressBar(75);

                                                                if (connectionHandler.isConnectionFlagTrueThenReCheck()) {
                                                                    db.DeleteQuery("tbAllCigarettes", null);
                                                                    ah.GetAndStoreAllCigarettes();
                                                                }
                                                                UpdateProgressBar(80);

                                                                // Outlets, outlet POS materials and contracts are
                                                                // filtered by the driver's zone; outlet suppliers
                                                                // are filtered by driver id.
                                                                if (connectionHandler.isConnectionFlagTrueThenReCheck()) {
                                                                    db.DeleteQuery("tbOutlet", null);
                                                                    ah.GetAndStoreOutlets(LoginActivity.Driver.DriverZone);
                                                                }
                                                                UpdateProgressBar(85);

                                                                if (connectionHandler.isConnectionFlagTrueThenReCheck()) {
                                                                    db.DeleteQuery("tbOutletPOSMaterial", null);
                                                                    ah.GetAndStoreOutletPOSMaterials(LoginActivity.Driver.DriverZone);
                                                                }
                                                                UpdateProgressBar(90);

                                                                if (connectionHandler.isConnectionFlagTrueThenReCheck()) {
                                                                    // Planograms and plano designs share one progress
                                                                    // step: the bar moves from 90 to 95 only after both.
                                                                    db.DeleteQuery("tbPlanogram", null);
                                                                    ah.GetAndStorePlanograms();
                                                                }

                                                                if (connectionHandler.isConnectionFlagTrueThenReCheck()) {
                                                                    db.DeleteQuery("tbPlanoDesign", null);
                                                                    ah.GetAndStorePlanoDesigns();
                                                                }

                                                                UpdateProgressBar(95);

                                                                if (connectionHandler.isConnectionFlagTrueThenReCheck()) {
                                                                    db.DeleteQuery("tbOutletSupplier", null);
                                                                    ah.GetAndStoreOutletSupplier(LoginActivity.Driver.DriverId);
                                                                }

                                                                if (connectionHandler.isConnectionFlagTrueThenReCheck()) {
                                                                    db.DeleteQuery("tbContract", null);
                                                                    ah.GetAndStoreContracts(LoginActivity.Driver.DriverZone);
                                                                }

                                                                // get visual for the currently selected route
                                                                Cursor RouteTypeVisualsDs = db.RowQuery("select RouteTypeVisuals,RouteTypeRental from tbRouteType where RouteTypeName = '" + sqlQuote(RouteTypeName) + "'");
                                                                // Example: RouteTypeVisuals 1 sets VisualFlag to 1.
                                                                // RouteTypeVisuals 0 with RouteTypeRental 1 gives
                                                                // VisualFlag 0 and RentalFlag 1, which selects the
                                                                // contract-filtered visit insert below.
                                                                if (RouteTypeVisualsDs.getInt(0) == 1) {
                                                                    VisualFlag = 1;
                                                                } else
                                                                    VisualFlag = 0;

                                                                if (RouteTypeVisualsDs.getInt(1) == 1) {
                                                                    RentalFlag = 1;
                                                                } else
                                                                    RentalFlag = 0;
                                                                RouteTypeVisualsDs.close();

                                                                // This yyyyMMdd date becomes the suffix of every new
                                                                // VisitId built in the fresh-set branch.
                                                                String NowDateStr = db.getDateTime("yyyyMMdd");
                                                                int routeIdSelected = 0;
                                                                try {
                                                                    // Same lookup as above, but keyed by the spinner's
                                                                    // RouteId, which holds a RouteTemplate value. If the
                                                                    // query or the read throws, routeIdSelected stays 0
                                                                    // and connectionFlag becomes false, so the sync
                                                                    // reports failure.
                                                                    RouteTypeVisualsDs = db.RowQuery("select RouteId from tbRoute inner join tbRouteType on RouteType = RouteTypeId where RouteTemplate = " + RouteId + " and RouteDriver = " + DriverId + " and RouteEndingDate is null and RouteTypeName = '" + sqlQuote(RouteTypeName) + "'");
                                                                    routeIdSelected = RouteTypeVisualsDs.getInt(0);
                                                                    RouteTypeVisualsDs.close();
                                                                } catch (Exception e) {
                                                                    // A failure here marks the whole sync as failed in
                                                                    // the completion dialog, even if every download
                                                                    // succeeded.
                                                                    connectionHandler.connectionFlag = false;
                                                                    RouteTypeVisualsDs.close();
                                                                }

                                                                //check if the VisitId already exists
                                                                if (connectionHandler.isConnectionFlagTrueThenReCheck()) {
                                                                    db.DeleteQuery("tbVisit", null);
                                                                    // The download uses routeIdSelected, which is 0 when
                                                                    // the lookup above failed.
                                                                    ah.GetAndStoreVisit(LoginActivity.Driver.DriverId, routeIdSelected);
                                                                }
                                                                RouteTypeVisualsDs = db.RowQuery("select count(*) from tbVisit where VisitRoute = " + routeIdSelected);
                                                                // The number of visits already linked to the
                                                                // selected route decides between creating a fresh
                                                                // set for today and topping up an existing set.
                                                                int tbVisitsize = RouteTypeVisualsDs.getInt(0);
                                                                Log.w("DriverActivity", "tbVisitsize:" + tbVisitsize);
                                                                RouteTypeVisualsDs.close();

                                                                // No visits yet: one row per visit template of the
                                                                // route, with the VisitId built from 'V', the
                                                                // template id, 'D' and today's date. Visual routes
                                                                // keep only outlets whose POS materials appear in
                                                                // tbVisualPOSMaterial, rental routes keep only
                                                                // outlets with a contract where ContractExist is 1,
                                                                // and otherwise every template is used. The visual
                                                                // test comes first, so it wins when both flags are
                                                                // 1.
                                                                if (tbVisitsize == 0) {
                                                                    if (VisualFlag == 1) {
                                                                        // RowQuery runs the INSERT ... SELECT, and the
                                                                        // returned cursor is closed at once. This variant
                                                                        // joins tbOutlet, tbOutletPOSMaterial and
                                                                        // tbVisualPOSMaterial, so it depends on those tables
                                                                        // having been downloaded above.
                                                                        db.RowQuery("insert into tbVisit select 'V' ||  VisitTemplateId || 'D' || '" + NowDateStr + "',VisitTemplateOutlet,"
                                                                                + DriverId + ",'" + db.getDateTime("yyyy/MM/dd")
                                                                                + "','','',1,'','','','','','',"
                                                                                + routeIdSelected + ",VisitTemplateSequence,0,0 from tbVisitTemplate inner join tbOutlet on OutletId = VisitTemplateOutlet inner join tbOutletPOSMaterial on OutletPOSmaterialOutlet = OutletId inner join tbVisualPOSMaterial on VisualPOSMaterialPOSMaterial = OutletPOSMaterialPOSMaterial where VisitTemplateRoute = " + RouteId).close();

                                                                    } else if (RentalFlag == 1) {
                                                                        // The rental variant joins tbContract, so it depends
                                                                        // on the contracts downloaded just before.
                                                                        db.RowQuery("insert into tbVisit select 'V' ||  VisitTemplateId || 'D' || '" + NowDateStr + "',VisitTemplateOutlet,"
                                                                                + DriverId + ",'" + db.getDateTime("yyyy/MM/dd")
                                                                                + "','','',1,'','','','','','',"
                                                                                + routeIdSelected + ",VisitTemplateSequence,0,0 from tbVisitTemplate inner join tbOutlet on OutletId = VisitTemplateOutlet inner join tbContract on ContractOutlet = OutletId where ContractExist = 1 and VisitTemplateRoute = " + RouteId).close();

                                                                    } else {
                                                                        // The plain variant copies every template of the
                                                                        // route with no outlet filter. The constant columns
                                                                        // are the same in all six inserts; only the joins
                                                                        // and the date suffix differ.
                                                                        db.RowQuery("insert into tbVisit select 'V' ||  VisitTemplateId || 'D' || '" + NowDateStr + "',VisitTemplateOutlet,"
                                                                                + DriverId + ",'" + db.getDateTime("yyyy/MM/dd")
                                                                                + "','','',1,'','','','','','',"
                                                                                + routeIdSelected + ",VisitTemplateSequence,0,0 from tbVisitTemplate where VisitTemplateRoute = " + RouteId).close();

                                                                    }

                                                                } else {
                                                                    //get the date of the existed visit
                                                                    Cursor visitIdDs = db.RowQuery("select VisitId from tbvisit where visitroute = " + routeIdSelected);
                                                                    // Only the first visit's id is read. Example: an id
                                                                    // of "V42D" followed by an eight-digit date splits
                                                                    // on "D" into "V42" and that date. That date, not
                                                                    // today's, is used for the new ids, so topped-up
                                                                    // visits match the existing set.
                                                                    String VisitId = visitIdDs.getString(0);
                                                                    Log.w("DriverActivity", "Visist id=" + VisitId);
                                                                    String DateInVisitId = visitIdDs.getString(0).split("D")[1];
                                                                    visitIdDs.close();
                                                                    //add the template visits that are missing for that date
                                                                    Cursor NewVisitTemplateDs = db.RowQuery("select VisitTemplateId,VisitTemplateSequence from tbvisittemplate where VisitTemplateRoute = " + RouteId);
                                                                    Cursor dr = NewVisitTemplateDs;
                                                                    // The do-while reads the current row before calling
                                                                    // moveToNext, so the body runs for the row the
                                                                    // cursor starts on.
                                                                    do {
                                                                        // Example: template 42 with date suffix S builds 'V'
                                                                        // || 42 || 'D' || 'S', the same id the insert would
                                                                        // create, so a count of 0 means that template's
                                                                        // visit is missing.
                                                                        Cursor VisitCountDs = db.RowQuery("select count(*) from tbvisit where visitid = 'V' ||  " + dr.getInt(0) + " || 'D' || '" + DateInVisitId + "'");
                                                                        int visitIDCount = VisitCountDs.getInt(0);
                                                                        VisitCountDs.close();
                                                                        // A missing template visit is inserted with the same
                                                                        // three filters as above, narrowed to this template.
                                                                        // The date column still gets today's date, while the
                                                                        // id keeps the existing date.
                                                                        if (visitIDCount == 0) {
                                                                            if (VisualFlag == 1) {
                                                                                db.RowQuery("insert into tbVisit select 'V' ||  VisitTemplateId || 'D' || '" + DateInVisitId + "',VisitTemplateOutlet,"
                                                                                        + DriverId + ",'" + db.getDateTime("yyyy/MM/dd")
                                                                                        + "','','',1,'','','','','','',"
                                                                                        + routeIdSelected + ",VisitTemplateSequence,0,0 from tbVisitTemplate inner join tbOutlet on OutletId = VisitTemplateOutlet inner join tbOutletPOSMaterial on OutletPOSmaterialOutlet = OutletId inner join tbVisualPOSMaterial on VisualPOSMaterialPOSMaterial = OutletPOSMaterialPOSMaterial where VisitTemplateRoute = " + RouteId + " and VisitTemplateId = " + dr.getInt(0)).close();

                                                                            } else
                                                                            if (RentalFlag == 1) {
                                                                                db.RowQuery("insert into tbVisit select 'V' ||  VisitTemplateId || 'D' || '" + DateInVisitId + "',VisitTemplateOutlet,"
                                                                                        + DriverId + ",'" + db.getDateTime("yyyy/MM/dd")
                                                                                        + "','','',1,'','','','','','',"
                                                                                        + routeIdSelected + ",VisitTemplateSequence,0,0 from tbVisitTemplate inner join tbOutlet on OutletId = VisitTemplateOutlet inner join tbContract on ContractOutlet = OutletId where ContractExist = 1 and VisitTemplateRoute = " + RouteId + " and VisitTemplateId = " + dr.getInt(0)).close();

                                                                            } else {
                                                                                db.RowQuery("insert into tbVisit select 'V' ||  VisitTemplateId || 'D' || '" + DateInVisitId + "',VisitTemplateOutlet,"
                                                                                        + DriverId + ",'" + db.getDateTime("yyyy/MM/dd")
                                                                                        + "','','',1,'','','','','','',"
                                                                                        + routeIdSelected + ",VisitTemplateSequence,0,0 from tbVisitTemplate where VisitTemplateRoute = " + RouteId + " and VisitTemplateId = " + dr.getInt(0)).close();
                                                                            }
                                                                        }
                                                                    } while (dr.moveToNext());

                                                                    dr.close();
                                                                    NewVisitTemplateDs.close();
                                                                }


                                                                // Final UI step on the main thread. The route arrays
                                                                // are rebuilt from tbRoute and the selection resets
                                                                // to the first route, because the route refresh may
                                                                // have changed the list.
                                                                handler.post(new Runnable() {
                                                                    public void run() {
                                                                        progressBar.setProgress(100);
                                                                        EnableActivity(true);

                                                                        AlertDialog.Builder alert = new AlertDialog.Builder(DriverActivity2.this);
                                                                        alert.setTitle("Sync Completed");
                                                                        alert.setPositiveButton("OK", null);

                                                                        // This read runs on the UI thread after the worker
                                                                        // has finished all of its writes.
                                                                        Cursor cursor = db.RowQuery("select RouteTemplate,RouteTypeName from tbRoute inner join tbRouteType on RouteTypeId = RouteType");
                                                                        int size = cursor.getCount();
                                                                        // The arrays are replaced by new ones sized to the
                                                                        // row count, so an empty result leaves zero-length
                                                                        // arrays and the spinner has no items to select.
                                                                        RouteIds = new int[size];
                                                                        RouteTypeNames = new String[size];
                                                                        if (size > 0) {
                                                                            int i = 0;
                                                                            do {
                                                                                RouteIds[i] = cursor.getInt(0);
                                                                                RouteTypeNames[i] = cursor.getString(1);
                                                                                i++;
                                                                            } while (cursor.moveToNext());

                                                                            // The selection falls back to the first route after
                                                                            // every sync, whatever was chosen before.
                                                                            RouteId = RouteIds[0];
                                                                            RouteTypeName = RouteTypeNames[0];
                                                                            cursor.close();
                                                                       }

                                                                        // An empty RouteTypeNames gives an empty adapter
                                                                        // here, whereas UpdateSpinner sets a null adapter
                                                                        // when there are no routes.
                                                                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(DriverActivity2.this, android.R.layout.simple_spinner_item, RouteTypeNames);
                                                                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                                                        spinner.setAdapter(null);
                                                                        spinner.setAdapter(adapter);

                                                                        // Success needs both a true connectionFlag and at
                                                                        // least one route; failing either shows the retry
                                                                        // message. A connection failure also shows the
                                                                        // handler's error message.
                                                                        if (connectionHandler.connectionFlag && RouteIds.length > 0) {
                                                                            alert.setMessage("Sync has been successfully completed");
                                                                        } else {
                                                                            alert.setMessage("Synchronization failed, please try again..");
                                                                        }
                                                                        alert.show();

                                                                        if (!connectionHandler.connectionFlag) {
                                                                            connectionHandler.showErrorMessage();
                                                                        }
                                                                    }
                                                                });
                                                            } else {
                                                                handler.post(new Runnable() {
                                                                    public void run() {
                                                                        EnableActivity(true);
                                                                    }
                                                                });
                                                            }
                                                        }
                                                    });
                                                    // break leaves the switch at once, and the worker
                                                    // carries on by itself.
                                                    thread.start();
                                                    break;

                                                // No does nothing; the controls were never disabled
                                                // for this dialog.
                                                case DialogInterface.BUTTON_NEGATIVE:
                                                    //No button clicked

                                                    break;
                                            }
                                        }
                                    };
                                    builder.setMessage("Are you sure you want to Receive the new Data?.")
                                            .setPositiveButton("Yes", dialogClickListener)
                                            .setNegativeButton("No", dialogClickListener)
                                            .show();
                                    // Runs right after the dialog is shown, not after Yes, so the
                                    // bar reads 0 while the user decides.
                                    progressBar.setProgress(0);
                                }
                            }
                        }
                    } else
                        sendcrushflag = false;
                }
            });

            // Opens RouteActivity with request code 0.
            Button startroute_button = (Button) findViewById(R.id.driverstartroute_button3);
            startroute_button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent1 = new Intent(v.getContext(), RouteActivity.class);
                    startActivityForResult(intent1, 0);
                }
            });

            // Logout only finishes this activity; no local tables or static fields are cleared
            // here.
            logout_button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    finish();
                }
            });

            // Removes any default-activity choice recorded for this package, then sends the home
            // intent so a launcher appears, and closes this screen.
            Button turnoff_button = (Button) findViewById(R.id.driverturnoff_button5);
            turnoff_button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    getPackageManager().clearPackagePreferredActivities(getPackageName());
                    Intent i = new Intent();
                    i.setAction(Intent.ACTION_MAIN);
                    i.addCategory(Intent.CATEGORY_HOME);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    finish();
                }
            });
        }

        // Keeps RouteId and RouteTypeName in step with the spinner by indexing the parallel
        // arrays, which must match the adapter's items.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                RouteId = RouteIds[pos];
                RouteTypeName = RouteTypeNames[pos];
            }

            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing.
            }
        });
    }

    /**
     * Opens its own DbHandler and counts the rows in each pending table. A non-empty table sets
     * its flag to 1 and enables send; if every flag ends at 0, the send button is disabled.
     */
    private void CheckForFlags() {
        DbHandler dbHandler = new DbHandler(this);
        try {
            if (dbHandler.open()) {
                // Each query returns a single count row, read at column 0.
                Cursor cursor = dbHandler.RowQuery("select count(*) from tbVisitPush");
                boolean flag;
                if (cursor.getInt(0) > 0) {
                    VisitFlag = 1;
                    send_button.setEnabled(true);
                } else {
                    VisitFlag = 0;
                }

                cursor = dbHandler.RowQuery("select count(*) from tbStockQuantity");
                if (cursor.getInt(0) > 0) {
                    StockFlag = 1;
                    send_button.setEnabled(true);
                } else {
                    StockFlag = 0;
                }

                cursor = dbHandler.RowQuery("select count(*) from tbPOSMaterialVisit");
                if (cursor.getInt(0) > 0) {
                    POSVisitFlag = 1;
                    send_button.setEnabled(true);
                } else {
                    POSVisitFlag = 0;
                }

                cursor = dbHandler.RowQuery("select count(*) from tbDelivery");
                if (cursor.getInt(0) > 0) {
                    DeliveryFlag = 1;
                    send_button.setEnabled(true);
                } else {
                    DeliveryFlag = 0;
                }

                cursor = dbHandler.RowQuery("select count(*) from tbOutletCategoryUpdate");
                if (cursor.getInt(0) > 0) {
                    OutletCategoryFlag = 1;
                    send_button.setEnabled(true);
                } else {
                    OutletCategoryFlag = 0;
                }

                cursor = dbHandler.RowQuery("select count(*) from tbDeletedPOSMaterial");
                if (cursor.getInt(0) > 0) {
                    DeletedPOSFlag = 1;
                    send_button.setEnabled(true);
                } else {
                    DeletedPOSFlag = 0;
                }

                cursor = dbHandler.RowQuery("select count(*) from tbNewPOSMaterial");
                if (cursor.getInt(0) > 0) {
                    NewPOSFlag = 1;
                    send_button.setEnabled(true);
                } else {
                    NewPOSFlag = 0;
                }

                // Sales and dismissed sales share one flag: either table being non-empty sets
                // SalesFlag to 1.
                cursor = dbHandler.RowQuery("select count(*) from tbSales");
                flag = cursor.getInt(0) > 0;
                cursor = dbHandler.RowQuery("select count(*) from tbDismissSales");
                boolean flag1 = cursor.getInt(0) > 0;
                if (!flag && !flag1) {
                    SalesFlag = 0;
                } else {
                    SalesFlag = 1;
                    send_button.setEnabled(true);
                }

                cursor = dbHandler.RowQuery("select count(*) from tbVisibility");
                if (cursor.getInt(0) > 0) {
                    VisibilityFlag = 1;
                    send_button.setEnabled(true);
                } else {
                    VisibilityFlag = 0;
                }

                cursor = dbHandler.RowQuery("select count(*) from tbImage");
                if (cursor.getInt(0) > 0) {
                    ImageFlag = 1;
                    send_button.setEnabled(true);
                } else {
                    ImageFlag = 0;
                }

                cursor = dbHandler.RowQuery("select count(*) from tbPOSImage");
                if (cursor.getInt(0) > 0) {
                    POSImageFlag = 1;
                    send_button.setEnabled(true);
                } else {
                    POSImageFlag = 0;
                }

                cursor = dbHandler.RowQuery("select count(*) from tbComment");
                if (cursor.getInt(0) > 0) {
                    CommentFlag = 1;
                    send_button.setEnabled(true);
                } else {
                    CommentFlag = 0;
                }

                cursor = dbHandler.RowQuery("select count(*) from tbNewOutlet");
                if (cursor.getInt(0) > 0) {
                    NewOutletFlag = 1;
                    send_button.setEnabled(true);
                } else {
                    NewOutletFlag = 0;
                }

                cursor = dbHandler.RowQuery("select count(*) from tbRouteWorking");
                if (cursor.getInt(0) > 0) {
                    RouteWorkingFlag = 1;
                    send_button.setEnabled(true);
                } else {
                    RouteWorkingFlag = 0;
                }
                cursor = dbHandler.RowQuery("select count(*) from tbDeletedOutlet");
                if (cursor.getInt(0) > 0) {
                    DeletedOutletFlag = 1;
                    send_button.setEnabled(true);
                } else {
                    DeletedOutletFlag = 0;
                }
                cursor.close();
            }
        } catch (Exception e) {
        }
        // If an exception is thrown part-way, flags not yet reached keep their previous values,
        // and this check still runs on them.
        if (NewOutletFlag == 0 && CommentFlag == 0 && ImageFlag == 0 && POSImageFlag == 0
                && SalesFlag == 0 && VisibilityFlag == 0 && DeletedPOSFlag == 0
                && NewPOSFlag == 0 && DeliveryFlag == 0 && OutletCategoryFlag == 0
                && POSVisitFlag == 0 && VisitFlag == 0 && StockFlag == 0
                && RouteWorkingFlag == 0
                && DeletedOutletFlag == 0) {
            // Only this final check disables send; the per-table checks above only ever enable it.
            send_button.setEnabled(false);
        }
    }

    // Back navigation is disabled on this screen.
    public void onBackPressed() {
    }

    /**
     * Sets all five buttons and the spinner to the same state, so calling it with true enables
     * send even after CheckForFlags disabled it. It calls view methods, and every caller here runs
     * it on the main thread, either directly or through a posted runnable.
     */
    void EnableActivity(boolean enable) {
        Button button = (Button) findViewById(R.id.driversend_button);
        button.setEnabled(enable);
        button = (Button) findViewById(R.id.driversynchronize_button2);
        button.setEnabled(enable);
        button = (Button) findViewById(R.id.driverstartroute_button3);
        button.setEnabled(enable);
        button = (Button) findViewById(R.id.driverlogout_button4);
        button.setEnabled(enable);
        button = (Button) findViewById(R.id.driverturnoff_button5);
        button.setEnabled(enable);
        Spinner spinner = (Spinner) findViewById(R.id.driver_spinner);
        spinner.setEnabled(enable);
    }

    /**
     * Called from worker threads. The query and the arrays are filled on the calling thread, while
     * the adapter change is posted to the main looper. Returns true when tbRoute joined with
     * tbRouteType has at least one row; RouteId and RouteTypeName default to the first row.
     */
    boolean UpdateSpinner(DbHandler db) {
        final Handler handler = new Handler(Looper.getMainLooper());
        Cursor RouteDs = db.RowQuery("select RouteTemplate,RouteTypeName from tbRoute inner join tbRouteType on RouteTypeId = RouteType");
        int size = RouteDs.getCount();
        RouteIds = new int[size];
        RouteTypeNames = new String[size];
        boolean flag;
        if (size > 0) {
            int i = 0;
            // Reads the current row before advancing, and runs only when size is above 0.
            do {
                RouteIds[i] = RouteDs.getInt(0);
                RouteTypeNames[i] = RouteDs.getString(1);
                i++;
            } while (RouteDs.moveToNext());

            RouteId = RouteIds[0];
            RouteTypeName = RouteTypeNames[0];

            // Posted because this method may run off the main thread; the adapter wraps the array
            // built just above.
            handler.post(new Runnable() {
                public void run() {
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(DriverActivity2.this, android.R.layout.simple_spinner_item, RouteTypeNames);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinner.setAdapter(adapter);
                }
            });
            flag = true;
        } else {
            // No routes gives a null adapter, which the startup check in onCreate treats as an
            // empty route list.
            handler.post(new Runnable() {
                public void run() {
                    spinner.setAdapter(null);
                }
            });
            flag = false;
        }
        // The cursor is closed before returning in both branches.
        RouteDs.close();
        return flag;
    }

    /**
     * Refreshes route types before routes. Each table is cleared and re-downloaded only when its
     * own connection check passes.
     */
    boolean UpdateRouteAndRouteType(DbHandler db) {

        Handler handler = new Handler(Looper.getMainLooper());
        ApiHandler apiHandler = new ApiHandler(DriverActivity2.this);

        ConnectionHandler connectionrthandler = new ConnectionHandler(DriverActivity2.this, handler);
        if (connectionrthandler.isConnectionFlagTrueThenReCheck()) {

            db.DeleteQuery("tbRouteType", null);
            apiHandler.GetAndStoreRouteTypes();
        }
        if (connectionrthandler.isConnectionFlagTrueThenReCheck()) {
            db.DeleteQuery("tbRoute", null);
            apiHandler.GetAndStoreRoutes(DriverId, RouteFinished);

        }
        // The returned flag is the check's state afterwards, and it is the only signal callers get
        // about connectivity; they store it in their own handler's connectionFlag.
        return connectionrthandler.connectionFlag;
    }

    /**
     * Can be called from any thread. The value is posted to the main looper, so updates are
     * applied in the order they were called.
     */
    void UpdateProgressBar(final int x) {
        final Handler handler = new Handler(Looper.getMainLooper());

        handler.post(new Runnable() {
            public void run() {
                progressBar.setProgress(x);
            }
        });
    }

    // Doubles single quotes so the value can sit inside a quoted SQL literal.
    private static String sqlQuote(String value) {
        // Example: "Mr's" becomes "Mr''s", which SQLite reads back as Mr's inside the quotes. A
        // null name becomes the text null, so the queries compare against 'null'.
        return value == null ? "null" : value.replace("'", "''");
    }
}
