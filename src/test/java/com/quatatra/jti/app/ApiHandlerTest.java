/*
 * Robolectric tests that run ApiHandler against the in-process server that AppTestSupport starts.
 * Each test checks what a call returns, what lands in the local database, and what the server
 * received. Each test gets a fresh database copy and a fresh server through the base class's
 * @Before. The expected counts, names and ids come from the server's data file.
 */
package com.quatatra.jti.app;

import com.google.gson.JsonObject;
import com.quatatra.jti.app.DataBase.Driver;
import com.quatatra.jti.app.Handler.ApiHandler;
import com.quatatra.jti.app.Handler.DbHandler;
import com.quatatra.jti.app.census.models.datebase.tblPendingPosm;
import com.quatatra.jti.app.census.models.datebase.tblReviewedPosm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.*;

/** The app's ApiHandler against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class ApiHandlerTest extends AppTestSupport {

    @Test
    public void getDriversReturnsTheServersDrivers() {
        // The drivers come back in the server's order; the first is checked by username and by its
        // active flag.
        List<Driver> drivers = new ApiHandler(app).GetDrivers();
        assertEquals(3, drivers.size());
        assertEquals("sami", drivers.get(0).DriverUsername);
        assertTrue(drivers.get(0).DriverIsActive);
    }

    @Test
    public void adminLoginAsksTheAdminServerSetting() {
        ApiHandler api = new ApiHandler(app);
        // The same account passes with the right password and fails with a wrong one, so the
        // result depends on the password, not just on a reply arriving.
        assertTrue(api.AdminLogin("admin", "admin123"));
        assertFalse(api.AdminLogin("admin", "nope"));
    }

    @Test
    public void downloadsLandInTheDatabase() {
        ApiHandler api = new ApiHandler(app);
        api.GetAndStoreRouteTypes();
        // Route types are downloaded first, then the outlets for argument 1; both tables are then
        // read back with raw queries.
        api.GetAndStoreOutlets(1);
        DbHandler db = db();
        assertEquals(4, db.sizeOfTable("tbRouteType"));
        // Route type 4 is named "Short Visit", the name that Helper.isShortVisit matches.
        assertEquals("Short Visit", db.RowQuery("select RouteTypeName from tbRouteType where RouteTypeId = 4").getString(0));
        // Boolean flags are stored as integers, so RouteTypeVisuals reads back as 1.
        assertEquals(1, db.RowQuery("select RouteTypeVisuals from tbRouteType where RouteTypeId = 2").getInt(0));
        assertEquals(6, db.sizeOfTable("tbOutlet"));
    }

    @Test
    public void formUploadDeletesTheRowsTheServerAccepted() {
        DbHandler db = db();
        // The row is inserted with the same four columns that are then posted.
        db.InsertQuery("tbComment", new String[]{"CommentId", "CommentDriver", "CommentDate", "CommentDescription"},
                new String[]{"c1", "1", "2026-12-17", "Shop closed early"});
        assertTrue(new ApiHandler(app).postDataFromDataBase("PostComment",
                new String[]{"CommentId", "CommentDriver", "CommentDate", "CommentDescription"}, "tbComment", db));
        // An empty table after the post shows that rows are deleted once the server accepts them.
        assertEquals(0, db.sizeOfTable("tbComment"));
        // The server's record of the PostComment body shows the description went out unchanged.
        JsonObject posted = server.posted("PostComment").get(0).getAsJsonObject();
        assertEquals("Shop closed early", posted.get("CommentDescription").getAsString());
    }

    @Test
    public void jsonUploadStoresThePendingEntityUnderANewId() {
        DbHandler db = db();
        tblPendingPosm posm = new tblPendingPosm();
        posm.tmrId = 1;
        posm.posmId = 4;
        posm.outletId = "105";
        posm.branded = true;
        // The pending POSM is inserted without an id; after the upload the server stores it as its
        // second row, with id 2.
        db.insert(posm);
        assertTrue(new ApiHandler(app).postDataFromDatabaseAsJson("PostNewPosmFromTMR", "tblPendingPosm", db));
        assertEquals(0, db.sizeOfTable("tblPendingPosm"));
        // get(1) is the server table's second row, the one just posted.
        JsonObject stored = server.table("tblPendingPosm").get(1).getAsJsonObject();
        assertEquals(2, stored.get("id").getAsInt());
        assertEquals("105", stored.get("outletId").getAsString());
        // Fetching pending id 2 back from the server returns the branded flag that was sent.
        assertTrue(new ApiHandler(app).requestGetPendingPosm(2).branded);
    }

    @Test
    public void reviewedEntitiesAreStoredWithStateAndReviewer() {
        // A single call with argument 1 fills all six reviewed tables, and each one is checked for
        // a single row.
        new ApiHandler(app).GetAndStoreReviewedEntities(1);
        List<tblReviewedPosm> posms = db().selectTable(tblReviewedPosm.class);
        assertEquals(1, posms.size());
        assertEquals(4, posms.get(0).state);
        assertEquals("Maher Supervisor", posms.get(0).reviewerName);
        assertEquals("Outlet 101", posms.get(0).outletName);
        // pendingId is kept as text, so the server's id 1 reads back as "1".
        assertEquals("1", posms.get(0).pendingId);
        DbHandler db = db();
        assertEquals(1, db.sizeOfTable("tblReviewedContract"));
        // The contract's reviewer and state are read straight from the table, since no model class
        // is loaded for them.
        assertEquals("Tarek Analyst", db.RowQuery("select reviewerName from tblReviewedContract").getString(0));
        assertEquals(3, db.RowQuery("select state from tblReviewedContract").getInt(0));
        assertEquals(1, db.sizeOfTable("tblReviewedPosmDestruction"));
        assertEquals(1, db.sizeOfTable("tblReviewedPosmExchangeSingle"));
        assertEquals(1, db.sizeOfTable("tblReviewedDeactivatedOutlet"));
        assertEquals(1, db.sizeOfTable("tblReviewedOutlet"));
    }
}
