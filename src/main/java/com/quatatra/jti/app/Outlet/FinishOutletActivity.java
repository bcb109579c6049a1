/*
 * Runs the last step of an outlet visit: the driver can take a closing photo, may have to confirm
 * the outlet's NFC tag again, and then presses Finish. Finish closes the visit in tbVisit, copies
 * it into tbVisitPush, and may record the route as ended before it returns to RouteActivity.
 * Visit, outlet, route and driver ids are copied from static fields of OutletActivity and
 * LoginActivity when the activity is built. NFC state is shared through
 * BarcodeActivity.isNfcScanned and the _nfcScanSuccess flag, which onActivityResult sets after a
 * matching scan. The database is opened per action through DbHandler, and the camera and NFC
 * screens report back through request codes 111 and NFC_REQ_SCAN_CODE.
 */
package com.quatatra.jti.app.Outlet;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quatatra.jti.app.DriverActivity;
import com.quatatra.jti.app.Handler.DbHandler;
import com.quatatra.jti.app.Handler.FileHandler;
import com.quatatra.jti.app.Handler.GPSHandler;
import com.quatatra.jti.app.LoginActivity;
import com.quatatra.jti.app.MainActivity;
import com.quatatra.jti.app.NfcScanActivity;
import com.quatatra.jti.app.R;
import com.quatatra.jti.app.RouteActivity;
import com.quatatra.jti.app.census.models.datebase.tblOutletNFC;

import java.util.List;

