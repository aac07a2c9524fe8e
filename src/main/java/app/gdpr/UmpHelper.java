/*
 * Keeps one shared record of the user's consent, fed by the User Messaging Platform and persisted
 * in the "module_gdpr_ump" preferences. requestConsent starts an info update with a 3 s
 * main-thread timeout. ConsentInfoListener and ConsentFormDismissListener handle success, and the
 * failure listener here handles failure. Each path calls saveConsentState, which reads the
 * IABTCF_PurposeConsents string, reports analytics and caches the flags that isLocationInEea and
 * hasUserConsent answer from. The shared timedOut flag keeps the delegate from completing again
 * after the timeout.
 */
package app.gdpr;

import JN.Analytics;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.common.common.utils.Logger;
import com.common.game.UserGameHelper;
import com.common.route.privacy.NewGDPRDelegate;
import com.common.route.privacy.UmpResultListener;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import java.util.HashMap;

import com.common.common.act.v2.ExperimentConfig;

public class UmpHelper {

    private static UmpHelper instance;
    /**
     * Set by the 3 s timeout and cleared by each requestConsent. While set, the success, failure
     * and dismiss paths skip delegate.onComplete.
     */
    boolean timedOut;
    /**
     * Stays null until saveConsentState gets a non-null flag. While null, isLocationInEea reads
     * the persisted value.
     */
    @Nullable
    private Boolean locationInEea = null;
    @Nullable
    private Boolean userConsent = null;
    private UmpResultListener resultListener;
    /**
     * Last IABTCF_PurposeConsents string read. While it is empty, the launcher report and the
     * form-shown report can still fire.
     */
    String purposeConsents;

    private UmpHelper() {
    }

    /**
     * fromWhere is 0 for the request result, 1 for the launch form's dismissal and 2 for the
     * privacy options form. Only 1 and 2 send a gdpr_ump_result report. Callers pass the
     * form-available flag as isInEu, and null leaves the cached flag as it is. A null context does
     * nothing.
     */
    final void saveConsentState(Boolean isInEu, Context context, int fromWhere) {
        String purposeConsents = "";
        if (context != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            try {
                purposeConsents = prefs.getString("IABTCF_PurposeConsents", "");
            } catch (Exception ignore) { }
            // Tests the string cached before this call. For example, with "" cached and "1111"
            // read now, it reports once. A later dismissal with "1111" cached reports nothing.
            if (fromWhere == 1 && TextUtils.isEmpty(this.purposeConsents)) {
                reportConsentResult(fromWhere, purposeConsents);
                if (resultListener != null && isInEu) {
                    resultListener.onResult();
                }
            } else if (fromWhere == 2) {
                reportConsentResult(fromWhere, purposeConsents);
            }
            this.purposeConsents = purposeConsents;
            // Only the exact string "0" counts as no consent. "0" gives false, while "" and "1011"
            // give true.
            userConsent = !"0".equals(purposeConsents);
            if (isInEu != null) {
                this.locationInEea = isInEu;
            }
            logDebug("mLocationInEUR: " + locationInEea + " mUserConsent: " + userConsent);
            // Persists whichever flags are known, so the getters can answer in a later session
            // before a new result arrives.
            SharedPreferences.Editor editor = context.getSharedPreferences("module_gdpr_ump", Context.MODE_PRIVATE).edit();
            if (locationInEea != null) {
                editor.putBoolean("ump_is_eur", locationInEea);
            }
            if (userConsent != null) {
                editor.putBoolean("ump_user_consent", userConsent);
            }
            editor.apply();
        }
    }

    /**
     * Type 1 is tagged "launcher" and any other type "game".
     */
    private void reportConsentResult(int type, String purposeConsents) {
        HashMap<String, Object> properties = new HashMap<>(4);
        if (type == 1) {
            properties.put("name", "launcher");
        } else {
            properties.put("name", "game");
        }
        properties.put("result", purposeConsents);
        logDebug("properties: " + properties);
        Analytics.trackEvent("gdpr_ump_result", properties, 1);
    }

    final void logDebug(String body) {
        Logger.LogD("UmpHelper", body);
    }

    final void reportRequestDuration(double duration, boolean success) {
        HashMap<String, Object> properties = new HashMap<>(4);
        properties.put("result", success ? "success" : "fail");
        properties.put("_duration", duration);
        logDebug("properties: " + properties);
        Analytics.trackEvent("gdpr_ump_request_duration", properties, 1);
    }

