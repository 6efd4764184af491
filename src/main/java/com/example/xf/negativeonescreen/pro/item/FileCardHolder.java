/*
 * File shortcut card: a grid of entries read from an ItemTable, each drawn with one icon. A tap
 * opens the entry's key as a file through CommonUtils and then hides the panel, and a failure
 * shows a cant_open toast.
 */
package com.example.xf.negativeonescreen.pro.item;

import android.app.PendingIntent;
import android.view.View;
import android.widget.ImageView;

import com.example.xf.negativeonescreen.pro.R;
import com.example.xf.negativeonescreen.pro.model.BaseItem;
import com.example.xf.negativeonescreen.pro.model.DisplayConfig;
import com.example.xf.negativeonescreen.pro.service.NosService;
import com.example.xf.negativeonescreen.pro.storage.ItemTable;
import com.example.xf.negativeonescreen.pro.util.CommonUtils;
import com.example.xf.negativeonescreen.pro.util.Toaster;

/**
 * File card. Every entry shows the same bundled icon, and the key is the file's path.
 */
public class FileCardHolder extends ListCardHolder {

    public FileCardHolder(View v, DisplayConfig config, ItemTable itemTable, int menuRes, String key) {
        super(v, config, itemTable, menuRes, key);
    }

    @Override
    public void loadIcon(ImageView iv, BaseItem item) {
        iv.setImageResource(R.mipmap.file);
    }

    @Override
    public void onItemClick(BaseItem item) {
        try {
            // The intent from CommonUtils is started through a pending intent and send(); if
            // either step throws, hideNos below is skipped.
            PendingIntent.getActivity(itemView.getContext(), 0, CommonUtils.createOpenFileIntent(item.getKey()),
                    PendingIntent.FLAG_UPDATE_CURRENT).send();
            // The panel is hidden only after a successful start.
            NosService.instance.hideNos();
        } catch (Exception e) {
            // Any exception ends here, from building the intent or from send, and the panel then
            // stays open.
            Toaster.showShortResource(R.string.cant_open);
        }
    }

    @Override
    public String[] getConfigKeys() {
        return new String[]{"file_column", "file_icon_size", "file_text_size"};
    }
}
