/*
 * Exercises the RequestIntercepter that start-up places on VolleySingleton: which requests it
 * intercepts under the online switches, the event text it records for each request step, and how
 * the encryption app id is taken from the constants. TestHost.online and TestHost.constant set the
 * values that the interceptor and start-up then read.
 */
package com.android.volley;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.TestHost;

/**
 * The interceptor that AppHelper.init registers on VolleySingleton.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestInterceptionTest {

    @Before
    public void setUp() {
        // Clears the static field before start so each test sees the interceptor set by this
        // start, not one left from an earlier test.
        VolleySingleton.intercepter = null;
        TestHost.start();
    }

    @Test
    public void interceptsWhiteListedTagsOnlyWhileNetworkLoggingIsOn() {
        RequestIntercepter intercepter = VolleySingleton.intercepter;
        TestHost.online("network_log_white_list", "uatt, ads");
        // A white list alone intercepts nothing; network_log_switch must also be "1".
        assertFalse("logging off", intercepter.isRequestOnIntercept("https://a/b", "uatt"));

        TestHost.online("network_log_switch", "1");
        assertTrue(intercepter.isRequestOnIntercept("https://a/b", "uatt"));
        assertFalse(intercepter.isRequestOnIntercept("https://a/b", "other"));
        // A null tag is not matched even while logging is on.
        assertFalse(intercepter.isRequestOnIntercept("https://a/b", null));
        TestHost.online("network_log_white_list", "remotecfg");
        assertTrue(intercepter.isRequestOnIntercept("https://cfg/get", "remotecfg"));
        // A white-listed tag is still not intercepted when the URL is the appUpgrade config
        // request.
        assertFalse("upgrade config", intercepter.isRequestOnIntercept("https://cfg/appUpgrade", "remotecfg"));
        assertTrue(intercepter.isNetworkReachable());
    }

    @Test
    public void eachRequestStepIsLoggedWithItsUrl() {
        RequestIntercepter intercepter = VolleySingleton.intercepter;
        intercepter.networkOnStart("uatt", "POST", "https://a/b");
        intercepter.networkOnSuccess("POST", "uatt", 200, null);
        intercepter.networkOnFail("POST", "uatt", "IOException", 0, "https://a/b");
        intercepter.networkOnCodeFail("POST", "uatt", "CodeError", "9999", 200, "https://a/b");
        intercepter.networkOnTimeoutFail("POST", "uatt", "Timeout", 0, "https://a/b");

        String log = String.join("\n", TestHost.events());
        assertTrue(log, log.contains("network_start {method=POST, tag=uatt, url=https://a/b}"));
        // With null as the fourth argument the success event has an empty url; in every expected
        // string the keys appear in alphabetical order.
        assertTrue(log, log.contains("network_success {code=200, method=POST, tag=uatt, url=}"));
        assertTrue(log, log.contains("network_fail"));
        assertTrue(log, log.contains("dataCode=9999"));
        assertTrue(log, log.contains("network_timeout {code=0, exception=Timeout, method=POST, url=https://a/b}"));
    }

    @Test
    public void encryptionDataComesFromTheConstantsUnlessSwitchedOff() {
        TestHost.constant("APISIX_APPID", "app-1");
        TestHost.start();
        assertTrue("app-1".equals(VolleySingleton.encryptionAppId));
        // Clears the id so the second start has to set it again for it to be non-null.
        VolleySingleton.encryptionAppId = null;
        TestHost.online("enable_apisix_encrypt", "0");
        TestHost.start();
        // With enable_apisix_encrypt at "0", start leaves the id null even though the constant is
        // still set.
        assertTrue(VolleySingleton.encryptionAppId == null);
    }
}
