/*
 * Keeps process-wide app state in a lazily created singleton, next to many static helpers that
 * mostly forward to utility classes. init stores the Application that getApplication returns, and
 * most helpers here read it, so init must run before they are used. init also sets up logging,
 * channel, device info, executors, the activity stack and request encryption, and it registers a
 * Volley interceptor that reports to NetworkLogger. Launch tasks live in a map of name to done
 * flag: registerLaunchTask fills it, notifyTaskDone marks entries, and checkTasksCompleted checks
 * them all. exitApp clears cached data, logs close events, marks the app as exiting, kills its
 * processes and ends the JVM.
 */
package com.common.common;

import analytics.Analytics;
import analytics.NetworkLogger;

import executor.ExecutorHelper;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.RequestIntercepter;
import com.android.volley.VolleySingleton;
import com.common.common.utils.ActivityStack;
import com.common.common.utils.ActivityUtils;
import com.common.common.utils.ChannelInfo;
import com.common.common.utils.ConvertUtils;
import com.common.common.utils.DeviceInfo;
import com.common.common.utils.DevicesUtils;
import com.common.common.utils.DisplayUtils;
import com.common.common.utils.FileStore;
import com.common.common.utils.Logger;
import com.common.common.utils.MemoryUtils;
import com.common.common.utils.PreferenceHelper;
import com.common.common.utils.PropertyUtils;
import com.common.common.utils.ShellUtils;
import com.common.common.utils.TaskStore;
import com.common.common.utils.ThreadPool;
import com.common.common.utils.ToastHelper;
import com.common.common.utils.UriUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

public class AppHelper {

    /**
     * Only setInitialized sets this flag, and no shown code clears it.
     */
    private static boolean initialized = false;

    /**
     * Returns the flag set by setInitialized, which is separate from the started flag that onStart
     * sets.
     */
    public static boolean isStarted()
    {
        return initialized;
    }

    public static void setInitialized()
    {
        AppHelper.initialized = true;
    }

    public interface AppListener
    {
        void onChanged();
    }

    /**
     * The field is volatile so that the double-checked locking in getInstance gives other threads
     * a fully built instance.
     */
    private static volatile AppHelper instance = null;

    /**
     * This writes the shared AppConfig field, and getExecutor passes the type's name to
     * ThreadPool.getInstance, so a later change can lead to a different lookup there.
     */
    public static void setAppType(final AppType type)
    {
        AppConfig.appType = type;
    }

    public static String getAppTypeName()
    {
        return AppConfig.appType.name;
    }

