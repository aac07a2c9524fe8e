/*
 * Acts as the single process-wide dispatcher between the app and the per-format ad controllers. It
 * initializes ad network SDKs and creates one controller per ad slot on the slot's first init
 * call. After that it forwards load, readiness, show, report, lifecycle and config-reset calls to
 * those controllers. Interstitials, game-play interstitials, main videos and custom videos each
 * have two alternative controller fields, and every call picks one of them from a request rule
 * read fresh from AdsConfigManager, so the rule must not change between init and later calls. All
 * banners share one container view, and each show empties it and re-adds the chosen banner with
 * new layout rules.
 */
package com.jh.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.common.common.AppHelper;
import com.common.common.OnlineConfig;
import com.common.common.utils.DeviceScreenInfo;
import com.jh.adapters.DAUAdsApp;
import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUAdzBaseConfig;
import com.jh.config.DAUBannerConfig;
import com.jh.config.DAUBiddingConfig;
import com.jh.config.DAUIconConfig;
import com.jh.config.DAUInterstitialConfig;
import com.jh.config.DAUSplashConfig;
import com.jh.config.DAUVideoConfig;
import com.jh.configmanager.ConfigConstants;
import com.jh.controllers.DAUBannerController;
import com.jh.controllers.DAUClusterInterstitialController;
import com.jh.controllers.DAUClusterVideoController;
import com.jh.controllers.DAUCollaspBannerController;
import com.jh.controllers.DAUExploratoryInterstitialController;
import com.jh.controllers.DAUExploratoryVideoController;
import com.jh.controllers.DAUHotSplashController;
import com.jh.controllers.DAUIconController;
import com.jh.controllers.DAUInterstitialController;
import com.jh.controllers.DAUSplashController;
import com.jh.controllers.DAUVideoController;
import com.jh.listenser.CollaspBannerShowListener;
import com.jh.listenser.DAUBannerListener;
import com.jh.listenser.DAUIconListener;
import com.jh.listenser.DAUInterstitialListener;
import com.jh.listenser.DAUSplashListener;
import com.jh.listenser.DAUVideoListener;
import com.jh.sdk.AdsConfigManager;
import com.jh.utils.AdsNetControllerUtils;
import com.jh.utils.DAULogger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Each public call null-checks the controller field it needs; a null field means the matching init
 * method has not created that controller yet, and the call then only logs, returns false, or does
 * nothing.
 */
public class AdsManagerImpl extends AdsManager {
    /**
     * volatile, so the double-checked locking in getInstance never hands another thread a
     * reference to a partly constructed instance.
     */
    private static volatile AdsManagerImpl instance;
    /**
     * Single main interstitial; for each call, isInterCluster decides whether this field or
     * clusterInterstitialController is used.
     */
    DAUInterstitialController interstitialController;
    /**
     * Cluster alternative to interstitialController, used when the interstitial rule equals 777;
     * it is created only for configs with playinters 0.
     */
    DAUClusterInterstitialController clusterInterstitialController;
    /**
     * Built by initExploratoryVideo from a list of configs; its initial load is gated on the fixed
     * adz code "VIDEO8".
     */
    DAUExploratoryVideoController exploratoryVideoController;
    /**
     * Replaced on every initSplash call that gets past the config check; driven by showSplash,
     * removeSplash and the StarActPause/StarActResume pair.
     */
    DAUSplashController splashController;
    /**
     * Created and loaded once by initAndLoadHotSplash, and never cleared, even after removeSplash.
     */
    DAUHotSplashController hotSplashController;
    /**
     * Main banner; unlike the other two banner slots it is not loaded at init and is reloaded by
     * reSetConfig only after isEnterGame is set.
     */
    DAUBannerController bannerController;
    /**
     * Single main video, paired with clusterVideoController through isVideoCluster.
     */
    DAUVideoController videoController;
    /**
     * Second video slot with no cluster alternative; reSetConfig feeds it the video config at
     * index 1.
     */
    DAUVideoController insertVideoController;
    /**
     * Single custom video, paired with customVideoClusterController through isCustomVideoCluster;
     * reSetConfig feeds it the video config at index 2.
     */
    DAUVideoController customVideoController;
    /**
     * Cluster main video, used when the video rule is 777 or 666; it is also the only source of
     * the cluster video price methods.
     */
    DAUClusterVideoController clusterVideoController;
    /**
     * Cluster custom video, used only when the custom video rule equals 777.
     */
    DAUClusterVideoController customVideoClusterController;
    /**
     * Single game-play interstitial; created only for configs with playinters 3 and selected when
     * isGameInterCluster is false.
     */
    DAUInterstitialController gamePlayInterstitialController;
    /**
     * Built from a list of interstitial configs; its initial load is gated on the fixed code
     * "INTERSTITAL8", and reSetConfig hands it null until interstitial exploration has begun.
     */
    DAUExploratoryInterstitialController exploratoryInterstitialController;
    /**
     * Cluster game-play interstitial, selected when the game interstitial rule equals 777 and
     * created only for playinters 3.
     */
    DAUClusterInterstitialController gamePlayClusterInterstitialController;
    /**
     * Icon slot, created once by initIcon; it also receives back presses, activity results and
     * orientation changes.
     */
    DAUIconController iconController;
    /**
     * Set only by loadAdsFirstinit and never reset to false; reSetConfig reloads the main banner
     * only while it is true.
     */
    private boolean isEnterGame = false;//标记是否已进入游戏
    /**
     * Top margin for top-placed banners; it keeps its default 0 unless initBanner ran in portrait
     * on a device that reports a status bar.
     */
    private int mStatusBarHeight;
    /**
     * Threshold for showBanner's bottom argument: only the amount above 10000 becomes a bottom
     * margin, e.g. bottom 10120 gives margin 120, while bottom 120 gives 0.
     */
    private final int bannerTopYLimit = 10000;
    /**
     * Set through setCollaspBannerShowListener; showCollaspBanner notifies it when no collapsible
     * banner can be shown and hands it to the controller after show.
     */
    private CollaspBannerShowListener collaspBannerShowListener;
    /**
     * Shared parent for all three banner types, set once by initBannerRootViewIfNeed; each show
     * call empties it first, so it holds at most one banner view added by this class at a time.
     */
    private ViewGroup mBannerCantiner;
    /**
     * Collapsible banner slot, built from whatever banner config its init call receives;
     * reSetConfig later feeds it the banner config at index 1, or a new "BANNER2" config.
     */
    DAUCollaspBannerController collaspBannerController;
    /**
     * Same controller type as collaspBannerController but a separate slot; reSetConfig feeds it
     * the banner config at index 2, or a new "BANNER3" config.
     */
    DAUCollaspBannerController banner3Controller;

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private AdsManagerImpl() {
    }

    /**
     * 获取类的实例，单例模式
     */
    public static AdsManager getInstance() {
        // The unsynchronized first check skips locking once the instance exists, which is the
        // common path after startup.
        if (instance == null) {
            synchronized (AdsManagerImpl.class) {
                // The second check under the lock stops two threads that both saw null from each
                // creating an instance.
                if (instance == null) {
                    instance = new AdsManagerImpl();
                }
            }
        }
        return instance;
    }

    /**
     * The body runs only while no container is set, so whichever of the three banner init methods
     * runs first fixes the container, and the parent passed to later calls is ignored.
     */
    private void initBannerRootViewIfNeed(ViewGroup parent) {
        if (mBannerCantiner == null) {
            // A caller-supplied parent is used as it is; its existing children are removed on the
            // first banner show, because clearBannerRootView calls removeAllViews.
            if (parent != null) {
                mBannerCantiner = parent;
            } else {
                // With no parent, a full-screen RelativeLayout is built and attached with
                // addContentView; this needs the AppHelper context to be an Activity, otherwise
                // the cast throws ClassCastException.
                mBannerCantiner = new RelativeLayout(AppHelper.getInstance().getContext());
                RelativeLayout.LayoutParams rldLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                ((Activity) AppHelper.getInstance().getContext()).addContentView(mBannerCantiner, rldLp);
            }
        }
    }


