/*
 * Static helpers for an MD5 hex digest, a view intent for a file, a black or white foreground for
 * a background color, a vibration, and dp/sp to pixel conversion. Every method except md5 and
 * contrastColor reads App.instance, so the App must exist before they are called.
 */
package com.example.xf.negativeonescreen.pro.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.example.xf.negativeonescreen.pro.app.App;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CommonUtils {

    public static String md5(String s) {
        MessageDigest digest;
        String res = null;
        try {
            digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            // Signum 1 makes BigInteger treat the digest as positive, and toString(16) drops
            // leading zeros, so the result can be shorter than 32 hex characters; getBytes uses
            // the platform default charset.
            res = new BigInteger(1, digest.digest()).toString(16);

        } catch (NoSuchAlgorithmException e) {
        }
        // Stays null only if the MD5 algorithm is unavailable.
        return res;
    }

    public static Intent createOpenFileIntent(String filePath) {
        Intent intent = new Intent().setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setAction(Intent.ACTION_VIEW);

        Uri uri;
        File file = new File(filePath);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(App.instance, App.instance.getPackageName() + ".fileProvider", file);
        } else {
            uri = Uri.fromFile(file);
        }

        intent.setDataAndType(uri, "*/*");
        return intent;
    }

    //根据背景色自动选用黑、白前景色，返回值即为前景色，只需设置给指定view即可，此处未设置
    public static int contrastColor(int color) {
        int a = Color.alpha(color);
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        int foreground = 0;
        // Alpha below 125 (mostly transparent) always gives white; otherwise a channel sum above
        // 600 gives black, e.g. 0xFFF0F0F0 sums to 720 and gets black, while 0xFF808080 sums to
        // 384 and gets white.
        if (a >= 125) {
            int sum = r + g + b;
            if (sum > 600) foreground = Color.BLACK;
            else foreground = Color.WHITE;

        } else {
            foreground = Color.WHITE;
        }
        return foreground;
    }

    public static void vibrate(int milliseconds) {
        Vibrator vibrator = (Vibrator) App.instance.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(milliseconds);
    }

    public static DisplayMetrics getDisplayMetrics() {
        return App.instance.getResources().getDisplayMetrics();
    }

    public static float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, App.instance.getResources().getDisplayMetrics());
    }


    public static float spToPx(float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, App.instance.getResources().getDisplayMetrics());
    }
}