    /**
     * The first check skips the lock once the instance exists, and the second check inside the
     * lock stops two threads that raced past the first check from each making one.
     */
    public static AppHelper getInstance()
    {
        if (instance == null)
        {
            synchronized (AppHelper.class)
            {
                if (instance == null)
                {
                    instance = new AppHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Stays "" until recordActivity gets a non-null activity, then holds that activity's fully
     * qualified class name.
     */
    public static String currentActivityName = "";
    public static String appIdentifier;

    private Application application = null;
    private boolean newUser = true;

    private boolean restored = false;

    protected boolean flag;
    /**
     * Holds the last context given to onStart, and is null before the first onStart; getAppContext
     * returns the Application instead.
     */
    protected Context appContext = null;
    protected static boolean started = false;
    /**
     * exitApp sets this and resetExitFlag clears it; while it is true, saveAppInfo does nothing.
     */
    protected static boolean exiting = false;
    /**
     * Makes restoreAppInfo run its restore once for each instance; no shown code resets it.
     */
    protected boolean restoredFlag = false;
    /**
     * Maps a launch task name to its done flag; checkTasksCompleted treats a null value the same
     * as false.
     */
    private Map<String, Boolean> taskStatus = new HashMap<String, Boolean>();
    private List<AppListener> listeners;

    /**
     * Registering the same name again overwrites its entry, so a task already marked done in
     * memory goes back to its stored or false state.
     */
    public void registerLaunchTask(String taskName, boolean everyTime)
    {
        // A task that runs only once keeps its completion state in preferences
        boolean taskDone = false;
        if (!everyTime)
        {
            // For example, taskName "login" reads key "dbt_launcher_task_login", which
            // notifyTaskDone set to true in an earlier run; tasks that run every time always start
            // as not done.
            taskDone = PreferenceHelper.getInstance().getBoolean(getApplication(), "dbt_launcher_task_" + taskName, false);
        }
        taskStatus.put(taskName, taskDone);
        logDebug("COM-UserAppHelper", "注册启动任务" + "(任务名称:" + taskName + ",是否每次启动任务:" + everyTime + ",是否完成:" + taskDone + ")");
    }

    /**
     * Only the first call restores TaskStore from the Application; later calls do nothing, and
     * isRestored reports whether that first restore has happened.
     */
    public void restoreAppInfo()
    {
        if (!restoredFlag)
        {
            TaskStore.getInstance().restore(getApplication());
            restoredFlag = true;
            logInfo("还原应用信息了");
        }
    }

    public boolean isRestored()
    {
        return restoredFlag;
    }

    /**
     * Does nothing when the list is null, and skips null entries.
     */
    public void notifyListeners()
    {
        if (listeners != null)
        {
            for (AppListener appListener : listeners)
            {
                if (appListener != null)
                {
                    appListener.onChanged();
                }
            }
        }
    }
    /**
     * isAppExiting is also true before init, so nothing is saved until an Application is stored,
     * or once exitApp has set the exiting flag.
     */
    public void saveAppInfo()
    {
        if (!AppHelper.isAppExiting())
        {
            TaskStore.getInstance().save(getApplication());
            logInfo("保存应用信息了");
        }
    }

    @Deprecated
    public boolean hasPermission(String permissionString)
    {
        return DisplayUtils.hasPermission(getApplication(), permissionString);
    }

    /**
     * A null activity leaves the previously recorded name in place.
     */
    public void recordActivity(Activity activity)
    {
        if(activity != null)
        {
            currentActivityName = activity.getClass().getName();
        }
    }

    public void resetExitFlag()
    {
        exiting = false;
    }

    public boolean isNewUser()
    {
        return newUser;
    }

    public void setFlag(boolean flag)
    {
        this.flag = flag;
    }

    public boolean getFlag()
    {
        return flag;
    }

    public Context getContext()
    {
        return appContext;
    }

    /**
     * An empty map counts as complete. Otherwise it returns false at the first entry that is not
     * done, and HashMap order decides which name gets logged: with {a=true, b=false} the result is
     * false and b is logged.
     */
    public boolean checkTasksCompleted()
    {
        if (taskStatus.size() == 0)
        {
            logDebug("COM-UserAppHelper", "没有注册启动任务");
            return true;
        }
        for (Map.Entry<String, Boolean> entry : taskStatus.entrySet())
        {
            // The null check comes first, so unboxing a missing flag cannot throw.
            if (entry.getValue() == null || !entry.getValue())
            {
                if (entry.getKey() != null)
                {
                    logDebug("COM-UserAppHelper", "启动任务未完成" + "(taskName:" + entry.getKey() + ")");
                }
                return false;
            }
        }
        return true;
    }

    /**
     * The field is assigned first because later steps in the process read it through
     * getApplication.
     */
    public void init(Application application)
    {
        this.application = application;


        Logger.init(application);
        ChannelInfo.setChannel(this.application, ChannelInfo.getInstance().getChannel());
        DeviceInfo.getInstance().init(this.application);
        ExecutorHelper.init(this.application);
        ActivityStack.getInstance(this.application);

        // Runs before the interceptor is registered; it reads an online config value and the
        // manifest constants.
        initEncryption();
        // The interceptor always reports the network as reachable. Each callback turns a null or
        // empty URL into "" before passing it to NetworkLogger.
        VolleySingleton.registerIntercepter(new RequestIntercepter() {
            @Override
            public boolean isNetworkReachable() {
                return true;
            }

            @Override
            public boolean isRequestOnIntercept(String url, String tag) {
                // When logging is off, requestList stays null and no later branch reads it,
                // because each branch also checks isEnableNetworkLog.
                boolean isIntercept = false;
                List<String> requestList;
                boolean isEnableNetworkLog = NetworkLogger.getInstance().isEnabled();   //开关
                if (isEnableNetworkLog) {
                    requestList = NetworkLogger.getInstance().getWhiteList();
                } else {
                    requestList = null;
                }

                // Remote-config requests are logged, and a URL containing "appUpgrade" is never
                // intercepted, even when "remotecfg" is on the whitelist.
                if (isEnableNetworkLog && tag != null && tag.equals("remotecfg")) {
                    Logger.LogD("COM-UserAppHelper", "CONFIG URL = " + url);
                    if (url.contains("appUpgrade")) {
                        return false;
                    }
                }
                // Intercepts only when logging is on, the tag is non-null and the whitelist
                // contains the tag; for example, tag "ads" with a whitelist holding "ads" returns
                // true.
                if (isEnableNetworkLog && tag != null) {
                    if (requestList.contains(tag)) {
                        isIntercept = true;
                    }
                }
                return isIntercept;
            }

            @Override
            public void networkOnStart(String tag, String method, String url) {
                if (TextUtils.isEmpty(url)) {
                    url = "";
                }
                NetworkLogger.getInstance().onStart(tag, url, method);
            }

            @Override
            public void networkOnSuccess(String method, String tag, int code, String url) {
                if (TextUtils.isEmpty(url)) {
                    url = "";
                }
                // The arguments are reordered to NetworkLogger's order, with the URL before the
                // tag.
                NetworkLogger.getInstance().onSuccess(method, url, tag, code);
            }

            @Override
            public void networkOnFail(String method, String tag, String exceptionName, int code, String url) {
                if (TextUtils.isEmpty(url)) {
                    url = "";
                }
                NetworkLogger.getInstance().onFail(method, url, tag, exceptionName, code);
            }

            @Override
            public void networkOnCodeFail(String method, String tag, String exceptionName, String dataCode, int code, String url) {
                if (TextUtils.isEmpty(url)) {
                    url = "";
                }
                NetworkLogger.getInstance().onCodeFail(method, url, tag, exceptionName, dataCode, code);
            }

            @Override
            public void networkOnTimeoutFail(String method, String tag, String exceptionName, int code, String url) {
                if (TextUtils.isEmpty(url)) {
                    url = "";
                }
                NetworkLogger.getInstance().onTimeoutFail(method, url, exceptionName, code);
            }
        });

    }

    /**
     * The switch is converted with ConvertUtils.toInt using 1 as its fallback, and only a result
     * of 1 sends the three manifest constants, each defaulting to "", to Volley.
     */
    private void initEncryption()
    {
        if (ConvertUtils.toInt(OnlineConfig.getOnlineConfigParams("enable_apisix_encrypt"),1) == 1)
        {
            VolleySingleton.initEncryptionData(ConstantReader.getAdsContantValueString("APISIX_APPID", ""), ConstantReader.getAdsContantValueString("APISIX_KEY", ""),
                    ConstantReader.getAdsContantValueString("APISIX_PUBLIC_KEY", ""));

        }
    }

    public void clearCache()
    {
        TaskStore.getInstance().clear(getApplication());
    }

    /**
     * Logs "app started" only on the first call in a process, because started is static, but
     * replaces the stored context on every call.
     */
    public void onStart(Context context)
    {
        if (!started)
        {
            logInfo("app started...");
            started = true;
        }
        this.appContext = context;
    }

    /**
     * Counts as exiting before init too, because getApplication is then null.
     */
    public static boolean isAppExiting()
    {
        if (getApplication() == null)
            return true;
        return exiting;
    }

    /**
     * Collects the pids of running processes whose name exactly equals the package name, so a
     * process named "pkg:push" is not matched, and only then kills them. A pid of 0 is skipped, a
     * null or empty process list does nothing, and any exception is printed and swallowed.
     */
    public static void killAppProcesses(Context ctx)
    {
        if (ctx != null)
        {
            try
            {
                ActivityManager activityMgr = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningAppProcessInfo> procList = activityMgr.getRunningAppProcesses();
                Iterator<ActivityManager.RunningAppProcessInfo> it = null;
                if ((procList == null) || (procList.isEmpty()))
                {
                    it = null;
                }
                else
                {
                    it = procList.iterator();
                }
                if (it != null)
                {
                    List<Integer> killProcList = new ArrayList<>();
                    String pname = ctx.getPackageName();
                    ActivityManager.RunningAppProcessInfo pInfo;
                    while (it.hasNext())
                    {
                        pInfo = it.next();
                        if (pInfo.processName.equals(pname))
                        {
                            killProcList.add(pInfo.pid);
                        }
                    }
                    for (int pid : killProcList)
                    {
                        if (pid != 0)
                        {
                            Logger.LogD("COM-BaseActivity", "killProcess：" + pid);
                            android.os.Process.killProcess(pid);
                        }
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears TaskStore before setting the exiting flag; once the flag is set, a later saveAppInfo
     * cannot write the data back.
     */
    public void exitApp()
    {
        AppHelper.logInfo("app exit..");

        AppHelper.getInstance().clearCache();

        OnlineConfig.onEvent("app", "app_close");
        OnlineConfig.onNewEvent("app_close");
        ActivityUtils.clearStack(getApplication());
        exiting = true;
        killAppProcesses(getApplication());
        // Ends the JVM even if killProcess did not end this process.
        System.exit(0);
    }

    /**
     * Returns early for a task that is already done. A name that was never registered is still
     * added as done, and tasks that run only once also persist true under "dbt_launcher_task_"
     * plus the name.
     */
    public void notifyTaskDone(String taskName, boolean everyTime)
    {
        if (taskStatus.containsKey(taskName) && taskStatus.get(taskName))
        {
            return;
        }
        taskStatus.put(taskName, true);
        if (!everyTime)
        {
            PreferenceHelper.getInstance().putBoolean(getApplication(), "dbt_launcher_task_" + taskName, true);
        }
        logDebug("COM-UserAppHelper", "启动任务通知完成" + "(任务名称:" + taskName + ",是否每次启动任务:" + everyTime + ")");
    }

	@Deprecated
	public static String getManufacturer()
	{
		return DeviceInfo.getInstance().getManufacturer();
	}


	/**
	 * The manufacturer check is case-sensitive and runs first; only when it passes does the HWAds
	 * manifest constant, which defaults to false, decide the result.
	 */
	public static boolean isHuaweiAdsEnabled()
	{
		if(!AppHelper.getManufacturer().contains("huawei"))
			return false;
		return ConstantReader.getAdsContantValueBool("HWAds", false);
	}

	@Deprecated
	public static String getModel()
	{
		return  DeviceInfo.getInstance().getModel();
	}

	@Deprecated
	public static String getOsVersion()
	{
		return DeviceInfo.getInstance().getOsVersion();
	}
    /**
     * Returns null until init runs; calling it creates the singleton if needed.
     */
    public static Application getApplication()
    {
        return AppHelper.getInstance().application;
    }

    @Deprecated
    public static String getUuid()
    {
        return DisplayUtils.getUuid();
    }

    @Deprecated
    public static String getDeviceName()
    {
        return DevicesUtils.getDeviceName();
    }

    @Deprecated
    public static String getDeviceName(Context context)
    {
        return DevicesUtils.getDeviceName(context);
    }

    @Deprecated
    public static String getAndroidId()
    {
        return DevicesUtils.getAndroidId();
    }

    @Deprecated
    public static String getMac()
    {
        return DevicesUtils.getMac();
    }

    @Deprecated
    public static String getModel(Context context)
    {
        return DisplayUtils.getModel(context);
    }

    @Deprecated
    public static String getSimOperator(Context context)
    {
        return DevicesUtils.getSimOperator(context);
    }

    public static String getDeviceId(Context context)
    {
        return DevicesUtils.getDeviceId(context);
    }

    @Deprecated
    public static boolean isTablet()
    {
        return DevicesUtils.isTablet();
    }

    @Deprecated
    public static String getNetworkType(boolean v2)
    {
        return DevicesUtils.getNetworkType(v2);
    }

    @Deprecated
    public static String getSerial()
    {
        return DisplayUtils.getSerial(getApplication());
    }


    @Deprecated
    public static int getApkVersion(final Context context, final File apkFile) {
        return MemoryUtils.getInstance().getApkVersion(context, apkFile);
    }


    @Deprecated
    public static boolean isAppInstalled(Context context, String pkg) {
        return MemoryUtils.getInstance().isAppInstalled(context, pkg);
    }

    @Deprecated
    public static String getChannel(Context context)
    {
        return UriUtils.getChannelName(context);
    }

    public static String getChannelCode() {
        return ChannelInfo.getInstance().getChannel();
    }

    /**
     * These preference wrappers pass getApplication() as the context, so they depend on init
     * having run.
     */
    @Deprecated
    public static void saveBoolean(String key, boolean value) {
        PreferenceHelper.getInstance().putBoolean(getApplication(), key, value);
    }

    @Deprecated
    public static boolean getBoolean(String key, boolean defaultValue) {
        return PreferenceHelper.getInstance().getBoolean(getApplication(), key, defaultValue);
    }

    @Deprecated
    public static void saveString(String key, String value) {
        PreferenceHelper.getInstance().putString(getApplication(), key, value);
    }

    @Deprecated
    public static String getString(String key, String defaultValue) {
        return PreferenceHelper.getInstance().getString(getApplication(), key, defaultValue);
    }

    @Deprecated
    public static void putInt(String key, int value) {
        PreferenceHelper.getInstance().putInt(getApplication(), key, value);
    }

    @Deprecated
    public static int getInt(String key, int defaultValue) {
        return PreferenceHelper.getInstance().getInt(getApplication(), key, defaultValue);
    }

	@Deprecated
	public static void putFile(final Context context, final String fileName, final String content) {
		 FileStore.getInstance().putFile(context, fileName, content);
	}

	@Deprecated
    public static String getSystemProperty(final Context context)
    {
        return PropertyUtils.getInstance().getProperty(context);
    }

	@Deprecated
	public static Uri getFileUri(Context context, File file)
    {
        return UriUtils.getFileUri(context, file);
    }

	@Deprecated
	public static void removeShared(final Context context, final String key)
    {
        ShellUtils.getInstance().removeShared(context, key);
    }

	@Deprecated
	public static void putBoolean(final Context context, final String key, final boolean def)
    {
        ShellUtils.getInstance().putBoolean(context, key, def);
    }

	@Deprecated
	public static void removeKey(final String key)
    {
        ShellUtils.getInstance().removeKey(key);
    }

	@Deprecated
	public static void openApp(final Context context, final String pkgName)
    {
        ShellUtils.getInstance().openApp(context, pkgName);
    }

    /**
     * Returns -2 when no status was ever stored under "DBTCertificationInfo".
     */
    public static int getCertificationStatus() {
        return getInt("DBTCertificationInfo",-2);
    }

    public static void setCertificationStatus(int value){
        putInt("DBTCertificationInfo",value);
    }


    /**
     * Returns the AppConfig.enabled switch, not a property of the build.
     */
    public static boolean isDebugBuild()
    {
        return AppConfig.enabled;
    }

    public static void setAppDebugLevel(int debug)
    {
        logDebug("COM-UserAppHelper", "setAppDebugStatic---debug:" + debug);
        putInt("COM-game-debug", debug);
    }

	/**
	 * Level 1 returns the stored "COM-game-debug" value unchanged. Level 3 returns 1 only when
	 * that value is 1 and Logger shows logs, and any other level gives 0. For example, a stored
	 * value of 2 gives 2 for level 1 and 0 for level 3.
	 */
	public static int getDebugLevel(int debugLevel)
	{
		int result = 0;
		if(debugLevel == AppConfig.DEBUG_LEVEL_SIMPLE)
		{
			result = getInt("COM-game-debug", 0);
		}
		else if(debugLevel == AppConfig.DEBUG_LEVEL_MIDDLE)
		{
			if(getInt("COM-game-debug", 0) == 1)
			{
				if(Logger.isShowLog())
				{
					result = 1;
				}
			}
		}
		logDebug("COM-UserAppHelper", "getAppDebugStatic---debugLevel:" + debugLevel + ",result:" + result);
		return result;
	}


    @Deprecated
    public static void logInfo(String content)
    {
        Logger.LogD("COM-UserAppHelper", content);
    }

    @Deprecated
    public static void logError(String content)
    {
        Logger.LogE("COM-UserAppHelper", content);
    }

    @Deprecated
    public static void logDebug(String tag, String content)
    {
        Logger.LogD(tag, content);
    }

    @Deprecated
    public static void setLogEnabled(boolean enabled)
    {
        DisplayUtils.setLogEnabled(enabled);
    }

    @Deprecated
    public static boolean isLogEnabled()
    {
        return Logger.isShowLog();
    }


    @Deprecated
    public static void setDebugMode(boolean debugMode)
    {
        Analytics.setDebugMode(debugMode);
    }

    @Deprecated
    public static void removeTaskData(String key)
    {
        TaskStore.getInstance().removeTask(key);
    }

    @Deprecated
    public static void dispatchIntent(Intent intent)
    {
        TaskStore.getInstance().handleIntent(intent);
    }

    @Deprecated
    public static Map<String, Object> getMap(String string)
    {
        return TaskStore.getInstance().getMap(string);
    }

    @Deprecated
    public static String getUserInfo()
    {
        return TaskStore.getInstance().getUser();
    }

    @Deprecated
    public static boolean isFirstRun() {
        return ActivityStack.getInstance(getApplication()).isStarted();
    }


    @Deprecated
    public static ExecutorService getExecutor()
    {
        return ThreadPool.getInstance(getAppTypeName()).getExecutor();
    }

    @Deprecated
    public static List<Activity> getActivities()
    {
        return ActivityStack.getInstance(getApplication()).getActivities();
    }

    @Deprecated
    public static Activity getTopActivity()
    {
        return ActivityStack.getInstance(getApplication()).getTopActivity();
    }

    @Deprecated
    public static long getAvailableMemory()
    {
        return MemoryUtils.getInstance().getAvailableMemory(getApplication());
    }

    @Deprecated
    public static void reportError(String content)
    {
        OnlineConfig.reportError(getApplication(), content);
    }

    /**
     * Set when the app sends the user to another app, such as a store, and cleared before it does.
     */
    private static boolean externalJump = false;

    /**
     * Returns the Application, unlike getContext, which returns the last context passed to
     * onStart.
     */
    public static Context getAppContext()
    {
        return getApplication();
    }

    /**
     * The APP_ID constant of the manifest.
     */
    public static String getAppId()
    {
        // Returns "" when the constant is absent.
        return ConstantReader.getAdsContantValueString("APP_ID", "");
    }

    public static String getAppPackageName(Context context)
    {
        return context.getPackageName();
    }

    public static AppType getAppType()
    {
        return AppConfig.appType;
    }

    /**
     * These two methods are non-deprecated names for getString and saveString, and they use the
     * same preference store.
     */
    public static String getPrefString(String key, String defaultValue)
    {
        return getString(key, defaultValue);
    }

    public static void setPrefString(String key, String value)
    {
        saveString(key, value);
    }

    /**
     * "" when the package cannot be read.
     */
    public static String getVersionName(Context context)
    {
        try
        {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // A package with a null versionName also yields "".
            return versionName == null ? "" : versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return "";
        }
    }

    public static void setExternalJumpFlag(boolean jump)
    {
        externalJump = jump;
    }

    /**
     * Logged always; shown as a toast in a debug build.
     */
    public static void showDebugMessage(String message)
    {
        logDebug("COM-UserAppHelper", message);
        if (isDebugBuild())
        {
            ToastHelper.getInstance().showToast(getApplication(), message, false);
        }
    }

    /**
     * Uses the platform's OK string as the button label and passes null for the other two
     * arguments; context must be non-null because getString is called on it.
     */
    public static void showAlertDialog(Context context, String title, String message)
    {
        FileStore.getInstance().showAlertDialog(context, title, message, context.getString(android.R.string.ok), null, null);
    }


}