    /**
     * With no network it returns before touching either app map, so this call initializes neither
     * the fast apps nor the regular apps; only the regular map can still be initialized later, by
     * loadAdsFirstinit, and only when the delay flag is set.
     */
    @Override
    public void initAdsSdk(Application application) {
        DAULogger.LogDByDebug("DAUAdsManagerADV initAdsSdk");
        // 无网情况下不初始化sdk
        if (AdsNetControllerUtils.getInstance().isStopRequestWithNoNet()) {
            DAULogger.LogDByDebug("DAUAdsManagerADV initAdsSdk noNet not init SDK");
            return;
        }

        // The fast apps are initialized before the delay flag is read, so they never wait for
        // loadAdsFirstinit.
        initApp(application, DAUAdsApp.getInstance().getFastAppsMap());
        // 游戏主界面的需要初始化sdk ，进入游戏后再对这部分的渠道进行初始化
        String delayStr = OnlineConfig.getOnlineConfigParams("badplatform_initsdk_delay");
        // An empty or "0" value for badplatform_initsdk_delay means no delay and the regular apps
        // are initialized now; any other value, e.g. "1", leaves them for loadAdsFirstinit.
        if (TextUtils.isEmpty(delayStr) || "0".equals(delayStr)) {
            initApp(application, DAUAdsApp.getInstance().getAppsMap());
        }
    }


    /**
     * Marks that the game has been entered and, when the online flag asks for delayed
     * initialization, initializes the regular apps now.
     */
    @Override
    public void loadAdsFirstinit() {
        // Set before the flag check, so reSetConfig may reload the main banner from now on
        // whatever the flag holds.
        isEnterGame = true;
        // 延迟初始化的渠道在进入游戏后才进行初始化
        String delayStr = OnlineConfig.getOnlineConfigParams("badplatform_initsdk_delay");
        // This is the exact negation of the test in initAdsSdk, so for an unchanged flag value the
        // regular apps are initialized by one of the two methods and not by both.
        if (!TextUtils.isEmpty(delayStr) && !"0".equals(delayStr)) {
            initApp(AppHelper.getApplication(), DAUAdsApp.getInstance().getAppsMap());
        }

    }

    /**
     * Calls initAdsSdk on every key of the map, passing the mapped string; an empty map does
     * nothing, and a null map throws NullPointerException at entrySet.
     */
    private void initApp(Application application, HashMap<DAUAdsApp, String> appsMap) {
        DAULogger.LogDByDebug("initApp appMap : " + appsMap);
        // HashMap iteration order is unspecified, so SDKs are initialized in no guaranteed order
        // and none can rely on another being initialized first.
        Iterator<Map.Entry<DAUAdsApp, String>> iterator = appsMap.entrySet().iterator();
        Map.Entry<DAUAdsApp, String> entry;
        //遍历 初始化SDK
        while (iterator.hasNext()) {
            entry = iterator.next();
            DAUAdsApp da = entry.getKey();
            da.initAdsSdk(application, entry.getValue());
        }
    }

    /**
     * Initializes early only those networks that appear in the index-0 splash config and whose app
     * reports splashInitAdvance, using the ad id values from the config entry rather than from an
     * app map.
     */
    @Override
    public void initSplashSdk(Application application) {
        DAULogger.LogDByDebug(" initSplashSdk ");
        DAUAdzBaseConfig splashConfig = AdsConfigManager.getInstance().getSplashConfig(
                ConfigConstants.ADS_TYPE_SPLASH, 0);

        // 根据主配置初始化渠道
        HashMap<Integer, DAUAdsApp> mController = DAUAdsApp.getInstance().getAllApps();
        // Nothing happens when the app registry, the splash config or its distribution list is
        // null.
        if (mController != null && splashConfig != null && splashConfig.adPlatDistribConfigs != null) {
            for (DAUAdPlatDistribConfig adPlatDistribConfig : splashConfig.adPlatDistribConfigs) {
                int key = adPlatDistribConfig.platId;
                // Platform ids above 10000 are reduced to the app key by integer division by 100,
                // e.g. 12345 becomes 123; ids up to 10000 are looked up as they are.
                if (key > 10000) {
                    key = key / 100;
                }
                // Ids with no registered app, or with one mapped to null, are skipped without
                // logging.
                if (mController.containsKey(key)) {
                    DAUAdsApp app = mController.get(key);
                    if (app != null && app.splashInitAdvance()) {
                        app.initAdsSdk(application, adPlatDistribConfig.adIdVals);
                    }
                }
            }
        }

        // The bidding entries go through the same key reduction and filter; an app listed in both
        // lists, or several times in one, gets initAdsSdk once per entry.
        if (mController != null && splashConfig != null && splashConfig.bidPlatVirIds != null) {
            for (DAUBiddingConfig adPlatDistribConfig : splashConfig.bidPlatVirIds) {
                int key = adPlatDistribConfig.platformId;
                if (key > 10000) {
                    key = key / 100;
                }
                if (mController.containsKey(key)) {
                    DAUAdsApp app = mController.get(key);
                    if (app != null && app.splashInitAdvance()) {
                        app.initAdsSdk(application, adPlatDistribConfig.adIdVals);
                    }
                }
            }
        }


    }

    /**
     * Forwards the back press to every controller that exists, in the fixed order below; the
     * splash, hot splash, insert video and collapsible banner controllers are not included.
     */
    @Override
    public boolean onBackPressed() {
        if (bannerController != null) {
            bannerController.onBackPressed();
        }
        if (interstitialController != null) {
            interstitialController.onBackPressed();
        }
        if (clusterInterstitialController != null) {
            clusterInterstitialController.onBackPressed();
        }
        if (gamePlayInterstitialController != null) {
            gamePlayInterstitialController.onBackPressed();
        }
        if (exploratoryInterstitialController != null) {
            exploratoryInterstitialController.onBackPressed();
        }
        if (gamePlayClusterInterstitialController != null) {
            gamePlayClusterInterstitialController.onBackPressed();
        }
        if (videoController != null) {
            videoController.onBackPressed();
        }
        if (clusterVideoController != null) {
            clusterVideoController.onBackPressed();
        }
        if (customVideoController != null) {
            customVideoController.onBackPressed();
        }
        if (customVideoClusterController != null) {
            customVideoClusterController.onBackPressed();
        }
        if (iconController != null) {
            iconController.onBackPressed();
        }
        if (exploratoryVideoController != null) {
            exploratoryVideoController.onBackPressed();
        }
        // false is returned in every case, so callers cannot tell from the result whether any ad
        // handled the back press.
        return false;
    }

    /**
     * Passes the same three arguments to every existing interstitial, video and icon controller in
     * the order below; banners, splashes and the insert video controller do not receive them.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (interstitialController != null) {
            interstitialController.onActivityResult(requestCode, resultCode, intent);
        }
        if (clusterInterstitialController != null) {
            clusterInterstitialController.onActivityResult(requestCode, resultCode, intent);
        }
        if (gamePlayInterstitialController != null) {
            gamePlayInterstitialController.onActivityResult(requestCode, resultCode, intent);
        }
        if (gamePlayClusterInterstitialController != null) {
            gamePlayClusterInterstitialController.onActivityResult(requestCode, resultCode, intent);
        }
        if (exploratoryInterstitialController != null) {
            exploratoryInterstitialController.onActivityResult(requestCode, resultCode, intent);
        }
        if (videoController != null) {
            videoController.onActivityResult(requestCode, resultCode, intent);
        }
        if (clusterVideoController != null) {
            clusterVideoController.onActivityResult(requestCode, resultCode, intent);
        }
        if (customVideoController != null) {
            customVideoController.onActivityResult(requestCode, resultCode, intent);
        }
        if (exploratoryVideoController != null) {
            exploratoryVideoController.onActivityResult(requestCode, resultCode, intent);
        }
        if (customVideoClusterController != null) {
            customVideoClusterController.onActivityResult(requestCode, resultCode, intent);
        }
        if (iconController != null) {
            iconController.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Pause and resume of the launch activity reach only the cold splash controller; the hot
     * splash and all other slots are handled by pause and resume instead.
     */
    @Override
    public void StarActPause() {
        if (splashController != null) {
            splashController.pause();
        }
    }

    @Override
    public void StarActResume() {
        if (splashController != null) {
            splashController.resume();
        }
    }


    /**
     * Only the orientation value is forwarded, and only to the exploratory interstitial and icon
     * controllers.
     */
    @Override
    public void onConfigurationChanged(Context context, Configuration configuration) {
        DAULogger.LogDByDebug(" onConfigurationChanged " + configuration.orientation);
        if (exploratoryInterstitialController != null) {
            exploratoryInterstitialController.onConfigChanged(configuration.orientation);
        }
        if (iconController != null) {
            iconController.onConfigChanged(configuration.orientation);
        }
    }