    /**
     * Uses the same event name as reportConsentResult but sends ump_show: 1 from the launch flow,
     * 2 from privacy options.
     */
    final void reportFormShown(int showType) {
        HashMap<String, Object> properties = new HashMap<>(2);
        properties.put("ump_show", showType);
        logDebug("properties: " + properties);
        Analytics.trackEvent("gdpr_ump_result", properties, 1);
    }

    /**
     * A null context gives false. Otherwise the cached flag wins, and a never-stored flag reads as
     * false.
     */
    public boolean isLocationInEea(@Nullable Context context) {
        if (context != null) {
            if (this.locationInEea == null) {
                return context.getSharedPreferences("module_gdpr_ump", Context.MODE_PRIVATE).getBoolean("ump_is_eur", false);
            }
            return this.locationInEea;
        }
        return false;
    }

    /**
     * Mirrors isLocationInEea but defaults to true, both for a null context and for a never-stored
     * flag.
     */
    public boolean hasUserConsent(@Nullable Context context) {
        if (context != null) {
            if (this.userConsent == null) {
                return context.getSharedPreferences("module_gdpr_ump", Context.MODE_PRIVATE).getBoolean("ump_user_consent", true);
            }
            return this.userConsent;
        }
        return true;
    }

    public static synchronized UmpHelper getInstance() {
        if (instance == null) {
            synchronized (UmpHelper.class) {
                if (instance == null) {
                    instance = new UmpHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 开始请求UMP
     *
     * @param context  上下文
     */
    public void requestConsent(final Context context, final NewGDPRDelegate delegate) {
        final ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();
        final ConsentInformation information = UserMessagingPlatform.getConsentInformation(context);
        final Handler timeoutHandler = new Handler(Looper.getMainLooper());
        // Cleared first so an earlier request's timeout does not suppress this request's
        // onComplete.
        timedOut = false;
        if (!ExperimentConfig.getInstance().isTimeoutDisabled()) {
            // If no reply arrives within 3000 ms, this completes the delegate with "Timeout" and
            // sets timedOut, so later callbacks skip it.
            timeoutHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    logDebug("requestTimeOut ");
                    timedOut = true;
                    delegate.onComplete(0, 0, "Timeout");
                }
            }, 3000L);
        }

        if (context instanceof Activity) {
            final long startTime = System.currentTimeMillis();
            information.requestConsentInfoUpdate((Activity) context, params,
                    new ConsentInfoListener(this, timeoutHandler, startTime, information, context, delegate),
                    //需要通知请求是否完成，导致成功/失败
                    new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                        @Override
                        public void onConsentInfoUpdateFailure(@NonNull FormError formError) {
                            logDebug("onConsentInfoUpdateFailure ");
                            // If the timeout already ran, timedOut stays true and the check below
                            // skips onComplete.
                            timeoutHandler.removeCallbacksAndMessages(null);
                            double duration = System.currentTimeMillis() - startTime;
                            reportRequestDuration(duration, false);
                            saveConsentState(information.isConsentFormAvailable(), context, 0);
                            UserGameHelper.isRequestLocationInEeaOrUnknownCallback(isLocationInEea(context));
                            if (!timedOut) {
                                delegate.onComplete(0, 0, "onConsentInfoUpdateFailure");
                            }
                        }
                    });

        } else {
            // Nothing was requested, so the delegate completes at once.
            timeoutHandler.removeCallbacksAndMessages(null);
            delegate.onComplete(0,0,"Activity 为空");
        }

    }

    public void showPrivacyOptions(final Context context) {
        if (context instanceof Activity) {
            UserMessagingPlatform.showPrivacyOptionsForm((Activity) context, new ConsentForm.OnConsentFormDismissedListener() {
                @Override
                public void onConsentFormDismissed(@Nullable FormError formError) {
                    // Only an error-free dismissal counts. The null flag keeps the cached EEA
                    // value while the consent string is refreshed and reported as "game".
                    if (formError == null) {
                        reportFormShown(2);
                        saveConsentState(null, context, 2);
                    }
                }
            });
        }
    }

    /**
     * Called from saveConsentState after the first launcher result, when the passed flag is true.
     */
    public void setResultListener(UmpResultListener listener) {
        resultListener = listener;
    }
}
