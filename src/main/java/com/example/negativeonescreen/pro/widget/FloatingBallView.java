/*
 * Shows a draggable round button in an overlay window and turns taps, double taps, flings and
 * long-press drags into global accessibility actions through NosService.instance, or into opening
 * its panel from the left or right. onTouchEvent feeds each event to the gesture detector first,
 * then nudges the window toward the finger, up to a capped distance, or moves it freely while
 * dragging. On release, a ValueAnimator slides the window back to where the touch began. Actions
 * that must wait for that slide are kept in the shared action field and run by the animator's end
 * listener, which then resets it. show() must run before the touch and animation code, because it
 * sets the window size and position that they use.
 */
package com.example.negativeonescreen.pro.widget;

import android.accessibilityservice.AccessibilityService;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.example.xf.negativeonescreen.pro.R;
import com.example.xf.negativeonescreen.pro.model.StyleItem;
import com.example.xf.negativeonescreen.pro.service.NosService;
import com.example.xf.negativeonescreen.pro.util.CommonUtils;
import com.example.xf.negativeonescreen.pro.util.DeviceLocker;
import com.example.xf.negativeonescreen.pro.util.IconLoader;
import com.example.xf.negativeonescreen.pro.util.PreferenceStore;
import com.example.xf.negativeonescreen.pro.util.RootShell;

import java.lang.reflect.Method;

public class FloatingBallView extends ImageView implements ValueAnimator.AnimatorUpdateListener, Runnable {
    /**
     * Values of the action field. ACTION_MOVE is the resting state. The others mark a drag in
     * progress or work deferred until the return animation ends.
     */
    private final int ACTION_MOVE = 0;
    private final int ACTION_DRAG = 1;
    private final int ACTION_OPEN_LEFT_NOS = 2;
    private final int ACTION_OPEN_RIGHT_NOS = 3;
    private final int ACTION_LAST_APP = 4;

    /**
     * Raw screen coordinates of the last ACTION_DOWN, used to measure how far the finger has
     * travelled.
     */
    private float downX, downY;
    /**
     * maxDistance caps how far, in pixels, the ball follows a non-drag swipe. angle is the swipe
     * direction in radians from atan2, with y pointing down, and it picks the fling action.
     */
    private float maxDistance, angle;

    private int action = ACTION_MOVE;
    /**
     * Pixels the window was moved up to clear the soft keyboard. Zero means no shift is applied.
     */
    private int keyboardShift;

    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;

    private StyleItem settings;

    private ValueAnimator animator;
    private Paint paint;
    private boolean movingUp;
    /**
     * Window position at ACTION_DOWN, the point the return animation goes back to.
     */
    private int startX, startY;
    /**
     * Scale set on touch, which the animation grows back to 1.
     */
    private float scale;

