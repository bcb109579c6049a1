/*
 * Drives the start screens in order and, for each one, measures and lays out the whole window at
 * an exact 480 by 800 pixels. show draws the window into a bitmap and saves it, then prints the
 * texts that collect gathers. collect walks the view tree depth first, skipping hidden branches.
 */
package com.quatatra.jti.app;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.quatatra.jti.app.Handler.DbHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start of the app under Robolectric, its host here (README: mvn -B test -Dtest=StartExample):
 * Splash, Main, Enter once it is enabled, Login. Prints each screen's visible texts and writes a
 * PNG of each under target/start/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample extends AppTestSupport {

    @Test
    public void start() throws Exception {
        // Closing a handler and deleting the database file makes the run start from an empty
        // install.
        new DbHandler(app).close();
        app.deleteDatabase(DbHandler.DB_NAME);
        Activity splash = open(SplashActivity.class);
        show(splash);
        Activity main = follow(splash);
        Button enter = main.findViewById(R.id.enter_button);
        // Main is drawn only after Enter is enabled, so the picture shows the loaded state.
        waitFor("Enter enabled", enter::isEnabled);
        show(main);
        pressEnter(main);
        show(follow(main));
    }

    /**
     * Draws the laid-out window into an ARGB_8888 bitmap and writes it as a PNG at quality 100,
     * named after the activity's simple class name. It creates target/start if needed, then prints
     * the collected texts next to the file path.
     */
    private static void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/start/" + activity.getClass().getSimpleName() + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("== " + activity.getClass().getSimpleName() + " (" + out + "):" + texts);
    }

    /**
     * Appends each visible TextView's text, marked " (disabled)" when the view is disabled, or its
     * hint followed by " ..." when the text is empty. A view that is not VISIBLE is skipped
     * together with all its children, because the return comes before the recursion.
     */
    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.append(" [").append(((TextView) view).getText()).append(view.isEnabled() ? "" : " (disabled)").append(']');
        else if (view instanceof TextView && ((TextView) view).getHint() != null)
            texts.append(" [").append(((TextView) view).getHint()).append(" ...]");
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), texts);
    }
}
