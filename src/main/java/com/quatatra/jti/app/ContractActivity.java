/*
 * Android screen where a user fills in a contract request for an outlet and saves it locally as a
 * pending contract row. onCreate reads lookup lists from the first UiData row, binds the views,
 * makes sure the pending-contract table exists, fills the POSM picker, binds the company and
 * purchase-source spinners, and then, if an "__id" extra is present, prefills the form from the
 * matching reviewed-contract row. The outlet code can be typed or returned by NfcScanActivity, and
 * a local lookup then fills the outlet name, checkouts, data sharing and company. The done click
 * validates the form, builds a tblPendingContract and inserts it after a confirmation dialog. When
 * editing a reviewed contract, a successful insert also deletes that review locally and through
 * ApiHandler.
 */
package com.quatatra.jti.app;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.Util.GlobalStatics;
import com.Util.Helper;
import com.Util.OfflineDataHelper;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.quatatra.jti.app.DataBase.AllPOSMaterial;
import com.quatatra.jti.app.Handler.ApiHandler;
import com.quatatra.jti.app.Handler.DbHandler;
import com.quatatra.jti.app.census.EntityId;
import com.quatatra.jti.app.census.models.IdentifierInterface;
import com.quatatra.jti.app.census.models.UserSession;
import com.quatatra.jti.app.census.models.connection.NewOutletData;
import com.quatatra.jti.app.census.models.connection.OutletMiniModel;
import com.quatatra.jti.app.census.models.datebase.UiData;
import com.quatatra.jti.app.census.models.datebase.tblPendingContract;
import com.quatatra.jti.app.census.models.datebase.tblReviewedContract;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Keeps every form widget as a field, plus the state shared between the loading and saving paths:
 * the entity and confirmation ids, the POSM list and the picked POSM index.
 */
public class ContractActivity extends AppCompatActivity {

    private String LOG_TAG = "--ContractActivity";

    /**
     * Shared handler for the reviewed-contract lookup, the POSM list, the insert and the deletes;
     * other spots open their own DbHandler instances.
     */
    private DbHandler db;
    private UserSession mUser;
    /**
     * Lookup lists taken from the first UiData row; tbCompany and tbPurshaseSource feed the two
     * spinners, and getIdFromSpinner indexes the same arrays to turn a position back into an id.
     */
    private NewOutletData mOutletData;

    /**
     * Filled from the "__id" extra; when it is non-empty, a successful save also removes the
     * reviewed contract it came from.
     */
    private String _entityId = "";
    /**
     * Copied from the reviewed row in loadEntityData and passed to ApiHandler.deleteContractReview
     * after a successful save.
     */
    private String _confirmationId = "";

    private EditText contract_tb_outlet_name,
            contract_tb_outlet_code,
            contract_tb_rating,
            contract_tb_rating_less_than_three_reason,
            contract_tb_number_of_checkouts,
            contract_tb_number_of_employees,
            contract_tb_cigarettes_weekly_vol_by_cartons,
            contract_tb_jti_products_weekly_vol_by_cartons,
            contract_tb_amount_proposed,
            contract_tb_if_no_who_is_the_other_companies,
            contract_tb_note;
    private CheckBox
            contract_ch_data_sharing_availability,
            contract_ch_home_delivery,
            contract_ch_exclusivity,
            contract_ch_posm_availability,
            contract_ch_opens_24_holidays,
            contract_ch_exclusivity_in_branding;
    private Spinner
            contract_sp_company_of_exclusivity,
            contract_sp_main_source_of_purchase;
    private Button
            contract_b_exclusivity_contract_expiry_date,
            contract_b_starting_date_of_the_contract;
    private LinearLayout
            contract_review_lin_reason_to_make_contract,
            contract_review_linear_if_no_who_is_the_other_companies;

    /**
     * One Calendar serves both date pickers, so each dialog opens on whichever date was picked
     * last, from either button.
     */
    private Calendar calendar = Calendar.getInstance();

