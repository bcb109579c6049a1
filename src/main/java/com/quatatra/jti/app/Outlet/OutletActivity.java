/*
 * Lets a driver pick the current outlet on their route from the local database and record a visit
 * against it. onCreate first resolves RouteId and StartSequence, then loads the first unvisited
 * visit at or after that sequence, or the on-hold visits when none is left. The list is narrowed
 * by outlets with visual POS material or with a contract, following the DriverActivity flags. The
 * chosen visit lives in the static fields VisitId, OutletId and OutletName. The button handlers
 * read those fields to start, finish, hold or delete the visit in tbVisit, copy finished rows into
 * tbVisitPush, or reload the start sequence from the server. onActivityResult refreshes the shown
 * name when the edit screen returns.
 */
package com.quatatra.jti.app.Outlet;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.quatatra.jti.app.DataBase.VisitStatus;
import com.quatatra.jti.app.DriverActivity;
import com.quatatra.jti.app.Handler.ApiHandler;
import com.quatatra.jti.app.Handler.ConnectionHandler;
import com.quatatra.jti.app.Handler.DbHandler;
import com.quatatra.jti.app.Handler.GPSHandler;
import com.quatatra.jti.app.Handler.GlobalOptionsHandler;
import com.quatatra.jti.app.LoginActivity;
import com.quatatra.jti.app.MainActivity;
import com.quatatra.jti.app.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class OutletActivity extends MainActivity {
    /**
     * Copied from DriverActivity.RouteId when the activity object is built. It holds the route
     * template, not the route; onCreate uses it to look up the real tbRoute row.
     */
    int RouteTempleteId = DriverActivity.RouteId;
    /**
     * Resolved in onCreate from the driver's open route of the chosen type. Every visit query
     * filters on it, and the update-sequence handler sends it to the server. Being static, it
     * keeps its previous value when no matching route is found.
     */
    public static int RouteId;
    /**
     * Visit currently shown to the driver. It is kept as a string because every statement that
     * uses it wraps it in quotes inside the SQL text.
     */
    public static String VisitId;
    public static int OutletId;
    public static String OutletName;
    /**
     * Set by the status spinner from the selected status's VisitStatusFinish. It is 0 for a start,
     * 1 for a full finish, and 2 for any other value. The finish branch of the start button reads
     * it to decide how much of the visit row is written.
     */
    private int VisitStatusFinish;
    /**
     * Lowest VisitSequence that the normal queries offer. It is 0 when tbVisitStart has no row, so
     * then every unvisited visit on the route qualifies.
     */
    int StartSequence;
    /**
     * Parallel to the outlet spinner entries: index i holds the VisitId of spinner position i. It
     * is rebuilt whenever the on-hold list is loaded, and the outlet spinner listener indexes it
     * by position.
     */
    private static String[] visitoutletids;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_outlet);
        // Driver and route settings are read once from other activities' static fields and
        // captured by the listeners below.
        final int DriverId = LoginActivity.Driver.DriverId;
        final String RouteTypeName = DriverActivity.RouteTypeName;
        final int VisualFlag = DriverActivity.VisualFlag;
        final int RentalFlag = DriverActivity.RentalFlag;

        outletposname_editText2 = (EditText)findViewById(R.id.outletposname_editText2);
        final EditText outletcomment_editText = (EditText)findViewById(R.id.outletcomment_editText);
        final Spinner visit_spinner = (Spinner)findViewById(R.id.outletvist_spinner);
        final Spinner outlet_spinner = (Spinner)findViewById(R.id.outlet_spinner);
        final Button outletback_button3 = (Button)findViewById(R.id.outletback_button3);
        final Button outletstart_button2 = (Button)findViewById(R.id.outletstart_button2);
        Button outletEdit_button2 = (Button)findViewById(R.id.outletEdit_button2);
        CheckBox onholde_checkBox = (CheckBox)findViewById(R.id.onholde_checkBox);
        Button outletupdate_button = (Button)findViewById(R.id.outletupdate_button);
        final Button outletclose_button = (Button)findViewById(R.id.outletdelete_button);

        // The edit button is only offered when the global option allows outlet editing.
        if(GlobalOptionsHandler.FlagEditOutlet){
            outletEdit_button2.setVisibility(View.VISIBLE);
        }else{
            outletEdit_button2.setVisibility(View.GONE);
        }
        final DbHandler db = new DbHandler(getApplicationContext());
        // All queries and listeners are set up only when the database opens. If open fails, the
        // layout shows but no button does anything.
        if(db.open()){
            // The spinner list is built in the same order as visitStatuses, so a spinner position
            // can index straight back into this list in every handler.
            final List<VisitStatus> visitStatuses = db.getVisitStatus();
            List<String> myList=new ArrayList<String>();
            for(int i = 0; i<visitStatuses.size();i++){
                myList.add(visitStatuses.get(i).VisitStatusName);
            }

            ArrayAdapter<String> myAdapter1 = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,myList);
            myAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            visit_spinner.setAdapter(myAdapter1);

            visit_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                    // Each status selection hides the delete button and resets the main button
                    // label. That label is what the start handler checks to choose between
                    // starting and finishing.
                    outletclose_button.setVisibility(View.GONE);
                    outletstart_button2.setText("Finish");
                    // Example: a status with VisitStatusFinish 0 gives label "Start" and flag 0;
                    // one with 1 keeps "Finish" and flag 1; any other value keeps "Finish" and
                    // flag 2.
                    if(visitStatuses.get(position).VisitStatusFinish == 0) {
                        VisitStatusFinish = 0;
                        outletstart_button2.setText("Start");
                    } else if(visitStatuses.get(position).VisitStatusFinish == 1){
                        VisitStatusFinish = 1;
                    }else{
                        VisitStatusFinish = 2;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {
                }

            });
            // Finds the driver's route that belongs to the selected template, is still open (no
            // ending date) and has the selected route type name.
            Cursor ds = db.RowQuery("select RouteId from tbRoute inner join tbRouteType on RouteType = RouteTypeId where RouteTemplate = " + RouteTempleteId + " and RouteDriver = " + DriverId + " and RouteEndingDate is null and RouteTypeName = '" + RouteTypeName + "'");
            if(ds.getCount() > 0) {
                // The cursor is read without a move call, so this code relies on RowQuery handing
                // back a cursor already on its first row. The same pattern is used for every query
                // below.
                RouteId = ds.getInt(0);
            }else{
                // With no open route the driver can only acknowledge, and OK closes the screen
                // with RESULT_OK. Until then, the rest of onCreate still runs with the old
                // RouteId.
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setTitle("");
                alert.setMessage("Please contact your admin and synchronize to get a new route.");
                alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent data = new Intent();
                        setResult(RESULT_OK, data);
                        finish();
                    }
                });
                alert.show();
            }
            ds.close();

            // tbVisitStart is refreshed by the update-sequence button. Only its first row is used.
            ds = db.RowQuery("select VisitStartSequence from tbVisitStart");
            if(ds.getCount() > 0) {
                StartSequence = ds.getInt(0);
            }else{
                StartSequence = 0;
            }
            ds.close();
            Log.w("Outletactivity", "StartSequence: "+StartSequence);

            // The visual flag is checked before the rental flag, so the visual query wins when
            // both are set. Here the join keeps only outlets linked to visual POS material, and
            // distinct removes the duplicates the joins create. This query does not filter
            // VisitVisited; it orders by it, so unvisited visits (0) come first and become
            // current.
            if (VisualFlag == 1){
                ds = db.RowQuery("select distinct VisitId,VisitOutlet,OutletName,VisitVisited,VisitSequence from tbVisit " +
                        " inner join tbVisitTemplate on VisitSequence = VisitTemplateSequence " +
                        " inner join tbOutlet on OutletId = VisitOutlet inner join tbOutletPOSMaterial on OutletPOSmaterialOutlet = OutletId" +
                        " inner join tbVisualPOSMaterial on VisualPOSMaterialPOSMaterial = OutletPOSMaterialPOSMaterial" +
                        " where  VisitRoute = " + RouteId + " and VisitSequence >= " + StartSequence + " order by VisitVisited,VisitSequence");
            }else if(RentalFlag == 1){
                // Rental routes only offer outlets whose contract row has ContractExist = 1 and
                // that are still unvisited.
                ds = db.RowQuery("select distinct VisitId,VisitOutlet,OutletName from tbVisit inner join tbOutlet on OutletId = VisitOutlet inner join tbContract " +
                        "on ContractOutlet = OutletId where ContractExist = 1 and VisitVisited = 0 and VisitRoute = "+RouteId + " and VisitSequence >= " + StartSequence + "  order by VisitSequence");
            }else{
                // Plain routes: the unvisited visits at or after the start sequence, lowest
                // sequence first.
                ds = db.RowQuery("select VisitId,VisitOutlet,OutletName from tbVisit inner join tbOutlet on OutletId = VisitOutlet" +
                        " where VisitVisited = 0 and VisitRoute = "+RouteId + " and VisitSequence >= " + StartSequence + "  order by VisitSequence");
            }

            // No unvisited outlets left: fall back to the outlets put on hold
            if(ds.getCount() == 0){
                // An on-hold visit is one already marked visited whose status has
                // VisitStatusFinish = 2. These queries ignore StartSequence, so held visits from
                // anywhere on the route are offered.
                Cursor ds1;
                if (VisualFlag == 1){
                    ds1 = db.RowQuery("select VisitId,VisitOutlet,OutletName from tbVisit inner join tbOutlet on OutletId = VisitOutlet " +
                            "inner join tbVisitStatus on VisitStatusId = VisitStatus inner join tbOutletPOSMaterial " +
                            "on OutletPOSmaterialOutlet = OutletId inner join tbVisualPOSMaterial on VisualPOSMaterialPOSMaterial = OutletPOSMaterialPOSMaterial " +
                            "where VisitVisited = 1 and VisitStatusFinish = 2 and VisitRoute = "+RouteId + " order by VisitSequence");
                }else if(RentalFlag == 1){
                    ds1 = db.RowQuery("select VisitId,VisitOutlet,OutletName from tbVisit inner join tbOutlet on OutletId = VisitOutlet " +
                            "inner join tbVisitStatus on VisitStatusId = VisitStatus inner join tbContract on ContractOutlet = OutletId where ContractExist = 1 and VisitVisited = 1 and VisitStatusFinish = 2 and VisitRoute = "+RouteId + " order by VisitSequence");
                }else{
                    ds1 = db.RowQuery("select VisitId,VisitOutlet,OutletName from tbVisit inner join tbOutlet on OutletId = VisitOutlet " +
                            "inner join tbVisitStatus on VisitStatusId = VisitStatus where VisitVisited = 1 and VisitStatusFinish = 2 and VisitRoute = "+RouteId + " order by VisitSequence");
                }

                // On-hold visits are offered in the outlet spinner, and the first one becomes
                // current. The spinner's initial position 0 matches that first visit.
                if(ds1.getCount() > 0) {
                    List<String> myList1=new ArrayList<String>();
                    if(ds1.getCount() > 0){
                        visitoutletids = new String[ds1.getCount()];
                        int i = 0;
                        // A do/while is used because the cursor already sits on the first row.
                        // Each row stores its VisitId and outlet name at the same index, keeping
                        // visitoutletids aligned with the spinner.
                        do{
                            visitoutletids[i] = ds1.getString(0);
                            myList1.add(ds1.getString(2));
                            i++;
                        }while(ds1.moveToNext());
                    }

                    ArrayAdapter<String> myAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,myList1);
                    myAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    outlet_spinner.setAdapter(myAdapter);
                    // The loop leaves the cursor past the last row, so it is rewound to read the
                    // first held visit.
                    ds1.moveToFirst();
                    VisitId = ds1.getString(0);
                    OutletId = ds1.getInt(1);
                    OutletName = ds1.getString(2);
                    outletposname_editText2.setText(OutletName);
                    ds1.close();
                }else{
                    // Neither unvisited nor held visits remain, so the driver is told the route is
                    // done and OK closes the screen.
                    AlertDialog.Builder alert = new AlertDialog.Builder(this);
                    alert.setTitle("");
                    alert.setMessage("you have to get a new route or your route is finished, please contact your admin and synchronize to get a new one.");
                    alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Intent data = new Intent();
                            setResult(RESULT_OK, data);
                            finish();
                        }
                    });
                    alert.show();
                }
            }else {
                // The first row of the ordered query becomes the current visit. The outlet spinner
                // is not filled in this path.
                VisitId = ds.getString(0);
                OutletId = ds.getInt(1);
                OutletName = ds.getString(2);
                outletposname_editText2.setText(OutletName);
            }
            ds.close();


            // Choosing a held outlet reloads that visit by the id stored at the same position. The
            // inner join on tbVisitStatus means a visit whose status has no row returns nothing,
            // and the previous selection then stays current.
            outlet_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                    Cursor c = db.RowQuery("select VisitId,VisitOutlet,OutletName from tbVisit inner join tbOutlet on OutletId = VisitOutlet " +
                            "inner join tbVisitStatus on VisitStatusId = VisitStatus where VisitId = '" + visitoutletids[position] + "'");
                    if(c.getCount() > 0) {
                        VisitId = c.getString(0);
                        OutletId    = c.getInt(1);
                        OutletName = c.getString(2);
                        outletposname_editText2.setText(OutletName);
                    }
                    c.close();
                }
                @Override
                public void onNothingSelected(AdapterView<?> parentView) {
                }

            });

            // Toggling the box switches the current visit between the on-hold list and the normal
            // next unvisited visit.
            onholde_checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    try{
                        // Checked: the same on-hold criteria as the fallback in onCreate. Here the
                        // visual and rental queries also use distinct.
                        if(onholde_checkBox.isChecked()){
                            Cursor outletonhold;
                            if (VisualFlag == 1){
                                outletonhold = db.RowQuery("select distinct VisitId,VisitOutlet,OutletName from tbVisit inner join tbOutlet on OutletId = VisitOutlet " +
                                        "inner join tbVisitStatus on VisitStatusId = VisitStatus inner join tbOutletPOSMaterial " +
                                        "on OutletPOSmaterialOutlet = OutletId inner join tbVisualPOSMaterial on VisualPOSMaterialPOSMaterial = OutletPOSMaterialPOSMaterial " +
                                        "where VisitVisited = 1 and VisitStatusFinish = 2 and VisitRoute = "+RouteId + " order by VisitSequence");
                            }else if(RentalFlag == 1){
                                outletonhold = db.RowQuery("select distinct VisitId,VisitOutlet,OutletName from tbVisit inner join tbOutlet on OutletId = VisitOutlet " +
                                        "inner join tbVisitStatus on VisitStatusId = VisitStatus inner join tbContract on ContractOutlet = OutletId where ContractExist = 1 and VisitVisited = 1 and VisitStatusFinish = 2 and VisitRoute = "+RouteId + " order by VisitSequence");
                            }else{
                                outletonhold = db.RowQuery("select VisitId,VisitOutlet,OutletName from tbVisit inner join tbOutlet on OutletId = VisitOutlet " +
                                        "inner join tbVisitStatus on VisitStatusId = VisitStatus where VisitVisited = 1 and VisitStatusFinish = 2 and VisitRoute = "+RouteId + " order by VisitSequence");
                            }
                            // With held visits, the spinner is shown and refilled and the first
                            // one becomes current, as in onCreate.
                            if(outletonhold.getCount() > 0){
                                outlet_spinner.setVisibility(View.VISIBLE);
                                List<String> myList1=new ArrayList<String>();
                                if(outletonhold.getCount() > 0){
                                    visitoutletids = new String[outletonhold.getCount()];
                                    int i = 0;
                                    do{
                                        visitoutletids[i] = outletonhold.getString(0);
                                        myList1.add(outletonhold.getString(2));
                                        i++;
                                    }while(outletonhold.moveToNext());
                                }
                                ArrayAdapter<String> myAdapter = new ArrayAdapter<String>(OutletActivity.this,android.R.layout.simple_spinner_item,myList1);
                                myAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                outlet_spinner.setAdapter(myAdapter);
                                outletonhold.moveToFirst();

                                VisitId = outletonhold.getString(0);
                                OutletId = outletonhold.getInt(1);
                                OutletName = outletonhold.getString(2);
                                outletposname_editText2.setText(OutletName);
                            }else{
                                // No held visits: unchecking fires this listener again with the
                                // box unchecked. That call hides the spinner and reloads the
                                // normal next visit.
                                onholde_checkBox.setChecked(false);
                            }
                            outletonhold.close();
                        }else{
                            // Unchecked: the spinner is hidden and the first unvisited visit at or
                            // after StartSequence becomes current. Unlike onCreate, the visual
                            // query here filters on VisitVisited = 0.
                            outlet_spinner.setVisibility(View.INVISIBLE);

                            Cursor outletonhold;
                            if (VisualFlag == 1){
                                outletonhold = db.RowQuery("select distinct VisitId,VisitOutlet,OutletName from tbVisit " +
                                        "inner join tbOutlet on OutletId = VisitOutlet inner join tbOutletPOSMaterial on OutletPOSmaterialOutlet = OutletId" +
                                        " inner join tbVisualPOSMaterial on VisualPOSMaterialPOSMaterial = OutletPOSMaterialPOSMaterial " +
                                        "where VisitVisited = 0 and VisitRoute = "+RouteId + " and VisitSequence >= " + StartSequence + "  order by VisitSequence");
                            }else if(RentalFlag == 1){
                                outletonhold = db.RowQuery("select distinct VisitId,VisitOutlet,OutletName from tbVisit inner join tbOutlet on OutletId = VisitOutlet " +
                                        "inner join tbContract on ContractOutlet = OutletId where ContractExist = 1 and VisitVisited = 0 and VisitRoute = "+RouteId + " and VisitSequence >= " + StartSequence + "  order by VisitSequence");
                            }else{
                                outletonhold = db.RowQuery("select VisitId,VisitOutlet,OutletName from tbVisit inner join tbOutlet on OutletId = VisitOutlet" +
                                        " where VisitVisited = 0 and VisitRoute = "+RouteId + " and VisitSequence >= " + StartSequence + "  order by VisitSequence");
                            }


                            // If the query returns no row, reading it throws. The catch below logs
                            // the exception, and the previously selected visit stays current.
                            VisitId = outletonhold.getString(0);
                            OutletId = outletonhold.getInt(1);
                            OutletName = outletonhold.getString(2);
                            outletposname_editText2.setText(OutletName);
                            outletonhold.close();
                        }
                    }catch (Exception ex){
                        Log.w("OutletActivity",ex.getMessage());
                    }
                }
            });

            // One button both starts and finishes a visit. Its label, set by the status spinner,
            // decides which.
            outletstart_button2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The comment is pasted into quoted SQL literals below, so each single quote
                    // is turned into a double quote. Otherwise a quote would end the literal
                    // early.
                    outletcomment_editText.setText( outletcomment_editText.getText().toString().replace('\'','"'));
                    Handler handler = new Handler();
                    GPSHandler gpsHandler = new GPSHandler((LocationManager)getSystemService(Context.LOCATION_SERVICE));
                    Location loc = null;
                    // With GPS off, the driver is only offered the location settings and nothing
                    // is saved. The button has to be pressed again after enabling.
                    if(!gpsHandler.IsEnable()){
                        Log.w("OutletActivity","GPS Disabled");
                        AlertDialog.Builder builder = new AlertDialog.Builder(OutletActivity.this);
                        builder.setMessage("Your GPS is disabled, do you want to enable it?")
                                .setCancelable(false)
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int id) {
                                        startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                    }
                                })
                                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int id) {
                                        dialog.cancel();
                                    }
                                });
                        final AlertDialog alert = builder.create();
                        alert.show();
                    }else{
                        String GPSLattIn = "";
                        String GPSLongIn = "";
                        String GPSLattOut = "";
                        String GPSLongOut = "";
                        try{
                            // A failed location read is logged, and the coordinates stay empty
                            // strings. The visit is still written, with blank GPS values.
                            loc = gpsHandler.GetLocation();
                        }catch (Exception ex){
                            Log.w("OutletActivity", ex.getMessage());
                        }
                        if(loc != null){

                            GPSLattIn = String.valueOf(loc.getLatitude());
                            GPSLongIn = String.valueOf(loc.getLongitude());
                            // A single fix serves as both the in and out position, because a
                            // direct finish records arrival and departure at the same moment.
                            GPSLattOut = GPSLattIn;
                            GPSLongOut = GPSLongIn;

                            Log.w("OutletActivity", "Gps been captured degree " + GPSLattOut + "," + GPSLongOut);
                            Log.w("OutletActivity", "Gps been captured decimal " + loc.getLatitude() + ","+loc.getLongitude());
                        }
                        if(outletstart_button2.getText().equals("Finish")){
                            // A full finish writes date, time in, time out, both GPS pairs, the
                            // status and comment, and sets VisitVisited = 1. The update must run
                            // before the insert-select below, because that insert copies the row's
                            // current tbVisit values into tbVisitPush.
                            if(VisitStatusFinish == 1){
                                db.RowQuery("update tbVisit set  VisitDate = '" + db.getDateTime("MM/dd/yyyy") + "', VisitTimeIn = '" + db.getDateTime("HH:mm:ss") + "',VisitGPSLattIn = '" + GPSLattIn +
                                        "',VisitGPSLongIn = '" + GPSLongIn  + "', VisitBarcodeReason = 0, visitStatus = " + visitStatuses.get(visit_spinner.getSelectedItemPosition()).VisitStatusId +
                                        ", VisitTimeOut = '" + db.getDateTime("HH:mm:ss") + "', VisitGPSLattOut = '" + GPSLattOut + "', VisitGPSLongOut = '" + GPSLongOut + "',VisitStatusComment = '" +
                                        outletcomment_editText.getText() + "', VisitVisited = 1 where VisitId = '" + VisitId + "'").close();
                                db.RowQuery("insert into tbVisitPush (VisitId,VisitOutlet,VisitDriver,VisitDate,VisitTimeIn,VisitTimeOut,VisitStatus,VisitStatusComment,VisitGPSLattIn," +
                                        "VisitGPSLattOut,VisitGPSLongIn,VisitGPSLongOut,VisitComment,VisitRoute,VisitSequence,VisitVisited,VsitBarcodeReason) " +
                                        "select tbVisit.VisitId,tbVisit.VisitOutlet,tbVisit.VisitDriver,tbVisit.VisitDate,tbVisit.VisitTimeIn,tbVisit.VisitTimeOut,tbVisit.VisitStatus,tbVisit.VisitStatusComment," +
                                        "tbVisit.VisitGPSLattIn,tbVisit.VisitGPSLattOut,tbVisit.VisitGPSLongIn,tbVisit.VisitGPSLongOut,tbVisit.VisitComment,tbVisit.VisitRoute,tbVisit.VisitSequence,tbVisit.VisitVisited,tbVisit.VisitBarcodeReason " +
                                        "from tbVisit where tbVisit.VisitId = '" + VisitId + "'").close();
                            }else{
                                // Any other finish status only stores the status and comment and
                                // marks the visit visited. No times, no GPS and no tbVisitPush row
                                // are written. Statuses with VisitStatusFinish 2 then show up in
                                // the on-hold lists.
                                db.RowQuery("update tbVisit set VisitBarcodeReason = 0, visitStatus = " + visitStatuses.get(visit_spinner.getSelectedItemPosition()).VisitStatusId + ",VisitStatusComment = '" +
                                        outletcomment_editText.getText() + "',VisitVisited = 1 where VisitId = '" + VisitId + "'").close();
                            }

                            // Finishing closes the screen with RESULT_OK, so the calling activity
                            // takes over.
                            Intent data = new Intent();
                            setResult(RESULT_OK, data);
                            finish();
                        }else {

                            // Starting stores the date, time in, GPS in, status and comment, and
                            // leaves VisitVisited at 0. It then opens BarcodeActivity with request
                            // code 0. onActivityResult ignores code 0, so this screen stays open
                            // when the barcode screen returns.
                            db.RowQuery("update tbVisit set VisitDate = '" + db.getDateTime("MM/dd/yyyy") + "', VisitTimeIn = '" + db.getDateTime("HH:mm:ss") + "',VisitGPSLattIn = '" + GPSLattIn +
                                    "',VisitGPSLongIn = '" + GPSLongIn + "', VisitStatus = " + visitStatuses.get(visit_spinner.getSelectedItemPosition()).VisitStatusId + ",VisitStatusComment =  '" +
                                    outletcomment_editText.getText() + "',VisitVisited = 0  where VisitId = '" + VisitId + "'").close();

                            Intent intent = new Intent(OutletActivity.this, BarcodeActivity.class);
                            startActivityForResult(intent, 0);
                        }
                    }
                }
            });

            outletEdit_button2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Request code 1 is the one onActivityResult handles, taking the edited outlet
                    // name back.
                    Intent intent = new Intent(OutletActivity.this,EditOutletActivity.class);
                    startActivityForResult(intent,1);
                }
            });

            outletupdate_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Runs only when the driver confirms. It reloads the start sequence from the
                    // server and re-picks the current visit.
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            final ApiHandler apiHandler = new ApiHandler(OutletActivity.this);

                            Handler handler = new Handler();
                            try {
                                // The old start rows are cleared before fetching, so the later
                                // read only sees fresh rows. If there is no connection, the table
                                // stays empty, the read finds no row, and StartSequence and the
                                // current visit stay unchanged.
                                db.DeleteQuery("tbVisitStart",null);
                            }catch (Exception ex){
                                Log.w("OutletActivity",ex.getMessage());
                            }
                            // The network call and the queries after it run off the main thread.
                            // Only the view update is posted back to it.
                            new Thread(){
                                @Override
                                public void run(){
                                    try{
                                        // The Handler made on the main thread before this thread
                                        // starts is passed to ConnectionHandler.
                                        ConnectionHandler connectionHandler = new ConnectionHandler(OutletActivity.this,handler);
                                        if(connectionHandler.checkConnectionAndHandleDialog()){
                                            apiHandler.GetAndStoreVisitStarts(RouteId);
                                        }
                                        // The waiting dialog is closed whether or not the fetch
                                        // ran.
                                        connectionHandler.closeWaitingDialog();
                                        Cursor ds = db.RowQuery("select VisitStartSequence from tbVisitStart");
                                        if(ds.getCount() > 0) {
                                            // StartSequence is written from this background
                                            // thread. Later queries on the main thread read the
                                            // new value.
                                            StartSequence = ds.getInt(0);
                                            if (VisualFlag == 1){
                                                // Re-selects the first unvisited visit at or after
                                                // the new start sequence, with the same visual,
                                                // rental and plain variants as the unchecked on-hold
                                                // case.
                                                ds = db.RowQuery("select distinct VisitId,VisitOutlet,OutletName from tbVisit " +
                                                        "inner join tbOutlet on OutletId = VisitOutlet inner join tbOutletPOSMaterial on OutletPOSmaterialOutlet = OutletId" +
                                                        " inner join tbVisualPOSMaterial on VisualPOSMaterialPOSMaterial = OutletPOSMaterialPOSMaterial where VisitVisited = 0 and VisitRoute = "+RouteId + " and VisitSequence >= " + StartSequence + " order by VisitSequence");
                                            }else if(RentalFlag == 1){
                                                ds = db.RowQuery("select distinct VisitId,VisitOutlet,OutletName from tbVisit inner join tbOutlet on OutletId = VisitOutlet inner join tbContract " +
                                                        "on ContractOutlet = OutletId where ContractExist = 1 and VisitVisited = 0 and VisitRoute = "+RouteId + " and VisitSequence >= " + StartSequence + " order by VisitSequence");
                                            }else{
                                                ds = db.RowQuery("select VisitId,VisitOutlet,OutletName from tbVisit inner join tbOutlet on OutletId = VisitOutlet where VisitVisited = 0 and VisitRoute = "+RouteId + " and VisitSequence >= " + StartSequence + " order by VisitSequence");
                                            }

                                            // The outlet is taken over on the main thread, which
                                            // owns the view and reads these fields.
                                            final String visitId = ds.getString(0);
                                            final int outletId = ds.getInt(1);
                                            final String outletName = ds.getString(2);
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    VisitId = visitId;
                                                    OutletId = outletId;
                                                    OutletName = outletName;
                                                    outletposname_editText2.setText(OutletName);
                                                }
                                            });
                                        }
                                        ds.close();
                                    }catch (Exception ex){
                                        Log.w("OutletActivity",ex.getMessage());
                                    }
                                }
                            }.start();
                        }
                    };

                    AlertDialog.Builder builder = new AlertDialog.Builder(OutletActivity.this);
                    builder.setMessage("Are you sure you want to Update Sequence?").setPositiveButton("Yes", dialogClickListener)
                            .setNegativeButton("No", null).show();
                }
            });

            // Deleting an outlet closes its current visit, records the deletion, and removes every
            // visit and template entry for that outlet.
            outletclose_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The same listener serves both buttons. Only the positive one does
                            // work.
                            switch (which){
                                case DialogInterface.BUTTON_POSITIVE:
                                    // Same quote replacement as the start button, because the
                                    // comment is pasted into SQL text.
                                    outletcomment_editText.setText( outletcomment_editText.getText().toString().replace('\'','"'));
                                    Handler handler = new Handler();
                                    GPSHandler gpsHandler = new GPSHandler((LocationManager)getSystemService(Context.LOCATION_SERVICE));
                                    Location loc = null;
                                    // With GPS off, nothing is deleted. The driver has to confirm
                                    // again after enabling location.
                                    if(!gpsHandler.IsEnable()){
                                        AlertDialog.Builder builder = new AlertDialog.Builder(OutletActivity.this);
                                        builder.setMessage("Your GPS seems to be disabled, do you want to enable it?")
                                                .setCancelable(false)
                                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                                    public void onClick(final DialogInterface dialog, final int id) {
                                                        startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                                    }
                                                })
                                                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                                    public void onClick(final DialogInterface dialog, final int id) {
                                                        dialog.cancel();
                                                    }
                                                });
                                        final AlertDialog alert = builder.create();
                                        alert.show();
                                    }else{
                                        // A failed location read is ignored here, and the out
                                        // coordinates stay empty.
                                        try{
                                            loc = gpsHandler.GetLocation();
                                        }catch (Exception ex){

                                        }
                                        String GPSLattOut = "";
                                        String GPSLongOut = "";
                                        if(loc != null){
                                            GPSLattOut = String.valueOf(loc.getLatitude());
                                            GPSLongOut = String.valueOf(loc.getLongitude());
                                        }
                                        Log.w("outletactivity","gps:"+GPSLattOut+","+GPSLongOut);
                                        // The deletion is logged with outlet, driver and a
                                        // timestamp built as the date, the letter T, then the
                                        // time.
                                        db.RowQuery("insert into tbDeletedOutlet (DeletedOutletId,DeletedOutletDriver,DeletedOutletDate) values (" + OutletId + "," + DriverId + ",'" + db.getDateTime("yyyy-MM-dd") + "T" + db.getDateTime("HH:mm:ss.sss")+"')").close();
                                        // Only the out time, out GPS, status and comment are
                                        // written before the row is copied into tbVisitPush. The
                                        // update runs first so the copy carries these values.
                                        db.RowQuery("update tbVisit set visitStatus = "+visitStatuses.get(visit_spinner.getSelectedItemPosition()).VisitStatusId+", VisitTimeOut = '" + db.getDateTime("HH:mm:ss") + "', VisitGPSLattOut = '" + GPSLattOut + "', VisitGPSLongOut = '" +
                                                GPSLongOut + "',VisitStatusComment = '" + outletcomment_editText.getText() + "',VisitVisited = 1 where VisitId = '"+VisitId+"'").close();
                                        db.RowQuery("insert into tbVisitPush (VisitId,VisitOutlet,VisitDriver,VisitDate,VisitTimeIn,VisitTimeOut,VisitStatus,VisitStatusComment,VisitGPSLattIn," +
                                                "VisitGPSLattOut,VisitGPSLongIn,VisitGPSLongOut,VisitComment,VisitRoute,VisitSequence,VisitVisited,VsitBarcodeReason) " +
                                                "select tbVisit.VisitId,tbVisit.VisitOutlet,tbVisit.VisitDriver,tbVisit.VisitDate,tbVisit.VisitTimeIn,tbVisit.VisitTimeOut,tbVisit.VisitStatus,tbVisit.VisitStatusComment," +
                                                "tbVisit.VisitGPSLattIn,tbVisit.VisitGPSLattOut,tbVisit.VisitGPSLongIn,tbVisit.VisitGPSLongOut,tbVisit.VisitComment,tbVisit.VisitRoute,tbVisit.VisitSequence,tbVisit.VisitVisited,tbVisit.VisitBarcodeReason " +
                                                "from tbVisit where tbVisit.VisitId = '" + VisitId + "'").close();

                                        // Remove the outlet's visits and templates and close the gaps in the sequence
                                        Cursor cursor = db.RowQuery("select VisitId,VisitSequence from tbVisit where Visitoutlet = "+OutletId+" order by VisitSequence desc");
                                        if (cursor.getCount() > 0) {
                                            do {
                                                db.DeleteQuery("tbVisit", "VisitId = '"+cursor.getString(0)+"'");
                                                db.RowQuery("update tbVisit set VisitSequence = VisitSequence - 1 where VisitSequence > "+cursor.getInt(1)).close();
                                            } while(cursor.moveToNext());
                                        }
                                        cursor.close();
                                        // Template entries for the outlet get the same descending
                                        // delete-and-shift, so template sequences stay contiguous.
                                        cursor = db.RowQuery("select VisitTemplateId,VisitTemplateSequence from tbVisitTemplate where VisitTemplateoutlet = "+OutletId+" order by VisitTemplateSequence desc");
                                        if (cursor.getCount() > 0) {
                                            do {
                                                db.DeleteQuery("tbVisitTemplate", "VisitTemplateId = '"+cursor.getString(0)+"'");
                                                db.RowQuery("update tbVisitTemplate set VisitTemplateSequence = VisitTemplateSequence - 1 where VisitTemplateSequence > "+cursor.getInt(1)).close();
                                            } while(cursor.moveToNext());
                                        }
                                        cursor.close();
                                        // After the deletion the screen closes with RESULT_OK.
                                        Intent data = new Intent();
                                        setResult(RESULT_OK, data);
                                        finish();
                                        break;
                                    }
                                case DialogInterface.BUTTON_NEGATIVE:

                                    break;
                            }
                        }
                    };

                    AlertDialog.Builder builder = new AlertDialog.Builder(OutletActivity.this);
                    builder.setMessage("Are you sure you want to delete the outlet?").setPositiveButton("Yes", dialogClickListener)
                            .setNegativeButton("No", dialogClickListener).show();
                }
            });

            // Leaving with the on-hold box checked marks the current visit visited, with status id
            // 4 and barcode reason 0, before closing.
            outletback_button3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(onholde_checkBox.isChecked())
                        db.RowQuery("update tbVisit set VisitBarcodeReason = 0, visitStatus = 4 ,VisitVisited = 1 where VisitId = '" + VisitId + "'").close();

                    Intent data = new Intent();
                    setResult(RESULT_OK, data);
                    finish();
                }
            });

        }

    }

    /**
     * Only the edit screen (request 1) returning RESULT_OK with data is handled. Its OutletName
     * extra replaces the current name and the shown text.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                if(data != null){
                    OutletName = data.getStringExtra("OutletName");
                    outletposname_editText2.setText(OutletName);
                }
            }
        }
    }

    /**
     * Assigned in onCreate and read both by the listeners and by onActivityResult, so it is a
     * field rather than a local.
     */
    EditText outletposname_editText2;

    /**
     * Posts every tbDeletedOutlet row as form fields to the URL given as the first argument.
     */
    private class HttpAsyncTask extends AsyncTask<String, Void, HttpResponse> {
        @Override
        protected HttpResponse doInBackground(String... urls) {
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(urls[0]);
            HttpResponse response = null;
            try {
                DbHandler db = new DbHandler(getApplicationContext());
                if(db.open()){
                    Cursor cursor = db.RowQuery("select * from tbdeletedoutlet;");
                    // One HttpPost is reused, with a fresh form entity per row. The returned
                    // response is the one from the last request sent.
                    do {
                        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                        nameValuePairs.add(new BasicNameValuePair("DeletedOutletId", cursor.getString(0)));
                        nameValuePairs.add(new BasicNameValuePair("DeletedOutletDriver", cursor.getString(1)));
                        nameValuePairs.add(new BasicNameValuePair("DeletedOutletDate", cursor.getString(2)));
                        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                        response = httpclient.execute(httppost);
                    }while(cursor.moveToNext());
                    cursor.close();
                }
            } catch (ClientProtocolException e) {
            } catch (IOException e) {
            }
            return response;
        }

        @Override
        protected void onPostExecute(HttpResponse result) {
            if(result.getStatusLine().getStatusCode() != 200){

                DbHandler db = new DbHandler(getApplicationContext());
                if(db.open()){
                    db.DeleteQuery("tbDeletedOutlet",null);
                }
            }
            // The HTTP reason phrase of the result is shown to the driver as a long toast.
            Toast.makeText(OutletActivity.this, result.getStatusLine().getReasonPhrase(), Toast.LENGTH_LONG).show();
        }
    }
}
