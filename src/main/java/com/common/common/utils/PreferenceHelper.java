/*
 * Wraps one private SharedPreferences file behind typed getters and setters. The overloads without
 * a context use UserApp.curApp(), so that must be set before they run. Writes use apply(), so a
 * value is visible to readers in this process at once, while the disk write happens later.
 * getValue and setValue are aliases for the string methods.
 */
package com.common.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.common.common.UserApp;

/**
 * The one preference store of the library. AppHelper, UserPrefs, SharedPreferencesUtil and
 * ShellUtils read and write it too, unless a caller names its own file. The methods without a
 * context use the application that AppHelper.init received.
 */
public class PreferenceHelper {
    /**
     * Every caller reads this file by this name, so changing it moves them all to a new, empty
     * file, and values stored under the old name are no longer read.
     */
    public static final String PREFS_NAME = "dbt_common_prefs";

    private static final PreferenceHelper instance = new PreferenceHelper();

    public static PreferenceHelper getInstance() {
        return instance;
    }

    /**
     * Package-private, so that ShellUtils removes keys from this same file. The system caches the
     * instance for each name, so looking it up on every call returns the same object.
     */
    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public boolean getBoolean(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    public void putBoolean(Context context, String key, boolean value) {
        // apply() returns before the value reaches disk.
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public String getString(Context context, String key, String defaultValue) {
        // A key stored under another type, such as an int, throws ClassCastException here instead
        // of returning the default.
        return prefs(context).getString(key, defaultValue);
    }

    public void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public int getInt(Context context, String key, int defaultValue) {
        return prefs(context).getInt(key, defaultValue);
    }

    public void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public int getInt(String key, int defaultValue) {
        return getInt(UserApp.curApp(), key, defaultValue);
    }

    public void putInt(String key, int value) {
        putInt(UserApp.curApp(), key, value);
    }

    public String getString(String key, String defaultValue) {
        return getString(UserApp.curApp(), key, defaultValue);
    }

    public void putString(String key, String value) {
        putString(UserApp.curApp(), key, value);
    }

    public long getLong(String key, long defaultValue) {
        return prefs(UserApp.curApp()).getLong(key, defaultValue);
    }

    public void putLong(String key, long value) {
        prefs(UserApp.curApp()).edit().putLong(key, value).apply();
    }

    public String getValue(String key, String defaultValue) {
        return getString(key, defaultValue);
    }

    public void setValue(String key, String value) {
        putString(key, value);
    }
}
