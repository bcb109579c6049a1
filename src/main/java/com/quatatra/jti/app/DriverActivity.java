/*
 * Runs the driver's home screen: it loads the driver's routes into a spinner and offers buttons to
 * count pending records, run a full data sync, start a route, open confirmations or requests, log
 * out, or leave to the home screen. Database and server work runs on background threads through
 * DbHandler and ApiHandler. UI changes are posted back through a Handler created on the main
 * thread. The chosen route lives in public static fields, which the route loads and the spinner
 * listener write and the sync reads. Most controls stay disabled until a load finishes and are
 * re-enabled by its last posted step.
 */
package com.quatatra.jti.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.Util.ConfirmationHelper;
import com.Util.GlobalHelper;
import com.quatatra.jti.app.Handler.ApiHandler;
import com.quatatra.jti.app.Handler.ConnectionHandler;
import com.quatatra.jti.app.Handler.DbHandler;
import com.quatatra.jti.app.Handler.GlobalOptionsHandler;
import com.quatatra.jti.app.census.models.datebase.UiData;
import com.quatatra.jti.app.census.models.datebase.tblPendingContract;
import com.quatatra.jti.app.census.models.datebase.tblPendingDeactivatedOutlet;
import com.quatatra.jti.app.census.models.datebase.tblPendingOutletNFC;
import com.quatatra.jti.app.census.models.datebase.tblPendingPosm;
import com.quatatra.jti.app.census.models.datebase.tblPendingPosmDestruction;
import com.quatatra.jti.app.census.models.datebase.tblPendingPosmExchangeSingle;

public class DriverActivity extends MainActivity {

    private final static String KEY_SYNC_ON_FIRST_INSTALL = "__first_time_sync";
    /**
     * Parallel arrays for the spinner: RouteIds[i] holds the RouteTemplate and RouteTypeNames[i]
     * the type name of the row at spinner position i. Every route load rebuilds both from the same
     * cursor and then builds the adapter from RouteTypeNames, so an index from the spinner always
     * points at matching entries in both arrays.
     */
    int[] RouteIds;
    String[] RouteTypeNames;
    /**
     * Public static, so the current route survives across instances of this activity and other
     * classes can read it without holding one. Each route load sets it to the first row's
     * template, and the spinner listener changes it. The sync overwrites it with the first route's
     * template before building visits.
     */
    public static int RouteId;
    public static String RouteTypeName;
    public static boolean test = false;
    Button send_button, logout_button, synchronize_button2;
    ImageView iv_requests;

