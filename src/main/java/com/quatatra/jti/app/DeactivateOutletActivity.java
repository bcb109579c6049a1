/*
 * Collects an outlet deactivation request and stores it locally as a tblPendingDeactivatedOutlet
 * row to be sent later. The outlet code can be typed or read by NfcScanActivity; either way,
 * getOutletDataById fills the name, the contract flag and the POSM list from offline data. When
 * started with an "__id" extra, the form is prefilled from the matching
 * tblReviewedDeactivatedOutlet entry, and that entry is deleted once the new pending row is saved.
 * Saving happens only after both the name and the code are filled in and a confirm dialog is
 * accepted.
 */
package com.quatatra.jti.app;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.Util.GlobalStatics;
import com.Util.Helper;
import com.Util.OfflineDataHelper;
import com.quatatra.jti.app.Handler.DbHandler;
import com.quatatra.jti.app.census.models.UserSession;
import com.quatatra.jti.app.census.models.connection.OutletMiniModel;
import com.quatatra.jti.app.census.models.connection.OutletPosmHolder;
import com.quatatra.jti.app.census.models.datebase.tblPendingDeactivatedOutlet;
import com.quatatra.jti.app.census.models.datebase.tblReviewedDeactivatedOutlet;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DeactivateOutletActivity extends AppCompatActivity {
    private String LOG_TAG = "--ContractActivity";
    private DbHandler db;

    private UserSession mUser;

    /**
     * Empty for a new request; when set, it holds the pendingId of the reviewed entry being
     * reworked, which is removed after a successful save.
     */
    private String _entityId = "";

    private EditText outlet_deactivation_tb_outlet_name;
    private EditText outlet_deactivation_tb_outlet_code;
    private CheckBox outlet_deactivation_ch_contracted;
    private EditText outlet_deactivation_tb_posm_description;
    private CheckBox outlet_deactivation_ch_closed_permanently;
    private LinearLayout outlet_deactivation_lin_reason_to_delete;
    private EditText outlet_deactivation_tb_reason_to_delete_the_account;
    private EditText outlet_deactivation_tb_note;
    private Calendar calendar = Calendar.getInstance();


    public static void start(Context context) {
        Intent intent = new Intent(context, DeactivateOutletActivity.class);
        context.startActivity(intent);
    }

    /**
     * Passes the id under "__id", the key that loadEntityData reads.
     */
    public static void start(Context context, String _entityId) {
        Intent intent = new Intent(context, DeactivateOutletActivity.class);
        intent.putExtra("__id", _entityId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deactivate_outlet);
        // If creating or opening the handler throws, the error is only shown as a toast and setup
        // carries on.
        try {
            db = new DbHandler(this);
            db.open();
        } catch (Exception ex) {
            Toast.makeText(this, ex.toString(), Toast.LENGTH_SHORT).show();
        }

        // Order matters: views must be bound before loadEntityData writes into them, and the
        // pending table is created before any insert can happen.
        initUser();
        initViews();
        initDbTable();

        loadEntityData();
    }

    private void loadEntityData() {
        Bundle bundle = this.getIntent().getExtras();
        // When started through the plain start overload there are no extras, so nothing is loaded.
        if (bundle != null) {
            try {
                _entityId = bundle.getString("__id");

                tblReviewedDeactivatedOutlet tmp;
                // Matches reviewed rows on pendingId and uses only the first one; a null or empty
                // list leaves the form blank.
                List<tblReviewedDeactivatedOutlet> tmpList = db.selectTable(tblReviewedDeactivatedOutlet.class,
                        new String[]{"pendingId"},
                        new String[]{String.valueOf(_entityId)});

                if (tmpList != null && !tmpList.isEmpty()) {
                    tmp = tmpList.get(0);
                    if (tmp != null) {
                        outlet_deactivation_tb_outlet_name.setText(tmp.outlet_name);
                        outlet_deactivation_tb_outlet_code.setText(tmp.outletId);
                        outlet_deactivation_ch_contracted.setChecked(tmp.contracted);
                        outlet_deactivation_tb_posm_description.setText(tmp.posm_description);
                        outlet_deactivation_ch_closed_permanently.setChecked(tmp.is_the_outlet_closed_permanently);
                        outlet_deactivation_tb_reason_to_delete_the_account.setText(tmp.reason_to_delete_the_account);
                        outlet_deactivation_tb_note.setText(tmp.note);
                    }
                }
            } catch (Exception ex) {
                // Any failure while loading is only logged, and the form keeps whatever it already
                // showed.
                Log.d(DeactivateOutletActivity.class.getSimpleName(), "Loading entity id failed!");
            }
        }
    }

    private void initUser() {
        mUser = UserSession.getUser(this.getIntent());
    }

    private void initDbTable() {
        db.createTblPendingDeactivatedIfNotExist();
    }

    private void initViews() {
        outlet_deactivation_tb_outlet_name = (EditText) findViewById(R.id.outlet_deactivation_tb_outlet_name);
        outlet_deactivation_tb_outlet_code = (EditText) findViewById(R.id.outlet_deactivation_tb_outlet_code);
        outlet_deactivation_ch_contracted = (CheckBox) findViewById(R.id.outlet_deactivation_ch_contracted);
        outlet_deactivation_tb_posm_description = (EditText) findViewById(R.id.outlet_deactivation_tb_posm_description);
        outlet_deactivation_ch_closed_permanently = (CheckBox) findViewById(R.id.outlet_deactivation_ch_closed_permanently);
        outlet_deactivation_lin_reason_to_delete = (LinearLayout) findViewById(R.id.outlet_deactivation_lin_reason_to_delete);
        outlet_deactivation_tb_reason_to_delete_the_account = (EditText) findViewById(R.id.outlet_deactivation_tb_reason_to_delete_the_account);
        outlet_deactivation_tb_note = (EditText) findViewById(R.id.outlet_deactivation_tb_note);

        // Checking "closed permanently" hides the reason panel, and unchecking shows it again and
        // moves focus to the reason field; the reason text is still saved while the panel is
        // hidden.
        outlet_deactivation_ch_closed_permanently.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                outlet_deactivation_lin_reason_to_delete.setVisibility(b ? View.GONE : View.VISIBLE);
                if (!b) {
                    outlet_deactivation_tb_reason_to_delete_the_account.requestFocus();
                }
            }
        });
    }

    /**
     * The name is checked before the code, so only the first missing field is reported on each
     * tap.
     */
    public void outlet_deactivation_b_done_click(View v) {
        final String outletName = outlet_deactivation_tb_outlet_name.getText().toString();
        if (TextUtils.isEmpty(outletName)) {
            Toast.makeText(this, "You must type the name of the Outlet for this operation!", Toast.LENGTH_SHORT).show();
        } else {
            final String outletCode = outlet_deactivation_tb_outlet_code.getText().toString();
            if (TextUtils.isEmpty(outletCode)) {
                Toast.makeText(this, "You must type the code of the Outlet for this operation!", Toast.LENGTH_SHORT).show();
            } else {


                Date currentTime = Calendar.getInstance().getTime();
                // The date is formatted as dd-MMM-yyyy and then passed through
                // GlobalStatics.formatToSqlDateString before it is stored.
                SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
                String formattedDate = df.format(currentTime);

                // The row is built before the dialog opens and is captured as final, so edits made
                // while the dialog is showing are not included.
                final tblPendingDeactivatedOutlet pendingDeactivatedOutlet = new tblPendingDeactivatedOutlet(
                        GlobalStatics.formatToSqlDateString(formattedDate),
                        db.getDriverId(),
                        outletName,
                        outletCode,
                        outlet_deactivation_ch_contracted.isChecked(),
                        outlet_deactivation_tb_posm_description.getText().toString(),
                        outlet_deactivation_ch_closed_permanently.isChecked(),
                        outlet_deactivation_tb_reason_to_delete_the_account.getText().toString(),
                        outlet_deactivation_tb_note.getText().toString());

                // Nothing is stored from this click unless the dialog's confirm listener runs.
                Helper.showConfirmDialog(this, "Confirm", "This will request an Outlet Deactivation for the selected outlet\n\nAre you sure?",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                storeDeactivatedOutletForSendLater(pendingDeactivatedOutlet);
                            }
                        });


            }
        }
    }

    private void storeDeactivatedOutletForSendLater(tblPendingDeactivatedOutlet pendingDeactivatedOutlet) {
        // The review entry is deleted only after the insert succeeds, so a failed insert keeps it
        // for another try; _entityId must hold an integer here because it is parsed with
        // Integer.valueOf.
        if (db.insert(pendingDeactivatedOutlet)) {
            // - delete from tbl review if insert successful
            if (!TextUtils.isEmpty(_entityId))
                db.deleteReviewEntity(tblReviewedDeactivatedOutlet.class, Integer.valueOf(_entityId));
            Toast.makeText(this, "Saved!", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // On failure the screen stays open with the entered data intact.
            Toast.makeText(this, "Error!" + ", " + "Inserting outlet deactivation request failed!", Toast.LENGTH_SHORT).show();
        }
    }

    public void outlet_deactivation_b_cancel_click(View v) {
        finish();
    }

    public void outlet_deactivation_b_outlet_code_clicked(View v) {
        getOutletDataById();
    }

    private void getOutletDataById() {
        // An empty code makes the lookup do nothing.
        if (!TextUtils.isEmpty(outlet_deactivation_tb_outlet_code.getText())) {
            //clear the fields before loading the outlet
            outlet_deactivation_tb_outlet_name.setText(null);
            // The name, the contract flag and the POSM text are reset first, so values from an
            // earlier outlet do not remain when the new code is not found.
            outlet_deactivation_ch_contracted.setChecked(false);
            outlet_deactivation_tb_posm_description.setText(null);

            String code = outlet_deactivation_tb_outlet_code.getText().toString();
            // The outlet is looked up in the local database through OfflineDataHelper.
            OutletMiniModel outletMiniModel = OfflineDataHelper.getOutlet(db, code);
            if (outletMiniModel != null) {
                outlet_deactivation_tb_outlet_name.setText(outletMiniModel.getOutletName());
                outlet_deactivation_ch_contracted.setChecked(outletMiniModel.getContracted());
                StringBuilder posmsStr = new StringBuilder();
                // Each POSM is written on its own line ending in "\r\n"; for example, two items A
                // and B give "A\r\nB\r\n".
                for (OutletPosmHolder p : OfflineDataHelper.getOutletPosms(db, code)) {
                    posmsStr.append(p.toString());
                    posmsStr.append("\r\n");
                }
                outlet_deactivation_tb_posm_description.setText(posmsStr.toString());
            } else {
                Toast.makeText(this, "Outlet not found!", Toast.LENGTH_SHORT).show();
            }

        }
    }

    public void outlet_deactivation_b_outlet_nfc_clicked(View v) {
        Intent myIntent = new Intent(this, NfcScanActivity.class);
        // Request code 1 must match the check in onActivityResult.
        this.startActivityForResult(myIntent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if(resultCode == RESULT_OK){
                // The scanned code arrives in the "result" extra and replaces the code field, and
                // the lookup runs at once, so the user need not tap the code button.
                String result=data.getStringExtra("result");
                outlet_deactivation_tb_outlet_code.setText(result);
                getOutletDataById();
            }
        }
    }
}
