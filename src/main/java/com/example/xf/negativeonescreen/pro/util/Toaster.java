/*
 * Shows toasts through the application context with their text centered.
 */
package com.example.xf.negativeonescreen.pro.util;

import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.example.xf.negativeonescreen.pro.app.App;

public class Toaster {
    public static void showShort(String message) {
        makeToast(message, Toast.LENGTH_SHORT);
    }

    public static void showShortResource(int resId) {
        makeToast(App.instance.getString(resId), Toast.LENGTH_SHORT);
    }

    /**
     * Looks up the standard message TextView inside the toast's view and centers it. If the view
     * has no such TextView, the toast shows with its default layout.
     */
    public static void makeToast(String message, int duration) {
        Toast toast = Toast.makeText(App.instance, message, duration);
        TextView textView = toast.getView().findViewById(android.R.id.message);
        if (textView != null) {
            textView.setGravity(Gravity.CENTER);
            textView.setText(message);
        }
        toast.show();
    }
}
