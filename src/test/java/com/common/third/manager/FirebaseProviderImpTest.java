/*
 * Checks the Firebase bridge on Robolectric by reading what it logs. Analytics calls appear under
 * the FirebaseAnalytics tag, game events appear in the host's event log, and pushed messages land
 * in OnlineConfig's global intent. Remote config is read from a properties file whose path setUp
 * passes through a system property and tearDown clears. Each test therefore writes that file and
 * then moves the main looper's clock to trigger fetches. TestHost.start resets the process-wide
 * state first, so nothing set by an earlier test carries over.
 */
package com.common.third.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.common.common.AppHelper;
import com.common.common.OnlineConfig;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import testsupport.TestHost;

@RunWith(RobolectricTestRunner.class)
public class FirebaseProviderImpTest {
    private Application app;
    private FirebaseProviderImp firebase;
    private File config;

    @Before
    public void setUp() {
        app = TestHost.start();
        firebase = new FirebaseProviderImp();
        // Remote config values are read from this file, one key=value per line, exactly as each
        // test writes it.
        config = new File(app.getCacheDir(), "remote_config.properties");
        System.setProperty("firebase.remoteConfig.file", config.getPath());
    }

    @After
    public void tearDown() {
        System.clearProperty("firebase.remoteConfig.file");
    }

