/*
 * Checks the address and wraps it in an ACTION_VIEW intent, then starts it from the given context.
 * It uses the same context handling and exception catch as the feedback mail.
 */
package web;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.common.common.utils.Logger;

/**
 * Opens a web address in the user's browser. An empty address, or no browser, is only logged.
 */
public class WebPageOpener {

    public static void open(Context context, String url) {
        // TextUtils.isEmpty is true for both null and "", so both return before Uri.parse is
        // reached.
        if (TextUtils.isEmpty(url)) {
            Logger.LogE("WebPageOpener", "no address to open");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // A non-Activity context can start an activity only with FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.LogE("WebPageOpener", "no browser for " + url);
        }
    }
}
