/*
 * Drives the app's request forms under Robolectric against a database filled by a driver sync. It
 * checks each form's validation toasts in the order Done reports them and the rows that land in
 * the pending tables. It also checks how opening a form with an "__id" extra loads a reviewed
 * request and replaces it on save. Every test first calls synced, which syncs as driver 1 and
 * keeps the resulting DbHandler in the db field that later assertions query. Forms are reached
 * either directly with open or by clicking the request menu and following the activity it started,
 * and confirmation dialogs are accepted with the positive button before rows are read.
 */
package com.quatatra.jti.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.quatatra.jti.app.Handler.DbHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric lets activities, views, toasts and SQLite run on the JVM; open, click, type, pick,
 * server and the other unqualified helpers are inherited from AppTestSupport.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestFormsTest extends AppTestSupport {

    /**
     * Assigned only in synced, so it stays null until a test calls that method first.
     */
    private DbHandler db;

    /**
     * The sync runs before the handler is fetched; driver id 1 here is why the saved tmrId values
     * and the census intent's driver id are asserted as 1.
     */
    private void synced() throws Exception {
        syncAsDriver(1);
        db = db();
    }

    /**
     * Buttons and EditTexts both extend TextView, so this one cast also reads date buttons, picker
     * buttons and typed fields.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The form reads "__id" as the local id of a reviewed request to load; for example, id "1"
     * makes ContractActivity open the review for Outlet 102 already filled in.
     */
    private static Intent withId(Class<?> form, String id) {
        return new Intent(org.robolectric.RuntimeEnvironment.getApplication(), form).putExtra("__id", id);
    }

    /** J32: the request menu counts the reviews that need edits and opens each form and list. */
    @Test
    public void requestMenu() throws Exception {
        synced();
        RequestButtonsActivity menu = open(RequestButtonsActivity.class);
        Button posms = menu.findViewById(R.id.b_rev_posms);
        assertEquals(View.VISIBLE, posms.getVisibility());
        // The label is the count of reviewed POSM requests needing edits, here 1 from the synced
        // data.
        assertEquals("1", posms.getText().toString());
        // A review button with nothing to edit is hidden entirely rather than shown with a zero.
        assertEquals(View.GONE, menu.findViewById(R.id.b_rev_contracts).getVisibility());
        // the rejected contract needs no edit; the sync has emptied tbConfirmation
        assertEquals(View.GONE, menu.findViewById(R.id.b_rev_visits).getVisibility());
        clickHandler(menu, "New Outlet");
        Intent census = shadowOf(menu).getNextStartedActivity();
        assertEquals(com.quatatra.jti.app.census.NewOutletActivity1.class.getName(), census.getComponent().getClassName());
        // The census screen receives the user session in its intent, and its driver id matches the
        // 1 used by synced.
        assertEquals(1, com.quatatra.jti.app.census.models.UserSession.getUser(census).getDriverId());
        String[][] buttons = {{"Deactivate Outlet", "DeactivateOutletActivity"},
                {"POSM", "PosmActivity"}, {"POSM Destruction", "PosmDestructionActivity"}, {"POSM Exchange", "PosmExchangeSingleActivity"},
                {"Contract", "ContractActivity"}};
        // The button's label doubles as the assertion message, so a failure names the button that
        // started the wrong screen.
        for (String[] b : buttons) {
            clickHandler(menu, b[0]);
            assertEquals(b[0], "com.quatatra.jti.app." + b[1], nextName(menu));
        }
        // The review count buttons open the matching reviewed-list screens rather than forms.
        click(menu, R.id.b_rev_posms);
        assertEquals(ReviewedPosmListActivity.class.getName(), nextName(menu));
        click(menu, R.id.b_rev_outlets);
        assertEquals(ReviewedOutletsListActivity.class.getName(), nextName(menu));
    }

    /** J33: lookup by code and by NFC, the checks of Done in order, and the saved contract. */
    @Test
    public void contractForm() throws Exception {
        synced();
        ContractActivity contract = open(ContractActivity.class);
        type(contract, R.id.contract_tb_outlet_code, "999");
        clickHandler(contract, "Find");
        // Code 999 is not among the synced outlets, so the lookup only toasts.
        assertEquals("Outlet not found!", toast());
        clickHandler(contract, "NFC");
        // A scanned tag carrying an outlet code fills the name the same way a typed code lookup
        // does.
        scanTag(contract, "105");
        assertEquals("Outlet 105", text(contract, R.id.contract_tb_outlet_name));
        // The name is blanked by hand so Done fails on its first check, before any date is looked
        // at.
        type(contract, R.id.contract_tb_outlet_name, "");
        clickHandler(contract, "Done");
        assertEquals("You must type the name of the Outlet for this operation!", toast());
        type(contract, R.id.contract_tb_outlet_code, "101");
        clickHandler(contract, "Find");
        assertEquals("Outlet 101", text(contract, R.id.contract_tb_outlet_name));
        // Done reports one problem per press, in the order name, start date, expiry date, rating,
        // and each step fixes exactly one before pressing again.
        clickHandler(contract, "Done");
        assertEquals("You must set a starting date!", toast());
        click(contract, R.id.contract_b_starting_date_of_the_contract);
        pickToday();
        clickHandler(contract, "Done");
        assertEquals("You must set an expiry date!", toast());
        click(contract, R.id.contract_b_exclusivity_contract_expiry_date);
        pickToday();
        type(contract, R.id.contract_tb_rating, "4");
        clickHandler(contract, "Done");
        // A rating of 4 lies outside 1.0 to 3.0, so 2.5 is typed next and accepted.
        assertEquals("Rating must fall between 1.0 - 3.0", toast());
        type(contract, R.id.contract_tb_rating, "2.5");
        type(contract, R.id.contract_tb_number_of_checkouts, "2");
        type(contract, R.id.contract_tb_amount_proposed, "300");
        ((CheckBox) contract.findViewById(R.id.contract_ch_home_delivery)).setChecked(true);
        type(contract, R.id.contract_tb_note, "Corner shop");
        clickHandler(contract, "Done");
        // Done only asks for confirmation; the row is written after the positive button.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Saved!", toast());
        // The cursor is read without moving it, so RowQuery must hand it back positioned on the
        // first row.
        Cursor row = db.RowQuery("select outletId, rate, number_of_checkouts, home_delivery, amount_proposed, note, tmrId from tblPendingContract");
        assertEquals("101", row.getString(0));
        assertEquals(2.5, row.getDouble(1), 0.001);
        assertEquals(2, row.getInt(2));
        // home_delivery stores the ticked checkbox as 1.
        assertEquals(1, row.getInt(3));
        assertEquals(300, row.getInt(4));
        assertEquals("Corner shop", row.getString(5));
        assertEquals(1, row.getInt(6));
    }

    /** J33: a "Needs Edit" contract review opens filled in; saving replaces it and tells the server. */
    @Test
    public void contractEditedFromItsReview() throws Exception {
        synced();
        // State 4 marks every reviewed contract as needing an edit, which is what lets the form
        // load one by id.
        db.RowQuery("update tblReviewedContract set state = 4").close();
        ContractActivity contract = open(ContractActivity.class, withId(ContractActivity.class, "1"));
        assertEquals("Outlet 102", text(contract, R.id.contract_tb_outlet_name));
        assertEquals("2027-01-01", text(contract, R.id.contract_b_starting_date_of_the_contract));
        assertEquals("2.5", text(contract, R.id.contract_tb_rating));
        // Done is pressed with nothing changed, so every saved value must come from the loaded
        // review.
        clickHandler(contract, "Done");
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Saving moves the request: the local review row is deleted and one pending contract takes
        // its place.
        assertEquals(0, db.sizeOfTable("tblReviewedContract"));
        assertEquals(1, db.sizeOfTable("tblPendingContract"));
        assertEquals(2.5, db.RowQuery("select rate from tblPendingContract").getDouble(0), 0.001);
        // the reviewed company (PMI), purchase source (Distributor) and POSM (Gantry) are kept
        Cursor kept = db.RowQuery("select company_of_exclusivity, main_source_of_purchase, posm_to_be_installed from tblPendingContract");
        // These three columns are not visible in the checks above, so they prove the review's
        // stored ids survive the round trip through the form.
        assertEquals("164", kept.getString(0));
        assertEquals("2", kept.getString(1));
        assertEquals("4", kept.getString(2));
        // The server delete runs asynchronously, so the test polls; the posted Id 21 is the
        // review's server id, distinct from the local id 1 used to open it.
        waitFor("review deleted on the server", () -> server.posted("PostDeleteContractReview").size() == 1);
        assertEquals("21", server.posted("PostDeleteContractReview").get(0).getAsJsonObject().get("Id").getAsString());
    }

    /** J34: brand, the POSM picker, lookup and save; and the edit of a reviewed request. */
    @Test
    public void posmForm() throws Exception {
        synced();
        PosmActivity posm = open(PosmActivity.class);
        // The POSM choice is checked first, before the outlet or the delivery date.
        clickHandler(posm, "Done");
        assertEquals("You must select a POSM first!", toast());
        click(posm, R.id.posm_b_posm_description);
        // Index 1 of this picker is Poster frame, which is saved below as posmId 3.
        pick(1);
        assertEquals("Poster frame", text(posm, R.id.posm_b_posm_description));
        clickHandler(posm, "NFC");
        scanTag(posm, "101");
        assertEquals("Outlet 101", text(posm, R.id.posm_tb_outlet_name));
        // Looking up outlet 101 also ticks Contracted from that outlet's record.
        assertTrue(((CheckBox) posm.findViewById(R.id.posm_ch_contracted)).isChecked());
        clickHandler(posm, "Done");
        assertEquals("You must set delivery date!", toast());
        click(posm, R.id.posm_b_request_date_of_delivery);
        pickToday();
        ((CheckBox) posm.findViewById(R.id.posm_ch_branded)).setChecked(true);
        // Ticking Branded reveals the brand section; spinner position 1 is then saved as brandId
        // 2.
        assertEquals(View.VISIBLE, posm.findViewById(R.id.lin_posm_branded).getVisibility());
        ((android.widget.Spinner) posm.findViewById(R.id.posm_sp_branded_type)).setSelection(1);
        clickHandler(posm, "Done");
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        Cursor row = db.RowQuery("select posmId, outletId, contracted, branded, brandId from tblPendingPosm");
        assertEquals(3, row.getInt(0));
        assertEquals("101", row.getString(1));
        assertEquals(1, row.getInt(2));
        assertEquals(1, row.getInt(3));
        assertEquals(2, row.getInt(4));

        // Reopening with id 1 loads the reviewed POSM request; the delivery date is picked again
        // before Done.
        PosmActivity edit = open(PosmActivity.class, withId(PosmActivity.class, "1"));
        assertEquals("101", text(edit, R.id.posm_tb_outlet_code));
        click(edit, R.id.posm_b_request_date_of_delivery);
        pickToday();
        clickHandler(edit, "Done");
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, db.sizeOfTable("tblReviewedPosm"));
        // The edit adds a second pending row beside the one saved above and removes the review.
        assertEquals(2, db.sizeOfTable("tblPendingPosm"));
        // the reviewed POSM (Light box) is saved, not row 0 of the picker
        assertEquals(2, db.RowQuery("select posmId from tblPendingPosm order by rowid desc").getInt(0));
    }

    /** J34: with no brands on record a request is saved without one. */
    @Test
    public void posmFormWithNoBrands() throws Exception {
        // Empties the server's brand table before syncing so the phone receives no brands;
        // removing index 0 until the size is zero works for any number of rows.
        while (server.table("tbBrand").size() > 0)
            server.table("tbBrand").remove(0);
        synced();
        PosmActivity posm = open(PosmActivity.class);
        click(posm, R.id.posm_b_posm_description);
        pick(1);
        click(posm, R.id.posm_b_request_date_of_delivery);
        pickToday();
        clickHandler(posm, "Done");
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // With no brands the branded step is skipped and brandId is saved as -1.
        assertEquals(-1, db.RowQuery("select brandId from tblPendingPosm").getInt(0));
    }

    /** J35 (and M8): opened from the request menu, the destruction form saves one of the outlet's POSMs. */
    @Test
    public void posmDestructionForm() throws Exception {
        synced();
        RequestButtonsActivity menu = open(RequestButtonsActivity.class);
        clickHandler(menu, "POSM Destruction");
        // The form is taken from the activity the menu started, so the menu's wiring is covered as
        // well as the form.
        Activity form = follow(menu);
        click(form, R.id.posm_destruction_b_posm_description);
        // The POSM list depends on the outlet, so choosing one before any lookup is refused.
        assertEquals("Please specify an Outlet id first!", toast());
        type(form, R.id.posm_destruction_tb_outlet_code, "101");
        clickHandler(form, "Find");
        assertEquals("Outlet 101", text(form, R.id.posm_destruction_tb_outlet_name));
        clickHandler(form, "Done");
        // With an outlet found but no POSM chosen, Done still refuses.
        assertEquals("No posm to remove!", toast());
        click(form, R.id.posm_destruction_b_posm_description);
        pick(1);
        type(form, R.id.posm_destruction_tb_age, "3");
        type(form, R.id.posm_destruction_tb_reason, "Rusty");
        clickHandler(form, "Done");
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Saved!", toast());
        Cursor row = db.RowQuery("select posm_id, posm_description, coming_from_outlet_code, reason_of_destruction, tmrId from tblPendingPosmDestruction");
        // On outlet 101's list, index 1 is Light box with id 2; both are stored as text.
        assertEquals("2", row.getString(0));
        assertEquals("Light box", row.getString(1));
        assertEquals("101", row.getString(2));
        assertEquals("Rusty", row.getString(3));
        assertEquals(1, row.getInt(4));
    }

    /** J36 (and M7): one POSM removed, another installed; the edit replaces its review. */
    @Test
    public void posmExchangeSingleForm() throws Exception {
        synced();
        PosmExchangeSingleActivity form = open(PosmExchangeSingleActivity.class);
        clickHandler(form, "Done");
        // An empty form fails on the outlet first, then on the removal date, then on the two
        // POSMs.
        assertEquals("Outlet name and code are required for this operation!", toast());
        type(form, R.id.posm_exchange_single_tb_outlet_code, "104");
        clickHandler(form, "Find");
        // This lookup completes asynchronously, so the test waits for the name instead of reading
        // it at once.
        waitFor("outlet", () -> "Outlet 104".equals(text(form, R.id.posm_exchange_single_tb_outlet_name)));
        clickHandler(form, "Done");
        assertEquals("Delivery date must be set!", toast());
        click(form, R.id.posm_exchange_single_b_request_date_of_removal);
        pickToday();
        clickHandler(form, "Done");
        assertEquals("Both POSMs must be set!", toast());
        click(form, R.id.posm_exchange_single_remove_b_description);
        pick(0);
        // another outlet's lookup drops the POSM chosen from the first outlet's list
        type(form, R.id.posm_exchange_single_tb_outlet_code, "101");
        clickHandler(form, "Find");
        assertEquals("Outlet 101", text(form, R.id.posm_exchange_single_tb_outlet_name));
        // After the switch to 101 the removal button shows the default chooser text again, so a
        // POSM taken from outlet 104's list cannot be saved against outlet 101.
        assertEquals(form.getString(R.string.btn_chose_text_down), text(form, R.id.posm_exchange_single_remove_b_description));
        // Outlet 104 is looked up again and both POSMs are chosen anew from its lists.
        type(form, R.id.posm_exchange_single_tb_outlet_code, "104");
        clickHandler(form, "Find");
        click(form, R.id.posm_exchange_single_remove_b_description);
        pick(0);
        click(form, R.id.posm_exchange_single_install_b_description);
        pick(0);
        type(form, R.id.posm_exchange_single_remove_tb_reason, "Old");
        clickHandler(form, "Done");
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        Cursor row = db.RowQuery("select outlet_code, remove_posm_description, install_posm_id, remove_posm_reason from tblPendingPosmExchangeSingle");
        assertEquals("104", row.getString(0));
        assertEquals("Light box", row.getString(1));
        assertEquals("Old", row.getString(3));

        // Reopening with id 1 loads the reviewed exchange, and pressing Done unchanged replaces it
        // with a pending row.
        PosmExchangeSingleActivity edit = open(PosmExchangeSingleActivity.class, withId(PosmExchangeSingleActivity.class, "1"));
        assertEquals("104", text(edit, R.id.posm_exchange_single_tb_outlet_code));
        clickHandler(edit, "Done");
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, db.sizeOfTable("tblReviewedPosmExchangeSingle"));
        assertEquals(2, db.sizeOfTable("tblPendingPosmExchangeSingle"));
        row = db.RowQuery("select remove_posm_id, install_posm_id from tblPendingPosmExchangeSingle order by rowid desc");
        // The newest row carries the reviewed ids, remove 2 and install 3.
        assertEquals("2", row.getString(0));
        assertEquals("3", row.getString(1));
    }

    /** J37 (and M8): lookup or NFC, then the deactivation saves; the edit replaces its review. */
    @Test
    public void deactivateOutletForm() throws Exception {
        synced();
        RequestButtonsActivity menu = open(RequestButtonsActivity.class);
        clickHandler(menu, "Deactivate Outlet");
        Activity form = follow(menu);
        clickHandler(form, "Done");
        assertEquals("You must type the name of the Outlet for this operation!", toast());
        clickHandler(form, "NFC");
        scanTag(form, "106");
        assertEquals("Outlet 106", text(form, R.id.outlet_deactivation_tb_outlet_name));
        ((CheckBox) form.findViewById(R.id.outlet_deactivation_ch_closed_permanently)).setChecked(true);
        // Closed permanently hides the reason field, and the save below succeeds without a reason.
        assertEquals(View.GONE, form.findViewById(R.id.outlet_deactivation_lin_reason_to_delete).getVisibility());
        clickHandler(form, "Done");
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Saved!", toast());
        Cursor row = db.RowQuery("select outlet_code, is_the_outlet_closed_permanently, tmrId from tblPendingDeactivatedOutlet");
        assertEquals("106", row.getString(0));
        assertEquals(1, row.getInt(1));
        assertEquals(1, row.getInt(2));

        Activity edit = open(DeactivateOutletActivity.class, withId(DeactivateOutletActivity.class, "1"));
        // The reviewed deactivation opens with its stored reason filled in.
        assertEquals("Moved", text(edit, R.id.outlet_deactivation_tb_reason_to_delete_the_account));
        clickHandler(edit, "Done");
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Saving the edit deletes the review, as with the other forms.
        assertEquals(0, db.sizeOfTable("tblReviewedDeactivatedOutlet"));
    }

    /** J38 and J39: the screens nothing starts work in their filled-in parts. */
    @Test
    public void unstartedRequestScreens() throws Exception {
        synced();
        PosmExchangeActivity exchange = open(PosmExchangeActivity.class);
        type(exchange, R.id.posm_exchange_tb_outlet_code, "101");
        clickHandler(exchange, "Find");
        // This lookup is online, so the name is polled; person in charge and Contracted are filled
        // from the same reply.
        waitFor("online lookup", () -> "Outlet 101".equals(text(exchange, R.id.posm_exchange_tb_outlet_name)));
        assertEquals("Contact 101", text(exchange, R.id.posm_exchange_tb_outlet_person_in_charge));
        assertTrue(((CheckBox) exchange.findViewById(R.id.posm_exchange_tb_outlet_contracted)).isChecked());
        // nothing gives the remove list an adapter, so its header stays hidden
        assertEquals(View.GONE, exchange.findViewById(R.id.posm_exchange_remove_list_header).getVisibility());

        PosmExchangeInstallPosmActivity install = open(PosmExchangeInstallPosmActivity.class);
        click(install, R.id.posm_install_b_description);
        // Index 2 of this picker is Light box.
        pick(2);
        assertEquals("Light box", text(install, R.id.posm_install_b_description));

        TestActivity test = open(TestActivity.class);
        clickHandler(test, "Pick");
        pick(1);
        // The picked entry's text lands in test_l_main.
        assertEquals("Lorevn", text(test, R.id.test_l_main));
        // Only checks that CounterButton opens without throwing.
        open(CounterButton.class);
    }
}
