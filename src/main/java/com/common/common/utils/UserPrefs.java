/*
 * Reads int and string keys from PreferenceHelper's file with a bound context. getInstance builds
 * a new object on every call, so callers share no state.
 */
package com.common.common.utils;

import android.content.Context;

/**
 * The user's values in the one preference store (PreferenceHelper).
 */
public class UserPrefs {
    private final Context context;

    private UserPrefs(Context context) {
        // The context is kept as it is given, so an activity passed here stays referenced for as
        // long as this object lives.
        this.context = context;
    }

    public static UserPrefs getInstance(Context context) {
        return new UserPrefs(context);
    }

    public int getInt(String key, int defaultValue) {
        return PreferenceHelper.getInstance().getInt(context, key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return PreferenceHelper.getInstance().getString(context, key, defaultValue);
    }
}
