package com.example.xf.negativeonescreen.pro.settings;

/**
 * Contract for changing, swapping, resetting and deleting cards, the signature check, a reload, and
 * handling a setting key, which reports success as a boolean.
 */
public interface SettingsProvider {

    boolean setTextColor(int position, int textColor);

    boolean swapCards(int fromPosition, int toPosition);

    boolean setCardHeight(int position, int cardHeight);

    boolean setBgColor(int position, int bgColor);

    boolean resetCard(int position);

    boolean deleteCard(int position);

    boolean isValid();

    void refreshState();

    boolean putSetting(String key, Object value);
}
