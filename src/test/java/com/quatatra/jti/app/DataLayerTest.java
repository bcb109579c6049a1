/*
 * Exercises DbHandler against the app's real database under Robolectric, with the fixtures (app,
 * server, loginDriver, db()) coming from AppTestSupport. The tests cover five things: the database
 * file and its ServerAddress row, driver lookup by credentials, static options feeding
 * GlobalOptionsHandler, a census model written with insert and read back with selectTable, and
 * DeleteTable.
 */
package com.quatatra.jti.app;

import android.database.Cursor;

import com.quatatra.jti.app.DataBase.Driver;
import com.quatatra.jti.app.Handler.DbHandler;
import com.quatatra.jti.app.Handler.GlobalOptionsHandler;
import com.quatatra.jti.app.census.models.datebase.tblPendingPosm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest extends AppTestSupport {

    @Test
    public void assetIsCopiedAndServerAddressReadsAsLoginReadsIt() {
        DbHandler db = db();
        // getString(0) is read with no moveToFirst, so RowQuery must hand back a cursor already on
        // its first row; column 0 holds the address and column 1 the port.
        Cursor cursor = db.RowQuery("select * from ServerAddress;");
        assertEquals(1, cursor.getCount());
        assertEquals("127.0.0.1", cursor.getString(0));
        assertEquals(String.valueOf(server.port()), cursor.getString(1));
        // This counts every table in the schema, so adding or dropping a table in the database
        // changes this expected number.
        assertEquals(71, db.RowQuery("select count(*) from sqlite_master where type='table'").getInt(0));
        assertTrue(app.getDatabasePath(DbHandler.DB_NAME).exists());
    }

    @Test
    public void getDriverChecksUsernameAndPassword() {
        loginDriver(1);
        DbHandler db = db();
        Driver driver = db.getDriver("sami", "1234");
        assertNotNull(driver);
        assertEquals("Sami", driver.DriverName);
        assertTrue(driver.DriverIsActive);
        // The same username with a wrong password yields null, so the lookup needs both values to
        // match.
        assertNull(db.getDriver("sami", "wrong"));
    }

    @Test
    public void staticOptionsApplyAndAvailabilityNameGetsQuotes() {
        DbHandler db = db();
        db.InsertQuery("tbStaticOption", new String[]{"OptionId", "OptionName", "OptionValue"}, new String[]{"1", "AvailibilityName", "XY"});
        db.InsertQuery("tbStaticOption", new String[]{"OptionId", "OptionName", "OptionValue"}, new String[]{"2", "FlagEditOutlet", "1"});
        db.InsertQuery("tbStaticOption", new String[]{"OptionId", "OptionName", "OptionValue"}, new String[]{"3", "CigarettesQtyLimit", "9"});
        // GetGlobalOptions reads tbStaticOption into static fields, so it must run after the
        // inserts above.
        GlobalOptionsHandler.GetGlobalOptions(app);
        // Only the availability name comes back quoted: stored XY is read as 'XY', while the text
        // "1" becomes true and "9" becomes the int 9.
        assertEquals("'XY'", GlobalOptionsHandler.AvailibilityName);
        assertTrue(GlobalOptionsHandler.FlagEditOutlet);
        assertEquals(9, GlobalOptionsHandler.CigarettesQtyLimit);
    }

    @Test
    public void insertAndSelectTableRoundTripACensusModel() {
        DbHandler db = db();
        tblPendingPosm posm = new tblPendingPosm();
        posm.tmrId = 1;
        posm.posmId = 3;
        posm.outletId = "104";
        posm.contracted = true;
        posm.note = "corner";
        assertTrue(db.insert(posm));
        // The filter arrays are paired by position, column name with value, and each matching row
        // is rebuilt as a tblPendingPosm.
        List<tblPendingPosm> rows = db.selectTable(tblPendingPosm.class, new String[]{"outletId"}, new String[]{"104"});
        assertEquals(1, rows.size());
        assertEquals(3, rows.get(0).posmId);
        assertTrue(rows.get(0).contracted);
        assertEquals("corner", rows.get(0).note);
    }

    @Test
    public void deleteTableEmptiesTheTable() {
        DbHandler db = db();
        db.InsertQuery("tbComment", new String[]{"CommentId", "CommentDescription"}, new String[]{"c1", "x"});
        // The row inserted just before proves the table was not already empty.
        db.DeleteTable("tbComment");
        assertEquals(0, db.sizeOfTable("tbComment"));
    }
}
