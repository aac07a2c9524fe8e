package com.common.route.upgrade;

import android.app.Activity;

/**
 * Checks whether the app must be updated and, if so, shows the forced update dialog.
 */
public interface ForceUpdateProvider {

    void startCheck(Activity activity);

    boolean isShowing();
}
