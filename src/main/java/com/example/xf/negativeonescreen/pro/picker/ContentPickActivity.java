/*
 * Lets the user add one kind of content to the service's screen. On creation it lists the kinds
 * whose preference switch is on, then sends the picked kind to a picker or editor activity or, for
 * notifications and mobile usage, to an in-place multi-choice dialog. Results come back to
 * onActivityResult by request code, where the returned item is stored in that kind's table, the
 * running service is told, and the activity finishes. Adding a widget is a chain of requests 10,
 * 20 and 21 (pick, bind, configure), which share widgetInfo and widgetId across calls. The table
 * fields carry a load started in onClick over to the callback or result that later saves it.
 */
package com.example.xf.negativeonescreen.pro.picker;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.example.xf.negativeonescreen.pro.R;
import com.example.xf.negativeonescreen.pro.storage.AppItemTable;
import com.example.xf.negativeonescreen.pro.storage.ItemTable;
import com.example.xf.negativeonescreen.pro.storage.ItemTable.ItemLoadCallback;
import com.example.xf.negativeonescreen.pro.storage.MobileUsageTable;
import com.example.xf.negativeonescreen.pro.storage.MobileUsageTable.MobileUsageLoadCallback;
import com.example.xf.negativeonescreen.pro.storage.TableStore;
import com.example.xf.negativeonescreen.pro.model.BaseItem;
import com.example.xf.negativeonescreen.pro.model.SwitchItem;
import com.example.xf.negativeonescreen.pro.model.TaggedItem;
import com.example.xf.negativeonescreen.pro.util.PreferenceStore;
import com.example.xf.negativeonescreen.pro.util.Toaster;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import static com.example.xf.negativeonescreen.pro.service.NosService.instance;

public class ContentPickActivity extends Activity implements DialogInterface.OnClickListener
{
    /**
     * Full label array from resources; positions 0 to 10 line up with the preference keys tested
     * in showOptionDialog and with the request codes used in onClick.
     */
    private String[] options;
    /**
     * Only the labels actually shown, so a dialog position indexes this array, not options.
     */
    private String[] items;

    /**
     * Kept as a field because request 0's result is saved through the same table that loaded the
     * list.
     */
    private AppItemTable appTable;
    private MobileUsageTable mobileUsageTable;
    private TableStore notificationTable;

    private AppWidgetManager appWidgetManager;
    private AppWidgetProviderInfo widgetInfo;
    /**
     * Set when request 10 is handled and read again by requests 20 and 21 and by the cancel path.
     */
    private int widgetId;

    private void loadOptions()
    {
        options = getResources().getStringArray(R.array.content_pick_options);
    }