    /**
     * Its callbacks share the action and angle fields with onTouchEvent and the animator listener.
     */
    private GestureDetector gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            performAction(settings.getDoubleClick());
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // When a double-tap action is set, a single tap waits for confirmation so a double tap
            // does not fire it too. When it is "none", onSingleTapUp acts at once without that
            // delay. The return animation has ended by then, so it runs once more to carry out a
            // deferred action.
            if(!"none".equals(settings.getDoubleClick())) {
                performAction(settings.getSingleClick());
                animator.start();
            }
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if("none".equals(settings.getDoubleClick())) {
                performAction(settings.getSingleClick());
            }
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // angle was last set in onTouchEvent's ACTION_MOVE, not taken from the fling velocity.
            // Screen y grows downward, so a negative angle points up. For example, -π/2 fails the
            // first two tests and matches the third, giving the slide-up action, while π falls
            // through to slide-left.
            String action;
            if(angle >= -Math.PI/4 && angle < Math.PI/4) {
                action = settings.getSlideRight();
            }else if(angle >= Math.PI/4 && angle < 3 * Math.PI/4){
                action = settings.getSlideDown();
            }else if(angle >= -3 * Math.PI/4 && angle < Math.PI/4) {
                action = settings.getSlideUp();
            }else {
                action = settings.getSlideLeft();
            }
            performAction(action);
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // From here on, ACTION_MOVE events move the window freely instead of in the capped
            // way, and ACTION_UP saves the new position.
            action = ACTION_DRAG;
            CommonUtils.vibrate(10);
        }
    });

    public FloatingBallView(Context context, StyleItem settings) {
        super(context);
        setScaleType(ScaleType.CENTER_CROP);

        this.settings = settings;
        if(settings.isSelfDefine()) {
            IconLoader.getInstance().loadIcon(this, settings.getBgPath());
        }else {
            setImageResource(R.mipmap.sb);
        }

        // A swipe moves the ball by at most 20 dp before it springs back.
        this.maxDistance = CommonUtils.dpToPx(20);
        setAlpha(settings.getAlpha());

        paint = new Paint(Paint.ANTI_ALIAS_FLAG |
                Paint.DITHER_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        // CLEAR mode makes the stroke drawn in onDraw erase pixels rather than paint white.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        this.windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        this.layoutParams = new WindowManager.LayoutParams();
        // The animator is restarted with new int values on each release. Its 50 ms duration is
        // raised to 300 for last_app and set back to 50 when it ends.
        this.animator = ValueAnimator.ofInt(0).setDuration(50);
        this.animator.addUpdateListener(this);
        this.animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if(action == ACTION_OPEN_LEFT_NOS) {
                    NosService.instance.nosView.setGravity(Gravity.LEFT);
                    NosService.instance.showNos();
                }else if(action == ACTION_OPEN_RIGHT_NOS) {
                    NosService.instance.nosView.setGravity(Gravity.RIGHT);
                    NosService.instance.showNos();
                }else if(action == ACTION_LAST_APP){
                    NosService.instance.performGlobalAction(AccessibilityService.GLOBAL_ACTION_RECENTS);
                }
                animator.setDuration(50);
                action = ACTION_MOVE;
            }
        });

        if(settings.isBreathMode()){
            post(this);
        }
    }

    /**
     * Runs the action named by a settings string. Every branch except "none" ends with an optional
     * short vibration, even for strings not listed. The panel-opening cases only record the
     * action, and the animator's end listener carries it out.
     */
    private void performAction(String type) {
        switch (type) {
            case "none":
                return;
            case "back":
                NosService.instance.performGlobalAction(AccessibilityService.GLOBAL_ACTION_BACK);
                break;
            case "home":
                NosService.instance.hideNos();
                NosService.instance.performGlobalAction(AccessibilityService.GLOBAL_ACTION_HOME);
                break;
            case "last_app":
                action = ACTION_LAST_APP;
                animator.setDuration(300);
                // falls through: recents now, and again when the animation ends
            case "recent":
                NosService.instance.hideNos();
                NosService.instance.performGlobalAction(AccessibilityService.GLOBAL_ACTION_RECENTS);
                break;
            case "power":
                NosService.instance.hideNos();
                NosService.instance.performGlobalAction(AccessibilityService.GLOBAL_ACTION_POWER_DIALOG);
                break;
            case "notification":
                NosService.instance.performGlobalAction(AccessibilityService.GLOBAL_ACTION_NOTIFICATIONS);
                break;
            case "lock":
                // Root mode sends key event 26, the power key, through a shell. Otherwise
                // DeviceLocker locks the device.
                if(RootShell.rootMode) {
                    RootShell.exec("input keyevent 26");
                }else {
                    new DeviceLocker(getContext()).lockNow();
                }
                NosService.instance.hideNos();
                break;
            case "left_open_nos":
                action = ACTION_OPEN_LEFT_NOS;
                break;
            case "right_open_nos":
                action = ACTION_OPEN_RIGHT_NOS;
                break;
        }

        if(settings.isVibrate()) {
            CommonUtils.vibrate(2);
        }
    }

    /**
     * Turns the saved width and height ratios into a top-left window position centred on that
     * point. In landscape, the ratio is applied to h, so the distance to the nearest side edge
     * stays the same. For example, with w=2000 and h=1000, a ratio of 0.2 gives x=200, and 0.9
     * gives x=2000-1000*0.1=1900. Half the window size is then subtracted so the ball's centre
     * sits there.
     */
    private void updateLayoutPosition(int orientation) {
        int w = getResources().getDisplayMetrics().widthPixels;
        int h = getResources().getDisplayMetrics().heightPixels;

        float x;
        if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if(settings.getWidthRatio() < 0.5) {
                x = h * settings.getWidthRatio();
            }else {
                x = w - h * (1 - settings.getWidthRatio());
            }
        }else {
            x = w * settings.getWidthRatio();
        }
        layoutParams.x = (int) (x - layoutParams.width / 2);
        layoutParams.y = (int) (h * settings.getHeightRatio() - layoutParams.height / 2);
    }

    /**
     * Copies one changed preference into settings and applies it at once where needed. Returns
     * true when the key belongs to this view and false otherwise, so the caller can pass other
     * keys on.
     */
    public boolean onPreferenceChanged(SharedPreferences sp, String key) {
        switch (key) {
            case "sb_breath_mode":
                settings.setBreathMode(sp.getBoolean(key, false));
                if(settings.isBreathMode()) {
                    // Starts the breathing loop again. run() stops posting itself while breath
                    // mode is off.
                    post(this);
                }
                return true;
            case "sb_vibrate":
                settings.setVibrate(sp.getBoolean(key, true));
                return true;
            case "sb_fade_out":
                settings.setFadeOut(sp.getBoolean(key, false));
                return true;
            case "sb_self_define":
                settings.setSelfDefine(sp.getBoolean(key, false));
                if(settings.isSelfDefine()) {
                    IconLoader.getInstance().loadIcon(this, settings.getBgPath());
                }else {
                    setImageResource(R.mipmap.sb);
                }
                return true;
            case "sb_bg_path":
                settings.setBgPath(sp.getString(key, null));
                if(settings.isSelfDefine()) {
                    IconLoader.getInstance().loadIcon(this, settings.getBgPath());
                }else {
                    setImageResource(R.mipmap.sb);
                }
                return true;
            case "sb_radius":
                settings.setRadius(sp.getInt(key, 45));
                // The radius sets both the window size and the erase stroke, so show() is run
                // again to update the existing window.
                show();
                return true;
            case "sb_breath_frequency":
                settings.setBreathFrequency(sp.getInt(key, 2));
                return true;
            case "sb_slide_left":
                settings.setSlideLeft(sp.getString(key, "recent"));
                return true;
            case "sb_slide_up":
                settings.setSlideUp(sp.getString(key, "home"));
                return true;
            case "sb_slide_right":
                settings.setSlideRight(sp.getString(key, "left_open_nos"));
                return true;
            case "sb_slide_down":
                settings.setSlideDown(sp.getString(key, "notification"));
                return true;
            case "sb_single_click":
                settings.setSingleClick(sp.getString(key, "back"));
                return true;
            case "sb_alpha":
                // The stored value is subtracted from 1 after dividing by 100. For example, 30
                // becomes alpha 0.7.
                settings.setAlpha(1 - sp.getInt(key, 100)/100f);
                setAlpha(settings.getAlpha());
                return true;
            case "sb_double_click":
                settings.setDoubleClick(sp.getString(key, "none"));
                return true;
            case "sb_wait_time":
                settings.setWaitTime(sp.getInt(key, 10));
                return true;
        }
        return false;
    }

    /**
     * Reads the keyboard height through a reflective call to getInputMethodWindowVisibleHeight,
     * since that method is not part of the public API. Any failure, such as a missing method, is
     * silently ignored.
     */
    public void adjustForInputMethod() {
        try {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            Method method = imm.getClass().getMethod("getInputMethodWindowVisibleHeight");
            method.setAccessible(true);

            int keyboardHeight = (int)method.invoke(imm);

            // A keyboard taller than 100 px counts as shown. The window is moved up once by
            // exactly the overlap. For example, with a 2000 px screen, y=1800, height 90 and
            // keyboard 800, the shift is 800-(2000-1800-90)=690, so the bottom lands at 1200, the
            // keyboard top.
            if(keyboardHeight > 100) {
                if(keyboardShift != 0 || (layoutParams.y + layoutParams.height) <= getResources().getDisplayMetrics().heightPixels - keyboardHeight) {
                    return;
                }
                keyboardShift = keyboardHeight - (getResources().getDisplayMetrics().heightPixels - layoutParams.y - layoutParams.height);
                layoutParams.y -= keyboardShift;
            }else {
                // When the keyboard is gone, the remembered shift is undone and cleared, so the
                // ball returns to where it was.
                if(keyboardShift == 0) {
                    return;
                }
                layoutParams.y += keyboardShift;
                keyboardShift = 0;
            }
            windowManager.updateViewLayout(this, layoutParams);
        } catch (Exception e) {

        }
    }

    public void removeFromWindow() {
        try {
            windowManager.removeViewImmediate(this);
        }catch (Exception e) {       //如果已有移除或未有显示时会抛出异常

        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator anim) {
        if(action != ACTION_DRAG) {
            layoutParams.x = (int) (startX + ((int)(anim.getAnimatedValue())) * Math.cos(angle));
            layoutParams.y = (int) (startY + ((int)(anim.getAnimatedValue())) * Math.sin(angle));
            windowManager.updateViewLayout(this, layoutParams);
        }

        setScaleX(scale + (1 - scale) * anim.getAnimatedFraction());
        setScaleY(getScaleX());
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // Recomputes the position for the new orientation. The view may not be attached, in which
        // case the update throws and is ignored.
        updateLayoutPosition(newConfig.orientation);
        try {
            windowManager.updateViewLayout(this, layoutParams);
        }catch (Exception ex) {

        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // For a custom image path not starting with "drawable", this erases everything outside the
        // inscribed circle to make the icon round. show() sets the stroke width to the radius r.
        // The circle's radius is (2r+r)/2=1.5r, so the stroke covers 1.0r to 2.0r from the centre,
        // which reaches the square's corners.
        if(!TextUtils.isEmpty(settings.getBgPath()) && !settings.getBgPath().startsWith("drawable")) {
            canvas.drawCircle(getMeasuredWidth()/2, getMeasuredHeight()/2, (getMeasuredWidth()+paint.getStrokeWidth())/2f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Pressing shrinks the ball: from scale 1 it becomes 0.9, and 0.9 is the lower limit.
        scale = Math.max(0.9f, getScaleX() - 0.2f);
        setScaleX(scale);
        setScaleY(scale);

        // The detector runs before the switch, so onLongPress can switch to drag before later
        // moves, and fling or tap actions are set before ACTION_UP starts the animator.
        gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if(action == ACTION_DRAG) {
                    layoutParams.x = (int)(event.getRawX() - layoutParams.width/2);
                    layoutParams.y = (int)(event.getRawY() - layoutParams.height/2);
                }else {
                    // Not dragging: the ball follows the finger's direction but moves at most
                    // maxDistance from its start point.
                    angle = (float) Math.atan2(event.getRawY() - downY, event.getRawX() - downX);
                    float dis = (float) Math.min(maxDistance, Math.sqrt(Math.pow(event.getRawX() - downX, 2) + Math.pow(event.getRawY() - downY, 2)));

                    layoutParams.x = startX + (int) (dis * Math.cos(angle));
                    layoutParams.y = startY + (int) (dis * Math.sin(angle));
                }

                windowManager.updateViewLayout(this, layoutParams);
                break;
            case MotionEvent.ACTION_DOWN:
                // Fading applies only when breath mode is off. A touch cancels the
                // pending fade and shows the ball fully.
                if(settings.isFadeOut() && !settings.isBreathMode()) {
                    removeCallbacks(this);
                    setAlpha(1f);
                }
                // Stops a return animation that is still running, so the new touch starts from the
                // current position.
                this.animator.pause();
                this.downX = event.getRawX();
                this.downY = event.getRawY();
                this.startX = layoutParams.x;
                this.startY = layoutParams.y;
                break;
            case MotionEvent.ACTION_UP:
                if(action == ACTION_DRAG) {
                    int orientation = getResources().getConfiguration().orientation;
                    // Ratios are saved only in portrait, since updateLayoutPosition maps them
                    // differently in landscape. The keyboard shift is cleared because the new
                    // position already includes it.
                    if(orientation == Configuration.ORIENTATION_PORTRAIT) {
                        settings.setWidthRatio( (layoutParams.x + layoutParams.width/2) * 1f / getResources().getDisplayMetrics().widthPixels);
                        settings.setHeightRatio( (layoutParams.y + layoutParams.height/2) * 1f / getResources().getDisplayMetrics().heightPixels);

                        PreferenceStore.putValue("sb_v_width_ratio", "float", settings.getWidthRatio());
                        PreferenceStore.putValue("sb_v_height_ratio", "float", settings.getHeightRatio());
                        keyboardShift = 0;
                    }
                }
                // The animation starts at the release distance, capped like the moves, and counts
                // down to 0. Starting it also triggers the end listener, which runs any deferred
                // action.
                animator.setIntValues((int)Math.min(maxDistance, Math.sqrt(Math.pow(event.getRawX() - downX, 2) + Math.pow(event.getRawY() - downY, 2))), 0);
                animator.start();
                if(settings.isFadeOut() && !settings.isBreathMode()) {
                    // After the wait time in seconds, run() sets alpha back to the configured
                    // value, because breath mode is off.
                    postDelayed(this, settings.getWaitTime()*1000);
                }
                break;
        }
        return true;
    }

    @Override
    public void run() {
        // Alpha steps by 0.01 between 0 and the settings alpha every getBreathFrequency()*5 ms. With
        // the default of 2 and alpha 1, each half cycle takes about 1 s. Turning breath mode off ends
        // the loop and restores alpha.
        if(settings.isBreathMode()) {
            if(getAlpha() >= settings.getAlpha() && movingUp) {
                movingUp = false;
            }else if(getAlpha() <= 0 && !movingUp) {
                movingUp = true;
            }
            setAlpha(getAlpha() + (movingUp ? 0.01f : -0.01f));
            postDelayed(this, settings.getBreathFrequency()*5);
        }else {
            setAlpha(settings.getAlpha());
        }
    }

    public void show() {
        // The window is a square two radii wide.
        layoutParams.width = layoutParams.height = settings.getRadius()*2;
        this.paint.setStrokeWidth(settings.getRadius());
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;

        //determine x, y position
        updateLayoutPosition(getResources().getConfiguration().orientation);

        // The window type is chosen by API level: an accessibility overlay from P, an application
        // overlay from O, and TYPE_PHONE before that.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY;
        }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }else{
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }

        // Not focusable, so key and keyboard input still go to the app underneath.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        try {
            windowManager.addView(this, layoutParams);
        }catch (Exception ex) {        //已存在则更新
            windowManager.updateViewLayout(this, layoutParams);
        }
    }
}
