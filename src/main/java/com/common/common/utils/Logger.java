package com.common.common.utils;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * Debug lines are written only while logging is shown: in a debuggable app, or after
 * DisplayUtils.setLogEnabled(true). Errors and noRemoveLogD lines are always written.
 */
public class Logger {
    private static final String DEFAULT_TAG = "COM-Logger";

    static boolean showLog = false;

    public static void init(Application application) {
        if ((application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            showLog = true;
        }
    }

    public static boolean isShowLog() {
        return showLog;
    }

    public static void LogD(String content) {
        LogD(DEFAULT_TAG, content);
    }

    public static void LogD(String tag, String content) {
        if (showLog) {
            Log.d(tag, String.valueOf(content));
        }
    }

    public static void LogE(String tag, String content) {
        Log.e(tag, String.valueOf(content));
    }

    public static void noRemoveLogD(String tag, String content) {
        Log.d(tag, String.valueOf(content));
    }
}
