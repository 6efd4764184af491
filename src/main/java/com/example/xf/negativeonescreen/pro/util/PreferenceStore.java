/*
 * Typed wrappers around one SharedPreferences file, where a type string such as "int" or "set"
 * picks the matching getter or editor call. BackupManager writes restored entries through
 * putValue, and RootShell reads its root flag through getValue.
 */
package com.example.xf.negativeonescreen.pro.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.example.xf.negativeonescreen.pro.app.App;

import java.util.Set;

public class PreferenceStore {
    /**
     * Each call opens its own editor and applies it, so every value is a separate asynchronous
     * write. An unknown type writes nothing. A value whose class does not match type throws
     * ClassCastException.
     */
    public static void putValue(String key, String type, Object value) {
        SharedPreferences preferences = getSharedPreferences();
        SharedPreferences.Editor editor = preferences.edit();
        if ("string".equals(type)) {
            editor.putString(key, (String) value);
        } else if ("int".equals(type)) {
            editor.putInt(key, ((Integer) value).intValue());
        } else if ("float".equals(type)) {
            editor.putFloat(key, ((Float) value).floatValue());
        } else if ("long".equals(type)) {
            editor.putLong(key, ((Long) value).longValue());
        } else if ("boolean".equals(type)) {
            editor.putBoolean(key, ((Boolean) value).booleanValue());
        } else if ("set".equals(type)) {
            editor.putStringSet(key, (Set) value);
        }
        editor.apply();
    }

    /**
     * For int, float, long and boolean the default is unboxed, so it must be a non-null object of
     * the matching class. An unknown type returns a new plain Object, not the default.
     */
    public static Object getValue(String key, String type, Object defaultValue) {
        SharedPreferences preferences = getSharedPreferences();
        Object result = new Object();
        if ("string".equals(type)) {
            result = preferences.getString(key, (String) defaultValue);
        } else if ("int".equals(type)) {
            result = Integer.valueOf(preferences.getInt(key, ((Integer) defaultValue).intValue()));
        } else if ("float".equals(type)) {
            result = Float.valueOf(preferences.getFloat(key, ((Float) defaultValue).floatValue()));
        } else if ("long".equals(type)) {
            result = Long.valueOf(preferences.getLong(key, ((Long) defaultValue).longValue()));
        } else if ("boolean".equals(type)) {
            result = Boolean.valueOf(preferences.getBoolean(key, ((Boolean) defaultValue).booleanValue()));
        } else if ("set".equals(type)) {
            result = preferences.getStringSet(key, (Set) defaultValue);
        }
        return result;
    }

    public static SharedPreferences getSharedPreferences() {
        // Opens the file named after the package plus _preferences in private mode, which is the
        // name BackupManager expects for the XML in the backup archive.
        return App.instance.getSharedPreferences(App.instance.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }
}
