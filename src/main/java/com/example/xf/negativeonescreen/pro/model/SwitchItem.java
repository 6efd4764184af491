/*
 * Models a toggle entry: BaseItem data plus one of fourteen type codes and an open flag. applyIcon
 * maps each of the codes to a mipmap icon for an ImageView.
 */
package com.example.xf.negativeonescreen.pro.model;

import android.widget.ImageView;

import com.example.xf.negativeonescreen.pro.R;

public class SwitchItem extends BaseItem {
    private int type;
    /**
     * Starts false, and in this class only setOpen changes it.
     */
    private boolean open;

    /**
     * Codes run from 0 to 13 with no gaps, and every one has its own case in applyIcon.
     */
    public static final int TYPE_MOBILE_DATA = 0;
    public static final int TYPE_WIFI = 1;
    public static final int TYPE_TORCH = 2;
    public static final int TYPE_RINGER = 3;
    public static final int TYPE_VIBRATE = 4;
    public static final int TYPE_AUTO_BRIGHTNESS = 5;
    public static final int TYPE_KEEP_SCREEN_ON = 6;
    public static final int TYPE_AIRPLANE_MODE = 7;
    public static final int TYPE_GPS = 8;
    public static final int TYPE_ROTATION = 9;
    public static final int TYPE_HOTSPOT = 10;
    public static final int TYPE_BLUETOOTH = 11;
    public static final int TYPE_NFC = 12;
    public static final int TYPE_LOCK = 13;

    /**
     * The only constructor; there is no setter for type, so it stays fixed after construction.
     */
    public SwitchItem(int type, String key, String name, String subtitle, int order) {
        super(key, name, subtitle, order);
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    /**
     * A code outside 0–13 returns without calling setImageResource, so the ImageView keeps
     * whatever image it already had.
     */
    public static void applyIcon(ImageView iconIv, int type) {
        int icon;
        switch (type) {
            case TYPE_VIBRATE : icon = R.mipmap.viberate; break;
            case TYPE_RINGER : icon = R.mipmap.silent; break;
            case TYPE_MOBILE_DATA : icon = R.mipmap.traffic; break;
            case TYPE_WIFI : icon = R.mipmap.wifi; break;
            case TYPE_TORCH : icon = R.mipmap.light; break;
            case TYPE_AUTO_BRIGHTNESS : icon = R.mipmap.auto_brightness; break;
            case TYPE_KEEP_SCREEN_ON : icon = R.mipmap.keep_screen_on; break;
            case TYPE_GPS : icon = R.mipmap.gps; break;
            case TYPE_AIRPLANE_MODE : icon = R.mipmap.airplane_mode; break;
            case TYPE_BLUETOOTH : icon = R.mipmap.bluetooth; break;
            case TYPE_HOTSPOT : icon = R.mipmap.hot_point; break;
            case TYPE_ROTATION : icon = R.mipmap.direction_lock; break;
            case TYPE_NFC : icon = R.mipmap.nfc; break;
            case TYPE_LOCK : icon = R.mipmap.lock_screen; break;
            default: return;
        }
        iconIv.setImageResource(icon);
    }
}
