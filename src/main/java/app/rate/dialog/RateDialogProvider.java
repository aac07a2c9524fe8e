/*
 * Shows a rating dialog at most three times in total and at most once per calendar day, keeping
 * the count and last show time in preferences. A single cached dialog is created or reshown, each
 * real show is counted and timestamped, and the dismiss listener clears the cache so the next
 * allowed call builds a fresh one.
 */
package app.rate.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import app.rating.RateDialog;

import com.common.common.utils.Logger;
import com.common.common.utils.PreferenceHelper;
import com.common.route.rate.RateProvider;

import java.util.Calendar;
import java.util.Date;

public class RateDialogProvider implements RateProvider {
    /**
     * Filled by canShowRateDialog just before each show decision; showRateDialog then increments
     * and persists it.
     */
    private int showCount;
    private String logTag = "RateProviderImpl";
    private RateDialog rateDialog;

    private static String allowShowRateKey = "ALLOW_SHOW_RATE_INT";
    private static String lastShowTimeKey = "LAST_TIME_SHOW_FEED";

    private boolean shownToday() {
        // A stored 0 means never shown, so the day check is skipped and the dialog is allowed.
        if (PreferenceHelper.getInstance().getLong(lastShowTimeKey, 0L) != 0L) {
            Calendar today = Calendar.getInstance();
            Calendar lastDay = Calendar.getInstance();

            today.setTime(new Date(System.currentTimeMillis()));
            lastDay.setTime(new Date(PreferenceHelper.getInstance().getLong(lastShowTimeKey, 0L)));
            // Days are compared only within the same year: shown on the last day of one year and
            // checked the next morning gives differing years, so it does not count as today.
            if (today.get(Calendar.YEAR) == lastDay.get(Calendar.YEAR)) {
                int daysSinceShown = today.get(Calendar.DAY_OF_YEAR) - lastDay.get(Calendar.DAY_OF_YEAR);
                Logger.LogD(logTag, "该用户今天显示：" + daysSinceShown);
                if (daysSinceShown == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 用户只能显示三次
     */
    private boolean canShowRateDialog() {
        showCount = PreferenceHelper.getInstance().getInt(allowShowRateKey, 0);
        // A stored count of 2 passes, the show raises it to 3, and every later call is refused.
        if (showCount < 3) {
            Logger.LogD(logTag, "该用户显示评价弹窗次数：" + showCount);
            return true;
        }
        Logger.LogD(logTag, "该用户显示评价弹窗次数" + showCount);
        return false;
    }

    @Override
    public void dismissRateDialog() {
        if (rateDialog != null && rateDialog.isShowing()) {
            rateDialog.dismiss();
        }
    }

    @Override
    public void showRateDialog(Context context) {
        // instanceof is false for null, so a null context also returns here.
        if (!(context instanceof Activity)) {
            Logger.LogD(logTag, "context为空或不属于Activity");
            return;
        }
        // canShowRateDialog runs first, so showCount is refreshed from preferences before either
        // increment below.
        if (canShowRateDialog() && !shownToday()) {
            if (rateDialog == null) {
                rateDialog = new RateDialog(context);
                rateDialog.show();
                rateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        if (rateDialog.isShowing()) {
                            rateDialog.dismiss();
                        }
                        rateDialog = null;
                    }
                });
                showCount++;
                PreferenceHelper.getInstance().putInt(allowShowRateKey, showCount);
                PreferenceHelper.getInstance().putLong(lastShowTimeKey, System.currentTimeMillis());
            } else if (!rateDialog.isShowing()) {
                showCount++;
                PreferenceHelper.getInstance().putInt(allowShowRateKey, showCount);
                PreferenceHelper.getInstance().putLong(lastShowTimeKey, System.currentTimeMillis());

                rateDialog.show();
            }
        } else {
            Logger.LogD(logTag, "今日已经显示或用户显示超过三次");
        }
    }
}
