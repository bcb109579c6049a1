/*
 * Drives LoginActivity and AdminActivity through their widgets against the fake server from
 * AppTestSupport. Driver login is checked against the local driver table and remembered across
 * openings. Admin login and closing the app depend on the server's AdminUser rows, and those
 * checks run on a worker that shows a ProgressDialog. adminChecksDone blocks until that work is
 * over, so a test's checks cannot leak into the next test. The remaining tests cover the
 * server-address form, choosing a driver from the server's list, database export and import, and
 * rebuilding the request tables.
 */
package com.quatatra.jti.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.quatatra.jti.app.Handler.DbHandler;
import com.quatatra.jti.app.Handler.GlobalOptionsHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginAdminTest extends AppTestSupport {

    /**
     * The helper fills the form without pressing anything, so each test chooses which button to
     * click; passing true for admin takes the server-checked path.
     */
    private LoginActivity login(String user, String password, boolean admin) {
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.username_editText, user);
        type(login, R.id.password_editText, password);
        ((android.widget.CheckBox) login.findViewById(R.id.admin_checkBox)).setChecked(admin);
        return login;
    }

    /**
     * Waits for the admin check's worker to close its waiting dialog, its last step, so that
     * nothing of it is left to run in a later test.
     */
    private static void adminChecksDone(int checks) throws InterruptedException {
        // ShadowDialog keeps every dialog shown so far in the test, so the count is cumulative.
        // After two admin clicks the caller passes 2, and the wait ends only when two progress
        // dialogs exist and none is still showing; a single showing dialog returns false at once.
        waitFor("admin check " + checks, () -> {
            int shown = 0;
            for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs())
                if (d instanceof android.app.ProgressDialog) {
                    if (d.isShowing())
                        return false;
                    shown++;
                }
            return shown == checks;
        });
    }

    /** J3: empty field, wrong password, then a good login that is remembered. */
    @Test
    public void driverLoginChecksTbDriverAndIsRemembered() {
        loginDriver(1);
        // Clearing the static driver makes the outcome depend on this screen rather than on state
        // left over from loginDriver.
        LoginActivity.Driver = null;
        LoginActivity login = login("sami", "", false);
        // With the password empty, the login is refused before any lookup happens.
        click(login, R.id.login_button);
        assertEquals("Please fill both username and password fields", toast());
        type(login, R.id.password_editText, "bad");
        click(login, R.id.login_button);
        assertEquals("Wrong Username or Password", toast());
        type(login, R.id.password_editText, "1234");
        click(login, R.id.login_button);
        assertEquals("Welcome Sami", toast());
        assertEquals(DriverActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // This reads back what the successful login stored, which is what lets a later opening
        // skip the form.
        assertEquals("Sami", com.Util.GlobalHelper.loadLoggedInDriver(app).DriverName);

        // The static field is cleared again, so the automatic jump below has to come from stored
        // login data, not from memory.
        LoginActivity.Driver = null;
        LoginActivity again = open(LoginActivity.class);
        assertEquals(DriverActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        // Opening the screen also restores the static Driver from storage.
        assertEquals("Sami", LoginActivity.Driver.DriverName);
    }

    /** J4: the admin server decides; success opens AdminActivity. */
    @Test
    public void adminLoginAsksTheAdminServer() throws Exception {
        JsonObject user = new JsonObject();
        user.addProperty("UserName", "field admin");
        user.addProperty("Password", "r&d+2026#");
        server.add("AdminUser", user);
        LoginActivity login = login("field admin", "wrong", true);
        click(login, R.id.login_button);
        // The refusal arrives from the worker after the server answers, hence the wait instead of
        // a direct toast check.
        waitFor("refusal", () -> "Wrong UserName Or Password".equals(toast()));
        // The first check must be over before the second click, so that its dialog is not counted
        // as the second one.
        adminChecksDone(1);
        type(login, R.id.password_editText, "r&d+2026#");
        click(login, R.id.login_button);
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below can
        // still read it.
        waitFor("admin screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        adminChecksDone(2);
        assertEquals(AdminActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    /** J5: closing needs the admin box and an admin login. */
    @Test
    public void closeNeedsAnAdminLogin() throws Exception {
        LoginActivity login = login("admin", "admin123", false);
        // With the admin box unchecked, closing is refused locally, without asking the server.
        click(login, R.id.close_button);
        assertEquals("You need to be an administrator in order to close the app", toast());
        ((android.widget.CheckBox) login.findViewById(R.id.admin_checkBox)).setChecked(true);
        click(login, R.id.close_button);
        // The activity only starts finishing after the server accepts the admin, and it then sends
        // a HOME intent.
        waitFor("home", login::isFinishing);
        adminChecksDone(1);
        assertTrue(shadowOf(login).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    /** J6: the server address is shown, checked and rewritten. */
    @Test
    public void adminChangesTheServerAddress() {
        AdminActivity admin = open(AdminActivity.class);
        assertEquals("127.0.0.1", ((android.widget.EditText) admin.findViewById(R.id.adminip_edittext)).getText().toString());
        assertEquals(String.valueOf(server.port()), ((android.widget.EditText) admin.findViewById(R.id.adminport_edittext)).getText().toString());
        // Only three dotted parts are given, so the address check refuses it.
        type(admin, R.id.adminip_edittext, "127.0.0");
        click(admin, R.id.admindbchangeip_button);
        assertEquals("Ip in Wrong Form", toast());
        type(admin, R.id.adminip_edittext, "127.0.0.1");
        type(admin, R.id.adminport_edittext, "");
        click(admin, R.id.admindbchangeip_button);
        // An empty port gets the same range message as an out-of-range one.
        assertEquals("Port Should be between 0 and 65535", toast());
        type(admin, R.id.adminport_edittext, "70000");
        click(admin, R.id.admindbchangeip_button);
        assertEquals("Port Should be between 0 and 65535", toast());
        // Neither refused attempt has touched the stored port.
        assertEquals(String.valueOf(server.port()), db().RowQuery("select Port from ServerAddress").getString(0));
        type(admin, R.id.adminport_edittext, "9811");
        click(admin, R.id.admindbchangeip_button);
        assertTrue(org.robolectric.shadows.ShadowToast.showedToast("Server Address has been changed successfully"));
        // A valid change rewrites the single ServerAddress row rather than adding a second one,
        // and rebuilds PublicIP from the address and port.
        assertEquals("9811", db().RowQuery("select Port from ServerAddress").getString(0));
        assertEquals(1, db().sizeOfTable("ServerAddress"));
        assertEquals("http://127.0.0.1:9811", GlobalOptionsHandler.PublicIP);
    }

    /** J7: GetDrivers fills the spinner; select stores the driver, who can then log in. */
    @Test
    public void adminSelectsADriverWhoCanThenLogIn() throws Exception {
        AdminActivity admin = open(AdminActivity.class);
        Spinner spinner = admin.findViewById(R.id.spinner);
        // The adapter is set only once the driver list arrives from the server, so null means it
        // is still loading.
        waitFor("drivers", () -> spinner.getAdapter() != null);
        assertEquals(3, spinner.getAdapter().getCount());
        spinner.setSelection(1);
        click(admin, R.id.button);
        // Saving the selected driver is what lets that driver log in locally below, with no server
        // lookup.
        assertEquals("Rami is added successfully", toast());
        // follow returns the activity the admin screen just started, here the login screen.
        Activity login = follow(admin);
        type(login, R.id.username_editText, "rami");
        type(login, R.id.password_editText, "5678");
        click(login, R.id.login_button);
        assertEquals("Welcome Rami", toast());
    }

    /** J8: export, import (missing file refused) and re-creating the request tables. */
    @Test
    public void adminExportsImportsAndRecreatesTables() throws Exception {
        File export = new File(Environment.getExternalStorageDirectory(), "JTI/DataBases/Export");
        File importDir = new File(Environment.getExternalStorageDirectory(), "JTI/DataBases/Import");
        AdminActivity admin = open(AdminActivity.class);
        // with no export folder nothing is written, and no location is claimed
        click(admin, R.id.admindbexport_button);
        assertEquals("DB Backup Location:\n", toast());
        // a missing import file leaves the live database in place
        try {
            // A missing file throws FileNotFoundException, and the ServerAddress check below shows
            // the live database survived it.
            db().ImportDb("JTI/DataBases/Import/" + DbHandler.DB_NAME + ".db");
            fail("nothing to import");
        } catch (java.io.FileNotFoundException expected) {
        }
        assertEquals(1, db().sizeOfTable("ServerAddress"));
        export.mkdirs();
        importDir.mkdirs();
        // Once the folders exist, the export writes exactly one file, and the toast names its
        // path.
        click(admin, R.id.admindbexport_button);
        File[] exported = export.listFiles();
        assertEquals(1, exported.length);
        assertTrue(toast().contains("JTI/DataBases/Export/" + exported[0].getName()));

        click(admin, R.id.admindbimport_button);
        // The import button looks for a fixed file name in the Import folder and reports that it
        // is missing instead of throwing.
        assertEquals("DB to import doesn't exist in JTI/DataBases/Import/Winston.db", toast());
        // This row is added after the export, so its absence after the import shows that the whole
        // database was replaced.
        db().InsertQuery("tbComment", new String[]{"CommentId"}, new String[]{"after export"});
        File importFile = new File(importDir, "Winston.db");
        Files.copy(exported[0].toPath(), importFile.toPath());
        click(admin, R.id.admindbimport_button);
        assertEquals("DB Import Success", toast());
        // A successful import consumes its source file.
        assertFalse(importFile.exists());
        assertEquals(0, db().sizeOfTable("tbComment"));

        db().InsertQuery("tblPendingPosm", new String[]{"tmrId"}, new String[]{"1"});
        // The pending row inserted just before is gone afterwards, showing the table is recreated
        // empty.
        clickHandler(admin, "Drop new tables");
        assertEquals("Done!", toast());
        assertEquals(0, db().sizeOfTable("tblPendingPosm"));
    }
}
