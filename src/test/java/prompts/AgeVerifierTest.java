/*
 * Checks the age dialog: when it appears, what each answer reports and stores, and when it is
 * asked again. setUp turns age_control on for type 1 and records the answer passed to each showAge
 * callback and the values sent to the age option listener. ask() shows the dialog for a type and
 * returns the latest dialog. lastShownMinutesAgo moves the saved show time back so the retry
 * intervals can be tested without waiting.
 */
package prompts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.common.common.utils.PreferenceHelper;
import com.wedobest.dl.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testsupport.TestHost;

@RunWith(RobolectricTestRunner.class)
public class AgeVerifierTest {
    private Activity activity;
    private AgeVerifier verifier;
    /**
     * Each answer is recorded as value:above, so a whole sequence can be compared as one string.
     */
    private final List<String> answers = new ArrayList<>();
    private final List<Boolean> options = new ArrayList<>();

    @Before
    public void setUp() {
        TestHost.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        verifier = new AgeVerifier();
        verifier.setAgeOptionListener(options::add);
        TestHost.online("age_control", "1");
    }

    private Dialog ask(String type) {
        verifier.showAge(activity, type, (answer, above) -> answers.add(answer + ":" + above));
        return ShadowDialog.getLatestDialog();
    }

    private void lastShownMinutesAgo(int minutes) {
        // Multiplying by 60000L keeps the arithmetic in long; for 90 minutes the show time moves
        // back 5,400,000 ms.
        PreferenceHelper.getInstance().putLong("show_dialog_time", System.currentTimeMillis() - minutes * 60000L);
    }

    @Test
    public void theUserAnswersTheAgeDialog() {
        Dialog dialog = ask("1");
        assertTrue(dialog.isShowing());
        // While the dialog is open the value reads 4; the above button changes it to 1, and a new
        // verifier reads the same stored value.
        assertEquals("4", verifier.getAgeValue());

        dialog.findViewById(R.id.age_above_button).performClick();

        assertFalse(dialog.isShowing());
        assertEquals("[1:true]", answers.toString());
        assertEquals("[true]", options.toString());
        assertEquals("1", verifier.getAgeValue());
        assertEquals("stored", "1", new AgeVerifier().getAgeValue());
        assertTrue(TestHost.events().contains("age_dialog {type=age_dialog_show}"));
        assertTrue(TestHost.events().contains("age_dialog {type=age_above_click}"));
    }

    @Test
    public void onlyTheConfiguredTypeAsks() {
        // Type 2 does not match age_control 1, so no dialog appears and the callback gets 0 and
        // false at once.
        assertNull(ask("2"));
        assertEquals("[0:false]", answers.toString());
        TestHost.online("age_control", "2");
        // Changing age_control afterwards has no effect on this verifier.
        assertNull("age_control is read once", ask("2"));
    }

    @Test
    public void aClosedDialogIsAskedAgain() {
        // Cancelling reports 3 and false, through a listener that runs only once the main looper
        // is idled.
        ask("1").cancel();
        TestHost.idle();
        assertEquals("[3:false]", answers.toString());
        assertEquals("3", verifier.getAgeValue());
        assertTrue(TestHost.events().contains("age_dialog {type=age_dialog_close}"));

        TestHost.online("age_dialog_interval", "1");
        answers.clear();
        // With a one-minute interval, a show time of now returns the stored 3 without a dialog,
        // while two minutes ago is past the interval and the dialog opens again.
        lastShownMinutesAgo(0);
        verifier.showAge(activity, "1", (answer, above) -> answers.add(answer));
        assertEquals("[3]", answers.toString());
        lastShownMinutesAgo(2);
        Dialog again = ask("1");
        assertTrue(again.isShowing());
    }

    @Test
    public void adultsAndChildrenAreAskedAgainAfterTheirIntervals() {
        ask("1").findViewById(R.id.age_above_button).performClick();
        answers.clear();
        lastShownMinutesAgo(90);
        verifier.showAge(activity, "1", (answer, above) -> answers.add(answer));
        // Without adult_retry_interval an adult answer is not asked again, even 90 minutes later.
        assertEquals("no adult interval", "[1]", answers.toString());

        TestHost.online("adult_retry_interval", "120");
        answers.clear();
        // The show time is still 90 minutes back, so a 120-minute interval returns the stored 1,
        // while 60 minutes opens the dialog.
        verifier.showAge(activity, "1", (answer, above) -> answers.add(answer));
        assertEquals("[1]", answers.toString());
        TestHost.online("adult_retry_interval", "60");
        Dialog adult = ask("1");
        assertTrue(adult.isShowing());
        adult.findViewById(R.id.age_below_button).performClick();
        assertEquals("2", verifier.getAgeValue());

        TestHost.online("child_retry_interval", "30");
        // With child_retry_interval at 30, 20 minutes keeps the stored 2 and 31 minutes asks
        // again.
        lastShownMinutesAgo(20);
        answers.clear();
        verifier.showAge(activity, "1", (answer, above) -> answers.add(answer));
        assertEquals("[2]", answers.toString());
        lastShownMinutesAgo(31);
        assertTrue(ask("1").isShowing());
    }
}
