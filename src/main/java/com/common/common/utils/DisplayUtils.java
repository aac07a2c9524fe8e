package com.common.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

import com.common.common.AppConfig;

import java.util.UUID;

public class DisplayUtils {
    private static final String KEY_UUID = "dbt_uuid";

    public static boolean hasPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * A random UUID made on first use and kept in the one preference store.
     */
    public static synchronized String getUuid() {
        String uuid = PreferenceHelper.getInstance().getString(KEY_UUID, "");
        if (uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString();
            PreferenceHelper.getInstance().putString(KEY_UUID, uuid);
        }
        return uuid;
    }

    public static String getModel(Context context) {
        return DeviceInfo.getInstance().getModel();
    }

    /**
     * Build.UNKNOWN where the app may not read the serial number.
     */
    public static String getSerial(Context context) {
        try {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? Build.getSerial() : Build.SERIAL;
        } catch (SecurityException e) {
            return Build.UNKNOWN;
        }
    }

    public static void setLogEnabled(boolean enabled) {
        Logger.showLog = enabled;
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Whole minutes from one time in milliseconds to another.
     */
    public static long intervalBetween(long from, long to) {
        return (to - from) / 60000L;
    }

    /**
     * The package of the default app store, Google Play.
     */
    public static String getDefaultStore() {
        return AppConfig.appStorePackages[7];
    }
}
