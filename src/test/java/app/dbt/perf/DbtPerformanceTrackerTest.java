/*
 * Checks that DbtPerformanceTracker reads the enable_dbt_performance online value once, when the
 * class loads. Later online changes are ignored, and only the performanceEnabled field stops
 * events.
 */
package app.dbt.perf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.TestHost;

@RunWith(RobolectricTestRunner.class)
public class DbtPerformanceTrackerTest {

    @Test
    public void performanceEventsFollowTheSwitchReadWhenTheClassLoads() {
        TestHost.start();
        TestHost.online("enable_dbt_performance", "1");
        DbtPerformanceTracker.trackEvent(DbtPerformanceTracker.startTotalEvent);
        DbtPerformanceTracker.trackTiming(DbtPerformanceTracker.gameActEvent);
        // Switching the online value off after loading still lets the next event through.
        TestHost.online("enable_dbt_performance", "0");
        DbtPerformanceTracker.trackEvent(DbtPerformanceTracker.onlineConfigEvent);
        // Setting the field directly is what stops tracking, so the application event is not
        // logged.
        TestHost.setStatic(DbtPerformanceTracker.class, "performanceEnabled", false);
        DbtPerformanceTracker.trackEvent(DbtPerformanceTracker.applicationEvent);

        assertEquals(3, TestHost.events().size());
        assertEquals("dbt_start_total", TestHost.events().get(0));
        // trackTiming logs the event name together with ms_since_start.
        assertTrue(TestHost.events().get(1).startsWith("dbt_gameAct {ms_since_start="));
        assertEquals("read once", "dbt_online_config", TestHost.events().get(2));
    }
}
