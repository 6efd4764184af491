/*
 * Robolectric shadow for Toast.makeText that hands back the toast Android gives an app targeting
 * SDK 28. It takes the base shadow's toast and gives it the framework transient_notification view
 * with the text in its message view, so code that styles a toast's view finds one.
 */
package com.example.xf.negativeonescreen.pro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part for toasts: on a device, Toast.makeText gives an app that targets SDK 28 a
 * toast with the framework's text view, which Toaster styles. Robolectric's toast has no view, so
 * this shadow (named in robolectric.properties) gives it the one Android would.
 */
@Implements(Toast.class)
public class HostToast extends ShadowToast {

    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        // The base shadow still builds the toast, so Robolectric keeps its own handling of the
        // toast and its text.
        Toast toast = ShadowToast.makeText(context, text, duration);
        View view = LayoutInflater.from(context).inflate(com.android.internal.R.layout.transient_notification, null);
        ((TextView) view.findViewById(android.R.id.message)).setText(text);
        toast.setView(view);
        return toast;
    }
}
