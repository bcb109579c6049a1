/*
 * Robolectric tests for an outlet visit. They cover starting, finishing and holding it, the rental
 * route filter, updating the start sequence, editing the outlet, checking in by NFC tag or with a
 * reason, the category update, and closing the visit. OutletActivity and BarcodeActivity keep
 * their state in static fields that later screens read. Tests that open a later screen directly
 * therefore set those fields first, through atOutlet or by direct assignment. An NFC scan is
 * simulated by building NfcScanActivity with a tag intent, and answer hands its result back to the
 * waiting screen.
 */
package com.quatatra.jti.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.view.View;
import android.widget.Spinner;

import com.quatatra.jti.app.Handler.DbHandler;
import com.quatatra.jti.app.Outlet.BarcodeActivity;
import com.quatatra.jti.app.Outlet.CategoryActivity;
import com.quatatra.jti.app.Outlet.EditOutletActivity;
import com.quatatra.jti.app.Outlet.FinishOutletActivity;
import com.quatatra.jti.app.Outlet.OutletActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VisitJobsTest extends AppTestSupport {

    /**
     * Selects a visit status by spinner position and calls idle so the selection listener runs. In
     * these tests position 1 turns the start button into Finish and position 0 turns it back to
     * Start.
     */
    private static void status(OutletActivity outlet, int position) {
        ((Spinner) outlet.findViewById(R.id.outletvist_spinner)).setSelection(position);
        idle();
    }

    /** The visit of that outlet on route 10 is the one in progress, as OutletActivity's Start leaves it. */
    private void atOutlet(int outlet) {
        // Sets the three statics that the check-in and finish screens read. The VisitId comes from
        // the first tbVisit row for that outlet.
        OutletActivity.OutletId = outlet;
        OutletActivity.VisitId = db().RowQuery("select VisitId from tbVisit where VisitOutlet = " + outlet).getString(0);
        OutletActivity.RouteId = 10;
    }

    /**
     * Reads the outlet name shown in the outlet screen's name field.
     */
    private static String shown(Activity a) {
        return ((android.widget.EditText) a.findViewById(R.id.outletposname_editText2)).getText().toString();
    }

    /** J18: the next unvisited outlet from the start sequence; Start needs GPS and opens check-in. */
    @Test
    public void outletStartsTheNextVisit() throws Exception {
        syncAsDriver(1);
        OutletActivity outlet = open(OutletActivity.class);
        // With driver 1's start sequence, the first unvisited outlet is 103.
        assertEquals("Outlet 103", shown(outlet));
        status(outlet, 1);
        assertEquals("Finish", ((android.widget.Button) outlet.findViewById(R.id.outletstart_button2)).getText().toString());
        status(outlet, 0);
        assertEquals("Start", ((android.widget.Button) outlet.findViewById(R.id.outletstart_button2)).getText().toString());
        // With GPS off, Start only prompts. With a fix it opens the check-in screen and writes
        // status 1, latitude 33.5 and the comment, while VisitVisited stays 0.
        gpsOff();
        click(outlet, R.id.outletstart_button2);
        assertEquals("Your GPS is disabled, do you want to enable it?", latestDialogMessage());
        setGps(33.5, 36.25);
        type(outlet, R.id.outletcomment_editText, "Owner's son");
        click(outlet, R.id.outletstart_button2);
        assertEquals(BarcodeActivity.class.getName(), nextName(outlet));
        Cursor visit = db().RowQuery("select VisitStatus, VisitGPSLattIn, VisitStatusComment, VisitVisited from tbVisit where VisitOutlet = 103");
        assertEquals(1, visit.getInt(0));
        assertEquals("33.5", visit.getString(1));
        // The apostrophe typed in the comment is stored as a double quote.
        assertEquals("Owner\"s son", visit.getString(2));
        assertEquals(0, visit.getInt(3));
    }

    /** J18: Finish closes without entering; an on-hold status is listed again; Back keeps it on hold. */
    @Test
    public void outletFinishesAndHoldsVisits() throws Exception {
        syncAsDriver(1);
        setGps(33.5, 36.25);
        OutletActivity outlet = open(OutletActivity.class);
        // Status 1 makes the button Finish, which closes the screen and pushes outlet 103 with
        // status 2.
        status(outlet, 1);
        click(outlet, R.id.outletstart_button2);
        assertTrue(outlet.isFinishing());
        assertEquals(103, db().RowQuery("select VisitOutlet from tbVisitPush where VisitStatus = 2").getInt(0));

        // Reopening moves on to the next unvisited outlet, 104, and status 2 marks it visited.
        OutletActivity second = open(OutletActivity.class);
        assertEquals("Outlet 104", shown(second));
        status(second, 2);
        click(second, R.id.outletstart_button2);
        assertEquals(1, db().RowQuery("select VisitVisited from tbVisit where VisitOutlet = 104").getInt(0));

        // Checking on hold shows the spinner of held outlets with 104 listed, and Back leaves that
        // visit at status 4.
        OutletActivity held = open(OutletActivity.class);
        ((android.widget.CheckBox) held.findViewById(R.id.onholde_checkBox)).setChecked(true);
        idle();
        assertEquals(View.VISIBLE, held.findViewById(R.id.outlet_spinner).getVisibility());
        assertEquals("Outlet 104", shown(held));
        click(held, R.id.outletback_button3);
        assertEquals(4, db().RowQuery("select VisitStatus from tbVisit where VisitOutlet = 104").getInt(0));
    }

    /** J18: the rental route type only offers outlets with a contract. */
    @Test
    public void rentalRouteOffersContractedOutlets() throws Exception {
        syncAsDriver(2);
        // route 20 starts at sequence 2: outlets 102 (no contract), 105 (contract), 106
        assertEquals("Outlet 105", shown(open(OutletActivity.class)));
    }

    /** J19: Update Sequence takes the server's start sequence into tbVisitStart. */
    @Test
    public void updateSequenceFollowsTheServersStart() throws Exception {
        syncAsDriver(1);
        // The server's start sequence is changed to 2 after the sync, so only Update Sequence can
        // pick it up. Before it, the screen still shows outlet 103.
        server.table("VisitStart").get(0).getAsJsonObject().addProperty("VisitStartSequence", 2);
        OutletActivity outlet = open(OutletActivity.class);
        assertEquals("Outlet 103", OutletActivity.OutletName);
        click(outlet, R.id.outletupdate_button);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The update finishes asynchronously after the dialog is confirmed, so waitFor polls the
        // static OutletName. The stored start, OutletId and the shown name then all follow
        // sequence 2.
        waitFor("new start", () -> "Outlet 102".equals(OutletActivity.OutletName));
        assertEquals(2, db().RowQuery("select VisitStartSequence from tbVisitStart").getInt(0));
        assertEquals(102, OutletActivity.OutletId);
        assertEquals("Outlet 102", shown(outlet));
    }

    /** J20: the edit button opens EditOutletActivity, which saves the outlet and hands the name back. */
    @Test
    public void editOutletSavesAndReturnsTheName() throws Exception {
        syncAsDriver(1);
        OutletActivity outlet = open(OutletActivity.class);
        assertEquals(View.VISIBLE, outlet.findViewById(R.id.outletEdit_button2).getVisibility());
        click(outlet, R.id.outletEdit_button2);
        EditOutletActivity edit = (EditOutletActivity) follow(outlet);
        assertEquals("Outlet 103", ((android.widget.EditText) edit.findViewById(R.id.outletname_edittext)).getText().toString());
        type(edit, R.id.outletname_edittext, "Abu Sami's shop");
        type(edit, R.id.outletcellphone_edittext, "0999");
        ((Spinner) edit.findViewById(R.id.outletsupplier_spinner)).setSelection(1);
        click(edit, R.id.addoutlet_button);
        DbHandler db = db();
        assertEquals("Abu Sami's shop", db.RowQuery("select OutletName from tbOutlet where OutletId = 103").getString(0));
        assertEquals(2, db.RowQuery("select OutletSupplierSupplier from tbOutletSupplier where OutletSupplierOutlet = 103").getInt(0));
        assertEquals("0999", db.RowQuery("select OutletCellPhone from tbOutletUpdate where OutletId = 103").getString(0));
        click(edit, R.id.close_outlet_button);
        // Handing the edit screen's result intent back to the outlet screen is enough for it to
        // show the new name.
        shadowOf(outlet).receiveResult(new Intent(outlet, EditOutletActivity.class), Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        assertEquals("Abu Sami's shop", shown(outlet));
    }

    /** J21: the outlet's tag is scanned; a matching tag checks in, a wrong one is refused. */
    @Test
    public void checkInByScanningTheOutletsTag() throws Exception {
        syncAsDriver(1);
        atOutlet(101);
        BarcodeActivity barcode = open(BarcodeActivity.class);

        click(barcode, R.id.capturebarcode_button);
        // The scan is built with a tag carrying "102", and answer passes its result to the
        // check-in screen, which refuses it as not matching outlet 101.
        NfcScanActivity wrong = Robolectric.buildActivity(NfcScanActivity.class, tagIntent(NfcScanActivity.class, "102")).setup().get();
        answer(barcode, wrong);
        assertEquals("NFC data didn't match outlet data!", latestDialogMessage());

        click(barcode, R.id.capturebarcode_button);
        NfcScanActivity scan = Robolectric.buildActivity(NfcScanActivity.class, tagIntent(NfcScanActivity.class, "101")).setup().get();
        // The scan finishes itself once the tag is read. With the matching "101", check-in stores
        // the tag text in VisitComment, sets isNfcScanned and opens the category screen.
        assertTrue(scan.isFinishing());
        answer(barcode, scan);
        assertTrue(BarcodeActivity.isNfcScanned);
        assertEquals(CategoryActivity.class.getName(), nextName(barcode));
        assertEquals("101", db().RowQuery("select VisitComment from tbVisit where VisitOutlet = 101").getString(0));
    }

    /** J21: without a tag, one is written first and recorded; or the visit is entered with a reason. */
    @Test
    public void checkInWritesATagOrEntersWithAReason() throws Exception {
        syncAsDriver(1);
        atOutlet(103);
        BarcodeActivity.isNfcScanned = true; // the last visit was checked in by its tag
        BarcodeActivity barcode = open(BarcodeActivity.class);
        // With no tag on record for outlet 103, the capture button asks to write one. The positive
        // button starts the writer with "103" in the "__bnd_tag_data" extra.
        click(barcode, R.id.capturebarcode_button);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        org.robolectric.shadows.ShadowActivity.IntentForResult write = shadowOf(barcode).getNextStartedActivityForResult();
        assertEquals("103", write.intent.getStringExtra("__bnd_tag_data"));
        // A RESULT_OK with "__bnd_tag_result" set to true counts as a written tag. It adds a
        // tblPendingOutletNFC row, sets is_nfc_created to 1 in tblOutletNFC, and starts a scan to
        // read the tag back.
        shadowOf(barcode).receiveResult(write.intent, Activity.RESULT_OK, new Intent().putExtra("__bnd_tag_result", true));
        idle();
        DbHandler db = db();
        assertEquals(1, db.RowQuery("select count(*) from tblPendingOutletNFC where outlet_id = 103").getInt(0));
        assertEquals(1, db.RowQuery("select is_nfc_created from tblOutletNFC where outlet_id = 103").getInt(0));
        assertEquals(NfcScanActivity.class.getName(), nextName(barcode));

        ((Spinner) barcode.findViewById(R.id.barcodereason_spinner)).setSelection(1);
        // After confirmation, reason position 1 is stored as VisitBarcodeReason 2 and the category
        // screen opens.
        click(barcode, R.id.barcodeenter_button3);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, db.RowQuery("select VisitBarcodeReason from tbVisit where VisitOutlet = 103").getInt(0));
        assertEquals(CategoryActivity.class.getName(), nextName(barcode));
        // entered with a reason, the visit finishes without a tag scan
        setGps(33.4, 36.2);
        FinishOutletActivity finish = open(FinishOutletActivity.class);
        click(finish, R.id.finishfinish_button);
        assertEquals(RouteActivity.class.getName(), nextName(finish));
    }

    /** J21 and J22: with no check-in reasons and no categories on record, entering and updating record nothing. */
    @Test
    public void checkInAndCategoryWithEmptyLists() throws Exception {
        // Removing index 1 before index 0 empties both check-in reasons, because removing index 0
        // first would shift the second reason into index 0. SubCategory is emptied by removing
        // index 0 until none are left.
        server.table("BarcodeReason").remove(1);
        server.table("BarcodeReason").remove(0);
        while (server.table("SubCategory").size() > 0)
            server.table("SubCategory").remove(0);
        syncAsDriver(1);
        atOutlet(103);
        BarcodeActivity barcode = open(BarcodeActivity.class);
        click(barcode, R.id.barcodeenter_button3);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // With no reasons, confirming Enter starts no activity, so nextName returns null.
        assertNull(nextName(barcode));
        CategoryActivity category = open(CategoryActivity.class);
        click(category, R.id.categoryupdate_button);
        // With no categories, the update writes no tbOutletCategoryUpdate rows.
        assertEquals(0, db().sizeOfTable("tbOutletCategoryUpdate"));
    }

    /** J30: checked in by its tag, an outlet whose tag is no longer on record still finishes. */
    @Test
    public void finishWithoutTheTagOnRecord() throws Exception {
        syncAsDriver(1);
        setGps(33.4, 36.2);
        // Outlet 102 has no tblOutletNFC row, yet a visit marked as scanned still finishes to the
        // route menu.
        atOutlet(102);
        BarcodeActivity.isNfcScanned = true;
        FinishOutletActivity finish = open(FinishOutletActivity.class);
        click(finish, R.id.finishfinish_button);
        assertEquals(RouteActivity.class.getName(), nextName(finish));
    }

    /** J30: the photo, the NFC re-scan, GPS out, tbVisitPush, the route's end and back to the route menu. */
    @Test
    public void finishClosesTheVisit() throws Exception {
        syncAsDriver(1);
        installCamera();
        DbHandler db = db();
        // Every visit except 104 is closed, so finishing 104 completes route 10 and records it in
        // tbRouteWorking.
        db.RowQuery("update tbVisit set VisitVisited = 1, VisitStatus = 2 where VisitOutlet <> 104").close();
        atOutlet(104);
        // The static posExsited is set, and a tag row for outlet 104 is added with is_nfc_created
        // 1, so the finish asks for a tag scan that matches 104.
        com.quatatra.jti.app.Outlet.PosActivity.posExsited = true;
        db.RowQuery("insert into tblOutletNFC (outlet_id, is_nfc_created) values (104, 1)").close();
        BarcodeActivity.isNfcScanned = true;

        FinishOutletActivity finish = open(FinishOutletActivity.class);
        click(finish, R.id.finishretake_button);
        takePhoto(finish, Color.BLUE);
        // After a photo is taken, the retake button reads Retake.
        assertEquals("Retake", ((android.widget.Button) finish.findViewById(R.id.finishretake_button)).getText().toString());
        click(finish, R.id.finishfinish_button);
        NfcScanActivity scan = Robolectric.buildActivity(NfcScanActivity.class, tagIntent(NfcScanActivity.class, "104")).setup().get();
        answer(finish, scan);

        // With GPS off, Finish only prompts, and the photo is not yet stored in tbImage.
        gpsOff();
        click(finish, R.id.finishfinish_button);
        assertEquals("Your GPS seems to be disabled, do you want to enable it?", latestDialogMessage());
        assertEquals(0, db.sizeOfTable("tbImage"));
        setGps(33.4, 36.2);
        // With a fix, finishing pushes the visit with exit latitude 33.4, stores one image for
        // outlet 104, and returns to the route menu.
        click(finish, R.id.finishfinish_button);
        assertEquals(RouteActivity.class.getName(), nextName(finish));
        assertEquals("33.4", db.RowQuery("select VisitGPSLattOut from tbVisitPush where VisitOutlet = 104").getString(0));
        assertEquals(104, db.RowQuery("select ImageOutlet from tbImage").getInt(0));
        assertEquals(1, db.sizeOfTable("tbImage"));
        assertEquals(10, db.RowQuery("select RouteId from tbRouteWorking").getInt(0));
    }

    /** J31: the older new-outlet form stores a new outlet, and refuses one during a visual route. */
    @Test
    public void oldNewOutletFormSaves() throws Exception {
        syncAsDriver(1);
        NewOutletActivity form = open(NewOutletActivity.class);
        // Saving the empty form shows a toast instead of storing a row.
        click(form, R.id.addoutlet_button);
        assertEquals("Please Fill All The Boxes.", toast());
        fillNewOutlet(form);
        click(form, R.id.addoutlet_button);
        Cursor row = db().RowQuery("select * from tbNewOutlet");
        assertEquals(1, row.getCount());
        // In tbNewOutlet, column 1 holds the name and column 5 the address.
        assertEquals("Corner kiosk", row.getString(1));
        assertEquals("Bridge street", row.getString(5));

        // Clearing tbNewOutlet, giving the server route an ending date and syncing again makes new
        // outlets refused on this route. The form then stores nothing and stays open.
        db().DeleteQuery("tbNewOutlet", null);
        server.table("Route").get(0).getAsJsonObject().addProperty("RouteEndingDate", "2026-12-07");
        syncAsDriver(1);
        NewOutletActivity duringVisual = open(NewOutletActivity.class);
        fillNewOutlet(duringVisual);
        click(duringVisual, R.id.addoutlet_button);
        assertEquals("Can't add new outlet during visual or rental route", latestDialogMessage());
        assertEquals(0, db().sizeOfTable("tbNewOutlet"));
        assertFalse(duringVisual.isFinishing());
    }

    /**
     * Fills all six fields the form requires; the supplier is typed into its auto-complete field.
     */
    private static void fillNewOutlet(Activity form) {
        type(form, R.id.outletname_edittext, "Corner kiosk");
        type(form, R.id.outletowner_edittext, "Hadi");
        type(form, R.id.outletphone_edittext, "011555");
        type(form, R.id.outletcellphone_edittext, "093555");
        type(form, R.id.outletaddress_edittext, "Bridge street");
        type(form, R.id.outletsupplier_autoCompletetextview, "North Trading");
    }
}
