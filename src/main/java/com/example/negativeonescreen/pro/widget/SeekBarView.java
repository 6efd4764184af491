/*
 * A horizontal slider whose filled part runs from the left edge to progressWidth, with icons drawn
 * on top. Type 0 draws a circle with four rays at the left and one with eight rays at the right,
 * which turn as the finger moves; type 1 draws a shape made of a small rectangle, a quadrilateral
 * path and two half-circle arcs. Dragging changes progressWidth by the horizontal delta, clamps
 * it, turns it into an integer from 0 to maxProgress and reports changes and releases to
 * OnSeekChangeListener; setProgress maps the other way.
 */
package com.example.negativeonescreen.pro.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.example.xf.negativeonescreen.pro.util.CommonUtils;

public class SeekBarView extends View {
    /**
     * 0 draws the ray icons, anything else the path icon; only the two-argument constructor sets
     * it and builds arrowPath for 1.
     */
    private int type;
    private int maxProgress = 100;

    private int color = Color.BLACK;
    private int progressColor = Color.WHITE;
    private Paint paint;
    /**
     * Base length of 4 dp for all icon geometry and for the minimum height of 12 units.
     */
    private float unit;

    private float lastX;
    private OnSeekChangeListener listener;
    private float progressWidth;
    /**
     * Last value sent to the listener, starting at 0; used only to suppress repeated callbacks.
     */
    private int lastProgress;
    private int fourRayRotation = 0;
    private int eightRayRotation = 0;
    private Path arrowPath;
    /**
     * True from a press until the finger has moved 10 px horizontally.
     */
    private boolean pendingDrag;

    public SeekBarView(Context context, int type) {
        this(context, null, 0);
        this.type = type;
        if (type == 1) {
            arrowPath = new Path();
        }
    }

