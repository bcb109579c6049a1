/*
 * A menu screen that routes to the confirmation and review list screens and shows how many entries
 * wait in each one. Each time the screen resumes, setCounterBadges counts the rows in the table
 * behind every list and shows or hides a badge, so the counts are fresh after returning from a
 * list. The launcher badge is cleared once, when the screen is created.
 */
package com.quatatra.jti.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.Util.PackageBadger;
import com.quatatra.jti.app.Handler.DbHandler;
import com.quatatra.jti.app.census.models.datebase.tblReviewedContract;
import com.quatatra.jti.app.census.models.datebase.tblReviewedDeactivatedOutlet;
import com.quatatra.jti.app.census.models.datebase.tblReviewedOutlet;
import com.quatatra.jti.app.census.models.datebase.tblReviewedPosm;
import com.quatatra.jti.app.census.models.datebase.tblReviewedPosmDestruction;
import com.quatatra.jti.app.census.models.datebase.tblReviewedPosmExchangeSingle;

import java.util.HashMap;
import java.util.Map;

public class ConfirmationButtonsActivity extends AppCompatActivity {

    /**
     * Static helper so that callers open this screen with a plain context and no extras.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, ConfirmationButtonsActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirmation_buttons);
        // The app icon badge is cleared on creation, not on each resume.
        PackageBadger.clearBadge(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setCounterBadges();
    }

    private void setCounterBadges() {
            // Keys are badge views and values are table names; every table name except
            // tbConfirmation comes from a model class's simple name, so renaming such a class
            // changes the table being counted.
            Map<TextView, String> table = new HashMap<>();

            table.put((TextView) findViewById(R.id.l_badge_visits), "tbConfirmation");
            table.put((TextView) findViewById(R.id.l_badge_outlets), tblReviewedOutlet.class.getSimpleName());
            table.put((TextView) findViewById(R.id.l_badge_outlet_deactivations), tblReviewedDeactivatedOutlet.class.getSimpleName());
            table.put((TextView) findViewById(R.id.l_badge_posms), tblReviewedPosm.class.getSimpleName());
            table.put((TextView) findViewById(R.id.l_badge_posm_destructions), tblReviewedPosmDestruction.class.getSimpleName());
            table.put((TextView) findViewById(R.id.l_badge_posm_exchange), tblReviewedPosmExchangeSingle.class.getSimpleName());
            table.put((TextView) findViewById(R.id.l_badge_contracts), tblReviewedContract.class.getSimpleName());

            // A new handler is created on every refresh, and each badge gets the value that
            // sizeOfTable returns for its table.
            DbHandler dbHandler = new DbHandler(this);
            for (Map.Entry<TextView, String> entry : table.entrySet()) {
                int cons = dbHandler.sizeOfTable(entry.getValue());
                TextView tv = entry.getKey();
                // For example, 0 hides the badge, 5 shows "5" and 150 shows "+99"; only counts
                // above 99 are capped.
                tv.setVisibility((cons > 0) ? View.VISIBLE : View.GONE);
                tv.setText(cons > 99 ? "+99" : String.valueOf(cons));
            }
    }

    /**
     * Each handler from here on has the public void (View) form used by layout onClick attributes,
     * and each either finishes or opens one list through that screen's static start.
     */
    public void confirmation_buttons_b_back_click(View v) {
        finish();
    }

    public void confirmation_buttons_b_visits_click(View v) {
        ListOfConfirmationActivity.start(this);
    }

    public void confirmation_buttons_b_outlets_needs_edit_click(View v) {
        ReviewedOutletsListActivity.start(this);
    }

    public void confirmation_buttons_b_posm_needs_edit_click(View v) {
        ReviewedPosmListActivity.start(this);
    }

    public void confirmation_buttons_b_contracts_needs_edit_click(View v) {
        ReviewedContractsListActivity.start(this);
    }

    public void confirmation_buttons_b_deactivated_outlets_needs_edit_click(View v) {
        ReviewedDeactivatedOutletsListActivity.start(this);
    }
    public void confirmation_buttons_b_posm_destruction(View v) {
       ReviewedPosmDestructionListActivity.start(this);
    }
    public void confirmation_buttons_b_posm_exchange(View v) {
       ReviewedPosmExchangeSingleListActivity.start(this);
    }
}
