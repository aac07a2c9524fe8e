package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import app.gdpr.UmpHelper;

import com.common.common.AppHelper;
import com.common.common.OnlineConfig;

import privacy.PrivacyProviderImpl;

import java.lang.reflect.Field;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import stubs.ServiceLocator;

/**
 * What a game host does for the library in a test: a fresh AppHelper started on the test's
 * application, its online parameters and manifest constants, and the event log to read.
 */
public final class TestHost {

    private TestHost() {
    }

    /**
     * Forgets the process-wide state of an earlier test (as a new process would: AppHelper,
     * UmpHelper, the privacy flags, the registered providers, FileProvider's cache of the earlier
     * test's directories) and starts a new AppHelper.
     */
    public static Application start() {
        setStatic(AppHelper.class, "instance", null);
        setStatic(AppHelper.class, "initialized", false);
        setStatic(UmpHelper.class, "instance", null);
        setStatic(PrivacyProviderImpl.class, "privacyAgreed", false);
        setStatic(PrivacyProviderImpl.class, "appForeground", true);
        clear(ServiceLocator.getInstance(), ServiceLocator.class, "services");
        clear(null, androidx.core.content.FileProvider.class, "sCache");
        Application app = RuntimeEnvironment.getApplication();
        AppHelper.getInstance().init(app);
        return app;
    }

    private static void clear(Object owner, Class<?> type, String field) {
        try {
            Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            ((Map<?, ?>) f.get(owner)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static void setStatic(Class<?> type, String field, Object value) {
        try {
            Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** An online parameter, as a config fetch would have kept it. */
    public static void online(String key, String value) {
        RuntimeEnvironment.getApplication().getSharedPreferences(OnlineConfig.PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putString(key, value).commit();
    }

    /** A constant, as the game's manifest meta-data would hold it. */
    public static void constant(String key, Object value) {
        Application app = RuntimeEnvironment.getApplication();
        android.content.pm.ApplicationInfo info = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        if (info.metaData == null) {
            info.metaData = new Bundle();
        }
        info.metaData.putString(key, String.valueOf(value));
    }

    /** Runs what the main looper has queued, such as dialog listeners. */
    public static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Keeps the main looper running until the condition holds; false after the timeout. */
    public static boolean waitUntil(java.util.function.BooleanSupplier condition, int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    public static List<String> events() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DBT-Event")) {
            lines.add(item.msg);
        }
        return lines;
    }

    public static boolean logged(String tag, int type, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.type == type && item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** Runs the action with System.exit turned into a SecurityException; returns the status. */
    public static Integer exitStatusOf(Runnable action) {
        final Integer[] status = {null};
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit " + code);
            }
        });
        try {
            action.run();
        } catch (SecurityException expected) {
            // System.exit was called and stopped here.
        } finally {
            System.setSecurityManager(previous);
        }
        return status[0];
    }
}
