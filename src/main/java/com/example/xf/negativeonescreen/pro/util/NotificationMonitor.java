/*
 * Reacts to accessibility events for a NosService. Notification events are counted; their ticker
 * text, prefixed with the app label, can be toasted, can fire the notification's content intent
 * when it contains a jump keyword, and can yield a 6- or 4-digit code copied to the clipboard.
 * Other events from other packages count window changes, hide the triggers for blacklisted
 * packages and can hide the screen. Options come from PreferenceStore in the constructor and are
 * kept current by onPreferenceChanged.
 */
package com.example.xf.negativeonescreen.pro.util;

import android.app.Notification;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Toast;

import com.example.xf.negativeonescreen.pro.app.App;
import com.example.xf.negativeonescreen.pro.service.NosService;

import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NotificationMonitor {

    /**
     * Public counters that this class only increments and never resets.
     */
    public int windowChangeCount;
    public int notificationCount;

    /**
     * Split on commas with no trimming, so "a, b" gives "a" and " b"; null means no jumps.
     */
    private String[] filterKeywords;
    private Set<String> blacklist;
    private String currentPackage;
    private NosService service;

    private boolean toastEnabled;
    private boolean autoJumpEnabled;
    private boolean autoCopyEnabled;

    public NotificationMonitor(NosService service) {
        this.service = service;

        toastEnabled = (boolean) PreferenceStore.getValue("notification_to_toast", "boolean", false);
        autoJumpEnabled = (boolean) PreferenceStore.getValue("notification_auto_jump", "boolean", false);
        autoCopyEnabled = (boolean) PreferenceStore.getValue("auto_copy_verify_code", "boolean", false);

        String keyword = (String) PreferenceStore.getValue("jump_keywords", "string", null);
        if (!TextUtils.isEmpty(keyword)) {
            filterKeywords = keyword.split(",");
        }

        blacklist = (Set<String>) PreferenceStore.getValue("nos_blacklist", "set", null);
    }

    /**
     * Returns true for a key this class handles and false for any other key.
     */
    public boolean onPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        switch (key) {
            case "notification_to_toast":
                toastEnabled = sharedPreferences.getBoolean(key, false);
                return true;
            case "notification_auto_jump":
                autoJumpEnabled = sharedPreferences.getBoolean(key, false);
                // Keywords are loaded only while jumping is on; turning it off clears them.
                if (autoJumpEnabled) {
                    String keyWord = (String) PreferenceStore.getValue("jump_keywords", "string", null);
                    if (!TextUtils.isEmpty(keyWord)) {
                        filterKeywords = keyWord.split(",");
                    }
                } else {
                    filterKeywords = null;
                }
                return true;
            case "jump_keywords":
                if (autoJumpEnabled) {
                    // Reads the new value through PreferenceStore rather than the passed
                    // SharedPreferences, and an empty value clears the keywords.
                    String keyword = (String) PreferenceStore.getValue("jump_keywords", "string", "");
                    filterKeywords = TextUtils.isEmpty(keyword) ? null : keyword.split(",");
                }
                return true;
            case "nos_blacklist":
                blacklist = sharedPreferences.getStringSet(key, null);
                return true;
            case "auto_copy_verify_code":
                autoCopyEnabled = sharedPreferences.getBoolean(key, false);
                return true;
        }
        return false;
    }

    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (event.getEventType() == AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED
                && event.getParcelableData() != null
                && event.getParcelableData() instanceof Notification) {
            notificationCount++;
            Notification notification = (Notification) event.getParcelableData();
            // A notification without ticker text is counted but otherwise ignored.
            if (TextUtils.isEmpty(notification.tickerText)) {
                return;
            }
            try {
                PackageManager packageManager = App.instance.getPackageManager();
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(event.getPackageName().toString(), 0);
                String appName = applicationInfo.loadLabel(packageManager).toString();
                // E.g. "「Mail」\nNew message"; keywords and codes are searched in this whole label,
                // so the app name can match as well.
                String label = "「" + appName + "」\n" + notification.tickerText;
                if (toastEnabled) {
                    Toaster.makeToast(label, Toast.LENGTH_LONG);
                }
                boolean needJump = false;
                if (autoJumpEnabled && filterKeywords != null) {
                    for (int j = 0; j < filterKeywords.length; j++) {
                        if (label.contains(filterKeywords[j])) {
                            needJump = true;
                            break;
                        }
                    }
                }
                if (needJump) {
                    // A notification with no content intent throws here, and the catch shows the
                    // exception message as a toast.
                    notification.contentIntent.send();
                }
                // Only labels containing the literal text 验证码 are searched; a 6-digit code is
                // tried first, then 4 digits, and nothing is copied if neither is found.
                if (autoCopyEnabled && label.contains("验证码")) {
                    String code = findCode(label, 6);
                    if (TextUtils.isEmpty(code)) {
                        code = findCode(label, 4);
                        if (TextUtils.isEmpty(code)) return;
                    }
                    ClipboardManager clipboardManager = (ClipboardManager) service.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clipData = ClipData.newPlainText("text", code);
                    clipboardManager.setPrimaryClip(clipData);
                    Toaster.showShort("已复制验证码：" + code + " 到剪贴板");
                }
            } catch (Exception e) {
                Toaster.showShort(e.getMessage());
            }

        } else if (!TextUtils.isEmpty(event.getPackageName())
                && !service.getPackageName().equals(event.getPackageName())) {
            // Every event from a blacklisted package hides the triggers, repeats included.
            if (blacklist != null && blacklist.contains(event.getPackageName().toString())) {
                service.setTriggersVisible(false);
            }

            // Only a change of package counts as a window change, so repeated events from the same
            // app add nothing.
            if (!event.getPackageName().equals(currentPackage)) {
                windowChangeCount++;
                currentPackage = event.getPackageName().toString();
                if (service.config.isChangeAutoClose()) service.hideNos();
            }
        }
    }

    private String findCode(String str, int codeLen) {
        // The lookarounds forbid an adjacent digit: "code 123456." gives "123456" for length 6,
        // while "1234567" matches neither 6 nor 4.
        String reg = "(?<![0-9])([0-9]{" + codeLen + "})(?![0-9])";
        Matcher m = Pattern.compile(reg).matcher(str);
        if (m.find()) {
            // Only the first match is returned.
            return m.group(0); //多次调用find(),则会找出str中能找到的所有验证码
        }
        return null;
    }
}
