/*
 * Checks AppHelper, the static hub that start-up creates: activity tracking, launch tasks, saving
 * and restoring user info, app exit, debug levels and logging, device and app info, and preference
 * and file helpers. Each test starts from TestHost.start and uses AppHelper.getInstance, while
 * Robolectric shadows supply the device, package manager and process state. Much of the state is
 * static, so the order of calls inside a test matters, for example the exit flag blocking a later
 * save until resetExitFlag.
 */
package com.common.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Build;
import android.util.Log;

import com.common.common.utils.PreferenceHelper;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import testsupport.TestHost;

@RunWith(RobolectricTestRunner.class)
public class AppHelperTest {
    private Application app;
    private AppHelper helper;

    @Before
    public void setUp() {
        // Logging is switched off before start so each test begins with it off, whatever an
        // earlier test left.
        AppHelper.setLogEnabled(false);
        app = TestHost.start();
        helper = AppHelper.getInstance();
    }

    @Test
    public void appStartsAndRecordsItsActivity() {
        assertSame(app, AppHelper.getApplication());
        assertFalse(AppHelper.isStarted());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        helper.onStart(activity);
        helper.recordActivity(activity);
        // A null activity is ignored; getContext below still returns the recorded activity.
        helper.recordActivity(null);
        AppHelper.setInitialized();

        assertSame(activity, helper.getContext());
        assertEquals(Activity.class.getName(), AppHelper.currentActivityName);
        assertTrue(AppHelper.isStarted());
        assertFalse(AppHelper.isAppExiting());
    }

    @Test
    public void launchTasksCompleteOnceOnlyTasksStayDoneOnTheNextLaunch() {
        // With no tasks registered, the check passes at once.
        assertTrue("nothing registered", helper.checkTasksCompleted());
        helper.registerLaunchTask("privacy", false);
        helper.registerLaunchTask("splash", true);
        // One of two tasks done is not enough.
        helper.notifyTaskDone("privacy", false);
        assertFalse(helper.checkTasksCompleted());
        helper.notifyTaskDone("splash", true);
        assertTrue(helper.checkTasksCompleted());

        // Restarting keeps the state of the task marked done with false, so re-registering it
        // alone leaves the check passing.
        TestHost.start();
        AppHelper nextLaunch = AppHelper.getInstance();
        nextLaunch.registerLaunchTask("privacy", false);
        assertTrue(nextLaunch.checkTasksCompleted());
        // A task registered with true must be reported done again on each launch.
        nextLaunch.registerLaunchTask("splash", true);
        assertFalse(nextLaunch.checkTasksCompleted());
        // A name that was never registered has no effect on completion.
        nextLaunch.notifyTaskDone("unregistered", true);
        nextLaunch.notifyTaskDone("splash", true);
        assertTrue(nextLaunch.checkTasksCompleted());
    }

    @Test
    public void appDataIsSavedRestoredAndClearedThenTheAppExits() {
        helper.clearCache();
        // The intent's extras become entries of the user info map, here level 7 and from push.
        AppHelper.dispatchIntent(new Intent("open").putExtra("level", 7).putExtra("from", "push"));
        helper.saveAppInfo();
        // Removes the key only from the live map; the copy saved just before still has it.
        AppHelper.removeTaskData("level");
        assertFalse(AppHelper.getMap(AppHelper.getUserInfo()).containsKey("level"));

        helper.restoreAppInfo();
        Map<String, Object> info = AppHelper.getMap(AppHelper.getUserInfo());
        assertEquals(7, info.get("level"));
        assertEquals("push", info.get("from"));
        // A string that is not JSON gives an empty map rather than an error.
        assertTrue(AppHelper.getMap("not json").isEmpty());

        // Lists a process of this package with pid 4242 so the exit path has a process to kill.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 4242, null);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // exitApp ends with a process exit; TestHost.exitStatusOf captures its status, expected to
        // be 0.
        Integer status = TestHost.exitStatusOf(helper::exitApp);

        assertEquals(Integer.valueOf(0), status);
        assertTrue(AppHelper.isAppExiting());
        assertTrue(ShadowProcess.wasKilled(4242));
        assertTrue(activity.isFinishing());
        // Exiting resets the user info to an empty JSON object.
        assertEquals("{}", AppHelper.getUserInfo());
        assertTrue(TestHost.events().contains("app {value=app_close}"));
        assertTrue(TestHost.events().contains("app_close"));
        AppHelper.dispatchIntent(new Intent().putExtra("late", 1));
        helper.saveAppInfo();
        // While the exit flag is set, saveAppInfo writes nothing, so the dbt_task_store key never
        // reaches the preferences.
        assertFalse("exiting blocks the save", app.getSharedPreferences(PreferenceHelper.PREFS_NAME, Context.MODE_PRIVATE).contains("dbt_task_store"));
        helper.resetExitFlag();
        assertFalse(AppHelper.isAppExiting());
    }

