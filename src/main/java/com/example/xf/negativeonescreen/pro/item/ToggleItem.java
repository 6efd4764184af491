/*
 * Toggles device settings from a list of SwitchItem entries. onItemClick branches on the item's
 * type: with root most toggles run a shell command, and without root they call a system API or
 * store a settings screen in launcher. After the switch, the item's open flag flips only when no
 * screen is pending; otherwise the overlay is hidden and the screen is opened through a
 * PendingIntent. Wi-Fi and Bluetooth toggle on BackgroundExecutor and post their toast back to the
 * main thread. The static torchCamera holds the legacy camera from an on tap until the matching
 * off tap.
 */
package com.example.xf.negativeonescreen.pro.item;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.example.xf.negativeonescreen.pro.R;
import com.example.xf.negativeonescreen.pro.app.App;
import com.example.xf.negativeonescreen.pro.model.BaseItem;
import com.example.xf.negativeonescreen.pro.model.DisplayConfig;
import com.example.xf.negativeonescreen.pro.model.SwitchItem;
import com.example.xf.negativeonescreen.pro.service.NosService;
import com.example.xf.negativeonescreen.pro.storage.ItemTable;
import com.example.xf.negativeonescreen.pro.util.BackgroundExecutor;
import com.example.xf.negativeonescreen.pro.util.DeviceLocker;
import com.example.xf.negativeonescreen.pro.util.IconLoader;
import com.example.xf.negativeonescreen.pro.util.RootShell;
import com.example.xf.negativeonescreen.pro.util.Toaster;

public class ToggleItem extends ListCardHolder {
    // The camera that lights the torch before M, held until the torch is turned off.
    private static Camera torchCamera;

    public ToggleItem(View itemView, DisplayConfig config, ItemTable dao, int menuRes, String config_key) {
        super(itemView, config, dao, menuRes, config_key);
    }

    @Override
    public void loadIcon(ImageView icon, BaseItem item) {
        // A non-empty subtitle is handed to IconLoader as the icon source; otherwise the switch
        // type picks a built-in icon.
        if (!TextUtils.isEmpty(item.getSubtitle()))
            IconLoader.getInstance().loadIcon(icon, item.getSubtitle());
        else
            SwitchItem.applyIcon(icon, ((SwitchItem) item).getType());
    }

