/*
 * Robolectric tests of the census new-outlet form, NewOutletActivity1. Without synced data the
 * form refuses to open. With data it waits for a GPS fix, then checks required fields, POSM
 * amounts and the 1–3 rating before saving the outlet, its company POSMs and its rating locally.
 * An outlet opened by its GUID is loaded from tblReviewedOutlet, and saving it replaces that
 * entry. form builds the launch intent, and openWithFix waits out the fix before returning.
 */
package com.quatatra.jti.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.quatatra.jti.app.Handler.DbHandler;
import com.quatatra.jti.app.census.NewOutletActivity1;
import com.quatatra.jti.app.census.models.UserSession;
import com.quatatra.jti.app.census.models.datebase.tbDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J40: the census new-outlet form. */
@RunWith(RobolectricTestRunner.class)
public class CensusTest extends AppTestSupport {

    /**
     * Puts a UserSession for driver 1 in the intent. A non-null entityId adds the __id extra,
     * which opens a reviewed outlet instead of a blank form.
     */
    private Intent form(String entityId) {
        UserSession user = new UserSession();
        tbDriver driver = new tbDriver();
        driver.DriverId = 1;
        user.setDriver(driver);
        Intent intent = new Intent(app, NewOutletActivity1.class).putExtra("EXTRA_USER", user);
        return entityId == null ? intent : intent.putExtra("__id", entityId);
    }

    /** The form is shown once GpsManager has a fix. */
    private NewOutletActivity1 openWithFix(String entityId) {
        // The location is set before opening so a fix is available, and the progress bar shows
        // until it arrives.
        setGps(33.52, 36.31);
        NewOutletActivity1 census = open(NewOutletActivity1.class, form(entityId));
        assertEquals(View.VISIBLE, census.findViewById(R.id.pb_main).getVisibility());
        // Idling 3100 ms is enough for the fix wait to end, which hides the progress bar and shows
        // the main layout.
        idleFor(3100);
        assertEquals(View.GONE, census.findViewById(R.id.pb_main).getVisibility());
        assertEquals(View.VISIBLE, ((RelativeLayout) census.findViewById(R.id.rl_main)).getChildAt(0).getVisibility());
        return census;
    }

    @Test
    public void withoutUiDataItAsksForASync() {
        loginDriver(1);
        // Only create is run, because with no synced data the activity toasts and finishes inside
        // onCreate.
        NewOutletActivity1 census = Robolectric.buildActivity(NewOutletActivity1.class, form(null)).create().get();
        assertEquals("Sync first", toast());
        assertTrue(census.isFinishing());
    }

