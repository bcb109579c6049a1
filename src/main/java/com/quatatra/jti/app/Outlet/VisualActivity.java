/*
 * Lists the POS material codes that are assigned to the current outlet and also appear in
 * tbVisualPOSMaterial, in a disabled single-choice list with the first code checked. The Next
 * button opens FinishOutletActivity, and the Back button returns RESULT_OK to the caller. Both
 * buttons get their handlers only when the database opens.
 */
package com.quatatra.jti.app.Outlet;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.quatatra.jti.app.Handler.DbHandler;
import com.quatatra.jti.app.MainActivity;
import com.quatatra.jti.app.R;

import java.util.ArrayList;
import java.util.List;

public class VisualActivity extends MainActivity {

    /**
     * Read from OutletActivity's static field when this activity is constructed.
     */
    int OutletId = OutletActivity.OutletId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outlet_visual);
        TextView OutletName_Text = (TextView) findViewById(R.id.outletname_textView);
        OutletName_Text.setText(OutletActivity.OutletName);
        final DbHandler db = new DbHandler(this);
        // If the database cannot be opened the screen shows only the outlet name and neither
        // button responds.
        if (db.open()) {
            final ListView listView = (ListView) findViewById(R.id.pos_listView);
            final List<Integer> POSMaterialIds = new ArrayList<Integer>();
            List<String> values = new ArrayList<String>();

            //Get POS MaterialCodes
            Cursor ds = db.RowQuery("select POSMaterialId,POSMaterialCode from tbAllPOSMaterial inner join tbOutletPOSMaterial  as OP on POSMaterialId = OP.OutletPOSMaterialPOSMaterial inner join tbVisualPOSMaterial on VisualPOSMaterialPOSMaterial = POSMaterialId where OP.OutletPOSMaterialOutlet = " + OutletId);

            // Ids and codes are added in step, so POSMaterialIds.get(i) matches list row i.
            for (int i=0; i < ds.getCount(); i++)
            {
                POSMaterialIds.add(ds.getInt(0));
                values.add(ds.getString(1));
                ds.moveToNext();
            }
            ds.close();

            final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, values);

            listView.setAdapter(adapter);
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            if (values.size() > 0)
            {
                listView.setItemChecked(0,true);
            }
            // Disabled so the list is display-only; taps cannot move the checked row.
            listView.setEnabled(false);

            Button visualnext_button2 = (Button) findViewById(R.id.visualnext_button2);
            visualnext_button2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(VisualActivity.this, FinishOutletActivity.class);
                    startActivityForResult(intent, 0);
                }
            });

            Button visualback_button = (Button) findViewById(R.id.visualback_button);
            visualback_button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent();
                    VisualActivity.this.setResult(RESULT_OK, intent);
                    VisualActivity.this.finish();
                }
            });
        }
    }
}
