package com.example.xf.negativeonescreen.pro.settings;

/**
 * Contract for range and position checks, a state refresh, and writing a setting, which reports
 * success as a boolean.
 */
public interface SettingsProvider {

    boolean isInRange(int position, int textColor);

    boolean isOutOfRange(int fromPosition, int toPosition);

    boolean isLessThan(int position, int cardHeight);

    boolean isGreaterThan(int position, int bgColor);

    boolean isEnabledAt(int position);

    boolean isDisabledAt(int position);

    boolean isValid();

    void refreshState();

    boolean putSetting(String key, Object value);
}
