package com.common.route.rate;

/**
 * Shows and hides the app's rate dialog.
 */
public interface RateProvider {

    void showRateDialog(android.content.Context context);

    void dismissRateDialog();
}
