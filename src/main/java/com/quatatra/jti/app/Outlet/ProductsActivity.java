/*
 * Walks through the product list one product at a time for the current visit and records a stock
 * amount for each one, then writes all the amounts to tbStockQuantity and opens the next screen
 * that the route type calls for. Three lists share one order: finalProducts, the labels in values
 * and the amounts in stockQuantityAmount, so index i in each refers to the same product. The
 * counter field is the shared cursor. Next stores the amount shown for the product at counter and
 * moves forward, and Previous moves back. Once the last product is stored, the button reads
 * Finish, and pressing it saves every amount. On a short visit, a two-entry spinner replaces the
 * numeric field, and Next turns its choice into 9 or 11.
 */
package com.quatatra.jti.app.Outlet;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.AppCompatCheckedTextView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.Util.Helper;
import com.quatatra.jti.app.DataBase.Cigarettes;
import com.quatatra.jti.app.DataBase.StockQuantity;
import com.quatatra.jti.app.Handler.DbHandler;
import com.quatatra.jti.app.Handler.GlobalOptionsHandler;
import com.quatatra.jti.app.MainActivity;
import com.quatatra.jti.app.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ProductsActivity extends MainActivity {

    private ListView listView;
    CheckBox productavailble_checkbox;
    TextView number_editText;
    /**
     * Both fields copy OutletActivity's static values when the instance is created, so they keep
     * the visit and outlet that were current at that moment.
     */
    String VisitId = OutletActivity.VisitId;
    int OutletId = OutletActivity.OutletId;
    int previouspostion = 0;
    /**
     * Index of the product on screen, from 0 up to products.size(). When it equals the size, no
     * product is shown and the next button reads Finish.
     */
    int counter = 0;
    Spinner sp_qty;
    LinearLayout lin_qty_controls, lin_numeric, lin_sp_qty;
    boolean isRouteShortVisit = false;

    /**
     * Company codes compared with Cigarettes.CigarettesCompany to choose the label prefix and to
     * decide whether the short-visit spinner is shown.
     */
    private static final int JTI = 163;
    private static final int PMI = 164;
    private static final int BAT = 165;
    private static final int IMP = 166;
    private static final int OTHERS = 171;
    private static final int AL_FAKHER = 172;
    private static final int MAZAYA = 173;
    private static final int REGIE = 174;
    private static final int WILSON_TOBACCO_LTD = 175;
    private static final int TIT = 176;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outlet_products);
        // Decides the input mode for the whole screen, and each listener below branches on this
        // flag.
        isRouteShortVisit = Helper.isShortVisit(this);
        TextView outletnameTextView =
                (TextView) findViewById(R.id.outletname_textView);
        outletnameTextView.setText(OutletActivity.OutletName);
        lin_qty_controls = (LinearLayout) findViewById(R.id.lin_qty_controls);
        lin_numeric = (LinearLayout) findViewById(R.id.lin_numeric);
        lin_sp_qty = (LinearLayout) findViewById(R.id.lin_sp_qty);
        sp_qty = (Spinner) findViewById(R.id.sp_qty);
        // In short-visit mode the spinner replaces the numeric controls. Index 0 and index 1 are
        // the two bands that Next turns into amounts.
        if (isRouteShortVisit) {

            lin_sp_qty.setVisibility(View.VISIBLE);
            lin_numeric.setVisibility(View.GONE);

            String[] qtyArray = {"Less than 10", "More than 10"};

            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
                    this, android.R.layout.simple_spinner_item, qtyArray);
            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            sp_qty.setAdapter(spinnerArrayAdapter);
            sp_qty.setSelection(0);
        }

        final List<String> values = new ArrayList<String>();
        listView = (ListView) findViewById(R.id.product_listView);
        number_editText = (TextView) findViewById(R.id.number_editText);
        productavailble_checkbox =
                (CheckBox) findViewById(R.id.productavailble_checkbox);
        final List<Cigarettes> finalProducts;
        List<Cigarettes> products = null;
        final List<Integer> stockQuantityAmount = new ArrayList<>();

        // The handler stays open and is captured by the Finish branch of the next button, which
        // queries it again later.
        DbHandler db = new DbHandler(getApplicationContext());
        if (db.open())
        {
            products = db.getProducts("");
        }
        // A final copy, so the anonymous listeners below can read the list.
        finalProducts = products;

        //  Set checked by default
        productavailble_checkbox.setChecked(
                GlobalOptionsHandler.AvailabilityIsCheckedByDefault);

        // If checked checkbox listener
        productavailble_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // In short-visit mode, toggling the box only refreshes the spinner's visibility
                // for the current product. The size check skips the case where counter has moved
                // past the last product.
                if (isRouteShortVisit) {

                    // Past the last product (Finish shown) there is none to look at.
                    if (finalProducts != null && counter < finalProducts.size()) {
                        Cigarettes selectedCigarettes = finalProducts.get(counter);
                        lin_sp_qty.setVisibility(selectedCigarettes.CigarettesCompany==JTI ? View.VISIBLE : View.INVISIBLE);
                    }
                } else {
                    // Only a real tap rewrites the field: "0" when unchecked, "-1" when checked.
                    // The text change then runs ResetAvailableChkBx, and its own setChecked is not
                    // a press, so it cannot loop back into this branch.
                    if (buttonView.isPressed()) {
                        if (!isChecked) {
                            number_editText.setText("0");
                        } else {
                            number_editText.setText("-1");
                        }
                    }
                }
            }
        });

        // Each label gets a one-letter company prefix, so a JTI product named X shows as "J: X".
        // Companies not listed keep the bare name. The amount already stored for this product and
        // visit is loaded at the same index.
        for (int i = 0; i < products.size(); i++) {

            Cigarettes product = products.get(i);
            String theName = product.CigarettesName;

            switch (product.CigarettesCompany) {
                case JTI:
                    theName = "J: " + theName;
                    break;
                case PMI:
                    theName = "P: " + theName;
                    break;
                case BAT:
                    theName = "B: " + theName;
                    break;
                case IMP:
                    theName = "I: " + theName;
                    break;
                case OTHERS:
                    theName = "O: " + theName;
                    break;
                case REGIE:
                    theName = "R: " + theName;
                    break;
                case AL_FAKHER:
                    theName = "F: " + theName;
                    break;
                case MAZAYA:
                    theName = "M: " + theName;
                    break;
                case WILSON_TOBACCO_LTD:
                    theName = "W: " + theName;
                    break;
                case TIT:
                    theName = "T: " + theName;
                    break;
            }

            values.add(theName);
            stockQuantityAmount
                    .add(db.getStockAmount(product.CigarettesId, VisitId));
        }

        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_list_item_single_choice, values);
        // A single-choice list that only marks the current product; the user does not pick from
        // it.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(adapter);
        //get specific TextView, get Adapter with getAdapter, and use getView with the position
        AppCompatCheckedTextView v = values.size() > 5 ? (AppCompatCheckedTextView) listView.getAdapter().getView(5, null, listView) : null;

        listView.getItemAtPosition(0);
        // to change that TextView's text color
        if (v != null) {
            v.setTextColor(Color.RED);
        }
        // Preselects the first product and shows its stored amount. On a short visit, a stored 12
        // selects index 1 ("More than 10"), and anything up to 10 selects index 0.
        if (values.size() > 0) {
            listView.setItemChecked(0, true);
            number_editText.setText("" + stockQuantityAmount.get(0));
            if (isRouteShortVisit) {
                sp_qty.setSelection(stockQuantityAmount.get(0) > 10 ? 1 : 0);
            }
        }

        // Disabling the list and leaving the click handler empty means only Previous and Next move
        // between products.
        listView.setEnabled(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        final Button productnext_button = (Button) findViewById(R.id.productnext_button);
        productnext_button.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's label acts as the screen's state: "Next" stores and advances, and
                // anything else (Finish) saves everything.
                if (productnext_button.getText().equals("Next")) {
                    int amount;
                    // On a short visit, a checked box turns index 0 into 9 and index 1 into 11,
                    // and an unchecked box gives 0. Shown again later, 9 selects index 0 and 11
                    // selects index 1 through the >10 test.
                    if (isRouteShortVisit) {
                        int selected = sp_qty.getSelectedItemPosition();

                        if (productavailble_checkbox.isChecked()) {

                            if (selected <= 0){
                                amount = 9;
                            }
                            else {
                                amount = 11;
                            }
                        } else {
                            amount = 0;
                        }
                    } else {
                        // Text that does not parse counts as -1.
                        amount = Helper.parseInt(number_editText.getText(), -1);


                    }

                    // Store before moving, so the amount belongs to the product that was on
                    // screen. After the last product counter equals the size, the label becomes
                    // Finish, and the field keeps the last value.
                    stockQuantityAmount.set(counter, amount);
                    counter++;
                    if (counter != values.size()) {
                        int qttt = stockQuantityAmount.get(counter);
                        String value = String.valueOf(qttt);
                        number_editText.setText(value);
                        if (isRouteShortVisit) {
                            sp_qty.setSelection(qttt > 10 ? 1 : 0);
                        }
                    } else
                        productnext_button.setText("Finish");

                    listView.setItemChecked(counter, true);
                    listView.setSelection(counter);

                    // When counter has run past the last product, get throws, the exception is
                    // swallowed, and the spinner's visibility stays as it was.
                    try {
                        Cigarettes selectedCigarettes = finalProducts.get(counter);

                        lin_sp_qty.setVisibility(selectedCigarettes.CigarettesCompany==JTI ?
                                View.VISIBLE : View.INVISIBLE);

                    } catch (Exception ignored) {
                    }
                } else {

                    // Each row id joins product and visit, so product 42 on visit "7" gives
                    // "C42V7". A missing row is inserted, and an existing row has its amount
                    // updated.
                    for (int i = 0; i < finalProducts.size(); i++) {

                        String stockQuantityid = "C" + finalProducts.get(i).CigarettesId + "V" + VisitId;
                        int amount = stockQuantityAmount.get(i);

                        Cursor c = db.RowQuery("select * from tbStockQuantity where StockQuantityId='" + stockQuantityid + "';");
                        if (c.getCount() == 0) {
                            StockQuantity stockQuantity = new StockQuantity(stockQuantityid, VisitId, finalProducts.get(i).CigarettesId, amount, "");
                            db.setStockAmount(stockQuantity);
                        } else {
                            db.RowQuery("update tbStockQuantity" + " set StockQuantityAmount = " + amount + " where StockQuantityId = '" + stockQuantityid + "';");
                        }
                    }

                    // The route type's flags are checked in the order Sales, Planogram, Visuals,
                    // and the first one equal to 1 picks the next screen. With none set,
                    // FinishOutletActivity opens. Each screen is started with request code 0.
                    int RouteId = OutletActivity.RouteId;
                    Cursor c2 = db.RowQuery("select RouteType from tbRoute where RouteId = " + RouteId);
                    c2 = db.RowQuery("select * from tbRouteType where RouteTypeId = " + c2.getString(0));
                    if (c2.getInt(c2.getColumnIndex("RouteTypeSales")) == 1) {
                        Intent i = new Intent(ProductsActivity.this, CheckSellActivity.class);
                        startActivityForResult(i, 0);
                    } else if (c2.getInt(c2.getColumnIndex("RouteTypePlanogram")) == 1) {
                        Intent i = new Intent(ProductsActivity.this, PlanogramActivity.class);
                        startActivityForResult(i, 0);
                    } else if (c2.getInt(c2.getColumnIndex("RouteTypeVisuals")) == 1) {
                        Intent i = new Intent(ProductsActivity.this, VisualActivity.class);
                        startActivityForResult(i, 0);
                    } else {
                        Intent i = new Intent(ProductsActivity.this, FinishOutletActivity.class);
                        startActivityForResult(i, 0);
                    }
                }
            }
        });

        Button productprevious_button =
                (Button) findViewById(R.id.productprevious_button);
        productprevious_button.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                Button productnext_button = (Button) findViewById(R.id.productnext_button);
                // On the first product Previous does nothing.
                if (counter != 0) {
                    // On Finish no product is on screen, so only the label goes back to Next and
                    // nothing is stored. Otherwise the field's amount is kept for the current
                    // product before moving, and the box follows whether it is above 0.
                    if (productnext_button.getText().equals("Finish")) {
                        productnext_button.setText("Next");
                    } else {
                        if (counter > 0) {
                            int amount =
                                    Helper.parseInt(number_editText.getText(), -1);
                            stockQuantityAmount.set(counter, amount);
                            productavailble_checkbox.setChecked(amount > 0);
                        }
                    }
                    // Steps back and reloads the amount kept for that product, not what the
                    // database holds.
                    counter--;
                    listView.setItemChecked(counter, true);
                    listView.setSelection(counter);

                    String value = String.valueOf(stockQuantityAmount.get(counter));
                    number_editText.setText(value);
                    if (isRouteShortVisit) {
                        // The value comes from String.valueOf of an int, so this parse always
                        // succeeds.
                        sp_qty.setSelection(Integer.parseInt(value) > 10 ? 1 : 0);

                        Cigarettes selectedCigarettes = finalProducts.get(counter);
                        lin_sp_qty.setVisibility(selectedCigarettes.CigarettesCompany==JTI ? View.VISIBLE : View.INVISIBLE);
                    }
                }
            }
        });

        // Returns RESULT_OK with an empty intent. Amounts entered here are not written, since only
        // the Finish branch saves them.
        Button productback_button3 = (Button) findViewById(R.id.productback_button3);
        productback_button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent resultIntent = new Intent();
                setResult(Activity.RESULT_OK, resultIntent);
                finish();
            }
        });

        Button up_button = (Button) findViewById(R.id.up_button);
        up_button.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A field that does not parse counts as -1, so the first tap shows 0.
                int num = Helper.parseInt(number_editText.getText(), -1);
                number_editText.setText("" + ++num);
            }
        });

        Button down_button = (Button) findViewById(R.id.down_button);
        down_button.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                int num = Helper.parseInt(number_editText.getText(), -1);
                // Never goes below -1: 0 becomes -1, and a further tap leaves -1 as it is.
                if (--num >= -1) {
                    number_editText.setText("" + num);
                }
            }
        });

        number_editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                String numText = String.valueOf(number_editText.getText());
                // An emptied field becomes "-1". That setText runs this watcher once more, and
                // then the text is no longer empty.
                if (numText.equals("")) number_editText.setText("-1");
                ResetAvailableChkBx();
            }
        });

        number_editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On losing focus, any number of -1 or more is written back in parsed form. Lower
                // numbers and text that does not parse are left as typed.
                if (!hasFocus) {
                    int num = Helper.parseInt(number_editText.getText(), -1);
                    if (num >= -1) {
                        number_editText.setText("" + num);
                    }
                }
            }
        });

    }

    /**
     * Groups products by six companies in the fixed order JTI, PMI, BAT, IMP, REGIE, OTHERS, and
     * sorts each group by Cigarettes' own ordering. Products of AL_FAKHER, MAZAYA,
     * WILSON_TOBACCO_LTD, TIT or any other code are left out of the result.
     */
    private List<Cigarettes> sortCigarettesByTheNewSkuSheet(List<Cigarettes> cigs) {

        List<Cigarettes> jti = new ArrayList<>();
        List<Cigarettes> pmi = new ArrayList<>();
        List<Cigarettes> bat = new ArrayList<>();
        List<Cigarettes> imp = new ArrayList<>();
        List<Cigarettes> reg = new ArrayList<>();
        List<Cigarettes> oth = new ArrayList<>();

        for (Cigarettes c : cigs) {

            switch (c.CigarettesCompany) {
                case JTI:
                    jti.add(c);
                    break;
                case PMI:
                    pmi.add(c);
                    break;
                case BAT:
                    bat.add(c);
                    break;
                case IMP:
                    imp.add(c);
                    break;
                case REGIE:
                    reg.add(c);
                    break;
                case OTHERS:
                    oth.add(c);
                    break;
            }
        }

        Collections.sort(jti);
        Collections.sort(pmi);
        Collections.sort(bat);
        Collections.sort(imp);
        Collections.sort(reg);
        Collections.sort(oth);

        List<Cigarettes> fin = new ArrayList<>();
        fin.addAll(jti);
        fin.addAll(pmi);
        fin.addAll(bat);
        fin.addAll(imp);
        fin.addAll(reg);
        fin.addAll(oth);

        return fin;
    }

    /**
     * Keeps the checkbox in line with the field. The availability code checks the box, and any
     * other amount up to the limit unchecks it. Text that is no number yet, such as a lone "-",
     * reads as -1, as an emptied field does.
     */
    public void ResetAvailableChkBx() {
        int amount = Helper.parseInt(number_editText.getText(), -1);
        if (amount == GlobalOptionsHandler.AvailibilityCode) {
            if (!productavailble_checkbox.isChecked()) {
                productavailble_checkbox.setChecked(true);
            }
        } else if (amount > GlobalOptionsHandler.CigarettesQtyLimit) {
            // The new text goes through the watcher again, which now finds the availability code
            // and checks the box.
            number_editText.setText("" + GlobalOptionsHandler.AvailibilityCode);
        } else {
            if (productavailble_checkbox.isChecked()) {
                productavailble_checkbox.setChecked(false);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
