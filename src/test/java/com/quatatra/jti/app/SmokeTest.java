package com.quatatra.jti.app;

import android.database.Cursor;

import com.quatatra.jti.app.Handler.DbHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Robolectric;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void dbAndSplash() throws Exception {
        DbHandler db = new DbHandler(RuntimeEnvironment.getApplication());
        db.create();
        assertTrue(db.open());
        Cursor c = db.RowQuery("select * from ServerAddress");
        assertEquals("127.0.0.1", c.getString(0));
        Robolectric.buildActivity(SplashActivity.class).setup();
    }
}
