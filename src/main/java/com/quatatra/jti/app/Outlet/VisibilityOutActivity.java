/*
 * Records a visibility-out amount for each product of the configured cigarette company during the
 * current outlet visit, one product at a time. onCreate loads the products into a disabled
 * single-choice list. The shared counter field marks the current product, and the Next and
 * Previous buttons move it. Each move calls SetProductQtyMaximumAndValue, which sets the Max field
 * from stock data and loads the stored amount into the number field. Next writes the shown amount
 * to tbVisibility before advancing; after the last product it becomes Finish, which opens the
 * visuals screen or the finish screen depending on the route type.
 */
package com.quatatra.jti.app.Outlet;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.Util.Helper;
import com.quatatra.jti.app.DataBase.Cigarettes;
import com.quatatra.jti.app.Handler.DbHandler;
import com.quatatra.jti.app.Handler.GlobalOptionsHandler;
import com.quatatra.jti.app.MainActivity;
import com.quatatra.jti.app.R;

import java.util.ArrayList;
import java.util.List;

public class VisibilityOutActivity extends MainActivity {

    /**
     * Visit and outlet are read from OutletActivity's static fields when this activity is
     * constructed, so they must be set before it starts.
     */
    String VisitId = OutletActivity.VisitId;
    int OutletId = OutletActivity.OutletId;
    TextView number_editText1 ;
    int previouspostion  = 0;
    /**
     * Upper bound for the amount field; 999 until SetProductQtyMaximumAndValue replaces it from
     * the current product's stock.
     */
    int Max = 999 ;
    List<Cigarettes> products = null;
    /**
     * Index into products of the product being edited; it equals products.size() while the Next
     * button reads Finish.
     */
    int counter = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outlet_visibilityout);
        TextView OutletName_Text = (TextView) findViewById(R.id.outletname_textView);
        OutletName_Text.setText(OutletActivity.OutletName);


        final List<String> values = new ArrayList<String>();
        number_editText1 = (TextView) findViewById(R.id.number_editText1);

        final ListView listView = (ListView) findViewById(R.id.visibilityout_listView);
        // Stored amounts per product; only the first entry is used, and
        // SetProductQtyMaximumAndValue overwrites the field right after it is shown.
        final List<Integer> VisibilityAomunt = new ArrayList<Integer>();

        final DbHandler db = new DbHandler(getApplicationContext());
        if (db.open()) {

            // The filter is a raw SQL condition built from the global company setting.
            products = db.getProducts("CigarettesCompany = " + GlobalOptionsHandler.CigarettesCompany);



            for (int i=0; i<products.size(); i++) {
                Cigarettes product = products.get(i);
                values.add(product.CigarettesName);
                VisibilityAomunt.add(db.getVisibilityAmount(product.CigarettesId,VisitId,false));
            }

            final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_list_item_single_choice, values);
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

            listView.setAdapter(adapter);

            // Disabled so taps cannot change the checked row; the check moves only with counter
            // through the Next and Previous buttons.
            listView.setEnabled(false);
            if(values.size()>0)
            {
                listView.setItemChecked(0,true);
                number_editText1.setText("" + String.valueOf(VisibilityAomunt.get(0)));
                counter = 0;
                SetProductQtyMaximumAndValue(db);
            }

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {

                }
            });


            final Button visibilityoutnext_button = (Button) findViewById(R.id.visibilityoutnext_button);
            visibilityoutnext_button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // The button label doubles as state: Next saves and advances, Finish leaves
                    // the screen.
                    if (visibilityoutnext_button.getText().equals("Next")) {


                        // An empty field saves 0, and a typed amount not yet clamped by the focus
                        // listener is held to Max.
                        int amount = Math.min(Helper.parseInt(number_editText1.getText(), 0), Max);
                        if (counter < products.size()) {
                            Context context = getApplicationContext();
                            DbHandler db = new DbHandler(context);
                            if (db.open())
                            {
                                Cursor ds = db.RowQuery("Select VisibilityOut from tbVisibility where  VisibilityVisit = '" + VisitId + "' and VisibilityProduct = " + products.get(counter).CigarettesId);
                                // With no row for this visit and product, a row is inserted with
                                // VisibilityIn 0 and an id built from both, e.g. product 12 in
                                // visit A7 gives CV12VA7; otherwise only VisibilityOut is updated.
                                if (ds.getCount() == 0) {
                                    ds = db.RowQuery("Insert into tbVisibility (VisibilityId, VisibilityVisit, VisibilityProduct ,VisibilityIn ,VisibilityOut) values ('CV" + products.get(counter).CigarettesId + "V" + VisitId + "','" + VisitId + "'," + products.get(counter).CigarettesId + ",0," + amount + ")");

                                } else {
                                    ds = db.RowQuery("Update tbVisibility set VisibilityOut = " + amount + " where  VisibilityVisit = '" + VisitId + "' and VisibilityProduct = " + products.get(counter).CigarettesId);
                                }
                                // On the last product counter moves past the end and the label
                                // becomes Finish without loading a new maximum; otherwise the next
                                // product's Max and stored amount are loaded.
                                if (counter == (products.size() - 1)) {
                                    counter++;
                                    visibilityoutnext_button.setText("Finish");

                                } else {
                                    counter++;
                                    SetProductQtyMaximumAndValue(db);
                                }
                            }
                        }
                        // Keeps the list's checked row and scroll position in step with counter.
                        listView.setItemChecked(counter, true);
                        listView.setSelection(counter) ;
                    } else {





                        // Uses the db opened in onCreate: RouteTypeVisuals equal to 1 for this
                        // route's type sends the user to the visuals screen, any other value to
                        // the finish screen.
                        int RouteId = OutletActivity.RouteId;
                        Cursor ds = db.RowQuery("select RouteType from tbRoute where RouteId = " + RouteId);
                        // The route type read by the first query selects the tbRouteType row.
                        ds = db.RowQuery("select * from tbRouteType where RouteTypeId = " + ds.getString(0));
                        int visual = ds.getInt(ds.getColumnIndex("RouteTypeVisuals"));
                        if (visual == 1) {
                            Intent intent = new Intent(VisibilityOutActivity.this, VisualActivity.class);
                            startActivityForResult(intent, 0);
                        } else {
                            Intent intent = new Intent(VisibilityOutActivity.this, FinishOutletActivity.class);
                            startActivityForResult(intent, 0);
                        }

                    }
                }
            });
        }

        Button visibilityoutprevious_button = (Button) findViewById(R.id.visibilityoutprevious_button);
        visibilityoutprevious_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Button visibilityoutnext_button = (Button) findViewById(R.id.visibilityoutnext_button);
                DbHandler db = new DbHandler(getApplicationContext());
                if (db.open()) {
                    // Previous does not save the shown amount; in Next mode it stops at the first
                    // product.
                    if (counter > 0 && visibilityoutnext_button.getText().equals("Next")) {
                        counter--;
                        SetProductQtyMaximumAndValue(db);
                        listView.setItemChecked(counter, true);
                        listView.setSelection(counter);
                    }

                    // From Finish, counter equals products.size(), so one step back returns to the
                    // last product and restores the Next label; the first branch runs only in Next
                    // mode, so both never run in one click.
                    if (visibilityoutnext_button.getText().equals("Finish")) {
                        counter--;
                        visibilityoutnext_button.setText("Next");
                        SetProductQtyMaximumAndValue(db);
                        listView.setItemChecked(counter, true);
                        listView.setSelection(counter);
                    }
                }
            }
        });

        Button visibilityoutback_button3 = (Button) findViewById(R.id.visibilityoutback_button3);
        visibilityoutback_button3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                // Returns RESULT_OK with an empty intent to the activity that started this one.
                VisibilityOutActivity.this.setResult(RESULT_OK, intent);
                VisibilityOutActivity.this.finish();
            }
        });




        Button up_button1 = (Button) findViewById(R.id.up_button1);
        up_button1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int num = Helper.parseInt(number_editText1.getText(), 0);
                num += 1;
                // Increments stop at Max, e.g. with Max 5 and 5 shown, a press leaves 5.
                if (num > Max) {
                } else {
                    number_editText1.setText("" + num);
                }
            }
        });

        Button down_button1 = (Button) findViewById(R.id.down_button1);
        down_button1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int num = Helper.parseInt(number_editText1.getText(), 0);
                num -= 1;
                // Decrements stop at 0, so the field never goes negative through this button.
                if (num < 0) {
                } else {
                    number_editText1.setText("" + num);
                }
            }
        });

        number_editText1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                // Typed values are clamped to the range 0 to Max when the field loses focus; an
                // emptied field becomes 0.
                if (!hasFocus) {
                    int num = Helper.parseInt(number_editText1.getText(), Integer.MIN_VALUE);
                    if (num < 0) {
                        number_editText1.setText("0");
                    }
                    if (num > Max) {
                        number_editText1.setText("" + Max);
                    }
                }
            }
        });
    }
    @Override
    public void onBackPressed() {
        // The hardware back key is ignored; leaving goes through the Back button.
    }
    /**
     * Sets Max and the amount field for products.get(counter); counter must be a valid index when
     * this is called.
     */
    private void SetProductQtyMaximumAndValue(DbHandler msql)
    {
        // The maximum is this visit's stock quantity plus the sales amount joined on the same
        // product, e.g. stock 10 and sales 3 give 13; with no joined row, the stock quantity alone
        // is read.
        Cursor ds = msql.RowQuery("select stockQuantityAmount + SalesAmount from tbStockQuantity, tbSales where SalesProduct = StockQuantityCigarette and StockQuantityVisit = '" + VisitId + "' and StockQuantityCigarette = " + products.get(counter).CigarettesId);
        if (ds.getCount() == 0)
        {
            ds = msql.RowQuery("select stockQuantityAmount from tbStockQuantity where  StockQuantityVisit = '" + VisitId + "' and StockQuantityCigarette = " + products.get(counter).CigarettesId);
        }

        // With no stock row, Max goes back to 999.
        if (ds.getCount() > 0)
        {
            int max = ds.getInt(0);
            // A result equal to GlobalOptionsHandler.AvailibilityCode is not taken as a quantity;
            // NumericTextMaximum is used instead.
            if (max != GlobalOptionsHandler.AvailibilityCode)
            {
                Max = max;
            }
            else
            {
                Max = GlobalOptionsHandler.NumericTextMaximum;
            }
        }
        else
        {
            Max = 999;
        }
        ds = msql.RowQuery("Select VisibilityOut from tbVisibility where  VisibilityVisit = '" + VisitId + "' and VisibilityProduct = " + products.get(counter).CigarettesId);
        if (ds.getCount() > 0)
        {
            int visibilityOut = ds.getInt(0);
            // A stored amount above the new Max is shown as Max with a notice, while the table
            // keeps the old value until Next saves it; e.g. stored 20 with Max 13 shows 13.
            if (Max < visibilityOut)
            {
                Toast.makeText(this, "The Value " + visibilityOut + " will be downgrade to the new Maximum that is " + Max + " for the Selected Record due to the Stock Changes." , Toast.LENGTH_LONG).show();
                number_editText1.setText("" + Max);
            }
            else
            {
                number_editText1.setText("" + visibilityOut);
            }
        }
        else
        {
            // With no stored row for this product the field starts at 0.
            number_editText1.setText("0");
        }

        ds.close();

    }
}
