/*
 * Robolectric tests of UmpHelper's consent request. The fake consent answers are driven by ump.*
 * system properties set in each test: update failure, delay, form availability, purpose consents
 * and form error. Each test advances the main looper by whole seconds and checks the delegate
 * messages, the EEA and consent answers, the result listener and the logged events.
 */
package app.gdpr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import testsupport.TestHost;

@RunWith(RobolectricTestRunner.class)
public class UmpHelperTest {
    private Application app;
    private Activity activity;
    private UmpHelper ump;
    /**
     * Each delegate call adds its message, so order and count are both checked.
     */
    private final List<String> completions = new ArrayList<>();
    /**
     * Counts UmpResultListener calls; an EEA answer must call it only once.
     */
    private int euResults = 0;

    @Before
    public void setUp() {
        app = TestHost.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ump = UmpHelper.getInstance();
        ump.setResultListener(() -> euResults++);
    }

    @After
    public void tearDown() {
        // System properties are shared across the JVM and outlive a test, so each one is cleared
        // to keep the next test on default answers.
        for (String name : new String[]{"update", "delayMs", "formAvailable", "purposeConsents", "formError"}) {
            System.clearProperty("ump." + name);
        }
    }

    private void request(Context context) {
        ump.requestConsent(context, (code, status, message) -> completions.add(message));
    }

    /**
     * Advances the main looper clock so delayed callbacks, including the timeout, run.
     */
    private void passSeconds(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Counts logged event lines that contain the text, so a fragment such as result=fail is
     * enough.
     */
    private long count(String text) {
        return TestHost.events().stream().filter(line -> line.contains(text)).count();
    }

    @Test
    public void aUserInTheEeaAnswersTheConsentForm() {
        // An available form with purpose consents of all ones gives the EEA user who consents.
        System.setProperty("ump.formAvailable", "true");
        System.setProperty("ump.purposeConsents", "1111111111");
        request(activity);
        passSeconds(5);

        assertEquals("[onConsentFormDismissed]", completions.toString());
        assertTrue(ump.isLocationInEea(activity));
        assertTrue(ump.hasUserConsent(activity));
        assertEquals(1, euResults);
        assertEquals(1, count("gdpr_ump_request_duration {_duration="));
        assertEquals(1, count("gdpr_ump_result {ump_show=1}"));
        assertEquals(1, count("gdpr_ump_result {name=launcher, result=1111111111}"));
        assertEquals("isRequestLocationInEeaOrUnknownCallback true", ShadowLog.getLogsForTag("COM-UserGameHelper").get(0).msg);

        // The privacy options form answered with 0 withdraws consent, and logs under name=game
        // with ump_show=2 where the first form used launcher and 1.
        System.setProperty("ump.purposeConsents", "0");
        ump.showPrivacyOptions(activity);
        passSeconds(1);
        assertFalse(ump.hasUserConsent(activity));
        assertEquals(1, count("gdpr_ump_result {name=game, result=0}"));
        assertEquals(1, count("gdpr_ump_result {ump_show=2}"));

        // A second request logs no new launcher result and does not call the listener again.
        request(activity);
        passSeconds(1);
        assertEquals("launcher result once", 1, count("name=launcher"));
        assertEquals(1, euResults);

        // Clearing the static instance makes getInstance build a new one, as on a restart, and it
        // reads back the saved answers.
        TestHost.setStatic(UmpHelper.class, "instance", null);
        UmpHelper nextLaunch = UmpHelper.getInstance();
        assertTrue("saved", nextLaunch.isLocationInEea(app));
        assertFalse("saved", nextLaunch.hasUserConsent(app));
        // With a null context it answers not in the EEA and consent given.
        assertFalse(nextLaunch.isLocationInEea(null));
        assertTrue(nextLaunch.hasUserConsent(null));
    }

    @Test
    public void aFailedRequestCompletesAndSavesNoConsentForm() {
        System.setProperty("ump.update", "failure");
        request(activity);
        passSeconds(5);
        assertEquals("[onConsentInfoUpdateFailure]", completions.toString());
        // After a failed update it answers not in the EEA and consent given, the same as with a
        // null context.
        assertFalse(ump.isLocationInEea(activity));
        assertTrue(ump.hasUserConsent(activity));
        assertEquals(1, count("gdpr_ump_request_duration {_duration="));
        assertEquals(1, count("result=fail"));
    }

    @Test
    public void aSlowAnswerTimesOutAfterThreeSecondsAndCompletesOnce() {
        // The answer takes 5 s and the timeout fires at 3 s: no completion after 2 s, Timeout
        // after 3 s.
        System.setProperty("ump.delayMs", "5000");
        request(activity);
        passSeconds(2);
        assertTrue(completions.isEmpty());
        passSeconds(1);
        assertEquals("[Timeout]", completions.toString());
        // The late answer at 5 s does not call the delegate again, but its duration is still
        // logged.
        passSeconds(5);
        assertEquals("[Timeout]", completions.toString());
        assertEquals("the late answer is still saved", 1, count("gdpr_ump_request_duration"));

        System.clearProperty("ump.delayMs");
        request(activity);
        passSeconds(1);
        assertEquals("a quick retry completes", "[Timeout, onConsentFormDismissed]", completions.toString());
    }

    @Test
    public void theTimeoutCanBeSwitchedOffOnline() {
        // Setting disable_ump_timeout to 1 lets the 5 s answer complete normally instead of timing
        // out.
        TestHost.online("disable_ump_timeout", "1");
        System.setProperty("ump.delayMs", "5000");
        request(activity);
        passSeconds(6);
        assertEquals("[onConsentFormDismissed]", completions.toString());
    }

    @Test
    public void withoutAnActivityItCompletesAtOnce() {
        // An Application is not an Activity, so the request completes at once with the message
        // checked here, and nothing follows later.
        request(app);
        assertEquals("[Activity 为空]", completions.toString());
        passSeconds(5);
        assertEquals(1, completions.size());
    }

    @Test
    public void privacyOptionsSaveNothingOnAFormError() {
        System.setProperty("ump.formError", "true");
        System.setProperty("ump.purposeConsents", "0");
        // A form error leaves the saved consent unchanged; neither this call nor the one with the
        // Application context logs any event.
        ump.showPrivacyOptions(activity);
        ump.showPrivacyOptions(app);
        passSeconds(1);
        assertTrue(ump.hasUserConsent(activity));
        assertTrue(TestHost.events().isEmpty());
    }
}
