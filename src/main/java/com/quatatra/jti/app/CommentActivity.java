/*
 * Lets a driver save free-text comments into tbComment, and opens the new-outlet census flow or
 * the camera screen. Several comments can be saved in one visit, because the text box is cleared
 * after each insert. Back presses are swallowed, so the screen is left through the close button.
 */
package com.quatatra.jti.app;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.quatatra.jti.app.Handler.DbHandler;
import com.quatatra.jti.app.census.NewOutletActivity1;
import com.quatatra.jti.app.census.models.UserSession;
import com.quatatra.jti.app.census.models.datebase.tbDriver;

public class CommentActivity extends MainActivity {

    EditText comment_edittext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);

        comment_edittext = (EditText) findViewById(R.id.comment_edittext);

        // One handler serves the whole screen; db.open() is called on each add click before
        // anything is written.
        final DbHandler db = new DbHandler(getApplicationContext());

        Button add_button = (Button) findViewById(R.id.addcomment_button);
        add_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String datetime = "";
                String CommentDescription = comment_edittext.getText().toString();
                // Empty text is rejected with a toast, but text made only of spaces passes this
                // check.
                if(CommentDescription.length()<=0){
                    Toast.makeText(CommentActivity.this,"You can't send empty comment",Toast.LENGTH_LONG).show();
                }
                else if (db.open()) {

                    // The id joins the driver and the time: driver 7 gives "D7D" followed by the
                    // 14-digit yyyyMMddHHmmss stamp, so two comments from the same driver in the
                    // same second get the same id.
                    String CommentId = "D" + LoginActivity.Driver.DriverId + "D" + db.getDateTime("yyyyMMddHHmmss");
                    int CommentDriver = LoginActivity.Driver.DriverId;
                    String CommentDate = db.getDateTime();

                    ContentValues initialValues = new ContentValues();
                    initialValues.put("CommentId", CommentId);
                    initialValues.put("CommentDriver", CommentDriver);
                    initialValues.put("CommentDate", CommentDate);
                    initialValues.put("CommentDescription", CommentDescription);
                    db.InsertQuery("tbComment", initialValues);
                    // Clearing the box stops a second tap from storing the same text again.
                    comment_edittext.setText("");

                    // This timestamp only feeds the warning log below and is not stored.
                    datetime = db.getDateTime();

                    Log.w("CommentActivity:date",datetime);

                }
            }
        });

        Button newoutlet_button = (Button) findViewById(R.id.newoutlet_button);
        newoutlet_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), NewOutletActivity1.class);
                // The census screen gets a fresh UserSession whose tbDriver carries only the
                // DriverId copied from the logged-in driver, passed as the EXTRA_USER extra.
                UserSession user = new UserSession();
                tbDriver tmpDriver = new tbDriver();
                tmpDriver.DriverId = LoginActivity.Driver.DriverId;
                user.setDriver(tmpDriver);
                intent.putExtra("EXTRA_USER", user);
                startActivityForResult(intent, 0);
            }
        });

        Button camera_button = (Button) findViewById(R.id.camera_button);
        camera_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), CameraActivity.class);
                startActivityForResult(intent, 0);
            }
        });

        Button close_button = (Button) findViewById(R.id.close_button);
        close_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent data = new Intent();
                // The close button always returns RESULT_OK with an intent that carries no extras.
                setResult(RESULT_OK, data);
                finish();
            }
        });


    }

    /**
     * The empty body means the back key has no effect on this screen.
     */
    @Override
    public void onBackPressed() {
        //nothing happen on back click
    }
}
