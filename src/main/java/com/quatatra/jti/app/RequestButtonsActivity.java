/*
 * Shows a menu of request actions and a set of review buttons, each of which starts another
 * screen. When the screen is created, the review buttons are bound to the tables behind them, and
 * each button shows its pending review count or is hidden when that count is zero. Buttons wired
 * from the layout call the public click methods here, which start the request forms or the review
 * lists. The only result acted on here is the one for NFC_REQ_CODE, which is reported in a toast.
 */
package com.quatatra.jti.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.Util.ConfirmationHelper;
import com.quatatra.jti.app.Handler.DbHandler;
import com.quatatra.jti.app.census.NewOutletActivity1;
import com.quatatra.jti.app.census.models.UserSession;
import com.quatatra.jti.app.census.models.datebase.tbDriver;
import com.quatatra.jti.app.census.models.datebase.tblReviewedContract;
import com.quatatra.jti.app.census.models.datebase.tblReviewedDeactivatedOutlet;
import com.quatatra.jti.app.census.models.datebase.tblReviewedOutlet;
import com.quatatra.jti.app.census.models.datebase.tblReviewedPosm;
import com.quatatra.jti.app.census.models.datebase.tblReviewedPosmDestruction;
import com.quatatra.jti.app.census.models.datebase.tblReviewedPosmExchangeSingle;

import java.util.HashMap;
import java.util.Map;

public class RequestButtonsActivity extends AppCompatActivity {

    /**
     * Request code whose OK result onActivityResult reports as a toast.
     */
    public final int NFC_REQ_CODE = 2114;

    /**
     * The review buttons double as count badges: setCounterBadges overwrites their text with the
     * pending count.
     */
    private Button b_rev_visits, b_rev_outlets, b_rev_deactivation,b_rev_posms,b_rev_posms_removal,b_rev_posms_exchange, b_rev_contracts;

    public static void start(Context context) {
        Intent starter = new Intent(context, RequestButtonsActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_request_buttons);

        // The buttons must be looked up before setCounterBadges runs, because it keys its map by
        // these references.
        b_rev_visits = findViewById(R.id.b_rev_visits);
        b_rev_outlets = findViewById(R.id.b_rev_outlets);
        b_rev_deactivation = findViewById(R.id.b_rev_deactivation);
        b_rev_posms = findViewById(R.id.b_rev_posms);
        b_rev_posms_removal = findViewById(R.id.b_rev_posms_removal);
        b_rev_posms_exchange = findViewById(R.id.b_rev_posms_exchange);
        b_rev_contracts = findViewById(R.id.b_rev_contracts);

        setCounterBadges();
    }

    /**
     * Counts pending reviews per table through ConfirmationHelper and shows each count on its
     * button. b_rev_visits only has its visibility toggled, from the row count of tbConfirmation,
     * and keeps its layout text.
     */
    private void setCounterBadges() {
        // Keys are buttons and values are the simple class names of the entity classes, which are
        // what get passed as table names. Renaming an entity class therefore changes the table
        // that is queried.
        Map<Button, String> bindings = new HashMap<Button, String>();
        bindings.put(b_rev_outlets, tblReviewedOutlet.class.getSimpleName());
        bindings.put(b_rev_deactivation, tblReviewedDeactivatedOutlet.class.getSimpleName());
        bindings.put(b_rev_posms, tblReviewedPosm.class.getSimpleName());
        bindings.put(b_rev_posms_removal, tblReviewedPosmDestruction.class.getSimpleName());
        bindings.put(b_rev_posms_exchange, tblReviewedPosmExchangeSingle.class.getSimpleName());
        bindings.put(b_rev_contracts, tblReviewedContract.class.getSimpleName());

        DbHandler dbHandler = new DbHandler(this);

        // HashMap order is arbitrary, but each entry is handled on its own, so order has no
        // effect.
        for (Map.Entry<Button, String> entry: bindings.entrySet()) {
            int cons = ConfirmationHelper.getPendingReviewsInTable(this,entry.getValue());
            Button tv = entry.getKey();
            // Example: a count of 0 hides the button, 5 shows "5", and 150 shows "+99", since
            // anything above 99 is capped.
            tv.setVisibility(cons > 0 ? View.VISIBLE : View.GONE);
            tv.setText(cons > 99? "+99" : String.valueOf(cons));
        }

        // The count is read before the handler is closed below; a new handler is created for each
        // call and closed at the end.
        int vis = dbHandler.sizeOfTable("tbConfirmation");
        b_rev_visits.setVisibility(vis > 0 ? View.VISIBLE : View.GONE);
        dbHandler.close();
    }

