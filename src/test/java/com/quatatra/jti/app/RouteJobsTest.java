/*
 * Robolectric tests for the route menu, the route table that closes a range of visits, the comment
 * screen and the camera. Each test either fills the database as a driver with syncAsDriver or only
 * logs in with loginDriver. It then opens an activity, drives it with clicks, typed text, dialog
 * buttons and a simulated GPS, and reads tbVisitPush, tbRouteWorking, tbComment or tbImage. Parts
 * of closing a range run asynchronously, so waitFor polls for the reloaded range, the late GPS fix
 * or the disabled button. openViewRoute is the shared entry to the route table and returns only
 * once the range fields are filled.
 */
package com.quatatra.jti.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.LocationManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;

import com.quatatra.jti.app.Handler.DbHandler;
import com.quatatra.jti.app.Outlet.OutletActivity;
import com.quatatra.jti.app.census.NewOutletActivity1;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RouteJobsTest extends AppTestSupport {

    /** J14: the route menu opens its screens and signs out; Short Visit keeps three buttons. */
    @Test
    public void routeMenu() throws Exception {
        // Driver 1's route shows five buttons. Each click is checked against the next started
        // activity, and signing out finishes the route screen.
        syncAsDriver(1);
        RouteActivity route = open(RouteActivity.class);
        assertEquals(5, ((LinearLayout) route.findViewById(R.id.lin_route)).getChildCount());
        click(route, R.id.outlet_button);
        assertEquals(OutletActivity.class.getName(), nextName(route));
        click(route, R.id.addcomment_button2);
        assertEquals(CommentActivity.class.getName(), nextName(route));
        click(route, R.id.viewroute_button3);
        assertEquals(ViewRouteActivity.class.getName(), nextName(route));
        click(route, R.id.sginout_button4);
        assertTrue(route.isFinishing());

        // Syncing as driver 3 gives the Short Visit route, whose layout keeps three buttons with
        // View Route first.
        syncAsDriver(3);
        RouteActivity shortVisit = open(RouteActivity.class);
        LinearLayout buttons = shortVisit.findViewById(R.id.lin_route);
        assertEquals(3, buttons.getChildCount());
        assertEquals(R.id.viewroute_button3, buttons.getChildAt(0).getId());
    }

    /** J15: the table, a row's details, the range checks and closing into tbVisitPush and tbRouteWorking. */
    @Test
    public void viewRouteClosesARangeOfVisits() throws Exception {
        syncAsDriver(1);
        ViewRouteActivity view = openViewRoute();
        TableLayout table = view.findViewById(R.id.BodyTable);
        // The table has five rows, and clicking the row at index 1 shows an address dialog. On
        // this route type both range fields start at 1 and the reason row is hidden.
        assertEquals(5, table.getChildCount());
        table.getChildAt(1).performClick();
        assertEquals("Address is: Market street 1", latestDialogMessage());
        assertEquals("1", ((android.widget.EditText) view.findViewById(R.id.fromnumber_editText)).getText().toString());
        assertEquals("1", ((android.widget.EditText) view.findViewById(R.id.tonumber_editText1)).getText().toString());
        assertEquals(View.GONE, view.findViewById(R.id.lin_route_comment_reason).getVisibility());

        // an emptied field is refused by close, and set to the lowest open sequence when left
        android.widget.EditText from = view.findViewById(R.id.fromnumber_editText);
        type(view, R.id.fromnumber_editText, "");
        click(view, R.id.closeoutlet_button);
        assertEquals("'From Sequence' number should be less or equal to 'To Sequence' number.", toast());
        // Calling the focus listener directly with hasFocus false acts like leaving the field,
        // which refills it with 1.
        from.getOnFocusChangeListener().onFocusChange(from, false);
        assertEquals("1", from.getText().toString());

        type(view, R.id.fromnumber_editText, "3");
        type(view, R.id.tonumber_editText1, "2");
        click(view, R.id.closeoutlet_button);
        assertEquals("'From Sequence' number should be less or equal to 'To Sequence' number.", toast());

        type(view, R.id.fromnumber_editText, "1");
        type(view, R.id.tonumber_editText1, "1");
        // Down leaves To at 1 here, and Up raises it to 2, giving the range 1 to 2 for the next
        // close.
        click(view, R.id.down_button1);
        assertEquals("1", ((android.widget.EditText) view.findViewById(R.id.tonumber_editText1)).getText().toString());
        click(view, R.id.up_button1);
        assertEquals("2", ((android.widget.EditText) view.findViewById(R.id.tonumber_editText1)).getText().toString());
        type(view, R.id.visitposcomment_editText3, "Road works");
        gpsOff();
        click(view, R.id.closeoutlet_button);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // GPS is off: the prompt asks to switch it on and nothing closes
        assertTrue(latestDialogMessage().contains("GPS"));
        assertEquals(0, db().sizeOfTable("tbVisitPush"));

        // With a fix set, the same close writes the range 1 to 2. That gives two tbVisitPush rows
        // with status 2, the typed comment and latitude 33.51. No tbRouteWorking row is written,
        // because visits 3 and 4 are still open.
        setGps(33.51, 36.29);
        click(view, R.id.closeoutlet_button);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        DbHandler db = db();
        Cursor pushed = db.RowQuery("select VisitSequence, VisitStatus, VisitStatusComment, VisitGPSLattIn from tbVisitPush order by VisitSequence");
        assertEquals(2, pushed.getCount());
        // The cursor sits on its first row, which is sequence 1 because of the order by.
        assertEquals(2, pushed.getInt(1));
        assertEquals("Road works", pushed.getString(2));
        assertEquals("33.51", pushed.getString(3));
        assertEquals(0, db.sizeOfTable("tbRouteWorking"));
        // After the close, the screen reloads in the background and From moves to the lowest open
        // sequence, 3.
        waitFor("reloaded", () -> "3".equals(((android.widget.EditText) view.findViewById(R.id.fromnumber_editText)).getText().toString()));
        type(view, R.id.tonumber_editText1, "4");
        click(view, R.id.closeoutlet_button);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Closing 3 to 4 brings the pushed visits to four and, with every visit of the route
        // closed, records route 10 in tbRouteWorking.
        assertEquals(4, db.sizeOfTable("tbVisitPush"));
        assertEquals(10, db.RowQuery("select RouteId from tbRouteWorking").getInt(0));
        // nothing is left to close
        waitFor("closing disabled", () -> !view.findViewById(R.id.closeoutlet_button).isEnabled());
    }

    /** J15: a range closed before GPS has a fix gets the first fix; a visit recorded with its own keeps it. */
    @Test
    public void viewRouteFillsInALateFixOnlyWhereNoneWasRecorded() throws Exception {
        syncAsDriver(1);
        // Visit 2 is marked visited with its own latitude, 33.4, before the screen opens, so the
        // late fix must leave it unchanged.
        db().RowQuery("update tbVisit set VisitVisited = 1, VisitGPSLattIn = '33.4' where VisitRoute = 10 and VisitSequence = 2").close();
        LocationManager lm = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        // GPS is enabled but no location is set yet, so the range 1 to 3 closes without a fix and
        // sequence 1 is pushed with an empty latitude.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ViewRouteActivity view = openViewRoute();
        type(view, R.id.tonumber_editText1, "3");
        click(view, R.id.closeoutlet_button);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("", db().RowQuery("select VisitGPSLattIn from tbVisitPush where VisitSequence = 1").getString(0));
        // The first fix arrives after the close. waitFor polls until it is written into tbVisit
        // for sequence 1, and the pushed row for sequence 3 then carries it too.
        setGps(33.51, 36.29);
        waitFor("the late fix", () -> "33.51".equals(db().RowQuery("select VisitGPSLattIn from tbVisit where VisitRoute = 10 and VisitSequence = 1").getString(0)));
        assertEquals("33.51", db().RowQuery("select VisitGPSLattIn from tbVisitPush where VisitSequence = 3").getString(0));
        assertEquals("33.4", db().RowQuery("select VisitGPSLattIn from tbVisit where VisitRoute = 10 and VisitSequence = 2").getString(0));
    }

    /** J15: on a Short Visit route a reason from tblRouteCommentReason replaces the comment. */
    @Test
    public void shortVisitClosesWithAReason() throws Exception {
        syncAsDriver(3);
        setGps(33.5, 36.3);
        ViewRouteActivity view = openViewRoute();
        // On this route type, typing To shows the reason row in place of the comment row. Of the
        // four spinner entries, index 2 is stored as the comment "Outlet moved", and the close
        // records route 30.
        type(view, R.id.tonumber_editText1, "2");
        assertEquals(View.VISIBLE, view.findViewById(R.id.lin_route_comment_reason).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.lin_comment).getVisibility());
        Spinner reasons = view.findViewById(R.id.route_reason);
        assertEquals(4, reasons.getAdapter().getCount());
        reasons.setSelection(2);
        idle();
        click(view, R.id.closeoutlet_button);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Outlet moved", db().RowQuery("select VisitStatusComment from tbVisitPush").getString(0));
        assertEquals(30, db().RowQuery("select RouteId from tbRouteWorking").getInt(0));
    }

    /**
     * Opens ViewRouteActivity and waits until From has text, because the range is filled after the
     * activity starts. Tests read or type into the fields only after that.
     */
    private ViewRouteActivity openViewRoute() throws InterruptedException {
        ViewRouteActivity view = open(ViewRouteActivity.class);
        waitFor("range", () -> ((android.widget.EditText) view.findViewById(R.id.fromnumber_editText)).getText().length() > 0);
        return view;
    }

    /** J16: a comment is stored (an empty one refused); new outlet and camera open. */
    @Test
    public void commentScreen() throws Exception {
        loginDriver(1);
        CommentActivity comment = open(CommentActivity.class);
        // An empty comment is refused with a toast, and the typed one is stored with driver id 1.
        click(comment, R.id.addcomment_button);
        assertEquals("You can't send empty comment", toast());
        type(comment, R.id.comment_edittext, "Outlet 103 wants more stock");
        click(comment, R.id.addcomment_button);
        Cursor row = db().RowQuery("select CommentDriver, CommentDescription from tbComment");
        assertEquals(1, row.getInt(0));
        assertEquals("Outlet 103 wants more stock", row.getString(1));
        click(comment, R.id.newoutlet_button);
        // The new-outlet intent carries the signed-in user, which UserSession.getUser reads back
        // with driver id 1.
        Intent census = shadowOf(comment).getNextStartedActivity();
        assertEquals(NewOutletActivity1.class.getName(), census.getComponent().getClassName());
        assertEquals(1, com.quatatra.jti.app.census.models.UserSession.getUser(census).getDriverId());
        click(comment, R.id.camera_button);
        assertEquals(CameraActivity.class.getName(), nextName(comment));
    }

    /** J17: the photo and comment become a JPEG under JTI/Camera_images and a tbImage row. */
    @Test
    public void cameraStoresThePhoto() throws Exception {
        loginDriver(1);
        installCamera();
        // OutletId is static, so setting it before the screen opens gives the stored image outlet
        // 102.
        OutletActivity.OutletId = 102;
        CameraActivity camera = open(CameraActivity.class);
        // Sending before any photo is captured stores nothing.
        click(camera, R.id.camerasend_button2);
        assertEquals(0, db().sizeOfTable("tbImage"));
        click(camera, R.id.cameracapture_button3);
        takePhoto(camera, Color.RED);
        type(camera, R.id.cameracomment_editText, "New shelf");
        click(camera, R.id.camerasend_button2);
        assertTrue(camera.isFinishing());
        Cursor image = db().RowQuery("select ImageComment, ImageOutlet, ImagePath, ImageDriver, ImageByte from tbImage");
        assertEquals("New shelf", image.getString(0));
        assertEquals(102, image.getInt(1));
        assertEquals(1, image.getInt(3));
        // The path must be a file under JTI/Camera_images whose name starts with D1_. The stored
        // blob must decode to an image 40 pixels wide.
        File file = new File(image.getString(2));
        assertTrue(file.getPath(), file.isFile() && file.getPath().contains("JTI/Camera_images/D1_"));
        assertEquals(40, BitmapFactory.decodeByteArray(image.getBlob(4), 0, image.getBlob(4).length).getWidth());
    }
}