public class FinishOutletActivity extends MainActivity {
    public static int leftToEndSending = 0;
    Button finishretake_button;
    /**
     * Request code for NfcScanActivity; onActivityResult uses it to tell the NFC result apart from
     * the camera result (111).
     */
    private static final int NFC_REQ_SCAN_CODE = 586;
    private LinearLayout lin_outletFinishCaptureNFC;
    ImageView imageView;
    int sendingTime = 60;
    /**
     * These initialisers copy the static values once, when the activity object is constructed, so
     * later changes to OutletActivity's statics are not seen here.
     */
    int DriverId = LoginActivity.Driver.DriverId;
    int OutletId = OutletActivity.OutletId;
    String OutletName = OutletActivity.OutletName;
    String VisitId = OutletActivity.VisitId;
    String GPSLattOut = "";
    String GPSLongOut = "";
    int RouteId = OutletActivity.RouteId;
    /**
     * Set only by a matching NFC scan result; while it is false, Finish keeps redirecting to the
     * scan for outlets whose check-in was NFC-scanned.
     */
    boolean _nfcScanSuccess = false;
    private boolean TimeOutFlag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outlet_finish);
        lin_outletFinishCaptureNFC = (LinearLayout) findViewById(R.id.lin_outletFinishCaptureNFC);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Looks up the driver's open route of the current template and type name, then
                // reads its route type; on a "Short Visit" route the NFC capture panel is hidden
                // unless check-in used NFC. Any exception in the lookup is swallowed and leaves
                // the panel as laid out.
                DbHandler db = new DbHandler(FinishOutletActivity.this);
                try {
                    Cursor ds = db.RowQuery("select RouteId from tbRoute inner join tbRouteType on RouteType = RouteTypeId where RouteTemplate = " + DriverActivity.RouteId + " and RouteDriver = " + LoginActivity.Driver.DriverId + " and RouteEndingDate is null and RouteTypeName = " + DatabaseUtils.sqlEscapeString(String.valueOf(DriverActivity.RouteTypeName)));
                    // This local RouteId shadows the field and is used only for this lookup; if no
                    // open route matches, it stays 0.
                    int RouteId = 0;
                    if (ds.getCount() > 0)
                        RouteId = ds.getInt(0);
                    ds = db.RowQuery("select RouteType from tbRoute where RouteId = " + RouteId);
                    ds = db.RowQuery("select * from tbRouteType where RouteTypeId = " + ds.getInt(0));
                    // Column 1 of tbRouteType is compared with the literal "Short Visit", so a
                    // route type whose name differs in case or spacing does not hide the panel.
                    if (ds.getString(1).equals("Short Visit")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!BarcodeActivity.isNfcScanned)
                                    lin_outletFinishCaptureNFC.setVisibility(View.GONE);
                            }
                        });
                    }
                } catch (Exception ex) {

                }
            }
        };
        // run() is called directly rather than on a new thread, so the queries run on the UI
        // thread during onCreate and the inner runOnUiThread post runs at once.
        runnable.run();

        imageView = (ImageView) findViewById(R.id.imageView);
        TextView outletname_textView = (TextView) findViewById(R.id.outletname_textView);
        outletname_textView.setText(OutletActivity.OutletName);
        finishretake_button = (Button) findViewById(R.id.finishretake_button);
        // Label reflects whether the layout's ImageView already has a picture; onActivityResult
        // switches it to "Retake" after a capture.
        if (imageView.getDrawable() == null)
            finishretake_button.setText("Take");
        else
            finishretake_button.setText("Retake");

        // Finish button
        Button finishfinish_button = (Button) findViewById(R.id.finishfinish_button);
        finishfinish_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the outlet was NFC-scanned at check-in and still has its created tag,
                // finishing needs a matching NFC scan first. This click only starts the scan and
                // returns. The user must press Finish again after the result sets _nfcScanSuccess.
                if (BarcodeActivity.isNfcScanned && !_nfcScanSuccess && doesItHaveNFC()) {
                    StartNfcLogic();
                    return;
                }

                Log.w("FinishOutletActivity", "posExsited:" + PosActivity.posExsited);
                DbHandler db = new DbHandler(getApplicationContext());
                FileHandler fileHandler = new FileHandler();
                // If the database cannot be opened, the click has no effect and the visit stays
                // open.
                if (db.open()) {
                    GPSHandler gpSHandler = new GPSHandler((LocationManager) getSystemService(Context.LOCATION_SERVICE));
                    Location loc = null;
                    // With location disabled, only the settings prompt is shown and nothing is
                    // saved; the driver must press Finish again after enabling GPS.
                    if (!gpSHandler.IsEnable()) {
                        //Show GPS Activity
                        AlertDialog.Builder builder = new AlertDialog.Builder(FinishOutletActivity.this);
                        builder.setMessage("Your GPS seems to be disabled, do you want to enable it?")
                                .setCancelable(false)
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int id) {
                                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                    }
                                })
                                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int id) {
                                        dialog.cancel();
                                    }
                                });
                        final AlertDialog alert = builder.create();
                        alert.show();

                    } else {
                        //store image
                        if (!DriverActivity.test && PosActivity.posExsited && imageView.getDrawable() != null) {
                            storeImage(db, fileHandler);

                        }
                        try {
                            // A failed fix is only logged; the out-coordinates then keep their
                            // previous values, "" on the first attempt, and are saved like that.
                            loc = gpSHandler.GetLocation();
                        } catch (Exception ex) {
                            Log.w("FinishOutletActivity", ex.getMessage());
                        }
                        if (loc != null) {
                            GPSLattOut = String.valueOf(loc.getLatitude());
                            GPSLongOut = String.valueOf(loc.getLongitude());
                        }

                        // Close Visit
                        Cursor ds;
                        // Marks the visit visited and stamps time-out and out-coordinates; this
                        // update must come before the insert below so the pushed copy carries the
                        // closing values.
                        Cursor visitDs = db.RowQuery("update tbVisit set visitVisited = 1, VisitTimeOut = " + DatabaseUtils.sqlEscapeString(db.getDateTime("HH:mm:ss")) + ", VisitGPSLattOut = " + DatabaseUtils.sqlEscapeString(GPSLattOut) + ", VisitGPSLongOut = " + DatabaseUtils.sqlEscapeString(GPSLongOut) + ",VisitComment = '" + "" + "' where VisitId = " + DatabaseUtils.sqlEscapeString(String.valueOf(VisitId)));
                        visitDs.close();
                        // Copies the just-closed visit row into tbVisitPush, the queue of visits
                        // to be sent; tbVisit.VisitBarcodeReason is mapped into the column named
                        // VsitBarcodeReason.
                        visitDs = db.RowQuery("insert into tbVisitPush (VisitId,VisitOutlet,VisitDriver,VisitDate,VisitTimeIn,VisitTimeOut,VisitStatus,VisitStatusComment,VisitGPSLattIn,VisitGPSLattOut,VisitGPSLongIn,VisitGPSLongOut,VisitComment,VisitRoute,VisitSequence,VisitVisited,VsitBarcodeReason) " +
                                "select tbVisit.VisitId,tbVisit.VisitOutlet,tbVisit.VisitDriver,tbVisit.VisitDate,tbVisit.VisitTimeIn,tbVisit.VisitTimeOut,tbVisit.VisitStatus,tbVisit.VisitStatusComment,tbVisit.VisitGPSLattIn," +
                                "tbVisit.VisitGPSLattOut,tbVisit.VisitGPSLongIn,tbVisit.VisitGPSLongOut,tbVisit.VisitComment,tbVisit.VisitRoute,tbVisit.VisitSequence,tbVisit.VisitVisited,tbVisit.VisitBarcodeReason " +
                                "from tbVisit where tbVisit.VisitId = " + DatabaseUtils.sqlEscapeString(String.valueOf(VisitId)));
                        visitDs.close();
                        //End Route if visits finisehed
                        ds = db.RowQuery("select count(*) from tbVisit inner join tbVisitStatus  on VisitStatusId = VisitStatus where (VisitVisited = 0 or VisitStatus = 4) and VisitRoute = " + RouteId);
                        if (ds.getInt(0) == 0) {
                            db.RowQuery("insert into tbRouteWorking (RouteId,RouteEndingDate) values (" + RouteId + ",'" + db.getDateTime("MM/dd/yyyy") + "')").close();
                        }
                        ds.close();
                        // Clears the shared in-progress flag before leaving so the route screen
                        // can start another visit.
                        DriverActivity.VisitInProgress = false;
                        Intent intent = new Intent(FinishOutletActivity.this, RouteActivity.class);
                        // CLEAR_TOP removes the activities stacked above an existing
                        // RouteActivity, including this one, instead of layering a new route
                        // screen on top.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivityForResult(intent, 0);
                    }
                }
            }
        });

        // Retake button
        finishretake_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Initialize Camera
                showCamera();
            }
        });

        //Back Button
        Button finishoutletback_button = (Button) findViewById(R.id.finishoutletback_button);
        finishoutletback_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    private void storeImage(DbHandler db, FileHandler fileHandler) {
        Drawable drawable = imageView.getDrawable();
        // The cast holds for pictures set through setImageBitmap, which is how onActivityResult
        // fills this view.
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();

        // Id built as "<outlet name>-step2-<yyyyMMdd>-<visit id>", for example "Kiosk
        // A-step2-<yyyyMMdd>-V7"; the same name is used for the .jpg file.
        String ImageId = OutletName + "-step2-" + db.getDateTime("yyyyMMdd") + "-" + VisitId;
        String ImageComment = String.valueOf(((EditText) findViewById(R.id.cameracomment_editText)).getText());
        String ImageOutlet = String.valueOf(OutletActivity.OutletId);
        String imagePath = "JTI/Camera_images/" + ImageId + ".jpg";
        fileHandler.bitmapToExternalSorage(imagePath, bitmap);
        // After the JPEG is written, the path column is stored empty; the picture travels in the
        // row as ImageByte.
        imagePath = "";
        String ImageDriver = String.valueOf(LoginActivity.Driver.DriverId);
        // Date and time come from two separate getDateTime calls joined with a space, giving
        // "yyyy-MM-dd HH:mm:ss".
        String ImageDate = db.getDateTime("yyyy-MM-dd") + " " + db.getDateTime("HH:mm:ss");
        byte[] ImageByte = fileHandler.encodeToByte(bitmap);

        String[] columnNames = {"ImageId", "ImageComment", "ImageOutlet", "ImagePath", "ImageDriver", "ImageDate"};
        ContentValues values = new ContentValues();
        values.put(columnNames[0], ImageId);
        values.put(columnNames[1], ImageComment);
        values.put(columnNames[2], ImageOutlet);
        values.put(columnNames[3], imagePath);
        values.put(columnNames[4], ImageDriver);
        values.put(columnNames[5], ImageDate);
        values.put("ImageByte", ImageByte);

        // The insert goes through the static DbHandler.db, not through the db instance passed in.
        DbHandler.db.insert("tbImage", null, values);
    }



    void showCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // The request is started only when some app can handle the capture intent; the result
            // comes back under request code 111.
            startActivityForResult(takePictureIntent, 111);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 111 && resultCode == RESULT_OK) {
            Bundle extras = intent.getExtras();
            // With no output URI given, ACTION_IMAGE_CAPTURE returns a small thumbnail Bitmap in
            // the "data" extra, and that thumbnail is what storeImage saves.
            Bitmap imageBitmap = (Bitmap) extras.get("data");
            imageView.setImageBitmap(imageBitmap);
            finishretake_button.setText("Retake");
        }
        if (requestCode == NFC_REQ_SCAN_CODE) {
            if (resultCode == RESULT_OK) {
                String result = intent.getStringExtra("result");

                try {
                    // The scanned text must parse to the outlet id. For example, "125" for outlet
                    // 125 sets the flag, while a null or non-numeric result throws and only shows
                    // the conversion toast.
                    int barcodeId = Integer.parseInt(result);
                    if (barcodeId == OutletActivity.OutletId) {
                        // Only the flag changes here; the visit is closed when the driver presses
                        // Finish again.
                        _nfcScanSuccess = true;
                    } else {
                        Toast.makeText(this, "Outlet NFC did not match!", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception conv) {
                    Toast.makeText(this, "Converting outlet NFC id failed!", Toast.LENGTH_SHORT).show();
                }
            }
            if (resultCode == RESULT_CANCELED) {
                Toast.makeText(this, "NFC Scanning Canceled!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void b_outletFinishCaptureNFC_Clicked(View v) {
        // Starts the scan on request from the capture panel; StartNfcLogic checks the same
        // conditions again.
        StartNfcLogic();

    }

    private void StartNfcLogic() {
        // Does nothing unless check-in was NFC-scanned and the outlet's tag is marked as created.
        if (BarcodeActivity.isNfcScanned && doesItHaveNFC()) {
            Intent myIntent = new Intent(FinishOutletActivity.this, NfcScanActivity.class);
            startActivityForResult(myIntent, NFC_REQ_SCAN_CODE);
        }
    }

    private boolean doesItHaveNFC() {
        DbHandler dbHandler = new DbHandler(this);
        Class<tblOutletNFC> tblOutletNFCClass = tblOutletNFC.class;
        // Selects tblOutletNFC rows whose outlet_id equals the current outlet; only the first
        // row's is_nfc_created is consulted, and no rows means false.
        List<tblOutletNFC> outletNFCS = dbHandler.selectTable(tblOutletNFCClass, new String[]
                        {"outlet_id"},
                new String[]{
                        String.valueOf(OutletActivity.OutletId)
                });
        dbHandler.close();
        return outletNFCS.size() > 0 && outletNFCS.get(0).is_nfc_created;

    }


}
