package com.quatatra.jti.app;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.Spinner;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quatatra.jti.app.Handler.DbHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DriverHomeTest extends AppTestSupport {

    /** J9: route count, route, route types, reviews and brands come from the server. */
    @Test
    public void homeLoadsRoutesReviewsAndBrands() throws Exception {
        loginDriver(1);
        DriverActivity home = openDriverHome();
        DbHandler db = db();
        assertEquals(1, db.RowQuery("select RouteCount from tbRouteCount").getInt(0));
        assertEquals(10, db.RowQuery("select RouteId from tbRoute").getInt(0));
        Spinner routes = home.findViewById(R.id.driver_spinner);
        assertEquals(1, routes.getAdapter().getCount());
        assertEquals("Normal", routes.getAdapter().getItem(0));
        assertEquals(2, db.sizeOfTable("tbBrand"));
        assertEquals(1, db.sizeOfTable("tblReviewedPosm"));
        // the badge counts the reviews that need edits; it is read when the screen opens
        assertEquals(View.VISIBLE, openDriverHome().findViewById(R.id.iv_requests).getVisibility());
    }

    /** J10: after Yes every download lands and tbVisit is built from the visit templates. */
    @Test
    public void synchronizeDownloadsMasterDataAndBuildsVisits() throws Exception {
        syncAsDriver(1);
        assertEquals("Sync has been successfully completed", latestDialogMessage());
        DbHandler db = db();
        String[] tables = {"tbVisitTemplate", "tbSubCategory", "tbClass", "tbSupplier", "tbAllPOSMaterial", "tbPOSMaterialStatus",
                "tbVisitStatus", "tbDismissSalesReason", "tbBarcodeReason", "tbDeliverable", "tbVisitStart", "tbVisual", "tbCigarettes",
                "tbAllCigarettes", "tbOutlet", "tbOutletPOSMaterial", "tbPlanogram", "tbPlanoDesign", "tbOutletSupplier", "tbContract",
                "tbStaticOption", "tblOutletNFC", "tblRouteCommentReason", "OutletMiniModel", "OutletPosmHolder", "UiData"};
        for (String table : tables)
            assertTrue(table, db.sizeOfTable(table) > 0);
        assertEquals(4, db.RowQuery("select count(*) from tbVisit where VisitRoute = 10").getInt(0));
        assertEquals(3, db.RowQuery("select VisitStartSequence from tbVisitStart").getInt(0));
    }

    /** J10: when the server has no open route left for the driver, the sync asks for a new login. */
    @Test
    public void synchronizeWithNoRouteLeftAsksForANewLogin() throws Exception {
        DriverActivity home = syncAsDriver(3);
        server.table("Route").get(3).getAsJsonObject().addProperty("RouteEndingDate", "2026-12-16");
        click(home, R.id.driversynchronize_button2);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor("the no-route dialog", () -> "Please Login and Synchronize to get a new Data.".equals(latestDialogMessage()));
    }

    /** J10: visits that come from the server stay, and the sync completes, when the route has no templates. */
    @Test
    public void synchronizeKeepsServerVisitsOfARouteWithoutTemplates() throws Exception {
        JsonArray templates = server.table("VisitTemplate");
        for (int i = templates.size() - 1; i >= 0; i--)
            if (templates.get(i).getAsJsonObject().get("VisitTemplateRoute").getAsInt() == 100)
                templates.remove(i);
        JsonObject visit = new JsonObject();
        visit.addProperty("VisitId", "V2001D20261217");
        visit.addProperty("VisitOutlet", 101);
        visit.addProperty("VisitDriver", 1);
        visit.addProperty("VisitStatus", 1);
        visit.addProperty("VisitRoute", 10);
        visit.addProperty("VisitSequence", 1);
        visit.addProperty("VisitVisited", false);
        server.add("Visit", visit);
        syncAsDriver(1);
        assertEquals("Sync has been successfully completed", latestDialogMessage());
        assertEquals("V2001D20261217", db().RowQuery("select VisitId from tbVisit where VisitRoute = 10").getString(0));
    }

    /** J10: a home opened offline still fetches the NFC tags (and the other late steps) when it syncs online. */
    @Test
    public void synchronizeOnlineAfterAnOfflineStart() throws Exception {
        syncAsDriver(1);
        db().DeleteQuery("tblOutletNFC", null);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        DriverActivity home = openDriverHome();
        shadowOf(cm).setActiveNetworkInfo(online);
        synchronize(home);
        assertEquals("Sync has been successfully completed", latestDialogMessage());
        assertTrue(db().sizeOfTable("tblOutletNFC") > 0);
    }

    /** J10: the visual route type only visits outlets holding one of the route's visual materials. */
    @Test
    public void visualRouteBuildsVisitsOfOutletsWithVisualMaterials() throws Exception {
        server.table("Route").get(0).getAsJsonObject().addProperty("RouteEndingDate", "2026-12-07");
        syncAsDriver(1);
        DbHandler db = db();
        assertEquals("Visual", DriverActivity.RouteTypeName);
        // templates of route 101: outlets 103 (poster), 104 (light box), 105 (shelf); the sync takes the
        // materials of the route's first visual only (shelf, light box)
        assertEquals(2, db.RowQuery("select count(distinct VisitOutlet) from tbVisit where VisitRoute = 11").getInt(0));
    }

    /** J10: the rental route type only visits outlets with a contract. */
    @Test
    public void rentalRouteBuildsVisitsOfContractedOutlets() throws Exception {
        syncAsDriver(2);
        DbHandler db = db();
        assertEquals("Rental", DriverActivity.RouteTypeName);
        // templates of route 200: outlets 101, 102, 105, 106; contracts exist for 101 and 105
        assertEquals(2, db.RowQuery("select count(*) from tbVisit where VisitRoute = 20").getInt(0));
    }

    /** J10: refused while unsent rows exist; J11: Send counts them. */
    @Test
    public void synchronizeRefusedAndSendCountsWhileDataIsUnsent() throws Exception {
        loginDriver(1);
        DriverActivity home = openDriverHome();
        click(home, R.id.driversend_button);
        assertEquals("No Data Left To Send", toast());
        db().InsertQuery("tbComment", new String[]{"CommentId", "CommentDescription"}, new String[]{"c1", "late"});
        click(home, R.id.driversend_button);
        assertEquals("The number of records in db is 1", toast());
        click(home, R.id.driversynchronize_button2);
        assertTrue(toast().startsWith("There're 1 records haven't been sent yet"));
    }

    /** J12: start route, confirmations, requests, turn off and logout. */
    @Test
    public void homeButtonsOpenTheirScreens() throws Exception {
        syncAsDriver(1);
        DriverActivity home = (DriverActivity) org.robolectric.Robolectric.buildActivity(DriverActivity.class).setup().get();
        waitFor("loaded", () -> home.findViewById(R.id.driverstartroute_button3).isEnabled());
        click(home, R.id.driverstartroute_button3);
        assertEquals(RouteActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        click(home, R.id.driverstartroute_button7);
        assertEquals(ConfirmationButtonsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        click(home, R.id.driver_buttons_b_put_request);
        assertEquals(RequestButtonsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        click(home, R.id.driverturnoff_button5);
        Intent homeIntent = shadowOf(home).getNextStartedActivity();
        assertTrue(homeIntent.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(home.isFinishing());

        com.Util.GlobalHelper.saveLoginInfo(app, LoginActivity.Driver);
        DriverActivity again = openDriverHome();
        click(again, R.id.driverlogout_button4);
        assertTrue(again.isFinishing());
        assertNull(com.Util.GlobalHelper.loadLoggedInDriver(app));
    }

    /** J13: the older LoginActivity1 logs a driver in, and DriverActivity2 loads and synchronizes. */
    @Test
    public void olderLoginAndDriverScreensWork() throws Exception {
        loginDriver(1);
        ActivityController<LoginActivity1> loginScreen = Robolectric.buildActivity(LoginActivity1.class).setup();
        idle();
        LoginActivity1 login = loginScreen.get();
        type(login, R.id.username_editText, "sami");
        type(login, R.id.password_editText, "1234");
        click(login, R.id.login_button);
        assertEquals("Welcome Sami", toast());
        assertEquals(DriverActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        click(login, R.id.admin_button);
        assertEquals(AdminActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        DriverActivity2 home = open(DriverActivity2.class);
        waitFor("loaded", () -> home.findViewById(R.id.driversynchronize_button2).isEnabled());
        assertEquals("Normal", ((Spinner) home.findViewById(R.id.driver_spinner)).getAdapter().getItem(0));
        click(home, R.id.driversynchronize_button2);
        assertEquals("Are you sure you want to Receive the new Data?.", latestDialogMessage());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor("sync result", () -> "Sync has been successfully completed".equals(latestDialogMessage()));
        assertEquals(4, db().RowQuery("select count(*) from tbVisit where VisitRoute = 10").getInt(0));

        // with the driver's routes ended on the server, the sync finds none and gives the controls back
        server.table("Route").get(0).getAsJsonObject().addProperty("RouteEndingDate", "2026-12-16");
        server.table("Route").get(1).getAsJsonObject().addProperty("RouteEndingDate", "2026-12-16");
        Spinner routes = home.findViewById(R.id.driver_spinner);
        click(home, R.id.driversynchronize_button2);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor("controls back", () -> routes.getAdapter() == null && home.findViewById(R.id.driversynchronize_button2).isEnabled());
        destroyAndAwaitUploaders(java.util.Collections.singletonList(loginScreen));
    }
}
