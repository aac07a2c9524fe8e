package JN;

import java.util.Map;

/**
 * Tracks an event for the given platform in the one event log, analytics.Analytics.
 */
public class Analytics {

    public static void trackEvent(String eventId, Map<String, Object> properties, int platform) {
        analytics.Analytics.onEvent(eventId, properties, new int[]{platform});
    }
}
