/*
 * Runs on the UI thread to create the force-update dialog, attach the dismiss listener, report the
 * display and show the dialog.
 */
package prompts;

import android.app.Activity;

import dialogs.ForceUpdateDialog;

class ForceUpdateStarter implements Runnable {
    final ForceUpdateManager manager;
    final Activity activity;

    ForceUpdateStarter(ForceUpdateManager manager, Activity activity) {
        this.manager = manager;
        this.activity = activity;
    }

    @Override
    public void run() {
        // Stored on the manager before showing so isShowing can see it.
        this.manager.upgradeDialog = new ForceUpdateDialog(this.activity);

        this.manager.upgradeDialog.setOnDismissListener(new ForceUpdateDismissListener(this));

        manager.reportShown();
        this.manager.upgradeDialog.show();
    }
}
