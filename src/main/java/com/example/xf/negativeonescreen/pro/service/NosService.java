/*
 * Runs the negative-one-screen overlay as an accessibility service: onCreate reads stored
 * preferences into a DisplayConfig, inflates the SlidingPanel with its RecyclerView and adapter,
 * then builds edge handles or a floating ball that open the panel. The static instance field lets
 * other code reach the running service between onCreate and onDestroy. Preference changes come
 * back through onSharedPreferenceChanged, which updates the shared config and rebinds the list or
 * rebuilds triggers. Panel open and close callbacks and list callbacks arrive through the
 * implemented listener interfaces, and accessibility events go on to the NotificationMonitor.
 */
package com.example.xf.negativeonescreen.pro.service;

import android.accessibilityservice.AccessibilityService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetHost;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import com.example.xf.negativeonescreen.pro.R;
import com.example.xf.negativeonescreen.pro.picker.RouteActivity;
import com.example.xf.negativeonescreen.pro.adapter.ScreenItemAdapter;
import com.example.xf.negativeonescreen.pro.listeners.ListListener;
import com.example.xf.negativeonescreen.pro.settings.SettingsProvider;
import com.example.xf.negativeonescreen.pro.util.CommonUtils;
import com.example.xf.negativeonescreen.pro.util.NotificationMonitor;
import com.example.xf.negativeonescreen.pro.util.PreferenceStore;
import com.example.xf.negativeonescreen.pro.util.Toaster;
import com.example.xf.negativeonescreen.pro.item.CardPresenter;
import com.example.negativeonescreen.pro.widget.FloatingBallView;
import com.example.negativeonescreen.pro.widget.SlidingPanel;
import com.example.negativeonescreen.pro.widget.FloatingHandleView;
import com.example.negativeonescreen.pro.widget.EditModeRecyclerView;
import com.example.xf.negativeonescreen.pro.model.ItemData;
import com.example.xf.negativeonescreen.pro.model.DisplayConfig;
import com.example.xf.negativeonescreen.pro.model.OverlaySettings;
import com.example.xf.negativeonescreen.pro.model.StyleItem;

import java.util.List;

public class NosService extends AccessibilityService implements SharedPreferences.OnSharedPreferenceChangeListener, ListListener, SlidingPanel.StateListener {

    /**
     * Set in onCreate and reset to null in onDestroy, so callers must null-check it when the
     * service is not running.
     */
    public static NosService instance;
    /**
     * The sliding panel that hosts the list; showNos, hideNos and onConfigurationChanged all act
     * on it.
     */
    public SlidingPanel nosView;
    /**
     * One config object, filled in onCreate and edited in place by preference changes; the panel
     * and the adapter both receive this same instance.
     */
    public DisplayConfig config;

    public EditModeRecyclerView recyclerView;

    private ScreenItemAdapter adapter;
    private LinearLayoutManager layoutManager;
    private AppWidgetHost appWidgetHost;
    private SettingsProvider presenter;

    private FloatingHandleView leftTrigger;
    private FloatingHandleView rightTrigger;
    private FloatingBallView suspensionBall;
    /**
     * Stored "trigger_way" value: "suspension_ball" builds a floating ball, "none" builds nothing,
     * and any other value builds edge handles.
     */
    private String triggerWay;

    public NotificationMonitor accessibilityMonitor;

