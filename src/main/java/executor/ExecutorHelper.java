package executor;

import android.app.Application;

import com.common.common.AppHelper;
import com.common.common.utils.ThreadPool;

/**
 * Sets up the app's background executor when AppHelper starts.
 */
public class ExecutorHelper {

    public static void init(Application application) {
        ThreadPool.getInstance(AppHelper.getAppTypeName());
    }
}