    /**
     * Read once from the database in onCreate, before any thread starts. It is passed to the
     * server calls for routes, reviewed entities, brands and visits, and is written into every
     * tbVisit row that the sync inserts.
     */
    int DriverId;
    public static boolean VisitInProgress = false;
    /**
     * Both start at -1, meaning no sync has run in this process. The sync sets each to exactly 0
     * or 1 from the RouteTypeVisuals and RouteTypeRental columns of the selected route type, and
     * they pick which insert builds the visit list. VisualFlag is checked first, so it wins when
     * both are 1.
     */
    public static int VisualFlag = -1, RentalFlag = -1;
    /**
     * Stays -1 unless tbRouteWorking has at least one row. In that case it holds the first column
     * of the first row parsed as an int, for example "3" becomes 3. The value is passed to
     * GetAndStoreRouteCount and GetAndStoreRoutes in both the start-up load and the sync.
     */
    int RouteFinished = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver);


        iv_requests = (ImageView) findViewById(R.id.iv_requests);
        // The pending-confirmation count is checked only once, at creation, so the icon does not
        // follow later changes until the activity is created again. INVISIBLE rather than GONE
        // keeps the icon's layout space, so the other views do not shift when it is hidden.
        iv_requests.setVisibility(ConfirmationHelper.getPendingConfirmationsCount(this) > 0 ? View.VISIBLE : View.INVISIBLE);

        send_button = (Button) findViewById(R.id.driversend_button);

        logout_button = (Button) findViewById(R.id.driverlogout_button4);
        synchronize_button2 = (Button) findViewById(R.id.driversynchronize_button2);
        final Spinner spinner = (Spinner) findViewById(R.id.driver_spinner);
        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // One DbHandler instance is captured as final and shared by the start-up thread, the
        // button listeners and the sync thread, so all of them read and write the same local
        // database through it.
        final DbHandler db = new DbHandler(getApplicationContext());

        // The controls are disabled before the route load starts, and only the runnable posted at
        // the end of the load thread enables them again. If db.open() below fails, nothing enables
        // them and none of the button listeners in that block are attached. Only the spinner
        // listener and the permission request run.
        EnableActivity(false);
        if (db.open()) {


            DriverId = db.getDriverId();

            final Handler handler = new Handler();

            final ConnectionHandler connectionloadinghandler = new ConnectionHandler(this, handler);


            // The start-up load runs on this thread in a fixed order. It fetches global options,
            // reads RouteFinished, refreshes the route count, reviewed entities and brands, and
            // re-downloads route types and routes when the local data looks stale. It then builds
            // the route arrays and posts the spinner adapter, and finally closes the waiting
            // dialog and re-enables the UI.
            new Thread() {

                public void run() {


                    if (
                            db.open()) {

                        ApiHandler ah = new ApiHandler(DriverActivity.this);

                        // Global options are requested before any connection check, so this call
                        // runs even when the device is offline. Its outcome does not affect the
                        // rest of the load.
                        GlobalOptionsHandler.GetGlobalOptions(DriverActivity.this);

                        db.open();
                        try {
                            // Any failure here, such as a non-numeric first column, is swallowed
                            // and leaves RouteFinished at -1. The server calls below still run
                            // with that value.
                            Cursor routeWorking = db.RowQuery("select * from tbRouteWorking");
                            if (routeWorking.getCount() > 0) {
                                RouteFinished = Integer.parseInt(routeWorking.getString(0));
                            }
                        } catch (Exception ex) {

                        }

                        // The waiting dialog stays up for every path through the load. It is
                        // closed only after all branches, including the outer catch, have finished
                        // building the route list.
                        connectionloadinghandler.showWaitingDialog();
                        try {
                            // The local tbRoute count is taken before any refresh. The comparison
                            // below therefore measures the routes that were on the device when the
                            // screen opened, not those downloaded later in this run.
                            Cursor ds = db.RowQuery("select count(*) from tbRoute");

                            try {

                                // Each server step is gated by its own
                                // isConnectionFlagTrueThenReCheck call, and a step runs only when
                                // that call returns true. If the connection drops partway through,
                                // the remaining steps are skipped and the steps already done are
                                // kept.
                                if (connectionloadinghandler.isConnectionFlagTrueThenReCheck()) {


                                    try {
                                        // The table is emptied before the fetch so that the new
                                        // result is the only content. Because failures of the
                                        // fetch are swallowed, a failed download leaves the table
                                        // empty rather than holding the old rows.
                                        db.DeleteQuery("tbRouteCount", null);
                                    } catch (Exception ex) {
                                    }

                                    try {
                                        ah.GetAndStoreRouteCount(DriverId, RouteFinished);
                                    } catch (Exception ex) {
                                    }
                                }

                                if (connectionloadinghandler.isConnectionFlagTrueThenReCheck()) {
                                    try {
                                        // Reviewed entities and, below, brands are refreshed on
                                        // every start whatever the route counts say. Failures are
                                        // only logged under their own tags and never stop the
                                        // route load.
                                        ah.GetAndStoreReviewedEntities(DriverId);
                                    } catch (Exception ex) {
                                        Log.d("REVIEW_SYNC", String.valueOf(ex.getMessage()));
                                    }
                                }

                                if (connectionloadinghandler.isConnectionFlagTrueThenReCheck()) {
                                    try {
                                        ah.GetAndStoreBrandsEntities(DriverId);
                                    } catch (Exception ex) {
                                        Log.d("BRAND_SYNC", String.valueOf(ex.getMessage()));
                                    }
                                }


                                // The first column of tbRouteCount, just refilled by
                                // GetAndStoreRouteCount, is compared with the local tbRoute count
                                // taken above. When they match, the local routes are kept. For
                                // example, a stored 4 against a local 3 re-downloads both route
                                // types and routes.
                                Cursor dscurrentcount = db.RowQuery("select * from tbRouteCount;");
                                if (dscurrentcount.getInt(0) == ds.getInt(0)) {
                                } else {

                                    // Route types are refreshed before routes. Both use the same
                                    // delete-then-fetch pattern, and each is gated by its own
                                    // connection check.
                                    if (connectionloadinghandler.isConnectionFlagTrueThenReCheck()) {
                                        try {
                                            db.DeleteQuery("tbRouteType", null);
                                        } catch (Exception ex) {
                                        }

                                        try {
                                            ah.GetAndStoreRouteTypes();
                                        } catch (Exception ex) {
                                        }
                                    }
                                    if (connectionloadinghandler.isConnectionFlagTrueThenReCheck()) {
                                        try {
                                            db.DeleteQuery("tbRoute", null);
                                        } catch (Exception ex) {
                                        }
                                        try {
                                            ah.GetAndStoreRoutes(DriverId, RouteFinished);
                                        } catch (Exception ex) {
                                        }

                                    }
                                }


                            } catch (Exception ex) {
                                // Any exception from the comparison or refresh above ends up here
                                // and is only logged. The load then continues with whatever
                                // tbRoute holds, so a failed refresh still shows the routes
                                // already on the device.
                                Log.w("DriverAcitity", "Exception Message" + ex.getMessage());
                            }

                            // The count is taken again because the refresh above may have replaced
                            // tbRoute. The branch below must see the current contents.
                            ds = db.RowQuery("select count(*) from tbRoute");

                            // A count query normally yields one row. A positive count builds the
                            // list from local data. A zero count, and the no-row case further
                            // down, both download route types and routes first and then build the
                            // list.
                            if (ds.getCount() > 0) {
                                if (ds.getInt(0) > 0) {
                                    // The inner join keeps only routes whose RouteType matches a
                                    // tbRouteType row, so a route with an unknown type never
                                    // reaches the spinner. Each row supplies the template number
                                    // and the type name.
                                    ds = db.RowQuery("select RouteTemplate,RouteTypeName from tbRoute inner join tbRouteType on RouteTypeId = RouteType");

                                    // Both arrays are sized to the cursor's row count, so each
                                    // index matches one row and later one spinner position. An
                                    // empty result leaves them at length zero.
                                    RouteIds = new int[ds.getCount()];
                                    RouteTypeNames = new String[ds.getCount()];

                                    int i = 0;

                                    if (ds.getCount() > 0) {
                                        // The getCount guard above skips this loop for an empty
                                        // result, so RouteId and RouteTypeName keep their previous
                                        // values when no route rows exist.
                                        do {

                                            RouteIds[i] = ds.getInt(0);
                                            RouteTypeNames[i] = ds.getString(1);
                                            i++;
                                        } while (ds.moveToNext());

                                        // The first row becomes the default selection, which
                                        // matches the spinner's own first position once the
                                        // adapter is set.
                                        RouteId = RouteIds[0];
                                        RouteTypeName = RouteTypeNames[0];


                                    }


                                    // Views may only be changed on the main thread, so the adapter
                                    // is posted through the handler. The runnable reads
                                    // RouteTypeNames when it runs, after the loop has filled the
                                    // array.
                                    handler.post(new Runnable() {
                                        public void run() {
                                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(DriverActivity.this,
                                                    android.R.layout.simple_spinner_item, RouteTypeNames);

                                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                                            spinner.setAdapter(adapter);

                                        }
                                    });


                                } else {
                                    // This branch handles a tbRoute count of zero. Route types and
                                    // routes are downloaded first, and then the list is built from
                                    // whatever arrived.
                                    if (connectionloadinghandler.isConnectionFlagTrueThenReCheck()) {
                                        try {
                                            db.DeleteQuery("tbRouteType", null);
                                        } catch (Exception ex) {
                                        }
                                        try {
                                            ah.GetAndStoreRouteTypes();
                                        } catch (Exception ex) {
                                        }
                                    }
                                    if (connectionloadinghandler.isConnectionFlagTrueThenReCheck()) {
                                        try {
                                            db.DeleteQuery("tbRoute", null);
                                        } catch (Exception ex) {
                                        }
                                        try {
                                            ah.GetAndStoreRoutes(DriverId, RouteFinished);
                                        } catch (Exception ex) {
                                        }
                                    }

                                    // The build is wrapped in its own try. If it fails, the
                                    // spinner has no adapter, and the final check below shows the
                                    // no-routes dialog.
                                    try {
                                        ds = db.RowQuery("select RouteTemplate,RouteTypeName from tbRoute inner join tbRouteType on RouteTypeId = RouteType");

                                        RouteIds = new int[ds.getCount()];
                                        RouteTypeNames = new String[ds.getCount()];

                                        int i = 0;

                                        if (ds.getCount() > 0) {
                                            do {

                                                RouteIds[i] = ds.getInt(0);
                                                RouteTypeNames[i] = ds.getString(1);
                                                i++;
                                            } while (ds.moveToNext());

                                            RouteId = RouteIds[0];
                                            RouteTypeName = RouteTypeNames[0];


                                        }


                                        handler.post(new Runnable() {
                                            public void run() {
                                                ArrayAdapter<String> adapter = new ArrayAdapter<String>(DriverActivity.this,
                                                        android.R.layout.simple_spinner_item, RouteTypeNames);

                                                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                                                spinner.setAdapter(adapter);

                                            }
                                        });
                                    } catch (Exception ex) {
                                    }

                                }
                            } else {
                                // This branch handles a count query that returned no row. It takes
                                // the same download-then-build path as the zero-count branch.
                                if (connectionloadinghandler.isConnectionFlagTrueThenReCheck()) {
                                    try {
                                        db.DeleteQuery("tbRouteType", null);
                                    } catch (Exception ex) {
                                    }
                                    try {
                                        ah.GetAndStoreRouteTypes();
                                    } catch (Exception ex) {
                                    }
                                }
                                if (connectionloadinghandler.isConnectionFlagTrueThenReCheck()) {
                                    try {
                                        db.DeleteQuery("tbRoute", null);
                                    } catch (Exception ex) {
                                    }
                                    try {
                                        ah.GetAndStoreRoutes(DriverId, RouteFinished);
                                    } catch (Exception ex) {
                                    }
                                }

                                try {
                                    ds = db.RowQuery("select RouteTemplate,RouteTypeName from tbRoute inner join tbRouteType on RouteTypeId = RouteType");

                                    RouteIds = new int[ds.getCount()];
                                    RouteTypeNames = new String[ds.getCount()];

                                    int i = 0;

                                    if (ds.getCount() > 0) {
                                        do {

                                            RouteIds[i] = ds.getInt(0);
                                            RouteTypeNames[i] = ds.getString(1);
                                            i++;
                                        } while (ds.moveToNext());

                                        RouteId = RouteIds[0];
                                        RouteTypeName = RouteTypeNames[0];


                                    }


                                    handler.post(new Runnable() {
                                        public void run() {
                                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(DriverActivity.this,
                                                    android.R.layout.simple_spinner_item, RouteTypeNames);

                                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                                            spinner.setAdapter(adapter);

                                        }
                                    });
                                } catch (Exception ex) {
                                }


                            }

                        } catch (Exception ex) {
                            // This outer catch handles a failure of the first count query or of
                            // the branch logic. It still downloads route types and routes and
                            // tries the build once more, so even a broken local table can recover
                            // when the device is online.
                            if (connectionloadinghandler.isConnectionFlagTrueThenReCheck()) {
                                try {
                                    db.DeleteQuery("tbRouteType", null);
                                } catch (Exception ex1) {
                                }
                                try {
                                    ah.GetAndStoreRouteTypes();
                                } catch (Exception ex1) {
                                }
                            }
                            if (connectionloadinghandler.isConnectionFlagTrueThenReCheck()) {
                                try {
                                    db.DeleteQuery("tbRoute", null);
                                } catch (Exception ex1) {
                                }
                                try {
                                    ah.GetAndStoreRoutes(DriverId, RouteFinished);
                                } catch (Exception ex1) {
                                }
                            }


                            try {
                                Cursor ds = db.RowQuery("select RouteTemplate,RouteTypeName from tbRoute inner join tbRouteType on RouteTypeId = RouteType");

                                RouteIds = new int[ds.getCount()];
                                RouteTypeNames = new String[ds.getCount()];

                                int i = 0;

                                if (ds.getCount() > 0) {
                                    do {

                                        RouteIds[i] = ds.getInt(0);
                                        RouteTypeNames[i] = ds.getString(1);
                                        i++;
                                    } while (ds.moveToNext());

                                    RouteId = RouteIds[0];
                                    RouteTypeName = RouteTypeNames[0];


                                }


                                handler.post(new Runnable() {
                                    public void run() {
                                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(DriverActivity.this,
                                                android.R.layout.simple_spinner_item, RouteTypeNames);

                                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                                        spinner.setAdapter(adapter);

                                    }
                                });
                            } catch (Exception ex1) {
                            }
                        }

                        // The dialog is closed only after every branch above has finished, so it
                        // covers the downloads and the local build on all paths.
                        connectionloadinghandler.closeWaitingDialog();

                        // connectionFlag is read directly after all the steps. The error message
                        // appears when the last connection check left the flag false, even if some
                        // downloads succeeded earlier.
                        if (!connectionloadinghandler.connectionFlag)
                            connectionloadinghandler.showErrorMessage();


                        // The final UI step re-enables the controls first, so they are usable
                        // whether or not routes were found.
                        handler.post(new Runnable() {
                            public void run() {
                                EnableActivity(true);
                                boolean dialogflag = false;
                                // A missing adapter, meaning no build succeeded, and an adapter
                                // with zero entries are treated the same way. Both lead to the
                                // dialog that closes the screen.
                                if (spinner.getAdapter() == null)
                                    dialogflag = true;
                                else if (spinner.getAdapter().getCount() == 0)
                                    dialogflag = true;
                                if (dialogflag) {
                                    AlertDialog.Builder alert = new AlertDialog.Builder(DriverActivity.this);

                                    alert.setTitle("");
                                    alert.setMessage("There is no routes, Please contact Administrator.");
                                    alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            // The screen returns RESULT_OK with an empty intent
                                            // and closes. onBackPressed is overridden empty, so
                                            // dialogs like this one and the buttons are the only
                                            // ways to leave the screen.
                                            setResult(RESULT_OK, new Intent());
                                            finish();

                                        }
                                    });
                                    alert.show();
                                }

                            }
                        });

                    }
                }
            }.start();

            // The Send button only reports a count; it does not transmit anything here.
            // CountOfAllRecords returns -1 when the database fails to open, and since -1 is not
            // above zero that case shows the "No Data Left To Send" message.
            send_button.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {

                    int x = CountOfAllRecords();
                    if (x > 0) {
                        Toast.makeText(DriverActivity.this, "The number of records in db is " + x, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(DriverActivity.this, "No Data Left To Send", Toast.LENGTH_LONG).show();
                    }

                }

            });


            // The sync re-downloads nearly all reference data and rebuilds the visit list for one
            // route. It runs only when CountOfAllRecords finds nothing pending and the user
            // confirms.
            synchronize_button2.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {

                    // The pending and reviewed tables are created first, so that the tables
                    // CountOfAllRecords sizes by class name exist before it counts them.
                    createTheNewTablesIfNotExist(db);
                    try {
                        new DbHandler(getApplicationContext()).selectTable(UiData.class);
                    } catch (Exception ex) {
                    }
                    // Sync is refused while any counted row remains, because the steps below
                    // delete and refill many tables. A return value of -1 from a database that
                    // failed to open is not above zero, so the sync still proceeds in that case.
                    int x = CountOfAllRecords();
                    if (x > 0) {
                        Toast.makeText(DriverActivity.this, "There're " + x + " records haven't been sent yet...\nPleace Wait Untill send complete then try again", Toast.LENGTH_LONG).show();
                    } else {

                        // The handler is created inside onClick, which runs on the main thread, so
                        // runnables posted from the sync thread run on the UI thread.
                        final Handler handler = new Handler();
                        final ConnectionHandler connectionHandler = new ConnectionHandler(DriverActivity.this, handler);
                        final ApiHandler ah = new ApiHandler(getApplication());

                        // When the database fails to open, the click does nothing further: no
                        // dialog appears and no progress reset happens.
                        if (
                                db.open()) {

                            AlertDialog.Builder builder = new AlertDialog.Builder(DriverActivity.this);

                            // The same listener serves both dialog buttons. Only BUTTON_POSITIVE
                            // starts the sync thread, and "No" simply dismisses the dialog.
                            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:

                                            // Server steps run in a fixed order: static options,
                                            // route types, routes, per-driver entities and UI
                                            // data. The reference tables follow once a route
                                            // exists, each gated by a connection check and
                                            // followed by a progress post. The thread ends by
                                            // building tbVisit for the first route.
                                            Thread thread = new Thread(new Runnable() {


                                                public void run() {


                                                    handler.post(new Runnable() {
                                                        public void run() {
                                                            // The controls are disabled from inside the thread
                                                            // through a post, so they stay off until the final
                                                            // posted step or until the no-routes dialog closes
                                                            // the screen.
                                                            EnableActivity(false);
                                                            Toast.makeText(DriverActivity.this, "Synchronizing In Progress.....\nPlease Wait....", Toast.LENGTH_LONG).show();
                                                        }
                                                    });
                                                    if (connectionHandler.isConnectionFlagTrueThenReCheck()) {
                                                        try {
                                                            // The static options are cleared only when a
                                                            // connection exists, just before UpdateGlobalOptions
                                                            // refills them. When offline, the old options are
                                                            // kept.
                                                            db.DeleteQuery("tbStaticOption", null);
                                                        } catch (Exception ex1) {
                                                        }
                                                        try {
                                                            GlobalOptionsHandler.UpdateGlobalOptions(DriverActivity.this);
                                                        } catch (Exception ex1) {
                                                        }

                                                    }
                                                    // tbConfirmation is cleared whatever the connection
                                                    // state, so a sync started offline still removes the
                                                    // stored confirmations.
                                                    db.DeleteQuery("tbConfirmation", null);
                                                    db.open();
                                                    if (connectionHandler.isConnectionFlagTrueThenReCheck()) {


                                                        try {
                                                            // Route types come before routes, as in onCreate, so
                                                            // the join used below finds matching types for the
                                                            // new routes.
                                                            db.DeleteQuery("tbRouteType", null);
                                                        } catch (Exception ex1) {
                                                        }

                                                        try {
                                                            ah.GetAndStoreRouteTypes();
                                                        } catch (Exception ex1) {
                                                        }

                                                    }

                                                    if (connectionHandler.isConnectionFlagTrueThenReCheck()) {
                                                        try {
                                                            db.DeleteQuery("tbRoute", null);
                                                        } catch (Exception ex1) {
                                                        }

                                                        try {
                                                            ah.GetAndStoreRoutes(DriverId, RouteFinished);
                                                        } catch (Exception ex1) {
                                                        }


                                                    }

                                                    if (connectionHandler.isConnectionFlagTrueThenReCheck()) {
                                                        try {
                                                            // Reviewed entities, outlet NFC data, route comment
                                                            // reasons, offline outlet data and outlet POSM data
                                                            // are fetched in turn. A failure in one is logged
                                                            // under its own tag and does not stop the next.
                                                            ah.GetAndStoreReviewedEntities(DriverId);
                                                        } catch (Exception ex) {
                                                            Log.d("REVIEW_SYNC", String.valueOf(ex.getMessage()));
                                                        }
                                                    }

                                                    if (connectionHandler.isConnectionFlagTrueThenReCheck()) {
                                                        try {
                                                            ah.GetAndStoreOutletNfcEntities(DriverId);
                                                        } catch (Exception ex) {
                                                            Log.d("OUTLET_NFC_SYNC", String.valueOf(ex.getMessage()));
                                                        }
                                                    }

                                                    if (connectionHandler.isConnectionFlagTrueThenReCheck()) {
                                                        try {
                                                            ah.GetAndStoreRouteCommentReasons();
                                                        } catch (Exception ex) {
                                                            Log.d("ROUTE_CMT_RSNS_SYNC", String.valueOf(ex.getMessage()));
                                                        }
                                                    }

                                                    if (connectionHandler.isConnectionFlagTrueThenReCheck()) {
                                                        try {
                                                            ah.GetAndStoreOutletDataForOfflineSync(DriverId);
                                                        } catch (Exception ex) {
                                                            Log.d("OUTLET_OFFLINE_SYNC", String.valueOf(ex.getMessage()));
                                                        }
                                                    }

                                                    if (connectionHandler.isConnectionFlagTrueThenReCheck()) {
                                                        try {
                                                            ah.GetAndStoreOutletPosmOfflineSync(DriverId);
                                                        } catch (Exception ex) {
                                                            Log.d("OUTLET_POSM_SYNC", String.valueOf(ex.getMessage()));
                                                        }
                                                    }

                                                    if (connectionHandler.isConnectionFlagTrueThenReCheck()) {
                                                        try {
                                                            // UiData is emptied and refetched for this driver.
                                                            // Both parts are gated together, so when offline the
                                                            // table keeps its rows.
                                                            db.DeleteQuery("UiData", null);
                                                        } catch (Exception ex) {
                                                        }

                                                        try {
                                                            ah.GetAndStoreUiData(DriverId);
                                                        } catch (Exception ex) {
                                                        }
                                                    }
                                                    Cursor ds = null;


                                                    // Only the first route row is used, so the sync
                                                    // always works on the first route the join returns,
                                                    // whatever the spinner shows.
                                                    ds = db
                                                            .RowQuery(
                                                                    "select RouteTemplate,RouteTypeName from tbRoute inner join tbRouteType on RouteTypeId = RouteType");

                                                    // RouteTemplate is 0 when no route rows exist.
                                                    // RouteId is overwritten with it. RouteTypeName
                                                    // keeps its earlier value when there are no rows, or
                                                    // takes the first row's type otherwise.
                                                    final int RouteTemplate = ds.getCount() > 0 ? ds.getInt(0) : 0;

                                                    RouteId = RouteTemplate;
                                                    RouteTypeName = ds.getCount() > 0 ? ds.getString(1) : RouteTypeName;

                                                    // With no route rows, the spinner is cleared and the
                                                    // user is told to log in and sync again. Closing
                                                    // that dialog finishes the screen, and none of the
                                                    // reference downloads below run.
                                                    if (ds.getCount() == 0) {


                                                        try {
                                                            handler.post(new Runnable() {
                                                                public void run() {
                                                                    spinner.setAdapter(null);
                                                                }
                                                            });
                                                        } catch (Exception ex) {
                                                        }
                                                        handler.post(new Runnable() {
                                                            public void run() {


                                                                AlertDialog.Builder alert = new AlertDialog.Builder(DriverActivity.this);
                                                                alert.setTitle("");
                                                                alert.setMessage("Please Login and Synchronize to get a new Data.");
                                                                alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                                        setResult(RESULT_OK,
                                                                                new Intent());
                                                                        finish();

                                                                    }
                                                                });
                                                                alert.show();
                                                            }

                                                        });
                                                    } else {

                                                        ds.close();
                                                        handler.post(new Runnable() {
                                                            public void run() {
                                                                // Each step is followed by a progress post that adds
                                                                // 5, from 5 up to 90. Planograms and plano designs
                                                                // share the step to 95. Outlet suppliers, contracts,
                                                                // the flags and the visit build all happen before
                                                                // the final 100.
                                                                progressBar.setProgress(5);
                                                            }
                                                        });
                                                        if (connectionHandler.isConnectionFlagTrueThenReCheck()) {

                                                            try {


                                                                db.DeleteQuery("tbVisitTemplate", null);
                                                            } catch (Exception ex1) {
                                                            }
                                                            try {

                                                                // Visit templates are downloaded only for the first
                                                                // route's template. The visit build below reads them
                                                                // to create the day's visits.
                                                                ah.GetAndStoreVisitTemplateRoutes(RouteTemplate);
                                                            } catch (Exception ex1) {
                                                            }

                                                        }
                                                        handler.post(new Runnable() {
                                                            public void run() {
                                                                progressBar.setProgress(10);
                                                            }
                                                        });
                                                        if (connectionHandler.isConnectionFlagTrueThenReCheck()) {
                                                            try {
                                                                // Sub-categories, classes, suppliers, all POS
                                                                // materials, their statuses, visit statuses,
                                                                // dismiss-sales reasons, barcode reasons and
                                                                // deliverables each follow the same gated
                                                                // delete-then-fetch pattern. None of these downloads
                                                                // depends on the route.
                                                                db.DeleteQuery("tbSubCategory", null);
                                                            } catch (Exception ex1) {
                                                            }

                                                            try {
                                                                ah.GetAndStoreSubCategories();
                                                            } catch (Exception ex1) {
                                                            }

                                                        }
                                                        handler.post(new Runnable() {
                                                            public void run() {
                                                                progressBar.setProgress(15);
                                                            }
                                                        });
                                                        if (connectionHandler.isConnectionFlagTrueThenReCheck()) {
                                                            try {
                                                                db.DeleteQuery("tbClass", null);
                                                            } catch (Exception ex1) {
                                                            }
                                                            try {
                                                                ah.GetAndStoreClasses();
                                                            } catch (Exception ex1) {
                                                            }

                                                        }

                                                        handler.post(new Runnable() {
                                                            public void run() {
                                                                progressBar.setProgress(20);
                                                            }
                                                        });
                                                        if (connectionHandler.isConnectionFlagTrueThenReCheck()) {
                                                            try {
                                                                db.DeleteQuery("tbSupplier", null);
                                                            } catch (Exception ex1) {
                                                            }
                                                            try {
                                                                ah.GetAndStoreSuppliers();
                                                            } catch (Exception ex1) {
                                                            }

                                                        }
                                                        handler.post(new Runnable() {
                                                            public void run() {
                                                                progressBar.setProgress(25);
                                                            }
                                                        });
                                                        if (connectionHandler.isConnectionFlagTrueThenReCheck()) {
                                                            try {
                                                                db.DeleteQuery("tbAllPOSMaterial", null);
                                                            } catch (Exception ex1) {
                                                            }
                                                            try {

                                                                ah.GetAndStoreAllPOSMaterials();
                                                            } catch (Exception ex1) {
                                                            }

                                                        }

                                                        handler.post(new Runnable() {
                                                            public void run() {
                                                                progressBar.setProgress(30);
                                                            }
                                                        });
                                                        if (connectionHandler.isConnectionFlagTrueThenReCheck()) {
                                                            try {
                                                                db.DeleteQuery("tbPOSMaterialStatus", null);
                                                            } catch (Exception ex1) {
                                                            }
                                                            try {
                                                                ah.GetAndStorePOSMaterialStatuses();
                                                            } catch (Exception ex1) {
                                                            }

                                                        }
                                                        handler.post(new Runnable() {
                                                            public void run() {
                                                                progressBar.setProgress(35);
                                                            }
                                                        });
                                                        if (connectionHandler.isConnectionFlagTrueThenReCheck()) {
                                                            try {
                                                                db.DeleteQuery("tbVisitStatus", null);
                                                            } catch (Exception ex1) {
                                                            }
                                                            try {

                                                                ah.GetAndStoreVisitStatuses();
                                                            } catch (Exception ex1) {
                                                            }

                                                        }
                                                        handler.post(new Runnable() {
                                                            public void run() {
                                                                progressBar.setProgress(40);
                                                            }
                                                        });
                                                        if (connectionHandler.isConnectionFlagTrueThenReCheck()) {
                                                            try {


                                                                db.DeleteQuery("tbDismissSalesReason", null);
                                                            } catch (Exception ex1) {
                                                            }
                                                            try {
                                                                ah.GetAndStoreDismissSalesReasons();
                                                            } catch (Exception ex1) {
                                                            }

                                                        }
                                                        handler.post(new Runnable() {
                                                            public void run() {
                                                                progressBar.setProgress(45);
                                                            }
                                                        });
                                                        if (connectionHandler.isConnectionFlagTrueThenReCheck()) {
                                                            try {


                                                                db.DeleteQuery("tbBarcodeReason", null);
                                                            } catch (Exception ex1) {
                                                            }
                                                            try {

                                                                ah.GetAndStoreBarcodeReasons();
                                                            } catch (Exception ex1) {
                                                            }


                                                        }
                                                        handler.post(new Runnable() {
                                                            public void run() {
                                                                progressBar.setProgress(50);
                                                            }
                                                        });
                                                        if (connectionHandler.isConnectionFlagTrueThenReCheck()) {
                                                            try {


                                                                db.DeleteQuery("tbDeliverable", null);
                                                            } catch (Exception ex1) {
                                                            }
                                                            try {

                                                                ah.GetAndStoreDeliverables();
                                                            } catch (Exception ex1) {
                                                            }

                                                        }
                                                        handler.post(new Runnable() {
                                                            public void run() {
                                                                progressBar.setProgress(55);
                                                            }
                                                        });

                                                        // This query finds the open route (RouteEndingDate
                                                        // is null) for the first template, the logged-in
                                                        // driver and the current type name. The type name is
                                                        // passed through sqlEscapeString so that any quote
                                                        // in it stays inside the literal. The RouteId it
                                                        // returns feeds the visit-start and visual
                                                        // downloads.
                                                        Cursor ds2 = db
                                                                .RowQuery("select RouteId from tbRoute inner join tbRouteType on RouteType = RouteTypeId where RouteTemplate = "
                                                                        + RouteTemplate
                                                                        + " and RouteDriver = "
                                                                        + LoginActivity.Driver.DriverId
                                                                        + " and RouteEndingDate is null and RouteTypeName = "
                                                                        + DatabaseUtils.sqlEscapeString(RouteTypeName));

                                                        // Visit starts are refreshed only when an open route
                                                        // row was found. Otherwise the old tbVisitStart rows
                                                        // are left in place.
                                                        if (ds2.getCount() != 0) {
                                                            if (connectionHandler.isConnectionFlagTrueThenReCheck()) {
                                                                try {


                                                                    db.DeleteQuery("tbVisitStart", null);
                                                                } catch (Exception ex1) {
                                                                }
                                                                try {
                                                                    ah.GetAndStoreVisitStarts(ds2.getInt(0));
                                                                } catch (Exception ex1) {
                                                                }

                                                            }
                                                        }
                                                        handler.post(new Runnable() {
                                                            public void run() {
                                                                progressBar.setProgress(60);
                                                            }
                                                        });
                                                        if (connectionHandler.isConnectionFlagTrueThenReCheck()) {
                                                            try {


                                                                db.DeleteQuery("tbVisual", null);
                                                            } catch (Exception ex1) {
                                                            }
                                                            try {

                                                                // The visuals download reads ds2 without checking
                                                                // its count. When ds2 has no row, that read fails
                                                                // inside this try, so tbVisual stays empty after the
                                                                // delete above.
                                                                ah.GetAndStoreVisuals(ds2.getInt(0));
                                                            } catch (Exception ex1) {
                                                            }

                                                        }
                                                        ds2.close();
                                                        handler.post(new Runnable() {
                                                            public void run() {
                                                                progressBar.setProgress(65);
                                                            }
                                                        });

                                                        if (connectionHandler.isConnectionFlagTrueThenReCheck()) {
                                                            try {
                                                                db.DeleteQuery("tbVisualPOSMaterial", null);
                                                            } catch (Exception ex1) {
                                                            }
                                                            try {
                                                                // Only the first VisualId is used to fetch visual
                                                                // POS materials. When tbVisual is empty, the fetch
                                                                // is skipped and tbVisualPOSMaterial stays empty
                                                                // after the delete.
                                                                Cursor VisualId = db
                                                                        .RowQuery("select VisualId from tbVisual");
                                                                int VisualCount = VisualId.getCount();
                                                                // read the id before the cursor is closed
                                                                int VisualId1 = VisualCount > 0 ? VisualId.getInt(0) : 0;
                                                                VisualId.close();
                                                                if (VisualCount > 0) {
                                                                    ah.GetAndStoreVisualPOSMaterials(VisualId1);
                                                                }
                                                            } catch (Exception ex1) {
                                                            }

                                                        }
                                                        handler.post(new Runnable() {
                                                            public void run() {
                                                                progressBar.setProgress(70);
                                                            }
                                                        });
                                                        if (connectionHandler.isConnectionFlagTrueThenReCheck()) {
                                                            try {
                                                                // Cigarettes, all cigarettes, outlets, outlet POS
                                                                // materials, planograms, plano designs, outlet
                                                                // suppliers and contracts are refreshed next.
                                                                // Outlets, outlet POS materials and contracts must
                                                                // be in place before the visit build, because the
                                                                // visual and rental inserts join against them.
                                                                db.DeleteQuery("tbCigarettes", null);
                                                            } catch (Exception ex1) {
                                                            }
                                                            try {
                                                                ah.GetAndStoreCigarettes();
                                                            } catch (Exception ex1) {
                                                            }


                                                        }
                                                        handler.post(new Runnable() {
                                                            public void run() {
                                                                progressBar.setProgress(75);
                                                            }
                                                        });
                                                        if (connectionHandler.isConnectionFlagTrueThenReCheck()) {
                                                            try {
                                                                db.DeleteQuery("tbAllCigarettes", null);
                                                            } catch (Exception ex1) {
                                                            }
                                                            try {
                                                                ah.GetAndStoreAllCigarettes();
                                                            } catch (Exception ex1) {
                                                            }

                                                        }
                                                        handler.post(new Runnable() {
                                                            public void run() {
                                                                progressBar.setProgress(80);
                                                            }
                                                        });
                                                        if (connectionHandler.isConnectionFlagTrueThenReCheck()) {
                                                            try {

                                                                db.DeleteQuery("tbOutlet", null);
                                                            } catch (Exception ex1) {
                                                            }

                                                            try {

                                                                // Outlets, outlet POS materials and contracts are
                                                                // fetched by the logged-in driver's zone, while
                                                                // outlet suppliers are fetched by the driver's id.
                                                                ah.GetAndStoreOutlets(LoginActivity.Driver.DriverZone);
                                                            } catch (Exception ex1) {
                                                            }

                                                        }
                                                        handler.post(new Runnable() {
                                                            public void run() {
                                                                progressBar.setProgress(85);
                                                            }
                                                        });
                                                        if (connectionHandler.isConnectionFlagTrueThenReCheck()) {
                                                            try {
                                                                db.DeleteQuery("tbOutletPOSMaterial", null);

                                                            } catch (Exception ex1) {
                                                            }

                                                            try {
                                                                ah.GetAndStoreOutletPOSMaterials(LoginActivity.Driver.DriverZone);
                                                            } catch (Exception ex1) {
                                                            }


                                                        }
                                                        handler.post(new Runnable() {
                                                            public void run() {
                                                                progressBar.setProgress(90);
                                                            }
                                                        });
                                                        if (connectionHandler.isConnectionFlagTrueThenReCheck()) {
                                                            try {
                                                                db.DeleteQuery("tbPlanogram", null);
                                                            } catch (Exception ex1) {
                                                            }
                                                            try {
                                                                ah.GetAndStorePlanograms();
                                                            } catch (Exception ex1) {
                                                            }


                                                        }
                                                        if (connectionHandler.isConnectionFlagTrueThenReCheck()) {
                                                            try {
                                                                db.DeleteQuery("tbPlanoDesign", null);
                                                            } catch (Exception ex1) {
                                                            }
                                                            try {
                                                                ah.GetAndStorePlanoDesigns();
                                                            } catch (Exception ex1) {
                                                            }


                                                        }
                                                        handler.post(new Runnable() {
                                                            public void run() {
                                                                progressBar.setProgress(95);
                                                            }
                                                        });
                                                        if (connectionHandler.isConnectionFlagTrueThenReCheck()) {
                                                            try {
                                                                db.DeleteQuery("tbOutletSupplier", null);
                                                            } catch (Exception ex1) {
                                                            }

                                                            try {

                                                                ah.GetAndStoreOutletSupplier(LoginActivity.Driver.DriverId);
                                                            } catch (Exception ex1) {
                                                            }

                                                        }
                                                        if (connectionHandler.isConnectionFlagTrueThenReCheck()) {
                                                            try {
                                                                db.DeleteQuery("tbContract", null);
                                                            } catch (Exception ex1) {
                                                            }

                                                            try {
                                                                ah.GetAndStoreContracts(LoginActivity.Driver.DriverZone);
                                                            } catch (Exception ex1) {
                                                            }

                                                        }

                                                        // The flags come from the selected route type. Only
                                                        // a value of exactly 1 sets a flag, and any other
                                                        // value gives 0. For example, columns (1, 0) give
                                                        // VisualFlag 1 and RentalFlag 0, so the visual
                                                        // insert is chosen below.
                                                        ds = db
                                                                .RowQuery("select RouteTypeVisuals,RouteTypeRental from tbRouteType where RouteTypeName = "
                                                                        + DatabaseUtils.sqlEscapeString(RouteTypeName));
                                                        if (ds.getInt(0) == 1) {
                                                            VisualFlag = 1;
                                                        } else {
                                                            VisualFlag = 0;
                                                        }

                                                        if (ds.getInt(1) == 1) {
                                                            RentalFlag = 1;
                                                        } else {
                                                            RentalFlag = 0;
                                                        }
                                                        ds.close();

                                                        // This yyyyMMdd string becomes the suffix of new
                                                        // visit ids. The date column of tbVisit uses the
                                                        // separate yyyy/MM/dd form requested in each insert.
                                                        String NowDateStr = db.getDateTime("yyyyMMdd");
                                                        // routeIdSelected stays 0 when the query below finds
                                                        // no open route. The visit download and the visit
                                                        // count then both use route 0.
                                                        int routeIdSelected = 0;
                                                        try {
                                                            ds = db.RowQuery("select RouteId from tbRoute inner join tbRouteType on RouteType = RouteTypeId where RouteTemplate = " + RouteId + " and RouteDriver = " + DriverId + " and RouteEndingDate is null and RouteTypeName = " + DatabaseUtils.sqlEscapeString(RouteTypeName));
                                                            routeIdSelected = ds.getInt(0);
                                                            Log.w("DriverActivity", "routeIdSelected:" + routeIdSelected);
                                                        } catch (Exception ex) {
                                                        }
                                                        ds.close();


                                                        if (connectionHandler.isConnectionFlagTrueThenReCheck()) {
                                                            try {
                                                                db.DeleteQuery("tbVisit", null);
                                                            } catch (Exception ex1) {
                                                            }
                                                            try {
                                                                // Server visits for this driver and route replace
                                                                // the local tbVisit only when a connection exists.
                                                                // When offline, the existing visits are kept and
                                                                // checked below.
                                                                ah.GetAndStoreVisit(LoginActivity.Driver.DriverId, routeIdSelected);
                                                            } catch (Exception ex1) {
                                                            }

                                                        }


                                                        int size = 0;

                                                        // The count decides the build mode. Zero visits for
                                                        // the selected route means the full list is created
                                                        // for today, and any other count means only missing
                                                        // templates are added.
                                                        ds = db.RowQuery("select count(*) from tbVisit where VisitRoute = " + routeIdSelected);

                                                        size = ds.getInt(0);

                                                        Log.w("DriverActivity", "tbVisitsize:" + size);
                                                        ds.close();
                                                        // With no visits for this route, one visit is
                                                        // created per qualifying template, with an id of
                                                        // 'V', the template id, 'D' and today's yyyyMMdd.
                                                        // Template 42 gives "V42D" followed by the eight
                                                        // date digits.
                                                        if (size == 0) {

                                                            if (VisualFlag == 1) {

                                                                // In the visual mode, only templates whose outlet
                                                                // has a POS material also listed in
                                                                // tbVisualPOSMaterial get a visit. Each new row
                                                                // carries the outlet, the driver, today's date, the
                                                                // selected route and the template sequence, with the
                                                                // other columns blank, 1 or 0.
                                                                db.RowQuery(
                                                                        "insert into tbVisit select 'V' ||  VisitTemplateId || 'D' || '"
                                                                                + NowDateStr
                                                                                + "',VisitTemplateOutlet,"
                                                                                + DriverId
                                                                                + ",'"
                                                                                + db.getDateTime("yyyy/MM/dd")
                                                                                + "','','',1,'','','','','','',"
                                                                                + routeIdSelected
                                                                                + ",VisitTemplateSequence,0,0 from tbVisitTemplate inner join tbOutlet on OutletId = VisitTemplateOutlet "
                                                                                + "inner join tbOutletPOSMaterial on OutletPOSmaterialOutlet = OutletId "
                                                                                + "inner join tbVisualPOSMaterial on VisualPOSMaterialPOSMaterial = OutletPOSMaterialPOSMaterial "
                                                                                + "where VisitTemplateRoute = "
                                                                                + RouteId).close();

                                                            } else if (RentalFlag == 1) {

                                                                // In the rental mode, only templates whose outlet
                                                                // has a tbContract row with ContractExist = 1 get a
                                                                // visit. The row layout is the same as in the other
                                                                // inserts.
                                                                db.RowQuery(
                                                                        "insert into tbVisit select 'V' ||  VisitTemplateId || 'D' || '"
                                                                                + NowDateStr
                                                                                + "',VisitTemplateOutlet,"
                                                                                + DriverId
                                                                                + ",'"
                                                                                + db.getDateTime("yyyy/MM/dd")
                                                                                + "','','',1,'','','','','','',"
                                                                                + routeIdSelected
                                                                                + ",VisitTemplateSequence,0,0 from tbVisitTemplate inner join tbOutlet on OutletId = VisitTemplateOutlet "
                                                                                + "inner join tbContract on ContractOutlet = OutletId "
                                                                                + "where ContractExist = 1 and VisitTemplateRoute = "
                                                                                + RouteId).close();

                                                            } else {

                                                                // When neither flag is set, every template of the
                                                                // route gets a visit, with no join against outlets,
                                                                // POS materials or contracts.
                                                                db.RowQuery(
                                                                        "insert into tbVisit select 'V' ||  VisitTemplateId || 'D' || '"
                                                                                + NowDateStr
                                                                                + "',VisitTemplateOutlet,"
                                                                                + DriverId
                                                                                + ",'"
                                                                                + db.getDateTime("yyyy/MM/dd")
                                                                                + "','','',1,'','','','','','',"
                                                                                + routeIdSelected
                                                                                + ",VisitTemplateSequence,0,0 from tbVisitTemplate "
                                                                                + "where VisitTemplateRoute = "
                                                                                + RouteId).close();

                                                            }
                                                        }//end if size==0
                                                        else {

                                                            // When visits already exist, the date is taken from
                                                            // the first stored visit id rather than from today.
                                                            // Added visits therefore keep the same date suffix
                                                            // as the existing ones.
                                                            ds = db.RowQuery("select VisitId from tbvisit where visitroute = " + routeIdSelected);

                                                            String VisitId = ds.getString(0);
                                                            Log.w("DriverActivity", "Visist id=" + VisitId);

                                                            // visit ids look like 'V<template>D<date>'
                                                            String DateInVisitId = ds.getString(0).split("D")[1];
                                                            ds.close();

                                                            Cursor VisitCountDs, NewVisitTemplateDs;

                                                            // Every template of the route is listed so that each
                                                            // one can be checked for an existing visit carrying
                                                            // the stored date.
                                                            NewVisitTemplateDs = db.RowQuery("select VisitTemplateId,VisitTemplateSequence from tbvisittemplate where VisitTemplateRoute = " + RouteId);

                                                            Cursor dr = NewVisitTemplateDs;

                                                            int visitIDCount = -1;
                                                            Log.w("DriverActivity", "NewVisitTemplatecount=" + dr.getCount());
                                                            // The loop reads the current row before advancing.
                                                            // It relies on RowQuery returning a cursor already
                                                            // on its first row, as every read in this class
                                                            // does, and runs only when the route has templates.
                                                            if (dr.getCount() > 0) do {
                                                                // The expected id is rebuilt in SQL and counted. For
                                                                // example, templates 1, 2 and 3 with stored V1D… and
                                                                // V2D… give counts 1, 1 and 0, so only template 3 is
                                                                // inserted below.
                                                                VisitCountDs = db.RowQuery("select count(*) from tbvisit where visitid = 'V' ||  " + dr.getInt(0) + " || 'D' || " + DatabaseUtils.sqlEscapeString(DateInVisitId));

                                                                visitIDCount = VisitCountDs.getInt(0);

                                                                VisitCountDs.close();


                                                                // Only templates without a visit are inserted, using
                                                                // the same three modes as the fresh build but
                                                                // limited to one VisitTemplateId and using the
                                                                // stored date string.
                                                                if (visitIDCount == 0) {

                                                                    if (VisualFlag == 1) {

                                                                        db.RowQuery(
                                                                                "insert into tbVisit select 'V' ||  VisitTemplateId || 'D' || "
                                                                                        + DatabaseUtils.sqlEscapeString(DateInVisitId)
                                                                                        + ",VisitTemplateOutlet,"
                                                                                        + DriverId
                                                                                        + ",'"
                                                                                        + db.getDateTime("yyyy/MM/dd")
                                                                                        + "','','',1,'','','','','','',"
                                                                                        + routeIdSelected
                                                                                        + ",VisitTemplateSequence,0,0 from tbVisitTemplate inner join tbOutlet on OutletId = VisitTemplateOutlet "
                                                                                        + "inner join tbOutletPOSMaterial on OutletPOSmaterialOutlet = OutletId "
                                                                                        + "inner join tbVisualPOSMaterial on VisualPOSMaterialPOSMaterial = OutletPOSMaterialPOSMaterial "
                                                                                        + "where VisitTemplateRoute = "
                                                                                        + RouteId
                                                                                        + " and VisitTemplateId = "
                                                                                        + dr.getInt(0)).close();

                                                                    } else if (RentalFlag == 1) {

                                                                        db.RowQuery(
                                                                                "insert into tbVisit select 'V' ||  VisitTemplateId || 'D' || "
                                                                                        + DatabaseUtils.sqlEscapeString(DateInVisitId)
                                                                                        + ",VisitTemplateOutlet,"
                                                                                        + DriverId
                                                                                        + ",'"
                                                                                        + db.getDateTime("yyyy/MM/dd")
                                                                                        + "','','',1,'','','','','','',"
                                                                                        + routeIdSelected
                                                                                        + ",VisitTemplateSequence,0,0 from tbVisitTemplate inner join tbOutlet on OutletId = VisitTemplateOutlet "
                                                                                        + "inner join tbContract on ContractOutlet = OutletId "
                                                                                        + "where ContractExist = 1 and VisitTemplateRoute = "
                                                                                        + RouteId
                                                                                        + " and VisitTemplateId = "
                                                                                        + dr.getInt(0)).close();

                                                                    } else {

                                                                        db.RowQuery(
                                                                                "insert into tbVisit select 'V' ||  VisitTemplateId || 'D' || "
                                                                                        + DatabaseUtils.sqlEscapeString(DateInVisitId)
                                                                                        + ",VisitTemplateOutlet,"
                                                                                        + DriverId
                                                                                        + ",'"
                                                                                        + db.getDateTime("yyyy/MM/dd")
                                                                                        + "','','',1,'','','','','','',"
                                                                                        + routeIdSelected
                                                                                        + ",VisitTemplateSequence,0,0 from tbVisitTemplate "
                                                                                        + "where VisitTemplateRoute = "
                                                                                        + RouteId
                                                                                        + " and VisitTemplateId = "
                                                                                        + dr.getInt(0)).close();

                                                                    }

                                                                }

                                                            }
                                                            while (dr.moveToNext());

                                                            // dr and NewVisitTemplateDs refer to the same
                                                            // cursor, so both close calls release that one
                                                            // cursor.
                                                            dr.close();
                                                            NewVisitTemplateDs.close();

                                                        } //end else

                                                        // The final step runs on the UI thread. It sets
                                                        // progress to 100, re-enables the controls, rebuilds
                                                        // the route arrays from the refreshed tables and
                                                        // then reports success or failure.
                                                        handler.post(new Runnable() {
                                                            public void run() {
                                                                progressBar.setProgress(100);

                                                                EnableActivity(true);
                                                                AlertDialog.Builder alert = new AlertDialog.Builder(DriverActivity.this);

                                                                alert.setTitle("Sync Completed");
                                                                alert.setPositiveButton("OK", null);
                                                                // The arrays are rebuilt here, on the UI thread,
                                                                // right before the new adapter is set. This keeps
                                                                // the spinner positions and the arrays that the
                                                                // listener indexes in step.
                                                                Cursor cursor = db.RowQuery("select RouteTemplate,RouteTypeName from tbRoute inner join tbRouteType on RouteTypeId = RouteType");

                                                                RouteIds = new int[cursor.getCount()];
                                                                RouteTypeNames = new String[cursor.getCount()];
                                                                int index = 0;
                                                                if (cursor.getCount() > 0) {
                                                                    do {

                                                                        RouteIds[index] = cursor.getInt(0);
                                                                        RouteTypeNames[index] = cursor.getString(1);
                                                                        index++;
                                                                    } while (cursor.moveToNext());

                                                                    RouteId = RouteIds[0];
                                                                    RouteTypeName = RouteTypeNames[0];
                                                                    cursor.close();
                                                                }

                                                                ArrayAdapter<String> adapter = new ArrayAdapter<String>(DriverActivity.this,
                                                                        android.R.layout.simple_spinner_item, RouteTypeNames);

                                                                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                                                                // The adapter is set to null first and then to the
                                                                // new adapter, so the spinner fully replaces its
                                                                // list even when the new contents match the old.
                                                                spinner.setAdapter(null);
                                                                spinner.setAdapter(adapter);

                                                                // The sync counts as successful only when the
                                                                // connection flag is still true and at least one
                                                                // route exists. Otherwise the whole tbVisit table is
                                                                // deleted, so a later sync finds zero visits and
                                                                // takes the fresh-build path.
                                                                if (connectionHandler.connectionFlag && RouteIds.length > 0) {
                                                                    alert.setMessage("Sync has been successfully completed");
                                                                } else {
                                                                    alert.setMessage("Synchronization failed, please try again..");
                                                                    Log.e("DriverActivity", "Synchronization failed");
                                                                    db.DeleteTable("tbVisit");

                                                                }
                                                                alert.show();
                                                                if (!connectionHandler.connectionFlag)
                                                                    connectionHandler.showErrorMessage();
                                                            }
                                                        });
                                                    }

                                                }
                                            });

                                            thread.start();


                                    }
                                }


                            };
                            // Nothing is fetched until the user confirms, because choosing Yes
                            // deletes and refills many tables.
                            builder.setMessage("Are you sure you want to Receive the new Data?.").setPositiveButton("Yes", dialogClickListener).setNegativeButton("No", dialogClickListener).show();


                            // The progress bar is reset when the dialog appears, before the user
                            // answers, so a new run starts from 0 and not from the last run's
                            // value.
                            progressBar.setProgress(0);
                        }
                    }
                }
            });

            Button startroute_button3 = (Button) findViewById(R.id.driverstartroute_button3);

            startroute_button3.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(),
                            RouteActivity.class);
                    // RouteActivity is started with request code 0. It can read the chosen route
                    // from the public static RouteId and RouteTypeName without any intent extras.
                    startActivityForResult(intent, 0);

                }

            });


            logout_button.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // The stored login is removed before finishing, so the next start requires
                    // signing in again.
                    GlobalHelper.deleteLoginInfo(DriverActivity.this);
                    finish();
                }
            });


            Button turnoff_button5 = (Button) findViewById(R.id.driverturnoff_button5);


            turnoff_button5.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {

                    // clearPackagePreferredActivities removes any default-app choice held by this
                    // package, such as being the home screen. The CATEGORY_HOME intent then lets
                    // the system open its home screen or a chooser before this activity finishes.
                    getPackageManager().clearPackagePreferredActivities(getPackageName());

                    Intent i = new Intent();
                    i.setAction(Intent.ACTION_MAIN);
                    i.addCategory(Intent.CATEGORY_HOME);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    finish();
                }
            });

            findViewById(R.id.driverstartroute_button7).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the confirmations screen through its static start helper.
                    ConfirmationButtonsActivity.start(DriverActivity.this);
                }
            });

        }

        // The listener is attached even when the database failed to open. It only runs once an
        // adapter exists, which happens only after RouteIds and RouteTypeNames have been filled.
        spinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view,
                                               int position, long id) {
                        // The position indexes both parallel arrays. They are always rebuilt
                        // together with the adapter, so the selected type name and template number
                        // come from the same row.
                        RouteId = RouteIds[position];
                        RouteTypeName = RouteTypeNames[position];

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }

                });
        // Permissions are checked on every creation, after all listeners are attached, so a denied
        // request still leaves the screen built until the result handler finishes it.
        GrantPermissions();
    }


    /**
     * Request code matched by onRequestPermissionsResult for the storage-only request.
     */
    public static final int MY_PERMISSIONS_REQUEST_STORAGE = 6262;

    private void GrantStoragePermission() {
        Log.d("TMR", "Checking for Storage Permission..");
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            Log.d("TMR", "Storage Permission is not granted, requesting permission..");
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Toast.makeText(this, "Storage permission is highly required!, please make sure it is granted!", Toast.LENGTH_LONG).show();
                finish();
            }
            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_REQUEST_STORAGE);
        } else {
            Log.d("TMR", "Storage Permission is already granted..");
        }
    }

    /**
     * Request code for the combined location and storage request made by GrantPermissions.
     */
    public static final int MY_PERMISSIONS_REQUEST_GPS = 326;

    /**
     * Requests fine location and external storage together unless both are already granted. One
     * ungranted permission is enough to re-request both, and the result arrives in
     * onRequestPermissionsResult under MY_PERMISSIONS_REQUEST_GPS.
     */
    private void GrantPermissions() {
        Log.d("TMR", "Checking for GPS Permission..");
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            Log.d("TMR", "GPS Permission is already granted..");
        } else {
            Log.d("TMR", "Permissions is not granted, requesting permission..");
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.ACCESS_FINE_LOCATION)) {

            }
            // The two permissions are requested in one call, and the grant results come back in
            // the same order: fine location at index 0 and storage at index 1.
            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_REQUEST_GPS);
        }
    }

    /**
     * Each request code is handled on its own, and any other code is ignored. A denial shows a
     * toast and finishes the screen, while a grant does nothing further.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_GPS: {
                // Only grantResults[0] is checked, which for the combined request is fine
                // location. An empty array, returned when the request is interrupted, is treated
                // as a denial and closes the screen.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    Toast.makeText(this, "Location permission is required for some processes, please make sure it is granted!", Toast.LENGTH_LONG).show();
                    finish();
                }
                return;
            }
            case MY_PERMISSIONS_REQUEST_STORAGE: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    Toast.makeText(this, "Storage permission is highly required, please make sure it is granted!", Toast.LENGTH_LONG).show();
                    finish();
                }
                return;
            }
        }
    }

    private void syncAllIfFirstTime() {
        boolean synced = getPreferences(MODE_PRIVATE).getBoolean(KEY_SYNC_ON_FIRST_INSTALL, false);
        if (!synced) {
            synchronize_button2.post(new Runnable() {
                @Override
                public void run() {

                    synchronize_button2.performClick();
                }
            });
            getPreferences(MODE_PRIVATE).edit().putBoolean(KEY_SYNC_ON_FIRST_INSTALL, true).apply();
        }
    }

    /**
     * Creates, through DbHandler, each pending, reviewed, NFC, mini-model and POSM-holder table
     * when it is missing. The sync click calls it before counting, so the pending tables summed by
     * CountOfAllRecords exist.
     */
    private void createTheNewTablesIfNotExist(DbHandler dbHandler) {
        dbHandler.createTblPendingPosmIfNotExists();
        dbHandler.createTblPendingContractIfNotExists();
        dbHandler.createTblPendingDeactivatedIfNotExist();
        dbHandler.createTblPendingOutletRatingIfNotExists();
        dbHandler.createTblPendingPosmDestructionIfNotExists();
        dbHandler.createTblPendingPosmExchangeSingleIfNotExists();
        dbHandler.createTblReviewedPosmIfNotExist();
        dbHandler.createTblReviewedContractsIfNotExist();
        dbHandler.createTblReviewedDeactivatedOutletIfNotExist();
        dbHandler.createTblReviewedOutletsIfNotExists();
        dbHandler.createTblReviewedOutletPosmsIfNotExists();
        dbHandler.createTblReviewedPosmDestructionIfNotExists();
        dbHandler.createTblReviewedPosmExchangeSingleIfNotExists();
        dbHandler.createTblOutletNfcIfNotExist();
        dbHandler.createTblPendingOutletNfcIfNotExist();
        dbHandler.createTblOutletMiniModelIfNotExist();
        dbHandler.createTblOutletPosmHolderIfNotExists();
    }

    /**
     * Returns the total row count of every table that holds data waiting to leave the device. It
     * returns -1 when the database fails to open. Callers treat any value of zero or below as
     * nothing pending.
     */
    int CountOfAllRecords() {
        int x = -1;

        // A fresh DbHandler is opened for each count, independent of the one shared by onCreate
        // and the sync thread.
        DbHandler db = new DbHandler(this);

        if (db.open()) {
            // The sizes are simply added together. For example, 2 rows in tbComment and 3 in
            // tbImage with all others empty give 5. The last six tables are named by their model
            // classes' simple names.
            x = db.sizeOfTable("tbComment")
                    + db.sizeOfTable("tbConfirmationAprove")
                    + db.sizeOfTable("tbNewOutlet")
                    + db.sizeOfTable("tbOutletCategoryUpdate")
                    + db.sizeOfTable("tbDeletedPOSMaterial")
                    + db.sizeOfTable("tbNewPOSMaterial")
                    + db.sizeOfTable("tbRouteWorking")
                    + db.sizeOfTable("tbDeletedOutlet")
                    + db.sizeOfTable("tbImage")
                    + db.sizeOfTable("tbStockQuantity")
                    + db.sizeOfTable("tbPOSMaterialVisit")
                    + db.sizeOfTable("tbDelivery")
                    + db.sizeOfTable("tbSales")
                    + db.sizeOfTable("tbDismissSales")
                    + db.sizeOfTable("tbVisibility")
                    + db.sizeOfTable("tbPOSImage")
                    + db.sizeOfTable("Outlet")
                    + db.sizeOfTable("CompanyPosm")
                    + db.sizeOfTable("tbVisitPush")
                    + db.sizeOfTable(tblPendingPosm.class.getSimpleName())
                    + db.sizeOfTable(tblPendingContract.class.getSimpleName())
                    + db.sizeOfTable(tblPendingDeactivatedOutlet.class.getSimpleName())
                    + db.sizeOfTable(tblPendingPosmDestruction.class.getSimpleName())
                    + db.sizeOfTable(tblPendingPosmExchangeSingle.class.getSimpleName())
                    + db.sizeOfTable(tblPendingOutletNFC.class.getSimpleName());


        }
        return x;
    }

    /**
     * Back is swallowed: super is not called, so the screen closes only through logout, turn-off,
     * the no-routes dialogs or a permission denial.
     */
    public void onBackPressed() {

    }

    /**
     * Toggles every control that could start work or change the route: send, sync, start route,
     * confirmations, logout, turn-off, requests and the route spinner. It must run on the UI
     * thread, which is why the threads post their calls to it.
     */
    void EnableActivity(boolean flag) {
        findViewById(R.id.driversend_button).setEnabled(flag);

        findViewById(R.id.driversynchronize_button2).setEnabled(flag);
        findViewById(R.id.driverstartroute_button3).setEnabled(flag);
        findViewById(R.id.driverstartroute_button7).setEnabled(flag);
        findViewById(R.id.driverlogout_button4).setEnabled(flag);

        findViewById(R.id.driverturnoff_button5).setEnabled(flag);
        findViewById(R.id.driver_buttons_b_put_request).setEnabled(flag);
        findViewById(R.id.driver_spinner).setEnabled(flag);
    }

    /**
     * Opens the requests screen through its static start helper. It is the target for the request
     * button, which EnableActivity also enables and disables.
     */
    public void driver_buttons_b_put_request_click(View view) {
        RequestButtonsActivity.start(this);
    }
}
