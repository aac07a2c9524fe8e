/*
 * Answers questions about this app's own installation and about other installed packages, mostly
 * by asking PackageManager through the given context. Install-version and first-launch answers
 * come from stored preferences instead. getInstallVersion stores the running version the first
 * time it finds none saved, except for the game app type, and isInstallVersionCurrent compares
 * that saved value with the running version. isFirstLaunch reads a stored flag once, writes it
 * back as false and keeps its first answer in a static field for the rest of the process.
 */
package com.common.common.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.common.common.AppHelper;
import com.common.common.AppType;

import java.io.File;
import java.util.List;

public class AppInstallInfo {
    private static AppInstallInfo instance;
    private static String PREFS_NAME = "AppLaunchPref";
    private static String firstLaunchKey = "FirstLaunch";
    /**
     * Null until isFirstLaunch first runs; after that it holds the first answer, so later calls
     * never read preferences again even though the stored flag is by then false.
     */
    private static Boolean cachedFirstLaunch = null;
    private AppInstallInfo() {}

    private static final String[] WEIBO_PACKAGES = {"com.sina.weibo", "com.sina.weibog3"};

    /**
     * Creates the shared instance on the first call and returns that same instance afterwards.
     */
    public static AppInstallInfo getInstance() {
        if(instance == null) {
            instance = new AppInstallInfo();
        }
        return instance;
    }

    public long getLastUpdateTime(Context context) {
        // Stays 0 when the package lookup throws, so callers get 0 instead of the millisecond
        // timestamp of the last install or update.
        long lastWrittenTime=0;
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            lastWrittenTime=packageInfo.lastUpdateTime;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lastWrittenTime;
    }

    /**
     * Adds up the byte lengths of every file under root, recursing into folders; a folder whose
     * listing is null adds 0. Example: a folder with files of 100 and 250 bytes and one empty
     * subfolder gives 350. The context is only passed down the recursion.
     */
    public int getStorageSize(Context context,File root) {
        if (root.isFile()) {
            return (int) root.length();
        }
        int size = 0;
        File[] files = root.listFiles();
        if (files != null) {
            for (File file : files) {
                size += getStorageSize(context, file);
            }
        }
        return size;
    }

    public String getInstallVersion (Context context) {
        String installVersion = "";

        // A null context gives "".
        if( null == context )
            return installVersion;
            // For the game app type the saved version is read but never written here. Before a
            // first play time is stored (value 0) the running version name is returned; after
            // that, whatever is saved under user_installVersion is returned, which may be "".
            if(AppType.C_GAME_APP.equals(AppHelper.getAppType())){
                if(UserPrefs.getInstance(context).getInt("user_firstPlayTime", 0) == 0){
                    installVersion = AppHelper.getVersionName(context);
                }else {
                    installVersion = UserPrefs.getInstance(context).getString("user_installVersion", "");
                }
                return installVersion;
            }
            // Other app types save the running version on the first call that finds nothing
            // stored, so later calls keep returning that first version even after an upgrade.
            String appVersion = AppHelper.getVersionName(context);
            String savedVersion = AppHelper.getPrefString("user_installVersion", "");
            if (TextUtils.isEmpty(savedVersion)) {
                AppHelper.setPrefString("user_installVersion", appVersion);
            } else {
                appVersion = savedVersion;
            }
            return appVersion;
    }

    /* 判断是否已安装它指定的app */
    public boolean isPackageInstalled(Context context, String packageName) {
       // Any lookup that does not throw NameNotFoundException counts as installed.
       boolean isInstalled = true;
      PackageManager packageManager = context.getPackageManager();
      try {
       packageManager.getPackageInfo(packageName, 0);
      } catch (PackageManager.NameNotFoundException e) {
        e.printStackTrace();

    isInstalled = false;
   }
  return isInstalled;
 }

/* 获取首次安装时间 */
    public long getFirstInstallTime(Context context) {
        // Same lookup as getLastUpdateTime, but it reads the first-install timestamp and stays 0
        // on failure.
        long firstInstallTime=0;
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            firstInstallTime=packageInfo.firstInstallTime;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return firstInstallTime;
    }

    /**
     * 判断第三方 Weibo SDK 是否安装
     */
    public boolean isWeiboSdkInstalled(Context context) {
        if (context == null) {
            return false;
        }
        // A package counts only if it exposes a service that answers the sdkidentity action in the
        // default category; the first package that resolves ends the loop with true.
        for (String pkg : WEIBO_PACKAGES) {
            Intent intent = new Intent("com.sina.weibo.action.sdkidentity");
            intent.setPackage(pkg);
            intent.addCategory("android.intent.category.DEFAULT");
            List<ResolveInfo> infos = context.getPackageManager().queryIntentServices(intent, 0);
            boolean result = infos != null && !infos.isEmpty();
            if (result) {
                return true;
            }
      }
      return false;
    }

    public boolean isInstallVersionCurrent(Context context) {
        String installVersion = null;
        String appVersion = null;
        if( null != context ) {
            installVersion = getInstallVersion(context);

                    appVersion = AppHelper.getVersionName(context);

        }

        // True only when a non-empty saved install version equals the running version name.
        // Example: saved 1.2.0 with running 1.2.0 gives true, and saved 1.1.0 with running 1.2.0
        // gives false. A null context gives false, and a call may store the install version
        // through getInstallVersion.
        return ( installVersion != null && installVersion.length() > 0 && installVersion.equals(appVersion)) ;
    }

    // 首次调用时读取并清除首次启动标记，之后返回缓存结果
    public boolean isFirstLaunch(Context context) {
        if (cachedFirstLaunch == null) {
            // The default true makes a missing key count as a first launch; writing false right
            // after the read makes every later process see false.
            cachedFirstLaunch = SharedPreferencesUtil.getInstance().getBooleanWithTag(
                    PREFS_NAME, firstLaunchKey, true);
            if (cachedFirstLaunch) {
                SharedPreferencesUtil.getInstance().setBooleanWithTag(
                        PREFS_NAME, firstLaunchKey, false);
            }
        }

        return cachedFirstLaunch;
    }
}
