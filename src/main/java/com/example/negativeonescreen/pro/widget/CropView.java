/*
 * Lets the user adjust a rectangle over the view. Eight round handles on its corners and edge
 * midpoints resize it, and dragging inside it moves it. The rectangle is reset to the middle half
 * of each dimension whenever the size changes. Each touch-down picks what is grabbed, each move
 * adds the finger's delta to the matching edges, and every touch event redraws. A drag can push an
 * edge past its opposite, so drawing and getCropRect sort the edges with min and max first.
 */
package com.example.negativeonescreen.pro.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.example.xf.negativeonescreen.pro.util.CommonUtils;

public class CropView extends View {
    private final int HANDLE_TOP_LEFT = 0;
    private final int HANDLE_TOP = 1;
    private final int HANDLE_TOP_RIGHT = 2;
    private final int HANDLE_RIGHT = 3;
    private final int HANDLE_BOTTOM_RIGHT = 4;
    private final int HANDLE_BOTTOM = 5;
    private final int HANDLE_BOTTOM_LEFT = 6;
    private final int HANDLE_LEFT = 7;
    private final int CENTER = 8;
    private final int NONE = 9;
    /**
     * Raw rectangle edited by touch; after a drag crosses edges, left can exceed right or top
     * exceed bottom.
     */
    private RectF cropRect = new RectF();
    private Paint paint;
    private float lastX;
    private float lastY;
    /**
     * Drawn radius of each handle, 5 dp; hit testing accepts touches within twice this distance.
     */
    private float handleRadius;
    /**
     * Set on each ACTION_DOWN and used by every following ACTION_MOVE; NONE leaves the rectangle
     * unchanged.
     */
    private int activeHandle;

    public CropView(Context context) {
        this(context, null, 0);
    }