    /**
     * Pauses eleven controllers: banner, all five interstitial fields and all five video fields
     * except insert video; the splash, hot splash, icon, insert video and both collapsible banner
     * controllers are left running.
     */
    @Override
    public void pause(Context context) {
        if (bannerController != null) {
            bannerController.pause();
        }
        if (interstitialController != null) {
            interstitialController.pause();
        }
        if (clusterInterstitialController != null) {
            clusterInterstitialController.pause();
        }
        if (gamePlayInterstitialController != null) {
            gamePlayInterstitialController.pause();
        }
        if (gamePlayClusterInterstitialController != null) {
            gamePlayClusterInterstitialController.pause();
        }
        if (exploratoryInterstitialController != null) {
            exploratoryInterstitialController.pause();
        }
        if (clusterVideoController != null) {
            clusterVideoController.pause();
        }
        if (videoController != null) {
            videoController.pause();
        }
        if (exploratoryVideoController != null) {
            exploratoryVideoController.pause();
        }
        if (customVideoController != null) {
            customVideoController.pause();
        }
        if (customVideoClusterController != null) {
            customVideoClusterController.pause();
        }
    }

    /**
     * Resumes the same eleven controllers that pause handles; the order differs only in where the
     * exploratory interstitial and game-play cluster interstitial fall.
     */
    @Override
    public void resume(Context context) {
        if (bannerController != null) {
            bannerController.resume();
        }
        if (interstitialController != null) {
            interstitialController.resume();
        }
        if (clusterInterstitialController != null) {
            clusterInterstitialController.resume();
        }
        if (gamePlayInterstitialController != null) {
            gamePlayInterstitialController.resume();
        }
        if (exploratoryInterstitialController != null) {
            exploratoryInterstitialController.resume();
        }
        if (gamePlayClusterInterstitialController != null) {
            gamePlayClusterInterstitialController.resume();
        }
        if (clusterVideoController != null) {
            clusterVideoController.resume();
        }
        if (videoController != null) {
            videoController.resume();
        }
        if (exploratoryVideoController != null) {
            exploratoryVideoController.resume();
        }
        if (customVideoController != null) {
            customVideoController.resume();
        }
        if (customVideoClusterController != null) {
            customVideoClusterController.resume();
        }
    }

    /**
     * Only the main banner reacts, and it is closed rather than paused, which is the same call
     * hiddenBanner makes.
     */
    @Override
    public void stop(Context context) {
        if (bannerController != null) {
            bannerController.close();
        }
    }

    /**
     * Creates the main banner controller once and records the status bar height used to offset
     * top-placed banners.
     */
    @Override
    public void initBanner(DAUBannerConfig bannerConfig, Context ctx,
                           DAUBannerListener adsListener, ViewGroup bannerCantiner) {
        DAULogger.LogE("initBanner");
        // Runs before the duplicate check, so the container is settled even on a repeated call,
        // though only the first banner init call that finds no container actually sets it.
        initBannerRootViewIfNeed(bannerCantiner);
        // A repeat call returns here, keeping the first controller together with its config and
        // listener.
        if (bannerController != null) {
            return;
        }
        // No load is started here, unlike the collapsible banner and banner3; the main banner
        // loads through loadBanner, or through reSetConfig once isEnterGame is set.
        bannerController = new DAUBannerController(bannerConfig, ctx, adsListener);

        // 获取状态栏高度
        Configuration cf = ctx.getResources().getConfiguration();
        // The height is stored only for a portrait start with a status bar; otherwise
        // mStatusBarHeight keeps its previous value, 0 by default, and top banners get no top
        // margin.
        if (DeviceScreenInfo.getInstance(ctx).hasStatusBar && cf.orientation == Configuration.ORIENTATION_PORTRAIT) {
            mStatusBarHeight = OnlineConfig.getStatusBarHeight(ctx);
        }
    }

    /**
     * Same creation steps as initBanner, but a new controller may load at once, and no status bar
     * height is read.
     */
    @Override
    public void initCollaspBanner(DAUBannerConfig bannerConfig, Context ctx,
                                  DAUBannerListener adsListener, ViewGroup bannerCantiner) {
        DAULogger.LogE("initCollaspBanner");
        initBannerRootViewIfNeed(bannerCantiner);
        if (collaspBannerController != null) {
            return;
        }
        collaspBannerController = new DAUCollaspBannerController(bannerConfig, ctx, adsListener);
        // Loading starts only when AdsConfigManager allows requests for this adz code and the
        // controller's own isRequestAds returns false.
        if (AdsConfigManager.getInstance().isRequestAds(bannerConfig.adzCode)
                && !collaspBannerController.isRequestAds()) {
            collaspBannerController.load();
        }
    }

    /**
     * Mirrors initCollaspBanner with a separate DAUCollaspBannerController held in
     * banner3Controller, under the same load gate.
     */
    @Override
    public void initBanner3(DAUBannerConfig bannerConfig, Context ctx,
                            DAUBannerListener adsListener, ViewGroup bannerCantiner) {
        DAULogger.LogE("initBanner3");
        initBannerRootViewIfNeed(bannerCantiner);
        if (banner3Controller != null) {
            return;
        }
        banner3Controller = new DAUCollaspBannerController(bannerConfig, ctx, adsListener);
        if (AdsConfigManager.getInstance().isRequestAds(bannerConfig.adzCode)
                && !banner3Controller.isRequestAds()) {
            banner3Controller.load();
        }
    }

    /**
     * Places the main banner in the shared container; position 1 means bottom with an optional
     * margin, 2 means top below the status bar, and any other value means bottom with no margin.
     */
    @Override
    public void showBanner(int position, boolean isShow, int bottom) {
        // UP_OFFSET is the position code 2 for a top banner.
        final int UP_OFFSET = 2;
        int margin = 0;
        // Only the part of bottom above bannerTopYLimit becomes a margin, and only position 1 uses
        // it: bottom 10080 gives an 80-pixel margin, while bottom 80 gives none.
        if (bottom > bannerTopYLimit) {
            margin = bottom - bannerTopYLimit;
        }
        // Checked after the margin is computed but before any view is touched, so calling this
        // without initBanner leaves the container unchanged.
        if (bannerController == null) {
            DAULogger.LogE("No init Banner");
            return;
        }
        // 每次展示都新建一个布局参数放在新的位置
        clearBannerRootView();
        // Both clearing steps are needed before addView: the container drops any other banner, and
        // the ad view leaves whatever parent still holds it, because addView throws
        // IllegalStateException for a child that already has a parent.
        clearBannerAdView(bannerController.getAdView());

        RelativeLayout.LayoutParams bannerParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Position 1: bottom-aligned with the computed margin, e.g. showBanner(1, true, 10050)
        // leaves a 50-pixel gap under the banner.
        if (position == 1) {
            bannerParams.setMargins(0, 0, 0, margin);
            // -1 equals RelativeLayout.TRUE, the value that switches a verb rule such as
            // ALIGN_PARENT_BOTTOM on.
            bannerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
            bannerParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        } else if (position == UP_OFFSET) {
            // Top placement is pushed down by the stored status bar height, which is 0 in
            // landscape or without a status bar.
            bannerParams.setMargins(0, mStatusBarHeight, 0, 0);
            bannerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
            bannerParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        } else {
            // Any other position, such as 0 or 3, is bottom-aligned with no margin, even when
            // bottom is above the threshold.
            bannerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
            bannerParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        }

        // show receives isShow before the view is attached, while the other two banner types call
        // show only after attaching.
        bannerController.show(isShow);
        // Without a container the controller is still told to show, but its view never enters the
        // view hierarchy.
        if (mBannerCantiner != null) {
            mBannerCantiner.addView(bannerController.getAdView(), bannerParams);
        }


    }

    /**
     * Only stores the listener; it reaches the controller on the next showCollaspBanner call that
     * finds a controller.
     */
    @Override
    public void setCollaspBannerShowListener(final CollaspBannerShowListener listener) {
        collaspBannerShowListener = listener;
    }

    /**
     * Unlike showBanner, bottom is used as the margin directly with no 10000 threshold, and only
     * the last decimal digit of position selects the placement.
     */
    @Override
    public void showCollaspBanner(int position, boolean isShow, int bottom) {
        int UP_OFFSET = 2;
        // Without a controller, the listener, if one is set, gets onCollaspBannerResult before the
        // method returns, and the container is left untouched.
        if (collaspBannerController == null) {
            DAULogger.LogE("No init Collasp Banner");
            if (collaspBannerShowListener != null) {
                collaspBannerShowListener.onCollaspBannerResult();
            }
            return;
        }
        clearBannerRootView();
        clearBannerAdView(collaspBannerController.getAdView());

        RelativeLayout.LayoutParams bannerParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        // position % 10 keeps the last digit: 21 and 1 mean bottom with margin, 12 and 2 mean top,
        // and 30 falls to the plain bottom placement; negative positions such as -1 give -1 and
        // also fall to the default.
        int p = position % 10;
        if (p == 1) {
            // bottom becomes the margin as passed, e.g. 120 gives a 120-pixel gap below the
            // banner.
            bannerParams.setMargins(0, 0, 0, bottom);
            bannerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
            bannerParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        } else if (p == UP_OFFSET) {
            bannerParams.setMargins(0, mStatusBarHeight, 0, 0);
            bannerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
            bannerParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        } else {
            bannerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
            bannerParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        }
        // The view is added only when the container exists and the controller has an ad view;
        // otherwise the listener is told the result, and the method still goes on to call show.
        if (mBannerCantiner != null && collaspBannerController != null && collaspBannerController.getAdView() != null) {
            mBannerCantiner.addView(collaspBannerController.getAdView(), bannerParams);
        } else {
            DAULogger.LogE("No init CollaspBanner adview");
            if (collaspBannerShowListener != null) {
                collaspBannerShowListener.onCollaspBannerResult();
            }
        }
        // Reached with a non-null controller, so show runs even when no view was attached; the
        // listener is passed to the controller after show, and only if one has been set.
        if (collaspBannerController != null) {
            DAULogger.LogE("showCollaspBanner ");
            collaspBannerController.show();
            if (collaspBannerShowListener != null) {
                collaspBannerController.setCollaspBannerShowListener(collaspBannerShowListener);
            }
        } else {
            DAULogger.LogE("No init CollaspBanner");
            if (collaspBannerShowListener != null) {
                collaspBannerShowListener.onCollaspBannerResult();
            }
        }
    }

