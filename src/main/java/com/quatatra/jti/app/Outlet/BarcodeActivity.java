/*
 * Runs the check-in screen for an outlet visit, using the visit, outlet, route and name that
 * OutletActivity holds in static fields. onCreate fills a reason spinner from the database and
 * wires three buttons. Capture starts an NFC scan, or first offers to write a tag when the outlet
 * has none. Enter asks for confirmation and proceeds with the chosen reason. Back deletes the
 * visit. Both the scan path and the Enter path end in EnterPOS, which stores the comment and
 * reason on the visit and opens the first screen that the route's type enables.
 */
package com.quatatra.jti.app.Outlet;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.Util.GlobalStatics;
import com.Util.Helper;
import com.quatatra.jti.app.DataBase.BarcodeReason;
import com.quatatra.jti.app.DriverActivity;
import com.quatatra.jti.app.Handler.DbHandler;
import com.quatatra.jti.app.MainActivity;
import com.quatatra.jti.app.NfcScanActivity;
import com.quatatra.jti.app.NfcWriteActivity;
import com.quatatra.jti.app.R;
import com.quatatra.jti.app.census.models.datebase.tblOutletNFC;
import com.quatatra.jti.app.census.models.datebase.tblPendingOutletNFC;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class BarcodeActivity extends MainActivity {
    /**
     * Both request codes let onActivityResult tell a scan result from a tag-creation result.
     */
    private static final int NFC_REQ_SCAN_CODE = 586;
    private static final int NFC_REQ_CREATE_CODE = 587;
    /**
     * Filled in onCreate only if the database opens; otherwise it stays null.
     */
    List<BarcodeReason> barcodeReasons = null;
    /**
     * Read once when the instance is created, so later changes to OutletActivity.VisitId are not
     * seen by this activity.
     */
    String VisitId = OutletActivity.VisitId;
    /**
     * Static, so the value outlives this activity instance. Cleared when a check-in starts and set
     * to true after a matching scan.
     */
    public static boolean isNfcScanned = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        isNfcScanned = false;
        setContentView(R.layout.activity_outlet_barcode);
        Button barcodeenter_button3 = (Button) this.findViewById(R.id.barcodeenter_button3);
        Button capturebarcode_button = (Button) this.findViewById(R.id.capturebarcode_button);
        Button barcodeback_button2 = (Button) this.findViewById(R.id.barcodeback_button2);
        final Spinner barcodereason_spinner = (Spinner) this.findViewById(R.id.barcodereason_spinner);

        final EditText text = (EditText) this.findViewById(R.id.barcode_editText);

        TextView tvOutletname = (TextView) findViewById(R.id.outletname_textView);
        tvOutletname.setText(OutletActivity.OutletName);

        Log.w("BarcodeActivity", "OutletId: " + OutletActivity.OutletId);
        // Marks a visit as running; only the back button clears it here, after deleting the visit.
        DriverActivity.VisitInProgress = true;

        DbHandler handler = new DbHandler(getApplicationContext());

        if (handler.open()) {
            barcodeReasons = handler.getBarcodeReason();
            // Descriptions are added in list order, so spinner position i stands for
            // barcodeReasons.get(i).
            List<String> myList1 = new ArrayList<String>();
            for (int i = 0; i < barcodeReasons.size(); i++) {
                myList1.add(barcodeReasons.get(i).BarcodeReasonDescription);
            }
            ArrayAdapter<String> myAdapter1 = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, myList1);
            myAdapter1
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            barcodereason_spinner.setAdapter(myAdapter1);

            // Make sure the NFC tables exist.
            handler.createTblOutletNfcIfNotExist();
            handler.createTblPendingOutletNfcIfNotExist();
        }

        capturebarcode_button.setOnClickListener(new View.OnClickListener()
                                                 {
                                                     @Override
                                                     public void onClick(View view)
                                                     {
                                                         StartNfcLogic();
                                                     }
                                                 }
        );

        // Captured at onCreate time for the listener below, so it is null if the database did not
        // open.
        final List<BarcodeReason> finalBarcodeReasons = barcodeReasons;
        barcodeenter_button3.setOnClickListener(new View.OnClickListener()
                                                {
                                                    public void onClick(View view)
                                                    {

                                                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
                                                        {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which)
                                                            {
                                                                switch (which)
                                                                {
                                                                    case DialogInterface.BUTTON_POSITIVE:
                                                                        // The spinner position indexes the same list the
                                                                        // adapter was built from. With no reasons loaded
                                                                        // there is none to record, and nothing is entered.
                                                                        if (barcodereason_spinner.getSelectedItemPosition() < 0)
                                                                            break;
                                                                        // Stores the reason's id, not its position, e.g.
                                                                        // selecting position 2 records the third reason's
                                                                        // BarcodeReasonId.
                                                                        int VisitBarcodeReasonid = finalBarcodeReasons.get(barcodereason_spinner.getSelectedItemPosition()).BarcodeReasonId;
                                                                        EnterPOS(VisitBarcodeReasonid);
                                                                        break;
                                                                    case DialogInterface.BUTTON_NEGATIVE:
                                                                        break;
                                                                }
                                                            }

                                                        };

                                                        AlertDialog.Builder builder = new AlertDialog.Builder(BarcodeActivity.this);
                                                        // Only the "Yes" button proceeds; "No" closes the
                                                        // dialog and does nothing else.
                                                        builder.setMessage("Are you sure you want to enter without NFC?").setPositiveButton("Yes", dialogClickListener)
                                                                .setNegativeButton("No", dialogClickListener).show();
                                                    }
                                                }
        );


        barcodeback_button2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The visit is deleted and the flag cleared only if the database opens, but
                // RESULT_OK is returned and the activity finishes either way.
                DbHandler handler1 = new DbHandler(getApplicationContext());
                if (handler1.open()) {
                    handler1.deleteVisit(VisitId);
                    DriverActivity.VisitInProgress = false;
                }

                Intent returnIntent = new Intent();
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });
    }

    /**
     * Looks up tblOutletNFC rows by outlet_id and returns true only if the first match has
     * is_nfc_created set; with no rows it returns false.
     */
    private boolean doesItHaveNFC()
    {
        // Is there this outlet with an NFC in the db?
        DbHandler handler = new DbHandler(this);
        int currentID = OutletActivity.OutletId;
        List<tblOutletNFC> existingNfc =
                handler.selectTable(
                        tblOutletNFC.class,
                        new String[] {"outlet_id"},
                        new String[]{String.valueOf(currentID)});

        return (existingNfc.size() > 0 && existingNfc.get(0).is_nfc_created);
    }

    /**
     * The scan branch needs an existing created tag; otherwise a confirm dialog offers to write
     * one, and its result comes back as NFC_REQ_CREATE_CODE.
     */
    private void StartNfcLogic()
    {
        // Check whether this outlet has an NFC tag created and saved already or not.
        final int currentID = OutletActivity.OutletId;
        if (doesItHaveNFC())
        {
            // If yes launch the tag scan activity.
            Intent myIntent = new Intent(BarcodeActivity.this, NfcScanActivity.class);
            startActivityForResult(myIntent, NFC_REQ_SCAN_CODE);
        }
        else
        {
            // If no tag is associated yet, ask the user whether they want to create one.
            Helper.showConfirmDialog(
                    this,
                    "NFC Creation",
                    "NFC is not created for this outlet yet, would you like to create it now?!",
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i)
                        {
                            // Launch the NFC creation activity.
                            Intent intent = new Intent(BarcodeActivity.this, NfcWriteActivity.class);
                            // The tag is written with the outlet id as text, which is what
                            // continueAfterNfcScanSuccess later compares against OutletId.
                            intent.putExtra("__bnd_tag_data", String.valueOf(currentID));
                            startActivityForResult(intent, NFC_REQ_CREATE_CODE);
                        }
                    });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == NFC_REQ_SCAN_CODE)
        {
            // Scanned successfully.
            if (resultCode == RESULT_OK)
            {
                // The scanned tag text; a missing extra gives null, which
                // continueAfterNfcScanSuccess reports as no data.
                String id = data.getStringExtra("result");
                continueAfterNfcScanSuccess(id);
            }

            // Request was cancelled.
            if (resultCode == RESULT_CANCELED)
            {
                Toast.makeText(this, "NFC Scanning Canceled!", Toast.LENGTH_SHORT).show();
            }
        }
        else if (requestCode == NFC_REQ_CREATE_CODE)
        {
            // Create NFC successfully.
            if (resultCode == RESULT_OK)
            {
                // A missing extra defaults to false and is treated as a failed creation.
                boolean success = data.getBooleanExtra("__bnd_tag_result", false);
                if (success)
                {
                    // Insert the NFC in both database tables.
                    Date currentTime = Calendar.getInstance().getTime();
                    // The pattern gives day, abbreviated month and four-digit year;
                    // GlobalStatics.formatToSqlDateString converts that string before it is
                    // stored.
                    SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
                    String formattedDate = df.format(currentTime);
                    tblPendingOutletNFC pendingOutletNFC =
                            new tblPendingOutletNFC(OutletActivity.OutletId, true,
                                    GlobalStatics.formatToSqlDateString(formattedDate),
                                    "");

                    DbHandler dbHandler = new DbHandler(this);
                    // The pending row is written first, and the outlet row is derived from it only
                    // after that insert succeeds; each failure shows the same toast.
                    if (dbHandler.insert(pendingOutletNFC))
                    {
                        // Persist the outlet as having NFC.
                        tblOutletNFC NFC = pendingOutletNFC.toOutletNFC();
                        if (dbHandler.insert(NFC))
                        {
                            // Now start the scan on it.
                            StartNfcLogic();
                        }
                        else
                        {
                            Toast.makeText(this, "Saving New NFC Failed!", Toast.LENGTH_SHORT).show();
                        }
                    }
                    else
                    {
                        Toast.makeText(this, "Saving New NFC Failed!", Toast.LENGTH_SHORT).show();
                    }
                }
                else
                {
                    Toast.makeText(this, "NFC Creation Failed!", Toast.LENGTH_SHORT).show();
                }
            }
            // Request was canceled.
            else
            {
                Toast.makeText(this, "NFC Creation Canceled!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Checks that a scanned tag belongs to the current outlet. A null id shows a toast. Otherwise
     * the id is shown in the text box and parsed as an integer. A parse failure leaves barcode at
     * 0 and shows a toast, but the comparison still runs. Example: OutletId 42 with id "42" sets
     * isNfcScanned and enters, while "41" shows the Wrong Outlet alert.
     */
    private void continueAfterNfcScanSuccess(String id)
    {
        // No data found skip everything.
        if (id == null)
        {
            Toast.makeText(this.getApplicationContext(), "No data found in that NFC!", Toast.LENGTH_SHORT).show();
        }
        else
        {
            // Insert it in the text area.
            final EditText barcode_editText = (EditText) this.findViewById(R.id.barcode_editText);
            barcode_editText.setText(id);

            // Try to convert to integer.
            int barcode = 0;
            try
            {
                barcode = Integer.parseInt(id);
            }
            catch (Exception e)
            {
                Toast.makeText(this, "Converting outlet NFC id failed!", Toast.LENGTH_SHORT).show();
            }

            // An empty id fails parsing above and then skips both the entry and the alert.
            if (id.length() > 0)
            {
                if (barcode == OutletActivity.OutletId)
                {
                    isNfcScanned = true;
                    // Passes 0 as the visit reason, since no spinner choice was made on this path.
                    EnterPOS(0);
                }
                else
                {
                    AlertDialog.Builder alert = new AlertDialog.Builder(this);
                    alert.setTitle("Wrong Outlet");
                    alert.setMessage("NFC data didn't match outlet data!");
                    alert.setPositiveButton("OK", null);
                    alert.show();
                }
            }
        }
    }

    /**
     * Records the visit and opens the next step. The comment is the text box content, i.e. the
     * scanned id or whatever the user typed. The route's RouteType is looked up and used to fetch
     * its tbRouteType row. The first flag equal to 1 is taken, in this order: category,
     * deliverables, POS, stock, sales, planogram, visuals, rental. Example: deliverables and stock
     * both 1 with category 0 opens DeliverablesActivity. If no flag is 1, nothing starts, and
     * every exception is swallowed.
     */
    private void EnterPOS(int Visit_Reason) {
        try {
            DbHandler handler = new DbHandler(this);
            int RouteId = OutletActivity.RouteId;

            if (handler.open()) {
                EditText comment = (EditText) findViewById(R.id.barcode_editText);
                // Quotes are doubled so the comment stays inside its SQL literal.
                String sComment = String.valueOf(comment.getText()).replace("'", "''");

                // The reason id is written as a quoted SQL literal, like the visit id in the WHERE
                // clause.
                Cursor c1 = handler
                        .RowQuery("update tbVisit set VisitComment = '"
                                + sComment + "' , VisitBarcodeReason = '"
                                + Visit_Reason + "' where VisitId = '" + VisitId
                                + "'");
                c1.close();

                c1 = handler.RowQuery("select RouteType from tbRoute where RouteId = "
                                + RouteId);
                c1 = handler
                        .RowQuery("select * from tbRouteType where RouteTypeId = "
                                + c1.getString(0));

                if (c1.getInt(c1.getColumnIndex("RouteTypeOutletCategory")) == 1) {
                    Intent myIntent = new Intent(this, CategoryActivity.class);
                    // Every step uses request code 0, which onActivityResult does not handle, so
                    // results from these screens are ignored here.
                    startActivityForResult(myIntent, 0);

                } else if (c1.getInt(c1.getColumnIndex("RouteTypeDeliverables")) == 1) {
                    Intent myIntent = new Intent(this, DeliverablesActivity.class);
                    startActivityForResult(myIntent, 0);

                } else if (c1.getInt(c1.getColumnIndex("RouteTypeCheckPOSMaterial")) == 1) {
                    Intent myIntent = new Intent(this, PosActivity.class);
                    startActivityForResult(myIntent, 0);

                } else if (c1.getInt(c1.getColumnIndex("RouteTypeCheckStock")) == 1) {
                    Intent myIntent = new Intent(this, ProductsActivity.class);
                    startActivityForResult(myIntent, 0);

                } else if (c1.getInt(c1.getColumnIndex("RouteTypeSales")) == 1) {
                    Intent myIntent = new Intent(this, CheckSellActivity.class);
                    startActivityForResult(myIntent, 0);

                } else if (c1.getInt(c1.getColumnIndex("RouteTypePlanogram")) == 1) {
                    Intent myIntent = new Intent(this, PlanogramActivity.class);
                    startActivityForResult(myIntent, 0);

                } else if (c1.getInt(c1.getColumnIndex("RouteTypeVisuals")) == 1) {
                    Intent myIntent = new Intent(this, VisualActivity.class);
                    startActivityForResult(myIntent, 0);

                } else if (c1.getInt(c1.getColumnIndex("RouteTypeRental")) == 1) {
                    Intent myIntent = new Intent(this, FinishOutletActivity.class);
                    startActivityForResult(myIntent, 0);
                }

                c1.close();
            }
        } catch (Exception e) {
        }
    }
}
