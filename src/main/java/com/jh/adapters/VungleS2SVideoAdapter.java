/*
 * Connects a server-to-server bid flow to a rewarded video ad from the VungleAds SDK. preLoadBid
 * builds the bid request from the comma-separated adIdVals. onBidResult keeps the returned payload
 * as markup and reports the price. startRequestAd then loads a RewardedAd for the chosen placement
 * with that markup, and startShowAd plays it on the UI thread once isLoaded holds. The
 * RewardedAdListener turns SDK callbacks into the base adapter's notify calls. placementId and
 * adMarkup are only set in preLoadBid and onBidResult, so those two must run before
 * startRequestAd.
 */
package com.jh.adapters;

import bidding.BidRequestParams;
import bidding.BidResponseParser;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.common.common.AppHelper;
import com.common.common.utils.ConvertUtils;
import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUVideoConfig;
import com.jh.listenser.DAUVideoCoreListener;
import com.jh.utils.DAULogger;
import com.vungle.ads.AdConfig;
import com.vungle.ads.BaseAd;
import com.vungle.ads.RewardedAd;
import com.vungle.ads.RewardedAdListener;
import com.vungle.ads.VungleAds;
import com.vungle.ads.VungleError;

import java.util.Map;

public class VungleS2SVideoAdapter extends DAUVideoAdapter {
    public static final int ADPLAT_S2S_ID = 790;
    /**
     * Second comma-separated value of adIdVals, set in preLoadBid. It stays null until then, and
     * startRequestAd passes it on as it is.
     */
    private String placementId = null;
    private BidResponseParser resultBidder;
    /**
     * Bid payload from the last onBidResult, passed to RewardedAd.load so the load fills the won
     * bid.
     */
    private String adMarkup;

    private RewardedAd mRewardedAd;
    /**
     * One listener is shared by every RewardedAd that startRequestAd creates. onAdStart and
     * onAdLeftApplication do nothing.
     */
    private RewardedAdListener mRewardedAdListener = new RewardedAdListener() {
        @Override
        public void onAdLoaded(@NonNull BaseAd baseAd) {
            log("onAdLoaded ");
            // Falls back to an empty creative id when no ad object is handed in.
            setCreativeId(baseAd != null ? baseAd.getCreativeId() : "");
            notifyRequestAdSuccess();
        }

        @Override
        public void onAdStart(@NonNull BaseAd baseAd) {

        }

        @Override
        public void onAdImpression(@NonNull BaseAd baseAd) {
            log("onAdImpression ");
            // The impression, not onAdStart, marks the video as started for the base adapter.
            notifyVideoStarted();
        }

        @Override
        public void onAdClicked(@NonNull BaseAd baseAd) {
            log("onAdClicked ");
            notifyClickAd();
        }

        @Override
        public void onAdLeftApplication(@NonNull BaseAd baseAd) {

        }

        @Override
        public void onAdEnd(@NonNull BaseAd baseAd) {
            log("onAdEnd ");
            notifyCloseVideoAd();
        }

        @Override
        public void onAdFailedToLoad(@NonNull BaseAd baseAd, @NonNull VungleError adError) {
            log("onAdFailedToLoad " + adError.getErrorMessage());
            notifyRequestAdFail(adError.getErrorMessage());
        }

        @Override
        public void onAdFailedToPlay(@NonNull BaseAd baseAd, @NonNull VungleError adError) {
            log("onAdFailedToPlay ");
            // A failed play is reported as a show error and then closed, so the caller sees the ad
            // end as it would after onAdEnd.
            notifyShowAdError(adError.getCode(), adError.getErrorMessage());
            notifyCloseVideoAd();
        }

        @Override
        public void onAdRewarded(@NonNull BaseAd baseAd) {
            log("onAdRewarded ");
            // A reward first reports completion, then a reward with an empty payload.
            notifyVideoCompleted();
            notifyVideoRewarded("");
        }
    };


    public VungleS2SVideoAdapter(Context ctx,
                             DAUVideoConfig adzConfig, DAUAdPlatDistribConfig adPlatConfig,
                             DAUVideoCoreListener listener){
        super(ctx, adzConfig,adPlatConfig,listener);

    }