    @Override
    public void onItemClick(final BaseItem item) {
        Intent launcher = null;
        try {
            SwitchItem switchItem = (SwitchItem) item;
            switch (switchItem.getType()) {
                case SwitchItem.TYPE_WIFI:
                    BackgroundExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            WifiManager wm = (WifiManager) App.instance.getSystemService(Context.WIFI_SERVICE);
                            // Reads the device's real Wi-Fi state rather than isOpen, so the
                            // direction of the toggle and the toast follow the device.
                            final boolean enabled = wm.getWifiState() == WifiManager.WIFI_STATE_ENABLED;
                            if (RootShell.rootMode) {
                                RootShell.exec("svc wifi " + (enabled ? "disable" : "enable"));
                            } else {
                                wm.setWifiEnabled(!enabled);
                            }
                            BackgroundExecutor.getInstance().runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    // enabled is the state before toggling, so true shows the
                                    // closed message.
                                    Toaster.showShortResource(enabled ? R.string.wifi_closeded : R.string.wifi_opened);
                                }
                            });
                        }
                    });
                    break;
                case SwitchItem.TYPE_BLUETOOTH:
                    // Fetched on the calling thread and captured as final so the background task
                    // can use it.
                    final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                    BackgroundExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            // As with Wi-Fi, the adapter's own state decides the direction, not
                            // the stored flag.
                            final boolean enabled = adapter.isEnabled();
                            if (RootShell.rootMode)
                                RootShell.exec("svc bluetooth " + (enabled ? "disable" : "enable"));
                            else {
                                if (enabled) adapter.disable();
                                else adapter.enable();
                            }
                            BackgroundExecutor.getInstance().runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toaster.showShortResource(enabled ? R.string.bluetooth_closeded : R.string.bluetooth_opened);
                                }
                            });
                        }
                    });
                    break;
                case SwitchItem.TYPE_GPS:
                    if (RootShell.rootMode) {
                        // Trace: when the item is open the value becomes "-gps,+network", turning
                        // GPS off and keeping network location; when closed it becomes
                        // "+gps,-network".
                        RootShell.exec("settings put secure location_providers_allowed "
                                + (switchItem.isOpen() ? "-" : "+") + "gps,"
                                + (switchItem.isOpen() ? "+" : "-") + "network");
                        Toaster.showShortResource(switchItem.isOpen() ? R.string.gps_closeded : R.string.gps_opened);
                    } else
                        launcher = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    break;
                case SwitchItem.TYPE_AIRPLANE_MODE:
                    if (RootShell.rootMode) {
                        // Two commands joined by ';' first write the setting and then broadcast
                        // the new state; an open item gives airplane_mode_on 0 and state false.
                        RootShell.exec("settings put global airplane_mode_on "+ (switchItem.isOpen() ? 0 : 1)+";"+
                                "am broadcast -a android.intent.action.AIRPLANE_MODE --ez state " + !switchItem.isOpen());
                        Toaster.showShortResource(switchItem.isOpen() ? R.string.airplane_mode_closeded : R.string.airplane_mode_opened);
                    } else
                        launcher = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                    break;
                case SwitchItem.TYPE_TORCH:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        CameraManager cm = (CameraManager) rootView.getContext().getSystemService(Context.CAMERA_SERVICE);
                        try {
                            // Uses the first id in the camera list and sets the torch to the
                            // opposite of the stored flag.
                            cm.setTorchMode(cm.getCameraIdList()[0], !switchItem.isOpen());
                        } catch (CameraAccessException e) {
                            Toaster.showShort(e.getMessage());
                            return;
                        }
                    } else {
                        // Legacy API: the torch only lights while preview runs. The camera opened
                        // to turn it on is kept, and the off branch stops preview and releases it.
                        if (torchCamera == null) torchCamera = Camera.open();
                        Camera camera = torchCamera;
                        // Camera.open() returns null when there is no back-facing camera, which
                        // leads to the cant_open_light toast and skips the flag flip.
                        if (camera != null) {
                            Camera.Parameters parameters = camera.getParameters();
                            // The branch follows the stored flag, not the camera's actual flash
                            // mode.
                            if (!switchItem.isOpen()) {
                                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                                camera.setParameters(parameters);
                                camera.startPreview();
                            } else {
                                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                                camera.setParameters(parameters);
                                camera.stopPreview();
                                // Releasing and clearing the field lets the next on tap open a
                                // fresh camera.
                                camera.release();
                                torchCamera = null;
                            }
                        } else {
                            Toaster.showShortResource(R.string.cant_open_light);
                            return;
                        }
                    }
                    break;
                case SwitchItem.TYPE_RINGER:
                case SwitchItem.TYPE_VIBRATE:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        NotificationManager mNotificationManager = (NotificationManager) rootView.getContext()
                                .getSystemService(Context.NOTIFICATION_SERVICE);
                        // Without notification policy access the ringer is not touched; the access
                        // screen is opened instead and the flag stays as it is.
                        if (!mNotificationManager.isNotificationPolicyAccessGranted()) {
                            launcher = new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                            Toaster.showShortResource(R.string.notification_permission);
                            break;
                        }
                    }
                    AudioManager am = (AudioManager) rootView.getContext().getSystemService(Context.AUDIO_SERVICE);
                    if (switchItem.getType() == SwitchItem.TYPE_RINGER) {
                        // enabled means the ringer is currently silent: silent goes to normal with
                        // silent_closeded, and any other mode goes to silent.
                        boolean enabled = am.getRingerMode() == AudioManager.RINGER_MODE_SILENT;
                        am.setRingerMode(enabled ? AudioManager.RINGER_MODE_NORMAL : AudioManager.RINGER_MODE_SILENT);
                        Toaster.showShortResource(enabled ? R.string.silent_closeded : R.string.silent_opened);
                    } else {
                        // True switches to vibrate and false returns to normal.
                        boolean vibrateOff = am.getRingerMode() != AudioManager.RINGER_MODE_VIBRATE;
                        // Silent also counts as not vibrating, so from silent a tap moves to
                        // vibrate rather than to normal.
                        am.setRingerMode(vibrateOff ? AudioManager.RINGER_MODE_VIBRATE : AudioManager.RINGER_MODE_NORMAL);
                        Toaster.showShortResource(vibrateOff ? R.string.vibrate_opened : R.string.vibrate_closeded);
                    }
                    break;
                case SwitchItem.TYPE_KEEP_SCREEN_ON:
                    // Keep-screen-on is tied to rootView and holds only while that view is shown;
                    // the flag flip below records the new state.
                    rootView.setKeepScreenOn(!switchItem.isOpen());
                    Toaster.showShortResource(!switchItem.isOpen() ? R.string.keep_screen_on_opened : R.string.keep_screen_on_closeded);
                    break;
                case SwitchItem.TYPE_ROTATION:
                case SwitchItem.TYPE_AUTO_BRIGHTNESS:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // On Android 6+ writing system settings needs the per-app grant; without
                        // it this package's manage screen opens and the flag is left alone.
                        if (!android.provider.Settings.System.canWrite(rootView.getContext())) {
                            Toaster.showShortResource(R.string.write_settings_permission);
                            launcher = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS,
                                    Uri.parse("package:" + rootView.getContext().getPackageName()));
                            break;
                        }
                    }
                    ContentResolver cr = rootView.getContext().getContentResolver();
                    if (switchItem.getType() == SwitchItem.TYPE_AUTO_BRIGHTNESS) {
                        // getInt without a default throws SettingNotFoundException when the key is
                        // missing, which the outer catch shows as a toast.
                        boolean enabled = android.provider.Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
                        android.provider.Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE,
                                enabled ? Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL : Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
                        Toaster.showShortResource(enabled ? R.string.auto_brightness_closeded : R.string.auto_brightness_opened);
                    } else {
                        // 1 means auto-rotate is on; turning it off locks rotation, so enabled
                        // shows lock_rotation_opened.
                        boolean enabled = android.provider.Settings.System.getInt(cr, Settings.System.ACCELEROMETER_ROTATION) == 1;
                        android.provider.Settings.System.putInt(cr, Settings.System.ACCELEROMETER_ROTATION, enabled ? 0 : 1);
                        Toaster.showShortResource(enabled ? R.string.lock_rotation_opened : R.string.lock_rotation_closeded);
                    }
                    break;
                case SwitchItem.TYPE_NFC:
                    if (RootShell.rootMode) {
                        RootShell.exec("svc nfc " + (switchItem.isOpen() ? "disable" : "enable"));
                        Toaster.showShortResource(switchItem.isOpen() ? R.string.nfc_closeded : R.string.nfc_opened);
                    } else
                        launcher = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                    break;
                case SwitchItem.TYPE_MOBILE_DATA:
                    if (RootShell.rootMode) {
                        RootShell.exec("svc data " + (switchItem.isOpen() ? "disable" : "enable"));
                        Toaster.showShortResource(switchItem.isOpen() ? R.string.traffic_closeded : R.string.traffic_opened);
                    } else launcher = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
                    break;
                case SwitchItem.TYPE_LOCK:
                    // Either path is followed by an early return, so the lock entry never changes
                    // its stored flag and never opens a screen.
                    if (RootShell.rootMode) RootShell.exec("input keyevent 26");
                    else new DeviceLocker(rootView.getContext()).lockNow();
                    NosService.instance.hideNos();
                    return;
                case SwitchItem.TYPE_HOTSPOT:
                    // Hotspot always opens the wireless settings screen, with or without root.
                    launcher = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                    break;
                default:
                    break;
            }
            // The stored flag flips for every case that reaches here without a settings or
            // permission screen to open. That includes the async Wi-Fi and Bluetooth toggles. An
            // exception or a failed flashlight call skips it.
            if (launcher == null) switchItem.setOpen(!switchItem.isOpen());
            // The overlay is hidden before the settings or permission screen is sent.
            if (launcher != null) {
                NosService.instance.hideNos();
                // Flags are 0 and the intent gets no FLAG_ACTIVITY_NEW_TASK here, unlike the
                // intents sent by the other item classes.
                PendingIntent.getActivity(rootView.getContext(), 0, launcher, 0).send();
            }
        } catch (Exception e) {
            // Any failure inside the switch or the send lands here and shows the exception message
            // as a toast.
            Toaster.showShort(e.getMessage());
        }
    }

    @Override
    public String[] getConfigKeys() {
        // The layout of this list reads the notification_ prefixed keys.
        return new String[]{"notification_column", "notification_icon_size", "notification_text_size"};
    }
}
