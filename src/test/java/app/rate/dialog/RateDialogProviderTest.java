/*
 * Drives the rate dialog under Robolectric: each test makes a fresh provider and activity, opens
 * the dialog with showRateDialog, clicks its star and button views, then checks visibility,
 * started intents and stored preferences. The show count and the last show time live in
 * PreferenceHelper under ALLOW_SHOW_RATE_INT and LAST_TIME_SHOW_FEED, so tests move the last show
 * back in time to get past the once-a-day gate. ShadowDialog reports only the latest dialog, so a
 * call that shows nothing is detected by getting the earlier dialog back.
 */
package app.rate.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.common.common.utils.PreferenceHelper;
import com.wedobest.dl.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import testsupport.TestHost;

@RunWith(RobolectricTestRunner.class)
public class RateDialogProviderTest {
    /**
     * One day in milliseconds, 24 × 60 × 60 × 1000 = 86,400,000, kept long so products with a day
     * count are computed in long.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private Application app;
    private Activity activity;
    private RateDialogProvider provider;

    @Before
    public void setUp() {
        app = TestHost.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        provider = new RateDialogProvider();
    }

    /**
     * Returns the last dialog shown, which is still the earlier one when showRateDialog declines
     * to show, so assertSame against an earlier dialog means no new show happened.
     */
    private Dialog shown() {
        provider.showRateDialog(activity);
        return ShadowDialog.getLatestDialog();
    }

    private void click(Dialog dialog, int id) {
        // Runs the click handler, then idles TestHost before the caller asserts.
        dialog.findViewById(id).performClick();
        TestHost.idle();
    }

    private void lastShownDaysAgo(int days) {
        // days is an int but DAY is long, so the product is long and cannot overflow int; for two
        // days the stored time is now minus 172,800,000 ms.
        PreferenceHelper.getInstance().putLong("LAST_TIME_SHOW_FEED", System.currentTimeMillis() - days * DAY);
    }

    @Test
    public void fiveStarsLeadToTheStoreReview() {
        Dialog dialog = shown();
        assertTrue(dialog.isShowing());
        // Before any star is picked, the remind-later view is visible and the cancel row is gone.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.feed_score_next_time).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.feed_ll_cancel).getVisibility());

        click(dialog, R.id.feed_star_5);
        // Picking a star brings in the cancel row.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.feed_ll_cancel).getVisibility());
        click(dialog, R.id.feed_score_confirm);

        assertFalse(dialog.isShowing());
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
        assertEquals("afterComment", ShadowLog.getLogsForTag("COM-UserGameHelper").get(0).msg);
        // After one show and a five-star confirm the counter holds 1.
        assertEquals(1, PreferenceHelper.getInstance().getInt("ALLOW_SHOW_RATE_INT", 0));
    }

    @Test
    public void aLowerScoreOpensFeedbackAndEndsTheAsking() {
        Dialog dialog = shown();
        click(dialog, R.id.feed_star_5);
        click(dialog, R.id.feed_star_3);
        click(dialog, R.id.feed_score_confirm);

        assertFalse(dialog.isShowing());
        assertEquals(Intent.ACTION_SENDTO, shadowOf(app).getNextStartedActivity().getAction());
        // A score below five sets the counter straight to 3, the same value that ends showing in
        // showsAtMostOnceADayAndThreeTimesInAll, so even two days later no new dialog appears.
        assertEquals(3, PreferenceHelper.getInstance().getInt("ALLOW_SHOW_RATE_INT", 0));
        lastShownDaysAgo(2);
        provider.showRateDialog(activity);
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void remindLaterAndCancelCloseWithoutAScore() {
        Dialog dialog = shown();
        // Moving the time back before the click lets the next assertion prove that remind-later
        // wrote a fresh timestamp, within one second of now.
        lastShownDaysAgo(3);
        click(dialog, R.id.feed_score_next_time);
        assertFalse(dialog.isShowing());
        assertTrue(System.currentTimeMillis() - PreferenceHelper.getInstance().getLong("LAST_TIME_SHOW_FEED", 0L) < 1000L);
        assertNull(shadowOf(app).getNextStartedActivity());

        lastShownDaysAgo(1);
        Dialog again = shown();
        assertNotSame(dialog, again);
        click(again, R.id.feed_star_2);
        click(again, R.id.feed_score_cancel);
        assertFalse(again.isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void showsAtMostOnceADayAndThreeTimesInAll() {
        // A plain Application context gets no dialog at all.
        provider.showRateDialog(app);
        assertNull("not an Activity", ShadowDialog.getLatestDialog());

        Dialog first = shown();
        first.dismiss();
        TestHost.idle();
        // A dismissed dialog is not shown again on the same day.
        assertSame("same day", first, shown());
        // Shows two and three each need the last show moved one day back.
        for (int shows = 2; shows <= 3; shows++) {
            lastShownDaysAgo(1);
            Dialog next = shown();
            assertTrue(next.isShowing());
            next.dismiss();
            TestHost.idle();
        }
        assertEquals(3, PreferenceHelper.getInstance().getInt("ALLOW_SHOW_RATE_INT", 0));
        lastShownDaysAgo(1);
        Dialog last = ShadowDialog.getLatestDialog();
        // On the fourth attempt no new dialog appears and the last one stays closed, because the
        // counter has reached 3.
        assertSame(last, shown());
        assertFalse(last.isShowing());
    }

    @Test
    @Config(qualifiers = "w320dp-h640dp-port")
    public void theStarRowFitsTheDialogOnA320dpPhone() {
        Dialog dialog = shown();
        TestHost.idle();
        View star5 = dialog.findViewById(R.id.feed_star_5);
        // On a 320dp-wide portrait screen the fifth star's right edge must lie inside its parent's
        // width.
        assertTrue(star5.getRight() <= ((View) star5.getParent()).getWidth());
    }

    @Test
    public void dismissRateDialogClosesTheOpenDialog() {
        Dialog dialog = shown();
        provider.dismissRateDialog();
        assertFalse(dialog.isShowing());
        // A second call with the dialog already closed must return without throwing.
        provider.dismissRateDialog();
    }
}
