/*
 * Decides whether to show an age question dialog and records the answer. showAge runs the request
 * through shouldShowAge. That check needs the caller's type to match the configured "age_control",
 * and then either an unanswered stored state (shouldShowDialog) or an elapsed retry interval for
 * the current answer (canRetryByAge). The answer is kept in the ageValue field and in the
 * "IS_AGE_ABOVE_13" preference, and getAgeValue prefers the field. Every display writes
 * "show_dialog_time", which both interval checks measure from.
 */
package prompts;

import android.app.Activity;
import android.text.TextUtils;

import com.common.common.OnlineConfig;
import com.common.common.utils.DisplayUtils;
import com.common.common.utils.Logger;
import com.common.common.utils.PreferenceHelper;
import com.common.common.utils.ConvertUtils;
import com.common.common.utils.ActivityUtils;
import com.common.route.age.AgeOptionListener;
import com.common.route.age.AgeProvider;
import com.common.route.age.ShowAgeCallBack;

import java.util.HashMap;

import dialogs.AgeDialog;

public class AgeVerifier implements AgeProvider {

    /**
     * Read from online config on first use and then kept for this instance's lifetime, so later
     * config changes are not seen.
     */
    private String cachedAgeControl;
    private AgeOptionListener optionListener;
    /**
     * Answer from the last dialog shown by this instance; empty until then, which makes
     * getAgeValue fall back to the stored preference.
     */
    private String ageValue;

    private void trackEvent(String type) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", type);
        ActivityUtils.onEvent("age_dialog", params);
    }

    private boolean isIntervalElapsed(int intervalMin) {
        long showTime = PreferenceHelper.getInstance().getLong("show_dialog_time", 0L);
        // A missing timestamp reads as the default 0.
        return DisplayUtils.intervalBetween(showTime, System.currentTimeMillis()) >= intervalMin;
    }

    // The retry interval depends on the stored answer: "1" adult, "2" child.
    private boolean canRetryByAge() {
        int retryInterval = 0;
        String answer = getAgeValue();
        if (TextUtils.equals(answer, "1"))
            retryInterval = ConvertUtils.parseInt(OnlineConfig.getOnlineConfigParams("adult_retry_interval"), 0);
        else if (TextUtils.equals(answer, "2"))
            retryInterval = ConvertUtils.parseInt(OnlineConfig.getOnlineConfigParams("child_retry_interval"), 0);
        // Answers other than "1" or "2" leave the interval at 0, and a configured value below 1
        // also turns retries off; e.g. answer "1" with adult_retry_interval "30" allows a new
        // dialog once intervalBetween reports 30 or more since the last display.
        if (retryInterval < 1) return false;
        return isIntervalElapsed(retryInterval);
    }

    private boolean shouldShowAge(String type) {
        cachedAgeControl = cachedAgeControl != null ? cachedAgeControl : ConvertUtils.parseString(OnlineConfig.getOnlineConfigParams("age_control"), "0");
        // Exact string match: with the default "0", only callers passing type "0" can ever see the
        // dialog.
        if (!TextUtils.equals(type, cachedAgeControl)) return false;
        return shouldShowDialog() || canRetryByAge();
    }

    private boolean shouldShowDialog() {
        int intervalMode = ConvertUtils.parseInt(OnlineConfig.getOnlineConfigParams("age_dialog_interval"), 0);
        String agePreference = getAgeValue();
        // "0" is the default when nothing is stored, and "4" is written just before a dialog is
        // shown, so a dialog that never delivered an answer keeps this true.
        boolean basicPrecondition = "0".equals(agePreference) || "3".equals(agePreference) || "4".equals(agePreference);
        // Mode 1 also requires at least one interval unit since the last display; any other mode
        // shows whenever the precondition holds.
        if (intervalMode == 1) {
            return basicPrecondition && isIntervalElapsed(1);
        }
        return basicPrecondition;
    }

    @Override
    public String getAgeValue() {
        if (TextUtils.isEmpty(ageValue)) {
            return PreferenceHelper.getInstance().getString("IS_AGE_ABOVE_13", "0");
        } else {
            return ageValue;
        }
    }

    @Override
    public void setAgeOptionListener(AgeOptionListener optionListener) {
        this.optionListener = optionListener;
    }

    @Override
    public void showAge(final Activity activity, String type, final ShowAgeCallBack callback) {
        if (!shouldShowAge(type)) {
            if (callback != null) {
                // A skipped display still reports the current answer with false, synchronously on
                // the caller's thread.
                callback.ageFinish(getAgeValue(), false);
            }
            return;
        }

        trackEvent("age_dialog_show");
        Logger.LogD("年龄弹窗展示");
        PreferenceHelper.getInstance().putLong("show_dialog_time", System.currentTimeMillis());
        // If this instance already holds an in-memory answer, getAgeValue keeps returning it
        // rather than this "4".
        PreferenceHelper.getInstance().putString("IS_AGE_ABOVE_13", "4");
        // The dialog is built on the UI thread, while the event, timestamp and "4" marker above
        // are written first on the caller's thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AgeDialog ageDialog = new AgeDialog(activity);
                ageDialog.showDialog(new ShowAgeCallBack() {
                    @Override
                    public void ageFinish(String answer, Boolean isAboveRequiredAge) {
                        Logger.LogD("年龄弹窗展示结束，年龄大于13：" + answer + "\n");
                        // Both stores are updated, so a new instance reading the preference sees
                        // the same answer.
                        ageValue = answer;
                        PreferenceHelper.getInstance().putString("IS_AGE_ABOVE_13", answer);
                        if (TextUtils.equals(answer, "1"))
                            trackEvent("age_above_click");
                        else if (TextUtils.equals(answer, "2"))
                            trackEvent("age_below_click");
                        else
                            trackEvent("age_dialog_close");

                        // The caller's callback runs before the shared option listener, which
                        // receives only the boolean.
                        if (callback != null) {
                            callback.ageFinish(answer, isAboveRequiredAge);
                        }

                        if (optionListener != null) {
                            optionListener.onResult(isAboveRequiredAge);
                        }
                    }
                });
            }
        });
    }
}
