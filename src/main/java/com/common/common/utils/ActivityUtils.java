/*
 * Finishes the activities that ActivityStack lists, and forwards events to the event log.
 */
package com.common.common.utils;

import analytics.Analytics;

import android.app.Activity;
import android.app.Application;

import java.util.Map;

public class ActivityUtils {

    /**
     * Finishes every live activity of the application.
     */
    public static void clearStack(Application application) {
        // The loop runs over a copy, so finishing activities cannot disturb it.
        for (Activity activity : ActivityStack.getInstance(application).getActivities()) {
            activity.finish();
        }
    }

    public static void onEvent(String eventId, Map<String, Object> params) {
        Analytics.onEvent(eventId, params);
    }
}
