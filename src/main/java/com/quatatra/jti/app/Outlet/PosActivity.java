/*
 * Walks a visit through each point-of-sale material assigned to the outlet, one row at a time,
 * collecting a status from the spinner and a comment for each row. loadData fills the row list,
 * the status spinner and the per-row arrays from the database, restoring any values already stored
 * for this visit. Next and Previous move counter and save or restore each row's spinner index and
 * comment, while Next blocks leaving a row whose photo check fails. The camera button publishes
 * PosId and PosName for PosCameraActivity, and Finish writes one tbPOSMaterialVisit row per
 * material, then opens the first step the route type enables.
 */
package com.quatatra.jti.app.Outlet;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.quatatra.jti.app.DataBase.POSMaterialStatus;
import com.quatatra.jti.app.Handler.DbHandler;
import com.quatatra.jti.app.Handler.GlobalOptionsHandler;
import com.quatatra.jti.app.MainActivity;
import com.quatatra.jti.app.R;

import java.util.ArrayList;
import java.util.List;

public class PosActivity extends MainActivity {
    /**
     * Set from POSMaterialCode by the camera button just before PosCameraActivity starts; that
     * screen reads it to build the image id.
     */
    public static String PosName;
    int previouspostion = 0;
    /**
     * Id of the material on the current row; PosCameraActivity reads it as the POSId of the stored
     * image.
     */
    public static int PosId;
    /**
     * Read from OutletActivity's static fields when the activity object is created, so later
     * changes there are not seen here.
     */
    String VisitId = OutletActivity.VisitId;
    int OutletId = OutletActivity.OutletId;
    /**
     * Index of the current row in posMaterialsIds, values, spinnerSelectedItemPosition and
     * Comments; it equals values.size() once every row has been passed and the button reads
     * Finish.
     */
    int counter = 0;
    /**
     * True only when the outlet has at least one material; set by loadData.
     */
    public static boolean posExsited;
    ListView listView;
    /**
     * Whether the current row may be left; set by Next from the photo check, by the camera result,
     * and forced true in the Finish state.
     */
    boolean iscapture = false;
    boolean isfinish = false;
    Spinner spinner;
    Button posnext_button2;
    /**
     * Row texts shown in the list, each "code\t\tcount", in the same order as posMaterialsIds.
     */
    List<String> values = new ArrayList<>();
    /**
     * Status names in the order of posMaterialStatuses, so a spinner position indexes both lists.
     */
    List<String> myList1 = new ArrayList<>();
    List<POSMaterialStatus> posMaterialStatuses;
    List<Integer> posMaterialsIds = new ArrayList<>();
    /**
     * Per row, the chosen index into posMaterialStatuses; loadData sizes it to the number of
     * materials.
     */
    int[] spinnerSelectedItemPosition;
    /**
     * Per row comment text; null for rows with no stored visit row that were not yet left with
     * Next or Previous.
     */
    String []Comments;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_outlet_pos);

        posExsited = false;
        TextView outletname_text = (TextView) findViewById(R.id.outletname_textView);
        outletname_text.setText(OutletActivity.OutletName);

        posnext_button2 = (Button) findViewById(R.id.posnext_button2);
        spinner = (Spinner) findViewById(R.id.spinner);
        listView = (ListView) findViewById(R.id.pos_listView);

        // Runs before the listeners are set, so counter, the arrays and the button text are ready
        // for the first click.
        loadData();

        final DbHandler db = new DbHandler(getApplicationContext());
        boolean status = db.open();
        // The shared db is opened once here; if it fails, no button gets a listener.
        if (status) {

            posnext_button2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In the Finish state counter is past the last row, so there is no material to
                    // check and the row counts as captured.
                    if(posMaterialsIds.size()>counter) {
                        PosId = posMaterialsIds.get(counter);
                        DbHandler db = new DbHandler(getApplicationContext());
                        boolean status = db.open();
                        if (status) {
                            Cursor posMaterialComepany = db.RowQuery("select POSMaterialCompany from tbAllPOSMaterial where POSMaterialId = " + PosId);
                            if (posMaterialComepany.getCount() > 0) {
                                // Materials from a company other than
                                // GlobalOptionsHandler.CigarettesCompany count as captured without
                                // a photo; the others once their photo of this visit is stored.
                                Cursor photo = db.RowQuery("select count(*) from tbPOSImage where POSId = ? and VisitId = ?", new String[]{String.valueOf(PosId), VisitId});
                                iscapture = posMaterialComepany.getInt(0) != GlobalOptionsHandler.CigarettesCompany || photo.getInt(0) > 0;
                                photo.close();
                            }
                            posMaterialComepany.close();
                        }
                    } else
                        iscapture = true;
                    // The button text holds the state: "Next" advances a row, any other text saves
                    // everything and leaves.
                    if (String.valueOf(posnext_button2.getText()).equals("Next")) {
                        int RouteId =  OutletActivity.RouteId;
                        Cursor routeType = db.RowQuery("select RouteType from tbRoute where RouteId = " + RouteId);
                        db.RowQuery("select * from tbRouteType where RouteTypeId = " + routeType.getString(0));

                        if (!iscapture) {
                            Toast.makeText(PosActivity.this, "You cannot proceed unless you took a photo.", Toast.LENGTH_LONG).show();
                        } else {

                            // Clears the flag so a material with no tbAllPOSMaterial row cannot
                            // pass on the previous row's result.
                            if (!isfinish)
                                iscapture = false;

                            int index = spinner.getSelectedItemPosition();
                            // The current row's choice is saved before counter moves, so Previous
                            // and Finish can read it back.
                            spinnerSelectedItemPosition[counter] = index;

                            Comments[counter] = String.valueOf(((TextView) findViewById(R.id.outletposcomment_editText3)).getText());
                            counter++;
                            // With three materials counter goes 0, 1, 2, 3; at 3 it equals
                            // values.size(), the button turns to Finish and no array slot is read
                            // for index 3.
                            if (counter == values.size()) {
                                posnext_button2.setText("Finish");
                                isfinish = true;
                                iscapture = true;
                            } else {
                                // Shows the values stored for the row just entered, index 0 or the
                                // restored status when it was never visited.
                                spinner.setSelection(spinnerSelectedItemPosition[counter]);
                                ((TextView) findViewById(R.id.outletposcomment_editText3)).setText(Comments[counter]);
                            }
                            listView.setItemChecked(counter,true);
                            listView.setSelection(counter);
                        }
                    } else {
                        // In the Finish state counter is one past the last row, so counter - 1 is
                        // the row still on screen; the length check skips this for an outlet with
                        // no materials, where counter is 0.
                        int index = spinner.getSelectedItemPosition();
                        if(spinnerSelectedItemPosition.length > 0) {
                            spinnerSelectedItemPosition[counter - 1] = index;
                            Comments[counter - 1] = String.valueOf(((TextView) findViewById(R.id.outletposcomment_editText3)).getText());
                        }
                        String[] names = new String[]{"POSMaterialVisitId",
                                "POSMaterialVisitVisit", "POSMaterialVisitMaterial", "POSMaterialVisitStatus","POSMaterialVisitComment"};
                        // Every material is written, not only visited ones; unvisited rows use
                        // spinner index 0 or their restored status.
                        for (int i = 0; i < posMaterialsIds.size(); i++) {
                            long posId = posMaterialsIds.get(i);
                            // Id of the visit row, for material 12 and VisitId "34" it is
                            // "P12V34", so a second Finish in the same visit updates instead of
                            // inserting.
                            String omvid = "P" + posId + "V" + VisitId;
                            // The spinner index is mapped back to the stored POSMaterialStatusId,
                            // not saved as a position.
                            String posstatus = String.valueOf(posMaterialStatuses.get(spinnerSelectedItemPosition[i]).POSMaterialStatusId);

                            String posComment = Comments[i];
                            Cursor materialVisit = db.RowQuery("select * from tbPOSMaterialVisit where POSMaterialVisitId='" + omvid + "';");
                            if (materialVisit.getCount() == 0) {
                                String[] values = new String[]{omvid, VisitId,
                                        String.valueOf(posMaterialsIds.get(i)), posstatus, posComment};
                                db.InsertQuery("tbPOSMaterialVisit", names, values);
                            } else {
                                // Quotes in the comment are doubled so they stay inside the SQL string literal
                                String safeComment = posComment == null ? null : posComment.replace("'", "''");
                                db.RowQuery("update tbPOSMaterialVisit set POSMaterialVisitStatus = " + posstatus
                                        + ",POSMaterialVisitComment = '" + safeComment + "' where POSMaterialVisitId = '" + omvid + "';").close();
                            }
                            materialVisit.close();
                        }
                        int RouteId =  OutletActivity.RouteId;
                        Cursor routeType = db.RowQuery("select RouteType from tbRoute where RouteId = " + RouteId);
                        Cursor routeTypes = db.RowQuery("select * from tbRouteType where RouteTypeId = " + routeType.getString(0));
                        // Continue with the first step enabled for this route type
                        if (routeTypes.getInt(routeTypes.getColumnIndex("RouteTypeCheckStock")) == 1) {
                            // Request code 0 matches neither branch of onActivityResult, so
                            // returning from the next step changes nothing here.
                            Intent start = new Intent(PosActivity.this, ProductsActivity.class);
                            startActivityForResult(start, 0);
                        } else {
                            if (routeTypes.getInt(routeTypes.getColumnIndex("RouteTypeSales")) == 1) {
                                Intent start = new Intent(PosActivity.this, CheckSellActivity.class);
                                startActivityForResult(start, 0);
                            } else {
                                if (routeTypes.getInt(routeTypes.getColumnIndex("RouteTypePlanogram")) == 1) {
                                    Intent start = new Intent(PosActivity.this, PlanogramActivity.class);
                                    startActivityForResult(start, 0);
                                } else {
                                    if (routeTypes.getInt(routeTypes.getColumnIndex("RouteTypeVisuals")) == 1) {
                                        Intent start = new Intent(PosActivity.this, VisualActivity.class);
                                        startActivityForResult(start, 0);
                                    } else {
                                        Intent start = new Intent(PosActivity.this, FinishOutletActivity.class);
                                        startActivityForResult(start, 0);
                                    }
                                }
                            }
                        }
                        routeTypes.close();
                    }
                }
            });

            final Button posprevious_button4 = (Button) findViewById(R.id.posprevious_button4);
            posprevious_button4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // At the first row Previous does nothing.
                    if (counter != 0) {
                        // From the Finish state only counter steps back; the spinner and comment
                        // already show the last row, whose values Next saved.
                        if(posnext_button2.getText().equals("Finish")) {
                            posnext_button2.setText("Next");
                            counter--;
                        }else {
                            int index = spinner.getSelectedItemPosition();
                            // Saves the current row's edits before moving back, so a later Next
                            // restores them.
                            Comments[counter] = String.valueOf(((TextView) findViewById(R.id.outletposcomment_editText3)).getText());
                            spinnerSelectedItemPosition[counter] = index;
                            counter--;
                            ((TextView) findViewById(R.id.outletposcomment_editText3)).setText(Comments[counter]);
                            spinner.setSelection(spinnerSelectedItemPosition[counter]);
                        }
                        listView.setItemChecked(counter,true);
                        listView.setSelection(counter);
                    }
                }
            });

            final Button poscamera_button4 = (Button) findViewById(R.id.poscamera_button4);
            poscamera_button4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a current row can be photographed; in the Finish state the click does
                    // nothing.
                    if(posMaterialsIds.size()>counter) {
                        PosId = posMaterialsIds.get(counter);
                        DbHandler db = new DbHandler(getApplicationContext());
                        boolean status = db.open();
                        if (status) {
                            Cursor posMaterialName = db.RowQuery("select POSMaterialCode from tbAllPOSMaterial where POSMaterialId = " + PosId);
                            // An empty PosName is used when the material has no tbAllPOSMaterial
                            // row.
                            if (posMaterialName.getCount() > 0)
                                PosName = posMaterialName.getString(0);
                            else
                                PosName = "";
                            posMaterialName.close();
                        }

                        Log.w("PosActivity", "PosName: " + PosName);
                        Intent start = new Intent(PosActivity.this, PosCameraActivity.class);
                        // Request code 11 is read back in onActivityResult as the iscapture extra.
                        startActivityForResult(start, 11);
                    }
                }
            });

            Button posedit_button5 = (Button) findViewById(R.id.posedit_button5);

            posedit_button5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent start = new Intent(PosActivity.this, EditPosActivity.class);
                    // Request code 5 makes onActivityResult reload all rows from the database.
                    startActivityForResult(start, 5);
                }
            });

            Button posback_button6 = (Button) findViewById(R.id.posback_button6);
            posback_button6.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // Returns RESULT_OK with an empty intent without writing any row to
                    // tbPOSMaterialVisit.
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // The camera screen's flag replaces iscapture, false when it closed without saving; Next
        // recomputes it from tbPOSImage when the material has a tbAllPOSMaterial row, so this
        // value decides only when that lookup finds nothing.
        if (requestCode == 11 && resultCode == RESULT_OK && data != null) {

            iscapture = data.getBooleanExtra("iscapture", false);
        }

        if (requestCode == 5 && resultCode == RESULT_OK && data != null) {
            // Rebuilds the lists and arrays from the database and goes back to the first row.
            // Edits that have not been saved are replaced by the stored visit rows.
            loadData();
        }
    }

    /**
     * Rebuilds the row list, the status spinner and the per-row arrays for this outlet, and
     * restores any status and comment stored for this visit.
     */
    void loadData(){
        // The rebuilt list starts again at its first row.
        counter = 0;
        isfinish = false;
        values = new ArrayList<>();
        myList1 = new ArrayList<>();
        posMaterialsIds = new ArrayList<>();
        DbHandler db = new DbHandler(getApplicationContext());
        boolean status = db.open();
        if (status) {
            posMaterialStatuses = db.getPOSMaterialStatus();
            // Only materials assigned to this outlet with a non-zero count are listed; columns are
            // id, code and count.
            Cursor posMaterials = db.RowQuery("select POSMaterialId,POSMaterialCode,OP.OutletPOSMaterialCount from tbAllPOSMaterial inner join tbOutletPOSMaterial as OP on POSMaterialId = OP.OutletPOSMaterialPOSMaterial where OP.OutletPOSMaterialCount != 0 and OP.OutletPOSMaterialOutlet = "
                    + OutletId);
            // Both arrays are sized to the row count so their indexes match posMaterialsIds and
            // values.
            spinnerSelectedItemPosition = new int[posMaterials.getCount()];
            Comments = new String[posMaterials.getCount()];
            int i;
            for(i=0;i<posMaterials.getCount();i++){
                int id = posMaterials.getInt(0);
                posMaterialsIds.add(id);
                values.add(posMaterials.getString(1) + "\t\t" + posMaterials.getString(2));
                spinnerSelectedItemPosition[i] = 0;
                String omvid = "P" + id + "V" + VisitId;
                Cursor materialVisit = db.RowQuery("select POSMaterialVisitStatus , POSMaterialVisitComment from tbPOSMaterialVisit where POSMaterialVisitId='" + omvid + "';");
                if(materialVisit.getCount() > 0){
                    Comments[i] = materialVisit.getString(1);
                    // Finds the list index of the stored status id; for stored id 7 at index 2 the
                    // spinner shows position 2, and with no match the row keeps index 0.
                    for(int j=0 ; j<posMaterialStatuses.size(); j++){
                        int pmsid = materialVisit.getInt(0);
                        if(pmsid == posMaterialStatuses.get(j).POSMaterialStatusId){
                            spinnerSelectedItemPosition[i] = j;
                            break;
                        }
                    }
                }
                materialVisit.close();
                // Advances the cursor at the end of each pass, so the first pass reads the row the
                // cursor already holds.
                posMaterials.moveToNext();
            }
            posMaterials.close();

            for(i=0;i<posMaterialStatuses.size();i++)
                myList1.add(posMaterialStatuses.get(i).POSMaterialStatusName);

            ArrayAdapter<String> adapter = new ArrayAdapter<>(this,android.R.layout.simple_list_item_single_choice,
                    values);
            listView.setAdapter(adapter);

            ArrayAdapter<String> myAdapter1 = new ArrayAdapter<>(
                    this, android.R.layout.simple_spinner_item, myList1);
            myAdapter1
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(myAdapter1);

            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            // The list only marks the current row; it changes through the buttons, not by touch.
            listView.setEnabled(false);

            // Shows the first row's stored status and comment.
            if (values.size() > 0) {
                posExsited = true;
                posnext_button2.setText("Next");
                listView.setItemChecked(counter, true);
                spinner.setSelection(spinnerSelectedItemPosition[0]);
                ((TextView) findViewById(R.id.outletposcomment_editText3)).setText(Comments[0]);
            }
            // With no materials the screen starts in the Finish state and needs no photo.
            if (posMaterialsIds.size() == 0) {
                posExsited = false;
                posnext_button2.setText("Finish");
                iscapture = true;
            }
        }
    }
}
