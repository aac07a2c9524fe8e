/*
 * Checks the privacy provider's answers on collecting user info, showing the policy prompt,
 * opening the policy pages, and limiting collection in the background. setUp registers a
 * PrivacyProvider whose answer is read from the agreed array, so a test can flip the game's
 * agreement between calls. Online parameters and manifest constants set through TestHost supply
 * the page addresses and the location flag. opened() reads the next started activity to see which
 * page a call opened.
 */
package privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.common.route.privacy.PrivacyProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import stubs.ServiceLocator;
import testsupport.TestHost;

@RunWith(RobolectricTestRunner.class)
public class PrivacyProviderImplTest {
    private Application app;
    private Activity activity;
    private PrivacyProviderImpl privacy;
    /**
     * A one-element array, so the lambda registered in setUp reads the current value each time it
     * is asked.
     */
    private final boolean[] agreed = {false};

    @Before
    public void setUp() {
        app = TestHost.start();
        ServiceLocator.getInstance().register(PrivacyProvider.class, () -> agreed[0]);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        privacy = new PrivacyProviderImpl();
    }

    /**
     * Returns the data of the next started activity, or null when nothing was started.
     */
    private String opened() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent == null ? null : intent.getDataString();
    }

    @Test
    public void theGamesAgreementOpensUserInfoAndStaysOpen() {
        // Without the game's agreement both checks fail, and an error is expected under
        // COM-UserAppHelper.
        assertFalse(privacy.allowCollectUserInfo());
        assertFalse(privacy.isAllowCollectUserInfoNorLogError());
        assertTrue(ShadowLog.getLogsForTag("COM-UserAppHelper").stream().anyMatch(item -> item.type == Log.ERROR));

        agreed[0] = true;
        assertTrue(privacy.isAllowCollectUserInfoNorLogError());
        // Once agreement has been seen it is kept in a static flag, so a new instance answers true
        // even after the game's answer goes back to false.
        agreed[0] = false;
        assertTrue("latched", new PrivacyProviderImpl().allowCollectUserInfo());

        TestHost.online("TermsServiceUrl", "https://game.example/terms");
        TestHost.online("PrivacyPolicyUrl", "https://game.example/privacy");
        // Both online addresses being set makes the prompt showable.
        assertTrue(privacy.isShowPrivacy(app));
        privacy.gotoPrivacyPolicy(activity);
        assertEquals("https://game.example/privacy", opened());
        privacy.gotoTermsService(activity);
        assertEquals("https://game.example/terms", opened());
    }

    @Test
    public void withoutAProviderOrOutsideChinaUserInfoIsAllowed() {
        // AppLocation 1 allows collection without asking the provider.
        TestHost.constant("AppLocation", 1);
        assertTrue(privacy.allowCollectUserInfo());

        // The latched flag is reset before each case so that an earlier true answer cannot carry
        // over.
        TestHost.setStatic(PrivacyProviderImpl.class, "privacyAgreed", false);
        TestHost.constant("AppLocation", 0);
        ServiceLocator.getInstance().register(PrivacyProvider.class, null);
        assertTrue(privacy.allowCollectUserInfo());

        TestHost.setStatic(PrivacyProviderImpl.class, "privacyAgreed", false);
        ServiceLocator.getInstance().register(PrivacyProvider.class, () -> false);
        // enableTempAlreadyAgree allows collection even though the provider answers false.
        privacy.enableTempAlreadyAgree();
        assertTrue(privacy.allowCollectUserInfo());
    }

    @Test
    public void thePromptNeedsBothAddressesAndTheSwitch() {
        assertFalse("no addresses", privacy.isShowPrivacy(app));
        TestHost.online("TermsServiceUrl", "https://game.example/terms");
        // A single online address is not enough, but the two local constants together are.
        assertFalse("one online address", privacy.isShowPrivacy(app));
        TestHost.constant("OnlineTermsServiceUrl", "https://local.example/terms");
        TestHost.constant("OnlinePrivacyPolicyUrl", "https://local.example/privacy");
        assertTrue("local addresses", privacy.isShowPrivacy(app));
        // ShowPolicy 0 hides the prompt even with both addresses present.
        TestHost.online("ShowPolicy", "0");
        assertFalse(privacy.isShowPrivacy(app));
    }

    @Test
    public void policyPagesFallBackToTheLocalAddresses() {
        TestHost.constant("OnlinePrivacyPolicyUrl", "https://local.example/privacy");
        // With no online address the local constant is used; with neither, as for the terms page
        // here, nothing is opened.
        privacy.gotoPrivacyPolicy(activity);
        assertEquals("https://local.example/privacy", opened());
        privacy.gotoTermsService(activity);
        assertNull("no address at all", opened());

        // The filing page address is fixed in the code rather than taken from a parameter.
        privacy.gotoAppFilingGovWeb();
        assertEquals("https://beian.miit.gov.cn", opened());
    }

    @Test
    public void collectionIsLimitedOnlyInTheBackground() {
        assertFalse(privacy.getOccasionLimitation());
        // Collection is limited only in the background, and AppLocation 1 lifts the limit even
        // then.
        privacy.setAppEnterBackgroundState(true);
        assertTrue(privacy.getOccasionLimitation());
        TestHost.constant("AppLocation", 1);
        assertFalse("exempt outside China", privacy.getOccasionLimitation());
        TestHost.constant("AppLocation", 0);
        privacy.setAppEnterBackgroundState(false);
        assertFalse(privacy.getOccasionLimitation());
    }
}