    /**
     * Tears down every existing trigger before building new ones, so repeated calls never leave an
     * old handle or ball window on screen.
     */
    private void rebuildTriggers() {
        if (leftTrigger != null) {
            leftTrigger.removeFromWindow();
            leftTrigger.detachController();
            leftTrigger = null;
        }
        if (rightTrigger != null) {
            rightTrigger.removeFromWindow();
            rightTrigger.detachController();
            rightTrigger = null;
        }
        if (suspensionBall != null) {
            suspensionBall.removeFromWindow();
            suspensionBall = null;
        }
        // The ball's whole style is read from the sb_* preferences each time it is rebuilt.
        if ("suspension_ball".equals(triggerWay)) {
            StyleItem style = new StyleItem();
            style.setRadius((Integer) PreferenceStore.getValue("sb_radius", "int", 45));
            // The stored value is a transparency percent turned into opacity: 30 gives 1 - 30/100f
            // = 0.7, and the default 0 gives full opacity 1.0.
            style.setAlpha(1 - (Integer) PreferenceStore.getValue("sb_alpha", "int", 0) / 100f);

            style.setSelfDefine((Boolean) PreferenceStore.getValue("sb_self_define", "boolean", false));
            style.setBgPath((String) PreferenceStore.getValue("sb_bg_path", "string", null));
            style.setVibrate((Boolean) PreferenceStore.getValue("sb_vibrate", "boolean", true));
            style.setBreathMode((Boolean) PreferenceStore.getValue("sb_breath_mode", "boolean", false));
            style.setBreathFrequency((Integer) PreferenceStore.getValue("sb_breath_frequency", "int", 2));
            style.setFadeOut((Boolean) PreferenceStore.getValue("sb_fade_out", "boolean", false));
            style.setWaitTime((Integer) PreferenceStore.getValue("sb_wait_time", "int", 10));

            style.setSingleClick((String) PreferenceStore.getValue("sb_single_click", "string", "back"));
            style.setDoubleClick((String) PreferenceStore.getValue("sb_double_click", "string", "none"));
            style.setSlideLeft((String) PreferenceStore.getValue("sb_slide_left", "string", "right_open_nos"));
            style.setSlideRight((String) PreferenceStore.getValue("sb_slide_right", "string", "left_open_nos"));
            style.setSlideUp((String) PreferenceStore.getValue("sb_slide_up", "string", "home"));
            style.setSlideDown((String) PreferenceStore.getValue("sb_slide_down", "string", "notification"));

            style.setWidthRatio((float) PreferenceStore.getValue("sb_v_width_ratio", "float", 0.5f));
            style.setHeightRatio((float) PreferenceStore.getValue("sb_v_height_ratio", "float", 0.5f));

            suspensionBall = new FloatingBallView(this, style);
        } else if (!"none".equals(triggerWay)) { // normal trigger mode
            OverlaySettings overlaySettings = new OverlaySettings();
            overlaySettings.setWidth((Integer) PreferenceStore.getValue("touch_width", "int", 5));
            overlaySettings.setHeight((Integer) PreferenceStore.getValue("touch_height", "int", 30));
            overlaySettings.setOffset((Integer) PreferenceStore.getValue("touch_offset", "int", 20));
            // "left" builds only the left handle, "right" only the right one, and "both" builds
            // both; any other value builds none.
            String triggerPosition = (String) PreferenceStore.getValue("trigger_position", "string", "left");
            if ("both".equals(triggerPosition) || "left".equals(triggerPosition))
                leftTrigger = new FloatingHandleView(this, // left trigger
                        overlaySettings, nosView, Gravity.LEFT);
            if ("both".equals(triggerPosition) || "right".equals(triggerPosition))
                rightTrigger = new FloatingHandleView(this, // right trigger
                        overlaySettings, nosView, Gravity.RIGHT);
            // The second-slide flag is set on the settings object after both handles were
            // constructed with that same object.
            overlaySettings.setSecondSlide("second_slide".equals(triggerWay));
        }
    }

    /**
     * When the mode is "suspension_ball" but no ball exists, this falls through to the handle
     * branch, where both null checks make it do nothing.
     */
    private void showTriggers() {
        if ("suspension_ball".equals(triggerWay) && suspensionBall != null)
            suspensionBall.show();
        else {
            if (leftTrigger != null) leftTrigger.show();
            if (rightTrigger != null) rightTrigger.show();
        }
    }

    private void hideTriggers() {
        if (leftTrigger != null) leftTrigger.removeFromWindow();
        if (rightTrigger != null) rightTrigger.removeFromWindow();
        if (suspensionBall != null) suspensionBall.removeFromWindow();
    }

    @Override
    public boolean onSwipeStart(boolean left) {
        // Left swipes are accepted only when the first completely visible item is position 0,
        // right swipes only when the last completely visible item is the last adapter position.
        return left ? layoutManager.findFirstCompletelyVisibleItemPosition() == 0
                : (layoutManager.findLastCompletelyVisibleItemPosition() == adapter.getItemCount() - 1);
    }

