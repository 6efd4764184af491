/*
 * Works the panel's triggers with touch sequences sent straight into the overlay views that
 * NosService adds. The tests then read the outcome from the panel's horizontal scroll, the window
 * layout params, stored preferences and the global actions the accessibility shadow records. The
 * panel counts as open when nosView's scrollX equals the config width plus the screen offset:
 * negative for the left side, positive for the right, and 0 when closed. Every swipe ends with
 * Host.frames so the settling animations finish before the assertions, and tearDown destroys the
 * running service.
 */
package com.example.xf.negativeonescreen.pro.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.example.negativeonescreen.pro.widget.FloatingBallView;
import com.example.negativeonescreen.pro.widget.FloatingHandleView;
import com.example.xf.negativeonescreen.pro.Host;
import com.example.xf.negativeonescreen.pro.app.App;
import com.example.xf.negativeonescreen.pro.util.PreferenceStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The panel's triggers as the user works them: edge handles (slide, second_slide, click_to_open,
 * position and size) and the floating ball (taps, flings, drag, own image).
 */
@RunWith(RobolectricTestRunner.class)
public class TriggerTest {
    private ServiceController<NosService> controller;
    private NosService service;

    @After
    public void tearDown() {
        // The check destroys only a live service, so a test that never got to start() is left
        // alone.
        if (NosService.instance != null) controller.destroy();
    }

    @Test
    public void slideFromHandleOpensPanelAndSlideBackOrTapOutsideClosesIt() throws Exception {
        start();
        View handle = overlays(FloatingHandleView.class).get(0);
        // Fully open means scrolled by the panel width plus its screen offset, and the left panel
        // takes the negative of this distance.
        int open = service.config.getWidth() + service.config.getScreenOffset();

        // The drag starts at x = 2 on the left handle and ends at x = 250, so each of the five
        // moves covers 49.6 px and drags the panel open.
        swipe(handle, 2, 200, 250, 200);
        assertEquals(-open, service.nosView.getScrollX());
        assertTrue(overlays(View.class).contains(service.nosView));

        // Dragging the open panel back toward its edge, from 250 to 20, closes it and removes
        // nosView from the window manager.
        swipe(service.nosView, 250, 200, 20, 200);
        assertEquals(0, service.nosView.getScrollX());
        assertFalse(overlays(View.class).contains(service.nosView));

        // A tap beside the cards closes it too.
        swipe(handle, 2, 200, 250, 200);
        // The start and end points are the same, so this swipe is a tap at (300, 20).
        swipe(service.nosView, 300, 20, 300, 20);
        assertFalse(overlays(View.class).contains(service.nosView));
    }

    @Test
    public void handlesFollowPositionSizeAndOpenOnSecondSlide() throws Exception {
        // second_slide on both edges, with a custom size and offset, is stored before start so the
        // handles are built with these values.
        PreferenceStore.putValue("trigger_way", "string", "second_slide");
        PreferenceStore.putValue("trigger_position", "string", "both");
        PreferenceStore.putValue("touch_width", "int", 10);
        PreferenceStore.putValue("touch_height", "int", 40);
        PreferenceStore.putValue("touch_offset", "int", 30);
        start();
        List<FloatingHandleView> handles = overlays(FloatingHandleView.class);
        assertEquals(2, handles.size());
        WindowManager.LayoutParams left = (WindowManager.LayoutParams) handles.get(0).getLayoutParams();
        WindowManager.LayoutParams right = (WindowManager.LayoutParams) handles.get(1).getLayoutParams();
        assertEquals(Gravity.TOP | Gravity.LEFT, left.gravity);
        assertEquals(Gravity.TOP | Gravity.RIGHT, right.gravity);
        // These are the right handle's width, height and y, as laid out from touch_width,
        // touch_height and touch_offset.
        assertEquals(Arrays.asList(32, 188, 141), Arrays.asList(right.width, right.height, right.y));

        // Idle, the handle fades; the first slide only shows it again, the second opens.
        Host.frames(service, 1000);
        // After enough idle frames the handle's alpha reaches exactly 0.
        assertEquals(0f, handles.get(1).getAlpha(), 0f);
        // The slide starts at x = 318 on the right handle and moves left to 60.
        swipe(handles.get(1), 318, 200, 60, 200);
        assertEquals(1f, handles.get(1).getAlpha(), 0f);
        assertFalse(overlays(View.class).contains(service.nosView));
        swipe(handles.get(1), 318, 200, 60, 200);
        // The second slide opens the right panel, so scrollX is the positive open distance.
        assertEquals(service.config.getWidth() + service.config.getScreenOffset(), service.nosView.getScrollX());
    }

