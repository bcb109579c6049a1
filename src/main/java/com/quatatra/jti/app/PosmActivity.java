/*
 * Lets the user request a point-of-sale material for an outlet and stores the request in a local
 * table of pending records. The record is sent later elsewhere. onCreate loads brands, binds views
 * and builds the material picker, then fills the picker from the database. If an id was passed in,
 * it prefills the form from the matching reviewed record. The outlet code is typed or scanned
 * through NfcScanActivity, and the outlet name and contracted flag are then looked up offline.
 * Done checks the form, builds the pending record and inserts it after a confirm dialog. Several
 * methods share the selected picker index, the calendar and the two lists.
 */
package com.quatatra.jti.app;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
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
import com.quatatra.jti.app.Handler.DbHandler;
import com.quatatra.jti.app.census.EntityId;
import com.quatatra.jti.app.census.models.UserSession;
import com.quatatra.jti.app.census.models.connection.OutletMiniModel;
import com.quatatra.jti.app.census.models.datebase.tbBrand;
import com.quatatra.jti.app.census.models.datebase.tblPendingPosm;
import com.quatatra.jti.app.census.models.datebase.tblReviewedPosm;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class PosmActivity extends AppCompatActivity {

    private UserSession mUser;
    private DbHandler db;
    private DatePickerDialog.OnDateSetListener date;
    /**
     * Position in allPosmsList of the chosen material. It is set by the picker or by
     * loadEntityData and read by the done handler; it starts at 0 when neither has run.
     */
    private int selectedPosmIndex;
    /**
     * onActivityResult matches this code to tell the NFC scan result apart from other results.
     */
    public final int NFC_REQ_CODE = 586;
    /**
     * Holds the chosen delivery date and starts at the current time. The date dialog opens on it,
     * and updateDateField renders it onto the date button.
     */
    private Calendar calendar = Calendar.getInstance();

    private EditText posm_tb_outlet_name;
    private EditText posm_tb_outlet_code;
    private CheckBox posm_ch_contracted;
    private Button posm_b_request_date_of_delivery;
    private EditText posm_tb_best_time_for_delivery;
    private EditText posm_tb_note;
    private CheckBox posm_ch_branded;
    private LinearLayout lin_posm_branded;
    private Button posm_b_posm_description;
    private Spinner posm_sp_branded_type;
    private OptionsPickerView posmsPicker;
    /**
     * Id of the reviewed record the form was loaded from. It stays empty when the screen is
     * started without one, and a non-empty value makes a successful save delete that record.
     */
    private String _entityId = "";

    /**
     * Replaced in populateUi; its positions are the picker's option indexes.
     */
    private List<EntityId> allPosmsList = new ArrayList<>();
    /**
     * Its positions are the brand spinner's positions, so a spinner position can index it
     * directly.
     */
    private List<tbBrand> brandList = new ArrayList<>();

    /**
     * Starts the screen with no extras, so loadEntityData leaves the form blank.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, PosmActivity.class);
        context.startActivity(intent);
    }

    /**
     * The id goes under "__id", which is the key loadEntityData reads back.
     */
    public static void start(Context context, String entityId) {
        Intent intent = new Intent(context, PosmActivity.class);
        intent.putExtra("__id", entityId);
        context.startActivity(intent);
    }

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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_posm);

        db = new DbHandler(this);
        // Brands are read before initViews because the spinner adapter is built on brandList. If
        // the read throws, the screen closes, and the return stops the rest of setup from running
        // on a finishing activity.
        try {
            brandList = db.selectTable(tbBrand.class);
        } catch (Exception e) {
            Toast.makeText(this, "Brands not synced, please do a Sync again!", Toast.LENGTH_LONG).show();
            PosmActivity.this.finish();
            return;
        }
        // Writes the picked date into the shared calendar and refreshes the button text. The
        // zero-based month from DatePicker matches Calendar.MONTH.
        date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateDateField();
            }

        };

        // Order matters: initViews builds posmsPicker before populateUi gives it items, and
        // loadEntityData runs last because it searches allPosmsList and brandList.
        initUser();
        initViews();
        initDbTable();
        populateUi();

        hideKeyboard(this);

        loadEntityData();
    }

    /**
     * Looks up reviewed records whose pendingId equals the passed id and prefills the form from
     * the first one. Any exception is only logged, so fields after the failing step keep their
     * defaults.
     */
    private void loadEntityData() {
        Bundle bundle = getIntent().getExtras();
        try {
            if (bundle != null) {
                _entityId = bundle.getString("__id");
                List<tblReviewedPosm> posmList = db.selectTable(tblReviewedPosm.class, new String[]{"pendingId"}, new String[]{String.valueOf(_entityId)});
                if (posmList != null && !posmList.isEmpty()) {
                    tblReviewedPosm posm = posmList.get(0);
                    if (posm != null) {
                        // If no material matches posmId, this line throws and the outer catch
                        // skips every field below.
                        String posmDesc = new DbHandler(PosmActivity.this).getPosmMaterialById(posm.posmId).POSMaterialName;
                        posm_b_posm_description.setText(posmDesc);
                        // Matches the material by its string id so that the done handler submits
                        // the same item the button shows. With no match, the index keeps its
                        // earlier value.
                        for (int i = 0; i < allPosmsList.size(); i++) {
                            if (allPosmsList.get(i).getId().equals(String.valueOf(posm.posmId))) {
                                selectedPosmIndex = i;
                                break;
                            }
                        }
                        posm_tb_outlet_name.setText(posm.outletName);
                        posm_tb_outlet_code.setText(posm.outletId);
                        posm_ch_contracted.setChecked(posm.contracted);
                        posm_ch_branded.setChecked(posm.branded);

                        // A spinner position can be chosen with a brandList index because the
                        // adapter was built on that list.
                        for (int i = 0; i < brandList.size(); i++) {
                            if (brandList.get(i).getBrandId() == posm.brandId) {
                                posm_sp_branded_type.setSelection(i);
                                break;
                            }
                        }

                        // Going through updateDateField puts the stored date on the button, so the
                        // done handler's date check passes without the user reopening the dialog.
                        this.calendar.setTime(GlobalStatics.jodaDateToDate(posm.requestDate));
                        updateDateField();

                        posm_tb_best_time_for_delivery.setText(posm.bestTimeForDelivery);
                        posm_tb_note.setText(posm.note);
                    }
                }
            }
        } catch (Exception ex) {
            Log.d(PosmActivity.class.getSimpleName(), "Loading entity id failed!");
        }
    }

    private void initDbTable() {
        // Runs before any insert so that storeNewPosmForSendLater has a table to write to.
        this.db.createTblPendingPosmIfNotExists();
    }

    private void initUser() {
        mUser = UserSession.getUser(getIntent());
    }

    private void initViews() {

        posm_b_posm_description = (Button) findViewById(R.id.posm_b_posm_description);
        // Hides the keyboard first so it does not cover the picker.
        this.posm_b_posm_description.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(PosmActivity.this);
                posmsPicker.show();
            }
        });
        this.posm_tb_outlet_name = (EditText) findViewById(R.id.posm_tb_outlet_name);
        this.posm_tb_outlet_code = (EditText) findViewById(R.id.posm_tb_outlet_code);
        this.posm_ch_contracted = (CheckBox) findViewById(R.id.posm_ch_contracted);
        this.posm_b_request_date_of_delivery = (Button) findViewById(R.id.posm_b_request_date_of_delivery);
        this.posm_tb_best_time_for_delivery = (EditText) findViewById(R.id.posm_tb_best_time_for_delivery);
        this.posm_tb_note = (EditText) findViewById(R.id.posm_tb_note);
        this.lin_posm_branded = (LinearLayout) findViewById(R.id.lin_posm_branded);
        this.posm_sp_branded_type = (Spinner) findViewById(R.id.posm_sp_branded_type);
        this.posm_ch_branded = (CheckBox) findViewById(R.id.posm_ch_branded);

        // Shows the brand section only while branded is ticked. The setChecked call in
        // loadEntityData triggers this only when the value actually changes.
        this.posm_ch_branded.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                lin_posm_branded.setVisibility(posm_ch_branded.isChecked() ? View.VISIBLE : View.GONE);
            }
        });

        // The spinner shows each tbBrand through the adapter's default text rendering, and its
        // positions line up with brandList.
        ArrayAdapter<tbBrand> adapter1 = new ArrayAdapter<tbBrand>(this, android.R.layout.simple_spinner_item, brandList);
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        posm_sp_branded_type.setAdapter(adapter1);

        initPosmsPicker();
    }

    /**
     * A single-column picker whose first option index is a position in allPosmsList. It gets its
     * items later, in populateUi.
     */
    private void initPosmsPicker() {
        int primaryColor = getResources().getColor(R.color.colorPrimary);
        //Options Picker
        posmsPicker = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //Selected POSM item
                try {
                    // The picked index is stored before the button text is updated, and the done
                    // handler later reads that index back.
                    selectedPosmIndex = options1;
                    EntityId posm = allPosmsList.get(options1);
                    posm_b_posm_description.setText(posm.getName());
                } catch (Exception ex) {
                    Log.d("PosmPicker", "Failed to Select Posm: " + ex.getMessage());
                }
            }
        })
                .setTitleText(getString(R.string.pick_msg_pick_posm))
                .setSubmitText(getString(R.string.ok))
                .setContentTextSize(20)
                .setDividerColor(0xFFCCCCCC)
                .setSelectOptions(0, 1)
                .setTitleBgColor(0xFF444444)
                .setTitleColor(0xFFCCCCCC)
                .setCancelColor(primaryColor)
                .setSubmitColor(primaryColor)
                .setTextColorCenter(0xFF000000)
                .isRestoreItem(true)
                .isCenterLabel(false)
                .setBackgroundId(0x00000000)
                .build();
    }

    /**
     * Renders the calendar as zero-padded yyyy-MM-dd, so month index 2 becomes "03". Locale.US
     * keeps the digits Western.
     */
    private void updateDateField() {
        String myFormat = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        posm_b_request_date_of_delivery.setText(sdf.format(calendar.getTime()));
    }

    private void populateUi() {
        // Nothing is loaded if the database does not open, so the picker stays empty.
        if (db.open()) {
            //posms
            allPosmsList = new ArrayList<>();
            // Each material becomes an id/name pair. The id is kept as a string, and the done
            // handler later parses it with Integer.valueOf.
            for (AllPOSMaterial posm : db.AllPOSMaterials()) {
                allPosmsList.add(new EntityId(String.valueOf(posm.POSMaterialId), posm.POSMaterialName));
            }
            posmsPicker.setPicker(allPosmsList);

            //outlets
            String query = "SELECT DISTINCT VisitOutlet FROM tbVisit";
            Cursor visitOutlets = db.RowQuery(query);
            ArrayList<EntityId> outletEntityList = new ArrayList<>();
            if (visitOutlets.getCount() > 0) {
                while (visitOutlets.moveToNext()) {
                    int Id = visitOutlets.getInt(0);
                    Cursor outletCur = db.RowQuery("select OutletName from tbOutlet where OutletId = '" + Id + "'");
                    if (outletCur.getCount() > 0) {
                        outletEntityList.add(new EntityId(String.valueOf(Id), outletCur.getString(0)));
                    }
                }
            }
        }
    }

    public void posm_b_request_date_of_delivery_click(View v) {
        // Opens on the calendar's current value, so a loaded or earlier-picked date is
        // preselected. The choice comes back through the date listener.
        new DatePickerDialog(this, date, calendar
                .get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    public void posm_b_done_click(View v) {
        String selectedPosm = posm_b_posm_description.getText().toString();
        // While the button still shows the default chooser text, no material has been picked or
        // loaded.
        if (selectedPosm.equals(getString(R.string.btn_chose_text_down))) {
            Toast.makeText(this, "You must select a POSM first!", Toast.LENGTH_SHORT).show();
            return;
        }
        final tblPendingPosm pendingPosm;
        final EntityId posm = allPosmsList.get(selectedPosmIndex);
        final String outletName = posm_tb_outlet_name.getText().toString();
        final String outletCode = posm_tb_outlet_code.getText().toString();
        if (posm == null) {
            Toast.makeText(this, "You must select a POSM and Outlet for this operation!", Toast.LENGTH_SHORT).show();
            return;
        }
        final String reqDeliveryDate = this.posm_b_request_date_of_delivery.getText().toString();
        // The same default-text test tells whether a delivery date was ever set.
        if (reqDeliveryDate.equals(getString(R.string.btn_chose_text_down))) {
            Toast.makeText(this, "You must set delivery date!", Toast.LENGTH_SHORT).show();
            return;
        }
        // The record is built from the current form values before the dialog opens. The confirm
        // callback inserts this captured object, not a fresh read of the form.
        // With no brands on record nothing is selected, and the brand id is -1.
        pendingPosm = new tblPendingPosm(db.getDriverId(), Integer.valueOf(posm.getId()), outletCode, outletName,
                this.posm_ch_contracted.isChecked(), reqDeliveryDate, this.posm_tb_best_time_for_delivery.getText().toString(),
                this.posm_tb_note.getText().toString(), this.posm_ch_branded.isChecked(),
                this.posm_sp_branded_type.getSelectedItemPosition() < 0 ? -1 : (brandList.get(this.posm_sp_branded_type.
                getSelectedItemPosition())).getBrandId());

        // The record is stored only when the user confirms; dismissing the dialog stores nothing.
        Helper.showConfirmDialog(this, "Confirm", "This will request a new POSM for the selected outlet\n\nAre you sure?",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        storeNewPosmForSendLater(pendingPosm);
                    }
                });
    }

    /**
     * On a successful insert this deletes the reviewed record the form came from, if any, and
     * closes the screen. On failure the screen stays open with the form intact so the user can
     * retry.
     */
    private void storeNewPosmForSendLater(tblPendingPosm posm) {
        if (this.db.insert(posm)) {
            if (!TextUtils.isEmpty(_entityId)) {
                this.db.deleteReviewEntity(tblReviewedPosm.class, Integer.valueOf(_entityId));
            }
            Toast.makeText(this, "Saved!", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            Toast.makeText(this, "Error!, Inserting new POSM failed!", Toast.LENGTH_SHORT).show();
        }
    }

    public void posm_b_cancel_click(View v) {
        finish();
    }

    /**
     * Handler for the outlet code button; it runs the same lookup the NFC result triggers.
     */
    public void posm_b_outlet_code_clicked(View v) {
        getOutletDataById();
    }

    private void getOutletDataById() {
        // Does nothing for an empty code. Otherwise it clears the name and contracted flag first,
        // so a failed lookup does not leave the previous outlet's values showing.
        if (!TextUtils.isEmpty(this.posm_tb_outlet_code.getText())) {
            this.posm_tb_outlet_name.setText(null);
            this.posm_ch_contracted.setChecked(false);

            String code = this.posm_tb_outlet_code.getText().toString();
            OutletMiniModel outletMiniModel = OfflineDataHelper.getOutlet(this.db, code);

            if (outletMiniModel != null) {
                this.posm_tb_outlet_name.setText(outletMiniModel.getOutletName());
                this.posm_ch_contracted.setChecked(outletMiniModel.getContracted());
            } else {
                Toast.makeText(this, "Outlet not found!", Toast.LENGTH_SHORT).show();
            }
        }

    }

    public void posm_b_outlet_nfc_clicked(View v) {
        // The scanned value comes back in onActivityResult under this request code.
        Intent myIntent = new Intent(this, NfcScanActivity.class);
        startActivityForResult(myIntent, NFC_REQ_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only a successful NFC result. The "result" extra is put into the code field, and
        // the outlet details are then looked up as for a typed code.
        if (requestCode == NFC_REQ_CODE && resultCode == RESULT_OK) {
            String result = data.getStringExtra("result");
            posm_tb_outlet_code.setText(result);
            getOutletDataById();
        }
    }
}
