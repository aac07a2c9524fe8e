/*
 * Handles dismissal of the force-update dialog created by ForceUpdateStarter: it reports the jump
 * event through the manager, then sends the user to a store page. upgradeAppId is read at dismiss
 * time, so the value from the latest startCheck applies.
 */
package prompts;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.common.common.utils.DisplayUtils;
import com.common.common.utils.Logger;
import com.common.common.utils.NetworkUtils;

class ForceUpdateDismissListener implements DialogInterface.OnDismissListener {
    final ForceUpdateStarter starter;

    ForceUpdateDismissListener(ForceUpdateStarter starter) {
        this.starter = starter;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        starter.manager.reportJumped();
        // A non-empty id opens that app's page in the default store; otherwise the app's own store
        // page opens.
        if (!TextUtils.isEmpty(starter.manager.upgradeAppId)) {
            Logger.LogD(ForceUpdateManager.TAG, "onDismiss: 跳转指定的页面 " + starter.manager.upgradeAppId);
            NetworkUtils.openAppStorePage(starter.activity, starter.manager.upgradeAppId, DisplayUtils.getDefaultStore(), false);
        } else {
            Logger.LogD(ForceUpdateManager.TAG, "onDismiss:  跳转自己的商店页面 ");
            NetworkUtils.openOwnStorePage(starter.activity);
        }
    }
}
