/*
 * Steps through an outlet's planograms one at a time and draws each as a grid of cigarette images
 * read from external storage. PlanogramIndex selects the current planogram row from the query in
 * LoadImages; Next and Previous move it and rebuild the table. The Next button's label doubles as
 * state: LoadImages sets it to "Finish" on the last planogram, or at once when there are none, and
 * pressing it then picks the next screen from the route type's flags (visibility, then visuals,
 * otherwise FinishOutletActivity).
 */
package com.quatatra.jti.app.Outlet;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.quatatra.jti.app.CameraActivity;
import com.quatatra.jti.app.Handler.DbHandler;
import com.quatatra.jti.app.Handler.FileHandler;
import com.quatatra.jti.app.LoginActivity;
import com.quatatra.jti.app.MainActivity;
import com.quatatra.jti.app.R;

public class PlanogramActivity extends MainActivity {
    /**
     * Values are copied from static fields when the activity object is created.
     */
    public int OutletId = OutletActivity.OutletId;
    public String OutletName = OutletActivity.OutletName;
    public int DriverId = LoginActivity.Driver.DriverId;
    public String VisitId = OutletActivity.VisitId;
    public int RouteId = OutletActivity.RouteId;
    TextView planogramname_textView3;
    Button planogramnext_button3;
    /**
     * Zero-based position in the planogram query result; it is kept at 0 or above by the Previous
     * guard, and Next only runs while the label is not "Finish".
     */
    private int PlanogramIndex = 0;
    TableLayout table;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outlet_planogram);

        TextView outletname_textView = (TextView) findViewById(R.id.outletname_textView);
        outletname_textView.setText(OutletActivity.OutletName);
        planogramnext_button3 = (Button) findViewById(R.id.planogramnext_button3);
        planogramname_textView3 = (TextView) findViewById(R.id.planogramname_textView3);
        table = (TableLayout)findViewById(R.id.planogram_table);

        LoadImages();

        // Initialize Next Button
        planogramnext_button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label is the only record of being on the last planogram, so label text and
                // PlanogramIndex must stay in step.
                if (planogramnext_button3.getText().toString().equals("Finish")) {
                    DbHandler db = new DbHandler(getApplicationContext());
                    if (db.open()) {
                        // GET ROUTE TYPE
                        Cursor ds = db.RowQuery("select RouteType from tbRoute where RouteId = " + RouteId);
                        ds = db.RowQuery("select * from tbRouteType where RouteTypeId = " + ds.getInt(0));
                        // Visibility is checked first, so a route type with both flags set goes to
                        // VisibilityOutActivity.
                        if (ds.getInt(ds.getColumnIndex("RouteTypeVisibility")) == 1) { // go to visibility
                            Intent intent = new Intent(PlanogramActivity.this, VisibilityOutActivity.class);
                            startActivityForResult(intent, 0);

                        } else if (ds.getInt(ds.getColumnIndex("RouteTypeVisuals")) == 1) { // go to visuals
                            Intent intent = new Intent(PlanogramActivity.this, VisualActivity.class);
                            startActivityForResult(intent, 0);
                        } else { // go to finish out
                            Intent intent = new Intent(PlanogramActivity.this, FinishOutletActivity.class);
                            startActivityForResult(intent, 0);
                        }
                    }
                } else {
                    // Advances and rebuilds; LoadImages switches the label to "Finish" when the
                    // new index is the last row.
                    PlanogramIndex++;
                    LoadImages();
                }
            }
        });

        // Iniialize Previous Button
        Button planogramprevious_button2 = (Button) findViewById(R.id.planogramprevious_button2);
        planogramprevious_button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PlanogramIndex > 0) {
                    PlanogramIndex--;
                    LoadImages();
                    // Stepping back from the last planogram means Next is valid again, so the
                    // label returns to "Next".
                    if (planogramnext_button3.getText().equals("Finish")) {
                        planogramnext_button3.setText("Next");
                    }
                }
            }
        });

        // Initialize Camera Button
        Button planogramcamera_button4 = (Button) findViewById(R.id.planogramcamera_button4);
        planogramcamera_button4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Start camera activity
                Intent intent = new Intent(PlanogramActivity.this,CameraActivity.class);
                startActivityForResult(intent,0);
            }
        });

        // Initialize Back Button
        Button planogramback_button5 = (Button) findViewById(R.id.planogramback_button5);
        planogramback_button5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    private void LoadImages() {

        // Clears the previous grid; without this, each reload would append rows under the old
        // planogram.
        table.removeAllViews();
        Cursor ds;
        DbHandler db = new DbHandler(getApplicationContext());
        if (db.open()) {
            Cursor Planogramds = (db.RowQuery("select POSMaterialId,POSMaterialCode,PlanogramId,PlanogramRows,PlanogramColumns " +
                    "from tbAllPOSMaterial inner join tbPlanogram on PlanogramPOSMaterial = POSMaterialId " +
                    "inner join tbOutletPOSMaterial on OutletPOSMaterialPOSMaterial = POSMaterialId " +
                    "where OutletPOSMaterialOutlet = " + OutletId));
            // With no planograms the button becomes "Finish" at once, so the next press goes
            // straight on to the following screen.
            if (Planogramds.getCount() == 0) {
                planogramnext_button3.setText("Finish");
                Toast.makeText(this, "No Planograms found in this outlet", Toast.LENGTH_SHORT).show();
            } else {
                // Positions the cursor on the current planogram; the bounds rely on Next and
                // Previous keeping the index within the result.
                Planogramds.moveToPosition(PlanogramIndex);
                int row = Planogramds.getInt(Planogramds.getColumnIndex("PlanogramRows"));
                int column = Planogramds.getInt(Planogramds.getColumnIndex("PlanogramColumns"));
                planogramname_textView3.setText(Planogramds.getString(Planogramds.getColumnIndex("POSMaterialCode")));
                // Both loops are inclusive, so a planogram with PlanogramRows 2 and
                // PlanogramColumns 3 draws 3 rows of 4 cells, running 12 design queries.
                for (int i = 0; i <= row; i++) {
                    TableRow tr = new TableRow(this);
                    for (int j = 0; j <= column; j++) {
                        ds = db.RowQuery("select CigarettesImage from tbPlanoDesign inner join tbAllCigarettes on PlanoDesignCigarette = CigarettesId where PlanoDesignRow = " + i + " and PlanoDesignColumn = " + j + " and PlanoDesignPlanogram = " + Planogramds.getInt(Planogramds.getColumnIndex("PlanogramId")));
                        ImageView imageView;
                        // A cell with no design entry is shown with the Empty.jpg placeholder.
                        if (ds.getCount() == 0) {
                            imageView = createImageView("JTI/Cigarette_images/Empty.jpg");
                        }else{
                            try {
                                // Stored paths are mapped onto the JTI folder, so
                                // "../Images/Cigarette_images/X.jpg" becomes
                                // "JTI/Cigarette_images/X.jpg"; any failure, such as a null path,
                                // falls back to the placeholder.
                                imageView = createImageView(ds.getString(0).replace("../Images", "JTI"));
                            } catch (Exception ex) {
                                imageView = createImageView("JTI/Cigarette_images/Empty.jpg");
                            }
                        }

                        tr.addView(imageView);
                        ds.moveToNext();
                        ds.close();
                    }
                    table.addView(tr);
                }
                // For example, with 3 planograms the label becomes "Finish" when the index reaches
                // 2.
                if(PlanogramIndex == Planogramds.getCount()-1)
                    planogramnext_button3.setText("Finish");
            }
            Planogramds.close();

        }
    }

    ImageView createImageView(String imagepath){
        ImageView iv=new ImageView(this);
        FileHandler fileHandler = new FileHandler();
        // The file is read with FileHandler relative to external storage; the view gets
        // wrap_content size inside its TableRow.
        Bitmap bit = fileHandler.bitmapFromExternalSorageFile(imagepath);
        iv.setImageBitmap(bit);
        TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
        iv.setLayoutParams(params);
        return iv;
    }
}
