/*
 * Robolectric tests for the confirmation menu and the review lists it leads to. Each test first
 * runs syncAsDriver to fill the local database as a given driver. It then opens an activity with
 * open, drives its buttons, rows or dialogs, and checks the screen, the next started intent or the
 * stored rows. The review lists are RecyclerViews, which build no rows until they are measured and
 * laid out, so laidOut sizes each one before its first row is read. The tests share state only
 * through the app's database and the fake server, reached with the inherited db() and server.
 */
package com.quatatra.jti.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quatatra.jti.app.Handler.ApiHandler;
import com.quatatra.jti.app.Handler.DbHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReviewsTest extends AppTestSupport {

    /**
     * Measures the list at an exact 480 by 800 pixels and lays it out at the origin. Without this
     * pass the RecyclerView has no children and getChildAt(0) gives null. It returns the same view
     * found by id, now holding its visible rows.
     */
    private static RecyclerView laidOut(Activity a, int id) {
        RecyclerView list = a.findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    /** J41: the launcher badge is cleared; badges count their tables; each button opens its list. */
    @Test
    public void confirmationMenu() throws Exception {
        syncAsDriver(1);
        // The confirmations for driver 1 are fetched and stored before the menu opens, so the
        // badges below count filled tables.
        new ApiHandler(app).GetAndStoreConfirmation(1);
        ConfirmationButtonsActivity menu = open(ConfirmationButtonsActivity.class);
        // When several broadcasts have the badge-update action, the last one wins, because each
        // later match overwrites badge.
        Intent badge = null;
        for (Intent sent : shadowOf(app).getBroadcastIntents())
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(sent.getAction()))
                badge = sent;
        // The default of -1 makes a missing extra fail this check instead of passing as zero.
        assertEquals(0, badge.getIntExtra("badge_count", -1));
        TextView visits = menu.findViewById(R.id.l_badge_visits);
        assertEquals("2", visits.getText().toString());
        assertEquals(View.VISIBLE, visits.getVisibility());
        assertEquals("1", ((TextView) menu.findViewById(R.id.l_badge_contracts)).getText().toString());
        // Each pair is a button label and the simple class name of the activity it must start. The
        // loop clicks each button by its label and compares the next started intent with the
        // package-qualified name.
        String[][] buttons = {{"Visits", "ListOfConfirmationActivity"}, {"Outlets", "ReviewedOutletsListActivity"},
                {"Outlet deactivations", "ReviewedDeactivatedOutletsListActivity"}, {"POSMs", "ReviewedPosmListActivity"},
                {"POSM destructions", "ReviewedPosmDestructionListActivity"}, {"POSM exchanges", "ReviewedPosmExchangeSingleListActivity"},
                {"Contracts", "ReviewedContractsListActivity"}};
        for (String[] b : buttons) {
            clickHandler(menu, b[0]);
            assertEquals("com.quatatra.jti.app." + b[1], nextName(menu));
        }
    }

    /** J42: the supervisor visits; confirming needs the driver's password. */
    @Test
    public void confirmWithThePassword() throws Exception {
        syncAsDriver(1);
        // a visit stored without its date is listed after the dated ones, newest first
        db().InsertQuery("tbConfirmation", new String[]{"ConfirmationId", "SupervisorId", "SupervisorName", "SupervisorVisitDate", "SupervisorVisitTime"},
                new String[]{"C0", "5", "Maher Supervisor", "", "09:00"});
        // Together with the undated row inserted above, the stored confirmations make the three
        // list entries checked next.
        new ApiHandler(app).GetAndStoreConfirmation(1);
        ListOfConfirmationActivity list = open(ListOfConfirmationActivity.class);
        ListView rows = list.findViewById(R.id.con_listView);
        assertEquals(3, rows.getCount());
        assertTrue(rows.getAdapter().getItem(0).toString().startsWith("12/12/2026"));
        // Index 2 is the last of the three rows, where the undated visit sorts.
        assertTrue(rows.getAdapter().getItem(2).toString().startsWith("No date av"));
        // The first row's click opens the confirmation dialog, and idle is called before
        // ShadowDialog reads the latest dialog.
        shadowOf(rows).performItemClick(0);
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(dialog).getTitle().toString().startsWith("By "));
        assertTrue(shadowOf(dialog).getMessage().toString().contains("Message: "));
        // find searches the dialog's view tree for the password field, which the positive button
        // reads on every click.
        EditText password = find(dialog.getWindow().getDecorView(), EditText.class);
        // Three clicks cover the cases in order. An empty field only warns, and a wrong password
        // warns without writing an approval row. The driver's password 1234 then writes exactly
        // one approval and marks one visit confirmed.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Please enter your password to confirm", toast());
        password.setText("nope");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Wrong password", toast());
        assertEquals(0, db().sizeOfTable("tbConfirmationAprove"));
        password.setText("1234");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        DbHandler db = db();
        assertEquals(1, db.sizeOfTable("tbConfirmationAprove"));
        // RowQuery returns a cursor that is read with getInt(0) without moving it, so it already
        // sits on its first row.
        assertEquals(1, db.RowQuery("select count(*) from tbConfirmation where SupervisorVisitConfirmed = 1").getInt(0));
        assertEquals(1, db.RowQuery("select ConfirmationDriverId from tbConfirmationAprove").getInt(0));
        // After the list refreshes, the approved visit may be at position 0 or 1, so either one is
        // accepted. getView is called with no recycled view, so each row's text is built afresh.
        assertTrue(((TextView) rows.getAdapter().getView(0, null, rows)).getText().toString().contains("Approved")
                || ((TextView) rows.getAdapter().getView(1, null, rows)).getText().toString().contains("Approved"));
    }

    /** J43: rows with name, date and state; "Needs Edit" opens the form by pending id. */
    @Test
    public void needsEditOpensTheForm() throws Exception {
        syncAsDriver(1);
        // Each entry holds a list activity, the id of its RecyclerView, and the form activity that
        // a "Needs Edit" row must open.
        Object[][] lists = {{ReviewedPosmListActivity.class, R.id.review_posm_list_view, PosmActivity.class},
                {ReviewedPosmExchangeSingleListActivity.class, R.id.review_posm_exchange_single_list_view, PosmExchangeSingleActivity.class},
                {ReviewedDeactivatedOutletsListActivity.class, R.id.review_deactivated_outlet_list_view, DeactivateOutletActivity.class},
                {ReviewedOutletsListActivity.class, R.id.review_outlet_recycler_view, com.quatatra.jti.app.census.NewOutletActivity1.class}};
        // The first activity and its first row are kept so that, after the other lists have
        // opened, the test can check that the first one still reacts to a click.
        Activity first = null;
        View firstRow = null;
        for (Object[] l : lists) {
            @SuppressWarnings("unchecked")
            Activity activity = open((Class<? extends Activity>) l[0]);
            RecyclerView list = laidOut(activity, (Integer) l[1]);
            if (first == null) {
                first = activity;
                firstRow = list.getChildAt(0);
            }
            // Each list holds exactly one stored review for driver 1.
            assertEquals(1, list.getAdapter().getItemCount());
            View row = list.getChildAt(0);
            assertEquals("Needs Edit", ((TextView) row.findViewById(R.id.review_item_state)).getText().toString());
            row.performClick();
            idle();
            // The row click opens a dialog whose positive button starts the form.
            clickDialogButton(DialogInterface.BUTTON_POSITIVE);
            Intent form = shadowOf(activity).getNextStartedActivity();
            assertEquals(((Class<?>) l[2]).getName(), form.getComponent().getClassName());
            // The outlet list passes "g-1" in the "__id" extra, while the other three lists pass
            // "1".
            assertEquals(l[0] == ReviewedOutletsListActivity.class ? "g-1" : "1", form.getStringExtra("__id"));
        }
        // the first list, still open under the others, answers its own clicks
        firstRow.performClick();
        idle();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(PosmActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
    }

    /** J43 (and M6): a rejected review is deleted locally and on the server. */
    @Test
    public void rejectedReviewIsDeleted() throws Exception {
        syncAsDriver(1);
        // The contracts list has a single row, a rejected review of "Outlet 102".
        ReviewedContractsListActivity contracts = open(ReviewedContractsListActivity.class);
        RecyclerView list = laidOut(contracts, R.id.review_contract_list_view);
        View row = list.getChildAt(0);
        assertEquals("Outlet 102", ((TextView) row.findViewById(R.id.review_item_name)).getText().toString());
        assertEquals("Rejected", ((TextView) row.findViewById(R.id.review_item_state)).getText().toString());
        row.performClick();
        idle();
        // The negative button of the rejected review's dialog deletes it. The local table empties
        // at once, but the server is told asynchronously, so waitFor polls until one
        // PostDeleteContractReview post arrives before the server table is checked.
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, db().sizeOfTable("tblReviewedContract"));
        waitFor("server told", () -> server.posted("PostDeleteContractReview").size() == 1);
        assertEquals(0, server.table("tblNewContractReview").size());
        // Reopening the list shows its empty view, since no reviews are left.
        contracts = open(ReviewedContractsListActivity.class);
        assertEquals(View.VISIBLE, contracts.findViewById(R.id.review_contract_empty_view).getVisibility());

        // Setting every stored destruction review to state 3 makes its negative dialog button
        // delete it, the same as the rejected contract. close frees the cursor that RowQuery
        // returns.
        db().RowQuery("update tblReviewedPosmDestruction set state = 3").close();
        ReviewedPosmDestructionListActivity destructions = open(ReviewedPosmDestructionListActivity.class);
        laidOut(destructions, R.id.review_posm_destruction_list_view).getChildAt(0).performClick();
        idle();
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, db().sizeOfTable("tblReviewedPosmDestruction"));
    }
}
