package com.common.common;

import analytics.Analytics;

import android.app.Application;
import android.content.Context;
import android.net.Uri;

import com.common.common.utils.UriUtils;

import java.io.File;
import java.util.Collections;
import java.util.Map;

/**
 * Online parameters and app events. The parameters are read from the preference file where a
 * config fetch keeps them, one string per key; a key never fetched gives "". Events go to the
 * one event log, analytics.Analytics.
 */
public class OnlineConfig {
    public static final String PREFS_NAME = "online_config";

    public static String getOnlineConfigParams(String key) {
        return getOnlineConfigParams(UserApp.curApp(), key);
    }

    public static String getOnlineConfigParams(Context context, String key) {
        if (context == null) {
            return "";
        }
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void onEvent(String eventId, String value) {
        Analytics.onEvent(eventId, Collections.singletonMap("value", value));
    }

    public static void onNewEvent(String eventId) {
        Analytics.onEvent(eventId, null);
    }

    public static void onNewEvent(String eventId, Map<String, Object> params, int[] platforms) {
        Analytics.onEvent(eventId, params, platforms);
    }

    public static void reportError(Application application, String content) {
        Analytics.onEvent("app_error", Collections.singletonMap("content", content));
    }

    private static volatile String globeIntent;

    /**
     * Keeps the last push message, as JSON, for the game to read with getGlobeIntent.
     */
    public static void setGlobeIntent(String message) {
        globeIntent = message;
    }

    public static String getGlobeIntent() {
        return globeIntent;
    }

    public static Uri getFileUri(Context context, File file) {
        return UriUtils.getFileUri(context, file);
    }
}
