/*
 * Two-step image picker: onCreate starts the gallery, and the first result starts a crop of the
 * picked uri into a time-named file. The second result returns that file's path.
 */
package com.example.xf.negativeonescreen.pro.picker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.example.xf.negativeonescreen.pro.constants.PathConstants;
import com.example.xf.negativeonescreen.pro.util.ImageUtils;

/**
 * Picks an image from the gallery (request 0) and crops it (request 1) into a new file under
 * ROOT_PATH/image. Returns its absolute path under "image" with RESULT_OK; backing out of either
 * step returns RESULT_CANCELED. It has no layout of its own.
 */
public class ImageCropActivity extends Activity
{
    /**
     * Set when the crop starts and returned when it ends, so it spans the two results.
     */
    private String imagePath;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Ending without setResult gives the caller the default RESULT_CANCELED.
        if (resultCode != RESULT_OK)
        {
            finish();
            return;
        }
        if (requestCode == 0)
        {
            // Named by the time, so every call saves a new file: nositem.data is unique.
            String name = System.currentTimeMillis() + ".jpg";
            imagePath = PathConstants.ROOT_PATH + "image/" + name;
            // The picked content uri is cropped as it is: a file uri in the crop intent's data
            // would throw FileUriExposedException from Android 7 on.
            ImageUtils.cropImage(this, data.getData(), PathConstants.ROOT_PATH + "image", name, 1);
            return;
        }
        // Any result other than request 0 is taken as the crop's; the crop result's data is not
        // read.
        setResult(RESULT_OK, new Intent().putExtra("image", imagePath));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ImageUtils.pickImage(this, 0);
    }
}
