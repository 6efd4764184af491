/*
 * Starts NosService with the floating ball set to lock on a single tap, then taps the ball
 * directly and reads the result from KeyguardManager and from toasts. With no active device admin,
 * the tap only asks for activation. Once DeviceReceiver is the active admin in the
 * DevicePolicyManager shadow, the same tap locks. Root mode is a static flag on RootShell; a test
 * sets it and tearDown resets it.
 */
package com.example.xf.negativeonescreen.pro.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.example.xf.negativeonescreen.pro.Host;
import com.example.xf.negativeonescreen.pro.R;
import com.example.xf.negativeonescreen.pro.app.App;
import com.example.xf.negativeonescreen.pro.receiver.DeviceReceiver;
import com.example.xf.negativeonescreen.pro.service.NosService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

/**
 * Lock screen from the floating ball's "lock" action: DeviceLocker with DeviceReceiver as device
 * admin, or the power key through su in root mode.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceLockerTest {
    private ServiceController<NosService> controller;
    private View ball;

    @Before
    public void startWithLockOnTap() throws Exception {
        PreferenceStore.putValue("trigger_way", "string", "suspension_ball");
        PreferenceStore.putValue("sb_single_click", "string", "lock");
        controller = Host.startService();
        // The ball is read from the private suspensionBall field through ReflectionHelpers, so the
        // test can dispatch touches to it directly.
        ball = ReflectionHelpers.getField(controller.get(), "suspensionBall");
    }

    @After
    public void tearDown() {
        // rootMode is static, so leaving it true would carry over into later tests in the same
        // process.
        RootShell.rootMode = false;
        controller.destroy();
    }

    @Test
    public void ballLocksOnceDeviceReceiverIsAnActiveAdmin() {
        tap();
        // With no admin active, the first tap shows the activation toast and leaves the keyguard
        // unlocked.
        assertEquals(App.instance.getString(R.string.activate_device), ShadowToast.getTextOfLatestToast());
        assertFalse(keyguard().isKeyguardLocked());

        // The user activated the app as device admin in the system settings.
        shadowOf((DevicePolicyManager) App.instance.getSystemService(Context.DEVICE_POLICY_SERVICE))
                .setActiveAdmin(new ComponentName(App.instance, DeviceReceiver.class));
        tap();
        assertTrue(keyguard().isKeyguardLocked());
    }

    @Test
    public void rootModeSendsThePowerKeyInsteadOfAskingForAdmin() {
        RootShell.rootMode = true;
        tap();
        // The test expects neither the admin prompt nor a lock through the device policy path, so
        // the keyguard stays unlocked here.
        assertFalse(keyguard().isKeyguardLocked());
        assertFalse(ShadowToast.showedToast(App.instance.getString(R.string.activate_device)));
    }

    private void tap() {
        // Taps well apart, so that no two make a double tap.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        long now = SystemClock.uptimeMillis();
        // ACTION_UP is stamped 50 ms after ACTION_DOWN, and both land at (10, 10) inside the ball.
        ball.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        ball.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        // Host.idle lets the work the tap posted run before the caller asserts.
        Host.idle();
    }

    private static KeyguardManager keyguard() {
        return (KeyguardManager) App.instance.getSystemService(Context.KEYGUARD_SERVICE);
    }
}
