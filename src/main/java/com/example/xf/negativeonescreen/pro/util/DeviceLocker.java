/*
 * Locks the screen through DevicePolicyManager when DeviceReceiver is an active device admin, and
 * otherwise shows a toast asking the user to activate it; isAdminActive can be called alone to
 * check that state first.
 */
package com.example.xf.negativeonescreen.pro.util;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import com.example.xf.negativeonescreen.pro.R;
import com.example.xf.negativeonescreen.pro.receiver.DeviceReceiver;

public class DeviceLocker {

    private DevicePolicyManager devicePolicyManager;
    private Context mContext;

    public DeviceLocker(Context context) {
        mContext = context;
        devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
    }

    public void lockNow() {
        if (isAdminActive()) {
            devicePolicyManager.lockNow();
        } else {
            Toaster.showShortResource(R.string.activate_device);
        }
    }

    public boolean isAdminActive() {
        // The admin check is made against the DeviceReceiver component in the package of the
        // context given to the constructor.
        return devicePolicyManager.isAdminActive(new ComponentName(mContext, DeviceReceiver.class));
    }
}
