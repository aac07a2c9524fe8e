/*
 * Adapts the IronSource rewarded-video SDK to the DAUVideoAdapter bidding flow. startRequestAd
 * reads an app key and instance id, initializes the SDK, and then either starts a manual
 * rewarded-video load or reuses a load parked in the shared IronSourceAdsInstance cache under the
 * video ads type key. The single levelPlayRewardedVideoManualListener turns SDK callbacks into
 * notify calls, and onAdReady goes through notifyIronAdLoad, which resolves the child placement,
 * sets the reporting flags and reports the price. requestC2STimeOut parks an in-flight load so a
 * later request can pick it up, and startShowAd registers an impression listener for revenue
 * reports before showing on the UI thread.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.adv.core.AdsManager;
import com.common.common.utils.ConvertUtils;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoManualListener;
import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUAdmobChildConfig;
import com.jh.config.DAUVideoConfig;
import com.jh.configmanager.AdsTypeConstants;
import com.jh.listenser.DAUVideoCoreListener;
import com.jh.report.IronsourceReportManager;
import com.jh.utils.BiddingReportManager;
import com.jh.utils.DAULogger;
import com.jh.utils.ReportAppPurchaseManager;

import gson.config.bean.local.VirIds;

import java.util.HashMap;
import java.util.List;

public class IronsourceC2SVideoAdapter extends DAUVideoAdapter {
    public static final int ADPLAT_C2S_ID = 235;
    private static final String META_NETWORK = "facebook";
    private static final String NETWORKNAME = "ironsource";
    /**
     * Set in notifyIronAdLoad from the winning network and instance; startShowAd uses it to save
     * bidding prices and to report revenue from networks other than ironsource, so it stays null
     * until a load has been notified.
     */
    private String childPlacementId;
    /**
     * Second comma-separated entry of adIdVals; notifyIronAdLoad passes it to BiddingReportManager
     * when resolving the child placement and virtual ids.
     */
    private String instanceid;
    /**
     * True only when this adapter reused a load from the cache; onAdOpened then also sends the
     * timeout-show event.
     */
    private boolean isCacheInstance;
    /**
     * Set once loadIronAds runs, so a timeout that fires before SDK init finishes parks nothing in
     * the cache.
     */
    private boolean isStartLoad;
    private DAUAdmobChildConfig mVirIds = null;
    /**
     * Filled by setBidPlatformId only when another network wins; entries are put here but never
     * removed.
     */
    private volatile HashMap<String, Object> extraReportParameter = new HashMap<>();
    /**
     * Set only on the floor-price path in notifyIronAdLoad; on other paths it keeps its initial
     * value.
     */
    private String adNetWorkName = "";

    public IronsourceC2SVideoAdapter(Context ctx, DAUVideoConfig adzConfig, DAUAdPlatDistribConfig DAUAdPlatDistribConfig, DAUVideoCoreListener listener) {
        super(ctx, adzConfig, DAUAdPlatDistribConfig, listener);
    }

    @Override
    public HashMap<String, Object> getExtraReportParameter() {
        return this.extraReportParameter;
    }

    @Override
    protected int getMediationType() {
        // The same value is passed as the sub-platform type in reportChildBidRequest and as
        // isSubPlat in setBidPlatformId.
        return 5;
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        // adIdVals must hold "appkey,instanceid": "abc,123" gives appkey abc and instance id 123,
        // a value without a comma yields one element and the request fails, and entries after the
        // second are ignored.
        String adIdVal = this.adPlatConfig.adIdVals;
        String[] ids = adIdVal.split(",");
        if (ids.length < 2) {
            return false;
        }
        String appkey = ids[0];
        this.instanceid = ids[1];
        log("appkey : " + appkey);
        log("instanceid : " + this.instanceid);
        if (TextUtils.isEmpty(appkey) || TextUtils.isEmpty(this.instanceid) || this.ctx == null || ((Activity) this.ctx).isFinishing()) {
            return false;
        }
        // In demand mode this adapter makes no request at all.
        if (IronsourceInitManager.getInstance().isDemandMode()) {
            return false;
        }
        IronsourceInitManager.getInstance().initIronsourceJhSDK(this.ctx, appkey, new IronsourceInitManager.IronsourceJhInitListener() {
            @Override
            public void onInitSuccess() {
                // Init can finish after the request timed out or the activity closed; in either
                // case nothing is loaded.
                if (IronsourceC2SVideoAdapter.this.ctx == null || ((Activity) IronsourceC2SVideoAdapter.this.ctx).isFinishing() || IronsourceC2SVideoAdapter.this.isTimeOut) {
                    return;
                }
                IronSourceAds cacheLoadAds = IronSourceAdsInstance.getIronSourceAds(AdsTypeConstants.ADS_TYPE_VIDEO + "");
                // A parked entry whose load has not reported yet means an SDK load is already in
                // flight, so no second load is started.
                if (cacheLoadAds != null && !cacheLoadAds.isLoadAds()) {
                    IronsourceC2SVideoAdapter.this.log("存在缓存但正在询价中");
                    return;
                } else if (cacheLoadAds != null && cacheLoadAds.isLoadAds()) {
                    // A completed entry is removed before use so it can be reused at most once.
                    IronsourceC2SVideoAdapter.this.log("存在缓存且已请求成功 移除缓存池");
                    IronSourceAdsInstance.removeIronSourceAds(AdsTypeConstants.ADS_TYPE_VIDEO + "");
                }
                // After the checks above, any case other than a completed entry with a video the
                // SDK reports as available starts a fresh load.
                if (cacheLoadAds == null || !cacheLoadAds.isLoadAds() || !IronsourceC2SVideoAdapter.this.isLoaded()) {
                    IronsourceC2SVideoAdapter.this.loadIronAds();
                    return;
                }
                // Reuse path: keeps the original rota start time and points the SDK listener at
                // this adapter so show callbacks reach it.
                IronsourceC2SVideoAdapter.this.isCacheInstance = true;
                IronsourceC2SVideoAdapter.this.setStartRotaRequestTime(cacheLoadAds.getStartRotaRequestTime());
                IronSource.setLevelPlayRewardedVideoManualListener(IronsourceC2SVideoAdapter.this.levelPlayRewardedVideoManualListener);
                // The cached AdInfo goes through the same notifyIronAdLoad path as a live load,
                // 500 ms later on the main thread, after startRequestAd has already returned true.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AdInfo infoAds = cacheLoadAds.getVideoAdInfo();
                        IronsourceC2SVideoAdapter.this.notifyIronAdLoad(infoAds);
                    }
                }, 500);
            }
        });
        return true;
    }

    /**
     * Reports one bid request per configured virtual id whose bidding flag is 1; a null or empty
     * list reports nothing.
     */
    protected void reportChildBidRequest() {
        List<VirIds> virIds = this.adPlatConfig.admobPlatVirIds;
        if (virIds != null && !virIds.isEmpty()) {
            for (VirIds virId : virIds) {
                if (virId.getBidding() == 1) {
                    reportBidPriceRequest(virId.getPlatformId(), virId.getAdzPlat(), virId.getVirId(), 5, this.adPlatConfig.platId);
                }
            }
        }
    }

    @Override
    public void requestC2STimeOut() {
        log(" requestC2STimeOut ");
        // Only a load this adapter actually started is parked; the entry carries the original rota
        // start time so the adapter that reuses it inherits it.
        if (!this.isStartLoad) {
            return;
        }
        IronSourceAds ironSourceAds = new IronSourceAds(AdsTypeConstants.ADS_TYPE_VIDEO + "", AdsTypeConstants.ADS_TYPE_VIDEO);
        ironSourceAds.setStartRotaRequestTime(getStartRotaRequestTime());
        IronSourceAdsInstance.putIronSourceAds(AdsTypeConstants.ADS_TYPE_VIDEO + "", ironSourceAds);
    }

    /**
     * isStartLoad and the listener are set before the load starts, so a timeout during loading
     * parks it and SDK callbacks reach this adapter.
     */
    private void loadIronAds() {
        this.isStartLoad = true;
        IronSource.setLevelPlayRewardedVideoManualListener(this.levelPlayRewardedVideoManualListener);
        IronSource.loadRewardedVideo();
        setRotaRequestTime();
        reportChildBidRequest();
        reportUnionBidRequest();
    }

    @Override
    public boolean canShowOrCacheLoad() {
        return false;
    }

    @Override
    protected String getAdNetworkName() {
        return this.adNetWorkName;
    }

    @Override
    public boolean isLoaded() {
        // Availability is asked of the SDK globally, not of a load started by this adapter.
        log(" isReady " + IronSource.isRewardedVideoAvailable());
        return IronSource.isRewardedVideoAvailable();
    }

    @Override
    public boolean isRequestingC2SInstanceAds() {
        // True only while a parked entry exists that onAdReady has not yet marked loaded.
        IronSourceAds cacheLoadAds = IronSourceAdsInstance.getIronSourceAds(AdsTypeConstants.ADS_TYPE_VIDEO + "");
        if (cacheLoadAds == null) {
            return false;
        }
        return !cacheLoadAds.isLoadAds();
    }

    @Override
    public void startShowAd() {
        log(" showAd ");
        // Saves the winning price, losing price and losing platform under the child placement
        // before the ad is shown.
        IronsourceReportManager.getInstance().saveBiddingPrice(this.childPlacementId, getAdPrice(), getLosePrice(), getLosePlat());
        IronsourceInitManager.getInstance().registerImpressionDataListener("rewarded_video", new IronsourceInitManager.CustomImpressionDataListener() {
            @Override
            public void onImpressionSuccess(ImpressionData impressionData) {
                IronsourceC2SVideoAdapter.this.log("onImpressionSuccess " + impressionData.toString());
                // The raw revenue value goes to ecpmCallBack unscaled; only the price reports
                // below use the scaled form.
                AdsManager.getInstance().ecpmCallBack(IronsourceC2SVideoAdapter.this.adzConfig.adzType, impressionData.getRevenue().doubleValue());
                String network = impressionData.getAdNetwork();
                boolean isIronAds = false;
                if (TextUtils.equals(network, "ironsource")) {
                    isIronAds = true;
                }
                // Zero or negative revenue skips the price reports, but the purchase revenue
                // report below is still sent.
                if (impressionData.getRevenue() > 0) {
                    // Revenue is scaled by one million before conversion to a string: 0.0025
                    // becomes 2500.0.
                    double advPrice = impressionData.getRevenue().doubleValue() * 1000000.0d;
                    String price = ConvertUtils.doubleToString(advPrice);
                    // Revenue from the ironsource network goes through reportAdvPrice; revenue
                    // from any other network is reported against childPlacementId.
                    if (isIronAds) {
                        IronsourceC2SVideoAdapter.this.reportAdvPrice(price, 1);
                    } else {
                        IronsourceReportManager.getInstance().reportPrice(IronsourceC2SVideoAdapter.this.childPlacementId, price, "");
                    }
                    IronsourceC2SVideoAdapter.this.reportUnionAdvPrice(price);
                }
                ReportAppPurchaseManager.AdsRevenueBean adsRevenueBean = new ReportAppPurchaseManager.AdsRevenueBean(impressionData.getRevenue().doubleValue(), IronsourceC2SVideoAdapter.this.adPlatConfig.platId, IronsourceC2SVideoAdapter.this.adzConfig.adzCode, network, 0);
                adsRevenueBean.setPrecisionTypeStr(impressionData.getPrecision());
                ReportAppPurchaseManager.getInstance().reportIrsAppPurchase(adsRevenueBean);
            }
        });
        ((Activity) this.ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Availability is checked again on the UI thread; if no video is ready, nothing is
                // shown and no callback is sent from here.
                if (IronSource.isRewardedVideoAvailable()) {
                    IronSource.showRewardedVideo();
                }
            }
        });
    }

    @Override
    public boolean isCacheRequest() {
        return false;
    }

    LevelPlayRewardedVideoManualListener levelPlayRewardedVideoManualListener = new LevelPlayRewardedVideoManualListener() {
        @Override
        public void onAdOpened(AdInfo adInfo) {
            IronsourceC2SVideoAdapter.this.log(" onAdOpened");
            IronsourceC2SVideoAdapter.this.notifyVideoStarted();
            // The timeout-show event is sent only for ads that came from a reused cache entry.
            if (IronsourceC2SVideoAdapter.this.isCacheInstance) {
                IronsourceC2SVideoAdapter.this.adsOnAdTimeOutShowNewEvent(200);
            }
        }

        @Override
        public void onAdShowFailed(IronSourceError ironSourceError, AdInfo adInfo) {
            IronsourceC2SVideoAdapter.this.log(" onAdShowFailed");
            IronsourceC2SVideoAdapter.this.notifyShowAdError(ironSourceError.getErrorCode(), ironSourceError.getErrorMessage());
        }

        @Override
        public void onAdClicked(Placement placement, AdInfo adInfo) {
            IronsourceC2SVideoAdapter.this.log(" onAdClicked");
            IronsourceC2SVideoAdapter.this.notifyClickAd();
        }

        @Override
        public void onAdRewarded(Placement placement, AdInfo adInfo) {
            IronsourceC2SVideoAdapter.this.log(" onAdRewarded");
            // Reward is notified before completion, with an empty reward string.
            IronsourceC2SVideoAdapter.this.notifyVideoRewarded("");
            IronsourceC2SVideoAdapter.this.notifyVideoCompleted();
        }

        @Override
        public void onAdClosed(AdInfo adInfo) {
            IronsourceC2SVideoAdapter.this.log(" onAdClosed");
            IronsourceC2SVideoAdapter.this.notifyCloseVideoAd();
        }

        @Override
        public void onAdReady(AdInfo adInfo) {
            IronsourceC2SVideoAdapter.this.log(" onAdReady ");
            // A load parked by requestC2STimeOut is marked loaded, with its AdInfo, or dropped
            // on failure, so later requests stop waiting for it.
            if (adInfo == null) {
                IronSourceAdsInstance.removeIronSourceAds(AdsTypeConstants.ADS_TYPE_VIDEO + "");
                IronsourceC2SVideoAdapter.this.notifyRequestAdFail("");
            } else {
                IronSourceAds cacheLoadAds = IronSourceAdsInstance.getIronSourceAds(AdsTypeConstants.ADS_TYPE_VIDEO + "");
                if (cacheLoadAds != null) {
                    cacheLoadAds.setVideoAdInfo(adInfo);
                    cacheLoadAds.setLoadAds(true);
                }
                IronsourceC2SVideoAdapter.this.notifyIronAdLoad(adInfo);
            }
        }

        @Override
        public void onAdLoadFailed(IronSourceError ironSourceError) {
            IronsourceC2SVideoAdapter.this.log(" onAdLoadFailed " + ironSourceError.toString());
            // Dropping the parked entry on failure lets the next startRequestAd start a fresh load
            // instead of waiting.
            IronSourceAdsInstance.removeIronSourceAds(AdsTypeConstants.ADS_TYPE_VIDEO + "");
            IronsourceC2SVideoAdapter.this.notifyRequestAdFail(" onAdLoadFailed");
        }
    };

    /**
     * There are three outcomes: a "facebook" price below the floor succeeds at floorPrice, any
     * other positive revenue succeeds at that revenue, and anything else fails.
     */
    private void notifyIronAdLoad(final AdInfo adInfo) {
        log("onVideoAdLoaded network " + adInfo.getAdNetwork() + " adUnit " + adInfo.getAdUnit() + " instanceName " + adInfo.getInstanceName() + " instanceId " + adInfo.getInstanceId() + " Revenue " + adInfo.getRevenue());
        // mVirIds must be resolved before setBidPlatformId, which reads it to choose the bidding
        // flag and the extra report parameters.
        this.childPlacementId = BiddingReportManager.getInstance().getIrsBiddingReportPid(adInfo.getAdNetwork(), adInfo.getInstanceId(), this.adzConfig, this.instanceid);
        this.mVirIds = BiddingReportManager.getInstance().getIrsVirIdsByUnitid(this.childPlacementId, this.instanceid);
        setBidPlatformId(adInfo.getAdNetwork());
        double ecpm = adInfo.getRevenue();
        // With floorPrice 1.0 and a "facebook" revenue of 0.4, the request succeeds at 1.0 and the
        // real 0.4 goes to the filled-value report; this check comes first, so even a zero revenue
        // from that network succeeds at the floor.
        if (isErrorMetaPrice(adInfo.getAdNetwork(), ecpm)) {
            log("isErrorMetaPrice ecpm " + this.floorPrice);
            reportFilledValueEvent(adInfo.getAdNetwork(), this.childPlacementId, adInfo.getRevenue());
            this.adNetWorkName = adInfo.getAdNetwork();
            notifyRequestAdSuccess(this.floorPrice);
            reportUnionBidRequestSuccess(this.floorPrice);
            return;
        } else if (ecpm > 0.0d) {
            notifyRequestAdSuccess(ecpm);
            reportUnionBidRequestSuccess(ecpm);
            return;
        } else {
            notifyRequestAdFail("");
            return;
        }
    }

    private boolean isErrorMetaPrice(String adNetwork, double ecpm) {
        // The network name is compared ignoring case, using the literal rather than META_NETWORK.
        return ecpm < this.floorPrice && "facebook".equalsIgnoreCase(adNetwork);
    }

    /**
     * For the ironsource network only canReportData is set, and canReportBidding keeps its old
     * value; other networks disable canReportData and allow bidding reports only when their
     * virtual id has bidding 1.
     */
    private void setBidPlatformId(String adNetwork) {
        if (adNetwork.equals("ironsource")) {
            this.canReportData = true;
        } else {
            this.canReportData = false;
            DAUAdmobChildConfig vIds = this.mVirIds;
            // With no matching virtual id, bidding reports are turned off and no extra parameters
            // are added.
            if (vIds == null) {
                this.canReportBidding = false;
                return;
            }
            if (vIds.bidding == 1) {
                this.canReportBidding = true;
            } else {
                this.canReportBidding = false;
            }
            this.extraReportParameter.put("platformId", this.mVirIds.platformId);
            this.extraReportParameter.put("adzPlat", this.mVirIds.adzPlat);
            this.extraReportParameter.put("adIdVals", this.mVirIds.virId);
            this.extraReportParameter.put("isSubPlat", 5);
            this.extraReportParameter.put("pPlatId", this.adPlatConfig.platId);
        }
    }

    private void log(String msg) {
        // Every message is prefixed with the platform id so logs from several adapters can be told
        // apart.
        DAULogger.LogDByDebug(this.adPlatConfig.platId + "------Ironsource C2S Video " + msg);
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
    }
}