    @Test
    public void newOutletIsFilledCheckedAndSaved() throws Exception {
        // enough POSMs of the company that the dialog's rows are recycled when it scrolls
        com.google.gson.JsonArray posms = server.table("NewOutletData").get(0).getAsJsonObject().getAsJsonArray("tbPOSMCompany");
        // The POSMs are added to the fake server's data before syncing, so the dialog receives
        // them.
        for (int id = 20; id < 50; id++) {
            com.google.gson.JsonObject posm = new com.google.gson.JsonObject();
            posm.addProperty("POSMId", id);
            posm.addProperty("POSMName", "Frame " + id);
            posm.addProperty("CompanyId", 163);
            posms.add(posm);
        }
        syncAsDriver(1);
        NewOutletActivity1 census = openWithFix(null);
        Spinner governorates = census.findViewById(R.id.spinner1);
        assertEquals(2, governorates.getAdapter().getCount());
        // The second governorate is saved as governorate id 2, and selecting it loads its two
        // districts.
        governorates.setSelection(1);
        idle();
        Spinner districts = census.findViewById(R.id.spinner2);
        assertEquals(2, districts.getAdapter().getCount());
        assertEquals("Harbour", districts.getAdapter().getItem(0).toString());

        // Saving is tried first with every field empty, so the empty-field check is hit.
        click(census, R.id.btn_save);
        assertEquals("Empty field", toast());
        type(census, R.id.editText0, "Harbour kiosk");
        type(census, R.id.editText1, "Sea road");
        type(census, R.id.editText2, "Lighthouse");
        type(census, R.id.editText3, "011777");
        type(census, R.id.editText4, "Adel");
        type(census, R.id.editText5, "Adel");
        type(census, R.id.editText6, "Owner");
        type(census, R.id.editText7, "093777");
        type(census, R.id.autocomplete, "North Trading");
        assertFalse(census.findViewById(R.id.btn_jti).isEnabled());
        type(census, R.id.editText10, "2");
        // The POSM button is enabled only once editText10 has a value.
        assertTrue(census.findViewById(R.id.btn_jti).isEnabled());

        click(census, R.id.btn_jti);
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = find(dialog.getWindow().getDecorView(), RecyclerView.class);
        // The list is measured and laid out by hand so the RecyclerView creates child rows, which
        // getChildAt needs.
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 600);
        // The 30 added POSMs plus the two already in the fake data give 32 rows.
        assertEquals(32, list.getAdapter().getItemCount());
        // The second row is POSM id 2, the one later saved with amount 3.
        View row = list.getChildAt(1);
        ((CheckBox) row.findViewById(R.id.cb_posm)).setChecked(true);
        ((EditText) row.findViewById(R.id.et_posm)).setText("3");
        // scrolled to the end and back, the checked row keeps its amount
        list.scrollBy(0, 20000);
        // Scrolling far in both directions recycles the row views. The amount must therefore be
        // kept in the adapter's data, not only in the view.
        list.scrollBy(0, -20000);
        ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // A rate of 5 is outside 1–3 and is rejected.
        type(census, R.id.outlet_tb_rate, "5");
        click(census, R.id.btn_save);
        assertEquals("Rating must fall between 1-3", toast());
        type(census, R.id.outlet_tb_rate, "2.5");
        click(census, R.id.btn_save);
        idleFor(3100);
        assertTrue(census.isFinishing());
        DbHandler db = db();
        Cursor outlet = db.RowQuery("select New_OutletName, New_OutletGovernorateId, New_OutletGPSLattIn, New_OutletZoneId, New_ID, New_OutletId from Outlet");
        assertEquals("Harbour kiosk", outlet.getString(0));
        assertEquals(2, outlet.getInt(1));
        // Latitude is stored as the string "33.52".
        assertEquals("33.52", outlet.getString(2));
        assertEquals(1, outlet.getInt(3));
        Cursor posm = db.RowQuery("select CompanyOutletPOSMPOSMId, CompanyOutletPOSMAmount, CompanyOutletPOSMCompanyId from CompanyPosm");
        assertEquals(1, posm.getCount());
        assertEquals(2, posm.getInt(0));
        assertEquals(3, posm.getInt(1));
        assertEquals(163, posm.getInt(2));
        // The rating row is found through the New_ID of the saved outlet.
        assertEquals(2.5, db.RowQuery("select rating from tblPendingOutletRating where outletId = " + outlet.getInt(4)).getDouble(0), 0.001);
    }

    @Test
    public void reviewedOutletIsLoadedAndReplaced() throws Exception {
        syncAsDriver(1);
        // g-1 is the GUID of the reviewed outlet in the synced data.
        NewOutletActivity1 census = openWithFix("g-1");
        assertEquals("Census outlet", ((EditText) census.findViewById(R.id.editText0)).getText().toString());
        assertEquals(1, db().sizeOfTable("tblReviewedOutlet"));
        // its store locations (Side road, Middle) are selected by their ids
        assertEquals("Side road", ((Spinner) census.findViewById(R.id.spinner4)).getSelectedItem().toString());
        // Only the fields that the reviewed data left empty are filled with "x", so validation
        // passes without overwriting loaded values.
        for (int id : new int[]{R.id.editText1, R.id.editText2, R.id.editText3, R.id.editText4, R.id.editText5, R.id.editText6, R.id.editText7, R.id.autocomplete})
            if (((EditText) census.findViewById(id)).getText().length() == 0)
                type(census, id, "x");
        type(census, R.id.outlet_tb_rate, "1");
        click(census, R.id.btn_save);
        idleFor(3100);
        assertTrue(census.isFinishing());
        // Saving removes the reviewed entry.
        assertEquals(0, db().sizeOfTable("tblReviewedOutlet"));
        assertEquals("Census outlet", db().RowQuery("select New_OutletName from Outlet").getString(0));
        // The store location selected through spinner4 is saved by its id, 2.
        assertEquals(2, db().RowQuery("select New_OutletStoreloactionBId from Outlet").getInt(0));
    }

    @Test
    public void leftBeforeAFixItStopsWaiting() throws Exception {
        syncAsDriver(1);
        LocationManager lm = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        // The provider is enabled but no location is set, so no fix ever arrives.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        NewOutletActivity1 census = open(NewOutletActivity1.class, form(null));
        // After 4600 ms of waiting, the form has shown the obtaining-GPS toast.
        idleFor(4600);
        assertEquals("Obtaining GPS coordinate", toast());
        census.onBackPressed();
        // Toasts are reset before idling, so a count of zero shows that the waiting stopped after
        // the user left.
        ShadowToast.reset();
        idleFor(6000);
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