    /**
     * Uses the same placement rules as showCollaspBanner, but no listener is involved and a
     * missing controller only logs.
     */
    @Override
    public void showBanner3(int position, boolean isShow, int bottom) {
        if (banner3Controller == null) {
            DAULogger.LogE("No init Banner3");
            return;
        }
        clearBannerRootView();
        clearBannerAdView(banner3Controller.getAdView());

        RelativeLayout.LayoutParams bannerParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        // The last digit picks the placement, e.g. position 11 gives p 1, a bottom-aligned banner
        // with bottom as its margin.
        int p = position % 10;
        final int UP_OFFSET = 2;
        if (p == 1) {
            bannerParams.setMargins(0, 0, 0, bottom);
            bannerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
            bannerParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        } else if (p == UP_OFFSET) {
            bannerParams.setMargins(0, mStatusBarHeight, 0, 0);
            bannerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
            bannerParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        } else {
            bannerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
            bannerParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        }
        // Without a container or an ad view nothing is attached, yet show is still called below.
        if (mBannerCantiner != null && banner3Controller != null && banner3Controller.getAdView() != null) {
            mBannerCantiner.addView(banner3Controller.getAdView(), bannerParams);
        } else {
            DAULogger.LogE("No init Banner3 adview");
        }

        if (banner3Controller != null) {
            DAULogger.LogE("showBanner3 ");
            banner3Controller.show();
        } else {
            DAULogger.LogE("No init Banner3");
        }
    }

    /**
     * Closes the main banner, as stop does; the collapsible banner and banner3 are hidden through
     * hideBanner instead, and none of the three hide methods removes views from the container.
     */
    @Override
    public void hiddenBanner() {
        if (bannerController != null) {
            bannerController.close();
        }

    }

    /**
     * Asks the banner3 controller to hide its banner; a missing controller is passed over
     * silently.
     */
    @Override
    public void hiddenBanner3() {
        if (banner3Controller != null) {
            banner3Controller.hideBanner();
        }
    }

    @Override
    public void hiddenCollaspBanner() {
        if (collaspBannerController != null) {
            collaspBannerController.hideBanner();
        }
    }

    /**
     * Creates the controller for the current interstitial mode once; the mode is read here and
     * again on every later call, so if the rule changes in between, later calls use the other
     * field, which may still be null.
     */
    @Override
    public void initInterstitial(DAUInterstitialConfig config, Context ctx,
                                 DAUInterstitialListener adsListener) {

        // In cluster mode only clusterInterstitialController is checked, so a single-mode
        // controller created earlier does not block creating the cluster one.
        if (isInterCluster()) {
            if (clusterInterstitialController != null) {
                return;
            }
            // Only configs with playinters 0 create a controller; any other value leaves the field
            // null, so a later call with a playinters 0 config can still create it.
            if (config.playinters == 0) {
                clusterInterstitialController = new DAUClusterInterstitialController(config, ctx, adsListener);
                // Loading starts at once when AdsConfigManager allows requests for the config's
                // adz code and the new controller's isRequestAds returns false.
                if (AdsConfigManager.getInstance().isRequestAds(config.adzCode) && !clusterInterstitialController.isRequestAds()) {
                    clusterInterstitialController.load();
                }
            }
        } else {
            if (interstitialController != null) {
                return;
            }
            //只处理对应 playinters 类型的插屏
            if (config.playinters == 0) {
                interstitialController = new DAUInterstitialController(config, ctx, adsListener);
                if (AdsConfigManager.getInstance().isRequestAds(config.adzCode) && !interstitialController.isRequestAds()) {
                    interstitialController.load();
                }
            }
        }

    }

    /**
     * In cluster mode a missing controller is passed over silently; only the single-mode branch
     * logs.
     */
    @Override
    public void loadInterstitial() {

        if (isInterCluster()) {
            if (clusterInterstitialController != null) {
                clusterInterstitialController.load();
            }
        } else {
            if (interstitialController != null) {
                interstitialController.load();
            } else {
                DAULogger.LogE("No init Interstitial");
            }
        }
    }

    /**
     * Readiness comes only from isLoaded on the controller for the current mode; when that
     * controller has not been created the result is false.
     */
    @Override
    public boolean isInterstitialReady(String scenario) {

        if (isInterCluster()) {
            if (clusterInterstitialController != null) {
                return clusterInterstitialController.isLoaded();
            }
        } else {
            if (interstitialController != null) {
                return interstitialController.isLoaded();
            }
        }
        return false;

    }

    /**
     * Shows through the controller for the current mode; only the single-mode branch logs a
     * missing controller.
     */
    @Override
    public void showInterstitial(String scenario) {

        if (isInterCluster()) {
            if (clusterInterstitialController != null) {
                clusterInterstitialController.show();
            }
        } else {
            if (interstitialController != null) {
                DAULogger.LogE("showInterstitial ");
                interstitialController.show();
            } else {
                DAULogger.LogE("No init Interstitial");
            }
        }
    }

    /**
     * Passes the video request rule value on to whichever interstitial controller the current mode
     * selects, logging at debug level when it is missing.
     */
    @Override
    public void showInterstitialToVideo(double videoReqOpzRule) {
        if (isInterCluster()) {
            if (clusterInterstitialController != null) {
                clusterInterstitialController.showInterstitialToVideo(videoReqOpzRule);
            } else {
                DAULogger.LogDByDebug("mClusterIntersController null");
            }
        } else {
            if (interstitialController != null) {
                interstitialController.showInterstitialToVideo(videoReqOpzRule);
            } else {
                DAULogger.LogDByDebug("mIntersController null");
            }
        }
    }

    /**
     * The main video uses a wider cluster test than the other slots, since rule 777 or 666 selects
     * clusterVideoController; with no config filter, the first call in either mode creates a
     * controller.
     */
    @Override
    public void initVideo(DAUVideoConfig videoConfig, Context ctx,
                          DAUVideoListener videoListener) {
        // A repeat call in the same mode returns early and keeps the first controller with its
        // listener.
        if (isVideoCluster()) {
            if (clusterVideoController != null) {
                return;
            }
            clusterVideoController = new DAUClusterVideoController(videoConfig, ctx,
                    videoListener);
            if (AdsConfigManager.getInstance().isRequestAds(videoConfig.adzCode) && !clusterVideoController.isRequestAds()) {
                clusterVideoController.load();
            }
        } else {
            if (videoController != null) {
                return;
            }
            videoController = new DAUVideoController(videoConfig, ctx, videoListener);
            if (AdsConfigManager.getInstance().isRequestAds(videoConfig.adzCode) && !videoController.isRequestAds()) {
                videoController.load();
            }
        }

    }

    @Override
    public void loadVideo() {

        if (isVideoCluster()) {
            if (clusterVideoController != null) {
                clusterVideoController.load();
            }

        } else {
            if (videoController != null) {
                videoController.load();
            } else {
                DAULogger.LogE("No init Video");
            }
        }
    }

    @Override
    public boolean isVideoReady() {

        if (isVideoCluster()) {
            if (clusterVideoController != null) {
                return clusterVideoController.isLoaded();
            }
            DAULogger.LogDByDebug("mClusterVideoController isVideoReady false");
        } else {
            if (videoController != null) {
                return videoController.isLoaded();
            }
            DAULogger.LogDByDebug("mVideoController isVideoReady false");
        }
        return false;

    }

    @Override
    public void showVideo(String scenario) {

        if (isVideoCluster()) {
            if (clusterVideoController != null) {
                clusterVideoController.show();
            }
        } else {
            if (videoController != null) {
                videoController.show();
            } else {
                DAULogger.LogE("No init Video");
            }
        }
    }

