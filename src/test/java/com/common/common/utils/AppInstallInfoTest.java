/*
 * Checks AppInstallInfo, which reports install version, first launch, install and update times,
 * installed packages and folder sizes from the package manager and stored preferences. setUp
 * clears the static first-launch cache and sets this package's version name and times so each test
 * reads known values. The app type is static and switches how the install version is chosen, so
 * tearDown puts the game type back.
 */
package com.common.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;

import com.common.common.AppHelper;
import com.common.common.AppType;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.TestHost;

@RunWith(RobolectricTestRunner.class)
public class AppInstallInfoTest {
    private Application app;
    private AppInstallInfo info;

    @Before
    public void setUp() {
        // Clears the cached first-launch value by reflection before start so each test reads it
        // afresh.
        TestHost.setStatic(AppInstallInfo.class, "cachedFirstLaunch", null);
        app = TestHost.start();
        // Edits the package info the shadow package manager returns, so the getters below see
        // version 2.0 and times 1000 and 5000.
        PackageInfo own = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        own.versionName = "2.0";
        own.firstInstallTime = 1000L;
        own.lastUpdateTime = 5000L;
        info = AppInstallInfo.getInstance();
    }

    @After
    public void tearDown() {
        // Restores the game app type, which otherTypeKeepsTheFirstVersionItSaw changes for every
        // later test.
        AppHelper.setAppType(AppType.C_GAME_APP);
    }

    @Test
    public void installFacts() {
        assertEquals("2.0", info.getInstallVersion(app));
        assertTrue(info.isInstallVersionCurrent(app));
        assertTrue(info.isFirstLaunch(app));
        assertEquals(1000L, info.getFirstInstallTime(app));
        assertEquals(5000L, info.getLastUpdateTime(app));
        assertTrue(info.isPackageInstalled(app, app.getPackageName()));
        assertFalse(info.isPackageInstalled(app, "com.sina.weibo"));

        assertFalse(info.isWeiboSdkInstalled(app));
        // A null context gives false.
        assertFalse(info.isWeiboSdkInstalled(null));
        ResolveInfo weibo = new ResolveInfo();
        weibo.serviceInfo = new ServiceInfo();
        weibo.serviceInfo.packageName = "com.sina.weibog3";
        // Registers a service for the SDK identity action in that package; once it resolves, the
        // check turns true.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent("com.sina.weibo.action.sdkidentity").setPackage("com.sina.weibog3").addCategory(Intent.CATEGORY_DEFAULT), weibo);
        assertTrue(info.isWeiboSdkInstalled(app));
    }

    @Test
    public void storageSizeCountsTheFilesOfItsSubfolders() throws Exception {
        File root = new File(app.getCacheDir(), "storage");
        // A folder that does not exist counts as 0 bytes.
        assertEquals("no such folder", 0, info.getStorageSize(app, root));
        File nested = new File(root, "a/b");
        assertTrue(nested.mkdirs());
        Files.write(new File(root, "top.bin").toPath(), new byte[1500]);
        Files.write(new File(nested, "deep.bin").toPath(), new byte[2500]);
        // Files in subfolders count too: 1500 at the top plus 2500 two levels down is 4000.
        assertEquals(4000, info.getStorageSize(app, root));
    }

    @Test
    public void firstLaunchIsReadOnceAndKeptForTheProcess() {
        assertTrue(info.isFirstLaunch(app));
        // The second call returns the cached value from the first.
        assertTrue("cached for this process", info.isFirstLaunch(app));
        TestHost.setStatic(AppInstallInfo.class, "cachedFirstLaunch", null);
        // With the cache cleared, the next read reports false, as the first read has already been
        // recorded.
        assertFalse("the next process", info.isFirstLaunch(app));
    }

    @Test
    public void gameAppTakesItsInstallVersionFromTheUserOnceItHasPlayed() {
        // A nonzero first play time makes the saved user install version win over the package
        // version.
        AppHelper.putInt("user_firstPlayTime", 1700000000);
        AppHelper.saveString("user_installVersion", "1.5");
        assertEquals("1.5", info.getInstallVersion(app));
        assertFalse(info.isInstallVersionCurrent(app));
        AppHelper.putInt("user_firstPlayTime", 0);
        // With first play time 0 the package's own version is used.
        assertEquals("not played yet", "2.0", info.getInstallVersion(app));
        // A null context gives an empty string.
        assertEquals("", info.getInstallVersion(null));
    }

    @Test
    public void otherAppTypeKeepsTheFirstVersionItSaw() {
        AppHelper.setAppType(AppType.C_NORMAL_APP);
        assertEquals("2.0", info.getInstallVersion(app));
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "2.1";
        // The first version seen, 2.0, stays after the package moves to 2.1, so the install
        // version no longer matches the current one.
        assertEquals("2.0", info.getInstallVersion(app));
        assertFalse(info.isInstallVersionCurrent(app));
    }
}