    @Test
    public void debugLevelsAndLogSwitches() {
        // With the app debug level still 0, the simple level reads 0.
        assertEquals(0, AppHelper.getDebugLevel(AppConfig.DEBUG_LEVEL_SIMPLE));
        AppHelper.setAppDebugLevel(1);
        assertEquals(1, AppHelper.getDebugLevel(AppConfig.DEBUG_LEVEL_SIMPLE));
        // The middle level reads 0 while logging is off, even at app level 1.
        assertEquals("log hidden", 0, AppHelper.getDebugLevel(AppConfig.DEBUG_LEVEL_MIDDLE));
        AppHelper.setLogEnabled(true);
        assertTrue(AppHelper.isLogEnabled());
        assertEquals(1, AppHelper.getDebugLevel(AppConfig.DEBUG_LEVEL_MIDDLE));
        // A level value the method does not know gives 0.
        assertEquals("unknown level", 0, AppHelper.getDebugLevel(2));
        AppHelper.setAppDebugLevel(2);
        assertEquals(2, AppHelper.getDebugLevel(AppConfig.DEBUG_LEVEL_SIMPLE));
        // At app level 2 the simple level reports 2 but the middle level drops to 0 even with
        // logging on.
        assertEquals(0, AppHelper.getDebugLevel(AppConfig.DEBUG_LEVEL_MIDDLE));
        assertFalse(AppHelper.isDebugBuild());

        AppHelper.logInfo("shown");
        AppHelper.logError("always");
        AppHelper.setLogEnabled(false);
        // Logged after logging was switched off, so the COM-Test tag gets no entry.
        AppHelper.logDebug("COM-Test", "hidden");
        AppHelper.setDebugMode(true);
        // In debug mode reportError records an app_error event prefixed with [debug].
        AppHelper.reportError("boom");
        AppHelper.setDebugMode(false);

        assertTrue(TestHost.logged("COM-UserAppHelper", Log.DEBUG, "shown"));
        assertTrue(TestHost.logged("COM-UserAppHelper", Log.ERROR, "always"));
        assertTrue(ShadowLog.getLogsForTag("COM-Test").isEmpty());
        assertTrue(TestHost.events().contains("[debug] app_error {content=boom}"));
    }

    @Test
    public void deviceAndAppInfoPassThrough() throws Exception {
        ShadowBuild.setManufacturer("Acme");
        ShadowBuild.setModel("Rocket 3");
        TestHost.constant("CHANNEL", "google_play");
        File apk = new File(app.getCacheDir(), "update.apk");
        PackageInfo archive = new PackageInfo();
        archive.versionCode = 12;
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getPath(), archive);

