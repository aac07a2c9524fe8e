/*
 * Reads meta-data constants from the manifest through the current application and converts them
 * with ConvertUtils. A value that is absent, or that cannot be read, falls back to the caller's
 * default.
 */
package com.common.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.common.common.utils.ConvertUtils;

/**
 * Reads the app's constants from the meta-data of its manifest's application element. A missing
 * key, or no application yet, gives the default.
 */
public class ConstantReader {

    private static Object getValue(String key) {
        Context context = UserApp.curApp();
        // Before AppHelper has an application, every constant reads as its default.
        if (context == null) {
            return null;
        }
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // metaData is null when the application element declares no meta-data at all.
            return metaData == null ? null : metaData.get(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getAdsContantValueString(String key, String defaultValue) {
        Object value = getValue(key);
        // Non-string meta-data is turned into text, so an integer 5 gives "5".
        return value == null ? defaultValue : String.valueOf(value);
    }

    public static boolean getAdsContantValueBool(String key, boolean defaultValue) {
        Object value = getValue(key);
        return value == null ? defaultValue : ConvertUtils.toBoolean(value);
    }

    public static int getAdsContantValueInt(String key, int defaultValue) {
        // A missing key reaches toInt as null, which becomes the text "null". That fails to parse,
        // so the default is returned.
        return ConvertUtils.toInt(getValue(key), defaultValue);
    }
}
