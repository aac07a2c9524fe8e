/*
 * Builds a mailto intent to the FeedbackEmail constant, with the app label and version name as its
 * subject. It then starts the intent from the given context and only logs when no app handles it.
 */
package feedback;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.common.common.AppHelper;
import com.common.common.ConstantReader;
import com.common.common.utils.Logger;

/**
 * Opens a mail to the address of the FeedbackEmail constant, about this app and its version.
 */
public class FeedbackHelper {

    public static void open(Context context) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + ConstantReader.getAdsContantValueString("FeedbackEmail", "")));
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getApplicationInfo().loadLabel(context.getPackageManager())
                + " " + AppHelper.getVersionName(context));
        // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not an
        // Activity, such as the Application.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.LogE("FeedbackHelper", "no mail app: " + e.getMessage());
        }
    }
}