    private void showOptionDialog()
    {
        // Each kind appears only if its switch is on; image and appwidget default to on, the rest
        // to off. Order follows options, so if only website and image are on, items becomes
        // {options[4], options[9]} and position 1 maps to options[9].
        List<String> showOptions = new ArrayList<>();
        if ((Boolean) PreferenceStore.getValue("app", "boolean", false))
            showOptions.add(options[0]);
        if ((Boolean) PreferenceStore.getValue("activity", "boolean", false))
            showOptions.add(options[1]);
        if ((Boolean) PreferenceStore.getValue("shortcut", "boolean", false))
            showOptions.add(options[2]);
        if ((Boolean) PreferenceStore.getValue("notification", "boolean", false))
            showOptions.add(options[3]);
        if ((Boolean) PreferenceStore.getValue("website", "boolean", false))
            showOptions.add(options[4]);
        if ((Boolean) PreferenceStore.getValue("contact", "boolean", false))
            showOptions.add(options[5]);
        if ((Boolean) PreferenceStore.getValue("file", "boolean", false))
            showOptions.add(options[6]);
        if ((Boolean) PreferenceStore.getValue("shell", "boolean", false))
            showOptions.add(options[7]);
        if ((Boolean) PreferenceStore.getValue("mobile_usage", "boolean", false))
            showOptions.add(options[8]);
        if ((Boolean) PreferenceStore.getValue("image", "boolean", true))
            showOptions.add(options[9]);
        if ((Boolean) PreferenceStore.getValue("appwidget", "boolean", true))
            showOptions.add(options[10]);
        // With every switch off there is nothing to pick, so the user is told to enable content
        // and the activity closes.
        if (showOptions.size() == 0)
        {
            Toaster.showShortResource(R.string.open_content_switch);
            finish();
            return;
        }
        items = new String[showOptions.size()];
        for (int i = 0; i < showOptions.size(); i++)
            items[i] = showOptions.get(i);
        // Not cancelable, so the dialog closes only by a pick or the Cancel button, both of which
        // reach onClick.
        new AlertDialog.Builder(this)
                .setItems(items, this)
                .setCancelable(false)
                .setNegativeButton(R.string.cancle, this)
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Any cancelled step, including the widget bind and configure screens, closes the activity
        // without storing anything; a widget id allocated for those screens is given back.
        if (resultCode != RESULT_OK)
        {
            // Only the widget steps hold an allocated id; other cancelled requests just finish.
            if ((requestCode == 20 || requestCode == 21) && instance != null)
                instance.onWidgetRemoved(widgetId);
            finish();
            return;
        }
        // Request codes 0 to 10 equal the option positions chosen in onClick; 8 has no case
        // because mobile usage is saved inside its own dialog. The key handed to
        // onSharedPreferenceChanged is not the request code, e.g. notification request 3 sends
        // "7".
        switch (requestCode)
        {
            case 0:
                // appTable was created in onClick before request 0 was started. The returned
                // list replaces the stored app list as a whole.
                if (appTable.replaceAll((List<BaseItem>) data.getSerializableExtra("app")) && instance != null)
                    instance.onSharedPreferenceChanged(null, "0");
                break;
            case 1:
                // Each insert uses a fresh table for that kind; the service is notified only when
                // the insert reports success and the service is running.
                if (new AppItemTable("activity").insert((BaseItem) data.getSerializableExtra("item"))
                        && instance != null)
                    instance.onSharedPreferenceChanged(null, "1");
                break;
            case 2:
                if (new TableStore("shortcut").insert((BaseItem) data.getSerializableExtra("item"))
                        && instance != null)
                    instance.onSharedPreferenceChanged(null, "2");
                break;
            case 3:
                if (new TableStore("notification").insert((BaseItem) data.getSerializableExtra("item"))
                        && instance != null)
                    instance.onSharedPreferenceChanged(null, "7");
                break;
            case 4:
                if (new ItemTable("website").insert((BaseItem) data.getSerializableExtra("item"))
                        && instance != null)
                    instance.onSharedPreferenceChanged(null, "3");
                break;
            case 5:
                if (new ItemTable("contact").insert((BaseItem) data.getSerializableExtra("item"))
                        && instance != null)
                    instance.onSharedPreferenceChanged(null, "4");
                break;
            case 6:
                if (new ItemTable("file").insert((BaseItem) data.getSerializableExtra("item"))
                        && instance != null)
                    instance.onSharedPreferenceChanged(null, "5");
                break;
            case 7:
                if (new ItemTable("shell").insert((BaseItem) data.getSerializableExtra("item"))
                        && instance != null)
                    instance.onSharedPreferenceChanged(null, "6");
                break;
            case 9:
                // The cropped image path is handed to the service rather than stored in a table.
                if (instance != null)
                    instance.dispatchSetting("20", data.getStringExtra("image"));
                else
                {
                    // Without a running service the image is not passed on, but success is still
                    // shown before closing.
                    Toaster.showShortResource(R.string.add_succeed);
                    finish();
                    return;
                }
                break;
            case 10:
                // Bind the picked widget, asking the user for permission when binding is not allowed directly
                appWidgetManager = AppWidgetManager.getInstance(this);
                // Stored in a field because step 20 reads its configure component after the bind
                // screen returns.
                widgetInfo = data.getParcelableExtra("app_widget_provider_info");
                if(instance != null)
                {
                    // The id comes from the service before binding. If binding is allowed at once,
                    // step 20 is run directly with a null intent; otherwise the system bind screen
                    // reports back with request 20.
                    widgetId = instance.allocateWidgetId();
                    if (appWidgetManager.bindAppWidgetIdIfAllowed(widgetId, widgetInfo.provider))
                        onActivityResult(20, RESULT_OK, null);
                    else
                        startActivityForResult(new Intent(AppWidgetManager.ACTION_APPWIDGET_BIND)
                                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
                                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER, widgetInfo.provider), 20);
                }
                else
                {
                    // Without a running service there is no host to bind to, so the activity
                    // closes.
                    finish();
                }
                // Otherwise returns without finishing, because the bind or configure step still
                // has to report back.
                return;
            case 20:
                // Run the widget's configuration activity if it has one
                if(widgetInfo.configure != null)
                    startActivityForResult(new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                            .setComponent(widgetInfo.configure)
                            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId), 21);
                else
                    onActivityResult(21, RESULT_OK, data);
                // Returns without finishing: either the configure screen will report back with 21,
                // or the direct call to 21 above has already finished the activity.
                return;
            case 21:
                // Hands the bound and configured widget id to the service.
                if (instance != null)
                    instance.dispatchSetting("21", widgetId);
                else
                {
                    Toaster.showShortResource(R.string.add_succeed);
                    finish();
                    return;
                }
                break;
            default:
                break;
        }
        // Shared ending for stored results, step 21 and unknown request codes alike.
        Toaster.showShortResource(R.string.add_succeed);
        finish();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i)
    {
        // This method is also the Cancel listener of the notification and mobile-usage dialogs, so
        // Cancel there closes the activity too and never reaches the items lookup.
        if (i == DialogInterface.BUTTON_NEGATIVE)
        {
            finish();
            return;
        }

        // Labels are compared instead of positions because items holds only the enabled subset.
        String item = items[i];
        if (item.equals(options[0]))
        {
            appTable = new AppItemTable("app");
            appTable.setListener(new ItemLoadCallback()
            {
                @Override
                public void onLoaded(int errorCode, String message, List<BaseItem> items)
                {
                    // An error code of 0 means the load worked; the current app list goes to the
                    // picker, whose full replacement list returns under request 0.
                    if (errorCode == 0)
                        startActivityForResult(new Intent(ContentPickActivity.this, AppPickerActivity.class)
                                .putExtra("app", (Serializable) items), 0);
                    else
                    {
                        Toaster.showShort(message);
                        finish();
                    }

                }
            });
            // The table and its listener must be set up before loading so the callback sees them.
            appTable.loadAll();
            return;
        }

        if (item.equals(options[1]))
        {
            // The request code matches the option position, so the result lands in the matching
            // case of onActivityResult.
            startActivityForResult(new Intent(this, EditItemActivity.class)
                    .putExtra("action", "34"), 1);
            return;
        }

        if (item.equals(options[2]))
        {
            startActivityForResult(new Intent(this, ShortcutPickerActivity.class), 2);
            return;
        }

        if (item.equals(options[3]))
        {
            // Kept as a field because the positive button below saves through it.
            notificationTable = new TableStore("notification");
            notificationTable.setListener(new ItemLoadCallback()
            {
                @Override
                public void onLoaded(int errorCode, String message, final List<BaseItem> items)
                {
                    if (errorCode == 0)
                    {
                        final String[] options = getResources().getStringArray(R.array.notification_pick_options);
                        final boolean[] checked = new boolean[options.length];
                        // Every stored item's type indexes checked, so types must lie within the
                        // option array or the lookup throws.
                        for (int i = 0; i < items.size(); i++)
                            checked[((SwitchItem) items.get(i)).getType()] = true;
                        new AlertDialog.Builder(ContentPickActivity.this)
                                .setMultiChoiceItems(options, checked,
                                        new DialogInterface.OnMultiChoiceClickListener()
                                        {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface,
                                                                int which, boolean isChecked)
                                            {
                                                checked[which] = isChecked;
                                            }
                                        })
                                .setCancelable(false)
                                .setNegativeButton(R.string.cancle, ContentPickActivity.this)
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i)
                                    {
                                        // Drop unchecked items, keep checked ones and add the newly checked types
                                        for (int i1 = items.size() - 1; i1 >= 0; i1--)
                                        {
                                            if (checked[((SwitchItem) items.get(i1)).getType()] == false)
                                                items.remove(i1);
                                            else
                                                checked[((SwitchItem) items.get(i1)).getType()] = false;
                                        }
                                        for (int i1 = 0; i1 < checked.length; i1++)
                                            if (checked[i1] == true)
                                                items.add(new SwitchItem(i1, Integer.toString(i1), options[i1], null, 0));
                                        // The whole list is replaced; if that fails there is no
                                        // success toast, but the activity still closes.
                                        if (notificationTable.replaceAll(items) == true)
                                        {
                                            if (instance != null)
                                                instance.onSharedPreferenceChanged(null, "7");
                                            Toaster.showShortResource(R.string.add_succeed);
                                        }
                                        finish();
                                    }
                                })
                                .show();
                    } else
                    {
                        Toaster.showShort(message);
                        finish();
                    }
                }
            });
            notificationTable.loadAll();
            return;
        }

        if (item.equals(options[4]))
        {
            startActivityForResult(new Intent(this, EditItemActivity.class)
                    .putExtra("action", "30"), 4);
            return;
        }

        if (item.equals(options[5]))
        {
            startActivityForResult(new Intent(this, EditItemActivity.class)
                    .putExtra("action", "31"), 5);
            return;
        }

        if (item.equals(options[6]))
        {
            startActivityForResult(new Intent(this, EditItemActivity.class)
                    .putExtra("action", "32"), 6);
            return;
        }

        if (item.equals(options[7]))
        {
            startActivityForResult(new Intent(this, EditItemActivity.class)
                    .putExtra("action", "33"), 7);
            return;
        }


        if (item.equals(options[8]))
        {
            // This table takes its callback through the constructor instead of a setter; the field
            // is set before loadAll because the positive button saves through it.
            mobileUsageTable = new MobileUsageTable(new MobileUsageLoadCallback()
            {
                @Override
                public void onLoaded(int errorCode, String message, final List<TaggedItem> items)
                {
                    if (errorCode == 0)
                    {
                        final String[] options = getResources().getStringArray(R.array.mobile_usage_pick_options);
                        final boolean[] checked = new boolean[options.length];
                        // Same merge as the notification dialog, by TaggedItem type against the
                        // mobile-usage option labels.
                        for (int i = 0; i < items.size(); i++)
                            checked[items.get(i).getType()] = true;
                        new AlertDialog.Builder(ContentPickActivity.this)
                                .setMultiChoiceItems(options, checked,
                                        new DialogInterface.OnMultiChoiceClickListener()
                                        {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface,
                                                                int which, boolean isChecked)
                                            {
                                                checked[which] = isChecked;
                                            }
                                        })
                                .setCancelable(false)
                                .setNegativeButton(R.string.cancle, ContentPickActivity.this)
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i)
                                    {
                                        // Drop unchecked items, keep checked ones and add the newly checked types
                                        for (int i1 = items.size() - 1; i1 >= 0; i1--)
                                        {
                                            if (checked[items.get(i1).getType()] == false)
                                                items.remove(i1);
                                            else
                                                checked[items.get(i1).getType()] = false;
                                        }
                                        for (int i1 = 0; i1 < checked.length; i1++)
                                            if (checked[i1] == true)
                                                items.add(new TaggedItem(i1, 0));
                                        // Notifies the service with key "13" and shows success
                                        // only when the replacement worked.
                                        if (mobileUsageTable.replaceAll(items) == true)
                                        {
                                            if (instance != null)
                                                instance.onSharedPreferenceChanged(null, "13");
                                            Toaster.showShortResource(R.string.add_succeed);
                                        }
                                        finish();
                                    }
                                })
                                .show();
                    } else
                    {
                        Toaster.showShort(message);
                        finish();
                    }
                }
            });
            mobileUsageTable.loadAll();
            return;
        }

        if (item.equals(options[9]))
        {
            // The returned "image" extra is handled by case 9 in onActivityResult.
            startActivityForResult(new Intent(this, ImageCropActivity.class), 9);
            return;
        }

        if (item.equals(options[10]))
        {
            // The provider info this returns starts the pick, bind and configure chain at case 10.
            startActivityForResult(new Intent(this, WidgetPickerActivity.class), 10);
            return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Options must be loaded first, since showOptionDialog indexes into them.
        loadOptions();
        showOptionDialog();
    }
}
