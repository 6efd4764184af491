/*
 * Drives NosService through Robolectric's ServiceController and checks what it leaves in shadowed
 * system services: views added to the window manager, the ongoing notification with id 1, toasts
 * and started activities. Preferences are stored before start() where a test needs them in place
 * at creation, and after it where the test checks that a change applies while the service runs.
 * Helpers send touch, accessibility and configuration events straight into the service or its
 * panel view. Host.frames then advances the main looper so animations settle before the
 * assertions. tearDown destroys whatever service a test left running.
 */
package com.example.xf.negativeonescreen.pro.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import com.example.negativeonescreen.pro.widget.FloatingBallView;
import com.example.negativeonescreen.pro.widget.FloatingHandleView;
import com.example.xf.negativeonescreen.pro.Host;
import com.example.xf.negativeonescreen.pro.R;
import com.example.xf.negativeonescreen.pro.app.App;
import com.example.xf.negativeonescreen.pro.item.CardPresenter;
import com.example.xf.negativeonescreen.pro.picker.RouteActivity;
import com.example.xf.negativeonescreen.pro.picker.SettingsActivity;
import com.example.xf.negativeonescreen.pro.util.CommonUtils;
import com.example.xf.negativeonescreen.pro.util.PreferenceStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * NosService as Android runs it: created and destroyed, hiding its triggers behind the ongoing
 * notification and RouteActivity, taking live settings behind the signature check, and the
 * panel's vertical pull and orientation change.
 */
@RunWith(RobolectricTestRunner.class)
public class NosServiceTest {
    /**
     * Set by start() and kept so that the test body and tearDown destroy the same service.
     */
    private ServiceController<NosService> controller;
    /**
     * The running service, read from the controller; the tests inspect its package-visible fields
     * such as recyclerView, nosView and config directly.
     */
    private NosService service;

    @After
    public void tearDown() {
        // A test that already destroyed the service leaves NosService.instance null, so tearDown
        // does not destroy it a second time; a test that failed before start() is skipped the same
        // way.
        if (NosService.instance != null) controller.destroy();
    }

    @Test
    public void serviceBuildsPanelAndTriggersAndRemovesThemWhenDestroyed() throws Exception {
        // Two cards are switched on before start, so the adapter the service builds at creation
        // already reflects them.
        PreferenceStore.putValue("app", "boolean", true);
        PreferenceStore.putValue("website", "boolean", true);
        start();
        // While running, the service publishes itself in the static instance, and it clears that
        // instance on destroy, as the null check further down confirms.
        assertSame(service, NosService.instance);
        assertEquals(App.instance.getString(R.string.nos_opened), ShadowToast.getTextOfLatestToast());
        assertEquals(3, service.recyclerView.getAdapter().getItemCount());
        // With the default trigger settings, exactly one edge handle is added as an overlay.
        assertEquals(1, overlays(FloatingHandleView.class).size());

        // Destroying must undo every window-manager addition, so no handle view stays registered
        // with the shadow afterwards.
        controller.destroy();
        assertNull(NosService.instance);
        assertEquals(App.instance.getString(R.string.nos_closed), ShadowToast.getTextOfLatestToast());
        assertTrue(overlays(FloatingHandleView.class).isEmpty());
    }