    /**
     * Only the cluster video controller supplies a price; in single mode, or before initVideo has
     * created the cluster controller, the result is zero.
     */
    @Override
    public Double getClusterBestVideo1Price() {
        DAULogger.LogDByDebug(" getClusterBestVideo1Price isVideoCluster " + isVideoCluster());
        boolean isVideoCluster = isVideoCluster();
        if (isVideoCluster) {
            return clusterVideoController != null ? clusterVideoController.getBestCachePrice() : 0;
        }
        return 0.0;
    }

    /**
     * Does nothing outside cluster video mode or before initVideo has created the cluster
     * controller.
     */
    @Override
    public void intToVideoNewRequestVideoByPrice() {
        DAULogger.LogDByDebug(" intToVideoNewRequestVideoByPrice isVideoCluster " + isVideoCluster() + " mClusterVideoController " + clusterVideoController);
        boolean isVideoCluster = isVideoCluster();
        if (isVideoCluster) {
            if (clusterVideoController != null) {
                clusterVideoController.intToVideoNewRequestVideoByPrice();
            }
        }
    }

    /**
     * Stores the given rule value through saveExploratoryPrice on the cluster video controller; it
     * has no effect in single video mode.
     */
    @Override
    public void updateVideoClusterPrice(double videoReqOpzRule) {
        DAULogger.LogDByDebug(" updateVideoClusterPrice isVideoCluster " + isVideoCluster() + " mClusterVideoController " + clusterVideoController);
        boolean isVideoCluster = isVideoCluster();
        if (isVideoCluster) {
            if (clusterVideoController != null) {
                clusterVideoController.saveExploratoryPrice(videoReqOpzRule);
            }
        }
    }

    /**
     * The insert video slot has one controller type and no mode check; a repeat call keeps the
     * first controller, and the load gate is the same as for the other slots.
     */
    @Override
    public void initInsertVideo(DAUVideoConfig videoConfig, Context ctx,
                                DAUVideoListener videoListener) {
        if (insertVideoController != null) {
            return;
        }
        insertVideoController = new DAUVideoController(videoConfig, ctx, videoListener);
        if (AdsConfigManager.getInstance().isRequestAds(videoConfig.adzCode) && !insertVideoController.isRequestAds()) {
            insertVideoController.load();
        }
    }

    /**
     * Loads the insert video on demand, logging when initInsertVideo has not run yet.
     */
    @Override
    public void loadInsertVideo() {
        if (insertVideoController != null) {
            insertVideoController.load();
        } else {
            DAULogger.LogE("No init Insert Video");
        }
    }

    @Override
    public boolean isInsertVideoReady() {
        if (insertVideoController != null) {
            return insertVideoController.isLoaded();
        }
        return false;
    }

    @Override
    public void showInsertVideo() {
        if (insertVideoController != null) {
            insertVideoController.show();
        } else {
            DAULogger.LogE("No init Insert Video");
        }
    }

    /**
     * Each call that passes the check builds a new DAUSplashController and replaces the previous
     * one, since there is no duplicate guard.
     */
    @Override
    public void initSplash(ViewGroup parent, DAUSplashConfig splashConfig, Context ctx, DAUSplashListener splashListener) {

        // The empty-config failure is reported only when a listener exists; with a null listener
        // the controller is built even for a null or empty distribution list.
        if ((splashConfig.adPlatDistribConfigs == null || splashConfig.adPlatDistribConfigs.size() == 0)
                && splashListener != null) {
            splashListener.onReceiveAdFailed("服务器没有配置 splash");
            return;
        }
        // The parent and config are handed straight to the controller, and nothing is shown until
        // showSplash is called.
        splashController = new DAUSplashController(parent, splashConfig, ctx, splashListener);
    }

    /**
     * Removes both the cold and the hot splash, whichever exist; the fields keep their
     * controllers, so initAndLoadHotSplash still returns early afterwards.
     */
    @Override
    public void removeSplash(Context ctx) {
        if (splashController != null) {
            splashController.remove();
        }
        if (hotSplashController != null) {
            hotSplashController.remove();
        }
    }

    @Override
    public void showSplash() {
        if (splashController != null) {
            splashController.show();
        }
    }

    /**
     * Only the first call creates a controller, and it starts loading at once; later calls,
     * including those after removeSplash, return at the guard.
     */
    @Override
    public void initAndLoadHotSplash(final ViewGroup appContainer, final DAUSplashConfig splashConfig, Context ctx, DAUSplashListener splashListener) {
        if (hotSplashController != null) {
            return;
        }

        hotSplashController = new DAUHotSplashController(appContainer, splashConfig, ctx, splashListener);
        hotSplashController.load();
    }

    /**
     * Returns true whenever a hot splash controller exists, whether or not it has an ad ready, and
     * false only when initAndLoadHotSplash has not run.
     */
    @Override
    public boolean showHotSplash() {
        if (hotSplashController != null) {
            hotSplashController.show();
            return true;
        }
        return false;
    }

    /**
     * Reads the best cached price from the interstitial controller for the current mode, unboxing
     * the cluster value with doubleValue; 0.0 is returned when the selected controller is missing.
     */
    @Override
    public Double getBestInterstitial1Price() {
        DAULogger.LogDByDebug(" getBestInterstitial1Price isInterCluster " + isInterCluster());
        if (isInterCluster()) {
            if (clusterInterstitialController != null) {
                return clusterInterstitialController.getBestCachePrice().doubleValue();
            }
        } else {
            if (interstitialController != null) {
                return interstitialController.getBestCachePrice();
            }
        }
        return 0.0;

    }

    /**
     * Follows the initInterstitial pattern, but the mode comes from getGameInterReqOpzRule and
     * only configs with playinters 3 create a controller.
     */
    @Override
    public void initGamePlayInterstitial(DAUInterstitialConfig config, Context ctx,
                                         DAUInterstitialListener adsListener) {

        if (isGameInterCluster()) {
            if (gamePlayClusterInterstitialController != null) {
                return;
            }
            //只处理对应 playinters 类型的插屏
            if (config.playinters == 3) {
                // The cluster controller type is shared with the main interstitial; only the
                // config and the field differ.
                gamePlayClusterInterstitialController = new DAUClusterInterstitialController(config, ctx, adsListener);
                if (AdsConfigManager.getInstance().isRequestAds(config.adzCode) && !gamePlayClusterInterstitialController.isRequestAds()) {
                    gamePlayClusterInterstitialController.load();
                }
            }

        } else {
            if (gamePlayInterstitialController != null) {
                return;
            }
            //只处理对应 playinters 类型的插屏
            if (config.playinters == 3) {
                gamePlayInterstitialController = new DAUInterstitialController(config, ctx, adsListener);
                if (AdsConfigManager.getInstance().isRequestAds(config.adzCode) && !gamePlayInterstitialController.isRequestAds()) {
                    gamePlayInterstitialController.load();
                }
            }
        }


    }

    /**
     * Routes by isGameInterCluster just as init does, so a rule change after init sends the call
     * to a field that may be null.
     */
    @Override
    public void loadGamePlayInterstitial() {

        if (isGameInterCluster()) {
            if (gamePlayClusterInterstitialController != null) {
                gamePlayClusterInterstitialController.load();
            }
        } else {
            if (gamePlayInterstitialController != null) {
                gamePlayInterstitialController.load();
            } else {
                DAULogger.LogE("No init Interstitial5");
            }
        }
    }

    /**
     * Readiness comes from the controller for the current game-play mode, and false is returned
     * when it has not been created.
     */
    @Override
    public boolean isGamePlayInterstitialReady(String scenario) {

        if (isGameInterCluster()) {
            if (gamePlayClusterInterstitialController != null) {
                return gamePlayClusterInterstitialController.isLoaded();
            }
        } else {
            if (gamePlayInterstitialController != null) {
                return gamePlayInterstitialController.isLoaded();
            }
        }
        return false;

    }

    @Override
    public void showGamePlayInterstitial(String scenario) {

        if (isGameInterCluster()) {
            if (gamePlayClusterInterstitialController != null) {
                DAULogger.LogD("showInterstitial 5 ");
                gamePlayClusterInterstitialController.show();
            }
        } else {
            if (gamePlayInterstitialController != null) {
                DAULogger.LogE("showInterstitial 5 ");
                gamePlayInterstitialController.show();
            } else {
                DAULogger.LogE("No init GamePlay Interstitial");
            }
        }
    }

