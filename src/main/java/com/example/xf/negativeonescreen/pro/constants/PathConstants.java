/*
 * Holds the app's root folder path on external storage, ending in a slash.
 */
package com.example.xf.negativeonescreen.pro.constants;

import android.os.Environment;

public class PathConstants {
    public static final String ROOT_PATH = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/NegativeOneScreen/";
}