    @Test
    public void closeButtonHidesTriggersUntilTheNotificationIsTapped() throws Exception {
        start();
        // showNos starts opening the panel, and Host.frames advances the looper until the panel is
        // fully open, so card 0 has a view holder to click.
        service.showNos();
        Host.frames(service, 600);
        // Clicking the iv_close button on the first card closes the panel and hides the triggers
        // behind a notification.
        service.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_close).performClick();
        Host.frames(service, 600);
        assertTrue(overlays(FloatingHandleView.class).isEmpty());
        assertFalse(overlays(View.class).contains(service.nosView));
        assertEquals(App.instance.getString(R.string.nos_hide), ShadowToast.getTextOfLatestToast());
        // Notification id 1 is the one the service posts while its triggers are hidden, and
        // FLAG_ONGOING_EVENT keeps the user from dismissing it, so it stays as the way back.
        Notification notification = shadowOf(notifications()).getNotification(1);
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        // The tap goes through RouteActivity, which finishes at once after the handle is restored
        // and the notification is cancelled.
        Activity route = tapNotification();
        assertTrue(route.isFinishing());
        assertEquals(1, overlays(FloatingHandleView.class).size());
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }

    @Test
    public void blacklistedAppAndLandscapeHideTheTriggers() throws Exception {
        PreferenceStore.putValue("nos_blacklist", "set", Collections.singleton("com.black"));
        PreferenceStore.putValue("nos_ls_auto_close", "boolean", true);
        start();
        // A TYPE_WINDOW_STATE_CHANGED event naming the blacklisted package hides the handle and
        // posts the notification; the test sends it twice in a row before checking.
        service.onAccessibilityEvent(windowEvent("com.black"));
        service.onAccessibilityEvent(windowEvent("com.black"));
        assertTrue(overlays(FloatingHandleView.class).isEmpty());
        assertEquals(1, shadowOf(notifications()).size());
        // The notification tap brings the handle back, even though the last window event still
        // named the blacklisted app.
        tapNotification();
        assertEquals(1, overlays(FloatingHandleView.class).size());

        // With nos_ls_auto_close on, landscape hides the handle behind the same notification, and
        // the return to portrait restores the handle and removes the notification.
        rotate(Configuration.ORIENTATION_LANDSCAPE);
        assertTrue(overlays(FloatingHandleView.class).isEmpty());
        assertEquals(1, shadowOf(notifications()).size());
        rotate(Configuration.ORIENTATION_PORTRAIT);
        assertEquals(1, overlays(FloatingHandleView.class).size());
        assertEquals(0, shadowOf(notifications()).size());

        // With the service stopped, the notification's tap opens the settings screen.
        rotate(Configuration.ORIENTATION_LANDSCAPE);
        // Destroying the service while the landscape notification is up leaves that notification
        // posted, and RouteActivity then forwards to SettingsActivity instead of restoring the
        // triggers.
        controller.destroy();
        Intent next = shadowOf(tapNotification()).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void orientationChangeClosesThePanelAndKeepsTriggersWithoutAutoClose() throws Exception {
        start();
        service.showNos();
        Host.frames(service, 600);
        rotate(Configuration.ORIENTATION_LANDSCAPE);
        Host.frames(service, 600);
        assertEquals(0, service.nosView.getScrollX());
        assertFalse(overlays(View.class).contains(service.nosView));
        assertEquals(1, overlays(FloatingHandleView.class).size());
        assertEquals(0, shadowOf(notifications()).size());
    }

    @Test
    public void liveSettingsApplyOnlyBehindTheSignatureCheck() throws Exception {
        PreferenceStore.putValue("app", "boolean", true);
        start();
        // Before the signature check passes, a stored background colour is ignored and the config
        // keeps its white default.
        PreferenceStore.putValue("nos_bg", "int", 0xFF112233);
        assertEquals(0xFFFFFFFF, service.config.getBgColor());

        // From here on, each preference write reaches the running config at once; no restart or
        // refresh call sits between a write and the read that follows it.
        passSignatureCheck();
        PreferenceStore.putValue("nos_bg", "int", 0xFF445566);
        PreferenceStore.putValue("nos_card_radius", "int", 9);
        PreferenceStore.putValue("nos_card_offset", "int", 7);
        PreferenceStore.putValue("nos_card_mode", "boolean", false);
        PreferenceStore.putValue("nos_width", "int", 50);
        PreferenceStore.putValue("nos_speed", "int", 300);
        assertEquals(0xFF445566, service.config.getBgColor());
        // dpToPx returns a float, so the radius is compared as a float with zero tolerance, while
        // the expected offset is truncated to int to match the int the config returns.
        assertEquals(CommonUtils.dpToPx(9), service.config.getCardRadius(), 0f);
        assertEquals((int) CommonUtils.dpToPx(7), service.config.getCardOffset());
        assertFalse(service.config.isCardMode());
        // A width setting of 50 gives 160 in this portrait setup, and the landscape test below
        // expects the same figure.
        assertEquals(160, service.config.getWidth());
        assertEquals(300, service.config.getSpeed());

        service.showNos();
        Host.frames(service, 600);
        // The column count is written after the panel opened, and the existing GridLayoutManager
        // of the app card's nested rv_common list picks it up.
        PreferenceStore.putValue("app_column", "int", 2);
        RecyclerView apps = service.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rv_common);
        assertEquals(2, ((GridLayoutManager) apps.getLayoutManager()).getSpanCount());

        // Moving the trigger to the right re-adds the handle with TOP|RIGHT gravity and a width
        // taken from touch_width.
        PreferenceStore.putValue("trigger_position", "string", "right");
        PreferenceStore.putValue("touch_width", "int", 20);
        assertEquals(Gravity.RIGHT, service.config.getGravity());
        View handle = overlays(FloatingHandleView.class).get(0);
        assertEquals(Gravity.TOP | Gravity.RIGHT, ((WindowManager.LayoutParams) handle.getLayoutParams()).gravity);
        assertEquals(64, handle.getLayoutParams().width);

        // Switching to the ball removes every handle overlay and adds a FloatingBallView whose
        // alpha follows sb_alpha.
        PreferenceStore.putValue("trigger_way", "string", "suspension_ball");
        PreferenceStore.putValue("sb_alpha", "int", 40);
        assertTrue(overlays(FloatingHandleView.class).isEmpty());
        assertEquals(0.6f, overlays(FloatingBallView.class).get(0).getAlpha(), 0.001f);

        // The blacklist applies to the ball as well, and window events for com.black remove it.
        PreferenceStore.putValue("nos_blacklist", "set", Collections.singleton("com.black"));
        service.onAccessibilityEvent(windowEvent("com.black"));
        service.onAccessibilityEvent(windowEvent("com.black"));
        assertTrue(overlays(FloatingBallView.class).isEmpty());

        // Turning on a card reloads the adapter off the immediate call, so the test polls the
        // count through Host.await rather than reading it once.
        PreferenceStore.putValue("website", "boolean", true);
        assertTrue(Host.await(() -> service.recyclerView.getAdapter().getItemCount() == 3));
    }

    /**
     * With the land qualifier the device starts in landscape, and the width still resolves to 160,
     * the same as in portrait.
     */
    @Test
    @Config(qualifiers = "land")
    public void panelWidthSettingTakesTheShorterSideInLandscapeAsAtStart() throws Exception {
        start();
        passSignatureCheck();
        PreferenceStore.putValue("nos_width", "int", 50);
        assertEquals(160, service.config.getWidth());
    }

    /**
     * h240dp makes the screen short enough that the seven enabled cards overflow, so the list has
     * both a top end and a bottom end to test.
     */
    @Test
    @Config(qualifiers = "h240dp")
    public void verticalPullMovesThePanelOnlyAtTheListEnds() throws Exception {
        for (String card : new String[]{"app", "activity", "shortcut", "website", "contact", "file", "shell"})
            PreferenceStore.putValue(card, "boolean", true);
        start();
        service.showNos();
        Host.frames(service, 600);
        // At the top a pull down takes the panel with it; a push up scrolls the list.
        assertTrue(pull(60, 160) < 0);
        assertEquals(0, pull(160, 60));
        // The push up moved the list rather than the panel, so the list's scroll offset is now
        // positive.
        assertTrue(service.recyclerView.computeVerticalScrollOffset() > 0);
        // At the bottom a push up takes the panel, a pull down scrolls the list.
        service.recyclerView.scrollToPosition(service.recyclerView.getAdapter().getItemCount() - 1);
        // Scrolling to the last item and running frames lets the layout settle at the bottom end
        // before the next pulls.
        Host.frames(service, 100);
        assertTrue(pull(160, 60) > 0);
        assertEquals(0, pull(60, 160));
    }

    /**
     * Host.startService creates the service through Robolectric, and start() must run before any
     * helper that touches service.
     */
    private void start() throws Exception {
        controller = Host.startService();
        service = controller.get();
    }

    /** Sets what CardPresenter's signature check would give for the pinned certificate. */
    private void passSignatureCheck() throws Exception {
        // presenter is a private field of NosService and signatureValid a private field of
        // CardPresenter; both are opened by reflection, and the flag is set on this service's own
        // presenter instance.
        Field presenter = NosService.class.getDeclaredField("presenter");
        presenter.setAccessible(true);
        Field valid = CardPresenter.class.getDeclaredField("signatureValid");
        valid.setAccessible(true);
        valid.setBoolean(presenter.get(service), true);
    }

    /** Drags a finger vertically over the open panel and tells how far the panel itself moved. */
    private int pull(float y0, float y1) {
        // Five MOVE steps split the distance evenly: pull(60, 160) reports y = 80, 100, 120, 140
        // and 160, with 10 ms of main-looper time before each step.
        press(MotionEvent.ACTION_DOWN, y0);
        for (int i = 1; i <= 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            press(MotionEvent.ACTION_MOVE, y0 + (y1 - y0) * i / 5);
        }
        // scrollY is read while the finger is still down, before the release and the following
        // frames can change it; a pull down gives a negative value and a push up a positive one.
        int moved = service.nosView.getScrollY();
        press(MotionEvent.ACTION_UP, y1);
        Host.frames(service, 600);
        return moved;
    }

    private void press(int action, float y) {
        long now = SystemClock.uptimeMillis();
        // x is fixed at 150, so every touch lands inside the open panel; downTime equals eventTime
        // because each event is built on its own.
        MotionEvent event = MotionEvent.obtain(now, now, action, 150, y, 0);
        service.nosView.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The system hands the service a configuration change, as on turning the device. */
    private void rotate(int orientation) {
        // Copying the current configuration keeps every other field, so only the orientation
        // differs when onConfigurationChanged runs.
        Configuration configuration = new Configuration(service.getResources().getConfiguration());
        configuration.orientation = orientation;
        service.onConfigurationChanged(configuration);
    }

    /**
     * Builds the event the system sends when a window of packageName comes to the front; the
     * service reads the package name from it.
     */
    private static AccessibilityEvent windowEvent(String packageName) {
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(packageName);
        return event;
    }

    private static NotificationManager notifications() {
        return (NotificationManager) App.instance.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Sends the ongoing notification's intent and starts the activity it names. */
    private static Activity tapNotification() throws Exception {
        // Sending the PendingIntent records the started intent on the application shadow, and
        // setup() then runs RouteActivity through create, start and resume, as the system would
        // after a tap.
        shadowOf(notifications()).getNotification(1).contentIntent.send();
        Intent started = shadowOf(App.instance).getNextStartedActivity();
        return Robolectric.buildActivity(RouteActivity.class, started).setup().get();
    }

    /** Views the app has put in the window manager, of one kind. */
    private static <T extends View> List<T> overlays(Class<T> kind) {
        // ShadowWindowManagerImpl records the views added through addView; filtering them by class
        // lets one helper find handles, balls and the panel alike.
        WindowManager manager = (WindowManager) App.instance.getSystemService(Context.WINDOW_SERVICE);
        List<T> found = new ArrayList<>();
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(manager)).getViews())
            if (kind.isInstance(view)) found.add(kind.cast(view));
        return found;
    }
}
