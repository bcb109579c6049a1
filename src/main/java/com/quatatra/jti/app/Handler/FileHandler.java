package com.quatatra.jti.app.Handler;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files under external storage. Paths are relative to its root ("/JTI/..." or "JTI/...").
 */
public class FileHandler {

    private static final String LOG_TAG = "FileHandler";

    public FileHandler() {
    }

    private File external(String path) {
        return new File(Environment.getExternalStorageDirectory(), path);
    }

    public void createFolderIfNotExistOnExternalSorage(String path) {
        File folder = external(path);
        if (!folder.exists() && !folder.mkdirs())
            Log.w(LOG_TAG, "could not create " + folder);
    }

    /**
     * Copies every file of an asset folder into a folder on external storage.
     */
    public void CopyFolderFromInternalToExternal(Context context, String assetFolder, String externalPath) {
        try {
            String[] names = context.getAssets().list(assetFolder);
            if (names == null)
                return;
            createFolderIfNotExistOnExternalSorage(externalPath);
            for (String name : names) {
                InputStream in = context.getAssets().open(assetFolder + "/" + name);
                OutputStream out = new FileOutputStream(new File(external(externalPath), name));
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1)
                    out.write(buffer, 0, n);
                in.close();
                out.close();
            }
        } catch (IOException e) {
            Log.w(LOG_TAG, "copy of " + assetFolder + " failed: " + e);
        }
    }

    /**
     * Writes the bitmap as JPEG and returns the file's absolute path ("" when it fails).
     */
    public String bitmapToExternalSorage(String path, Bitmap bitmap) {
        File file = external(path);
        file.getParentFile().mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            return file.getAbsolutePath();
        } catch (IOException e) {
            Log.w(LOG_TAG, "could not write " + file + ": " + e);
            return "";
        }
    }

    /**
     * The image in that file, or null when it is missing or unreadable.
     */
    public Bitmap bitmapFromExternalSorageFile(String path) {
        File file = external(path);
        return file.isFile() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
    }

    public byte[] encodeToByte(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /**
     * Deletes the file at that path (absolute, or relative to external storage); folders stay.
     */
    public void deleteFile(String path) {
        if (path == null || path.isEmpty())
            return;
        File file = path.startsWith(Environment.getExternalStorageDirectory().getPath()) ? new File(path) : external(path);
        if (file.isFile() && !file.delete())
            Log.w(LOG_TAG, "could not delete " + file);
    }
}
