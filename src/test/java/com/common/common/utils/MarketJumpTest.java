/*
 * Checks MarketJump: which store and feedback intents it starts, what happens on a store channel
 * or with no store installed, and how a store result records the review. Started intents are read
 * from the Application shadow's queue with nextStarted, which returns null when nothing was
 * started.
 */
package com.common.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.common.common.AppHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import testsupport.TestHost;

@RunWith(RobolectricTestRunner.class)
public class MarketJumpTest {
    private Application app;
    private Activity activity;

    @Before
    public void setUp() {
        app = TestHost.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void storeJumpsOpenGooglePlay() {
        assertTrue(MarketJump.gotoMarket(app, "com.some.game", "", false));
        Intent store = nextStarted();
        assertEquals("market://details?id=com.some.game", store.getDataString());
        // The store intent is aimed at the com.android.vending package.
        assertEquals("com.android.vending", store.getPackage());

        assertTrue(MarketJump.gotoMarketApp(activity, "com.other.game", "com.android.vending"));
        assertEquals("market://details?id=com.other.game", nextStarted().getDataString());
        assertTrue(MarketJump.gotoMarketForComment(app));
        assertEquals("market://details?id=" + app.getPackageName(), nextStarted().getDataString());

        // Even with a null argument the store is started for a result on the activity built in
        // setUp, with request code 119.
        assertTrue(MarketJump.gotoMarketForResult(null));
        assertEquals(119, shadowOf(activity).getNextStartedActivityForResult().requestCode);

        MarketJump.openFeedback(app);
        Intent mail = nextStarted();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // Feedback opens a SENDTO intent with a bare mailto data string.
        assertEquals("mailto:", mail.getDataString());
    }

    @Test
    public void aChuanyinChannelNeverLeavesTheApp() {
        // With the channel set to chuanyin_store, the jump returns false and starts no intent.
        ChannelInfo.setChannel(app, "chuanyin_store");
        assertFalse(MarketJump.gotoMarket(app, "com.some.game", "", false));
        assertNull(nextStarted());
    }

    @Test
    public void withoutAStoreTheUserIsTold() {
        // Makes starts that resolve to no activity fail, so there is no store to open.
        shadowOf(app).checkActivities(true);

        assertFalse(MarketJump.gotoMarket(activity, "com.some.game", "", false));
        // The hint is posted, so the main looper is idled before reading it; an Activity context
        // gets a dialog.
        ShadowLooper.idleMainLooper();
        AlertDialog hint = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("No app store was found on this device.", ((TextView) hint.findViewById(android.R.id.message)).getText().toString());

        // An Application context cannot host a dialog, so the same message comes as a toast.
        assertFalse(MarketJump.gotoMarket(app, "com.some.game", "", false));
        ShadowLooper.idleMainLooper();
        assertEquals("No app store was found on this device.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onlyTheStoreRequestCodeRecordsTheReview() {
        // Request code 120 is not handled and leaves COMMENT empty.
        assertFalse(MarketJump.handleMarketResult(120, Activity.RESULT_OK, null));
        assertEquals("", AppHelper.getPrefString("COMMENT", ""));
        // Code 119 is handled whatever the result code and stores the current date in COMMENT.
        assertTrue(MarketJump.handleMarketResult(119, Activity.RESULT_CANCELED, null));
        assertEquals(GeneralUtil.getCurrentDate(), AppHelper.getPrefString("COMMENT", ""));
        AppHelper.setPrefString("COMMENT", "2020-01-01");
        MarketJump.handleMarketResult(119, Activity.RESULT_OK, null);
        // A later 119 result does not overwrite a value already stored.
        assertEquals("kept", "2020-01-01", AppHelper.getPrefString("COMMENT", ""));
    }
}