    @Test
    public void tapOnHandleOpensPanelWithClickToOpen() throws Exception {
        PreferenceStore.putValue("click_to_open", "boolean", true);
        start();
        // A down and an up at the same point on the left handle, with no movement in between, make
        // a tap, and click_to_open turns that tap into opening the left panel.
        swipe(overlays(FloatingHandleView.class).get(0), 2, 200, 2, 200);
        assertEquals(-(service.config.getWidth() + service.config.getScreenOffset()), service.nosView.getScrollX());
    }

    @Test
    public void ballTapsAndFlingsPerformTheirActions() throws Exception {
        PreferenceStore.putValue("trigger_way", "string", "suspension_ball");
        // Only the double tap is set; the single tap and the flings keep their defaults, which the
        // expected action list below spells out.
        PreferenceStore.putValue("sb_double_click", "string", "recent");
        start();
        FloatingBallView ball = overlays(FloatingBallView.class).get(0);
        // The shadow's list of performed global actions is fetched once, and the later assertions
        // compare that same reference as it grows.
        List<Integer> actions = shadowOf(service).getGlobalActionsPerformed();

        tap(ball);
        // Running frames before the next tap keeps the two taps from pairing up.
        Host.frames(service, 400);
        assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_BACK), actions);
        // Two taps 50 ms of looper time apart form a double tap, which sb_double_click maps to
        // recents.
        tap(ball);
        tap(ball);
        Host.frames(service, 400);
        // Vertical flings from (160, 235): up by 100 px gives home, and down by 100 px gives
        // notifications.
        swipe(ball, 160, 235, 160, 135);
        swipe(ball, 160, 235, 160, 335);
        assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_BACK, AccessibilityService.GLOBAL_ACTION_RECENTS,
                AccessibilityService.GLOBAL_ACTION_HOME, AccessibilityService.GLOBAL_ACTION_NOTIFICATIONS), actions);

        // Right opens the left panel, left the right one, once the ball is back in place.
        swipe(ball, 160, 235, 260, 235);
        assertEquals(-(service.config.getWidth() + service.config.getScreenOffset()), service.nosView.getScrollX());
        // A tap outside the cards closes the left panel before the next fling.
        swipe(service.nosView, 300, 20, 300, 20);
        swipe(ball, 160, 235, 60, 235);
        assertEquals(service.config.getWidth() + service.config.getScreenOffset(), service.nosView.getScrollX());
    }

    @Test
    public void ballTapOpensThePanelWhenADoubleTapIsSet() throws Exception {
        PreferenceStore.putValue("trigger_way", "string", "suspension_ball");
        // left_open_nos is set for the single tap while a double tap is also set.
        PreferenceStore.putValue("sb_single_click", "string", "left_open_nos");
        PreferenceStore.putValue("sb_double_click", "string", "recent");
        start();
        tap(overlays(FloatingBallView.class).get(0));
        // The frames let the pending single tap resolve and the opening animation run before
        // scrollX is read.
        Host.frames(service, 400);
        assertEquals(-(service.config.getWidth() + service.config.getScreenOffset()), service.nosView.getScrollX());
    }

    @Test
    public void longPressDragMovesBallAndSavesItsPlace() throws Exception {
        PreferenceStore.putValue("trigger_way", "string", "suspension_ball");
        start();
        FloatingBallView ball = overlays(FloatingBallView.class).get(0);
        // The down is held while Host.frames runs, which makes it a long press and lets the
        // following moves drag the ball.
        press(ball, MotionEvent.ACTION_DOWN, 160, 235);
        Host.frames(service, 1000);
        press(ball, MotionEvent.ACTION_MOVE, 100, 300);
        // The drop point (80, 376) yields params (35, 331), 45 less on each axis, and saved ratios
        // of 0.25 = 80 / 320 and 0.8 = 376 / 470.
        press(ball, MotionEvent.ACTION_MOVE, 80, 376);
        press(ball, MotionEvent.ACTION_UP, 80, 376);
        Host.frames(service, 500);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) ball.getLayoutParams();
        assertEquals(Arrays.asList(35, 331), Arrays.asList(params.x, params.y));
        assertEquals(0.25f, (float) PreferenceStore.getValue("sb_v_width_ratio", "float", 0f), 0.001f);
        assertEquals(0.8f, (float) PreferenceStore.getValue("sb_v_height_ratio", "float", 0f), 0.001f);
    }

    @Test
    public void ballKeepsToItsEdgeInLandscape() throws Exception {
        PreferenceStore.putValue("trigger_way", "string", "suspension_ball");
        // A width ratio of 0.75 is stored before start, and the expected x of 195 equals 0.75 ×
        // 320 − 45, the same 45 offset seen in the drag test.
        PreferenceStore.putValue("sb_v_width_ratio", "float", 0.75f);
        start();
        FloatingBallView ball = overlays(FloatingBallView.class).get(0);
        assertEquals(195, ((WindowManager.LayoutParams) ball.getLayoutParams()).x);
        // The device turns; the window hands its views the new configuration.
        RuntimeEnvironment.setQualifiers("+land");
        // setQualifiers switches the resources to landscape, and this dispatch hands that
        // configuration to the ball itself.
        ball.dispatchConfigurationChanged(ball.getResources().getConfiguration());
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) ball.getLayoutParams();
        // The expected values are the test's own sums: 470 − 80 − 45 = 345 for x and 320 / 2 − 45
        // = 115 for y.
        assertEquals(Arrays.asList(470 - 80 - 45, 320 / 2 - 45), Arrays.asList(params.x, params.y));
    }

    @Test
    public void ballShowsTheChosenImage() throws Exception {
        // A real 7 × 5 PNG is written into the app's files directory, so Glide has a file it can
        // decode at sb_bg_path.
        File image = new File(App.instance.getFilesDir(), "ball.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PreferenceStore.putValue("trigger_way", "string", "suspension_ball");
        PreferenceStore.putValue("sb_self_define", "boolean", true);
        PreferenceStore.putValue("sb_bg_path", "string", image.getPath());
        start();
        ImageView ball = overlays(FloatingBallView.class).get(0);
        // Glide fades from its placeholder to the picture.
        assertTrue(Host.await(() -> ball.getDrawable() instanceof TransitionDrawable));
        // Layer 1 of the transition is the loaded image, which Glide wraps as a GlideDrawable.
        assertTrue(((TransitionDrawable) ball.getDrawable()).getDrawable(1) instanceof GlideDrawable);
    }

    private void start() throws Exception {
        controller = Host.startService();
        service = controller.get();
    }

    private static void tap(View view) {
        // A down and an up at the same point with no move in between; the 50 ms idle afterwards
        // lets click handlers posted to the main looper run.
        press(view, MotionEvent.ACTION_DOWN, 160, 235);
        press(view, MotionEvent.ACTION_UP, 160, 235);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Views the app has put in the window manager, of one kind. */
    private static <T extends View> List<T> overlays(Class<T> kind) {
        WindowManager manager = (WindowManager) App.instance.getSystemService(Context.WINDOW_SERVICE);
        List<T> found = new ArrayList<>();
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(manager)).getViews())
            if (kind.isInstance(view)) found.add(kind.cast(view));
        return found;
    }

    /** A finger going down, moving in 5 steps 10 ms apart, and up; then the panel settles. */
    private void swipe(View view, float x0, float y0, float x1, float y1) {
        // Each of the five moves covers a fifth of the distance after 10 ms of main-looper time,
        // so the event times advance between moves.
        press(view, MotionEvent.ACTION_DOWN, x0, y0);
        for (int i = 1; i <= 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            press(view, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5);
        }
        press(view, MotionEvent.ACTION_UP, x1, y1);
        // The 100 frames let the fling and settle animations finish before the caller asserts.
        Host.frames(service, 100);
    }

    private static void press(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The coordinates are relative to the view receiving the event, and downTime equals
        // eventTime for each event built here.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
