package analytics;

import android.util.Log;

import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

/**
 * The one event log: every event of the library (OnlineConfig, ActivityUtils, JN.Analytics,
 * NetworkLogger, PerformanceTracker) is written here as one line under the tag "DBT-Event", its
 * parameters sorted by name.
 */
public class Analytics {
    public static final String TAG = "DBT-Event";

    private static boolean debugMode = false;

    /**
     * In debug mode each event is marked as a test event, so that it can be told from real use.
     */
    public static void setDebugMode(boolean debugMode) {
        Analytics.debugMode = debugMode;
    }

    public static void onEvent(String eventId, Map<String, ?> params) {
        onEvent(eventId, params, null);
    }

    public static void onEvent(String eventId, Map<String, ?> params, int[] platforms) {
        StringBuilder line = new StringBuilder();
        if (debugMode) {
            line.append("[debug] ");
        }
        line.append(eventId);
        if (params != null && !params.isEmpty()) {
            line.append(' ').append(new TreeMap<>(params));
        }
        if (platforms != null) {
            line.append(" platforms=").append(Arrays.toString(platforms));
        }
        Log.i(TAG, line.toString());
    }
}
