/*
 * Start-up screen that shows the current year and app version, starts the sending and background
 * services, steps a progress bar on a worker thread and loads global options. The enter button is
 * enabled after the bar's ten steps. Pressing it prepares the local database and external-storage
 * folders, starts a logcat capture into a log file, and opens the login screen. The logcat child
 * process is kept in a static field, so one capture is shared by instances of this class and its
 * subclasses, and the onDestroy of any of them stops it.
 */
package com.quatatra.jti.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quatatra.jti.app.Handler.DbHandler;
import com.quatatra.jti.app.Handler.FileHandler;
import com.quatatra.jti.app.Handler.GlobalOptionsHandler;
import com.quatatra.jti.app.Services.SendingOCIntentService;
import com.quatatra.jti.app.census.utils.Utils;

import java.io.IOException;
import java.util.Calendar;

public class MainActivity extends AppCompatActivity {

    public static boolean test=false;
    ProgressBar progressBar;
    /**
     * Created on the main thread while the activity is constructed, so runnables posted from the
     * worker thread run on the UI thread, where the progress bar and button may be touched.
     */
    Handler handler = new Handler();
    /**
     * Static so it outlives the activity instance; null means no capture is running and the next
     * enter press starts one.
     */
    static java.lang.Process process = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        TextView l_copyright = (TextView) findViewById(R.id.l_copyright);
        l_copyright.setText(String.format("Copyrights %s", year));

        // Started on every creation, whereas BackgroundService is started only when its IS_RUNING
        // flag is false.
        SendingOCIntentService.start(this);

        if (!BackgroundService.IS_RUNING)
            BackgroundService.start(this);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        final Button enter_button = (Button) findViewById(R.id.enter_button);
        TextView versioningTextView = (TextView) findViewById(R.id.tv_version);
        versioningTextView.setText(Utils.getVersionName(this));

        progressBar.setProgress(0);
        Thread thread = new Thread() {
            @Override
            public void run() {

                // Ten steps of 10 with 250 ms sleeps take the bar from 0 to 100 in about 2.5 s; an
                // interrupt only cuts one sleep short and the loop goes on.
                for (int i = 0; i < 10; i++) {

                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                            progressBar.setProgress(progressBar.getProgress() + 10);
                        }
                    });

                    try {
                        Thread.sleep(250);
                    } catch (InterruptedException e) {

                    }
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        enter_button.setEnabled(true);

                    }
                });
            }
        };

        thread.start();
        enter_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                DbHandler db = new DbHandler(getApplicationContext());
                try {
                    // A failure is rethrown as an Error, which nothing here catches, so the app
                    // stops.
                    db.create();
                } catch (IOException ioe) {
                    throw new Error("Unable to create database");
                }
                FileHandler fileHandler= new FileHandler();
                fileHandler.createFolderIfNotExistOnExternalSorage("/JTI");
                fileHandler.createFolderIfNotExistOnExternalSorage("/JTI/Cigarette_images");
                fileHandler.createFolderIfNotExistOnExternalSorage("/JTI/Camera_images");
                fileHandler.createFolderIfNotExistOnExternalSorage("/JTI/DataBases");
                fileHandler.createFolderIfNotExistOnExternalSorage("/JTI/DataBases/Import");
                fileHandler.createFolderIfNotExistOnExternalSorage("/JTI/DataBases/Export");

                fileHandler.CopyFolderFromInternalToExternal(MainActivity.this,"Cigarette_images","/JTI/Cigarette_images");
                //create logs folder on external sdcard
                fileHandler.createFolderIfNotExistOnExternalSorage("/JTI/Logs");
                // Keeps repeated enter presses from starting a second capture while the static
                // process is set.
                if (process == null) {

                    // kill all processes generating logs before starting a new one
                    try {
                        // Any logcat left from an earlier capture is killed first; if killall
                        // cannot be run, the IOException is ignored and start-up continues.
                        Runtime.getRuntime().exec(
                                new String[] {"killall", "logcat"});

                    } catch ( IOException e) {
                        // nothing to see here
                    }
                    try {
                        // The buffer is cleared so the file holds only entries logged from now on;
                        // the capture writes ActivityManager at warning level or above and every
                        // other tag at error level or above, with timestamps.
                        Runtime.getRuntime().exec(
                                new String[] {"logcat", "-c"});
                        String logfilePath = Environment.getExternalStorageDirectory() + "/JTI/Logs/Log.txt";

                        String[] createcmd = {
                                "logcat",
                                "-f",
                                logfilePath,
                                "-v",
                                "time",
                                "ActivityManager:W",
                                "*:E"
                        };
                        // If starting the capture fails, process stays null, so the next enter
                        // press tries again.
                        process = Runtime.getRuntime().exec(createcmd);

                    } catch ( IOException e) {

                        e.printStackTrace();
                    }
                }
                Intent intent = new Intent(view.getContext(), LoginActivity.class);
                startActivity(intent);
            }
        });
        try {
            // A failure loading options is shown as a toast and logged, and creation still
            // completes.
            GlobalOptionsHandler.GetGlobalOptions(this);
        } catch (Exception ex) {
            Toast.makeText(this, ex.toString(), Toast.LENGTH_LONG).show();
            Log.i("->TMR: ", "Exception from GetGlobalOptions in MainAct.");
        }
    }

    /**
     * Left empty so the back key does nothing here or in subclasses that do not override it.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onPause() {
        super.onPause();


    }

    @Override
    protected void onDestroy() {
        //stop the logcat process if it was started
        try {
            // Logged at error level, so it passes the capture's *:E filter while the process is
            // still running.
            Log.e("ExitLog","Date");
            if (process != null)
            {
                process.destroy();
                // Reset so a later enter press starts a fresh capture.
                process = null;

            }
        } catch (Exception e) {

        }
        super.onDestroy();
    }
}
