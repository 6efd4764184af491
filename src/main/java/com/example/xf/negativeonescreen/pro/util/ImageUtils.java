/*
 * Helpers to save a Bitmap as a PNG, start the gallery picker or the camera crop activity, and
 * turn a media content URI into a file path. The picker and crop results come back to the calling
 * Activity's onActivityResult with the request code passed in. Failures are reported as toasts
 * rather than thrown.
 */
package com.example.xf.negativeonescreen.pro.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

    /**
     * Returns the absolute path of the written file, or null when the bitmap is null or writing
     * fails.
     */
    public static String saveBitmap(Bitmap bitmap, String savePath, String fileName) {
        FileOutputStream fos = null;
        try {
            if (bitmap != null) {
                File appDir = new File(savePath);
                if (!appDir.exists()) {
                    appDir.mkdirs();
                }

                // savePath and fileName are joined with no separator, so savePath needs a trailing
                // slash, e.g. "/sdcard/x/" + "a.png".
                File file = new File(savePath + fileName);
                if (file.exists()) file.delete();

                file.createNewFile();
                fos = new FileOutputStream(file);
                // PNG is lossless, so compress ignores the quality value 80.
                bitmap.compress(Bitmap.CompressFormat.PNG, 80, fos);
                fos.flush();

                return file.getAbsolutePath();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toaster.showShort(e.getMessage());
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    Toaster.showShort(e.getMessage());
                }
            }
        }
        return null;
    }

    public static void pickImage(Activity activity, int reqCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, reqCode);
    }

    public static void cropImage(Activity activity, Uri src, String dirPath, String name, int reqCode) {
        File file = new File(dirPath);
        if (!file.exists()) file.mkdirs();

        String cropImagePath = dirPath + "/" + name;
        File cropImageFile = new File(cropImagePath);
        // Any older crop output is removed so a stale image is not read back if the crop writes
        // nothing.
        if (cropImageFile.exists()) cropImageFile.delete();

        Uri cropImageUri = Uri.fromFile(cropImageFile);

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(src, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("output", cropImageUri);
        // Replaces the earlier "outputFormat" extra; CompressFormat.JPEG.toString() gives the same
        // "JPEG".
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

        activity.startActivityForResult(intent, reqCode);
    }

    public static String getPathFromUri(Context context, Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        // Asks only for the DATA column, which holds the file path of a media-store image.
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        String realPath = null;

        try {
            // A null cursor throws here and the catch shows a toast, so the method returns null.
            if (cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                realPath = cursor.getString(column_index);
            }
        } catch (Exception e) {
            Toaster.showShort(e.getMessage());
        } finally {
            if (cursor != null) cursor.close();
        }
        return realPath;
    }
}