    /**
     * Collects the messages logged under the FirebaseAnalytics tag, in order, so a test can check
     * with contains() which analytics calls were made.
     */
    private List<String> analytics() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            lines.add(item.msg);
        }
        return lines;
    }

    /**
     * Advances the main looper's clock and runs whatever became due, so the half-hour refetch and
     * the five-second retries are reached without real waiting.
     */
    private void passSeconds(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void analyticsEventsAndUserProperties() {
        // An event sent before firebaseInit must log nothing, which the empty log on the next line
        // proves.
        firebase.onEventMap("before_init", null);
        assertTrue(analytics().isEmpty());
        // The channel constant has to be in place before firebaseInit, which turns it into the
        // channel user property.
        TestHost.constant("CHANNEL", "google_play");
        firebase.firebaseInit(app);
        assertTrue(analytics().contains("setUserProperty channel=google_play"));
        assertTrue(analytics().contains("setUserId " + AppHelper.getDeviceId(app)));

        Map<String, Object> attrs = new LinkedHashMap<>();
        attrs.put("_level", 3);
        attrs.put("score", 5L);
        attrs.put("ratio", 0.5d);
        attrs.put("speed", 1.5f);
        attrs.put("won", true);
        attrs.put("name", "ann");
        attrs.put("items", new StringBuilder("sword"));
        attrs.put("skip", null);
        // The expected line shows how attributes are passed on: the leading underscore of _level
        // is dropped, the null value of skip is left out, and the StringBuilder is logged as its
        // text. Keys come out in alphabetical order, not in the insertion order of the
        // LinkedHashMap.
        firebase.onEventMap("level_end", attrs);
        assertTrue(analytics().contains("logEvent level_end {items=sword, level=3, name=ann, ratio=0.5, score=5, speed=1.5, won=true}"));

        // Each call reaches analytics, so the log holds vip=2, but the preference written by the
        // first call is not overwritten by the second.
        firebase.setUserProperty("vip", "1");
        firebase.setUserProperty("vip", "2");
        assertTrue(analytics().contains("setUserProperty vip=2"));
        assertEquals("only the first value is stored", "1", com.common.common.utils.PreferenceHelper.getInstance().getValue("vip", ""));
    }

    @Test
    public void remoteConfigValuesLoseOneLeadingHash() throws Exception {
        // Covers four cases: one leading hash to remove, a plain value, an empty value, and two
        // leading hashes of which only the first goes.
        Files.write(config.toPath(), "coins=#100\nname=hero\nempty=\ntag=##a\n".getBytes("UTF-8"));
        // Before fireConfigInit every key reads as an empty string rather than null.
        assertEquals("before init", "", firebase.getFireConfigValue("coins"));
        firebase.fireConfigInit();
        // The fetch result is delivered through the main looper, so the looper must be drained
        // before values are read.
        TestHost.idle();
        assertEquals("100", firebase.getFireConfigValue("coins"));
        assertEquals("hero", firebase.getFireConfigValue("name"));
        assertEquals("#a", firebase.getFireConfigValue("tag"));
        assertEquals("", firebase.getFireConfigValue("empty"));
        assertEquals("", firebase.getFireConfigValue("unknown"));

        Files.write(config.toPath(), "coins=200\n".getBytes("UTF-8"));
        // 29 minutes is one minute short of the refetch interval, so the new file is not read yet;
        // the next 60 seconds reach 30 minutes and the value changes to 200.
        passSeconds(29 * 60);
        assertEquals("100", firebase.getFireConfigValue("coins"));
        passSeconds(60);
        assertEquals("fetched again after 30 minutes", "200", firebase.getFireConfigValue("coins"));
    }

    @Test
    public void failedFetchesRetryEveryFiveSecondsTenTimesThenWaitHalfAnHour() throws Exception {
        // No config file exists yet, so every fetch in this test fails until the file is written.
        firebase.fireConfigInit();
        // Ten retries five seconds apart take 50 seconds, and 51 seconds runs all of them. The
        // file written next is therefore seen only by the fetch after the half-hour wait.
        passSeconds(51);
        Files.write(config.toPath(), "coins=1\n".getBytes("UTF-8"));
        // A minute after the last retry nothing has been fetched again, so the value is still
        // empty.
        passSeconds(60);
        assertEquals("", firebase.getFireConfigValue("coins"));
        passSeconds(30 * 60);
        assertEquals("1", firebase.getFireConfigValue("coins"));
    }

    /**
     * Builds the extras a pushed message carries; with a null type only the message id is set,
     * which makes the message type-less.
     */
    private static Bundle push(String id, String type) {
        Bundle bundle = new Bundle();
        bundle.putString("google.message_id", id);
        if (type != null) {
            bundle.putString("CM_TYPE", type);
            bundle.putString("CM_ACTION", "shop");
        }
        return bundle;
    }

    @Test
    public void pushMessagesReachTheGameOnce() throws Exception {
        // Auto-init is switched off first so that the assertion after fcmInit shows fcmInit turned
        // it on.
        FirebaseMessaging.getInstance().setAutoInitEnabled(false);
        // A message arriving before fcmInit is dropped and leaves no global intent.
        firebase.receiveMessageFromBundle(push("m0", "open"));
        assertNull("before fcmInit", OnlineConfig.getGlobeIntent());
        firebase.fcmInit();
        assertTrue(FirebaseMessaging.getInstance().isAutoInitEnabled());

        firebase.receiveMessageFromBundle(push("m1", "open"));
        // The global intent holds the message data as JSON; the bundle from push() has no
        // CM_DATAFEILD key, and none is expected to appear.
        JSONObject message = new JSONObject(OnlineConfig.getGlobeIntent());
        assertEquals("open", message.getString("CM_TYPE"));
        assertEquals("shop", message.getString("CM_ACTION"));
        assertFalse(message.has("CM_DATAFEILD"));
        // A message delivered as a bundle is reported with appState=inactive, while the
        // RemoteMessage below is reported with appState=active.
        assertTrue(TestHost.events().contains("cm_message {appState=inactive, type=fcm} platforms=[1]"));

        firebase.receiveMessageFromRemoteMessage(new RemoteMessage.Builder("game").setMessageId("m2").addData("CM_TYPE", "reward").build());
        assertEquals("reward", new JSONObject(OnlineConfig.getGlobeIntent()).getString("CM_TYPE"));
        assertTrue(TestHost.events().contains("cm_message {appState=active, type=fcm} platforms=[1]"));

        // m1 was already handled, so its repeat is ignored even with a new type, and m3 has no
        // CM_TYPE. Neither changes the global intent, which still shows reward.
        firebase.receiveMessageFromBundle(push("m1", "again"));
        firebase.receiveMessageFromBundle(push("m3", null));
        assertEquals("duplicate and type-less messages are not handed on", "reward", new JSONObject(OnlineConfig.getGlobeIntent()).getString("CM_TYPE"));

        int events = TestHost.events().size();
        // Neither this RemoteMessage nor the empty bundle has a message id, and the event count
        // taken just before must not grow.
        firebase.receiveMessageFromRemoteMessage(new RemoteMessage.Builder("game").addData("CM_TYPE", "x").build());
        firebase.receiveMessageFromBundle(new Bundle());
        assertFalse(firebase.isValidFCMBundle(null));
        assertEquals("no id, no event", events, TestHost.events().size());
    }

    @Test
    public void fcmCanBeDisabledOnline() {
        FirebaseMessaging.getInstance().setAutoInitEnabled(false);
        // With disable_fcm set to 1, fcmInit does not turn auto-init on, so the flag stays false.
        TestHost.online("disable_fcm", "1");
        firebase.fcmInit();
        assertFalse(FirebaseMessaging.getInstance().isAutoInitEnabled());
    }

    /**
     * Writes the TCF keys to the default preferences, or only clears them when gdprApplies is
     * null. It then clears the log, calls setDMAConsent, and returns the consent map that was
     * logged, or "not set" when nothing was.
     */
    private String consentAfter(String gdprApplies, String purposeConsents) {
        android.content.SharedPreferences.Editor tcf = PreferenceManager.getDefaultSharedPreferences(app).edit().clear();
        if (gdprApplies != null) {
            tcf.putInt("IABTCF_gdprApplies", Integer.parseInt(gdprApplies)).putString("IABTCF_PurposeConsents", purposeConsents);
        }
        tcf.commit();
        ShadowLog.clear();
        firebase.setDMAConsent();
        List<String> lines = analytics();
        return lines.isEmpty() ? "not set" : lines.get(0).replace("setConsent ", "");
    }

    @Test
    public void dmaConsentFollowsThePurposeConsentsInTheEea() {
        // Init and onStart come first; while dma_config_switch is unset, the consent call logs
        // nothing.
        firebase.firebaseInit(app);
        AppHelper.getInstance().onStart(app);
        assertEquals("switch off", "not set", consentAfter("1", "0000000000"));

        // With the switch on, analytics storage is granted in every EEA case, while the ad signals
        // follow the purpose string; the two-character string 10 leaves all three ad signals
        // denied.
        TestHost.online("dma_config_switch", "1");
        assertEquals("{ANALYTICS_STORAGE=GRANTED, AD_STORAGE=GRANTED, AD_USER_DATA=GRANTED, AD_PERSONALIZATION=DENIED}",
                consentAfter("1", "1100001011"));
        assertEquals("{ANALYTICS_STORAGE=GRANTED, AD_STORAGE=DENIED, AD_USER_DATA=DENIED, AD_PERSONALIZATION=DENIED}",
                consentAfter("1", "10"));
        // When gdprApplies is 0, all four signals are granted whatever the purpose string holds.
        assertEquals("outside the EEA", "{ANALYTICS_STORAGE=GRANTED, AD_STORAGE=GRANTED, AD_USER_DATA=GRANTED, AD_PERSONALIZATION=GRANTED}",
                consentAfter("0", ""));

        // With no TCF keys left, the saved UMP state decides: ump_is_eur true with
        // ump_user_consent false gets all four signals denied.
        app.getSharedPreferences("module_gdpr_ump", Context.MODE_PRIVATE).edit()
                .putBoolean("ump_is_eur", true).putBoolean("ump_user_consent", false).commit();
        assertEquals("saved GDPR state", "{ANALYTICS_STORAGE=DENIED, AD_STORAGE=DENIED, AD_USER_DATA=DENIED, AD_PERSONALIZATION=DENIED}",
                consentAfter(null, null));
        // The last consentAfter call cleared the log, so this line was logged by setDMAConsent
        // itself, even though every consent signal was denied.
        assertTrue(analytics().contains("setAnalyticsCollectionEnabled true"));
    }
}
