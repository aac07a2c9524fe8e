/*
 * Stand-in for Google's User Messaging Platform (see Settings): the forms. A required consent
 * form, and the privacy options form, are "answered" at once with ump.purposeConsents, or close
 * with an error when ump.formError is true; the listener is called on the main looper.
 */
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

public class UserMessagingPlatform {
    private static ConsentInformation consentInformation;

    public static synchronized ConsentInformation getConsentInformation(Context context) {
        if (consentInformation == null) {
            consentInformation = new ConsentInformation(context);
        }
        return consentInformation;
    }

    public static void loadAndShowConsentFormIfRequired(final Activity activity,
                                                        final ConsentForm.OnConsentFormDismissedListener listener) {
        final boolean required = getConsentInformation(activity).isConsentRequired();
        showForm(activity, required, listener);
    }

    public static void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        showForm(activity, true, listener);
    }

    private static void showForm(final Activity activity, final boolean shown,
                                 final ConsentForm.OnConsentFormDismissedListener listener) {
        Settings.onMainLooper(0, new Runnable() {
            @Override
            public void run() {
                if (shown && Settings.formError()) {
                    listener.onConsentFormDismissed(new FormError());
                    return;
                }
                if (shown) {
                    Settings.completeForm(activity);
                }
                listener.onConsentFormDismissed(null);
            }
        });
    }
}
