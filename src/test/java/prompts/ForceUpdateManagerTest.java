/*
 * Checks the forced upgrade dialog that the ForceUpgrade online parameter drives. startCheck shows
 * the dialog only for the value 1 and only when given an activity. The button records a second
 * event and opens a store details page, for the app's own package unless UpgradeAppID names
 * another one. The store intent is read back from the activities the application started.
 */
package prompts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;

import com.wedobest.dl.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testsupport.TestHost;

@RunWith(RobolectricTestRunner.class)
public class ForceUpdateManagerTest {
    private Application app;
    private Activity activity;
    private ForceUpdateManager manager;

    @Before
    public void setUp() {
        app = TestHost.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager = new ForceUpdateManager();
    }

    @Test
    public void forcedUpdateSendsTheUserToTheOwnStorePage() {
        TestHost.online("ForceUpgrade", "1");
        manager.startCheck(activity);
        // Showing the dialog is reported as app_force_upgrade state 1, and the button click as
        // state 2.
        assertTrue(manager.isShowing());
        assertTrue(TestHost.events().contains("app_force_upgrade {state=1}"));

        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.force_update_button).performClick();
        // The click's work runs through the main looper, so it is idled before the dialog state
        // and the started intent are checked.
        TestHost.idle();

        assertFalse(manager.isShowing());
        assertTrue(TestHost.events().contains("app_force_upgrade {state=2}"));
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
        // The intent names the store app's package directly, so it is not handed to any other
        // handler of market links.
        assertEquals("com.android.vending", store.getPackage());
    }

    @Test
    public void aConfiguredUpgradeAppGetsTheStorePageInstead() {
        TestHost.online("ForceUpgrade", "1");
        TestHost.online("UpgradeAppID", "com.new.game");
        manager.startCheck(activity);
        ShadowDialog.getLatestDialog().findViewById(R.id.force_update_button).performClick();
        TestHost.idle();
        assertEquals("market://details?id=com.new.game", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void onlyForceUpgradeOneShowsTheDialog() {
        // Neither an unset parameter nor the value 2 shows a dialog.
        manager.startCheck(activity);
        TestHost.online("ForceUpgrade", "2");
        manager.startCheck(activity);
        assertFalse(manager.isShowing());
        assertNull(ShadowDialog.getLatestDialog());

        TestHost.online("ForceUpgrade", "1");
        ForceUpdateManager fresh = new ForceUpdateManager();
        // A null activity shows nothing and still leaves the manager able to show the dialog on
        // the next call that has an activity.
        fresh.startCheck(null);
        assertFalse(fresh.isShowing());
        fresh.startCheck(activity);
        assertTrue(fresh.isShowing());
    }
}
