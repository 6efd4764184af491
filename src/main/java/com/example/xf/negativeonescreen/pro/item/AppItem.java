/*
 * A list card whose entries are PackageItems; a click launches the entry by package (key) and
 * activity class (alias). Icon loading is left empty. Its three settings keys give column count,
 * icon size and text size, in that order.
 */
package com.example.xf.negativeonescreen.pro.item;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.example.xf.negativeonescreen.pro.R;
import com.example.xf.negativeonescreen.pro.model.BaseItem;
import com.example.xf.negativeonescreen.pro.model.DisplayConfig;
import com.example.xf.negativeonescreen.pro.model.PackageItem;
import com.example.xf.negativeonescreen.pro.service.NosService;
import com.example.xf.negativeonescreen.pro.storage.ItemTable;
import com.example.xf.negativeonescreen.pro.util.RootShell;
import com.example.xf.negativeonescreen.pro.util.Toaster;

public class AppItem extends ListCardHolder {

    public AppItem(View v, DisplayConfig config, ItemTable itemTable, int menuRes, String key) {
        super(v, config, itemTable, menuRes, key);
    }

    @Override
    public void loadIcon(ImageView iv, BaseItem item) {

    }

    @Override
    public void onItemClick(BaseItem item) {
        try {
            // A non-PackageItem throws here and lands in the catch, which shows the can't-open
            // toast.
            PackageItem appItem = (PackageItem) item;
            // activity cards are started through the root shell when root mode is on
            if (getCardView().getNOSItem().getType() == 17 && RootShell.rootMode) {
                // For example key "com.example.app" and alias "com.example.app.Main" give "am
                // start -n com.example.app/com.example.app.Main".
                String command = "am start -n " + appItem.getKey() + "/" + appItem.getAlias();
                RootShell.exec(command);
            } else {
                Intent intent = new Intent(Intent.ACTION_MAIN)
                        .addCategory(Intent.CATEGORY_LAUNCHER)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .setComponent(new ComponentName(appItem.getKey(), appItem.getAlias()));
                PendingIntent pendingIntent = PendingIntent.getActivity(itemView.getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                pendingIntent.send();
            }
            // Reached only when launching did not throw; on failure the panel stays open and shows
            // the toast.
            NosService.instance.hideNos();
        } catch (Exception e) {
            Toaster.showShortResource(R.string.cant_open);
        }
    }


    @Override
    public String[] getConfigKeys() {
        return new String[]{"app_column", "app_icon_size", "app_text_size"};
    }

}
