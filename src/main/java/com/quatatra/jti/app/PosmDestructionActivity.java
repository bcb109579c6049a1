/*
 * Records a request to destroy a POSM item at an outlet and queues it in the local database for
 * later sending. onCreate opens one DbHandler, makes sure the pending table exists, builds the
 * POSM picker and, when launched with an "__id" extra, pre-fills the form from the reviewed record
 * whose pendingId matches it. An outlet code, typed in or returned by NfcScanActivity, drives
 * getOutletDataById, which resets the selection and refills allPosmsList from offline data. The
 * picker writes its index into selectedPosmIndex. Done builds a tblPendingPosmDestruction row and,
 * once confirmed, inserts it and deletes the reviewed record that was loaded.
 */
package com.quatatra.jti.app;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.Util.GlobalStatics;
import com.Util.Helper;
import com.Util.OfflineDataHelper;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.quatatra.jti.app.Handler.DbHandler;
import com.quatatra.jti.app.census.EntityId;
import com.quatatra.jti.app.census.models.UserSession;
import com.quatatra.jti.app.census.models.connection.OutletMiniModel;
import com.quatatra.jti.app.census.models.connection.OutletPosmHolder;
import com.quatatra.jti.app.census.models.datebase.tblPendingPosmDestruction;
import com.quatatra.jti.app.census.models.datebase.tblReviewedPosmDestruction;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PosmDestructionActivity extends AppCompatActivity {

    //View variables
    private EditText posm_destruction_tb_age;
    private EditText posm_destruction_tb_outlet_name;
    private EditText posm_destruction_tb_outlet_code;
    private EditText posm_destruction_tb_age_in_the_store;
    private EditText posm_destruction_tb_reason;
    private EditText posm_destruction_tb_note;
    private Button posm_destruction_b_posm_description;

    //General variables
    private OptionsPickerView posmsPicker;
    /**
     * Backing list for the picker, which reads its names and keeps its index; it is replaced with
     * a new list rather than cleared, so every replacement must be passed to posmsPicker.setPicker
     * again.
     */
    private List<EntityId> allPosmsList = new ArrayList<>();
    /**
     * Index into allPosmsList set by the picker; getOutletDataById sets it to -1 to mean no
     * selection, while the field's own starting value is 0.
     */
    private int selectedPosmIndex;
    private UserSession mUser;
    /**
     * Empty unless the screen was opened for a reviewed record; a non-empty value makes
     * storeNewPosmForSendLater delete that reviewed record after a successful insert.
     */
    private String _entityId = "";


    /**
     * Opened once in onCreate and shared by loading, outlet lookup and saving.
     */
    private DbHandler db;

    //Launch this activity
    public static void start(Context context) {
        Intent intent = new Intent(context, PosmDestructionActivity.class);
        context.startActivity(intent);
    }

    //Launch this activity for an existing reviewed entity
    public static void start(Context context, String _entityId) {
        Intent intent = new Intent(context, PosmDestructionActivity.class);
        intent.putExtra("__id", _entityId);
        context.startActivity(intent);
    }

    //Hide default soft keyboard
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
        // Order matters: db must be open before the table check, and initViews must build
        // posmsPicker before populateUi calls setPicker on it; the entity data loads last so every
        // view field exists.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_posm_destruction);

        db = new DbHandler(getApplicationContext());
        db.open();

        //init current user
        initUser();
        initViews();
        //init db table
        initDbTable();
        populateUi();

        //Hide default keyboard
        hideKeyboard(this);

        //load entity data if applicable
        loadEntityData();
    }

    //Get data for this instance from previous activity
    private void loadEntityData() {
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            try {
                // If the bundle lacks "__id", _entityId becomes null, which TextUtils.isEmpty
                // treats as empty, so no reviewed record is deleted later.
                _entityId = bundle.getString("__id");
                List<tblReviewedPosmDestruction> posmList = db.selectTable(tblReviewedPosmDestruction.class,
                        new String[] {"pendingId"},
                        new String[] {String.valueOf(_entityId)});
                if (posmList != null && !posmList.isEmpty()) {
                    // Only the first matching reviewed row is used.
                    tblReviewedPosmDestruction reviewedPosm = posmList.get(0);
                    if (reviewedPosm != null) {
                        // posm_id is stored as text and parsed with Integer.valueOf, so a
                        // non-numeric value throws and lands in the catch below.
                        String posmDesc = new DbHandler(this).getPosmMaterialById(Integer.valueOf(reviewedPosm.posm_id)).POSMaterialName;
                        posm_destruction_b_posm_description.setText(posmDesc);
                        posm_destruction_tb_outlet_name.setText(reviewedPosm.coming_from_outlet_name);
                        posm_destruction_tb_outlet_code.setText(reviewedPosm.coming_from_outlet_code);
                        posm_destruction_tb_age.setText(reviewedPosm.age);
                        posm_destruction_tb_age_in_the_store.setText(reviewedPosm.age_in_the_store);
                        posm_destruction_tb_outlet_name.setText(reviewedPosm.coming_from_outlet_name);
                        posm_destruction_tb_outlet_code.setText(reviewedPosm.coming_from_outlet_code);
                        posm_destruction_tb_reason.setText(reviewedPosm.reason_of_destruction);
                        posm_destruction_tb_note.setText(reviewedPosm.note);
                    }
                }
            }
            catch (Exception e) {
                Log.d(PosmActivity.class.getSimpleName(), "Loading entity id failed!");
            }
        }
    }

    private void initUser() {
        mUser = UserSession.getUser(getIntent());
    }

    private void initDbTable() {
        //Creating data base if it's not created
        db.createTblPendingPosmDestructionIfNotExists();
    }

    //Prepare different views in this activity
    private void populateUi() {

        allPosmsList = new ArrayList<>();
        posmsPicker.setPicker(allPosmsList);

    }

    //Initiate views
    private void initViews() {

        posm_destruction_b_posm_description = findViewById(R.id.posm_destruction_b_posm_description);
        posm_destruction_b_posm_description.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hideKeyboard(PosmDestructionActivity.this);
                // The picker opens only when an outlet code is present and the current outlet has
                // at least one POSM; otherwise a toast explains why.
                if (TextUtils.isEmpty(posm_destruction_tb_outlet_code.getText())) {
                    Toast.makeText(PosmDestructionActivity.this, "Please specify an Outlet id first!", Toast.LENGTH_SHORT).show();
                } else if (allPosmsList.size() > 0){
                    posmsPicker.show();
                } else {
                    Toast.makeText(PosmDestructionActivity.this, "There are already no POSM(s) installed!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        posm_destruction_tb_age = findViewById(R.id.posm_destruction_tb_age);
        posm_destruction_tb_age_in_the_store = findViewById(R.id.posm_destruction_tb_age_in_the_store);
        posm_destruction_tb_outlet_name = findViewById(R.id.posm_destruction_tb_outlet_name);
        posm_destruction_tb_outlet_code = findViewById(R.id.posm_destruction_tb_outlet_code);
        posm_destruction_tb_reason = findViewById(R.id.posm_destruction_tb_reason);
        posm_destruction_tb_note = findViewById(R.id.posm_destruction_tb_note);

        //method to initiate POSM picker
        initPosmsPicker();
    }

    private void initPosmsPicker() {

        // Primary colour shared by the picker's cancel and submit text.
        int _ac = getResources().getColor(R.color.colorPrimary);

        posmsPicker = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                try{
                    // Only the first column (options1) is used, since the picker is given a single
                    // flat list.
                    selectedPosmIndex = options1;
                    posm_destruction_b_posm_description.setText(allPosmsList.get(options1).getName());
                }
                catch (Exception ex){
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
                .setCancelColor(_ac)
                .setSubmitColor(_ac)
                .setTextColorCenter(Color.BLACK)
                .isRestoreItem(true)
                .isCenterLabel(false) //pick 单位是否显示标签,默认true
                .setBackgroundId(0) //设置external布局的背景
                .build();
    }

    //Cancel this operation and go back to previous activity
    public void posm_destruction_b_cancel_click(View view) {
        finish();
    }

    public void posm_destruction_b_outlet_code_click(View view) {
        getOutletDataById();
    }

    /**
     * Does nothing for an empty code. Name, list, selection and button text are cleared before the
     * lookup, so a failed lookup keeps no stale POSM from the previous outlet. Example: with
     * outlet A's third POSM selected (index 2), entering an unknown code leaves an empty list and
     * index -1, and Done then shows "No posm to remove!".
     */
    private void getOutletDataById() {
        if (!TextUtils.isEmpty(posm_destruction_tb_outlet_code.getText())) {

            //Clear old data
            posm_destruction_tb_outlet_name.setText(null);
            allPosmsList = new ArrayList<>();
            posmsPicker.setPicker(allPosmsList);
            selectedPosmIndex = -1;
            posm_destruction_b_posm_description.setText(getString(R.string.btn_chose_text_down));


            String code = posm_destruction_tb_outlet_code.getText().toString();
            // Lookup uses the offline data through db, with no network call.
            OutletMiniModel outletMiniModel = OfflineDataHelper.getOutlet(db, code);
            if (outletMiniModel != null){
                posm_destruction_tb_outlet_name.setText(outletMiniModel.getOutletName());
                List<OutletPosmHolder> posmHolders = OfflineDataHelper.getOutletPosms(db, code);
                allPosmsList = new ArrayList<>();
                if (posmHolders != null && posmHolders.size() > 0) {
                    // Each holder becomes an EntityId of its numeric id as text and its
                    // description; the description is what the picker and the button show.
                    for (OutletPosmHolder posm : posmHolders)
                        allPosmsList.add(new EntityId(String.valueOf(posm.PosmId), posm.PosmDescription));
                }

                posmsPicker.setPicker(allPosmsList);
            } else {
                Toast.makeText(PosmDestructionActivity.this, "Outlet not found!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    //Save data for later send and close activity
    public void posm_destruction_b_done_click(View view) {

        // -1 comes from a lookup after which nothing was picked.
        if (selectedPosmIndex == -1) {
            Toast.makeText(PosmDestructionActivity.this, "No posm to remove!", Toast.LENGTH_SHORT).show();
        } else {
            //Saving new posm
            try {
                // An index past the end of the list, such as the starting value 0 with an empty
                // list, throws here, and the catch below shows the same toast as the -1 case.
                EntityId posm = allPosmsList.get(selectedPosmIndex);
                if (posm == null) {
                    Toast.makeText(PosmDestructionActivity.this, "You must select a POSM and Outlet for this operation!", Toast.LENGTH_SHORT).show();
                } else {
                    // The row is built before the dialog, so it holds the field values as they
                    // were when Done was tapped, stamped with the current time through
                    // GlobalStatics.formatDateString; the description comes from the button text.
                    final tblPendingPosmDestruction posmDestruction =
                            new tblPendingPosmDestruction(
                                    db.getDriverId(),
                                    GlobalStatics.formatDateString(Calendar.getInstance().getTime()),
                                    posm.getId(),
                                    posm_destruction_b_posm_description.getText().toString(),
                                    posm_destruction_tb_age.getText().toString(),
                                    posm_destruction_tb_age_in_the_store.getText().toString(),
                                    posm_destruction_tb_outlet_code.getText().toString(),
                                    posm_destruction_tb_outlet_name.getText().toString(),
                                    posm_destruction_tb_reason.getText().toString(),
                                    posm_destruction_tb_note.getText().toString()
                            );

                    // Nothing is stored unless the user confirms; the listener only handles the
                    // confirming button.
                    Helper.showConfirmDialog(this, "Confirm", "This will request a POSM Destruction for the selected outlet\n\nAre you sure?",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                    storeNewPosmForSendLater(posmDestruction);
                                }
                            });
                }
            } catch (Exception e) {
                Toast.makeText(PosmDestructionActivity.this, "No posm to remove!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * On success the reviewed record is removed and the screen closes. On failure the screen stays
     * open with its data, so the user can try again.
     */
    private void storeNewPosmForSendLater(tblPendingPosmDestruction posmDestruction) {
        if (db.insert(posmDestruction)) {

            //remove old record
            if (!TextUtils.isEmpty(_entityId))
                db.deleteReviewEntity(tblReviewedPosmDestruction.class, Integer.valueOf(_entityId));

            //success message
            Toast.makeText(PosmDestructionActivity.this, "Saved!", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            Toast.makeText(PosmDestructionActivity.this, "Error!, Inserting new POSM Destruction failed!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Request code 1 is the one onActivityResult checks.
     */
    public void posm_des_b_outlet_nfc_clicked(View view) {
        Intent myIntent = new Intent(this,
                NfcScanActivity.class);
        startActivityForResult(myIntent, 1);
    }

    /**
     * A scan that returns RESULT_OK puts its "result" extra in the outlet code field and runs the
     * same lookup as the manual button; a cancelled scan changes nothing.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // check if the request code is same as what is passed, here it is 1
        if (requestCode == 1 && resultCode == RESULT_OK) {

            String result=data.getStringExtra("result");
            posm_destruction_tb_outlet_code.setText(result);
            getOutletDataById();
        }
    }
}