    /**
     * Posts or cancels the ongoing notification with id 1; both branches use the same id so cancel
     * removes exactly what notify posted.
     */
    public void updateNotification(boolean enabled) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(
                Context.NOTIFICATION_SERVICE);
        if (enabled) {
            Notification.Builder builder;
            // From Android O onward a notification must name a channel, so the channel is created
            // first and the builder gets its id.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel("NegativeOneScreen", getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(channel);
                builder = new Notification.Builder(this, "NegativeOneScreen");
            } else builder = new Notification.Builder(this);
            Intent intent = new Intent(this, RouteActivity.class)
                    .putExtra("action", 0);
            // FLAG_UPDATE_CURRENT makes repeated calls reuse request code 0 and refresh the extras
            // of the existing pending intent.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentTitle(getString(R.string.app_name))
                    .setContentText(getString(R.string.click_to_open))
                    .setSmallIcon(R.mipmap.icon)
                    .setOngoing(true)
                    .setContentIntent(pendingIntent);
            notificationManager.notify(1, builder.build());
        } else notificationManager.cancel(1);
    }

    /**
     * The notification is posted just when the triggers are hidden and cancelled when they are
     * shown again.
     */
    public void setTriggersVisible(boolean enabled) {
        if (enabled) showTriggers();
        else {
            hideTriggers();
            Toaster.showShortResource(R.string.nos_hide);
        }
        updateNotification(!enabled);
    }

    /**
     * Returns whatever the settings provider reports for putSetting.
     */
    public boolean dispatchSetting(String key, Object value) {
        if (presenter.putSetting(key, value)) return true;
        return false;
    }

    @Override
    public void onItemInserted(int position) {
        adapter.showInsertedItem(position);
    }

    @Override
    public void onWidgetRemoved(int widgetId) {
        // Frees the host id once its widget leaves the list, pairing with allocateWidgetId.
        appWidgetHost.deleteAppWidgetId(widgetId);
    }

    @Override
    public void onOpened() {
        // Each time the panel opens, the adapter is asked to refresh its items.
        adapter.refresh();
    }

    @Override
    public void onClosed() {
        // Closing the panel always leaves edit mode, so the next open starts in normal mode.
        recyclerView.setEditMode(false);
    }

    public int allocateWidgetId() {
        return appWidgetHost.allocateAppWidgetId();
    }

    public void showNos() {
        // Gravity is applied before sliding so the panel opens from the side currently configured.
        nosView.setGravity(config.getGravity());
        nosView.slideTo(true);
    }

    public void hideNos() {
        // A scroll of 0 is taken as already at rest, so no slide animation is started.
        if (nosView.getScrollX() != 0)
            nosView.slideTo(false);
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        // Every accessibility event first lets the floating ball reposition for the input method,
        // then the monitor handles the event.
        if (suspensionBall != null) {
            suspensionBall.adjustForInputMethod();
        }
        accessibilityMonitor.onAccessibilityEvent(event);
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Closes an open panel and shows it again after the rotation.
        hideNos();
        nosView.show();
        // With landscape auto-close on, landscape hides the triggers (with a toast and the
        // notification) and any other orientation shows them again.
        if (config.isLandscapeAutoClose())
            setTriggersVisible(newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to restart the service if it is killed.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Published before the rest of setup, so code that reads instance during onCreate sees a
        // service whose fields may still be null.
        instance = this;
        // The host id 256 separates these widgets from other hosts; startListening lets the hosted
        // widgets receive updates.
        appWidgetHost = new AppWidgetHost(this, 256);
        appWidgetHost.startListening();

        presenter = new CardPresenter(this);
        nosView = (SlidingPanel) LayoutInflater.from(this).inflate(R.layout.b, null);
        config = new DisplayConfig();
        // Gravity is LEFT only for "left"; both "right" and "both" give RIGHT.
        config.setGravity("left".equals(PreferenceStore.getValue("trigger_position", "string", "left"))
                ? Gravity.LEFT : Gravity.RIGHT);
        // Offset is a percent of the shorter screen side, truncated: min(1080, 2340) * 15 / 100 =
        // 162 pixels.
        config.setScreenOffset(Math.min(CommonUtils.getDisplayMetrics().widthPixels,
                CommonUtils.getDisplayMetrics().heightPixels) * (Integer) PreferenceStore.getValue("nos_screen_offset", "int", 15) / 100);
        config.setWidth(Math.min(CommonUtils.getDisplayMetrics().widthPixels,
                CommonUtils.getDisplayMetrics().heightPixels) * (Integer) PreferenceStore.getValue("nos_width", "int", 70) / 100);
        config.setGradientBg((Boolean) PreferenceStore.getValue("nos_gradient_bg", "boolean", true));
        config.setCover((Boolean) PreferenceStore.getValue("nos_cover", "boolean", false));
        config.setSpeed((Integer) PreferenceStore.getValue("nos_speed", "int", 500));
        config.setCardMode((Boolean) PreferenceStore.getValue("nos_card_mode", "boolean", true));
        config.setBgColor((Integer) PreferenceStore.getValue("nos_bg", "int", 0xFFFFFFFF));
        // Corner radius and card gap are stored in dp and converted to pixels here; the gap is
        // truncated to int.
        config.setCardRadius(CommonUtils.dpToPx((Integer) PreferenceStore.getValue("nos_card_radius", "int", 5)));
        config.setCardOffset((int) CommonUtils.dpToPx((Integer) PreferenceStore.getValue("nos_card_offset", "int", 5)));
        config.setClickToOpen((Boolean) PreferenceStore.getValue("click_to_open", "boolean", false));
        config.setLandscapeAutoClose((Boolean) PreferenceStore.getValue("nos_ls_auto_close", "boolean", false));
        config.setChangeAutoClose((Boolean) PreferenceStore.getValue("nos_change_auto_close", "boolean", false));
        nosView.setNOSParams(config);
        nosView.setStateListener(this);
        recyclerView = nosView.findViewById(R.id.rv_nos);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ScreenItemAdapter(recyclerView, config, appWidgetHost);
        recyclerView.setAdapter(adapter);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // In card mode the first card gets 40dp above it and the others get the card
                // offset, and the last card gets 40dp below; a single card gets both 40dp gaps.
                // Outside card mode no spacing is added.
                if (config.isCardMode()) {
                    int position = parent.getChildAdapterPosition(view);
                    outRect.top = position == 0 ? (int) CommonUtils.dpToPx(40) : config.getCardOffset();
                    outRect.bottom = position == adapter.getItemCount() - 1 ? (int) CommonUtils.dpToPx(40) : 0;
                }
            }
        });
        recyclerView.setMainPresenter(presenter);

        // onCreate falls back to "slide" here, while a change event in onSharedPreferenceChanged
        // falls back to "second_slide".
        triggerWay = (String) PreferenceStore.getValue("trigger_way", "string", "slide");
        rebuildTriggers();
        showTriggers();
        nosView.show();
        accessibilityMonitor = new NotificationMonitor(this);
        presenter.refreshState();
        // Registered only after the config, adapter, panel and triggers exist, because every
        // branch of onSharedPreferenceChanged uses them.
        PreferenceStore.getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        Toaster.showShortResource(R.string.nos_opened);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistered first so no preference callback reaches a service that is being torn down.
        PreferenceStore.getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        appWidgetHost.stopListening();
        hideTriggers();
        instance = null;
        Toaster.showShortResource(R.string.nos_closed);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // All preference changes are ignored while the settings provider reports itself invalid.
        if (!presenter.isValid()) return;
        switch (key) {
            case "nos_bg":
                config.setBgColor(sharedPreferences.getInt(key, 0xFFFFFFFF));
                // Visual config changes rebind every row so the adapter reads the new values from
                // the shared config.
                adapter.notifyDataSetChanged();
                break;
            case "nos_card_radius":
                config.setCardRadius(CommonUtils.dpToPx(sharedPreferences.getInt(key, 5)));
                adapter.notifyDataSetChanged();
                break;
            case "nos_card_offset":
                config.setCardOffset((int) CommonUtils.dpToPx(sharedPreferences.getInt(key, 5)));
                adapter.notifyDataSetChanged();
                break;
            case "nos_card_mode":
                config.setCardMode(sharedPreferences.getBoolean(key, true));
                adapter.notifyDataSetChanged();
                break;
            case "click_to_open":
                config.setClickToOpen(sharedPreferences.getBoolean(key, false));
                break;
            case "nos_width":
                // Percent of the shorter screen side, truncated, as in onCreate: 1080 * 70 / 100 = 756.
                config.setWidth(Math.min(CommonUtils.getDisplayMetrics().widthPixels,
                        CommonUtils.getDisplayMetrics().heightPixels) * sharedPreferences.getInt(key, 70) / 100);
                adapter.notifyDataSetChanged();
                break;
            case "nos_ls_auto_close":
                config.setLandscapeAutoClose(sharedPreferences.getBoolean(key, false));
                break;
            case "nos_change_auto_close":
                config.setChangeAutoClose(sharedPreferences.getBoolean(key, false));
                break;
            // This case and the next fall through on purpose: a new trigger way also recomputes
            // gravity, and both then reach the rebuild below.
            case "trigger_way":
                triggerWay = sharedPreferences.getString(key, "second_slide");
            case "trigger_position":
                // Gravity is read back through PreferenceStore rather than from the changed key,
                // so it also updates correctly when the trigger way changes.
                config.setGravity("left".equals(
                        PreferenceStore.getValue("trigger_position", "string", "left"))
                        ? Gravity.LEFT : Gravity.RIGHT);
            case "touch_position":
            case "touch_width":
            case "touch_height":
            case "touch_offset":
                // Rebuilding throws away the old handles or ball and creates new ones from the
                // current preferences, then shows them.
                rebuildTriggers();
                showTriggers();
                break;
            default:
                // Unhandled keys are offered to each consumer in turn and the first one that
                // reports handling the key stops the chain, so the order decides who wins a shared
                // key.
                if (dispatchSetting(key, null)) return;
                if (adapter.refreshBySettingKey(key)) return;
                if (nosView.onPreferenceChanged(sharedPreferences, key)) return;
                if (suspensionBall != null && suspensionBall.onPreferenceChanged(sharedPreferences, key))
                    return;
                if (accessibilityMonitor.onPreferenceChanged(sharedPreferences, key)) return;
                return;
        }
    }

    @Override
    public void onItemsLoaded(List<ItemData> items) {
        // Items loaded by the presenter replace the adapter's list.
        adapter.setItems(items);
    }

    @Override
    public void onMessage(String keyword) {
        Toaster.showShort(keyword);
    }
}
