/*
 * Stand-in for Google's User Messaging Platform (see Settings): the consent info of this app's
 * user. An update ends as ump.update says, after ump.delayMs, on the main looper; it records
 * whether a form is available and writes IABTCF_gdprApplies as a consent platform does.
 */
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

public class ConsentInformation {
    private final Context context;
    private volatile boolean consentFormAvailable = false;

    ConsentInformation(Context context) {
        this.context = context.getApplicationContext();
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters parameters,
                                         final OnConsentInfoUpdateSuccessListener successListener,
                                         final OnConsentInfoUpdateFailureListener failureListener) {
        final boolean succeeds = !"failure".equals(Settings.get("update", "success"));
        Settings.onMainLooper(Long.parseLong(Settings.get("delayMs", "0")), new Runnable() {
            @Override
            public void run() {
                if (succeeds) {
                    consentFormAvailable = Settings.formAvailable();
                    Settings.tcf(context).edit().putInt("IABTCF_gdprApplies", consentFormAvailable ? 1 : 0).apply();
                    successListener.onConsentInfoUpdateSuccess();
                } else {
                    failureListener.onConsentInfoUpdateFailure(new FormError());
                }
            }
        });
    }

    public boolean isConsentFormAvailable() {
        return consentFormAvailable;
    }

    /**
     * A form is required while one is available and the user has not answered it.
     */
    boolean isConsentRequired() {
        return consentFormAvailable && Settings.tcf(context).getString("IABTCF_PurposeConsents", "").isEmpty();
    }
}
