/*
 * Answers device and package questions through one shared instance: the version of an APK on disk,
 * whether a package is installed (asked of AppInstallInfo), and free memory from ActivityManager.
 */
package com.common.common.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;

import java.io.File;

public class MemoryUtils {
    private static final MemoryUtils instance = new MemoryUtils();

    public static MemoryUtils getInstance() {
        return instance;
    }

    /**
     * The version code inside an APK file, or 0 when it cannot be read.
     */
    public int getApkVersion(Context context, File apkFile) {
        // Flags 0 asks for no extra sections. The call returns null for a missing file or one that
        // is not a parsable APK, which the next line turns into 0.
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkFile.getPath(), 0);
        return info == null ? 0 : info.versionCode;
    }

    public boolean isAppInstalled(Context context, String packageName) {
        return AppInstallInfo.getInstance().isPackageInstalled(context, packageName);
    }

    /**
     * Free memory of the device in bytes.
     */
    public long getAvailableMemory(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // getMemoryInfo fills the given object in place, so availMem is read only after this call.
        manager.getMemoryInfo(info);
        return info.availMem;
    }
}
