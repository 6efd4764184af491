/*
 * Full-screen overlay window that holds one child panel and slides it in from the left or right
 * edge by scrolling this view. A DisplayConfig set through setNOSParams supplies width, edge
 * offset, side, speed and flags, and it must be set before layout or touch. show() fills in the
 * window parameters, setGravity() adds the window, and touches either drag the panel sideways or,
 * when the StateListener accepts, vertically. slideTo animates with the Scroller and computeScroll
 * steps it. A close that ends at scroll x 0 removes the window and calls onClosed.
 */
package com.example.negativeonescreen.pro.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Scroller;

import com.example.xf.negativeonescreen.pro.model.DisplayConfig;
import com.example.xf.negativeonescreen.pro.util.CommonUtils;

public class SlidingPanel extends ViewGroup {
    private WindowManager.LayoutParams layoutParams;
    private WindowManager windowManager;
    private GestureDetector gestureDetector;
    private DisplayConfig config;
    private StateListener stateListener;
    /**
     * Drives the open and close animations; computeScroll steps it each frame.
     */
    public Scroller scroller;
    /**
     * Raw screen coordinates of the previous MOVE, which onTouchEvent uses for scrolling step by
     * step.
     */
    private float lastX;
    private float lastY;
    /**
     * Set on DOWN so the first MOVE only seeds lastX/lastY instead of jumping by the distance from
     * an old point.
     */
    private boolean firstMove;
    /**
     * Chosen once per gesture in onInterceptTouchEvent and cleared when an animation finishes.
     */
    private boolean draggingVertically;
    /**
     * Raw DOWN position, which serves as the reference for the 30 px slop in
     * onInterceptTouchEvent.
     */
    private float downRawX;
    private float downRawY;

    public interface StateListener {
        /**
         * down is true for a downward swipe; returning true lets the panel take over the vertical
         * drag.
         */
        boolean onSwipeStart(boolean down);

        void onOpened();

        void onClosed();
    }