    public CropView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        paint.setColor(Color.WHITE);
        handleRadius = CommonUtils.dpToPx(5.0F);
    }

    private void drawHandles(Canvas c) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        // Stride is half the height, so i = 0, 1, 2 places circles at the top, middle and bottom
        // of both sides; a height of 200 gives y offsets 0, 100 and 200. The two calls below add
        // the top and bottom midpoints, eight handles in all.
        float stridePerHandle = cropRect.height()/(3 - 1);
        for (int i = 0; i < 3; ++i) {
            c.drawCircle(cropRect.left, cropRect.top + i * stridePerHandle, handleRadius, paint);
            c.drawCircle(cropRect.right, cropRect.top + i * stridePerHandle, handleRadius, paint);
        }
        c.drawCircle(cropRect.centerX(), cropRect.top, handleRadius, paint);
        c.drawCircle(cropRect.centerX(), cropRect.bottom, handleRadius, paint);
    }

    private int findHandle(float x, float y) {
        // Handles are tested in a fixed order and the first in range wins, so when hit areas
        // overlap on a small rectangle the top-left corner takes precedence.
        float radius = 2 * handleRadius;
        if (Math.sqrt(Math.pow(x - cropRect.left, 2) + Math.pow(y - cropRect.top, 2)) <= radius) {
            return HANDLE_TOP_LEFT;
        } else if (Math.sqrt(Math.pow(x - cropRect.centerX(), 2) + Math.pow(y - cropRect.top, 2)) <= radius) {
            return HANDLE_TOP;
        } else if (Math.sqrt(Math.pow(x - cropRect.right, 2) + Math.pow(y - cropRect.top, 2)) <= radius) {
            return HANDLE_TOP_RIGHT;
        } else if (Math.sqrt(Math.pow(x - cropRect.right, 2) + Math.pow(y - cropRect.centerY(), 2)) <= radius) {
            return HANDLE_RIGHT;
        } else if (Math.sqrt(Math.pow(x - cropRect.right, 2) + Math.pow(y - cropRect.bottom, 2)) <= radius) {
            return HANDLE_BOTTOM_RIGHT;
        } else if (Math.sqrt(Math.pow(x - cropRect.centerX(), 2) + Math.pow(y - cropRect.bottom, 2)) <= radius) {
            return HANDLE_BOTTOM;
        } else if (Math.sqrt(Math.pow(x - cropRect.left, 2) + Math.pow(y - cropRect.bottom, 2)) <= radius) {
            return HANDLE_BOTTOM_LEFT;
        } else if (Math.sqrt(Math.pow(x - cropRect.left, 2) + Math.pow(y - cropRect.centerY(), 2)) <= radius) {
            return HANDLE_LEFT;
        } else if (cropRect.contains(x, y)) {
            return CENTER;
        } else {
            return NONE;
        }
    }

    /**
     * Returns a new normalised rectangle clamped to the measured size; raw left 300 and right 120
     * in a view 250 wide give 120 to 250.
     */
    public RectF getCropRect() {
        RectF result = new RectF();
        result.left = Math.max(0, Math.min(cropRect.left, cropRect.right));
        result.top = Math.max(0, Math.min(cropRect.top, cropRect.bottom));
        result.right = Math.min(getMeasuredWidth(), Math.max(cropRect.left, cropRect.right));
        result.bottom = Math.min(getMeasuredHeight(), Math.max(cropRect.top, cropRect.bottom));
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float l = Math.min(cropRect.left, cropRect.right);
        float t = Math.min(cropRect.top, cropRect.bottom);
        float r = Math.max(cropRect.left, cropRect.right);
        float b = Math.max(cropRect.top, cropRect.bottom);
        // Half the largest gap between the box and a view edge; a stroke 2 * radius wide around
        // the box grown by radius shades outward from the crop edges far enough to reach every
        // view edge. In a 400 by 800 view with box 100, 200, 300, 600 the gaps are 100, 200, 100,
        // 200, so the band is 200 wide.
        float radius = Math.max(l, Math.max(t, Math.max(getMeasuredWidth() - r, getMeasuredHeight() - b))) / 2;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * radius);
        paint.setColor(0x77000000);
        canvas.drawRect(l - radius, t - radius, r + radius, b + radius, paint);
        drawHandles(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Integer division; a width of 1080 gives left 270 and right 810. Any user edit is lost on
        // a size change.
        cropRect.left = w / 4;
        cropRect.right = 3 * w / 4;
        cropRect.top = h / 4;
        cropRect.bottom = 3 * h / 4;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                activeHandle = findHandle(lastX, lastY);
                break;
            case MotionEvent.ACTION_MOVE:
                // Delta since the previous event, not since the press, because lastX and lastY are
                // refreshed after each move.
                float offsetX = event.getX() - lastX;
                float offsetY = event.getY() - lastY;
                switch (activeHandle) {
                    case HANDLE_TOP_LEFT:
                        cropRect.left += offsetX;
                        cropRect.top += offsetY;
                        break;
                    case HANDLE_TOP:
                        cropRect.top += offsetY;
                        break;
                    case HANDLE_TOP_RIGHT:
                        cropRect.right += offsetX;
                        cropRect.top += offsetY;
                        break;
                    case HANDLE_RIGHT:
                        cropRect.right += offsetX;
                        break;
                    case HANDLE_BOTTOM_RIGHT:
                        cropRect.right += offsetX;
                        cropRect.bottom += offsetY;
                        break;
                    case HANDLE_BOTTOM:
                        cropRect.bottom += offsetY;
                        break;
                    case HANDLE_BOTTOM_LEFT:
                        cropRect.left += offsetX;
                        cropRect.bottom += offsetY;
                        break;
                    case HANDLE_LEFT:
                        cropRect.left += offsetX;
                        break;
                    case CENTER:
                        // Shifts both edges together, keeping the size.
                        cropRect.offset(offsetX, offsetY);
                        break;
                }
                lastX = event.getX();
                lastY = event.getY();
        }
        // Returning true for every action keeps the rest of the gesture coming to this view.
        invalidate();
        return true;
    }
}
