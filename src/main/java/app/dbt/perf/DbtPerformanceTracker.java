/*
 * Forwards event names to the PerformanceTracker singleton, but only when a remote switch read at
 * class load is on.
 */
package app.dbt.perf;

import com.common.common.OnlineConfig;
import com.common.common.utils.ConvertUtils;
import com.common.common.utils.PerformanceTracker;

public class DbtPerformanceTracker {
    public static String applicationEvent = "dbt_appliction";
    public static String onlineConfigEvent = "dbt_online_config";
    public static String startTotalEvent = "dbt_start_total";
    public static String gameActEvent = "dbt_gameAct";
    private static boolean performanceEnabled = false;

    static {
        // Read once per class load, so later online-config changes are ignored; a value converting
        // to 2 enables tracking, one converting to 0 leaves it off.
        String params = OnlineConfig.getOnlineConfigParams("enable_dbt_performance");
        performanceEnabled = ConvertUtils.toInt(params, 0) != 0;
    }

    public static void trackEvent(String eventName) {
        if (performanceEnabled) {
            PerformanceTracker.getInstance().logEvent(eventName);
        }
    }

    public static void trackTiming(String eventName) {
        if (performanceEnabled) {
            PerformanceTracker.getInstance().logTiming(eventName);
        }
    }
}
