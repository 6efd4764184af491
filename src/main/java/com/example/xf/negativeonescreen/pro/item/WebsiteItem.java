/*
 * Lists saved web addresses with a fixed icon and opens the tapped one through an ACTION_VIEW
 * PendingIntent in a new task, then hides the overlay.
 */
package com.example.xf.negativeonescreen.pro.item;

import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.example.xf.negativeonescreen.pro.R;
import com.example.xf.negativeonescreen.pro.model.BaseItem;
import com.example.xf.negativeonescreen.pro.model.DisplayConfig;
import com.example.xf.negativeonescreen.pro.service.NosService;
import com.example.xf.negativeonescreen.pro.storage.ItemTable;
import com.example.xf.negativeonescreen.pro.util.Toaster;

public class WebsiteItem extends ListCardHolder {

    public WebsiteItem(View itemView, DisplayConfig config, ItemTable dao, int menuRes, String config_key) {
        super(itemView, config, dao, menuRes, config_key);
    }

    @Override
    public void loadIcon(ImageView icon, BaseItem item) {
        icon.setImageResource(R.mipmap.website);
    }

    @Override
    public void onItemClick(BaseItem item) {
        try {
            String url = item.getKey();
            Uri uri = Uri.parse(url.startsWith("http") ? url : ("http://" + url));
            PendingIntent pendingIntent = PendingIntent.getActivity(rootView.getContext(), 0,
                    new Intent(Intent.ACTION_VIEW, uri).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK), PendingIntent.FLAG_UPDATE_CURRENT);
            pendingIntent.send();
        } catch (Exception e) {
            // A failed parse or send only shows a toast; the overlay hide below still runs.
            Toaster.showShort(e.getMessage());
        }
        NosService.instance.hideNos();
    }

    @Override
    public String[] getConfigKeys() {
        // The layout of this list reads the website_ prefixed keys for column count, icon size and
        // text size.
        return new String[]{"website_column", "website_icon_size", "website_text_size"};
    }
}