    /**
     * Uses the same badge layout as setCounterBadges, but each count is the table's total row
     * count from DbHandler.sizeOfTable rather than the pending count from ConfirmationHelper.
     */
    private void setCounterBadgesPending() {
        Map<Button, String> bindings = new HashMap<Button, String>();
        bindings.put(b_rev_outlets, tblReviewedOutlet.class.getSimpleName());
        bindings.put(b_rev_deactivation, tblReviewedDeactivatedOutlet.class.getSimpleName());
        bindings.put(b_rev_posms, tblReviewedPosm.class.getSimpleName());
        bindings.put(b_rev_posms_removal, tblReviewedPosmDestruction.class.getSimpleName());
        bindings.put(b_rev_posms_exchange, tblReviewedPosmExchangeSingle.class.getSimpleName());
        bindings.put(b_rev_contracts, tblReviewedContract.class.getSimpleName());

        DbHandler dbHandler = new DbHandler(this);

        for (Map.Entry<Button, String> entry: bindings.entrySet()) {
            int cons = dbHandler.sizeOfTable(entry.getValue());
            Button tv = entry.getKey();
            tv.setVisibility(cons > 0 ? View.VISIBLE : View.GONE);
            tv.setText(cons > 99? "+99" : String.valueOf(cons));
        }

        dbHandler.close();
    }

    public void request_buttons_b_deactivate_outlet_click(View view) {
        DeactivateOutletActivity.start(this);
    }

    public void request_buttons_b_posm_click(View view) {
        PosmActivity.start(this);
    }

    public void request_buttons_b_contract_click(View view) {
        ContractActivity.start(this);
    }

    public void request_buttons_b_posm_destruction_click(View view) {
        PosmDestructionActivity.start(this);
    }

    /**
     * Opens the new outlet form with a UserSession holding only the current driver's id, read from
     * LoginActivity.Driver, so that must be set before this click. It uses request code 0, which
     * onActivityResult does not act on.
     */
    public void request_buttons_b_new_outlet_click(View view) {
        Intent intent = new Intent(view.getContext(), NewOutletActivity1.class);
        UserSession userSession = new UserSession();
        tbDriver driver = new tbDriver();
        driver.DriverId = LoginActivity.Driver.DriverId;
        userSession.setDriver(driver);
        intent.putExtra("EXTRA_USER", userSession);
        startActivityForResult(intent, 0);
    }

    public void request_buttons_b_posm_exchange_click(View view) {
        PosmExchangeSingleActivity.start(this);
    }

    public void request_buttons_b_back_click(View view) {
        finish();
    }

    /**
     * handle nfc reader result
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both the request code and RESULT_OK must match; the boolean extra defaults to false when
        // it is absent.
        if (requestCode == NFC_REQ_CODE && resultCode == Activity.RESULT_OK) {
            boolean result = data.getBooleanExtra("__bnd_tag_result", false);
            Toast.makeText(this,"NFC success result: " + String.valueOf(result), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Each handler from here down opens the review list that matches its badge button.
     */
    public void b_rev_outlets_clicked(View view) {
        ReviewedOutletsListActivity.start(this);
    }

    public void b_rev_deactivation_clicked(View view) {
        ReviewedDeactivatedOutletsListActivity.start(this);
    }

    public void b_rev_posms_clicked(View view) {
        ReviewedPosmListActivity.start(this);
    }

    public void b_rev_posms_removal_clicked(View view) {
        ReviewedPosmDestructionListActivity.start(this);
    }

    public void b_rev_posms_exchange_clicked(View view) {
        ReviewedPosmExchangeSingleListActivity.start(this);
    }

    public void b_rev_contracts_clicked(View view) {
        ReviewedContractsListActivity.start(this);
    }

    public void b_rev_visits_click(View view) {
        ListOfConfirmationActivity.start(this);
    }
}
