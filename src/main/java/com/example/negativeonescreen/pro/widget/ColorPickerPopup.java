/*
 * Full-screen popup for picking an ARGB color from a hue strip, a saturation/value plate, an alpha
 * strip or a typed "#aarrggbb" code. The shared hsv array and the alpha field hold the current
 * color. Each touch handler rewrites its part of that state, then repaints the preview, rewrites
 * the code field and moves its cursor. Typing a complete code parses it back into the same state.
 * Cursor positions depend on measured view sizes, so they are first placed from onGlobalLayout
 * once layout has run. When a listener is set, the finish button checks the code, reports it with
 * the caller's requestId and then dismisses the popup.
 */
package com.example.negativeonescreen.pro.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.example.xf.negativeonescreen.pro.R;
import com.example.xf.negativeonescreen.pro.util.Toaster;

import java.util.regex.Pattern;

public class ColorPickerPopup extends PopupWindow
        implements TextWatcher, View.OnClickListener, View.OnTouchListener, ViewTreeObserver.OnGlobalLayoutListener {
    private final ImageView alphaBar;
    private final ImageView alphaCursor;
    private int alpha;
    private final View hueView;
    /**
     * Length of the code text at the previous change. It starts at 9 because the constructor fills
     * in a nine-character code, so onTextChanged ignores that write and any later code-side write
     * of nine characters over nine.
     */
    private int lastLength = 9;
    private Pattern hexPattern;
    private String hexChars = "0123456789abcdef";

    public interface OnColorPickedListener {
        void onColorPicked(int requestId, int color);
    }

    private final OnColorPickedListener listener;
    private final ImageView hueCursor;
    private final ImageView plateCursor;
    private final ColorPlateView plateView;
    private final View newColorView;
    private final ViewGroup container;
    private final View overlayView;
    /**
     * Hue in degrees [0, 360), saturation and value in [0, 1]; alpha is kept apart in the alpha
     * field as 0..255.
     */
    private final float[] hsv = new float[3];
    private EditText colorCodeEdit;
    private int requestId;

    public ColorPickerPopup(Context context, int requestId, int initialColor, OnColorPickedListener listener) {
        super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setTouchable(true);
        setFocusable(true);
        setAnimationStyle(android.R.style.Animation_Dialog);
        this.listener = listener;
        this.requestId = requestId;
        // Matched against lower-cased text, so "#FF00FF00" is also accepted; it needs exactly
        // eight hex digits after '#'.
        hexPattern = Pattern.compile("^#[0-9a-f]{8}$");
        Color.colorToHSV(initialColor, hsv);
        alpha = Color.alpha(initialColor);
        View contentView =
                LayoutInflater.from(context).inflate(R.layout.u, null);
        hueView = contentView.findViewById(R.id.img_hue);
        plateView = contentView.findViewById(R.id.color_plate);
        hueCursor = contentView.findViewById(R.id.hue_cursor);
        newColorView = contentView.findViewById(R.id.view_new_color);
        plateCursor = contentView.findViewById(R.id.plate_cursor);
        container = contentView.findViewById(R.id.container);
        overlayView = contentView.findViewById(R.id.view_overlay);
        alphaCursor = contentView.findViewById(R.id.alpha_Cursor);
        alphaBar = contentView.findViewById(R.id.img_alpha_bottom);
        colorCodeEdit = contentView.findViewById(R.id.et_color_code);

        plateView.setHue(hsv[0]);
        newColorView.setBackgroundColor(initialColor);
        colorCodeEdit.setText(formatHex(initialColor));

        colorCodeEdit.addTextChangedListener(this);
        contentView.setOnClickListener(this);
        contentView.findViewById(R.id.btn_finish).setOnClickListener(this);
        hueView.setOnTouchListener(this);
        alphaBar.setOnTouchListener(this);
        plateView.setOnTouchListener(this);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        setContentView(contentView);
    }

    /**
     * Expects text that already matched hexPattern. Digit i (counting from 1 after '#') is shifted
     * left by 32 - 4i bits, so the first digit lands in bits 28..31 and the eighth in bits 0..3;
     * "#80ff0000" gives 0x80FF0000.
     */
    private int parseHex(String text) {
        int color = 0;
        for (int i = 1; i < text.length(); i++) {
            color |= hexChars.indexOf(text.charAt(i)) << (32 - i * 4);
        }
        return color;
    }

    /**
     * Writes each channel as two lowercase hex digits, alpha first, so the result always matches
     * hexPattern; 0x80FF0000 becomes "#80ff0000".
     */
    private String formatHex(int color) {
        int a = Color.alpha(color);
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        return "#" +
                hexChars.charAt(a >> 4) + hexChars.charAt(a & 0x0F) +
                hexChars.charAt(r >> 4) + hexChars.charAt(r & 0x0F) +
                hexChars.charAt(g >> 4) + hexChars.charAt(g & 0x0F) +
                hexChars.charAt(b >> 4) + hexChars.charAt(b & 0x0F);
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    /**
     * Color.HSVToColor yields an opaque color, and its alpha byte is replaced with the alpha
     * field; hue 0 at full saturation and value with alpha 0x80 gives 0x80FF0000.
     */
    private int getColor() {
        return Color.HSVToColor(hsv) & 0x00FFFFFF | (alpha << 24);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.btn_finish:
            // With no listener the button does nothing and the popup stays open.
            if (listener == null) break;
            if (!hexPattern.matcher(colorCodeEdit.getText().toString().toLowerCase()).matches()) {
                Toaster.showShortResource(R.string.invalid_color_code);
                return;
            }
            listener.onColorPicked(requestId, parseHex(colorCodeEdit.getText().toString().toLowerCase()));
            // falls through to close the popup
        case R.id.fl_parent:
            dismiss();
            break;
        }
    }

    @Override
    public void onGlobalLayout() {
        // Cursor placement reads measured sizes and positions that are zero before the first
        // layout; the listener is removed afterwards so this runs only once.
        updateHueCursor();
        updatePlateCursor();
        updateAlphaCursor();
        updateOverlay();
        getContentView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Only a change to nine characters from some other length is parsed. Deleting a digit and
        // typing one back triggers it, while a touch handler's setText of one nine-character code
        // over another does not, which keeps touch updates from feeding back in.
        if (charSequence.length() == 9) {
            if (lastLength == 9) return;
            lastLength = 9;
            String text = charSequence.toString().toLowerCase();
            // Nine characters that fail the pattern, such as "#12345xyz", are ignored and the
            // previous color stays.
            if (hexPattern.matcher(text).matches()) {
                int color = parseHex(text);
                Color.colorToHSV(color, hsv);
                alpha = Color.alpha(color);
                plateView.setHue(hsv[0]);
                newColorView.setBackgroundColor(color);
                updateHueCursor();
                updatePlateCursor();
                updateAlphaCursor();
                updateOverlay();
            }
            return;
        }
        lastLength = charSequence.length();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int action = event.getAction();
        // Other actions, such as ACTION_CANCEL, are not consumed.
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE
                && action != MotionEvent.ACTION_UP) {
            return false;
        }
        if (view == hueView) {
            float y = event.getY();
            if (y < 0.0f) {
                y = 0.0f;
            }
            // Clamped to just under the height so the bottom edge yields a hue just above 0 rather
            // than exactly 0.
            if (y > hueView.getMeasuredHeight()) {
                y = hueView.getMeasuredHeight() - 0.001f;
            }
            // The top maps to 360, which is wrapped to 0, and hue falls toward 0 at the bottom;
            // with a height of 360 px, y = 90 gives hue 270.
            float hue = 360.0f - 360.0f / hueView.getMeasuredHeight() * y;
            if (hue == 360.0f) {
                hue = 0.0f;
            }
            hsv[0] = hue;
            plateView.setHue(hue);
            updateHueCursor();
            newColorView.setBackgroundColor(getColor());
            colorCodeEdit.setText(formatHex(getColor()));
            updateOverlay();
            return true;
        }

        if (view == alphaBar) {
            float y = event.getY();
            if (y < 0.0f) {
                y = 0.0f;
            }
            if (y > alphaBar.getMeasuredHeight()) {
                y = alphaBar.getMeasuredHeight() - 0.001f;
            }
            // The top is fully opaque and the bottom transparent; with a height of 255 px, y = 55
            // gives alpha 200.
            alpha = Math.round(255.0f - 255.0f / alphaBar.getMeasuredHeight() * y);
            updateAlphaCursor();
            int color = getColor();
            // The overlay is not repainted here because it is built from hsv alone.
            newColorView.setBackgroundColor(alpha << 24 | (0x00ffffff & color));
            colorCodeEdit.setText(formatHex(color));
            return true;
        }

        // Any other touched view is handled as the plate: x picks saturation from left to right
        // and y picks value from top to bottom.
        float x = event.getX();
        float y = event.getY();
        if (x < 0.0f) {
            x = 0.0f;
        }
        if (x > plateView.getMeasuredWidth()) {
            x = plateView.getMeasuredWidth();
        }
        if (y < 0.0f) {
            y = 0.0f;
        }
        if (y > plateView.getMeasuredHeight()) {
            y = plateView.getMeasuredHeight();
        }
        // With a 200 px wide plate, x = 50 gives saturation 0.25; y = 0 gives value 1.
        hsv[1] = 1 / (float) plateView.getMeasuredWidth() * x;
        hsv[2] = 1 - 1 / (float) plateView.getMeasuredHeight() * y;
        updatePlateCursor();
        newColorView.setBackgroundColor(getColor());
        colorCodeEdit.setText(formatHex(getColor()));
        return true;
    }

    private void updateAlphaCursor() {
        // Inverse of the alpha touch mapping: alpha 255 sits at the top and 0 at the bottom. The
        // cursor is centered on that y and shifted by the container's top padding.
        float alphaY = alphaBar.getMeasuredHeight() - alpha * alphaBar.getMeasuredHeight() / 255.0f;
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) alphaCursor.getLayoutParams();
        lp.leftMargin = alphaBar.getLeft();
        lp.topMargin = (int) (alphaBar.getTop() + alphaY - Math.floor(alphaCursor.getMeasuredHeight() / 2) - container.getPaddingTop());
        alphaCursor.setLayoutParams(lp);
    }

    private void updateHueCursor() {
        // Hue 0 would map to the bottom edge, so it is moved to the top to match the touch
        // mapping, where the top also yields hue 0.
        float y = hueView.getMeasuredHeight() - hsv[0] * hueView.getMeasuredHeight() / 360f;
        if (y == hueView.getMeasuredHeight()) {
            y = 0.0f;
        }
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) hueCursor.getLayoutParams();
        lp.leftMargin = hueView.getLeft();
        lp.topMargin = (int) (hueView.getTop() + y - Math.floor(hueCursor.getMeasuredHeight() / 2) - container.getPaddingTop());
        hueCursor.setLayoutParams(lp);
    }

    private void updateOverlay() {
        // A vertical fade from the current color at full opacity down to transparent.
        GradientDrawable background = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{Color.HSVToColor(hsv), Color.TRANSPARENT}
        );
        overlayView.setBackgroundDrawable(background);
    }

    private void updatePlateCursor() {
        // Inverse of the plate touch mapping; the cursor is centered on the point and offset by
        // the container's padding.
        float x = hsv[1] * plateView.getMeasuredWidth();
        float y = (1 - hsv[2]) * plateView.getMeasuredHeight();
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) plateCursor.getLayoutParams();
        lp.leftMargin = (int) (plateView.getLeft() + x - Math.floor(plateCursor.getMeasuredWidth() / 2) - container.getPaddingLeft());
        lp.topMargin = (int) (plateView.getTop() + y - Math.floor(plateCursor.getMeasuredHeight() / 2) - container.getPaddingTop());
        plateCursor.setLayoutParams(lp);
    }
}