    private void log(String msg){
        DAULogger.LogDByDebug(adPlatConfig.platId + "------Vungle S2S Video " + msg);
    }

    @Override
    public boolean isLoaded() {
        // Needs both a created ad and the SDK's own playability check, so an ad the SDK can no
        // longer play reads as not loaded.
        return mRewardedAd != null && mRewardedAd.canPlayAd();
    }

    @Override
    public void onBidResult(BidResponseParser biddingResult) {
        log(" onBidResult");
        resultBidder = biddingResult;
        // The bid payload becomes the markup for the next startRequestAd load.
        adMarkup = resultBidder.getBidPayload();
        notifyBidPrice(resultBidder.getPriceCpm());
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
    }

    @Override
    protected BidRequestParams preLoadBid() {
        log(" preLoadBid");
        // Example: "abc,p1" gives request id "abc" and placement "p1". A value with no comma
        // returns null, and no bid is made.
        String[] idvalues = adPlatConfig.adIdVals.split(",");
        if (idvalues.length < 2) {
            return null;
        }
        placementId = idvalues[1];
        // When the SDK is not initialised, init is started with the first value and this round
        // returns null. A later call can bid once init has finished.
        if (!VungleInitManager.getInstance().isInit()) {
            VungleInitManager.getInstance().initSDK(ctx, idvalues[0], null);
            log(" vungle s2s not init");
            return null;
        }
        String bidderToken = VungleAds.getBiddingToken(AppHelper.getApplication().getApplicationContext());
        BidRequestParams mBidRequestParams = new BidRequestParams();
        // The placement goes in as media url, the SDK bidding token as source name, and adzType as
        // count. These are the fields RemoteBidderPayloadBuilder reads back.
        mBidRequestParams.setReqId(idvalues[0])
                .setMediaUrl(placementId)
                .setBidToken(ConvertUtils.intToString(7))
                .setAppId(ConvertUtils.intToString(adPlatConfig.platId))
                .setHeight(0)
                .setSourceName(bidderToken)
                .setAdUnitId(adzConfig.adzCode)
                .setCount(adzConfig.adzType);

        // A floor is sent only when s2s_return_floor_price equals "1"; a missing key gives null
        // and no floor. The test flag set here is what getPayload checks before it adds a bid
        // floor.
        String returnFloorPriceFlag = adzConfig.customParams.get("s2s_return_floor_price");
        boolean isS2sReturnFloorPrice = TextUtils.equals(returnFloorPriceFlag, "1");
        if (isS2sReturnFloorPrice) {
            mBidRequestParams.setTest(isS2sReturnFloorPrice);
            mBidRequestParams.setPrice(getConfigAdPrice());
            mBidRequestParams.setCurrency("USD");
        }
        return mBidRequestParams;
    }

    @Override
    public void receiveBidResult(boolean isWin, double price, String currencyType, Map<String, Object> extra) {
        super.receiveBidResult(isWin, price, currencyType, extra);
        // Without a stored bid result there are no notice urls, so only the base handling runs.
        if (resultBidder == null) {
            return;
        }
        notifyDisplayWinner(isWin, resultBidder.getWinNoticeUrl(), resultBidder.getLossNoticeUrl(),
                price, currencyType);
    }

    @Override
    public void requestTimeOut() {
        log("requestTimeOut ");
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");

        // A new RewardedAd is made for each request and replaces any earlier one.
        mRewardedAd = new RewardedAd(ctx, placementId, new AdConfig());
        mRewardedAd.setAdListener(mRewardedAdListener);
        mRewardedAd.load(adMarkup);
        return true;
    }

    @Override
    public void startShowAd() {
        log(" startShowAd");
        // Play is posted to the UI thread and checks isLoaded again there, so an ad that stopped
        // being playable in between is not played.
        if (ctx != null && !((Activity) ctx).isFinishing()) {
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isLoaded()) {
                        mRewardedAd.play(ctx);
                    }
                }
            });
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

}
