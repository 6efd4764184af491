/*
 * Controls media volume with a seek bar card. The constructor sizes the bar to the music stream's
 * maximum index, so progress equals the volume index one to one, and registers the card as the
 * bar's listener. Dragging sets the volume without system UI, and releasing shows the system
 * volume panel only when the preference read in setupLayout is on. onCardColor recolours the card
 * and bar and resyncs progress with the current volume.
 */
package com.example.xf.negativeonescreen.pro.item;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.view.View;
import android.view.ViewGroup;

import com.example.xf.negativeonescreen.pro.model.DisplayConfig;
import com.example.xf.negativeonescreen.pro.util.CommonUtils;
import com.example.xf.negativeonescreen.pro.util.PreferenceStore;
import com.example.negativeonescreen.pro.widget.SeekBarView;

public class VolumeItem extends CardHolder implements SeekBarView.OnSeekChangeListener {

    private SeekBarView seekBar;
    private AudioManager audioManager;
    private boolean volumeDialogEnabled;

    public VolumeItem(View itemView, DisplayConfig config) {
        super(itemView, config);
        seekBar = (SeekBarView) ((ViewGroup) itemView).getChildAt(0);
        seekBar.setPadding((int) CommonUtils.dpToPx(17.0F), 0, (int) CommonUtils.dpToPx(17.0F), 0);
        audioManager = (AudioManager) itemView.getContext().getSystemService(Context.AUDIO_SERVICE);
        seekBar.setMaxProgress(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        seekBar.setOnSeekChangeListener(this);
        setupLayout();
    }

    @Override
    public void onCardColor(int color) {
        int cardColor = color;
        int barColor = color;
        if (getConfig().isCardMode()) {
            // Keeps the RGB bits and halves the alpha, e.g. 0xCC336699 becomes 0x66336699.
            cardColor = (color & 16777215) |
                    (((Color.alpha(color) / 2) << 24));
        } else {
            if (Color.alpha(color) == 0) {
                // A fully transparent colour gets a fixed translucent white bar colour instead.
                barColor = 0x55ffffff;
            } else {
                // Uses the contrast colour at a quarter of the original alpha, e.g. alpha 0xCC
                // gives 0x33.
                barColor = (CommonUtils.contrastColor(color) & 16777215) |
                        (((Color.alpha(color) / 4) << 24));
            }
        }
        getCardView().setCardBackgroundColor(cardColor);
        // The first colour is the contrast colour at a fixed alpha of 0x55; the second is the
        // barColor chosen above.
        seekBar.setColor((CommonUtils.contrastColor(color) & 16777215) |
                ((0x55 << 24)), barColor);
        // Reading the current volume here keeps the bar in step with changes made outside the
        // card.
        seekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Override
    public void onProgressChanged(int progress) {
        // Flag 0 changes the volume without showing any system UI.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
    }

    @Override
    public void setupLayout() {
        // Read once per setupLayout and cached, so onTouchReleased does not query preferences on
        // every release.
        volumeDialogEnabled = (Boolean) PreferenceStore.getValue("toast_volumn_dialog", "boolean", false);
    }

    @Override
    public void onTouchReleased() {
        // Brings up the system volume panel at the level just set, without changing it.
        if (volumeDialogEnabled)
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
    }
}
