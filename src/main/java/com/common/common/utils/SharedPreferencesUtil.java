/*
 * Gives one shared front to preferences. The tag methods open the file named by the tag through
 * UserApp.curApp(), and the others delegate to PreferenceHelper. A key under two tags is two
 * separate values, and a tag equal to PreferenceHelper.PREFS_NAME reaches the shared store.
 */
package com.common.common.utils;

import android.content.Context;

import com.common.common.UserApp;

/**
 * The "WithTag" methods use the preference file that the tag names; the others use the one
 * preference store (PreferenceHelper).
 */
public class SharedPreferencesUtil {
    private static final SharedPreferencesUtil instance = new SharedPreferencesUtil();

    public static SharedPreferencesUtil getInstance() {
        return instance;
    }

    public boolean getBooleanWithTag(String tag, String key, boolean defaultValue) {
        // Each tag is its own private file, made on its first write. Reading an unknown tag or key
        // returns defaultValue.
        return UserApp.curApp().getSharedPreferences(tag, Context.MODE_PRIVATE).getBoolean(key, defaultValue);
    }

    public void setBooleanWithTag(String tag, String key, boolean value) {
        UserApp.curApp().getSharedPreferences(tag, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    public String getString(String key, String defaultValue) {
        return PreferenceHelper.getInstance().getString(key, defaultValue);
    }

    public void setString(String key, String value) {
        PreferenceHelper.getInstance().putString(key, value);
    }

    public int getInt(String key, int defaultValue) {
        return PreferenceHelper.getInstance().getInt(key, defaultValue);
    }

    public void setInt(String key, int value) {
        PreferenceHelper.getInstance().putInt(key, value);
    }
}
