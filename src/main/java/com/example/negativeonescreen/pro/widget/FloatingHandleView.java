/*
 * A coloured strip added straight to the window manager at one screen edge, passing touch gestures
 * on to a SlidingPanel. show sizes and places it from percentages in OverlaySettings, adds it or
 * updates it if adding fails, and schedules a fade. With auto-hide on, a press on the faded or
 * already used strip only reveals it with a vibration; the release opens a one-second window in
 * which the next press is forwarded, after which run fades it. With auto-hide off, every event is
 * forwarded.
 */
package com.example.negativeonescreen.pro.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.example.xf.negativeonescreen.pro.model.OverlaySettings;
import com.example.xf.negativeonescreen.pro.util.CommonUtils;

/**
 * Floating handle
 */
public class FloatingHandleView extends View implements Runnable {
    private SlidingPanel controller;
    // Window Manager for attaching to screen
    private WindowManager windowManager;
    private OverlaySettings settings;
    private WindowManager.LayoutParams layoutParams;
    /**
     * Horizontal edge; combined with TOP in show and handed to the controller on each forwarded
     * press.
     */
    private int gravity;
    private final int STATE_IDLE = 0;
    private final int STATE_ACTIVE = 1;
    /**
     * Besides the two constants it takes -1, set once the strip has faded or after a reveal press.
     */
    private int state;

    public FloatingHandleView(Context context, OverlaySettings settings,
                              SlidingPanel controller, int gravity) {
        super(context);
        this.settings = settings;
        this.windowManager = (WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        this.controller = controller;
        this.gravity = gravity;
        this.layoutParams = new WindowManager.LayoutParams();
    }

    public void detachController() {
        this.controller = null;
    }

    public void removeFromWindow() {
        try {
            // Any exception, such as the view not being attached, is ignored.
            this.windowManager.removeViewImmediate(this);
        } catch (Exception ignore) {
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the vertical offset is recomputed from the new display height; 2000 px with an
        // offset setting of 30 gives 600.
        layoutParams.y = this.getResources().getDisplayMetrics().heightPixels
                * settings.getOffset() / 100;
        try {
            this.windowManager.updateViewLayout(this, layoutParams);
        } catch (Exception ignore) {
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (controller == null) return false;
        if (settings.isAutoHide()) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    if (state == -1 || state == STATE_ACTIVE) {
                        state = -1;
                        setAlpha(1);
                        CommonUtils.vibrate(2);
                        break;
                    }
                    if (state == STATE_IDLE) {
                        controller.setGravity(gravity);
                        state = STATE_ACTIVE;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (state == -1) {
                        state = STATE_IDLE;
                        postDelayed(this, 1000);
                    }
                    break;
            }
        } else {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                controller.setGravity(gravity);
            }
        }

        // Forward when auto-hide is off or a press has just activated the strip.
        if (!settings.isAutoHide() || state == STATE_ACTIVE) {
            controller.onTouchEvent(event);
        }

        return true;
    }

    @Override
    public void run() {
        animate().setDuration(300).alpha(0).start();
        // An active strip fades too but keeps its state, so its next press only reveals it.
        if (state == STATE_IDLE) state = -1;
    }

    public void show() {
        // Integer percentages of the display, multiplied before dividing; a 1080 px width with
        // setting 5 gives 54 px.
        this.layoutParams.width = this.getResources()
                .getDisplayMetrics().widthPixels
                * settings.getWidth() / 100;
        this.layoutParams.height = this.getResources()
                .getDisplayMetrics().heightPixels
                * settings.getHeight() / 100;
        this.layoutParams.y = this.getResources()
                .getDisplayMetrics().heightPixels
                * settings.getOffset() / 100;
        this.layoutParams.format = PixelFormat.TRANSLUCENT;
        this.layoutParams.gravity = Gravity.TOP | gravity;
        // Accessibility overlay from P, application overlay from O, phone window before that.
        this.layoutParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY
                : Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        this.layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        try {
            this.windowManager.addView(this, this.layoutParams);
        } catch (Exception e) {
            // addView throws when the view is already added, so repeated show calls update the
            // layout instead.
            this.windowManager.updateViewLayout(this, this.layoutParams);
        }
        state = STATE_IDLE;
        setBackgroundColor(0xaa3369e8);
        setAlpha(1);
        // Drops any pending fade so only the new 500 ms one runs.
        removeCallbacks(this);
        postDelayed(this, 500);
    }
}
