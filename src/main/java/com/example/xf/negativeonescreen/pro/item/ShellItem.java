/*
 * Lists stored shell commands with a fixed shell icon; tapping an entry passes its key straight to
 * RootShell.exec. getConfigKeys supplies the shell_ preference keys for column count, icon size
 * and text size.
 */
package com.example.xf.negativeonescreen.pro.item;

import android.view.View;
import android.widget.ImageView;

import com.example.xf.negativeonescreen.pro.R;
import com.example.xf.negativeonescreen.pro.model.BaseItem;
import com.example.xf.negativeonescreen.pro.model.DisplayConfig;
import com.example.xf.negativeonescreen.pro.storage.ItemTable;
import com.example.xf.negativeonescreen.pro.util.RootShell;

public class ShellItem extends ListCardHolder {

    public ShellItem(View itemView, DisplayConfig config, ItemTable dao, int menuRes, String config_key) {
        super(itemView, config, dao, menuRes, config_key);
    }

    @Override
    public void loadIcon(ImageView icon, BaseItem item) {
        icon.setImageResource(R.mipmap.shell);
    }

    @Override
    public void onItemClick(BaseItem item) {
        // No rootMode check and no overlay hide happen here, unlike the shell types in
        // ShortcutItem.
        RootShell.exec(item.getKey());
    }

    @Override
    public String[] getConfigKeys() {
        return new String[]{"shell_column", "shell_icon_size", "shell_text_size"};
    }
}