    /**
     * Takes a list of interstitial configs; nothing in the list is checked, and the load gate uses
     * the fixed code "INTERSTITAL8" instead of a code taken from the list.
     */
    @Override
    public void initExploratoryInterstitial(List<DAUInterstitialConfig> configs, Context ctx,
                                            DAUInterstitialListener adsListener) {
        if (exploratoryInterstitialController != null) {
            return;
        }
        exploratoryInterstitialController = new DAUExploratoryInterstitialController(configs, ctx, adsListener);
        // A repeat call never reaches this gate, because the guard above keeps the first
        // controller.
        if (AdsConfigManager.getInstance().isRequestAds("INTERSTITAL8") && !exploratoryInterstitialController.isRequestAds()) {
            exploratoryInterstitialController.load();
        }
    }

    @Override
    public void loadExploratoryInterstitial() {
        if (exploratoryInterstitialController != null) {
            exploratoryInterstitialController.load();
        } else {
            DAULogger.LogE("No init Interstitial8");
        }
    }

    @Override
    public boolean isExploratoryInterstitialReady(String scenario) {

        if (exploratoryInterstitialController != null) {
            return exploratoryInterstitialController.isLoaded();
        }
        return false;
    }

    @Override
    public void showExploratoryInterstitial(String scenario) {
        if (exploratoryInterstitialController != null) {
            DAULogger.LogE("showInterstitial 8 ");
            exploratoryInterstitialController.show();
        } else {
            DAULogger.LogE("No init Special Interstitial8");
        }

    }

    /**
     * Custom video pairs DAUVideoController with DAUClusterVideoController under
     * isCustomVideoCluster, which accepts only rule 777, unlike the main video, which also accepts
     * 666.
     */
    @Override
    public void initCustomVideo(DAUVideoConfig customVideoConfig, Context ctx, DAUVideoListener customVideoListener) {
        if (isCustomVideoCluster()) {
            if (customVideoClusterController != null) {
                return;
            }
            customVideoClusterController = new DAUClusterVideoController(customVideoConfig, ctx,
                    customVideoListener);
            if (AdsConfigManager.getInstance().isRequestAds(customVideoConfig.adzCode) && !customVideoClusterController.isRequestAds()) {
                customVideoClusterController.load();
            }
        } else {
            if (customVideoController != null) {
                return;
            }
            customVideoController = new DAUVideoController(customVideoConfig, ctx, customVideoListener);
            if (AdsConfigManager.getInstance().isRequestAds(customVideoConfig.adzCode) && !customVideoController.isRequestAds()) {
                customVideoController.load();
            }
        }
    }

    @Override
    public void loadCustomVideo() {
        if (isCustomVideoCluster()) {
            if (customVideoClusterController != null) {
                customVideoClusterController.load();
            }
        } else {
            if (customVideoController != null) {
                customVideoController.load();
            } else {
                DAULogger.LogE("No init Custom Video");
            }
        }
    }

    @Override
    public boolean isCustomVideoReady() {
        if (isCustomVideoCluster()) {
            if (customVideoClusterController != null) {
                return customVideoClusterController.isLoaded();
            }
        } else {
            if (customVideoController != null) {
                return customVideoController.isLoaded();
            }
        }

        return false;
    }

    @Override
    public void showCustomVideo() {
        if (isCustomVideoCluster()) {
            if (customVideoClusterController != null) {
                customVideoClusterController.show();
            }
        } else {
            if (customVideoController != null) {
                customVideoController.show();
            } else {
                DAULogger.LogE("No init Custom Video");
            }
        }
    }

    /**
     * The three custom video report methods route by the same mode test as show, so a report
     * reaches the controller that showed the ad only while the rule is unchanged.
     */
    @Override
    public void reportCustomVideoRequest() {
        if (isCustomVideoCluster()) {
            if (customVideoClusterController != null) {
                customVideoClusterController.reportVideoRequest();
            }
        } else {
            if (customVideoController != null) {
                customVideoController.reportVideoRequest();
            } else {
                DAULogger.LogE("No init Custom Video");
            }
        }
    }

    @Override
    public void reportCustomVideoClick() {
        if (isCustomVideoCluster()) {
            if (customVideoClusterController != null) {
                customVideoClusterController.reportVideoClick();
            }
        } else {
            if (customVideoController != null) {
                customVideoController.reportVideoClick();
            } else {
                DAULogger.LogE("No init Custom Video");
            }
        }
    }

    @Override
    public void reportCustomVideoBack() {
        if (isCustomVideoCluster()) {
            if (customVideoClusterController != null) {
                customVideoClusterController.reportVideoBack();
            }
        } else {
            if (customVideoController != null) {
                customVideoController.reportVideoBack();
            } else {
                DAULogger.LogE("No init Custom Video");
            }
        }
    }

    /**
     * Main video reports follow the same routing as showVideo, including the 777 or 666 cluster
     * test.
     */
    @Override
    public void reportVideoRequest() {
        if (isVideoCluster()) {
            if (clusterVideoController != null) {
                clusterVideoController.reportVideoRequest();
            }
        } else {
            if (videoController != null) {
                videoController.reportVideoRequest();
            } else {
                DAULogger.LogE("No init Video");
            }
        }
    }

    @Override
    public void reportVideoClick() {
        if (isVideoCluster()) {
            if (clusterVideoController != null) {
                clusterVideoController.reportVideoClick();
            }
        } else {
            if (videoController != null) {
                videoController.reportVideoClick();
            } else {
                DAULogger.LogE("No init Video");
            }
        }
    }

    @Override
    public void reportVideoBack() {
        if (isVideoCluster()) {
            if (clusterVideoController != null) {
                clusterVideoController.reportVideoBack();
            }
        } else {
            if (videoController != null) {
                videoController.reportVideoBack();
            } else {
                DAULogger.LogE("No init Video");
            }
        }

    }

