/*
 * Takes a picture with the system camera and stores it as the single image for the current POS
 * material, outlet and visit, replacing any earlier one. The material id and name come from
 * PosActivity's static fields, the visit, outlet and outlet name from OutletActivity. Save writes
 * a JPEG file and a tbPOSImage row holding the encoded bytes, then returns the iscapture extra to
 * the caller.
 */
package com.quatatra.jti.app.Outlet;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.quatatra.jti.app.Handler.DbHandler;
import com.quatatra.jti.app.Handler.FileHandler;
import com.quatatra.jti.app.MainActivity;
import com.quatatra.jti.app.R;

public class PosCameraActivity extends MainActivity{

    /**
     * Sent back to PosActivity; it becomes true only when Save stores an image, and the activity
     * then finishes.
     */
    boolean iscapture = false;
    ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poscamera);

        // ImageView
        imageView = (ImageView) findViewById(R.id.imageView);

        //Camera Capture Button
        Button cameracapture_button3 = (Button)findViewById(R.id.poscameracapture_button3);

        //Database Connection
        final DbHandler db = new DbHandler(getApplicationContext());
        final FileHandler fileHandler = new FileHandler();

        // Show camera button on click listener
        cameracapture_button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showcamera();
            }
        });

        //Camera Save Button
        Button poscamerasave_button2 = (Button)findViewById(R.id.poscamerasave_button2);
        poscamerasave_button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Check if there is an picture to save
                if (imageView.getDrawable() != null) {
                    boolean status = db.open();
                    if (status) {

                        Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                        String VisitId = String.valueOf(OutletActivity.VisitId);
                        String POSId = String.valueOf(PosActivity.PosId);
                        String OutletId = String.valueOf(OutletActivity.OutletId);
                        // With outlet "Shop A" and PosName "X1" the id is "Shop A-step1-" followed
                        // by the date in yyyyMMdd form and "-X1", so the same material
                        // photographed at the same outlet on the same day gets the same id.
                        String POSImageId = OutletActivity.OutletName + "-step1-" + db.getDateTime("yyyyMMdd") + "-" + PosActivity.PosName;

                        Cursor tbImage = db.RowQuery("select POSImageId, POSImagePath from tbPOSImage where OutletId='"
                                + OutletId + "' and POSId='" + POSId + "' and VisitId='" + VisitId + "';");
                        // A photo already stored for this outlet, material and visit has its file
                        // deleted and its row removed before the new one is written, so this
                        // screen leaves at most one row per triple.
                        if (tbImage.getCount() != 0) {
                            Log.w("poscameraactivity", "oldimagepath= " + tbImage.getString(1));
                            fileHandler.deleteFile(tbImage.getString(1));
                            db.DeleteQueryWithArg("tbPOSImage", "POSImageId=?", new String[]{tbImage.getString(0)});
                        }
                        tbImage.close();

                        // The JPEG file is named by POSImageId, while the row stores an empty
                        // POSImagePath and the encoded bitmap bytes.
                        fileHandler.bitmapToExternalSorage("JTI/Camera_images/" + POSImageId + ".jpg", bitmap);
                        String POSImagePath = "";
                        byte[] POSImageByte = fileHandler.encodeToByte(bitmap);
                        Log.w("poscameraactivity", "newimagepath= " + POSImagePath);

                        ContentValues values = new ContentValues();
                        values.put("POSImageId", POSImageId);
                        values.put("OutletId", OutletId);
                        values.put("POSId", POSId);
                        values.put("POSImagePath", POSImagePath);
                        values.put("VisitId", VisitId);
                        values.put("POSImageByte", POSImageByte);
                        DbHandler.db.insert("tbPOSImage", null, values);


                        // Set before closeactivity so the result carries true.
                        iscapture = true;
                        closeactivity();
                    }
                }
            }
        });

        //Camera back button
        Button cameraback_button = (Button)findViewById(R.id.poscameraback_button);
        cameraback_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back sends iscapture as false, since a save always finishes the activity before
                // reaching here.
                closeactivity();
            }
        });

    }
    void showcamera(){
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Without an app that handles ACTION_IMAGE_CAPTURE, the click does nothing.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(takePictureIntent, 100);
        }
    }
    void closeactivity(){
        Intent intent = new Intent();
        intent.putExtra("iscapture", iscapture);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        if (requestCode == 100 && resultCode == RESULT_OK) {
            // With no output file given, ACTION_IMAGE_CAPTURE returns a small bitmap in the "data"
            // extra, and that bitmap is what Save stores.
            Bitmap imageBitmap = (Bitmap) data.getExtras().get("data");
            imageView.setImageBitmap(imageBitmap);
        }
    }
}