        // The manufacturer comes back in lower case while the model keeps its case.
        assertEquals("acme", AppHelper.getManufacturer());
        assertEquals("Rocket 3", AppHelper.getModel());
        assertEquals(Build.VERSION.RELEASE, AppHelper.getOsVersion());
        assertEquals(AppHelper.getUuid(), AppHelper.getUuid());
        // The device id is the Android id, or the uuid when the Android id is empty.
        assertEquals(AppHelper.getDeviceId(app), AppHelper.getAndroidId().isEmpty() ? AppHelper.getUuid() : AppHelper.getAndroidId());
        assertEquals("Rocket 3", AppHelper.getDeviceName(app));
        assertNotNull(AppHelper.getMac());
        assertNotNull(AppHelper.getSimOperator(app));
        assertFalse(AppHelper.isTablet());
        // With no active network the type reads NONE.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals("NONE", AppHelper.getNetworkType(true));
        assertNotNull(AppHelper.getSerial());
        assertEquals("google_play", AppHelper.getChannel(app));
        assertEquals("google_play", AppHelper.getChannelCode());
        assertFalse(AppHelper.isHuaweiAdsEnabled());
        // The version code is read from the archive info registered for this path, 12 here.
        assertEquals(12, AppHelper.getApkVersion(app, apk));
        assertTrue(AppHelper.isAppInstalled(app, app.getPackageName()));
        assertFalse(AppHelper.isAppInstalled(app, "com.not.installed"));
        assertTrue(AppHelper.getAvailableMemory() >= 0);
        assertNotNull(AppHelper.getSystemProperty(app));
        assertEquals("game", AppHelper.getAppTypeName());
        assertEquals(Boolean.TRUE, AppHelper.getExecutor().submit(() -> true).get(5, TimeUnit.SECONDS));

        // isFirstRun reads false before any activity is built and true after one is.
        assertFalse(AppHelper.isFirstRun());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(AppHelper.isFirstRun());
        assertEquals(Collections.singletonList(activity), AppHelper.getActivities());
        assertSame(activity, AppHelper.getTopActivity());
    }

    @Test
    public void huaweiAdsNeedAHuaweiDeviceAndTheConstant() {
        // The manufacturer match alone is not enough; the HWAds constant must also be true.
        ShadowBuild.setManufacturer("HUAWEI");
        assertFalse(AppHelper.isHuaweiAdsEnabled());
        TestHost.constant("HWAds", true);
        assertTrue(AppHelper.isHuaweiAdsEnabled());
        // With the constant on but another manufacturer, the check fails again.
        ShadowBuild.setManufacturer("Acme");
        assertFalse(AppHelper.isHuaweiAdsEnabled());
    }

    @Test
    public void preferencesAndFiles() throws Exception {
        AppHelper.saveBoolean("music", true);
        AppHelper.saveString("name", "Ann");
        AppHelper.putInt("coins", 30);
        assertTrue(AppHelper.getBoolean("music", false));
        assertEquals("Ann", AppHelper.getString("name", ""));
        assertEquals(30, AppHelper.getInt("coins", 0));
        // With nothing stored, the certification status reads -2.
        assertEquals(-2, AppHelper.getCertificationStatus());
        AppHelper.setCertificationStatus(1);
        assertEquals(1, AppHelper.getCertificationStatus());

        // Writing through a Context lands in the same store that getBoolean reads.
        AppHelper.putBoolean(app, "sound", true);
        assertTrue(AppHelper.getBoolean("sound", false));
        AppHelper.removeShared(app, "sound");
        AppHelper.removeKey("music");
        assertFalse(AppHelper.getBoolean("sound", false));
        assertFalse(AppHelper.getBoolean("music", false));

        // The file is written to the app's files directory in UTF-8.
        AppHelper.putFile(app, "save.json", "{\"stage\":3}");
        File saved = new File(app.getFilesDir(), "save.json");
        assertEquals("{\"stage\":3}", new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
        // The URI maps the file through the app's file provider under the files path.
        assertEquals("content://com.wedobest.dl.fileprovider/files/save.json", AppHelper.getFileUri(app, saved).toString());

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName("com.other.game", "com.other.game.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher.getComponent());
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher.getComponent(),
                new android.content.IntentFilter(Intent.ACTION_MAIN) {{ addCategory(Intent.CATEGORY_LAUNCHER); }});
        AppHelper.openApp(app, "com.other.game");
        // A package with no launcher activity starts nothing, so only one started intent is
        // queued.
        AppHelper.openApp(app, "com.not.installed");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.other.game.Main", started.getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
