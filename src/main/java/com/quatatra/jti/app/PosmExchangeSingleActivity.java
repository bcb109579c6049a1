/*
 * Collects a POSM exchange request for one outlet: outlet details, a removal date, one POSM to
 * remove and one to install. It saves the request as a tblPendingPosmExchangeSingle row to be sent
 * later. onCreate builds the views and both pickers and fills allPosmsList from the local POSM
 * table. When started with an "__id", it then prefills the form from a reviewed row. Looking up an
 * outlet code, typed or returned by the NFC scan, fills the outlet fields and the remove picker's
 * list from local tables. Done reads the pickers' shared indices and lists after validateUI
 * passes, and confirming inserts the row and closes the screen.
 */
package com.quatatra.jti.app;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import com.Util.GlobalStatics;
import com.Util.Helper;
import com.Util.OfflineDataHelper;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.quatatra.jti.app.DataBase.AllPOSMaterial;
import com.quatatra.jti.app.Handler.ApiHandler;
import com.quatatra.jti.app.Handler.ConnectionHandler;
import com.quatatra.jti.app.Handler.DbHandler;
import com.quatatra.jti.app.census.EntityId;
import com.quatatra.jti.app.census.models.UserSession;
import com.quatatra.jti.app.census.models.connection.OutletForPosmExchangeData;
import com.quatatra.jti.app.census.models.connection.OutletMiniModel;
import com.quatatra.jti.app.census.models.connection.OutletPosmHolder;
import com.quatatra.jti.app.census.models.datebase.tblPendingPosmExchangeSingle;
import com.quatatra.jti.app.census.models.datebase.tblReviewedPosmExchangeSingle;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PosmExchangeSingleActivity extends AppCompatActivity {

    private UserSession mUser;
    /**
     * Id of the reviewed row this form was opened from. It stays empty for a new request and
     * becomes null when extras exist without "__id". A non-empty value makes a successful save
     * delete that reviewed row.
     */
    private String _entityId = "";

    /**
     * posmsPicker chooses the POSM to install from allPosmsList, and installedposmsPicker chooses
     * the one to remove from installedPosmsList. A picker position only means something against
     * the list last passed to that picker's setPicker.
     */
    private OptionsPickerView posmsPicker, installedposmsPicker;

    private DbHandler db;

    /**
     * Holds the removal date last picked, starting at the time the activity was created. The date
     * dialog opens on it, and updateDateField formats it.
     */
    private Calendar calendar = Calendar.getInstance();

    private EditText posm_exchange_single_tb_outlet_name, posm_exchange_single_tb_outlet_code, posm_exchange_single_tb_outlet_phone_number, posm_exchange_single_tb_outlet_person_in_charge, posm_exchange_single_tb_amount_of_the_contract, posm_exchange_single_tb_best_time_for_removal, posm_exchange_single_tb_note;
    private EditText posm_exchange_single_remove_tb_barcode, posm_exchange_single_remove_tb_reason, posm_exchange_single_remove_tb_age_of_the_unit;
    private EditText posm_exchange_single_install_tb_barcode, posm_exchange_single_install_tb_reason, posm_exchange_single_install_tb_age_of_the_unit;
    private CheckBox posm_exchange_single_tb_outlet_contracted;
    private Button posm_exchange_single_b_request_date_of_removal, posm_exchange_single_install_b_description, posm_exchange_single_remove_b_description;


    /**
     * Filled once by populateUi from the local POSM table. installedPosmsList below is replaced by
     * each successful outlet lookup.
     */
    private List<EntityId> allPosmsList = new ArrayList<>();
    private List<EntityId> installedPosmsList = new ArrayList<>();
    /**
     * Both start at 0 and are set by the pickers or by loadEntityData. The install index always
     * points into allPosmsList, while the remove index points into installedPosmsList or, past its
     * end, into allPosmsList.
     */
    private int selectedInstallPosmIndex, selectedRemovePosmIndex;

    /**
     * Placeholder texts from the layout, kept so validateUI can tell that nothing was chosen yet
     * and so the lookup can reset the remove button. The install button's text stands for both
     * POSM buttons.
     */
    private String dateButtonsInitialText, posmButtonsInitialText;

    private DatePickerDialog.OnDateSetListener date;

    /**
     * Opens the form with no extras, so loadEntityData leaves every field empty and saving deletes
     * no reviewed row.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, PosmExchangeSingleActivity.class);

        context.startActivity(intent);
    }

    /**
     * Prefills the form from the reviewed row whose pendingId equals __id. Since that row is
     * deleted with Integer.valueOf after a save, __id must be a numeric string.
     */
    public static void start(Context context, String __id) {
        Intent intent = new Intent(context, PosmExchangeSingleActivity.class);
        intent.putExtra("__id", __id);

        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_posm_exchange_single);

        db = new DbHandler(this);

        // Calendar months are zero-based like monthOfYear, so the dialog's values go in unchanged
        // before the button text is refreshed.
        date =  new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                updateDateField();
            }

        };

        // Order matters. initViews builds posmsPicker before populateUi hands it data, and
        // populateUi fills allPosmsList before loadEntityData matches stored POSM ids against it.
        initUser();
        initViews();
        initDbTable();
        populateUi();
        loadEntityData();
    }

    /**
     * Fills the form from the first reviewed row whose pendingId equals "__id": the texts and the
     * selected POSMs; the calendar is left as it is. Any failure is only logged, and fields
     * already filled stay filled.
     */
    private void loadEntityData() {
        Bundle bundle = getIntent().getExtras();

        try {
            if(bundle != null) {
                _entityId = bundle.getString("__id");
                List<tblReviewedPosmExchangeSingle> posmList = db.selectTable(
                        tblReviewedPosmExchangeSingle.class,
                        new String[]{"pendingId"},
                        new String[]{String.valueOf(_entityId)}
                );

                if(posmList != null && !posmList.isEmpty()) {
                    tblReviewedPosmExchangeSingle reviewedPosm = posmList.get(0);

                    if(reviewedPosm != null) {
                        posm_exchange_single_tb_outlet_name.setText(reviewedPosm.outlet_name);
                        posm_exchange_single_tb_outlet_code.setText(reviewedPosm.outlet_code);
                        posm_exchange_single_tb_outlet_phone_number.setText(reviewedPosm.outlet_phone_number);
                        posm_exchange_single_tb_outlet_person_in_charge.setText(reviewedPosm.person_in_charge);
                        // A null contracted flag shows as unchecked.
                        posm_exchange_single_tb_outlet_contracted.setChecked(reviewedPosm.contracted != null ? reviewedPosm.contracted : false);
                        posm_exchange_single_tb_amount_of_the_contract.setText(reviewedPosm.amount_of_the_contract);
                        // Only the button text is restored, so the date dialog still opens on the
                        // calendar's creation date, not on this stored date.
                        posm_exchange_single_b_request_date_of_removal.setText(reviewedPosm.request_date_of_removal);
                        posm_exchange_single_tb_best_time_for_removal.setText(reviewedPosm.best_time_of_removal);
                        posm_exchange_single_tb_note.setText(reviewedPosm.note);
                        // Writing the stored descriptions into both POSM buttons lets validateUI
                        // accept them without the pickers being reopened.
                        posm_exchange_single_remove_b_description.setText(reviewedPosm.remove_posm_description);
                        posm_exchange_single_remove_tb_barcode.setText(reviewedPosm.remove_posm_barcode);
                        posm_exchange_single_remove_tb_reason.setText(reviewedPosm.remove_posm_reason);
                        posm_exchange_single_remove_tb_age_of_the_unit.setText(reviewedPosm.remove_posm_age);
                        posm_exchange_single_install_b_description.setText(reviewedPosm.install_posm_description);
                        posm_exchange_single_install_tb_barcode.setText(reviewedPosm.install_posm_barcode);
                        posm_exchange_single_install_tb_reason.setText(reviewedPosm.install_posm_reason);
                        posm_exchange_single_install_tb_age_of_the_unit.setText(reviewedPosm.install_posm_age);
                        // Until an outlet lookup fills the installed list, Done takes both POSMs
                        // from allPosmsList.
                        for (int i = 0; i < allPosmsList.size(); i++) {
                            // An id not found in the list leaves that index unchanged, which is 0
                            // on a fresh screen, so the first POSM in the list would be submitted.
                            if (allPosmsList.get(i).getId().equals(reviewedPosm.remove_posm_id))
                                selectedRemovePosmIndex = i;
                            if (allPosmsList.get(i).getId().equals(reviewedPosm.install_posm_id))
                                selectedInstallPosmIndex = i;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Log.d(PosmActivity.class.getSimpleName(), "Loading entity id failed!");
        }
    }

    private void populateUi() {
        // If the database cannot be opened, allPosmsList stays empty and the install picker gets
        // no data.
        if(db.open()) {
            allPosmsList = new ArrayList<>();
            for (AllPOSMaterial posm :
                    db.AllPOSMaterials()) {
                // The numeric material id is kept as text in EntityId, and Done writes it back out
                // with String.valueOf.
                allPosmsList.add(new EntityId(String.valueOf(posm.POSMaterialId), posm.POSMaterialName));
            }
            posmsPicker.setPicker(allPosmsList);
        }
    }

    private void initViews() {
        posm_exchange_single_tb_outlet_name = (EditText) findViewById(R.id.posm_exchange_single_tb_outlet_name);
        posm_exchange_single_tb_outlet_code = (EditText) findViewById(R.id.posm_exchange_single_tb_outlet_code);
        posm_exchange_single_tb_outlet_phone_number = (EditText) findViewById(R.id.posm_exchange_single_tb_outlet_phone_number);
        posm_exchange_single_tb_outlet_person_in_charge = (EditText) findViewById(R.id.posm_exchange_single_tb_outlet_person_in_charge);
        posm_exchange_single_tb_outlet_contracted = (CheckBox) findViewById(R.id.posm_exchange_single_tb_outlet_contracted);
        posm_exchange_single_tb_amount_of_the_contract = (EditText) findViewById(R.id.posm_exchange_single_tb_amount_of_the_contract);
        posm_exchange_single_b_request_date_of_removal = (Button) findViewById(R.id.posm_exchange_single_b_request_date_of_removal);
        posm_exchange_single_tb_best_time_for_removal = (EditText) findViewById(R.id.posm_exchange_single_tb_best_time_for_removal);
        posm_exchange_single_tb_note = (EditText) findViewById(R.id.posm_exchange_single_tb_note);

        posm_exchange_single_remove_b_description = (Button) findViewById(R.id.posm_exchange_single_remove_b_description);
        posm_exchange_single_remove_tb_barcode = (EditText) findViewById(R.id.posm_exchange_single_remove_tb_barcode);
        posm_exchange_single_remove_tb_reason = (EditText) findViewById(R.id.posm_exchange_single_remove_tb_reason);
        posm_exchange_single_remove_tb_age_of_the_unit = (EditText) findViewById(R.id.posm_exchange_single_remove_tb_age_of_the_unit);

        posm_exchange_single_install_b_description = (Button) findViewById(R.id.posm_exchange_single_install_b_description);
        posm_exchange_single_install_tb_barcode = (EditText) findViewById(R.id.posm_exchange_single_install_tb_barcode);
        posm_exchange_single_install_tb_reason = (EditText) findViewById(R.id.posm_exchange_single_install_tb_reason);
        posm_exchange_single_install_tb_age_of_the_unit = (EditText) findViewById(R.id.posm_exchange_single_install_tb_age_of_the_unit);

        // Read right after the views are found and before any listener or stored data can change
        // them, so these hold the layout's placeholders.
        dateButtonsInitialText = posm_exchange_single_b_request_date_of_removal.getText().toString();
        posmButtonsInitialText = posm_exchange_single_install_b_description.getText().toString();

        // The pickers must exist before the click listeners below can show them.
        initPosmsPicker();

        posm_exchange_single_remove_b_description.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Helper.hideKeyboard(PosmExchangeSingleActivity.this);
                // Without an outlet lookup this list is empty, so a prefilled form keeps its
                // stored remove text but cannot pick a new one.
                if(installedPosmsList.size() > 0) {
                    installedposmsPicker.show();
                } else {
                    Toast.makeText(PosmExchangeSingleActivity.this, "There are already no POSM(s) installed!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        posm_exchange_single_install_b_description.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Helper.hideKeyboard(PosmExchangeSingleActivity.this);
                posmsPicker.show();
            }
        });
    }

    private void initPosmsPicker() {
        int colorPrimary = getResources().getColor(R.color.colorPrimary);

        posmsPicker = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                try {
                    // options1 is the row in allPosmsList, the only level this picker uses. The
                    // index is stored before get runs, so if get throws, the index changes while
                    // the button text does not.
                    selectedInstallPosmIndex  = options1;

                    posm_exchange_single_install_b_description.setText(allPosmsList.get(options1).getName());

                } catch (Exception ex) {
                    Log.d("PosmPicker", "Failed to Select Install Posm: " + ex.getMessage());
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
                .setCancelColor(colorPrimary)
                .setSubmitColor(colorPrimary)
                .setTextColorCenter(Color.BLACK)
                .isRestoreItem(true)
                .isCenterLabel(false)
                .setBackgroundId(0)
                .build();

        // Installed POSMs

        installedposmsPicker = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                try {
                    // options1 indexes installedPosmsList, which matches the branch Done takes
                    // while the index is below that list's size.
                    selectedRemovePosmIndex = options1;

                    posm_exchange_single_remove_b_description.setText(installedPosmsList.get(options1).getName());

                } catch (Exception ex) {
                    Log.d("PosmPicker", "Failed to Select Remove Posm: " + ex.getMessage());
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
                .setCancelColor(colorPrimary)
                .setSubmitColor(colorPrimary)
                .setTextColorCenter(Color.BLACK)
                .isRestoreItem(true)
                .isCenterLabel(false)
                .setBackgroundId(0)
                .build();

    }

    /**
     * Locale.US keeps the digits and pattern independent of the device locale, so the button
     * always shows the date as yyyy-MM-dd.
     */
    private void updateDateField() {
        String myFormat = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        posm_exchange_single_b_request_date_of_removal.setText(sdf.format(calendar.getTime()));
    }

    /**
     * Runs before any insert so storeNewPosmExchangeForSendLater has a table to write to.
     */
    private void initDbTable() {
        db.createTblPendingPosmExchangeSingleIfNotExists();
    }

    private void initUser() {
        mUser = UserSession.getUser(getIntent());
    }

    /**
     * Public with a single View argument, the signature that android:onClick handlers need.
     */
    public void posm_exchange_single_b_outlet_code_click(View view) {
        loadCurrentPosmsForSelectedOutletOffline();
    }

    /**
     * Looks up the outlet from the local tables only. An empty code does nothing. An unknown
     * outlet leaves every field and the installed list unchanged. A known outlet replaces the
     * installed list, and the remove picker and the POSM to remove are reset even when that list
     * is empty.
     */
    private void loadCurrentPosmsForSelectedOutletOffline() {
        // TextUtils.isEmpty also treats null as empty.
        if(TextUtils.isEmpty(posm_exchange_single_tb_outlet_code.getText())) return;

        final String code = posm_exchange_single_tb_outlet_code.getText().toString();

                //Check the local outlet table
                OutletMiniModel outletMiniModel = OfflineDataHelper.getOutlet(db, code);
                if(outletMiniModel == null) {
                    Toast.makeText(PosmExchangeSingleActivity.this, "Outlet not found!", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The outlet code stays as typed; only the other outlet fields are overwritten.
                posm_exchange_single_tb_outlet_contracted.setChecked(outletMiniModel.Contracted);
                posm_exchange_single_tb_outlet_person_in_charge.setText(outletMiniModel.ContactPerson);
                posm_exchange_single_tb_outlet_phone_number.setText(outletMiniModel.OutletPhone);
                posm_exchange_single_tb_outlet_name.setText(outletMiniModel.OutletName);

                List<OutletPosmHolder> posmHolders = OfflineDataHelper.getOutletPosms(db, code);


                // selectedRemovePosmIndex is not reset here. Because the remove button text goes
                // back to the placeholder, validateUI rejects Done until a new removal is picked.
                installedPosmsList = new ArrayList<>();
                // A POSM chosen to remove belonged to the list this one replaces.
                posm_exchange_single_remove_b_description.setText(posmButtonsInitialText);

                // No installed POSMs stored for this outlet
                if(posmHolders == null || posmHolders.size() <= 0) {
                    Toast.makeText(PosmExchangeSingleActivity.this, "There are no existing POSM's to exchange!", Toast.LENGTH_SHORT).show();
                }else {
                    for (OutletPosmHolder posm : posmHolders) {
                        installedPosmsList.add(new EntityId(String.valueOf(posm.PosmId), posm.PosmDescription));
                    }
                }

                // Runs in both branches, so a lookup with no POSMs also empties the remove picker.
                installedposmsPicker.setPicker(installedPosmsList);


    }

    /**
     * Online variant of the lookup. It fetches the outlet and its POSMs through ApiHandler on a
     * background thread, then applies them on the UI thread.
     */
    private void loadCurrentPosmsForSelectedOutlet() {
        if(TextUtils.isEmpty(posm_exchange_single_tb_outlet_code.getText())) return;

        final String code = posm_exchange_single_tb_outlet_code.getText().toString();

        new Thread(){
            @Override
            public void run() {
                ConnectionHandler connectionHandler = new ConnectionHandler(PosmExchangeSingleActivity.this);

                // The offline toast does not return, so the API call is still attempted. A failure
                // there is only printed and leaves the form unchanged.
                if (!connectionHandler.hasActiveInternetConnection()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(PosmExchangeSingleActivity.this, "You are offline, please type the outlet name manually.", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                try {
                    ApiHandler apiHandler = new ApiHandler(PosmExchangeSingleActivity.this);

                    final OutletForPosmExchangeData outletForPosmExchangeData = apiHandler.getOutletForPosmExchangeDataById(code);
                    // Views may only be changed on the UI thread, so the list and fields are
                    // replaced inside this Runnable.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // A null result leaves every field and the installed list as they
                            // were.
                            if(outletForPosmExchangeData == null) return;

                            posm_exchange_single_tb_outlet_contracted.setChecked(outletForPosmExchangeData.Contracted);
                            posm_exchange_single_tb_outlet_person_in_charge.setText(outletForPosmExchangeData.ContactPerson);
                            posm_exchange_single_tb_outlet_phone_number.setText(outletForPosmExchangeData.OutletPhone);
                            posm_exchange_single_tb_outlet_name.setText(outletForPosmExchangeData.OutletName);

                            installedPosmsList = new ArrayList<>();
                            posm_exchange_single_remove_b_description.setText(posmButtonsInitialText);
                            if(outletForPosmExchangeData.POSMs != null && outletForPosmExchangeData.POSMs.size() > 0) {
                                for (OutletPosmHolder posm : outletForPosmExchangeData.POSMs) {
                                        installedPosmsList.add(new EntityId(String.valueOf(posm.PosmId), posm.PosmDescription));
                                }
                            }

                            installedposmsPicker.setPicker(installedPosmsList);
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }.start();
    }

    public void posm_exchange_single_b_request_date_of_removal_click(View view) {
        // Opens on the calendar's current value, which is the creation time or the date last
        // picked.
        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                date,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
        );

        datePickerDialog.show();
    }

    public void posm_exchange_single_b_done_click(View view) {
        boolean isValid = validateUI();
        // Once validation passes, the remove POSM is chosen by index. With three installed POSMs,
        // index 1 reads installedPosmsList.get(1), while index 5 reads allPosmsList.get(5), which
        // is how a prefilled form without a lookup resolves.
        if(!isValid) return;

        // The remove picker lists the outlet's installed POSMs
        final EntityId removePosm = selectedRemovePosmIndex < installedPosmsList.size()
                ? installedPosmsList.get(selectedRemovePosmIndex)
                : allPosmsList.get(selectedRemovePosmIndex);
        final EntityId installPosm = allPosmsList.get(selectedInstallPosmIndex);

        // Only the two POSM ids come from the lists. Every description, including the POSM names,
        // is read from the current view texts.
        String outlet_name = posm_exchange_single_tb_outlet_name.getText().toString();
        String outlet_code = posm_exchange_single_tb_outlet_code.getText().toString();
        // The request date is taken when Done is pressed, not when OK is pressed.
        final tblPendingPosmExchangeSingle pendingPosmExchangeSingle = new tblPendingPosmExchangeSingle(
                db.getDriverId(),
                GlobalStatics.formatDateString(new Date()),
                outlet_name,
                outlet_code,
                posm_exchange_single_tb_outlet_phone_number.getText().toString(),
                posm_exchange_single_tb_outlet_person_in_charge.getText().toString(),
                posm_exchange_single_tb_outlet_contracted.isChecked(),
                posm_exchange_single_tb_amount_of_the_contract.getText().toString(),
                posm_exchange_single_b_request_date_of_removal.getText().toString(),
                posm_exchange_single_tb_best_time_for_removal.getText().toString(),
                String.valueOf(removePosm.getId()),
                posm_exchange_single_remove_b_description.getText().toString(),
                posm_exchange_single_remove_tb_barcode.getText().toString(),
                posm_exchange_single_remove_tb_reason.getText().toString(),
                posm_exchange_single_remove_tb_age_of_the_unit.getText().toString(),
                String.valueOf(installPosm.getId()),
                posm_exchange_single_install_b_description.getText().toString(),
                posm_exchange_single_install_tb_barcode.getText().toString(),
                posm_exchange_single_install_tb_reason.getText().toString(),
                posm_exchange_single_install_tb_age_of_the_unit.getText().toString(),
                posm_exchange_single_tb_note.getText().toString()
        );


        // The row is built before the dialog but inserted only from this OK handler.
        DialogInterface.OnClickListener onOkPressed = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                storeNewPosmExchangeForSendLater(pendingPosmExchangeSingle);
            }
        };

        Helper.showConfirmDialog(
                this,
                "Confirm",
                "This will request a POSM Exchange for the selected outlet\n\nAre you sure?",
                onOkPressed);
    }

    private void storeNewPosmExchangeForSendLater(tblPendingPosmExchangeSingle posmExchangeSingle) {
        // On insert failure the screen stays open and the reviewed row is kept.
        if (db.insert(posmExchangeSingle)) {
            // The reviewed row is deleted only after the pending row is stored, so a failed insert
            // loses neither.
            if(!TextUtils.isEmpty(_entityId))
                db.deleteReviewEntity(tblReviewedPosmExchangeSingle.class, Integer.valueOf(_entityId));

            Toast.makeText(this, "Saved!", Toast.LENGTH_SHORT).show();
            // The screen closes only on a successful insert.
            finish();
        }
        else
            Toast.makeText(this, "Error!, Inserting new POSM Exchange failed!", Toast.LENGTH_SHORT).show();
    }

    /**
     * Checks run in order and stop at the first failure, so at most one toast shows.
     */
    private boolean validateUI() {
        // Only the outlet code field is tested here.
        if(TextUtils.isEmpty(posm_exchange_single_tb_outlet_code.getText().toString())) {
            Toast.makeText(this, "Outlet name and code are required for this operation!", Toast.LENGTH_SHORT).show();
            return false;
        }
        // The date counts as set once the button text differs from its layout placeholder.
        // updateDateField or a prefilled stored date changes it.
        if(posm_exchange_single_b_request_date_of_removal.getText().equals(dateButtonsInitialText)) {
            Toast.makeText(this, "Delivery date must be set!", Toast.LENGTH_SHORT).show();
            return false;
        }

        // Both buttons are compared with the install button's placeholder, which is also the text
        // the lookups reset the remove button to.
        if(posm_exchange_single_install_b_description.getText().equals(posmButtonsInitialText) || posm_exchange_single_remove_b_description.getText().equals(posmButtonsInitialText)) {
            Toast.makeText(this, "Both POSMs must be set!", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * Leaves without saving; nothing is written before the confirm dialog's OK.
     */
    public void posm_exchange_single_b_cancel_click(View view) {
        finish();
    }

    /**
     * Request code 1 is the value onActivityResult checks to recognise this scan's result.
     */
    public void posm_exch_b_outlet_nfc_clicked(View view) {
        Intent myIntent = new Intent(PosmExchangeSingleActivity.this, NfcScanActivity.class);
        startActivityForResult(myIntent, 1);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The scanned "result" extra becomes the outlet code and triggers the same offline lookup
        // as the lookup button.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            String result = data.getStringExtra("result");
            posm_exchange_single_tb_outlet_code.setText(result);
            loadCurrentPosmsForSelectedOutletOffline();
        }
    }

}
