/*
 * Lets a driver adjust point-of-sale material counts for the current outlet, using two
 * single-choice lists: materials already at the outlet (tbOutletPOSMaterial) and materials newly
 * added (tbNewPOSMaterial). The add button adds the spinner's material and the typed number to the
 * new-material table. The delete button, after a confirmation dialog, either reduces a
 * new-material row or logs a removal in tbDeletedPOSMaterial and lowers the outlet's existing
 * count. After each write, reloadAllData refills four parallel lists, so a list position maps to
 * the row id at the same index. The outlet and driver ids are read from static fields of
 * OutletActivity and LoginActivity when the activity is built.
 */
package com.quatatra.jti.app.Outlet;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.Util.Helper;
import com.quatatra.jti.app.DataBase.AllPOSMaterial;
import com.quatatra.jti.app.Handler.DbHandler;
import com.quatatra.jti.app.Handler.GlobalOptionsHandler;
import com.quatatra.jti.app.LoginActivity;
import com.quatatra.jti.app.MainActivity;
import com.quatatra.jti.app.R;

import java.util.ArrayList;
import java.util.List;

public class EditPosActivity extends MainActivity {
    //vars
    int OutletId = OutletActivity.OutletId, DriverId = LoginActivity.Driver.DriverId;
    /**
     * Row ids from tbOutletPOSMaterial, kept index-aligned with exvalues so a checked position in
     * exlistView picks its id.
     */
    List<Integer> exposMaterialsIds = new ArrayList<>();
    List<String> exvalues = new ArrayList<>();
    /**
     * Row ids from tbNewPOSMaterial, index-aligned with newvalues for newlistView.
     */
    List<Integer> newposMaterialsIds = new ArrayList<>();
    List<String> newvalues = new ArrayList<>();
    //vars

    //views
    ListView exlistView;
    ListView newlistView;
    EditText number_editText;
    /**
     * Wraps exvalues itself, so reloadAllData can clear and refill that list and then call
     * notifyDataSetChanged without creating a new adapter.
     */
    ArrayAdapter<String> adapter;
    ArrayAdapter<String> nadapter;

