/*
 * Shows the driver's current route as a table of visits and lets the driver close every unvisited
 * outlet in a chosen range of sequence numbers at once. onCreate finds the views, fills the reason
 * spinner and calls tableload. tableload finds the open route and reads its visits. It builds the
 * table rows on a background thread and then sets minSequence and maxSequence, which bound the
 * from and to fields. The close button asks for confirmation and checks GPS. It then copies the
 * unvisited visits in the range into tbVisitPush, marks them visited in tbVisit, records the route
 * as ended when nothing is left open, and reloads the table.
 */
package com.quatatra.jti.app;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.Util.Helper;
import com.quatatra.jti.app.Handler.DbHandler;
import com.quatatra.jti.app.Handler.GPSHandler;
import com.quatatra.jti.app.census.models.datebase.tblRouteCommentReason;

import java.util.ArrayList;
import java.util.List;

public class ViewRouteActivity extends MainActivity {

    /**
     * The first child of this table is the header row, which tableload keeps across reloads.
     */
    TableLayout routetable;
    /**
     * Bounds of the unvisited sequences on the route, -1 until tableload's background thread sets
     * them; the clamping listeners and arrow buttons read them on the main thread.
     */
    int minSequence = -1;
    int maxSequence = -1;
    EditText fromnumber_editText;
    EditText tonumber_editText1;
    Button fromup_button;
    Button fromdown_button;
    Button toup_button;
    EditText visitposcomment_editText3;
    /**
     * The last tapped row, kept so its highlight can be cleared when another row is tapped.
     */
    View privouscheckedrow;
    /**
     * Read from DriverActivity's static fields when the activity object is created; they choose
     * which query tableload runs and which route is looked up.
     */
    int VisualFlag = DriverActivity.VisualFlag;
    int RentalFlag = DriverActivity.RentalFlag;
    int RouteTemplateId = DriverActivity.RouteId;
    String RouteTypeName = DriverActivity.RouteTypeName;
    boolean isShortVisit;
    /**
     * Set by the close button; the row-building thread checks it before each row and stops.
     */
    boolean closeflage = false;
    LinearLayout lin_route_comment_reason, lin_comment;
    Spinner route_reason;
    /**
     * Spinner positions index this list directly; position 0 is the NO_COMMENT placeholder that
     * loadCommentReasons inserts.
     */
    List<tblRouteCommentReason> reasonsList = new ArrayList<>();
    /**
     * getComment compares the selected reason text against these; NO_COMMENT is also the text of
     * the placeholder entry.
     */
    private final static String NO_COMMENT = "-", OTHER = "Other";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewroute);
        // Decides whether the stored comment comes from the reason spinner or from the free text
        // field alone.
        isShortVisit = Helper.isShortVisit(this);

        fromnumber_editText = (EditText) findViewById(R.id.fromnumber_editText);
        tonumber_editText1 = (EditText) findViewById(R.id.tonumber_editText1);
        fromup_button = (Button) findViewById(R.id.up_button);
        fromdown_button = (Button) findViewById(R.id.down_button);
        toup_button = (Button) findViewById(R.id.up_button1);
        Button todown_button = (Button) findViewById(R.id.down_button1);
        visitposcomment_editText3 = (EditText) findViewById(R.id.visitposcomment_editText3);

        lin_route_comment_reason = (LinearLayout) findViewById(R.id.lin_route_comment_reason);
        lin_comment = (LinearLayout) findViewById(R.id.lin_comment);
        // In short-visit mode the reason spinner is shown and the free text stays hidden until the
        // spinner listener shows it.
        lin_route_comment_reason.setVisibility(isShortVisit ? View.VISIBLE : View.GONE);
        if (isShortVisit) lin_comment.setVisibility(View.GONE);
        route_reason = (Spinner) findViewById(R.id.route_reason);

        routetable = (TableLayout) findViewById(R.id.BodyTable);
        // Needs route_reason to be found first, since it sets the adapter and listener on it.
        loadCommentReasons();

        // The range fields are filled only when tableload's background thread finishes, not when
        // this call returns.
        tableload();

        Button closeoutlet_button = (Button) findViewById(R.id.closeoutlet_button);
        closeoutlet_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A range with from greater than to is refused before any confirmation is shown,
                // and so is a field that holds no whole number.
                if (Helper.parseInt(fromnumber_editText.getText(), Integer.MAX_VALUE) > Helper.parseInt(tonumber_editText1.getText(), Integer.MIN_VALUE)) {
                    Toast.makeText(getApplicationContext(), "'From Sequence' number should be less or equal to 'To Sequence' number.", Toast.LENGTH_LONG).show();
                } else {
                    final String message = "Are you sure that you want to Close Outlets between Sequence " + fromnumber_editText.getText() + " and " + tonumber_editText1.getText() + "?";

                    AlertDialog.Builder builder = new AlertDialog.Builder(ViewRouteActivity.this);
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:

                                    // The fields are read again when Yes is tapped, so whatever
                                    // they hold at that moment is the range that gets closed.
                                    final int fromSequence = Integer.parseInt(String.valueOf(fromnumber_editText.getText()));
                                    final int toSequence = Integer.parseInt(String.valueOf(tonumber_editText1.getText()));
                                    DbHandler db = new DbHandler(getApplicationContext());
                                    // Every write below runs only when the database opens;
                                    // otherwise tapping Yes changes nothing.
                                    if (db.open()) {
                                        final android.os.Handler handler = new android.os.Handler();
                                        GPSHandler gpsHandler = new GPSHandler((LocationManager) getSystemService(Context.LOCATION_SERVICE));

                                        Location location = null;

                                        // With GPS off, the user is offered the location settings
                                        // screen and the else branch with all writes is skipped,
                                        // so the close has to be started again.
                                        if (!gpsHandler.IsEnable()) {
                                            Log.w("OutletActivity", "GPS Disabled");
                                            AlertDialog.Builder builder = new AlertDialog.Builder(ViewRouteActivity.this);
                                            builder.setMessage("Your GPS is disabled, do you want to enable it?")
                                                    .setCancelable(false)
                                                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {
                                                            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                                        }
                                                    })
                                                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {
                                                            dialog.cancel();
                                                        }
                                                    });
                                            AlertDialog alert = builder.create();
                                            alert.show();
                                        } else {
                                            try {
                                                // A failing GetLocation is only logged and handled
                                                // the same as having no fix.
                                                location = gpsHandler.GetLocation();
                                            } catch (Exception err) {
                                                Log.w("ViewRouteActivity", String.valueOf(err.getMessage()));

                                            }
                                            // Without a fix these empty strings are stored, and
                                            // the back-fill below finds those rows by
                                            // VisitGPSLattIn = ''.
                                            String GPSLattIn = "";
                                            String GPSLongIn = "";
                                            String GPSLattOut = "";
                                            String GPSLongOut = "";
                                            if (location == null) {
                                                // keep polling for a fix and fill in the coordinates once one arrives
                                                new Thread() {
                                                    volatile Location location;
                                                    int i = 0;

                                                    // Polls until a fix arrives or the screen is gone.
                                                    public void run() {
                                                        while (!isDestroyed()) {
                                                            handler.post(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    location = gpsHandler.GetLocation();
                                                                    if (location != null) {
                                                                        String gpsLattIn = String.valueOf(location.getLatitude());
                                                                        String gpsLongIn = String.valueOf(location.getLongitude());
                                                                        // One fix serves as both the in and the out
                                                                        // coordinates.
                                                                        String gpsLongOut = gpsLongIn;
                                                                        String gpsLattOut = gpsLattIn;

                                                                        // The back-fill covers the visits of the sequence
                                                                        // range that have no coordinates yet, the ones
                                                                        // closed without a fix; visits recorded with a fix
                                                                        // keep theirs. It updates both tbVisit and
                                                                        // tbVisitPush, and uses one fix for both in and out.
                                                                        db.RowQuery("update tbVisit set VisitGPSLattIn = '" + gpsLattIn +
                                                                                "',VisitGPSLongIn = '" + gpsLongIn +
                                                                                "', VisitGPSLattOut = '" + gpsLattOut +
                                                                                "', VisitGPSLongOut = '" + gpsLongOut + "' where visitSequence >= " + fromSequence + " and VisitSequence <= " + toSequence + " and VisitGPSLattIn = ''").close();

                                                                        db.RowQuery("update tbVisitPush set VisitGPSLattIn = '" + gpsLattIn +
                                                                                "',VisitGPSLongIn = '" + gpsLongIn +
                                                                                "', VisitGPSLattOut = '" + gpsLattOut +
                                                                                "', VisitGPSLongOut = '" + gpsLongOut + "' where visitSequence >= " + fromSequence + " and VisitSequence <= " + toSequence + " and VisitGPSLattIn = ''").close();

                                                                    }
                                                                }
                                                            });

                                                            // Stops polling once a posted task has stored a fix.
                                                            if (location != null) break;

                                                            try {
                                                                Thread.sleep(1000);
                                                            } catch (InterruptedException e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    }
                                                }.start();

                                            } else {
                                                // With a fix at hand, the same point is used for in
                                                // and out.
                                                GPSLattIn = GPSLattOut = String.valueOf(location.getLatitude());
                                                GPSLongIn = GPSLongOut = String.valueOf(location.getLongitude());
                                            }
                                            // Copies each unvisited visit in the range into
                                            // tbVisitPush with today's date, the current time as
                                            // in and out time, status 2, VisitVisited 1, reason 0,
                                            // and getComment's text with single quotes doubled for
                                            // the SQL literal. It must run before the update
                                            // below: that update sets VisitVisited = 1, after
                                            // which this VisitVisited = 0 filter would match
                                            // nothing. With range 3 to 5 and sequence 4 already
                                            // visited, only 3 and 5 are copied.
                                            db.RowQuery("insert into tbVisitPush (VisitId,VisitOutlet,VisitDriver,VisitDate,VisitTimeIn,VisitTimeOut,VisitStatus,VisitStatusComment,VisitGPSLattIn,VisitGPSLattOut,VisitGPSLongIn,VisitGPSLongOut,VisitComment,VisitRoute,VisitSequence,VisitVisited,VsitBarcodeReason) " +
                                                    "select tbVisit.VisitId,tbVisit.VisitOutlet,tbVisit.VisitDriver,'" + db.getDateTime("MM/dd/yyyy") + "','" + db.getDateTime("HH:mm:ss") + "','" + db.getDateTime("HH:mm:ss") + "',2,'" + getComment().replace("'", "''") + "','" + GPSLattIn + "','" + GPSLattOut + "','" + GPSLongIn + "','" + GPSLongOut + "',tbVisit.VisitComment,tbVisit.VisitRoute,tbVisit.VisitSequence,1,0 " +
                                                    "from tbVisit where tbVisit.VisitVisited=0 and tbVisit.VisitSequence >= " + fromSequence + " and tbVisit.VisitSequence <= " + toSequence).close();

                                            // Marks the same rows in tbVisit with the same date,
                                            // times, coordinates, status and comment, so both
                                            // tables agree.
                                            db.RowQuery("update tbVisit set " +
                                                    " VisitDate = '" + db.getDateTime("MM/dd/yyyy") + "', VisitTimeIn = '" + db.getDateTime("HH:mm:ss") +
                                                    "',VisitGPSLattIn = '" + GPSLattIn +
                                                    "',VisitGPSLongIn = '" + GPSLongIn +
                                                    "', VisitBarcodeReason = 0, visitStatus = 2" +
                                                    ", VisitTimeOut = '" + db.getDateTime("HH:mm:ss") +
                                                    "', VisitGPSLattOut = '" + GPSLattOut +
                                                    "', VisitGPSLongOut = '" + GPSLongOut +
                                                    "',VisitStatusComment = '" + getComment().replace("'", "''") +
                                                    "', VisitVisited = 1 where tbVisit.VisitVisited=0 and visitSequence >= " + fromSequence + " and VisitSequence <= " + toSequence).close();

                                            // Same open-route lookup as in tableload: this
                                            // template, the logged-in driver, this route type name
                                            // and no ending date.
                                            Cursor Routecursor = db.RowQuery("select RouteId from tbRoute inner join tbRouteType on " +
                                                    "RouteType = RouteTypeId where RouteTemplate = " + RouteTemplateId + " and RouteDriver = " + LoginActivity.Driver.DriverId + " " +
                                                    "and RouteEndingDate is null and RouteTypeName = '" + RouteTypeName + "'");
                                            int RouteId = Routecursor.getInt(0);
                                            Routecursor.close();

                                            // Counts the route's visits that are still unvisited
                                            // or have status 4; only those whose status has a
                                            // matching tbVisitStatus row are counted because of
                                            // the inner join.
                                            Cursor ds = db.RowQuery("select count(*) from tbVisit inner join tbVisitStatus  on " +
                                                    " VisitStatusId = VisitStatus where (VisitVisited = 0 or VisitStatus = 4) and VisitRoute = " + RouteId);
                                            // A count of zero means the route is finished, so a
                                            // row with today's date is added to tbRouteWorking.
                                            if (ds.getInt(0) == 0) {
                                                db.RowQuery("insert into tbRouteWorking (RouteId,RouteEndingDate) values (" + RouteId + ",'" + db.getDateTime("MM/dd/yyyy") + "')").close();
                                            }
                                            ds.close();
                                            // Clears the comment and reloads the table, which also
                                            // recomputes the range from the visits left open.
                                            visitposcomment_editText3.setText("");
                                            tableload();
                                        }
                                    }
                                    break;
                            }
                        }
                    };

                    builder.setMessage(message).setPositiveButton("Yes", dialogClickListener)
                            .setNegativeButton("No", dialogClickListener).show();

                }
            }
        });

        Button close_viewroute_button = (Button) findViewById(R.id.close_viewroute_button);
        close_viewroute_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Stops a table build that is still running before the activity finishes.
                closeflage = true;
                Intent intent = new Intent();
                // Returns RESULT_OK with an empty intent; this button is the only way out, because
                // back is ignored.
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        // Clamps on focus loss. With a range of 3 to 12, typing 20 becomes 12 and typing 1 becomes
        // 3; an emptied field becomes 3.
        fromnumber_editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    int num = Helper.parseInt(fromnumber_editText.getText(), Integer.MIN_VALUE);
                    if (num < minSequence) {
                        fromnumber_editText.setText("" + minSequence);
                    }
                    // Both checks compare the parsed number, not the text just set. When min and
                    // max differ, at most one of them changes the field.
                    if (num > maxSequence) {
                        fromnumber_editText.setText("" + maxSequence);
                    }
                }
            }
        });

        // Same clamping as the from field, against the same range.
        tonumber_editText1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    int num = Helper.parseInt(tonumber_editText1.getText(), Integer.MIN_VALUE);
                    if (num < minSequence) {
                        tonumber_editText1.setText("" + minSequence);
                    }
                    if (num > maxSequence) {
                        tonumber_editText1.setText("" + maxSequence);
                    }
                }
            }
        });

        fromdown_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // minSequence is the fallback given to Helper.parseInt. When it applies, down
                // yields min - 1 and is refused, while up yields min + 1.
                int num = Helper.parseInt(fromnumber_editText.getText(), minSequence) - 1;
                if (num >= minSequence)
                    fromnumber_editText.setText("" + num);
            }
        });

        fromup_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // With a range of 3 to 12 and 12 in the field, 13 is past maxSequence and the
                // field stays 12.
                int num = Helper.parseInt(fromnumber_editText.getText(), minSequence) + 1;
                if (num <= maxSequence)
                    fromnumber_editText.setText("" + num);
            }
        });

        todown_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int num = Helper.parseInt(tonumber_editText1.getText(), minSequence) - 1;
                if (num >= minSequence)
                    tonumber_editText1.setText("" + num);
            }
        });

        toup_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int num = Helper.parseInt(tonumber_editText1.getText(), minSequence) + 1;
                if (num <= maxSequence)
                    tonumber_editText1.setText("" + num);
            }
        });

    }

    /**
     * Empty on purpose in effect: back does nothing, so the screen is left through the close
     * button, which sets the result.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Without short-visit mode the typed text is returned as is. Otherwise the selected reason
     * decides: "Other" is joined directly to the typed text, so "Other" and "shop shut" give
     * "Othershop shut"; "-" gives an empty comment; any other reason replaces the typed text.
     * Callers double the quotes.
     */
    private String getComment() {
        String comment = visitposcomment_editText3.getText().toString();
        if (isShortVisit) {
            // Relies on the adapter being built from this same list, so the spinner position and
            // the list index match.
            String reason = reasonsList.get(route_reason.getSelectedItemPosition()).getReason();
            switch (reason) {
                case OTHER:
                    comment = reason + comment;
                    break;
                case NO_COMMENT:
                    comment = "";
                    break;
                default:
                    comment = reason;
                    break;
            }
        }
        return comment;
    }

    private void loadCommentReasons() {
        try {
            DbHandler dbHandler = new DbHandler(this);
            reasonsList = dbHandler.selectTable(tblRouteCommentReason.class);
            dbHandler.close();

            // Puts the placeholder at position 0, so the spinner starts on no comment.
            reasonsList.add(0, new tblRouteCommentReason(-1, NO_COMMENT));
            ArrayAdapter<tblRouteCommentReason> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, reasonsList);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            route_reason.setAdapter(adapter);

            route_reason.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Position counts include the placeholder; the free text is shown only for the
                    // last entry in the list and hidden for all others.
                    if (isShortVisit)
                        lin_comment.setVisibility(i == adapter.getCount() - 1 ? View.VISIBLE : View.GONE);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        } catch (Exception ex) {
            // Any failure while loading reasons is only logged, and the screen carries on.
            Log.d("loadCommentReasons", String.valueOf(ex.getMessage()));
        }
    }

    void tableload() {
        /*remove all row excepting first row */
        View headerrow = routetable.getChildAt(0);
        routetable.removeAllViews();
        routetable.addView(headerrow);

        // This handler stays open, because the row click handlers and the background thread keep
        // querying through it.
        final DbHandler db = new DbHandler(getApplicationContext());
        if (db.open()) {
            int RouteId;
            Cursor Routecursor = db.RowQuery("select RouteId from tbRoute inner join tbRouteType on " +
                    "RouteType = RouteTypeId where RouteTemplate = " + RouteTemplateId + " and " +
                    "RouteDriver = " + LoginActivity.Driver.DriverId + " " +
                    "and RouteEndingDate is null and RouteTypeName = '" + RouteTypeName + "'");

            // With no open route the screen closes itself through performClick, just as if the
            // user had tapped close.
            if (Routecursor.getCount() > 0) {
                // The background thread dismisses this dialog; the branch for an empty result
                // dismisses it here.
                final ProgressDialog waitingdialog = ProgressDialog.show(this, "Loading Data", "Please wait...", true);
                RouteId = Routecursor.getInt(0);
                Routecursor.close();

                Cursor cursor;
                // VisualFlag wins over RentalFlag. The visual query keeps only outlets with POS
                // materials listed in tbVisualPOSMaterial, and the rental query keeps only outlets
                // whose contract has ContractExist = 1; both use distinct because their joins can
                // repeat an outlet. All three sort unvisited first, then by sequence.
                if (VisualFlag == 1) {
                    cursor = db.RowQuery("select distinct outletName as Outlet,OutletAddress,  VisitSequence as Seq, VisitVisited as Visited,VisitTemplateDayofWeek,OutletId from tbVisit "
                            + " inner join tbVisitTemplate on VisitSequence = VisitTemplateSequence "
                            + " inner join tbOutlet on OutletId = VisitOutlet "
                            + "inner join tbOutletPOSMaterial on OutletPOSmaterialOutlet = OutletId "
                            + "inner join tbVisualPOSMaterial on VisualPOSMaterialPOSMaterial = OutletPOSMaterialPOSMaterial "
                            + "where  VisitRoute = " + RouteId + " order by VisitVisited,VisitSequence");
                } else if (RentalFlag == 1) {
                    cursor = db.RowQuery("select distinct outletName as Outlet,OutletAddress,  VisitSequence as Seq, VisitVisited as Visited,VisitTemplateDayofWeek,OutletId from tbVisit "
                            + "inner join tbVisitTemplate on VisitSequence = VisitTemplateSequence "
                            + " inner join tbOutlet on OutletId = VisitOutlet "
                            + "inner join tbContract on ContractOutlet = OutletId "
                            + "where ContractExist = 1 and VisitRoute = " + RouteId + " order by VisitVisited,VisitSequence");
                } else {
                    cursor = db.RowQuery("Select outletName as Outlet,OutletAddress,  VisitSequence as Seq, VisitVisited as Visited,VisitTemplateDayofWeek,OutletId from tbVisit "
                            + "inner join tbVisitTemplate on VisitSequence = VisitTemplateSequence "
                            + "inner join tbOutlet on OutletId = VisitOutlet "
                            + "where VisitRoute = " + RouteId + " order by VisitVisited,VisitSequence");
                }
                // With no visits the range is never set, so the fields and bounds stay as they
                // were.
                if (cursor.getCount() == 0) {
                    waitingdialog.dismiss();
                    Toast.makeText(this, "You Need To Sync First", Toast.LENGTH_LONG).show();
                } else {
                    final Cursor cursor1 = cursor;
                    final int finalRouteId = RouteId;
                    final android.os.Handler handler = new android.os.Handler();

                    // Builds the rows off the main thread and hands each one to the main thread
                    // with the handler. The do-while reads the cursor's current row before the
                    // first moveToNext.
                    final Thread t = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            do {
                                try {
                                    // A 4 ms pause between rows, so the close flag is checked that
                                    // often.
                                    Thread.sleep(4);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                if (closeflage) break;
                                final TableRow tr = new TableRow(ViewRouteActivity.this);
                                tr.layout(0, 0, 0, 0);

                                int oid;


                                // Column indexes follow the select list: 0 outlet name, 1 address,
                                // 2 sequence, 3 visited, 4 template day of week, 5 outlet id.
                                oid = cursor1.getInt(5);
                                tr.addView(CreateTextView(cursor1.getString(0)));
                                tr.addView(CreateTextView(cursor1.getString(2)));
                                if (cursor1.getInt(3) == 0)
                                    tr.addView(CreateTextView("False"));
                                else
                                    tr.addView(CreateTextView("True"));
                                tr.addView(CreateTextView(cursor1.getString(4)));
                                tr.addView(CreateTextView(String.valueOf(oid)));
                                String address = cursor1.getString(1);
                                // Addresses of up to 15 characters are shown whole. Longer ones
                                // become their first 11 characters plus "....", so a 20-character
                                // address shows as 15 characters.
                                if (address != null) {
                                    if (address.length() <= 15)
                                        tr.addView(CreateTextView(cursor1.getString(1)));
                                    else
                                        tr.addView(CreateTextView(cursor1.getString(1).substring(0, 11) + "...."));
                                } else {
                                    tr.addView(CreateTextView("No Address"));
                                }
                                // The row id holds the outlet id, which the click handler reads
                                // back to query tbOutlet.
                                tr.setId(oid);
                                tr.setClickable(true);

                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        routetable.addView(tr);
                                    }
                                });

                                // A tap shows the outlet's name and address in a dialog and moves
                                // the highlight to this row.
                                tr.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        int oid = v.getId();
                                        Cursor c = db.RowQuery("select OutletName,OutletAddress from tbOutlet where OutletId=" + oid);
                                        AlertDialog.Builder alert = new AlertDialog.Builder(ViewRouteActivity.this);

                                        alert.setTitle(c.getString(0));
                                        alert.setMessage("Address is: " + c.getString(1));

                                        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                            }
                                        });
                                        alert.show();
                                        c.close();

                                        if (privouscheckedrow != null)
                                            privouscheckedrow.setBackgroundColor(0);

                                        v.setBackgroundColor(getResources().getColor(android.R.color.holo_blue_light));
                                        privouscheckedrow = v;
                                    }
                                });

                            }
                            while (cursor1.moveToNext());
                            cursor1.close();
                            // The range covers only unvisited visits of this route. With none left,
                            // Min() gives one NULL row and minSequence becomes -1.
                            Cursor cursorseq = db.RowQuery("Select Min(VisitSequence) from tbvisit where visitVisited = 0 and VisitRoute = " + finalRouteId);
                            if (cursorseq.getCount() > 0) {
                                minSequence = cursorseq.isNull(0) ? -1 : cursorseq.getInt(0);
                                // Runs only when the minimum is not NULL, and then at least one
                                // unvisited visit exists, so the maximum is a real sequence.
                                cursorseq = db.RowQuery("Select Max(VisitSequence) from tbvisit where visitVisited = 0 and VisitRoute = " + finalRouteId);
                                maxSequence = cursorseq.getInt(0);
                            }
                            cursorseq.close();

                            // A value of -1 means there is nothing to close, so every control that
                            // could start a close is disabled, on the main thread, and the loading
                            // dialog is closed.
                            if (minSequence == -1) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        fromup_button.setEnabled(false);
                                        toup_button.setEnabled(false);
                                        fromdown_button.setEnabled(false);
                                        fromup_button.setEnabled(false);
                                        findViewById(R.id.closeoutlet_button).setEnabled(false);
                                        visitposcomment_editText3.setEnabled(false);
                                        route_reason.setEnabled(false);
                                        findViewById(R.id.BodyTable).setEnabled(false);
                                        fromnumber_editText.setEnabled(false);
                                        tonumber_editText1.setEnabled(false);
                                        waitingdialog.dismiss();
                                    }
                                });
                            } else {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Both fields start at the lowest open sequence, so the
                                        // default range covers a single visit.
                                        fromnumber_editText.setText(String.valueOf(minSequence));
                                        tonumber_editText1.setText(String.valueOf(minSequence));
                                        waitingdialog.dismiss();
                                    }
                                });
                            }
                        }
                    });
                    t.start();
                }
            } else {
                Button close_viewroute_button = (Button) findViewById(R.id.close_viewroute_button);
                close_viewroute_button.performClick();
            }
        }
    }

    /**
     * The trailing space keeps the text of neighbouring columns apart.
     */
    public TextView CreateTextView(String t) {
        TextView tv = new TextView(this);
        tv.setText(t + " ");

        return tv;
    }
}
