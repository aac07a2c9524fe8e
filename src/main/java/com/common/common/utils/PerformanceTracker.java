package com.common.common.utils;

import analytics.Analytics;

import android.os.Process;
import android.os.SystemClock;

import java.util.Collections;

/**
 * Performance events in the one event log; a timing carries the milliseconds since the process
 * started.
 */
public class PerformanceTracker {
    private static final PerformanceTracker instance = new PerformanceTracker();

    public static PerformanceTracker getInstance() {
        return instance;
    }

    public void logEvent(String eventId) {
        Analytics.onEvent(eventId, null);
    }

    public void logTiming(String eventId) {
        Analytics.onEvent(eventId, Collections.singletonMap("ms_since_start", SystemClock.uptimeMillis() - Process.getStartUptimeMillis()));
    }
}
