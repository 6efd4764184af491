/*
 * Freehand drawing view that records every touch gesture into one shared Path and redraws it as a
 * 10 px red stroke. Strokes build up across gestures because the path is never reset.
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

public class ScribbleView extends View {
    private Paint paint;
    private Path path = new Path();
    private float lastX;
    private float lastY;

    public ScribbleView(Context context) {
        this(context, null, 0);
    }

    public ScribbleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScribbleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(10);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            lastX = event.getX();
            lastY = event.getY();
            // Starts a new sub-path so that separate gestures are not joined by a line.
            path.moveTo(lastX, lastY);
            break;
        case MotionEvent.ACTION_MOVE:
            // The control point is the previous touch point, which is also where the path
            // currently ends.
            path.quadTo(lastX, lastY, event.getX(), event.getY());
            lastX = event.getX();
            lastY = event.getY();
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            break;
        }
        invalidate();
        // Returning true claims the whole gesture so MOVE events keep arriving.
        return true;
    }
}
