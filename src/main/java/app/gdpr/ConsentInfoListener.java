/*
 * Handles a successful consent-info update started by UmpHelper.requestConsent. It stops the
 * pending timeout, reports how long the request took, saves the consent state, then asks the
 * platform to load and show the consent form if one is required. The delegate is completed in
 * ConsentFormDismissListener, which reads this object's fields.
 */
package app.gdpr;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.common.route.privacy.NewGDPRDelegate;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

class ConsentInfoListener implements ConsentInformation.OnConsentInfoUpdateSuccessListener {
    final UmpHelper umpHelper;
    final Handler timeoutHandler;
    final long startTime;
    final ConsentInformation information;
    final Context context;
    final NewGDPRDelegate delegate;

    ConsentInfoListener(UmpHelper umpHelper, Handler timeoutHandler, long startTime, ConsentInformation information, Context context, NewGDPRDelegate delegate) {
        this.umpHelper = umpHelper;
        this.timeoutHandler = timeoutHandler;
        this.startTime = startTime;
        this.information = information;
        this.context = context;
        this.delegate = delegate;
    }

    @Override
    public void onConsentInfoUpdateSuccess() {
        umpHelper.logDebug("onConsentInfoUpdateSuccess ");
        timeoutHandler.removeCallbacksAndMessages(null);
        // Elapsed milliseconds since the request was sent, e.g. 1200.0 for a reply 1.2 s later.
        double duration = System.currentTimeMillis() - startTime;
        umpHelper.reportRequestDuration(duration, true);
        umpHelper.saveConsentState(information.isConsentFormAvailable(), context, 0);
        // Counts the form as shown (type 1) only when no consent string is cached yet, a form is
        // available and the activity is still live. The Activity casts hold because requestConsent
        // builds this listener only for an Activity.
        if (TextUtils.isEmpty(umpHelper.purposeConsents) && information.isConsentFormAvailable() && context != null && !((Activity) context).isFinishing()) {
            umpHelper.reportFormShown(1);
        }
        UserMessagingPlatform.loadAndShowConsentFormIfRequired((Activity) context, new ConsentFormDismissListener(this));
    }
}
