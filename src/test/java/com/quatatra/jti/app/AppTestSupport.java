package com.quatatra.jti.app;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.quatatra.jti.app.DataBase.Driver;
import com.quatatra.jti.app.Handler.DbHandler;
import com.quatatra.jti.app.Handler.GlobalOptionsHandler;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.server.ApiServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared set-up of the app's tests: the replacement server in-process, the database asset
 * copied as MainActivity's Enter copies it, and both server addresses pointed at the server.
 */
public abstract class AppTestSupport {

    protected ApiServer server;
    protected Application app;

    @Before
    public void startServerAndDatabase() throws Exception {
        app = RuntimeEnvironment.getApplication();
        LoginActivity.Driver = null;
        com.quatatra.jti.app.Outlet.BarcodeActivity.isNfcScanned = false;
        com.quatatra.jti.app.Outlet.PosActivity.posExsited = false;
        com.google.firebase.FirebaseApp.clearInstancesForTest();
        new DbHandler(app).close();
        server = ApiServer.fromDataFile().start(0);
        DbHandler db = new DbHandler(app);
        db.create();
        db.open();
        db.update("ServerAddress", new String[]{"Port"}, new String[]{String.valueOf(server.port())}, "Ip", "127.0.0.1");
        GlobalOptionsHandler.PublicIP = serverUrl();
        GlobalOptionsHandler.AdminServer = serverUrl();
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void stopServer() {
        new DbHandler(app).close();
        server.stop();
    }

    protected String serverUrl() {
        return "http://127.0.0.1:" + server.port();
    }

    protected DbHandler db() {
        DbHandler db = new DbHandler(app);
        db.open();
        return db;
    }

    /** Stores the server's driver in tbDriver as AdminActivity's select button does, and logs it in. */
    protected Driver loginDriver(int driverId) {
        DbHandler db = db();
        for (Driver d : new com.quatatra.jti.app.Handler.ApiHandler(app).GetDrivers()) {
            if (d.DriverId != driverId)
                continue;
            db.DeleteQuery("tbDriver", null);
            ContentValues cv = new ContentValues();
            cv.put("DriverId", d.DriverId);
            cv.put("DriverName", d.DriverName);
            cv.put("DriverUsername", d.DriverUsername);
            cv.put("DriverPassword", d.DriverPassword);
            cv.put("DriverZone", d.DriverZone);
            cv.put("DriverCar", d.DriverCar);
            cv.put("DriverIsActive", d.DriverIsActive);
            for (String c : new String[]{"DriverShirtSize", "DriverPantSize", "DriverOvercoatsize", "DriverShoeSize"})
                cv.put(c, 0);
            db.InsertQuery("tbDriver", cv);
            LoginActivity.Driver = db.getDriver(d.DriverUsername, d.DriverPassword);
            return LoginActivity.Driver;
        }
        throw new AssertionError("no driver " + driverId);
    }

    /** Opens the driver home and waits until its start-up load has finished. */
    protected DriverActivity openDriverHome() throws InterruptedException {
        final DriverActivity home = open(DriverActivity.class);
        waitFor("driver home loaded", () -> home.findViewById(R.id.driversynchronize_button2).isEnabled() || home.isFinishing());
        return home;
    }

    /** J10 as the driver does it: Synchronize, Yes, and wait for the result dialog. */
    protected DriverActivity syncAsDriver(int driverId) throws InterruptedException {
        loginDriver(driverId);
        return synchronize(openDriverHome());
    }

    /** Synchronize and Yes on a driver home that is open, then the wait for the result dialog. */
    protected static DriverActivity synchronize(DriverActivity home) throws InterruptedException {
        click(home, R.id.driversynchronize_button2);
        android.app.AlertDialog ask = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ask.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("sync result", () -> {
            android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            return d != ask && d instanceof android.app.AlertDialog && d.isShowing()
                    && String.valueOf(shadowOf((android.app.AlertDialog) d).getTitle()).equals("Sync Completed");
        });
        return home;
    }

    protected static String latestDialogMessage() {
        android.app.AlertDialog d = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return d == null ? null : String.valueOf(shadowOf(d).getMessage());
    }

    protected static void clickDialogButton(int which) {
        android.app.AlertDialog d = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        d.getButton(which).performClick();
        idle();
    }

    /** Chooses a row of the picker dialog that is showing and confirms it. */
    protected static void pick(int row) {
        android.app.AlertDialog d = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        shadowOf(d.getListView()).performItemClick(row);
        d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Confirms the date picker that is showing (today). */
    protected static void pickToday() {
        android.app.DatePickerDialog d = (android.app.DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Answers an NfcScanActivity the activity started with the text of a tag. */
    protected static void scanTag(Activity from, String text) {
        NfcScanActivity scan = Robolectric.buildActivity(NfcScanActivity.class, tagIntent(NfcScanActivity.class, text)).setup().get();
        answer(from, scan);
    }

    /**
     * Presses Enter with the phone's log capture already running (the host's part: this machine
     * keeps no phone log), so that Enter runs no logcat or killall here.
     */
    protected static void pressEnter(Activity main) {
        MainActivity.process = new Process() {
            public java.io.OutputStream getOutputStream() { return java.io.OutputStream.nullOutputStream(); }
            public java.io.InputStream getInputStream() { return java.io.InputStream.nullInputStream(); }
            public java.io.InputStream getErrorStream() { return java.io.InputStream.nullInputStream(); }
            public int waitFor() { return 0; }
            public int exitValue() { return 0; }
            public void destroy() { }
        };
        main.findViewById(R.id.enter_button).performClick();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Idles the main looper until the condition holds (worker threads post back to it). */
    protected static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            idle();
            Thread.sleep(20);
        }
        idle();
    }

    protected static <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller.get();
    }

    /**
     * Destroys the screens as the system does once they are left, then waits for LoginActivity1's
     * uploader: it sees its screen destroyed only after the pass it is in, and left running it
     * would upload and delete the rows of a later test.
     */
    protected static void destroyAndAwaitUploaders(Iterable<? extends ActivityController<?>> screens) throws InterruptedException {
        for (ActivityController<?> screen : screens)
            screen.destroy();
        for (Thread thread : Thread.getAllStackTraces().keySet())
            for (StackTraceElement frame : thread.getStackTrace())
                if (frame.getClassName().startsWith(LoginActivity1.class.getName() + "$")) {
                    thread.join(60000);
                    break;
                }
    }

    /** Builds the activity that the given one started last, as the system would. */
    protected static Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started from " + from.getClass().getSimpleName(), next != null);
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            return open(type, next);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue("no view " + id, view != null);
        view.performClick();
        idle();
    }

    /** Clicks the visible view with that text: the buttons whose layout names an onClick handler. */
    protected static void clickHandler(Activity activity, String text) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view instanceof android.widget.Button && ((TextView) view).getText().toString().equals(text)) {
                view.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no button says " + text);
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** A camera app the system can resolve ACTION_IMAGE_CAPTURE to (the host's part). */
    protected void installCamera() {
        android.content.pm.ResolveInfo camera = new android.content.pm.ResolveInfo();
        camera.activityInfo = new android.content.pm.ActivityInfo();
        camera.activityInfo.packageName = "camera.example";
        camera.activityInfo.name = "camera.example.Capture";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    /** Answers the camera intent the activity started with a photo, as a camera app would. */
    protected static void takePhoto(Activity activity, int color) {
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertTrue(android.provider.MediaStore.ACTION_IMAGE_CAPTURE.equals(capture.getAction()));
        android.graphics.Bitmap photo = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
        photo.eraseColor(color);
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        idle();
    }

    /** The intent the system delivers when a tag with this text is held to the phone. */
    protected static Intent tagIntent(Class<?> to, String text) {
        android.nfc.NdefMessage message = new android.nfc.NdefMessage(android.nfc.NdefRecord.createTextRecord("en", text));
        return new Intent(RuntimeEnvironment.getApplication(), to).setAction(android.nfc.NfcAdapter.ACTION_NDEF_DISCOVERED)
                .putExtra(android.nfc.NfcAdapter.EXTRA_NDEF_MESSAGES, new android.os.Parcelable[]{message});
    }

    /** Hands the result of the activity this one started last back to it. */
    protected static void answer(Activity from, Activity started) {
        org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
        shadowOf(from).receiveResult(request.intent, shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
        idle();
    }

    /** The first view of that type in the tree, depth first. */
    protected static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view))
            return type.cast(view);
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                T found = find(((android.view.ViewGroup) view).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }

    protected static String nextName(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    protected void gpsOff() {
        LocationManager lm = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
    }

    protected void setGps(double lat, double lng) {
        LocationManager lm = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        shadowOf(lm).simulateLocation(location);
    }
}