    /**
     * Pushes fresh configs from AdsConfigManager into every controller that already exists, each
     * slot fetching its own config by type and index; controllers not yet created are skipped.
     */
    @Override
    public void reSetConfig(Map<String, DAUAdzBaseConfig> configMap) {
        if (bannerController != null) {
            DAUAdzBaseConfig value = AdsConfigManager.getInstance().getBannerConfig(
                    ConfigConstants.ADS_TYPE_BANNER, 0);
            // The main banner keeps running only for a non-null config with adzUnionType 0, and it
            // reloads only after loadAdsFirstinit has set isEnterGame; any other result closes it
            // without resetting its config.
            if (value != null && value.adzUnionType == 0) {
                bannerController.reSetConfig(value);
                if (isEnterGame) {
                    bannerController.load();
                }
            } else {
                // 关闭banner
                bannerController.close();
            }

        }
        // The collapsible banner and banner3 read banner configs at index 1 and 2 and fall back to
        // a new config coded "BANNER2" or "BANNER3" when none exists.
        if (collaspBannerController != null) {
            DAUBannerConfig bannerConfig = AdsConfigManager.getInstance().getBannerConfig(
                    ConfigConstants.ADS_TYPE_BANNER, 1);
            if (bannerConfig == null) {
                bannerConfig = new DAUBannerConfig(ConfigConstants.ADS_TYPE_BANNER, "BANNER2");
            }
            collaspBannerController.reSetConfig(bannerConfig);
        }
        if (banner3Controller != null) {
            DAUBannerConfig bannerConfig = AdsConfigManager.getInstance().getBannerConfig(
                    ConfigConstants.ADS_TYPE_BANNER, 2);
            if (bannerConfig == null) {
                bannerConfig = new DAUBannerConfig(ConfigConstants.ADS_TYPE_BANNER, "BANNER3");
            }
            banner3Controller.reSetConfig(bannerConfig);
        }
        if (interstitialController != null) {
            DAUAdzBaseConfig value = AdsConfigManager.getInstance().getIntersConfig(
                    ConfigConstants.ADS_TYPE_INTERS, 0);
            DAUAdzBaseConfig interstitialConfig = null;
            // The single interstitial keeps the fetched index-0 config only when it is non-null
            // with adzUnionType 0, its rule is not 777, and interstitial exploration has not
            // begun; otherwise it gets a new "INTERSTITAL" config.
            if (!isInHouseConfig(value)) {
                interstitialConfig = new DAUInterstitialConfig(
                        ConfigConstants.ADS_TYPE_INTERS, "INTERSTITAL");
            } else {
                // E.g. a config with adzUnionType 0 and rule 100 is kept, while the same config
                // with rule 777 is swapped out, as it is once isBeginIntExploratory returns true.
                if (value.reqOpzRule == 777 || AdsConfigManager.getInstance().isBeginIntExploratory()) {
                    interstitialConfig = new DAUInterstitialConfig(
                            ConfigConstants.ADS_TYPE_INTERS, "INTERSTITAL");
                } else {
                    interstitialConfig = value;
                }

            }
            interstitialController.reSetConfig(interstitialConfig);
        }
        if (clusterInterstitialController != null) {
            DAUAdzBaseConfig value = AdsConfigManager.getInstance().getIntersConfig(
                    ConfigConstants.ADS_TYPE_INTERS, 0);
            DAUAdzBaseConfig interstitialConfig = null;
            // The cluster interstitial is the mirror case: it keeps the fetched config only for
            // adzUnionType 0 with rule 777, and the exploration state is not consulted.
            if (!isInHouseConfig(value)) {
                interstitialConfig = new DAUInterstitialConfig(
                        ConfigConstants.ADS_TYPE_INTERS, "INTERSTITAL");
            } else {
                if (value.reqOpzRule != 777) {
                    interstitialConfig = new DAUInterstitialConfig(
                            ConfigConstants.ADS_TYPE_INTERS, "INTERSTITAL");
                } else {
                    interstitialConfig = value;
                }

            }
            clusterInterstitialController.reSetConfig(interstitialConfig);
        }
        if (gamePlayInterstitialController != null) {
            DAUAdzBaseConfig value = AdsConfigManager.getInstance().getIntersConfig(
                    ConfigConstants.ADS_TYPE_INTERS, 3);
            DAUAdzBaseConfig interstitialConfig = null;
            // The single game-play interstitial reads index 3 and keeps that config unless its
            // adzUnionType is not 0 or its rule is 777; unlike the main interstitial, exploration
            // does not force the fallback.
            if (!isInHouseConfig(value)) {
                interstitialConfig = new DAUInterstitialConfig(
                        ConfigConstants.ADS_TYPE_INTERS, "INTERSTITAL5");
            } else {
                if (value.reqOpzRule == 777) {
                    interstitialConfig = new DAUInterstitialConfig(
                            ConfigConstants.ADS_TYPE_INTERS, "INTERSTITAL5");
                } else {
                    interstitialConfig = value;
                }

            }
            gamePlayInterstitialController.reSetConfig(interstitialConfig);
        }
        if (gamePlayClusterInterstitialController != null) {
            DAUAdzBaseConfig value = AdsConfigManager.getInstance().getIntersConfig(
                    ConfigConstants.ADS_TYPE_INTERS, 3);
            DAUAdzBaseConfig interstitialConfig = null;
            // The game-play cluster keeps the index-3 config only for adzUnionType 0 with rule
            // 777, and otherwise uses a new "INTERSTITAL5" config.
            if (!isInHouseConfig(value)) {
                interstitialConfig = new DAUInterstitialConfig(
                        ConfigConstants.ADS_TYPE_INTERS, "INTERSTITAL5");
            } else {
                if (value.reqOpzRule != 777) {
                    interstitialConfig = new DAUInterstitialConfig(
                            ConfigConstants.ADS_TYPE_INTERS, "INTERSTITAL5");
                } else {
                    interstitialConfig = value;
                }

            }
            gamePlayClusterInterstitialController.reSetConfig(interstitialConfig);
        }
        if (iconController != null) {
            DAUIconConfig iconConfig = AdsConfigManager.getInstance().getIconConfig(
                    ConfigConstants.ADS_TYPE_ICON
            );
            // Without a stored icon config, a new one coded "ICON" is used, so the controller
            // always receives a non-null config.
            if (iconConfig == null) {
                iconConfig = new DAUIconConfig(ConfigConstants.ADS_TYPE_ICON, "ICON");
            }
            iconController.reSetConfig(iconConfig);
        }
        if (videoController != null) {
            DAUAdzBaseConfig value = AdsConfigManager.getInstance().getVideoConfig(
                    ConfigConstants.ADS_TYPE_VIDEO, 0);
            DAUAdzBaseConfig videoConfig = null;
            // The single video falls back to a new "VIDEO" config when the fetched one is not
            // adzUnionType 0, when its rule is 777 or 666, or when video exploration has begun.
            if (!isInHouseConfig(value)) {
                videoConfig = new DAUVideoConfig(ConfigConstants.ADS_TYPE_VIDEO, "VIDEO");
            } else {
                if (value.reqOpzRule == 777 || value.reqOpzRule == 666
                        || AdsConfigManager.getInstance().isBeginVideoExploratory()) {
                    videoConfig = new DAUVideoConfig(ConfigConstants.ADS_TYPE_VIDEO, "VIDEO");
                } else {
                    videoConfig = value;
                }
            }
            videoController.reSetConfig(videoConfig);
        }
        if (clusterVideoController != null) {
            DAUAdzBaseConfig value = AdsConfigManager.getInstance().getVideoConfig(
                    ConfigConstants.ADS_TYPE_VIDEO, 0);
            DAUAdzBaseConfig videoConfig = null;
            // The cluster video keeps the fetched config only for adzUnionType 0 with rule 777 or
            // 666, the same two values that isVideoCluster accepts.
            if (!isInHouseConfig(value)) {
                videoConfig = new DAUVideoConfig(ConfigConstants.ADS_TYPE_VIDEO, "VIDEO");
            } else {
                if (value.reqOpzRule == 777 || value.reqOpzRule == 666) {
                    videoConfig = value;
                } else {
                    videoConfig = new DAUVideoConfig(ConfigConstants.ADS_TYPE_VIDEO, "VIDEO");
                }
            }
            clusterVideoController.reSetConfig(videoConfig);
        }
        if (insertVideoController != null) {
            // Insert video reads the video config at index 1 and falls back to a new "VIDEO2"
            // config without checking adzUnionType or rule.
            DAUVideoConfig videoConfig = AdsConfigManager.getInstance().getVideoConfig(
                    ConfigConstants.ADS_TYPE_VIDEO, 1);
            if (videoConfig == null) {
                videoConfig = new DAUVideoConfig(ConfigConstants.ADS_TYPE_VIDEO, "VIDEO2");
            }

            insertVideoController.reSetConfig(videoConfig);
        }
        if (customVideoController != null) {
            DAUAdzBaseConfig value = AdsConfigManager.getInstance().getVideoConfig(
                    ConfigConstants.ADS_TYPE_VIDEO, 2
            );
            DAUAdzBaseConfig videoConfig = null;
            // The single custom video reads index 2 and keeps it unless it is not adzUnionType 0
            // or has rule 777, in which case "VIDEO3" is used.
            if (!isInHouseConfig(value)) {
                videoConfig = new DAUVideoConfig(ConfigConstants.ADS_TYPE_VIDEO, "VIDEO3");
            } else {
                if (value.reqOpzRule == 777) {
                    videoConfig = new DAUVideoConfig(ConfigConstants.ADS_TYPE_VIDEO, "VIDEO3");
                } else {
                    videoConfig = value;
                }
            }
            customVideoController.reSetConfig(videoConfig);
        }
        if (customVideoClusterController != null) {
            DAUAdzBaseConfig value = AdsConfigManager.getInstance().getVideoConfig(
                    ConfigConstants.ADS_TYPE_VIDEO, 2
            );
            DAUAdzBaseConfig videoConfig = null;
            // The custom video cluster keeps the index-2 config only for adzUnionType 0 with rule
            // 777, matching isCustomVideoCluster.
            if (!isInHouseConfig(value)) {
                videoConfig = new DAUVideoConfig(ConfigConstants.ADS_TYPE_VIDEO, "VIDEO3");
            } else {
                if (value.reqOpzRule != 777) {
                    videoConfig = new DAUVideoConfig(ConfigConstants.ADS_TYPE_VIDEO, "VIDEO3");
                } else {
                    videoConfig = value;
                }
            }
            customVideoClusterController.reSetConfig(videoConfig);
        }
        if (hotSplashController != null) {
            // The hot splash reads the splash config at index 1 and falls back to a new "SPLASH2"
            // config, built with the extra argument 1, when none exists.
            DAUSplashConfig splashConfig = AdsConfigManager.getInstance().getSplashConfig(
                    ConfigConstants.ADS_TYPE_SPLASH, 1
            );
            if (splashConfig == null) {
                splashConfig = new DAUSplashConfig(
                        ConfigConstants.ADS_TYPE_SPLASH, "SPLASH2", 1
                );
            }
            hotSplashController.reSetConfig(splashConfig);
        }
        if (exploratoryInterstitialController != null) {
            List<DAUInterstitialConfig> exploratoryConfig = null;
            // Until interstitial exploration has begun, the exploratory interstitial controller
            // receives null instead of a list.
            if (AdsConfigManager.getInstance().isBeginIntExploratory()) {
                exploratoryConfig = AdsConfigManager.getInstance().getExploratoryIntersConfig();
            }
            exploratoryInterstitialController.reSetExploratoryAdzConfigs(exploratoryConfig);
        }
        if (exploratoryVideoController != null) {
            List<DAUVideoConfig> exploratoryConfig = null;
            // Until video exploration has begun, the exploratory video controller receives null
            // instead of a list.
            if (AdsConfigManager.getInstance().isBeginVideoExploratory()) {
                exploratoryConfig = AdsConfigManager.getInstance().getExploratoryVideosConfig();
            }
            exploratoryVideoController.reSetExploratoryAdzConfigs(exploratoryConfig);
        }

    }

