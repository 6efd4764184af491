package com.example.xf.negativeonescreen.pro.settings;

/**
 * Contract for range and position checks, a state refresh, and writing a setting, which reports
 * success as a boolean.
 */
public interface SettingsProvider {

    boolean isInRange(int min, int max);

    boolean isOutOfRange(int min, int max);

    boolean isLessThan(int value, int permitEquals);

    boolean isGreaterThan(int value, int permitEquals);

    boolean isEnabledAt(int position);

    boolean isDisabledAt(int position);

    boolean isValid();

    void refreshState();

    boolean putSetting(String key, Object value);
}
