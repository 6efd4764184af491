/*
 * Models an action entry by adding an int type to BaseItem. The type picks a mipmap icon, and for
 * the three shortcut types it also supplies a fallback subtitle taken from the key.
 */
package com.example.xf.negativeonescreen.pro.model;

import android.text.TextUtils;
import android.widget.ImageView;

import com.example.xf.negativeonescreen.pro.R;

public class ActionItem extends BaseItem {
    private int type;

    /**
     * The codes are not contiguous; applyIcon knows only the media, clipboard, filter and
     * screenshot codes.
     */
    public static final int TYPE_SHORTCUT_INTENT = 4;
    public static final int TYPE_STATIC_SHORTCUT = 9;
    public static final int TYPE_SHORTCUT_INFO = 10;
    public static final int TYPE_MEDIA_PLAY = 18;
    public static final int TYPE_MEDIA_PREV = 19;
    public static final int TYPE_MEDIA_NEXT = 20;
    public static final int TYPE_CLIPBOARD = 16;
    public static final int TYPE_BLUE_LIGHT_FILTER = 17;

    public static final int TYPE_SCREEN_SHOOT = 12;

    public ActionItem(int type, String key, String name, String subtitle, int order) {
        super(key, name, subtitle, order);
        this.type = type;
    }

    public ActionItem() {
    }

    public int getType() {
        return this.type;
    }

    /**
     * Any other type, the shortcut types included, returns without touching the ImageView.
     */
    public static void applyIcon(ImageView iconIv, int type) {
        int icon;
        switch (type) {
            case TYPE_BLUE_LIGHT_FILTER: icon = R.mipmap.eye_protection; break;
            case TYPE_CLIPBOARD: icon = R.mipmap.copy; break;
            case TYPE_SCREEN_SHOOT: icon = R.mipmap.screenshot; break;
            case TYPE_MEDIA_PLAY: icon = R.mipmap.play; break;
            case TYPE_MEDIA_PREV: icon = R.mipmap.last_one; break;
            case TYPE_MEDIA_NEXT: icon = R.mipmap.next_one; break;
            default: return;
        }
        iconIv.setImageResource(icon);
    }

    @Override
    public String getSubtitle() {
        // For a shortcut type with a null or empty subtitle, returns the key up to its first ";",
        // e.g. "a;b" gives "a" and a key with no ";" is returned whole.
        return TextUtils.isEmpty(subtitle) && (type == TYPE_SHORTCUT_INTENT
                || type == TYPE_STATIC_SHORTCUT
                || type == TYPE_SHORTCUT_INFO) ?
                super.getKey().split(";")[0] :
                super.getSubtitle();
    }

    public void setType(int type) {
        this.type = type;
    }
}
