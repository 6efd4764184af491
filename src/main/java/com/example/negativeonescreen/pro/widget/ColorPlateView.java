/*
 * Draws the saturation/value square for one hue, which setHue sets and then repaints. A fixed
 * white-to-black vertical gradient is multiplied with a white-to-hue horizontal gradient, so the
 * top-left is white, the top-right is the pure hue and the bottom row is black.
 */
package com.example.negativeonescreen.pro.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

/**
 * Color plate to display saturation and value
 */
public class ColorPlateView extends View {
    private Paint paint;
    private LinearGradient gradient;
    /**
     * Saturation and value stay at 1, so this array only supplies the full-strength color of the
     * current hue.
     */
    private final float[] hsv = new float[]{1, 1, 1};

    public ColorPlateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorPlateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (paint == null) {
            paint = new Paint();
            // Built once from the height at the first draw; a later height change keeps the old
            // gradient.
            gradient = new LinearGradient(
                    0, 0, 0, getMeasuredHeight(),
                    Color.WHITE, Color.BLACK,
                    Shader.TileMode.CLAMP
            );
        }
        int color = Color.HSVToColor(hsv);
        Shader hueGradient = new LinearGradient(
                0, 0, getMeasuredWidth(), 0,
                Color.WHITE, color,
                Shader.TileMode.CLAMP
        );
        // MULTIPLY gives the mapping the popup relies on: saturation grows from left to right and
        // value falls from top to bottom.
        paint.setShader(new ComposeShader(gradient, hueGradient, PorterDuff.Mode.MULTIPLY));
        canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), paint);
    }

    public void setHue(float hue) {
        hsv[0] = hue;
        invalidate();
    }
}