    public SeekBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SeekBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        unit = CommonUtils.dpToPx(4.0F);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    }

    private void drawFourRayIcon(Canvas c) {
        paint.setColor(color);
        // draw center circle
        paint.setStyle(Paint.Style.FILL);
        c.drawCircle(getPaddingLeft() + unit, getMeasuredHeight() / 2, unit, paint);
        // draw rays
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(7 * unit / 24);
        for (int i = 0; i < 4; ++i) {
            // Each ray runs from 1.5 to 2 units out from the centre; y subtracts the sine because
            // screen y grows downward. With a 12 px unit a ray spans 18 to 24 px.
            double angle = (float) (((fourRayRotation + i * 90) * Math.PI) / 180);
            c.drawLine((float) (getPaddingLeft() + unit + 3 * unit * Math.cos(angle) / 2),
                    (float) (getMeasuredHeight() / 2 - 3 * unit * Math.sin(angle) / 2),
                    (float) (getPaddingLeft() + unit + 2 * unit * Math.cos(angle)),
                    (float) (getMeasuredHeight() / 2 - 2 * unit * Math.sin(angle)),
                    paint);
        }
    }

    private void drawEightRayIcon(Canvas c) {
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        // Centre sits one unit in from the right padding, mirroring the left icon.
        c.drawCircle(getMeasuredWidth() - unit * 2 - getPaddingRight() + unit,
                getMeasuredHeight() / 2,
                unit, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(7 * unit / 24);
        for (int i = 0; i < 8; ++i) {
            double angle = (float) (((eightRayRotation + i * 45) * Math.PI) / 180);
            c.drawLine((float) (getMeasuredWidth() - unit * 2 - getPaddingRight() + unit + 3 * unit * Math.cos(angle) / 2),
                    (float) (getMeasuredHeight() / 2 - 3 * unit * Math.sin(angle) / 2),
                    (float) (getMeasuredWidth() - unit * 2 - getPaddingRight() + unit + 2 * unit * Math.cos(angle)),
                    (float) (getMeasuredHeight() / 2 - 2 * unit * Math.sin(angle)),
                    paint);
        }
    }

    private void drawArrowIcon(Canvas c) {
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        c.drawRect(getPaddingLeft() - unit / 2,
                (getMeasuredHeight() - unit) / 2,
                getPaddingLeft(),
                (getMeasuredHeight() + unit) / 2,
                paint);
        c.drawPath(arrowPath, paint);
        // useCenter true fills a right-facing half disc, sweeping from -90 to 90 degrees.
        c.drawArc(getPaddingLeft() + 4 * unit / 5,
                (getMeasuredHeight() - unit) / 2,
                getPaddingLeft() + 9 * unit / 5,
                (getMeasuredHeight() + unit) / 2,
                -90, 180, true, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(unit / 4);
        c.drawArc(getPaddingLeft() + 2 * unit / 3,
                getMeasuredHeight() / 2 - unit,
                getPaddingLeft() + 19 * unit / 8,
                getMeasuredHeight() / 2 + unit,
                -90, 180, false, paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(progressColor);
        canvas.drawRect(0, 0, progressWidth, getMeasuredHeight(), paint);
        if (type == 0) {
            drawFourRayIcon(canvas);
            drawEightRayIcon(canvas);
        } else {
            drawArrowIcon(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is at least 12 units whatever the spec mode; a 12 px unit gives 144 px.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                (int) Math.max(12 * unit, MeasureSpec.getSize(heightMeasureSpec)));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (type == 1) {
            arrowPath.reset();
            // Depends on the measured height, so it is rebuilt on each size change. It starts at
            // the left padding at (h - unit) / 2, and its other corners lie one unit right, giving
            // a left side one unit tall and a right side three units tall.
            arrowPath.moveTo(getPaddingLeft(), (getMeasuredHeight() - unit) / 2);
            arrowPath.rLineTo(unit, -unit);
            arrowPath.rLineTo(0, 3 * unit);
            arrowPath.rLineTo(-unit, -unit);
            arrowPath.close();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pendingDrag = true;
                lastX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
                // Called on every release, including taps that never passed the drag threshold.
                if (listener != null) {
                    listener.onTouchReleased();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (pendingDrag) {
                    // Small moves are ignored without a redraw; once past 10 px, lastX resets to
                    // the current x so the threshold distance is not added to the bar.
                    if (Math.abs(event.getX() - lastX) < 10) {
                        return false;
                    }
                    lastX = event.getX();
                    pendingDrag = false;
                }
                // Keeps the parent from intercepting the rest of the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (type == 0) {
                    // Moving right turns the eight-ray icon 4 degrees one way, moving left turns
                    // the four-ray icon 4 degrees the other; % 360 keeps each between -359 and
                    // 359.
                    if (event.getX() - lastX > 0) {
                        eightRayRotation = (eightRayRotation - 4) % 360;
                    } else if (event.getX() - lastX < 0) {
                        fourRayRotation = (fourRayRotation + 4) % 360;
                    }
                }
                progressWidth += event.getX() - lastX;
                // With width 500, a bar at 490 moved 30 px right is clamped to 500.
                progressWidth = Math.max(0, Math.min(getMeasuredWidth(), progressWidth));
                // Truncates: width 500, maxProgress 100 and a bar at 249 give 49.
                int progress = (int) (maxProgress * progressWidth / getMeasuredWidth());
                if (lastProgress != progress && listener != null) {
                    listener.onProgressChanged(progress);
                    lastProgress = progress;
                }
                lastX = event.getX();
                break;
        }
        invalidate();
        return true;
    }

    public void setColor(int color, int progressColor) {
        this.color = color;
        this.progressColor = progressColor;
        invalidate();
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Before layout the measured width is 0, so the mapping is posted to run later. Progress 30 of
     * 100 on a 600 px bar gives 180. Neither branch calls the listener.
     */
    public void setProgress(final int progress) {
        if (getMeasuredWidth() == 0) {
            post(new Runnable() {
                @Override
                public void run() {
                    progressWidth = progress * getMeasuredWidth() * 1.0F / maxProgress;
                    invalidate();
                }
            });
        } else {
            progressWidth = progress * getMeasuredWidth() * 1.0F / maxProgress;
            invalidate();
        }
    }
    public interface OnSeekChangeListener {
        void onProgressChanged(int progress);

        void onTouchReleased();
    }
}
