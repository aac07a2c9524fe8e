package dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;

import com.common.route.age.ShowAgeCallBack;
import com.wedobest.dl.R;

/**
 * Asks whether the user is at or above the required age. The callback gets "1" and true for
 * above, "2" and false for below, or "3" and false when the dialog is closed without an answer.
 */
public class AgeDialog extends Dialog {

    public AgeDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public void showDialog(final ShowAgeCallBack callback) {
        setContentView(R.layout.dialog_age);
        findViewById(R.id.age_above_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish(callback, "1", true);
            }
        });
        findViewById(R.id.age_below_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish(callback, "2", false);
            }
        });
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                callback.ageFinish("3", false);
            }
        });
        show();
    }

    private void finish(ShowAgeCallBack callback, String answer, boolean above) {
        dismiss();
        callback.ageFinish(answer, above);
    }
}
