/*
 * A card of four action icons that all route to one click handler. Close hides the triggers and
 * the panel, and edit turns on edit mode in the service's list. Add and settings each open an
 * activity through a PendingIntent and then hide the panel. Card color and layout settings are
 * ignored.
 */
package com.example.xf.negativeonescreen.pro.item;

import android.app.PendingIntent;
import android.content.Intent;
import android.view.View;

import com.example.xf.negativeonescreen.pro.R;
import com.example.xf.negativeonescreen.pro.model.DisplayConfig;
import com.example.xf.negativeonescreen.pro.picker.ContentPickActivity;
import com.example.xf.negativeonescreen.pro.picker.SettingsActivity;
import com.example.xf.negativeonescreen.pro.service.NosService;
import com.example.xf.negativeonescreen.pro.util.Toaster;

public class ActionBarItem extends CardHolder implements View.OnClickListener {

    public ActionBarItem(View view, DisplayConfig config) {
        super(view, config);
        view.findViewById(R.id.iv_edit).setOnClickListener(this);
        view.findViewById(R.id.iv_close).setOnClickListener(this);
        view.findViewById(R.id.iv_add).setOnClickListener(this);
        view.findViewById(R.id.iv_setting).setOnClickListener(this);
    }

    @Override
    public void onCardColor(int bgColor) {
    }

    @Override
    public void setupLayout() {

    }

    @Override
    public void onClick(View v) {
        // Stays null unless add or settings matched; the close and edit branches return before it
        // is used.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.iv_close:
                NosService.instance.setTriggersVisible(false);
                NosService.instance.hideNos();
                return;

            case R.id.iv_add:
                // NEW_TASK lets the activity start from a context that is not an Activity.
                intent = new Intent(v.getContext(), ContentPickActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                break;

            case R.id.iv_setting:
                intent = new Intent(itemView.getContext(), SettingsActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                break;

            case R.id.iv_edit:
                // Returns without hiding the panel, so the list stays visible while in edit mode.
                NosService.instance.recyclerView.setEditMode(true);
                Toaster.showShortResource(R.string.into_edit_mode);
                return;
        }

        try {
            // Request code 0 and no flags; a cancelled PendingIntent shows its message, and the
            // panel is hidden either way.
            PendingIntent pendingActivity = PendingIntent.getActivity(v.getContext(), 0, intent, 0);
            pendingActivity.send();
        } catch (PendingIntent.CanceledException e) {
            Toaster.showShort(e.getMessage());
        }
        NosService.instance.hideNos();
    }
}