    /**
     * Reports an icon click to the icon controller, logging when initIcon has not run yet.
     */
    @Override
    public void reportIconClick() {
        if (iconController != null) {
            iconController.reportIconClick();
        } else {
            DAULogger.LogE("No init icon");
        }
    }

    /**
     * The insert video report methods have no mode check and always target insertVideoController
     * when it exists.
     */
    @Override
    public void reportInsertVideoRequest() {
        if (insertVideoController != null) {
            insertVideoController.reportVideoRequest();
        } else {
            DAULogger.LogE("No init Insert Video");
        }
    }

    @Override
    public void reportInsertVideoClick() {
        if (insertVideoController != null) {
            insertVideoController.reportVideoClick();
        } else {
            DAULogger.LogE("No init Insert Video");
        }
    }

    @Override
    public void reportInsertVideoBack() {
        if (insertVideoController != null) {
            insertVideoController.reportVideoBack();
        } else {
            DAULogger.LogE("No init Insert Video");
        }
    }

    /**
     * The icon slot is created once and loads at once under the same gate as the other slots,
     * using the icon config's adz code.
     */
    @Override
    public void initIcon(DAUIconConfig iconConfig, Context ctx, DAUIconListener iconListener) {
        if (iconController != null) {
            return;
        }
        iconController = new DAUIconController(iconConfig, ctx, iconListener);
        if (AdsConfigManager.getInstance().isRequestAds(iconConfig.adzCode) && !iconController.isRequestAds()) {
            iconController.load();
        }

    }

    /**
     * Icon loading on demand; unlike init, it does not consult AdsConfigManager's request gate
     * before loading.
     */
    @Override
    public void loadIconAds() {
        if (iconController != null) {
            iconController.load();
        } else {
            DAULogger.LogE("No init Icon Ads");
        }
    }


    @Override
    public boolean isIconReady() {
        if (iconController != null) {
            return iconController.isLoaded();
        }
        return false;
    }


    @Override
    public void showIconAds() {
        if (iconController != null) {
            DAULogger.LogE("showIconAds");
            iconController.show();
        } else {
            DAULogger.LogE("No init icon ads");
        }
    }

    /**
     * Along with reSetConfig, this is where the main banner loads, because initBanner does not
     * load it.
     */
    @Override
    public void loadBanner() {
        if (bannerController != null) {
            bannerController.load();
        } else {
            DAULogger.LogE("No init Banner");
        }
    }

    @Override
    public void loadBanner3() {
        if (banner3Controller != null) {
            banner3Controller.load();
        } else {
            DAULogger.LogE("No init Banner3");
        }
    }

    @Override
    public void loadCollaspBanner() {
        if (collaspBannerController != null) {
            collaspBannerController.load();
        } else {
            DAULogger.LogE("No init Collasp Banner");
        }
    }

    /**
     * The two collapsible banner readiness checks return false until their init methods have
     * created a controller.
     */
    @Override
    public boolean isBanner3Ready() {
        if (banner3Controller != null) {
            return banner3Controller.isLoaded();
        }
        return false;
    }

    @Override
    public boolean isCollaspBannerReady() {
        if (collaspBannerController != null) {
            return collaspBannerController.isLoaded();
        }
        return false;
    }

    /**
     * Forwarded to the two single interstitial controllers and to both exploratory controllers;
     * the two cluster interstitial controllers are not notified.
     */
    @Override
    public void postCollapseInterClose() {
        if (interstitialController != null) {
            interstitialController.postCollapseInterClose();
        }
        if (gamePlayInterstitialController != null) {
            gamePlayInterstitialController.postCollapseInterClose();
        }
        if (exploratoryInterstitialController != null) {
            exploratoryInterstitialController.postCollapseInterClose();
        }
        if (exploratoryVideoController != null) {
            exploratoryVideoController.postCollapseInterClose();
        }
    }

    /**
     * The two banner request reports reach their controller only when it exists, and otherwise do
     * nothing.
     */
    @Override
    public void reportBanner3Request() {
        if (banner3Controller != null) {
            banner3Controller.reportPlatformRequest();
        }

    }

    @Override
    public void reportCollaspBannerRequest() {
        if (collaspBannerController != null) {
            collaspBannerController.reportPlatformRequest();
        }

    }

    /**
     * Takes a list of video configs and creates the exploratory controller once; the load gate
     * uses the fixed code "VIDEO8".
     */
    @Override
    public void initExploratoryVideo(List<DAUVideoConfig> configs, Context ctx, DAUVideoListener videoListener) {
        if (exploratoryVideoController != null) {
            return;
        }
        exploratoryVideoController = new DAUExploratoryVideoController(configs, ctx, videoListener);
        // The list's own adz codes play no part in the gate, so whether an initial load runs
        // depends only on "VIDEO8" and the controller's isRequestAds.
        if (AdsConfigManager.getInstance().isRequestAds("VIDEO8") && !exploratoryVideoController.isRequestAds()) {
            exploratoryVideoController.load();
        }

    }

    @Override
    public void loadExploratoryVideo() {
        if (exploratoryVideoController != null) {
            exploratoryVideoController.load();
        } else {
            DAULogger.LogE("No init Video8");
        }

    }

    @Override
    public boolean isExploratoryVideoReady() {
        if (exploratoryVideoController != null) {
            return exploratoryVideoController.isLoaded();
        }
        return false;
    }

    @Override
    public void showExploratoryVideo(String scenario) {
        if (exploratoryVideoController != null) {
            exploratoryVideoController.show();
        } else {
            DAULogger.LogE("No init Video8");
        }
    }

    @Override
    public void reportExploratoryVideoRequest() {
        if (exploratoryVideoController != null) {
            exploratoryVideoController.reportVideoRequest();
        } else {
            DAULogger.LogE("No init Video 8");
        }
    }

    @Override
    public void reportExploratoryVideoClick() {
        if (exploratoryVideoController != null) {
            exploratoryVideoController.reportVideoClick();
        } else {
            DAULogger.LogE("No init Video8");
        }
    }

    @Override
    public void reportExploratoryVideoBack() {
        if (exploratoryVideoController != null) {
            exploratoryVideoController.reportVideoBack();
        } else {
            DAULogger.LogE("No init Video8");
        }
    }

    /**
     * The main interstitial is in cluster mode when the rule from AdsConfigManager equals 777; the
     * rule is read fresh on every call, with no caching here.
     */
    private boolean isInterCluster() {
        return AdsConfigManager.getInstance().getInterReqOpzRule() == 777;
    }

    /**
     * The game-play interstitial uses its own rule, so the two interstitial slots can be in
     * different modes at the same time.
     */
    private boolean isGameInterCluster() {
        return AdsConfigManager.getInstance().getGameInterReqOpzRule() == 777;
    }

    /**
     * The main video counts as cluster for rule 777 or 666; any other value, e.g. 0, selects the
     * single controller.
     */
    private boolean isVideoCluster() {
        return AdsConfigManager.getInstance().getVideoReqOpzRule() == 777 || AdsConfigManager.getInstance().getVideoReqOpzRule() == 666;
    }

    /**
     * The custom video accepts only 777 as cluster, so a rule of 666 keeps it in single mode.
     */
    private boolean isCustomVideoCluster() {
        return AdsConfigManager.getInstance().getCustomVideoReqOpRule() == 777;
    }

    /**
     * True only for a non-null config whose adzUnionType is 0; reSetConfig treats false as the cue
     * to substitute a newly built default config.
     */
    private boolean isInHouseConfig(DAUAdzBaseConfig baseConfig) {
        return baseConfig != null && baseConfig.adzUnionType == 0;
    }

    /**
     * removeAllViews clears every child, including any views a caller put in a supplied parent
     * before the first banner show.
     */
    private void clearBannerRootView() {
        if (mBannerCantiner != null) {
            mBannerCantiner.removeAllViews();
        }
    }

    /**
     * Detaches the view from its current parent, which may be a view other than the shared
     * container, so the following addView does not throw; a null view is ignored.
     */
    private void clearBannerAdView(View bannerView) {
        if (bannerView != null) {
            // A view without a parent needs nothing done, e.g. on the first show, before any
            // container has held it.
            if (bannerView.getParent() != null) {
                ((ViewGroup) bannerView.getParent()).removeView(bannerView);
            }
        }
    }
}
