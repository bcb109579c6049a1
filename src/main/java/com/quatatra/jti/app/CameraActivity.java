/*
 * Lets a driver take a photo with the device camera, add a comment and store it locally. The
 * capture button launches the system camera with request code 222, and onActivityResult puts the
 * returned bitmap into imageView. The send button reads that bitmap back, writes it to external
 * storage through FileHandler, and inserts one tbImage row holding the path, the bytes, the
 * comment, the outlet, the driver and a timestamp. Both send and back finish with RESULT_OK and an
 * "iscapture" extra that tells the caller whether a row was stored.
 */
package com.quatatra.jti.app;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.quatatra.jti.app.Handler.DbHandler;
import com.quatatra.jti.app.Handler.FileHandler;
import com.quatatra.jti.app.Outlet.OutletActivity;

public class CameraActivity extends MainActivity {

    ImageView imageView;
    /**
     * Set to true only just before a send finishes the screen, so the value the back button
     * returns stays false unless a photo was stored.
     */
    boolean iscapture = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);

        imageView = (ImageView) findViewById(R.id.imageView);


        Button cameracapture_button3 = (Button) findViewById(R.id.cameracapture_button3);
        cameracapture_button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Starts the camera only when some app can handle the capture intent; otherwise
                // the click does nothing.
                if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                    // The request code 222 must match the check in onActivityResult, or the photo
                    // is never shown.
                    startActivityForResult(takePictureIntent, 222);
                }
            }
        });


        Button camerasend_button2 = (Button) findViewById(R.id.camerasend_button2);
        camerasend_button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A non-null drawable is the sign that a photo was taken; with none, the click
                // does nothing.
                if (imageView.getDrawable() != null) {

                    DbHandler db = new DbHandler(getApplicationContext());
                    FileHandler fhdl = new FileHandler();

                    // When the database cannot be opened, nothing is written and the screen stays
                    // open.
                    if (db.open()) {
                        //Create ImageId
                        String ImageId = "";

                        //Create ImageComment
                        String ImageComment = "";

                        //Create ImageOutlet
                        String ImageOutlet = "";

                        //Create ImageByte
                        byte[] ImageByte;

                        //Create ImagePath
                        String ImagePath = "";

                        //Create ImageDriver
                        String ImageDriver = "";

                        //Create ImageDate
                        String ImageDate = "";

                        //create Image path
                        String path = "JTI/Camera_images/";
                        String filename = "";
                        String xfilename = "";

                        //Create photo
                        Bitmap broughtimage = ((BitmapDrawable) imageView.getDrawable()).getBitmap();

                        //-----------------------

                        int DriverId = LoginActivity.Driver.DriverId;

                        //-----------------------


                        //Set ImageId and FileName
                        ImageId = "D" + DriverId + "_" + db.getDateTime("yyyyMMdd_HHmmss");
                        // For example, driver 7 gives the ImageId "D7_" plus the yyyyMMdd_HHmmss
                        // timestamp, and the filename "JTI/Camera_images/D7_<timestamp>.jpg".
                        filename = path + ImageId + ".jpg";
                        // The path returned by FileHandler, not filename itself, is what goes into
                        // the ImagePath column.
                        xfilename = fhdl.bitmapToExternalSorage(filename, broughtimage);

                        //Set ImageComment
                        ImageComment = String.valueOf(((EditText) findViewById(R.id.cameracomment_editText)).getText());

                        //Set ImageOutlet
                        try {
                            ImageOutlet = String.valueOf(OutletActivity.OutletId);
                        } catch (Exception ex) {
                            // Falls back to an empty outlet when reading OutletActivity.OutletId
                            // throws.
                            ImageOutlet = "";
                        }

                        //Set ImageByte
                        // The photo is kept twice: once as the written file and once as bytes in
                        // the ImageByte column.
                        ImageByte = fhdl.encodeToByte(broughtimage);
                        ImagePath = xfilename;

                        //Set ImageDriver
                        ImageDriver = String.valueOf(DriverId);

                        //Set ImageDate
                        ImageDate = db.getDateTime("yyyy-MM-dd") + " " + db.getDateTime("HH:mm:ss");


                        //Set all value
                        String[] ndb = {"ImageId", "ImageComment", "ImageOutlet", "ImagePath", "ImageDriver", "ImageDate"};

                        // The six string columns are keyed through ndb, while the blob goes in
                        // under the literal name ImageByte; ImageDate joins the date and the time
                        // with a space, in yyyy-MM-dd HH:mm:ss form.
                        ContentValues initialValues = new ContentValues();
                        initialValues.put(ndb[0], ImageId);
                        initialValues.put(ndb[1], ImageComment);
                        initialValues.put(ndb[2], ImageOutlet);
                        initialValues.put(ndb[3], ImagePath);
                        initialValues.put(ndb[4], ImageDriver);
                        initialValues.put(ndb[5], ImageDate);
                        initialValues.put("ImageByte", ImageByte);
                        // Writes through the handler's own db field directly rather than through a
                        // DbHandler helper method.
                        db.db.insert("tbImage", null, initialValues);


                        iscapture = true;
                        Intent data = new Intent();
                        data.putExtra("iscapture",iscapture);
                        // Returns RESULT_OK with iscapture true so the caller can tell that a
                        // photo was saved.
                        setResult(RESULT_OK, data);
                        finish();


                    }





                }



            }
        });

        Button cameraback_button = (Button) findViewById(R.id.cameraback_button);
        cameraback_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent data = new Intent();
                // Back also reports RESULT_OK, so the caller must read the iscapture extra to tell
                // a cancel from a save.
                data.putExtra("iscapture",iscapture);
                setResult(RESULT_OK, data);
                finish();

            }
        });


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 222 && resultCode == RESULT_OK) {
            // The capture intent carries no output location, so the camera app returns only a
            // small thumbnail bitmap in the "data" extra, and that thumbnail is what later gets
            // saved and encoded.
            Bitmap imageBitmap = (Bitmap) data.getExtras().get("data");
            imageView.setImageBitmap(imageBitmap);
        }
    }
}
