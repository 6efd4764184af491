/*
 * A card wrapping a slider that writes the system screen brightness directly. Each progress change
 * stores the value in Settings.System and notifies observers, and any error there, including a
 * missing write-settings permission, is swallowed. On touch release the card checks the permission
 * and automatic mode and tells the user, opening the write-settings page when permission is
 * missing. Colors and the slider position are reapplied whenever a card color arrives.
 */
package com.example.xf.negativeonescreen.pro.item;

import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.example.xf.negativeonescreen.pro.R;
import com.example.xf.negativeonescreen.pro.model.DisplayConfig;
import com.example.xf.negativeonescreen.pro.service.NosService;
import com.example.xf.negativeonescreen.pro.util.CommonUtils;
import com.example.xf.negativeonescreen.pro.util.PreferenceStore;
import com.example.xf.negativeonescreen.pro.util.Toaster;
import com.example.negativeonescreen.pro.widget.SeekBarView;

public class BrightnessItem extends CardHolder implements SeekBarView.OnSeekChangeListener {

    private SeekBarView slider;
    /**
     * Read from the "alpha_nos" preference; when true, the view two levels above the card goes
     * fully transparent while dragging and returns to opaque on release.
     */
    private boolean alphaMode;

    public BrightnessItem(View v, DisplayConfig config) {
        super(v, config);
        // The slider must be the card's first child.
        slider = (SeekBarView) ((ViewGroup) v).getChildAt(0);
        slider.setPadding((int) CommonUtils.dpToPx(17), 0, (int) CommonUtils.dpToPx(17), 0);
        slider.setOnSeekChangeListener(this);
        setupLayout();
    }

    private int getBrightnessMode() {
        // 0 is SCREEN_BRIGHTNESS_MODE_MANUAL, so an unreadable setting counts as manual and never
        // triggers the automatic-mode toast.
        int mode = 0;
        try {
            mode = Settings.System.getInt(itemView.getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
        } catch (Exception e) {
        }
        return mode;
    }

    private int getBrightness() {
        // A failed read leaves the slider at 0.
        int level = 0;
        try {
            level = Settings.System.getInt(itemView.getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Exception e) {
        }
        return level;
    }

    @Override
    public void onCardColor(int bgColor) {
        int barColor;
        int cardColor;
        if (getConfig().isCardMode()) {
            // card at half the alpha of the given color
            cardColor = (bgColor & 0x00FFFFFF) | ((Color.alpha(bgColor) / 2) << 24);
            barColor = bgColor;
        } else if (Color.alpha(bgColor) == 0) {
            cardColor = bgColor;
            barColor = 0x55FFFFFF;
        } else {
            cardColor = bgColor;
            // The bar uses the contrast color at a quarter of the alpha: alpha 0xFF becomes 63
            // (0x3F).
            barColor = (CommonUtils.contrastColor(bgColor) & 0x00FFFFFF) | ((Color.alpha(bgColor) / 4) << 24);
        }
        getCardView().setCardBackgroundColor(cardColor);
        // The first slider color is always the contrast color at a fixed alpha of 0x55.
        slider.setColor(0x55000000 | (CommonUtils.contrastColor(bgColor) & 0x00FFFFFF), barColor);
        // Re-reads the setting so the slider matches the current brightness each time colors are
        // applied.
        slider.setProgress(getBrightness());
    }

	@Override
    public void onProgressChanged(int progress) {
		if (alphaMode) {
			((ViewGroup) itemView.getParent().getParent()).setAlpha(0.0F);
		}

        try {
            ContentResolver contentResolver = itemView.getContext().getContentResolver();
            // Progress is written unchanged, so the written values range from 0 up to the maximum
            // set in setupLayout.
            Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS, progress);
            Uri uri = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS);
            // Notifies observers registered on the brightness URI of the new value.
            contentResolver.notifyChange(uri, null);
        } catch (Exception e) {
        }
    }


    @Override
    public void setupLayout() {
        // Defaults to 255; this maximum bounds the largest brightness value the slider can write.
        slider.setMaxProgress((int) PreferenceStore.getValue("max_brightness_value", "int", 255));
        alphaMode = (boolean) PreferenceStore.getValue("alpha_nos", "boolean", false);

    }

	@Override
    public void onTouchReleased() {
		if (alphaMode) {
			((ViewGroup) itemView.getParent().getParent()).setAlpha(1.0F);
		}

		// Settings.System.canWrite exists only from M on, so older versions check only the
		// automatic mode.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(itemView.getContext())) {
                Toaster.showShortResource(R.string.write_settings_permission);

                try {
                    Uri packageUri = Uri.parse("package:" + itemView.getContext().getPackageName());
                    // Opens the system write-settings page for this package, then hides the panel.
                    Intent intentPermission = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS", packageUri);
                    PendingIntent pendingIntent = PendingIntent.getActivity(itemView.getContext(), 0, intentPermission, 0);
                    pendingIntent.send();
                    NosService.instance.hideNos();
                } catch (Exception e) {
                    Toaster.showShort(e.getMessage());
                }
            } else if (getBrightnessMode() == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                Toaster.showShortResource(R.string.cant_adjust_in_automatic_mode);
            }
        } else if (getBrightnessMode() == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
            Toaster.showShortResource(R.string.cant_adjust_in_automatic_mode);
        }
    }
}
