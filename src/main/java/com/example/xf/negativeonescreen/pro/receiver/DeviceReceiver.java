/*
 * Device-admin receiver whose onReceive override drops every broadcast without calling the
 * superclass, so no admin callbacks run.
 */
package com.example.xf.negativeonescreen.pro.receiver;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

public class DeviceReceiver extends DeviceAdminReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // ignore
    }
}