    /**
     * Built in initPosmsPicker and given its rows in populateUi; the user's choice comes back
     * through selectedPosmIndex.
     */
    private OptionsPickerView posmsPicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contract);

        this.db = new DbHandler(this);
        // get(0) means the UiData table must hold at least one row before this screen opens.
        mOutletData = new DbHandler(this).selectTable(UiData.class).get(0).getDate();

        // Order matters: initViews creates posmsPicker, which populateUi fills, and loadEntityData
        // needs both the POSM list and the spinner adapters before it can select saved values.
        initUser();
        initViews();
        initDbTable();
        populateUi();
        loadCompanies();
        loadEntityData();
    }

    /* #region [ Spinner data ] */
    private void loadCompanies() {
        new DbHandler(this).selectTable(UiData.class);
        // A null array yields a null adapter, leaving that spinner empty; the adapter keeps the
        // array's order, which getIdFromSpinner relies on.
        contract_sp_main_source_of_purchase.setAdapter(newAdapter(mOutletData.tbPurshaseSource));
        contract_sp_company_of_exclusivity.setAdapter(newAdapter(mOutletData.tbCompany));
    }

    /**
     * Builds a spinner adapter whose rows show each element's toString(); it returns null instead
     * of an adapter when the array is null.
     */
    ArrayAdapter<String> newAdapter(Object[] list) {
        ArrayAdapter dataAdapter;
        if (list == null) {
            dataAdapter = null;
        } else {
            dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, list);
            // Drop down layout style - list view with radio button
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        }
        return dataAdapter;
    }

    <T> ArrayAdapter<String> newAdapter(List<T> list) {
        // Same as the array overload but for lists; the raw ArrayAdapter lets any element type T
        // go into the ArrayAdapter<String> result.
        ArrayAdapter dataAdapter;
        if (list == null) {
            dataAdapter = null;
        } else {
            dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, list);
            // Drop down layout style - list view with radio button
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        }
        return dataAdapter;
    }
    /* #endregion */


    /* #region [ Loading Entity Data ] */
    private void loadEntityData() {
        // Extras are null when the screen was opened with start(Context) and no id, so the form
        // stays blank.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            try {
                // If the extras lack "__id", _entityId becomes null, which TextUtils.isEmpty in
                // storeNewContractForSendLater treats as empty, so no deletion happens.
                _entityId = bundle.getString("__id");

                // Reviewed contracts are looked up by their pendingId column, matched against the
                // id passed in.
                String[] keys = new String[]{"pendingId"};
                String[] values = new String[]{_entityId};
                List<tblReviewedContract> result = db.selectTable(tblReviewedContract.class, keys, values);

                if (result != null && (!result.isEmpty())) {
                    tblReviewedContract obj = result.get(0);
                    // Store confirmationId
                    _confirmationId = obj.confirmationId;
                    if (obj != null) {
                        contract_tb_outlet_name.setText(obj.outlet_name);
                        contract_tb_outlet_code.setText(obj.outletId);
                        contract_tb_rating.setText(String.valueOf(obj.rate));
                        contract_tb_rating_less_than_three_reason.setText(obj.contract_reason);
                        contract_ch_data_sharing_availability.setChecked(obj.data_sharing_availability);
                        contract_tb_number_of_checkouts.setText(String.valueOf(obj.number_of_checkouts));
                        contract_ch_home_delivery.setChecked(obj.home_delivery);
                        contract_tb_number_of_employees.setText(String.valueOf(obj.number_of_employees));
                        // From here on, the two stored spinner ids go through Integer.parseInt; a
                        // non-numeric value throws, the outer catch logs it, and every field after
                        // that point stays unfilled.
                        contract_ch_exclusivity.setChecked(obj.exclusivity);
                        // Select Company of exclusivity
                        selectIdFromSpinner(
                                contract_sp_company_of_exclusivity,
                                Integer.parseInt(obj.company_of_exclusivity)
                        );
                        // The done click re-parses this button text with the pattern yyyy-MM-dd,
                        // so text in any other form counts as no date and blocks saving.
                        contract_b_exclusivity_contract_expiry_date.setText(GlobalStatics.formatToSqlDateString(obj.exclusivity_contract_expiry_date));
                        contract_ch_posm_availability.setChecked(obj.posm_availability);
                        contract_ch_opens_24_holidays.setChecked(obj.open_twenty_four_holidays);
                        // Select main source of purchase item
                        selectIdFromSpinner(
                                contract_sp_main_source_of_purchase,
                                Integer.parseInt(obj.main_source_of_purchase)
                        );
                        contract_tb_cigarettes_weekly_vol_by_cartons.setText(String.valueOf(obj.cigarettes_weekly_volume_by_cartons));
                        contract_tb_jti_products_weekly_vol_by_cartons.setText(String.valueOf(obj.jti_products_weekly_volume_by_cartons));
                        contract_tb_amount_proposed.setText(String.valueOf(obj.amount_proposed));
                        contract_b_starting_date_of_the_contract.setText(GlobalStatics.formatToSqlDateString(obj.starting_date_of_the_contract));
                        contract_ch_exclusivity_in_branding.setChecked(obj.exclusivity_in_branding);
                        contract_tb_if_no_who_is_the_other_companies.setText(obj.who_are_the_other_companies);
                        contract_tb_note.setText(obj.note);

                        // There is no break, so the last matching row wins; if no id matches,
                        // selectedPosmIndex keeps its value (-1 at start) and the save stores
                        // "-1".
                        try {
                            // The stored value is the POSM id; its row in allPosmsList is selected.
                            for (int i = 0; i < allPosmsList.size(); i++)
                                if (allPosmsList.get(i).getId().equals(obj.posm_to_be_installed))
                                    selectedPosmIndex = i;
                            posmsPicker.setSelectOptions(selectedPosmIndex);
                        } catch (Exception e) {
                            Log.d(LOG_TAG, "Selecting posm failed!");
                        }
                    }
                }
            } catch (Exception ex) {
                // Any failure while prefilling ends here, leaving whatever fields were already
                // set.
                Log.d(ContractActivity.class.getSimpleName(), "Loading entity id failed!");
            }
        }
    }
    /* #endregion */

    /* #region [ Statics ] */
    public static void start(Context context) {
        // Opens an empty form; saving it only inserts a new pending contract.
        Intent intent = new Intent(context, ContractActivity.class);
        context.startActivity(intent);
    }

    /**
     * Opens the form prefilled from the reviewed contract with this id; saving it also deletes
     * that review.
     */
    public static void start(Context context, String __id) {
        Intent intent = new Intent(context, ContractActivity.class);
        intent.putExtra("__id", __id);
        context.startActivity(intent);
    }

    /**
     * Hides the soft keyboard for the activity's window, falling back to a throwaway View when
     * nothing has focus, because a window token is needed either way.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
    /* #endregion */

    /* #region [ Posms Picker... ] */
    private List<EntityId> allPosmsList = new ArrayList<>();

    /**
     * Creates the single-column POSM picker; options1 is an index into allPosmsList because
     * populateUi passes that list to setPicker.
     */
    private void initPosmsPicker() {
        int parimaryColor = getResources().getColor(R.color.colorPrimary);
        // set picker list
        posmsPicker = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                try {
                    // Only the index is stored; the POSM id is read from allPosmsList when the
                    // contract is built.
                    selectedPosmIndex = options1;
                } catch (Exception ex) {
                    Log.d("PosmPicker", "Failed to Select Posm: " + ex.getMessage());
                }
            }
        })
                .setTitleText(getString(R.string.pick_msg_pick_posm))
                .setSubmitText(getString(R.string.ok))
                .setContentTextSize(20)
                .setDividerColor(Color.LTGRAY)
                .setSelectOptions(0, 1)
                .setTitleBgColor(Color.DKGRAY)
                .setTitleColor(Color.LTGRAY)
                .setCancelColor(parimaryColor)
                .setSubmitColor(parimaryColor)
                .setTextColorCenter(Color.BLACK)
                .isRestoreItem(true)
                .isCenterLabel(false)
                .setBackgroundId(0x00000000) //set background transparency
                .build();
    }

    /**
     * Casts each spinner item to IdentifierInterface and selects the one whose id matches, with
     * the last match winning; a failed cast or null item is caught and logged, leaving the
     * selection unchanged.
     */
    private void selectIdFromSpinner(Spinner spinner, int id) {
        try {
            // The adapters hold the entities themselves, so the item with that id is selected.
            for (int i = 0; i < spinner.getCount(); i++)
                if (((IdentifierInterface) spinner.getItemAtPosition(i)).getId() == id)
                    spinner.setSelection(i);
        } catch (Exception e) {
            Log.d("selectIdFromSpinner", e.getMessage());
        }
    }

    /**
     * Selects the first item whose toString() equals txt and stops there; a null txt or no match
     * leaves the current selection in place.
     */
    private void selectTextInSpinner(Spinner spinner, String txt) {
        try {
            if (spinner.getCount() > 0) {
                for (int i = 0; i < spinner.getCount(); i++) {

                    String val = spinner.getItemAtPosition(i).toString();

                    if (val.equals(txt)) {
                        spinner.setSelection(i);
                        return;
                    }
                }
            }
        } catch (Exception e) {
            Log.d("selectTextInSpinner", e.getMessage());
        }
    }

    /* #endregion */

    private void initUser() {
        mUser = UserSession.getUser(getIntent());
    }

    private void initDbTable() {
        // The pending-contract table must exist before the done click inserts into it.
        db.createTblPendingContractIfNotExists();
    }

    private void populateUi() {
        // When db.open() fails, the picker gets no rows and allPosmsList stays empty, so no POSM
        // can be chosen or matched.
        if (db.open()) {
            allPosmsList = new ArrayList<>();
            for (AllPOSMaterial posm : db.AllPOSMaterials()) {
                // The POSM id is kept as a string; this string is what the save stores and what
                // loadEntityData compares with posm_to_be_installed.
                allPosmsList.add(new EntityId(String.valueOf(posm.POSMaterialId), posm.POSMaterialName));
            }
            posmsPicker.setPicker(allPosmsList);

        }
    }

    /**
     * Binds every form widget, attaches the rating and branding listeners, and builds the POSM
     * picker; it must run before populateUi.
     */
    private void initViews() {
        contract_tb_outlet_name = (EditText) findViewById(R.id.contract_tb_outlet_name);
        contract_tb_outlet_code = (EditText) findViewById(R.id.contract_tb_outlet_code);
        contract_tb_rating = (EditText) findViewById(R.id.contract_tb_rating);
        contract_review_lin_reason_to_make_contract = (LinearLayout) findViewById(R.id.contract_review_lin_reason_to_make_contract);
        contract_tb_rating_less_than_three_reason = (EditText) findViewById(R.id.contract_tb_rating_less_than_three_reason);
        contract_ch_data_sharing_availability = (CheckBox) findViewById(R.id.contract_ch_data_sharing_availability);
        contract_tb_number_of_checkouts = (EditText) findViewById(R.id.contract_tb_number_of_checkouts);
        contract_ch_home_delivery = (CheckBox) findViewById(R.id.contract_ch_home_delivery);
        contract_tb_number_of_employees = (EditText) findViewById(R.id.contract_tb_number_of_employees);
        contract_ch_exclusivity = (CheckBox) findViewById(R.id.contract_ch_exclusivity);
        contract_sp_company_of_exclusivity = (Spinner) findViewById(R.id.contract_sp_company_of_exclusivity);
        contract_b_exclusivity_contract_expiry_date = (Button) findViewById(R.id.contract_b_exclusivity_contract_expiry_date);
        contract_ch_posm_availability = (CheckBox) findViewById(R.id.contract_ch_posm_availability);
        contract_ch_opens_24_holidays = (CheckBox) findViewById(R.id.contract_ch_opens_24_holidays);
        contract_sp_main_source_of_purchase = (Spinner) findViewById(R.id.contract_sp_main_source_of_purchase);
        contract_tb_cigarettes_weekly_vol_by_cartons = (EditText) findViewById(R.id.contract_tb_cigarettes_weekly_vol_by_cartons);
        contract_tb_jti_products_weekly_vol_by_cartons = (EditText) findViewById(R.id.contract_tb_jti_products_weekly_vol_by_cartons);
        contract_tb_amount_proposed = (EditText) findViewById(R.id.contract_tb_amount_proposed);
        contract_b_starting_date_of_the_contract = (Button) findViewById(R.id.contract_b_starting_date_of_the_contract);
        contract_ch_exclusivity_in_branding = (CheckBox) findViewById(R.id.contract_ch_exclusivity_in_branding);
        contract_review_linear_if_no_who_is_the_other_companies = (LinearLayout) findViewById(R.id.contract_review_linear_if_no_who_is_the_other_companies);
        contract_tb_if_no_who_is_the_other_companies = (EditText) findViewById(R.id.contract_tb_if_no_who_is_the_other_companies);
        contract_tb_note = (EditText) findViewById(R.id.contract_tb_note);

        contract_tb_rating.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence ch, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable ed) {
                try {
                    // Empty or non-numeric text throws here, so clearing the field also shows the
                    // toast. For example, 2.5 shows the reason row, 3 hides it, and 3.5 raises the
                    // toast without changing the row's visibility.
                    float rate = Float.parseFloat(ed.toString());
                    if (rate < 0 || rate > 3)
                        throw new NumberFormatException("x");

                    // The reason row appears only for ratings below 3; a rating of exactly 3 hides
                    // it.
                    Boolean showView = rate < 3;
                    contract_review_lin_reason_to_make_contract.setVisibility(showView ? View.VISIBLE : View.GONE);
                } catch (Exception ex) {
                    Toast.makeText(ContractActivity.this, "Rating must fall between 1.0 - 3.0", Toast.LENGTH_SHORT).show();
                }
            }
        });

        contract_ch_exclusivity_in_branding.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Checking branding hides the other-companies row; unchecking shows it and moves
                // focus to its text field.
                contract_review_linear_if_no_who_is_the_other_companies.setVisibility(b ? View.GONE : View.VISIBLE);
                if (!b) {
                    contract_tb_if_no_who_is_the_other_companies.requestFocus();
                }
            }
        });

        new DbHandler(this).selectTable(UiData.class);

        // Must run here so posmsPicker exists before populateUi calls setPicker on it.
        initPosmsPicker();
    }

    /**
     * -1 means no POSM picked; the save then writes "-1" instead of reading allPosmsList.
     */
    private int selectedPosmIndex = -1; // initial value

    /**
     * Returns null for empty or unparsable button text; the done click treats null as a missing
     * date and aborts. Locale.US keeps the parsing independent of the device locale.
     */
    private Date getExclusivityContractExpiryDate() {
        Date result = null;
        String dateVal = contract_b_exclusivity_contract_expiry_date.getText().toString();
        if (!TextUtils.isEmpty(dateVal)) {
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            try {
                result = fmt.parse(dateVal);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Same parsing as the expiry getter, applied to the starting-date button; null here stops the
     * save with its own toast.
     */
    private Date getStartingDateOfTheContract() {
        Date result = null;
        String dateVal = contract_b_starting_date_of_the_contract.getText().toString();
        if (!TextUtils.isEmpty(dateVal)) {
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            try {
                result = fmt.parse(dateVal);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /* #region [ Events ] */
    public void contract_b_exclusivity_contract_expiry_date_click(View view) {
        // register picked callback
        DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            // monthOfYear is zero-based, like Calendar.MONTH, so it is set directly; the text is
            // written in yyyy-MM-dd so getExclusivityContractExpiryDate can parse it back.
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                contract_b_exclusivity_contract_expiry_date.setText(fmt.format(calendar.getTime()));
            }

        };
        // show date picker
        new DatePickerDialog(this, date, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * Works like the expiry picker but writes to the starting-date button; both share the
     * calendar, so this dialog opens on the last date picked in either one.
     */
    public void contract_b_starting_date_of_the_contract_click(View view) {
        // register picked callback
        DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                contract_b_starting_date_of_the_contract.setText(fmt.format(calendar.getTime()));
            }
        };
        // show date picker
        new DatePickerDialog(this, date, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * Checks run in order (name, code, start date, expiry date), and each failure shows a toast
     * and returns before anything is built or stored.
     */
    public void contract_b_done_click(View view) {
        String outlet_name = contract_tb_outlet_name.getText().toString();
        if (TextUtils.isEmpty(outlet_name)) {
            Toast.makeText(this, "You must type the name of the Outlet for this operation!", Toast.LENGTH_SHORT).show();
            return;
        }
        String outletId = contract_tb_outlet_code.getText().toString();
        if (TextUtils.isEmpty(outletId)) {
            Toast.makeText(this, "You must type the code of the Outlet for this operation!", Toast.LENGTH_SHORT).show();
            return;
        }

        Date startingDateOfContract = getStartingDateOfTheContract();
        if (startingDateOfContract == null) {
            Toast.makeText(this, "You must set a starting date!", Toast.LENGTH_SHORT).show();
            return;
        }

        // check for exclusivityContractExpiryDate
        Date exclusivityContractExpiryDate = getExclusivityContractExpiryDate();
        if (exclusivityContractExpiryDate == null) {
            Toast.makeText(this, "You must set an expiry date!", Toast.LENGTH_SHORT).show();
            return;
        }

        // The current time is formatted by GlobalStatics.formatDateString and passed as the
        // contract's second constructor argument.
        Date datetime = Calendar.getInstance().getTime();


        // Each count field below falls back to 0 on empty or non-integer text, for example "12.5",
        // and only logs the failure, so these fields never block a save.
        int numberOfCheckouts = 0;
        try {
            String chk = contract_tb_number_of_checkouts.getText().toString();
            numberOfCheckouts = Integer.parseInt(chk);
        } catch (Exception e) {
            Log.d(LOG_TAG, "Parsing 'numberOfCheckouts' failed!");
        }

        int numberOfEmployees = 0;
        try {
            String nmbOfEmps = contract_tb_number_of_employees.getText().toString();
            numberOfEmployees = Integer.parseInt(nmbOfEmps);
        } catch (Exception e) {
            Log.d(LOG_TAG, "Parsing 'numberOfEmployees' failed!");
        }

        int cigarretsWeeklyVolOfCartons = 0;
        try {
            String ciggeweeklyVol = contract_tb_cigarettes_weekly_vol_by_cartons.getText().toString();
            cigarretsWeeklyVolOfCartons = Integer.parseInt(ciggeweeklyVol);
        } catch (Exception e) {
            Log.d(LOG_TAG, "Parsing 'cigarretsWeeklyVolOfCartons' failed!");
        }
        int jtiWeeklyVolOfCartons = 0;
        try {
            String weeklyVol = contract_tb_jti_products_weekly_vol_by_cartons.getText().toString();
            jtiWeeklyVolOfCartons = Integer.parseInt(weeklyVol);
        } catch (Exception e) {
            Log.d(LOG_TAG, "Parsing 'jtiWeeklyVolOfCartons' failed!");
        }

        int amountProposed = 0;
        try {
            String amntProp = contract_tb_amount_proposed.getText().toString();
            amountProposed = Integer.parseInt(amntProp);
        } catch (Exception e) {
            Log.d(LOG_TAG, "Parsing 'amountProposed' failed!");
        }

        // The rating is checked again because the text watcher only warns; anything outside 0 to 3
        // inclusive, or not a number, aborts the save here.
        float ratingValue;
        // check for ratingValue
        try {
            ratingValue = Float.parseFloat(contract_tb_rating.getText().toString());
            if (ratingValue < 0 || ratingValue > 3)
                throw new NumberFormatException("x");
        } catch (Exception e) {
            Toast.makeText(this, "Rating must fall between 1.0 - 3.0", Toast.LENGTH_SHORT).show();
            return;
        }

        // Create pending Contract Object
        final tblPendingContract formObj = new tblPendingContract(
                db.getDriverId(),
                GlobalStatics.formatDateString(datetime),
                outlet_name,
                outletId,
                ratingValue,
                contract_tb_rating_less_than_three_reason.getText().toString(),
                contract_ch_data_sharing_availability.isChecked(),
                numberOfCheckouts,
                contract_ch_home_delivery.isChecked(),
                numberOfEmployees,
                contract_ch_exclusivity.isChecked(),
                String.valueOf(getIdFromSpinner(contract_sp_company_of_exclusivity, mOutletData.tbCompany)),
                GlobalStatics.formatToSqlDateString(contract_b_exclusivity_contract_expiry_date.getText().toString()),
                contract_ch_posm_availability.isChecked(),
                contract_ch_opens_24_holidays.isChecked(),
                String.valueOf(getIdFromSpinner(contract_sp_main_source_of_purchase, mOutletData.tbPurshaseSource)),
                cigarretsWeeklyVolOfCartons,
                jtiWeeklyVolOfCartons,
                amountProposed,
                selectedPosmIndex < 0 ? "-1" : allPosmsList.get(selectedPosmIndex).getId(),
                GlobalStatics.formatToSqlDateString(contract_b_starting_date_of_the_contract.getText().toString()),
                contract_ch_exclusivity_in_branding.isChecked(),
                contract_tb_if_no_who_is_the_other_companies.getText().toString(),
                contract_tb_note.getText().toString()
        );


        // formObj is built before the dialog, so the stored values are the ones present at the
        // done click; edits made while the dialog is open are not saved.
        Helper.showConfirmDialog(this, "Confirm", "This will request a new Contract for the selected outlet\n\nAre you sure?", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                storeNewContractForSendLater(formObj);
            }
        });
    }

    /**
     * Maps the spinner's selected position to the id at the same index of the array backing its
     * adapter, for example position 2 gives list[2].getId(). A position below zero returns -1
     * without touching the array.
     */
    int getIdFromSpinner(Spinner spinner, IdentifierInterface[] list) {
        int id;
        int index = spinner.getSelectedItemPosition();
        id = index < 0 ? -1 : list[index].getId();
        return id;
    }

    /**
     * Inserts the contract; only on success does it remove the reviewed row and request the remote
     * review deletion, then close. On failure the screen stays open with the form intact.
     */
    private void storeNewContractForSendLater(tblPendingContract contractObject) {
        if (db.insert(contractObject)) {

            if (!TextUtils.isEmpty(_entityId)) {
                // Integer.valueOf throws on a non-numeric entity id, which would happen after the
                // insert has already succeeded.
                db.deleteReviewEntity(tblReviewedContract.class, Integer.valueOf(_entityId));
                new ApiHandler(ContractActivity.this).deleteContractReview(_confirmationId);
            }

            Toast.makeText(this, "Saved!", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            Toast.makeText(this, "Error!, Inserting new Contract failed!", Toast.LENGTH_SHORT).show();
        }
    }

    public void contract_b_outlet_code_clicked(View view) {
        getOutletDataById();
    }

    public void contract_b_cancel_click(View view) {
        finish();
    }

    /**
     * Looks up the typed outlet code in offline data and fills related fields; it does nothing
     * when the code is empty.
     */
    public void getOutletDataById() {
        if (!TextUtils.isEmpty(contract_tb_outlet_code.getText())) {
            String outletId = contract_tb_outlet_code.getText().toString();

            // reset
            contract_tb_outlet_name.setText(null);
            // These fields are cleared first so values from an earlier outlet don't linger when
            // the new code is not found.
            contract_tb_number_of_checkouts.setText(null);
            contract_ch_data_sharing_availability.setChecked(false);

            OutletMiniModel obj = OfflineDataHelper.getOutlet(db, outletId);
            if (obj != null) {
                contract_tb_outlet_name.setText(obj.getOutletName());
                // Autoselect company of exclusivity
                selectTextInSpinner(contract_sp_company_of_exclusivity, obj.getCompanyOfExeclusivity());

                contract_tb_number_of_checkouts.setText(obj.getNumberOfCheckouts());
                contract_ch_data_sharing_availability.setChecked(obj.getDataSharingAvaliability());
            } else {
                Toast.makeText(this, "Outlet not found!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /* #endregion */

    public void contract_b_outlet_nfc_clicked(View view) {
        // Request code 1 is what onActivityResult checks to recognise the scan result.
        Intent myIntent = new Intent(this, NfcScanActivity.class);
        startActivityForResult(myIntent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful scan puts the code from the "result" extra into the code field and runs the
        // same lookup as the outlet-code button.
        if (requestCode == 1) {
            // Check which request we're responding to
            if (resultCode == Activity.RESULT_OK) {
                // Get the result from data
                String result = data.getStringExtra("result");
                contract_tb_outlet_code.setText(result);
                getOutletDataById();
            }
        }
    }

}
