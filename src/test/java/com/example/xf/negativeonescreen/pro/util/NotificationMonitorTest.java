/*
 * Feeds NosService hand-built accessibility events, both notification changes and window-state
 * changes, and checks what NotificationMonitor does with them. It toasts a notification with the
 * app's label, starts the notification's content intent when a keyword matches, copies a
 * verification code to the clipboard, and counts notifications and app opens for the usage tiles.
 * Three apps are installed in the package manager shadow before every test so their labels can be
 * looked up. Settings are stored before start(), and the effects are read from toasts, the
 * clipboard, started activities and the notification manager.
 */
package com.example.xf.negativeonescreen.pro.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.accessibility.AccessibilityEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.example.xf.negativeonescreen.pro.Host;
import com.example.xf.negativeonescreen.pro.R;
import com.example.xf.negativeonescreen.pro.adapter.StatsAdapter;
import com.example.xf.negativeonescreen.pro.app.App;
import com.example.xf.negativeonescreen.pro.model.TaggedItem;
import com.example.xf.negativeonescreen.pro.service.NosService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

/**
 * NotificationMonitor as NosService feeds it every accessibility event. Its settings' rows are
 * licence-gated, so each test begins with the values stored as those rows would store them.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationMonitorTest {
    private ServiceController<NosService> controller;

    @Before
    public void installOtherApps() {
        // Each package name is com. plus the lowercased name, and nonLocalizedLabel is the label
        // that the toast shows and the keyword match reads.
        for (String name : new String[]{"Bank", "Game", "Mail"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = "com." + name.toLowerCase();
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = info.packageName;
            info.applicationInfo.nonLocalizedLabel = name;
            shadowOf(App.instance.getPackageManager()).installPackage(info);
        }
    }

    @After
    public void tearDown() {
        // controller stays null if a test never reached start(), so tearDown checks it first.
        if (controller != null) controller.destroy();
    }

    @Test
    public void notificationIsToastedOpenedAndItsCodeCopied() throws Exception {
        PreferenceStore.putValue("notification_to_toast", "boolean", true);
        PreferenceStore.putValue("notification_auto_jump", "boolean", true);
        // The keywords are one comma-separated string, and 验证码 in the ticker below is one of them,
        // which allows the jump.
        PreferenceStore.putValue("jump_keywords", "string", "快递,验证码");
        PreferenceStore.putValue("auto_copy_verify_code", "boolean", true);
        NosService service = start();
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse("bank://sms"));

        // One notification event from com.bank drives three effects: the toast, the jump to the
        // content intent and the code copy.
        service.onAccessibilityEvent(notification("com.bank", "您的验证码是482913，5分钟内有效",
                PendingIntent.getActivity(App.instance, 0, open, PendingIntent.FLAG_IMMUTABLE)));

        // The toast text is the app label in 「」 brackets, a newline, then the ticker.
        assertTrue(ShadowToast.showedToast("「Bank」\n您的验证码是482913，5分钟内有效"));
        assertEquals(open.getData(), shadowOf(App.instance).getNextStartedActivity().getData());
        assertEquals("482913", clip());
        // The copy confirmation is the latest toast, so it comes after the notification toast.
        assertEquals("已复制验证码：482913 到剪贴板", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void appChangesHideTriggersInBlacklistCloseThePanelAndFeedTheTiles() throws Exception {
        PreferenceStore.putValue("nos_blacklist", "set", new HashSet<>(Collections.singleton("com.game")));
        // nos_change_auto_close makes a switch to another app close the open panel.
        PreferenceStore.putValue("nos_change_auto_close", "boolean", true);
        NosService service = start();
        NotificationManager manager = (NotificationManager) App.instance.getSystemService(Context.NOTIFICATION_SERVICE);
        service.showNos();
        Host.frames(service, 0);
        assertNotEquals(0, service.nosView.getScrollX());

        // A window change to an app that is not blacklisted closes the panel without posting the
        // hide notification.
        service.onAccessibilityEvent(window("com.mail"));
        Host.frames(service, 0);
        assertEquals(0, service.nosView.getScrollX());
        assertNull(shadowOf(manager).getNotification(1));
        service.onAccessibilityEvent(window("com.mail"));
        // The app's own package comes in between, and the following com.game, which is
        // blacklisted, hides the triggers and posts notification 1.
        service.onAccessibilityEvent(window(App.instance.getPackageName()));
        service.onAccessibilityEvent(window("com.game"));
        assertNotNull(shadowOf(manager).getNotification(1));
        assertEquals(App.instance.getString(R.string.nos_hide), ShadowToast.getTextOfLatestToast());
        // A notification with neither a ticker nor an intent still counts toward the notification
        // tile.
        service.onAccessibilityEvent(notification("com.mail", null, null));

        // Usage tiles 6 (notifications) and 7 (app opens) read the counts.
        assertEquals("1条\n\n收到通知", tile(6));
        // Both counts come from the events this test sent, and tile() binds a fresh adapter to
        // read them.
        assertEquals("2次\n\n打开应用", tile(7));
    }

    @Test
    public void verifyCodeIsSixDigitsElseFourAndNeedsTheMarker() throws Exception {
        PreferenceStore.putValue("auto_copy_verify_code", "boolean", true);
        NosService service = start();
        // The rows run in order against one clipboard that keeps its last text, so a row that
        // expects 1234 after the second row passes whether nothing was copied or 1234 was copied
        // again. The first row shows a six-digit run winning over an earlier four-digit one. The
        // last row, which lacks the 验证码 marker, shows that no new code replaces the clipboard.
        String[][] cases = {
                {"验证码1234，订单号567890", "567890"},
                {"验证码：1234。", "1234"},
                {"验证码12345", "1234"},
                {"验证码12345678", "1234"},
                {"code 654321", "1234"},
        };
        for (String[] c : cases) {
            service.onAccessibilityEvent(notification("com.bank", c[0], null));
            // c[0] is the assertion message, so a failure names the ticker.
            assertEquals(c[0], c[1], clip());
        }
    }

    @Test
    public void jumpNeedsAKeywordInAppNameOrTicker() throws Exception {
        PreferenceStore.putValue("notification_auto_jump", "boolean", true);
        // Mail matches the label of com.mail rather than its ticker, so app names are searched as
        // well.
        PreferenceStore.putValue("jump_keywords", "string", "快递,Mail");
        NosService service = start();
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse("mail://inbox"));
        PendingIntent pending = PendingIntent.getActivity(App.instance, 0, open, PendingIntent.FLAG_IMMUTABLE);

        service.onAccessibilityEvent(notification("com.bank", "余额变动", pending));
        // Neither the bank's label nor its ticker holds a keyword, so no activity starts.
        assertNull(shadowOf(App.instance).getNextStartedActivity());
        service.onAccessibilityEvent(notification("com.mail", "新邮件", pending));
        assertEquals(open.getData(), shadowOf(App.instance).getNextStartedActivity().getData());
        // notification_to_toast is not set in this test, so no toast appears for the notification
        // that jumped.
        assertFalse(ShadowToast.showedToast("「Mail」\n新邮件"));
    }

    private NosService start() throws Exception {
        controller = Host.startService();
        return controller.get();
    }

    /**
     * Builds a notification on channel c with the given ticker and content intent, either of which
     * may be null, and wraps it as the parcelable data of a notification-state event.
     */
    private static AccessibilityEvent notification(String packageName, String ticker, PendingIntent intent) {
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
        event.setPackageName(packageName);
        event.setParcelableData(new Notification.Builder(App.instance, "c").setTicker(ticker)
                .setContentIntent(intent).build());
        return event;
    }

    private static AccessibilityEvent window(String packageName) {
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(packageName);
        return event;
    }

    private static String clip() {
        ClipboardManager clipboard = (ClipboardManager) App.instance.getSystemService(Context.CLIPBOARD_SERVICE);
        // Returns null while nothing has been copied.
        return clipboard.hasPrimaryClip() ? clipboard.getPrimaryClip().getItemAt(0).getText().toString() : null;
    }

    /**
     * Binds a one-item StatsAdapter for the given tile type into a throwaway FrameLayout parent,
     * then polls until the text is filled before returning it.
     */
    private static String tile(int type) {
        StatsAdapter adapter = new StatsAdapter();
        adapter.setItems(Arrays.asList(new TaggedItem(type, 0)));
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(App.instance), 0);
        adapter.onBindViewHolder(holder, 0);
        final TextView text = (TextView) holder.itemView;
        Host.await(() -> text.getText().length() > 0);
        return text.getText().toString();
    }
}
