/*
 * Checks how the advertising id provider fetches, stores and hands out the id. The id source
 * follows the gaid.id system property, which tearDown clears. The fetch runs on a separate thread
 * that the test joins before reading the result. A stored id carries over to a new provider
 * instance, preference writes happen only when the value changes, and the PrivacyProvider
 * registered in the ServiceLocator decides whether the id is returned.
 */
package com.common.third.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.SharedPreferences;

import com.common.common.utils.PreferenceHelper;
import com.common.route.privacy.PrivacyProvider;

import ids.IdManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.ServiceLocator;
import testsupport.TestHost;

@RunWith(RobolectricTestRunner.class)
public class GaidProviderImpTest {
    private GaidProviderImp gaid;

    @Before
    public void setUp() {
        TestHost.start();
        gaid = new GaidProviderImp();
    }

    @After
    public void tearDown() {
        System.clearProperty("gaid.id");
    }

    /**
     * Runs initGaid on a new thread and joins it, so the id is fetched off the main thread and is
     * ready when this returns.
     */
    private void initOnAWorkerThread() throws InterruptedException {
        Thread worker = new Thread(gaid::initGaid);
        worker.start();
        worker.join();
    }

    @Test
    public void theAdvertisingIdIsFetchedOffTheMainThreadAndKept() throws Exception {
        System.setProperty("gaid.id", "38400000-8cf0-11bd-b23e-10b96e40000d");
        initOnAWorkerThread();
        assertEquals("38400000-8cf0-11bd-b23e-10b96e40000d", gaid.getGAID());
        assertEquals("38400000-8cf0-11bd-b23e-10b96e40000d", GaidProviderImp.getStoredGaid("gaid"));
        assertEquals("38400000-8cf0-11bd-b23e-10b96e40000d", IdManager.getId("gaid"));
        // An empty key has no stored value and gives null.
        assertNull(GaidProviderImp.getStoredGaid(""));

        // With the property cleared the fetch finds no id, so the new instance falls back to the
        // id the first one stored.
        System.clearProperty("gaid.id");
        GaidProviderImp nextLaunch = new GaidProviderImp();
        Thread worker = new Thread(nextLaunch::initGaid);
        worker.start();
        worker.join();
        assertEquals("not available: the stored id", "38400000-8cf0-11bd-b23e-10b96e40000d", nextLaunch.getGAID());
    }

    @Test
    public void theIdIsStoredOnlyWhenItChanges() {
        final List<String> writes = new ArrayList<>();
        // Records each preference write as key=value, so only real writes are counted.
        SharedPreferences.OnSharedPreferenceChangeListener listener = (prefs, key) -> writes.add(key + "=" + prefs.getString(key, null));
        TestHost.start().getSharedPreferences(PreferenceHelper.PREFS_NAME, 0).registerOnSharedPreferenceChangeListener(listener);
        gaid.notifyIdFetchedAndStoredIfNecessary("gaid", "a");
        gaid.notifyIdFetchedAndStoredIfNecessary("gaid", "a");
        // Repeating a or passing null causes no write, so only a and b appear, each under the
        // IDS_INFO_FETCHED_ prefix.
        gaid.notifyIdFetchedAndStoredIfNecessary("gaid", null);
        gaid.notifyIdFetchedAndStoredIfNecessary("gaid", "b");
        TestHost.idle();
        assertEquals("[IDS_INFO_FETCHED_gaid=a, IDS_INFO_FETCHED_gaid=b]", writes.toString());
    }

    @Test
    public void theIdIsWithheldWithoutThePrivacyAgreement() {
        gaid.notifyIdFetchedAndStoredIfNecessary("gaid", "a");
        // A provider that answers false withholds the id; registering null in its place makes the
        // id available again.
        ServiceLocator.getInstance().register(PrivacyProvider.class, () -> false);
        assertNull(gaid.getGAID());
        ServiceLocator.getInstance().register(PrivacyProvider.class, null);
        assertEquals("a", gaid.getGAID());
    }
}
