/*
 * Stand-in for the SafeDK logger, which is not served by any registry: it writes each line to
 * the Android log under the tag "SafeDK".
 */
package com.safedk.android.utils;

import android.util.Log;

public class Logger {

    public static void d(String message) {
        Log.d("SafeDK", message);
    }
}
