/*
 * Tests the "+" screen, whose dialog offers only the content kinds switched on in preferences. A
 * chosen kind goes one of two ways: quick toggles and usage tiles get a multi-choice dialog, and
 * typed items go to EditItemActivity. The static helpers drive the other picker tests as well.
 * pick opens the screen and taps a kind by its label, answer carries a finished screen's result
 * back to its starter, and load reads a table's rows through its asynchronous listener. Kinds are
 * indices into content_pick_options: 3 for quick toggles, 4 to 7 for typed items, 8 for usage
 * tiles.
 */
package com.example.xf.negativeonescreen.pro.picker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.xf.negativeonescreen.pro.Host;
import com.example.xf.negativeonescreen.pro.R;
import com.example.xf.negativeonescreen.pro.app.App;
import com.example.xf.negativeonescreen.pro.model.BaseItem;
import com.example.xf.negativeonescreen.pro.model.SwitchItem;
import com.example.xf.negativeonescreen.pro.model.TaggedItem;
import com.example.xf.negativeonescreen.pro.storage.ItemTable;
import com.example.xf.negativeonescreen.pro.storage.MobileUsageTable;
import com.example.xf.negativeonescreen.pro.storage.TableStore;
import com.example.xf.negativeonescreen.pro.util.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The action bar's "+" (ContentPickActivity): only the kinds switched on are offered; quick
 * toggles and usage tiles are chosen in dialogs, website, contact, file and shell typed in
 * EditItemActivity ("30"-"33"); each lands in its table.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentPickActivityTest {

    @Test
    public void onlySwitchedOnKindsAreOffered() {
        String[] kinds = App.instance.getResources().getStringArray(R.array.content_pick_options);
        // With only website switched on here, kinds 4, 9 and 10 are offered. The second half
        // switches off image and appwidget as well as website, after which nothing is offered.
        PreferenceStore.putValue("website", "boolean", true);
        Robolectric.buildActivity(ContentPickActivity.class).setup();
        CharSequence[] offered = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems();
        assertArrayEquals(new CharSequence[]{kinds[4], kinds[9], kinds[10]}, offered);

        PreferenceStore.putValue("website", "boolean", false);
        PreferenceStore.putValue("image", "boolean", false);
        PreferenceStore.putValue("appwidget", "boolean", false);
        Activity pick = Robolectric.buildActivity(ContentPickActivity.class).setup().get();
        // With no kind offered, the screen toasts open_content_switch and finishes at once.
        assertEquals(App.instance.getString(R.string.open_content_switch), ShadowToast.getTextOfLatestToast());
        assertTrue(pick.isFinishing());
    }

    @Test
    public void typedItemsAreStoredAndAKeyAlreadyHeldIsRefused() {
        String[] tables = {"website", "contact", "file", "shell"};
        String[] keys = {"https://example.com", "10086", "/sdcard/a.txt", "ls /sdcard"};
        for (String table : tables) PreferenceStore.putValue(table, "boolean", true);
        // type(i, ...) picks kind 4 + i, so tables[i] must follow the order of kinds 4 to 7.
        for (int i = 0; i < 4; i++) type(i, keys[i], "name" + i);
        for (int i = 0; i < 4; i++) {
            List<BaseItem> rows = load(new ItemTable(tables[i]));
            assertEquals(1, rows.size());
            assertEquals(keys[i], rows.get(0).getKey());
            assertEquals("name" + i, rows.get(0).getName());
        }

        // The same website key again breaks the table's unique key, and the insert error is shown
        // in a toast instead of a second row.
        type(0, keys[0], "again");
        String shown = "";
        // Each toast's message is read from its view's android.R.id.message and joined with line
        // breaks, so the check passes whichever toast carries the error.
        for (Toast toast : shadowOf(App.instance).getShownToasts())
            shown += ((TextView) toast.getView().findViewById(android.R.id.message)).getText() + "\n";
        assertTrue(shown, shown.contains("UNIQUE constraint failed: website.key"));
        assertEquals(1, load(new ItemTable("website")).size());
    }

    @Test
    public void quickToggleDialogKeepsEarlierChoicesAndWritesNotificationTable() {
        PreferenceStore.putValue("notification", "boolean", true);
        AlertDialog dialog = dialog(3);
        // Items 0 and 2 are checked, then stored on OK.
        shadowOf(dialog).clickOnItem(0);
        shadowOf(dialog).clickOnItem(2);
        confirm(dialog);
        dialog = dialog(3);
        ListView list = dialog.getListView();
        // Reopening checks the stored choices in advance.
        assertTrue(list.isItemChecked(0) && list.isItemChecked(2) && !list.isItemChecked(1));
        // Tapping 0 unchecks it and tapping 1 checks it. The rows come out with the kept choice
        // first and the new one after, types 2 then 1.
        shadowOf(dialog).clickOnItem(0);
        shadowOf(dialog).clickOnItem(1);
        confirm(dialog);

        List<BaseItem> rows = load(new TableStore("notification"));
        assertEquals(2, rows.size());
        assertEquals(2, ((SwitchItem) rows.get(0)).getType());
        assertEquals(1, ((SwitchItem) rows.get(1)).getType());
        // A row's name is the option label at the index equal to its type, here 1.
        assertEquals(App.instance.getResources().getStringArray(R.array.notification_pick_options)[1],
                rows.get(1).getName());
    }

    @Test
    public void usageTileDialogWritesMobileUsageTable() {
        PreferenceStore.putValue("mobile_usage", "boolean", true);
        AlertDialog dialog = dialog(8);
        // Items 3 and 8 become two rows whose types equal their item indices.
        shadowOf(dialog).clickOnItem(3);
        shadowOf(dialog).clickOnItem(8);
        confirm(dialog);
        assertEquals(App.instance.getString(R.string.add_succeed), ShadowToast.getTextOfLatestToast());

        List<List<TaggedItem>> out = new ArrayList<>();
        // Read through its own listener instead of load, since this table reports TaggedItem
        // lists.
        new MobileUsageTable((status, error, items) -> out.add(items)).loadAll();
        Host.await(() -> !out.isEmpty());
        assertEquals(2, out.get(0).size());
        assertEquals(3, out.get(0).get(0).getType());
        assertEquals(8, out.get(0).get(1).getType());
    }

    /** Picks kind 4 + i, types key and name in the editor it starts and hands its answer back. */
    private static void type(int i, String key, String name) {
        ContentPickActivity pick = pick(4 + i);
        ShadowActivity.IntentForResult started = shadowOf(pick).getNextStartedActivityForResult();
        // Kind 4 + i asks the editor for action 30 + i; for example, kind 5 sends "31".
        assertEquals(String.valueOf(30 + i), started.intent.getStringExtra("action"));
        Activity edit = Robolectric.buildActivity(EditItemActivity.class, started.intent).setup().get();
        ((EditText) edit.findViewById(R.id.et_content)).setText(key);
        ((EditText) edit.findViewById(R.id.et_name)).setText(name);
        // tv_finish finishes the editor with its result, which answer asserts before handing it
        // back.
        edit.findViewById(R.id.tv_finish).performClick();
        answer(pick, started, edit);
    }

    /** Taps OK; the dialog hands the tap on through its handler. */
    private static void confirm(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click is delivered through a handler, so the looper is idled before its effects are
        // checked.
        Host.idle();
    }

    /** Picks the kind and returns the choice dialog it opens once the table is read. */
    private static AlertDialog dialog(int kind) {
        // By the time pick returns, the kind's tap has replaced the latest dialog with its choice
        // dialog.
        pick(kind);
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Opens the "+" screen, taps the kind's label in its dialog, and waits for what it starts. */
    static ContentPickActivity pick(int kind) {
        String label = App.instance.getResources().getStringArray(R.array.content_pick_options)[kind];
        ContentPickActivity pick = Robolectric.buildActivity(ContentPickActivity.class).setup().get();
        CharSequence[] items = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems();
        // The kind is matched by label because switched-off kinds shift positions. A kind that is
        // not offered gets no tap at all.
        for (int i = 0; i < items.length; i++)
            if (label.equals(items[i])) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
        // Idles so that whatever the tap starts, a dialog or an editor, exists when callers look
        // for it.
        Host.idle();
        return pick;
    }

    /** Hands the finished screen's answer back to the screen that started it. */
    static void answer(Activity caller, ShadowActivity.IntentForResult started, Activity callee) {
        // Only a finished callee has a final result code and intent to pass on.
        assertTrue(callee.isFinishing());
        // The caller receives the result against the intent it started, so the request code
        // matches its request.
        shadowOf(caller).receiveResult(started.intent, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    static List<BaseItem> load(ItemTable table) {
        List<List<BaseItem>> out = new ArrayList<>();
        // Only the first list delivered to the listener is returned.
        table.setListener((status, error, items) -> out.add(items));
        table.loadAll();
        // loadAll reports through the listener asynchronously, so this waits until a list arrives.
        Host.await(() -> !out.isEmpty());
        return out.get(0);
    }
}
