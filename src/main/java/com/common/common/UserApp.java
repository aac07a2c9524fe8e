package com.common.common;

import android.app.Application;

import com.common.common.utils.Logger;

/**
 * The application that AppHelper.init received, and two app-wide switches.
 */
public class UserApp {
    private static boolean allowShowInter = true;

    public static Application curApp() {
        return AppHelper.getApplication();
    }

    public static void LogD(String tag, String content) {
        Logger.LogD(tag, content);
    }

    /**
     * Cleared while the user is away in a camera or album app, so that no interstitial greets
     * the return.
     */
    public static void setAllowShowInter(boolean allow) {
        allowShowInter = allow;
    }
}
