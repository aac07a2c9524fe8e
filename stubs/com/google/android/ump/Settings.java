/*
 * Stand-in for Google's User Messaging Platform (UMP), which needs Google's consent servers: the
 * settings that decide what it answers, read as Java system properties on each call.
 *   ump.update          success (default) or failure: how a consent info update ends
 *   ump.delayMs         how long the update takes, in milliseconds (default 0)
 *   ump.formAvailable   true when the user is in the EEA and a consent form exists (default false)
 *   ump.purposeConsents the IABTCF_PurposeConsents that a completed form leaves (default 1111111111)
 *   ump.formError       true makes the forms close with a FormError (default false)
 */
package com.google.android.ump;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

final class Settings {

    private Settings() {
    }

    static String get(String name, String defaultValue) {
        return System.getProperty("ump." + name, defaultValue);
    }

    static boolean formAvailable() {
        return Boolean.parseBoolean(get("formAvailable", "false"));
    }

    static boolean formError() {
        return Boolean.parseBoolean(get("formError", "false"));
    }

    static SharedPreferences tcf(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * A completed form stores the user's choices as IAB TCF values, as a consent platform does.
     */
    static void completeForm(Context context) {
        tcf(context).edit().putString("IABTCF_PurposeConsents", get("purposeConsents", "1111111111")).apply();
    }

    static void onMainLooper(long delayMs, Runnable action) {
        new Handler(Looper.getMainLooper()).postDelayed(action, delayMs);
    }
}
