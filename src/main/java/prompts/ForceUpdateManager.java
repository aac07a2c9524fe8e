/*
 * Shows a force-update dialog when online config enables it, and reports analytics for its display
 * and the jump that follows. startCheck checks the config and posts a ForceUpdateStarter to the
 * activity's UI thread. The starter creates the dialog and stores it in upgradeDialog.
 * ForceUpdateDismissListener later reads upgradeAppId and calls reportJumped.
 */
package prompts;

import android.app.Activity;
import android.text.TextUtils;

import com.common.common.OnlineConfig;
import com.common.common.utils.Logger;
import com.common.common.utils.ConvertUtils;
import com.common.common.utils.ActivityUtils;
import com.common.route.upgrade.ForceUpdateProvider;

import java.util.HashMap;

import dialogs.ForceUpdateDialog;

public class ForceUpdateManager implements ForceUpdateProvider {
    /**
     * Also used as the log tag by the dismiss listener.
     */
    static String TAG = "COM-ForceUpdateProvider";

    private String forceUpgradeFlag = null;
    String upgradeAppId = null;

    /**
     * Replaced on every check that passes, so isShowing reflects only the most recently created
     * dialog.
     */
    ForceUpdateDialog upgradeDialog;

    public ForceUpdateManager() {
    }

    @Override
    public boolean isShowing() {
        if (upgradeDialog != null) {
            return upgradeDialog.isShowing();
        }
        return false;
    }

    @Override
    public void startCheck(final Activity activity) {
        // The flag is cached only once it is non-empty; while config returns nothing it is reread
        // on every call.
        if (TextUtils.isEmpty(forceUpgradeFlag)) {
            forceUpgradeFlag = ConvertUtils.parseString(OnlineConfig.getOnlineConfigParams("ForceUpgrade"), null);
        }

        // Only the exact value "1" enables the dialog.
        if (!"1".equals(forceUpgradeFlag) || activity == null)
            return;

        // Reread on every passing check, so each dialog uses the current target id.
        upgradeAppId = ConvertUtils.parseString(OnlineConfig.getOnlineConfigParams("UpgradeAppID"), null);
        activity.runOnUiThread(new ForceUpdateStarter(this, activity));
    }

    final void reportJumped() {
        HashMap<String, Object> params = new HashMap<>();
        // "2" marks the jump and "1" the display, both within the same "app_force_upgrade" event.
        params.put("state", "2");
        ActivityUtils.onEvent("app_force_upgrade", params);
        Logger.LogD(TAG, "强制升级弹窗跳转事件上报");
    }

    final void reportShown() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("state", "1");
        ActivityUtils.onEvent("app_force_upgrade", params);
        Logger.LogD(TAG, "强制升级弹窗展示事件上报");
    }
}
