/*
 * Finishes the launch consent flow once the form closes: saves and reports the consent state as a
 * form result, forwards the EEA flag to UserGameHelper, then completes the delegate.
 */
package app.gdpr;

import androidx.annotation.Nullable;

import com.common.game.UserGameHelper;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.FormError;

class ConsentFormDismissListener implements ConsentForm.OnConsentFormDismissedListener {
    final ConsentInfoListener consentInfoListener;

    ConsentFormDismissListener(ConsentInfoListener consentInfoListener) {
        this.consentInfoListener = consentInfoListener;
    }

    @Override
    public void onConsentFormDismissed(@Nullable FormError formError) {
        consentInfoListener.umpHelper.logDebug("onConsentFormDismissed ");
        consentInfoListener.umpHelper.saveConsentState(consentInfoListener.information.isConsentFormAvailable(), consentInfoListener.context, 1);
        UserGameHelper.isRequestLocationInEeaOrUnknownCallback(consentInfoListener.umpHelper.isLocationInEea(consentInfoListener.context));
        // If the 3 s timeout already fired, it has called onComplete itself, so this check keeps
        // the delegate from completing twice. formError is not checked.
        if (!consentInfoListener.umpHelper.timedOut) {
            consentInfoListener.delegate.onComplete(0,0,"onConsentFormDismissed");
        }
    }
}