    //views

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outlet_editpos);
        //views
        newlistView = (ListView) findViewById(R.id.newpos_listView);
        exlistView = (ListView) findViewById(R.id.existingpos_listView);
        number_editText = (EditText) findViewById(R.id.number_editText);

        // This handler stays open and is captured by the add and delete listeners. If open fails,
        // the lists, spinner, add and delete are never set up, but back, up and down are still
        // wired.
        DbHandler db = new DbHandler(getApplicationContext());
        if (db.open()) {
            List<String> myList1 = new ArrayList<String>();
            final List<AllPOSMaterial> allPOSMaterials = db.AllPOSMaterials();
            final Spinner spinner = (Spinner) findViewById(R.id.spinner);
            // Spinner positions follow allPOSMaterials order, which lets the add handler map the
            // selected position back to a POSMaterialId.
            for (int i = 0; i < allPOSMaterials.size(); i++) {
                myList1.add(allPOSMaterials.get(i).POSMaterialCode);
            }
            ArrayAdapter<String> myAdapter1 = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, myList1);
            myAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(myAdapter1);
            //lists
            adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, exvalues);
            // Single-choice mode makes getCheckedItemPosition return the one checked row, or -1
            // when none is checked, which the delete handler tests.
            exlistView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            exlistView.setAdapter(adapter);
            nadapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, newvalues);
            newlistView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            newlistView.setAdapter(nadapter);
            //end lists
            reloadAllData();

            exlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Checking a row here unchecks the other list, so at most one row across both
                    // lists is selected and delete knows which table to change.
                    exlistView.setItemChecked(position, true);
                    newlistView.setItemChecked(newlistView.getCheckedItemPosition(), false);

                }
            });
            newlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    newlistView.setItemChecked(position, true);
                    exlistView.setItemChecked(exlistView.getCheckedItemPosition(), false);
                }
            });

            //add button
            Button editposadd_button = (Button) findViewById(R.id.editposadd_button);
            editposadd_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String selectedspinner = String.valueOf(allPOSMaterials.get(spinner.getSelectedItemPosition()).POSMaterialId);
                    // parsed so that only a number goes into the query
                    int count = Helper.parseInt(number_editText.getText(), 0);
                    // Looks up an existing new-material row for this material and outlet, so each
                    // pair keeps at most one row in tbNewPOSMaterial.
                    Cursor ds = db.RowQuery("select NewOutletPOSMaterialId from tbNewPOSMaterial where NewOutletPOSMaterialPOSMaterial = " + selectedspinner + " and NewOutletPOSMaterialOutlet = " + OutletId);
                    // With no row, a new one is inserted with today's date and the driver.
                    // Otherwise the count is added to the stored one, e.g. stored 3 plus 2 gives
                    // 5.
                    if (ds.getCount() == 0) {
                        db.RowQuery("insert into tbNewPOSMaterial (NewOutletPOSMaterialOutlet,NewOutletPOSMaterialPOSMaterial,NewOutletPOSMaterialCount,NewOutletPOSMaterialDate,NewOutletPOSMaterialDriver) values(" + OutletId + "," + selectedspinner + "," + count + ",'" + db.getDateTime("MM/dd/yyyy") + "'," + DriverId + ")").close();
                    } else
                        db.RowQuery("update tbNewPOSMaterial set NewOutletPOSMaterialCount = NewOutletPOSMaterialCount + " + count + " where NewOutletPOSMaterialPOSMaterial = " + selectedspinner + " and NewOutletPOSMaterialOutlet = " + OutletId).close();
                    ds.close();
                    reloadAllData();
                }
            });
            //add button

            //delete button
            Button editposdelete_button = (Button) findViewById(R.id.editposdelete_button);
            editposdelete_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both positions are captured when the button is pressed. The dialog opens
                    // only if one of them is checked.
                    final int epostion = exlistView.getCheckedItemPosition();
                    final int npostion = newlistView.getCheckedItemPosition();
                    if (npostion > -1 || epostion > -1) {
                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        int selected;
                                        Cursor ds;
                                        int amount = Helper.parseInt(number_editText.getText(), 0);
                                        // A checked new-material row takes priority over the
                                        // existing list. The click listeners normally leave only
                                        // one list checked.
                                        if (npostion > -1) {
                                            // The position is read again when the dialog is
                                            // confirmed, not taken from npostion.
                                            selected = newposMaterialsIds.get(newlistView.getCheckedItemPosition());
                                            ds = db.RowQuery("select NewOutletPOSMaterialCount from tbNewPOSMaterial where  NewOutletPOSMaterialId = " + selected);
                                            // Reads the count without calling a move method, like
                                            // the do/while loops in reloadAllData. A stored count
                                            // of 5 with amount 2 becomes 3, while an amount of 5
                                            // or more removes the row.
                                            if (ds.getInt(0) <= amount)
                                                db.RowQuery("delete from tbNewPOSMaterial where NewOutletPOSMaterialId = " + selected).close();
                                            else
                                                db.RowQuery("Update tbNewPOSMaterial set NewOutletPOSMaterialCount = NewOutletPOSMaterialCount - " + amount + " where NewOutletPOSMaterialId = " + selected).close();
                                            ds.close();
                                        } else {
                                            selected = exposMaterialsIds.get(exlistView.getCheckedItemPosition());
                                            ds = db.RowQuery("select OutletPOSMaterialPOSMaterial,OutletPOSMaterialCount from tbOutletPOSMaterial where  OutletPOSMaterialId = " + selected);
                                            // An existing material whose count is already 0 only
                                            // shows a toast and nothing is written.
                                            if (ds.getInt(1) == 0) {
                                                Toast toast = Toast.makeText(getApplicationContext(), "No POS to be deleted", Toast.LENGTH_LONG);
                                                toast.show();
                                            } else {
                                                // The log records the requested amount, not the
                                                // amount actually removed. With count 3 and amount 5
                                                // it logs 5, and the count is then set to 0 below.
                                                db.RowQuery("insert into tbDeletedPOSMaterial (DeletedPOSMaterialOutlet,DeletedPOSMaterialPOSMaterial,DeletedPOSMaterialAmount,DeletedPOSMaterialDate,DeletedPOSMaterialDriver) values (" + OutletId + "," + ds.getString(0) + "," + amount + ",'" + db.getDateTime("MM/dd/yyyy") + "'," + DriverId + ")").close();
                                                // The count is floored at 0 instead of being
                                                // subtracted, so it never goes negative.
                                                if (ds.getInt(1) <= amount)
                                                    db.RowQuery("Update tbOutletPOSMaterial set OutletPOSMaterialCount = 0 where OutletPOSMaterialId = " + selected).close();
                                                else
                                                    db.RowQuery("Update tbOutletPOSMaterial set OutletPOSMaterialCount = OutletPOSMaterialCount - " + amount + " where OutletPOSMaterialId = " + selected).close();
                                                ds.close();
                                            }
                                        }
                                        // Both delete branches reach this reload, which refreshes
                                        // labels and ids after the change.
                                        reloadAllData();
                                        break;

                                    // Choosing No closes the dialog with no database change.
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        break;
                                }
                            }
                        };

                        AlertDialog.Builder builder = new AlertDialog.Builder(EditPosActivity.this);
                        builder.setMessage("Are you sure you want to delete?").setPositiveButton("Yes", dialogClickListener)
                                .setNegativeButton("No", dialogClickListener).show();
                    }
                }
            });
            //delete button
        }
        //views

        //back button
        Button editposback_button = (Button) findViewById(R.id.editposback_button);
        editposback_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Returns RESULT_OK with an empty Intent to the activity that started this one.
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        //back button

        //up button
        Button up_button = (Button) findViewById(R.id.up_button);
        up_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text that parses to 0 becomes 1 after the increment.
                int num = Helper.parseInt(number_editText.getText(), 0);
                num++;
                number_editText.setText(num + "");
            }
        });

        //up button

        //down button
        Button down_button = (Button) findViewById(R.id.down_button);
        down_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int num = Helper.parseInt(number_editText.getText(), 0);
                num--;
                // The down button never writes a value below 1. At 1 the text stays unchanged.
                if (num >= 1)
                number_editText.setText(num+"");
            }
        });
        //down button

        //editText Filter
        number_editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
       // When the field loses focus, the text is rewritten to the parsed number if it is at least
       // 1. Values below 1 are left as typed.
       if (!hasFocus) {
           int num = Helper.parseInt(number_editText.getText(), 0);
           if (num >= 1)
               number_editText.setText(num + "");
       }
            }
        });
    }

    /**
     * Rebuilds the id and label lists for both list views from the database and keeps the new-list
     * selection inside its bounds.
     */
    private void reloadAllData() {
        // Opens its own handler, separate from the one onCreate captures for the buttons.
        DbHandler db = new DbHandler(this);
        if (db.open()) {

            // All four lists are cleared together so the ids stay index-aligned with their labels.
            exposMaterialsIds.clear();
            exvalues.clear();
            newposMaterialsIds.clear();
            newvalues.clear();
            // The existing-material query is limited to the configured company and the current
            // outlet. The outlet row id is aliased as POSMaterialId.
            Cursor cursor = db.RowQuery("select OutletPOSMaterialId as POSMaterialId ," +
                    "POSMaterialCode, OutletPOSMaterialCount from tbAllPOSMaterial " +
                    "inner join tbOutletPOSMaterial on POSMaterialId = OutletPOSMaterialPOSMaterial  " +
                    "where POSMaterialCompany = " + GlobalOptionsHandler.CigarettesCompany +
                    " and OutletPOSMaterialOutlet = " + OutletId);
            // The count check skips empty results. The do/while reads the current row before
            // moving, so it expects the cursor to start on the first row.
            if (!(cursor.getCount() == 0)) {
                do {
                    exposMaterialsIds.add(cursor.getInt(0));
                    // Each label is the material code, two spaces, then the count.
                    exvalues.add(cursor.getString(1) + "  " + cursor.getString(2));
                } while (cursor.moveToNext());
            }
            cursor.close();
            // The new-material query filters only by outlet, not by company.
            Cursor ncursor = db.RowQuery("Select NewOutletPOSMaterialId as POSMaterialId ," +
                    "POSMaterialCode , NewOutletPOSMaterialCount  from tbAllPOSMaterial " +
                    "inner join tbNewPOSMaterial on NewOutletPOSMaterialPOSMaterial = POSMaterialId" +
                    " where NewOutletPOSMaterialOutlet = " + OutletId);

            if (!(ncursor.getCount() == 0)) {
                do {
                    newposMaterialsIds.add(ncursor.getInt(0));
                    newvalues.add(ncursor.getString(1) + "  " + ncursor.getString(2));
                } while (ncursor.moveToNext());
            }
            ncursor.close();
            adapter.notifyDataSetChanged();
            nadapter.notifyDataSetChanged();

            // After rows are removed, a checked position past the end moves to the last row. When
            // the list is empty this passes -1.
            if (newlistView.getCheckedItemPosition() >= newlistView.getCount()) {
                newlistView.setItemChecked(newlistView.getCount() - 1, true);
            }
        }
    }
}
