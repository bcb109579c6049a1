/*
 * Robolectric tests for start-up. One walks a fresh install from Splash through Main to Login,
 * checking the Firebase settings, Main's labels and progress, the started background service, the
 * copied database and the external JTI folders. The other checks the crash handler installed at
 * application start and the chooser intent it starts with the trace.
 */
package com.quatatra.jti.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;
import com.quatatra.jti.app.Handler.DbHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Calendar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestSupport {

    /** J1: Splash opens Main; Enter copies the database, makes the folders and opens Login. */
    @Test
    public void splashMainEnterLogin() throws Exception {
        // Deleting the database first lets the Enter step show that it is copied in again.
        new DbHandler(app).close();
        app.deleteDatabase(DbHandler.DB_NAME);
        Activity splash = open(SplashActivity.class);
        // Firebase starts from the app's own settings
        assertEquals("field-sales-placeholder", FirebaseApp.getInstance().getOptions().getProjectId());
        Activity main = follow(splash);
        assertTrue(main instanceof MainActivity);
        assertEquals("Copyrights " + Calendar.getInstance().get(Calendar.YEAR),
                ((TextView) main.findViewById(R.id.l_copyright)).getText().toString());
        assertEquals("1.0", ((TextView) main.findViewById(R.id.tv_version)).getText().toString());
        Button enter = main.findViewById(R.id.enter_button);
        // Enter stays disabled until loading completes, and by then the progress bar reads 100.
        assertFalse(enter.isEnabled());
        waitFor("Enter enabled", enter::isEnabled);
        assertEquals(100, ((ProgressBar) main.findViewById(R.id.progressBar)).getProgress());
        // By this point Main has started a service.
        Intent background = shadowOf(app).getNextStartedService();
        assertNotNull(background);

        pressEnter(main);
        assertTrue(app.getDatabasePath(DbHandler.DB_NAME).exists());
        File jti = new File(Environment.getExternalStorageDirectory(), "JTI");
        // Each folder name is passed as the failure message, so a failing check names the missing
        // folder.
        for (String folder : new String[]{"Cigarette_images", "Camera_images", "DataBases/Import", "DataBases/Export", "Logs"})
            assertTrue(folder, new File(jti, folder).isDirectory());
        assertTrue(new File(jti, "Cigarette_images/Empty.jpg").isFile());
        Activity login = follow(main);
        assertTrue(login instanceof LoginActivity);
        assertTrue(((Button) login.findViewById(R.id.login_button)).isShown());
    }

    /** J2: the crash handler the application installs offers the stack trace by e-mail. */
    @Test
    public void crashHandlerOffersTheTraceByEmail() {
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertEquals("com.rohitss.uceh.UCEHandler", handler.getClass().getName());
        // The installed handler is removed, and a fresh one is built and called directly with an
        // IllegalStateException.
        Thread.setDefaultUncaughtExceptionHandler(null);
        new com.rohitss.uceh.UCEHandler.Builder(app).addCommaSeparatedEmailAddresses("a@mail.example, b@mail.example").build()
                .uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        Intent chooser = shadowOf(app).getNextStartedActivity();
        // The chooser wraps the e-mail intent in EXTRA_INTENT. The test checks its SENDTO action,
        // the comma-separated addresses split into two, and the trace in the text.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertArrayEquals(new String[]{"a@mail.example", "b@mail.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("IllegalStateException: boom"));
    }
}