    public SlidingPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Flings faster than 1000 px/s toward the panel's inner side open it, and flings
                // the other way close it; a left panel opens on a rightward fling.
                if (!draggingVertically) {
                    if (velocityX > 1000) {
                        slideTo(config.getGravity() == Gravity.LEFT);
                        return true;
                    } else if (velocityX < -1000) {
                        slideTo(config.getGravity() == Gravity.RIGHT);
                        return true;
                    }
                }
                return false;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // slide side panel
                slideTo(getScrollX() == 0 && config.isClickToOpen());
                return true;
            }
        });
    }

    public void slideTo(boolean open) {
        if (!open) {
            // While the panel closes, the window stops taking touches and focus.
            layoutParams.flags = (config.isCover() ? WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS : WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN)
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            try {
                windowManager.updateViewLayout(this, layoutParams);
            } catch (Exception ignored) {
            }
        }
        // The open target is width + screenOffset, negated for a left panel, and config
        // speed is the duration. With width 300, offset 60 and scrollX 0 on the left, dx is
        // -360.
        scroller.startScroll(
                getScrollX(),
                getScrollY(),
                open ? (config.getWidth()
                + config.getScreenOffset()
                - Math.abs(getScrollX())) * (config.getGravity() == Gravity.LEFT ? -1 : 1)
                : -getScrollX(),
                -getScrollY(),
                config.getSpeed()
        );
        // Invalidating makes the view call computeScroll, which starts stepping the animation.
        invalidate();
    }

    /**
     * change NOS config
     *
     * @return false if the key is not handled
     */
    public boolean onPreferenceChanged(SharedPreferences preferences, String key) {
        switch (key) {
        case "nos_cover":
            config.setCover(preferences.getBoolean(key, false));
            // Cover mode changes the window height, gravity and flags, so the parameters are
            // rebuilt; they take effect the next time the window is added or updated.
            show();
            break;
        case "nos_gradient_bg":
            config.setGradientBg(preferences.getBoolean(key, true));
            break;
        case "nos_speed":
            config.setSpeed(preferences.getInt(key, 1000));
            break;
        case "nos_screen_offset":
            // Stored in pixels as a percentage of the shorter screen side; 15 on a 1080x1920
            // screen gives 162 px.
            config.setScreenOffset(
                    Math.min(
                            CommonUtils.getDisplayMetrics().widthPixels,
                            CommonUtils.getDisplayMetrics().heightPixels
                    ) * preferences.getInt(key, 15) / 100
            );
            break;
        default:
            return false;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (!scroller.computeScrollOffset()) {
            return;
        }
        // scrollTo is overridden below, so each frame also updates the dimmed background.
        scrollTo(scroller.getCurrX(), scroller.getCurrY());
        invalidate();
        if (!scroller.isFinished()) {
            return;
        }
        // Vertical mode lasts only until the panel comes to rest.
        draggingVertically = false;
        // remove NOS pane when closed
        if (getScrollX() == 0) {
            try {
                windowManager.removeViewImmediate(this);
                // If removing the window throws, onClosed is skipped as well.
                stateListener.onClosed();
            } catch (Exception ignored) {
            }
        } else
        if (scroller.getStartX() == 0) {
            // Reached only when the animation began at scroll x 0, as after a tap-open; an opening
            // animation that starts from a partial drag does not call onOpened.
            stateListener.onOpened();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Any key event, down or up, starts closing the panel; returning false leaves the event
        // unconsumed.
        slideTo(false);
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downRawX = event.getRawX();
            downRawY = event.getRawY();
            // No break here: DOWN falls through to the shared break.
            firstMove = true;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_POINTER_UP:
            break;
        case MotionEvent.ACTION_MOVE:
            if (Math.abs(event.getRawX() - downRawX)
                    > Math.abs(event.getRawY() - downRawY)
                    ) {
                // A horizontal move past 30 px takes the gesture away from the child for a
                // horizontal drag.
                if (Math.abs(event.getRawX() - downRawX) > 30) {
                    draggingVertically = false;
                    return true;
                }
                break;
            }
            // A vertical move past 30 px is taken only when the listener accepts it.
            if (Math.abs(event.getRawY() - downRawY) > 30
                    && stateListener.onSwipeStart(event.getRawY() - downRawY > 0)
                    ) {
                draggingVertically = true;
                return true;
            }
            // While an animation runs, moves are taken so the user can grab the panel.
            if (!scroller.isFinished()) {
                return true;
            }
            break;
        case MotionEvent.ACTION_UP:
            // Opens the panel if it was dragged past half the open distance. With width 300 and
            // offset 60 the threshold is 180, so scroll x -200 opens and -150 closes. Execution
            // then falls through to default.
            slideTo(Math.abs(getScrollX()) > (config.getWidth() + config.getScreenOffset()) / 2);
        default:
            break;
        }
        return false;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View child = getChildAt(0);
        // The child sits just outside the visible area, to the left of 0 or to the right of the
        // panel's width, and scrolling brings it into view; it is centered vertically.
        int left = config.getGravity() == Gravity.LEFT ? -config.getWidth() : getMeasuredWidth();
        child.layout(left
                , (getMeasuredHeight() - child.getMeasuredHeight()) / 2
                , left + config.getWidth()
                , (getMeasuredHeight() + child.getMeasuredHeight()) / 2
        );
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The child gets exactly the configured width and at most the panel's height.
        getChildAt(0).measure(
                View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(config.getWidth()), View.MeasureSpec.EXACTLY)
                , View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(heightMeasureSpec), View.MeasureSpec.AT_MOST)
        );
        setMeasuredDimension(
                View.MeasureSpec.getSize(widthMeasureSpec)
                , View.MeasureSpec.getSize(heightMeasureSpec)
        );
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Flings and taps are handled first; when the detector consumes an event, the drag code
        // below does not see it.
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            scroller.abortAnimation();
            firstMove = true;
            break;
        case MotionEvent.ACTION_MOVE:
            if (firstMove) {
                lastX = event.getRawX();
                lastY = event.getRawY();
                firstMove = false;
            }
            // Moving the finger left gives a positive offset, which scrolls the content left and
            // reveals a right panel.
            float offsetX = lastX - event.getRawX();
            // Beyond full open the drag is slowed to a quarter of the finger movement.
            if (Math.abs(getScrollX()) > config.getWidth() + config.getScreenOffset()) {
                offsetX /= 4;
            }
            // Vertical drags move the panel half the finger distance and never move it sideways.
            scrollBy(
                    draggingVertically ? 0 : (int) offsetX,
                    draggingVertically ? (int) ((lastY - event.getRawY()) / 2) : 0
            );

            lastX = event.getRawX();
            lastY = event.getRawY();
            break;
        case MotionEvent.ACTION_UP:
            // Uses the same half-way rule as onInterceptTouchEvent.
            slideTo(Math.abs(getScrollX()) > (config.getWidth() + config.getScreenOffset()) / 2);
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_POINTER_DOWN:
        case MotionEvent.ACTION_POINTER_UP:
        default:
            break;
        }
        return true;
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
        if (config.isGradientBg()) {
            // Black with an alpha that grows as the panel opens: with width 300 and offset 60, x =
            // 360 gives alpha 150 and x = 180 gives 75.
            setBackgroundColor(Math.abs(x) * 150 / (config.getWidth() + config.getScreenOffset()) << 24);
        }
    }

    public void setGravity(int gravity) {
        config.setGravity(gravity);
        // Resetting the scroll puts the panel for the new side back off-screen.
        setScrollX(0);
        // Unlike the closing flags in slideTo, these let the window take touches and focus.
        layoutParams.flags =
                (config.isCover()
                        ? WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        : WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN)
                        | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        try {
            // Uses the type and size last set by show(); any failure is ignored.
            windowManager.addView(this, layoutParams);
        } catch (Exception ignored) {
        }
    }

    public void setNOSParams(DisplayConfig config) {
        this.config = config;
    }

    public void setStateListener(StateListener stateListener) {
        this.stateListener = stateListener;
    }

    public void show() {
        // API 28 and later use an accessibility overlay, API 26 and 27 an application overlay, and
        // older versions a phone window.
        layoutParams.type =
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                        ? WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY
                        : Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        layoutParams.gravity = Gravity.NO_GRAVITY;
        // cover mode: use the real screen height and anchor the window to the bottom
        if (config.isCover()) {
            Point point = new Point();
            // getRealSize includes system decorations such as the navigation bar.
            windowManager.getDefaultDisplay().getRealSize(point);
            layoutParams.height = point.y;
            layoutParams.gravity = Gravity.BOTTOM;
            layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        }
    }
}
