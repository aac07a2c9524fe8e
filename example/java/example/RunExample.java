package example;

import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Runs the example game under Robolectric, the host of Android code here, and prints what the
 * game and the library logged. It is run by the README's example command, not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class RunExample {

    @Test
    public void run() {
        if (System.getProperty("ump.formAvailable") == null) {
            System.setProperty("ump.formAvailable", "true");
        }
        Robolectric.buildActivity(GameActivity.class).setup();
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.type >= Log.INFO || item.tag.startsWith("COM-UserGameHelper")) {
                if (item.tag.equals(GameActivity.TAG) || item.tag.equals("DBT-Event")
                        || item.tag.equals("FirebaseAnalytics") || item.tag.equals("COM-UserGameHelper")) {
                    System.out.println(item.tag + ": " + item.msg);
                }
            }
        }
    }
}
