/*
 * Opens stored launcher actions whose behaviour depends on the ActionItem type. onItemClick turns
 * most types into an Intent that is sent as a new-task PendingIntent, after which the overlay is
 * hidden. The Intent is decoded from a Base64 parcel in the key, built from the key as a URI, or
 * fixed. Shortcut infos start through LauncherApps, while shell and media types run the key
 * through RootShell. Any exception, including a key without a ';', ends in the cant_open toast.
 */
package com.example.xf.negativeonescreen.pro.item;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherApps;
import android.content.pm.ShortcutInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import com.example.xf.negativeonescreen.pro.R;
import com.example.xf.negativeonescreen.pro.model.ActionItem;
import com.example.xf.negativeonescreen.pro.model.BaseItem;
import com.example.xf.negativeonescreen.pro.model.DisplayConfig;
import com.example.xf.negativeonescreen.pro.picker.ScreenshotActivity;
import com.example.xf.negativeonescreen.pro.service.NosService;
import com.example.xf.negativeonescreen.pro.storage.ItemTable;
import com.example.xf.negativeonescreen.pro.util.RootShell;
import com.example.xf.negativeonescreen.pro.util.Toaster;

public class ShortcutItem extends ListCardHolder {

    public ShortcutItem(View itemView, DisplayConfig config, ItemTable dao, int menuRes, String config_key) {
        super(itemView, config, dao, menuRes, config_key);
    }


    public <T> T decodeParcelable(String encodedData,Parcelable.Creator<T> creator) {
        // A malformed string makes Base64.decode throw IllegalArgumentException, which onItemClick
        // catches and reports as cant_open.
        byte[] bytes = Base64.decode(encodedData,Base64.DEFAULT);
        Parcel parcel = toParcel(bytes);
        T result = creator.createFromParcel(parcel);
        // The parcel goes back to the pool once the object is built, so it must not be used after
        // this line.
        parcel.recycle();
        return result;
    }

    public android.os.Parcel toParcel(byte[] data) {
        android.os.Parcel parcel = android.os.Parcel.obtain();
        parcel.unmarshall(data, 0, data.length);
        // unmarshall leaves the position at the end of the data; rewinding to 0 lets the creator
        // read from the start.
        parcel.setDataPosition(0);
        return parcel;
    }

    @Override
    public void loadIcon(ImageView icon, BaseItem item) {
        ActionItem.applyIcon(icon, ((ActionItem) item).getType());
    }

    @Override
    public void onItemClick(BaseItem item) {
        ActionItem actionItem = (ActionItem) item;
        try {
            Intent launcher = null;
            // the key holds a Base64 parcel after the ';'
            if (actionItem.getType() == ActionItem.TYPE_SHORTCUT_INTENT || actionItem.getType() == ActionItem.TYPE_STATIC_SHORTCUT) {
                // split(";")[1] takes only the second segment; a key with no ';' throws
                // ArrayIndexOutOfBoundsException and falls to cant_open.
                launcher = decodeParcelable(actionItem.getKey().split(";")[1],Intent.CREATOR);
            } else if (actionItem.getType() == ActionItem.TYPE_SHORTCUT_INFO) {
                LauncherApps launcherApps = (LauncherApps) rootView.getContext().getSystemService(Context.LAUNCHER_APPS_SERVICE);
                // Below Android 7.1 this branch leaves launcher null, so the shared send step
                // fails into cant_open.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                    launcherApps.startShortcut(decodeParcelable(actionItem.getKey().split(";")[1],ShortcutInfo.CREATOR), null, null);
                    NosService.instance.hideNos();
                    return;
                }
            } else if (actionItem.getType() == 3) {
                launcher = new Intent("com.tencent.mm.action.BIZSHORTCUT").setPackage("com.tencent.mm")
                        .putExtra("LauncherUI.From.Scaner.Shortcut", true);
            } else if (actionItem.getType() == ActionItem.TYPE_SCREEN_SHOOT) {
                launcher = new Intent(rootView.getContext(), ScreenshotActivity.class);
            } else if (actionItem.getType() == -2 || actionItem.getType() == -1 || actionItem.getType() == 2) {
                // These types run the key as a shell command and need root; without it only a
                // permission toast is shown and the overlay stays.
                if (RootShell.rootMode) {
                    RootShell.exec(item.getKey());
                    NosService.instance.hideNos();
                } else
                    Toaster.showShortResource(R.string.root_permission);
                return;
            } else if (actionItem.getType() == ActionItem.TYPE_MEDIA_PLAY || actionItem.getType() == ActionItem.TYPE_MEDIA_PREV ||
                    actionItem.getType() == ActionItem.TYPE_MEDIA_NEXT) {
                // Media keys run without the rootMode check and without hiding the overlay.
                RootShell.exec(actionItem.getKey());
                return;
            } else if (actionItem.getType() == ActionItem.TYPE_CLIPBOARD) {
                return;
            } else if (actionItem.getType() == 0) {
                // Type 0 treats the whole key as a URI and opens it with ACTION_VIEW.
                Uri uri = Uri.parse(item.getKey());
                launcher = new Intent(Intent.ACTION_VIEW, uri);
            }
            // types without an intent fail here and end in the cant_open toast
            launcher.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // FLAG_UPDATE_CURRENT replaces the extras of a matching earlier PendingIntent, so
            // reusing request code 0 still sends this click's intent.
            PendingIntent.getActivity(rootView.getContext(), 0, launcher, PendingIntent.FLAG_UPDATE_CURRENT).send();
            NosService.instance.hideNos();
        } catch (Exception e) {
            e.printStackTrace();
            Toaster.showShortResource(R.string.cant_open);
        }
    }

    @Override
    public String[] getConfigKeys() {
        return new String[]{"shortcut_column", "shortcut_icon_size", "shortcut_text_size"};
    }
}
