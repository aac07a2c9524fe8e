/*
 * Removes and sets keys in the shared preference file, launches another installed app and shows
 * short toasts, through one shared instance. The context-free removeKey uses UserApp.curApp().
 */
package com.common.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.common.common.UserApp;

public class ShellUtils {
    private static final ShellUtils instance = new ShellUtils();

    public static ShellUtils getInstance() {
        return instance;
    }

    public void removeShared(Context context, String key) {
        // PreferenceHelper.prefs names the same file that PreferenceHelper writes, so the key is
        // removed there. Removing a key that is not present changes nothing.
        PreferenceHelper.prefs(context).edit().remove(key).apply();
    }

    public void putBoolean(Context context, String key, boolean value) {
        PreferenceHelper.getInstance().putBoolean(context, key, value);
    }

    public void removeKey(String key) {
        removeShared(UserApp.curApp(), key);
    }

    /**
     * Starts the launcher screen of the package; an app that is not installed is only logged.
     */
    public void openApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            Logger.LogD("ShellUtils", "openApp: not installed " + packageName);
            return;
        }
        // A context that is not an activity, such as the application, needs
        // FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void showToast(Context context, String message) {
        // false selects Toast.LENGTH_SHORT.
        ToastHelper.getInstance().showToast(context, message, false);
    }
}
