/*
 * A list card of phone contacts: every entry shows the same contact icon, and a click opens the
 * dialer with the entry's key as the number. Its settings come from the "contact_" keys.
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

public class ContactItem extends ListCardHolder {

    public ContactItem(View v, DisplayConfig config, ItemTable itemTable, int menuRes, String key) {
        super(v, config, itemTable, menuRes, key);
    }

    @Override
	 public void loadIcon(ImageView iv, BaseItem item) {
        iv.setImageResource(R.mipmap.contact);
    }

    @Override
    public void onItemClick(BaseItem item) {
        // ACTION_DIAL only fills in the dialer and places no call; for example key "5551234"
        // becomes "tel:5551234".
        Intent intent = new Intent(Intent.ACTION_DIAL).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).setData(Uri.parse("tel:" + item.getKey()));
        try {
            PendingIntent pendingIntent = PendingIntent.getActivity(itemView.getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            pendingIntent.send();
        } catch (PendingIntent.CanceledException e) {
            Toaster.showShort(e.getMessage());
        }
        // The panel hides even when send failed, unlike AppItem, which stays open on error.
        NosService.instance.hideNos();
    }

    @Override
    public String[] getConfigKeys() {
        return new String[]{"contact_column", "contact_icon_size", "contact_text_size"};
    }
}
