package RTB;

import android.content.Context;

import com.common.common.UserApp;

/**
 * Finds the app's own resources by type and name; 0 when there is no such resource.
 */
public class ResourceHelper {

    public static int getResId(String type, String name) {
        Context context = UserApp.curApp();
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
