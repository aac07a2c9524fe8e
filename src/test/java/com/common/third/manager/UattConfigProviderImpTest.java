/*
 * Checks the attribution config request against a local HTTP server that setUp starts and tearDown
 * stops. Manifest constants point the provider at that server. The network log switch and white
 * list make each request appear in the event log as a network_start line, which requests() filters
 * out to count attempts. The uatt.code system property sets the answer code the server gives, so
 * the retry path can be driven.
 */
package com.common.third.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.common.common.utils.SharedPreferencesUtil;

import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import testsupport.TestHost;
import uattserver.UattServer;

/**
 * Runs against the UATT server stand-in on this machine. The first request waits the 15 s that
 * UattConfigProviderImp gives it.
 */
@RunWith(RobolectricTestRunner.class)
public class UattConfigProviderImpTest {
    private UattServer server;
    private UattConfigProviderImp uatt;

    @Before
    public void setUp() throws Exception {
        TestHost.start();
        // Port 0 lets the server pick a free port, which getPort reports for the URL constant
        // below.
        server = new UattServer(0);
        server.start();
        TestHost.constant("UATT_URL_ROOT", "http://127.0.0.1:" + server.getPort());
        TestHost.constant("APP_ID", "10086");
        TestHost.online("network_log_switch", "1");
        TestHost.online("network_log_white_list", "attribution");
        uatt = new UattConfigProviderImp();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("uatt.code");
    }

    private List<String> requests() {
        return TestHost.events().stream().filter(line -> line.startsWith("network_start")).collect(Collectors.toList());
    }

    @Test
    public void theServersConfigIsSavedAndHandedToTheGame() throws Exception {
        uatt.requestConfig();
        // Waits up to 30 seconds, running the main looper, until a config has arrived.
        assertTrue(TestHost.waitUntil(() -> !uatt.getUatt().isEmpty(), 30));

        JSONObject config = new JSONObject(uatt.getUatt());
        assertTrue(config.getString("user_param1").startsWith("group_"));
        assertEquals("10086", config.getString("_dbt_id"));
        assertEquals(1, config.getInt("total_request_num"));
        // The first line logged under COM-UserGameHelper is the callback that hands the same JSON
        // to the game.
        assertEquals("uattCallBack " + uatt.getUatt(), ShadowLog.getLogsForTag("COM-UserGameHelper").get(0).msg);
        assertEquals("[network_start {method=POST, tag=attribution, url=http://127.0.0.1:" + server.getPort() + "/UattServ/getUatt}]",
                requests().toString());
        assertTrue(TestHost.events().stream().anyMatch(line -> line.startsWith("network_success {code=200")));

        UattConfigProviderImp nextLaunch = new UattConfigProviderImp();
        nextLaunch.requestConfig();
        // A short pause gives any request the second instance might start time to show up; a count
        // still at one shows the saved config was used instead.
        Thread.sleep(300);
        assertEquals("a stored config skips the request", 1, requests().size());
        assertEquals(uatt.getUatt(), nextLaunch.getUatt());
    }

    @Test
    public void unsuccessfulAnswersAreRetriedUpToTheOnlineCount() throws Exception {
        System.setProperty("uatt.code", "9999");
        // Three attempts one second apart: the 22-second limit leaves room for the first request's
        // timeout, and the further three seconds show that no fourth request follows.
        TestHost.online("uatt_count", "3");
        TestHost.online("uatt_interval", "1");
        uatt.requestConfig();
        assertTrue(TestHost.waitUntil(() -> requests().size() == 3, 22));
        TestHost.waitUntil(() -> requests().size() > 3, 3);

        assertEquals("the new interval replaced the default 10 s", 3, requests().size());
        assertEquals("", uatt.getUatt());
        // The attempt count is kept in preferences, and no callback reaches the game after the
        // failures.
        assertEquals(3, SharedPreferencesUtil.getInstance().getInt("uatt_total_count", 0));
        assertFalse(ShadowLog.getLogsForTag("COM-UserGameHelper").stream().anyMatch(item -> item.msg.startsWith("uattCallBack")));
    }
}
