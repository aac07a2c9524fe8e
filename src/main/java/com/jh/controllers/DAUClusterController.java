/*
 * Runs one ad slot's loading and showing by placing its configured platform adapters on a price
 * ladder and requesting them in rounds. load() rebuilds the adapters from config, then a
 * network-timed task starts an exploratory round around the persisted exploratory price. Load
 * callbacks either climb the ladder through keepExplore or, on failure, drop to conservative
 * rounds one price lower. Rounds run on the main-looper Handler: a GroupLoadRunnable starts the
 * round's adapters 3 s apart, and TimeDownRunnable bounds the round. Loaded adapters go into
 * cacheAdapters, where show() picks the highest price, and showingAdapter is kept out of requests
 * and completion checks until it closes.
 */
package com.jh.controllers;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.common.common.utils.PreferenceHelper;
import com.common.common.utils.ConvertUtils;
import com.jh.adapters.DAUAdsAdapter;
import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUAdzBaseConfig;
import com.jh.configmanager.DAUConfigManager;
import com.jh.utils.AdsNetControllerUtils;
import com.jh.utils.DAULogger;
import com.utils.AdsBidType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class DAUClusterController extends BaseAdsController {
    /**
     * show() calls onAdSuccessShow before the adapter's view is added; onAdFailedToShow is called
     * only from showNext, once every cached adapter has been discarded as no longer loaded.
     */
    public interface AdShowListener{
        void onAdSuccessShow();
        void onAdFailedToShow(String reason);
    }
    DAUAdsAdapter showingAdapter;
    public Handler mHandler;
    /**
     * Price-ladder adapters keyed by platId, rebuilt from config.adPlatDistribConfigs by
     * setRequestAdAdapter.
     */
    HashMap<Integer, DAUAdsAdapter> platAdapters = new HashMap<>();

    int reqOutTimeMs;
    int skipOutTimeMs;

    /**
     * Adapters of the current round keyed by platId; cleared at the start of every round and read
     * by isRequestComplete. An adapter is added even when it is already loaded and not queued, so
     * it still counts toward the round.
     */
    Map<Integer,DAUAdsAdapter> requestGroupAdapters = new ConcurrentHashMap<>();
    // 低价 => 高价
    TreeMap<Double,DAUAdsAdapter> adaptersByPrice = new TreeMap<>();

    // 保守价格
    private double mConservativePrice;
    /**
     * The round currently being started; each requestAdaptersByPrice call replaces it.
     */
    private  GroupLoadRunnable mGroupLoadRunable;
    /**
     * Price of the config entry with initBidGroup == 1 (the last such entry wins), used by
     * outCacheExploratoryMonitor as a fallback exploratory price.
     */
    private double mDefaultPrice;

    /**
     * Raised whenever a loaded ad beats it, overwritten by any started ad's price, persisted under
     * AdType + EXPLORATORY_PRICE_NAME, and used as the centre of each exploratory round.
     */
    private double mExploratoryPrice;
    /**
     * Set once any exploratory round has been triggered, so the 7 s monitor and the
     * fallback-adapter path in onAdLoaded do not both start one; nothing here resets it to false.
     */
    private boolean isCacheExploratoryPrice;
    private String EXPLORATORY_PRICE_NAME = "new_exploratory_price";
    /**
     * Reset to false when each exploratory round starts; compareAndSet lets the round report
     * either success or the fall-to-lowest failure at most once.
     */
    private final AtomicBoolean initialized = new AtomicBoolean();

    /**
     * Show timeout in ms used when no adapter is showing.
     */
    protected int defaultShowOutTime = 4*1000;


    /**
     * Starts a round's queued adapters one at a time: each run handles the next one and reposts
     * itself after 3000 ms. With three adapters they start at 0, 3 and 6 s, and a fourth run at 9
     * s finds the list exhausted and stops.
     */
    private class GroupLoadRunnable implements Runnable{
        List<DAUAdsAdapter> groupAdapters = new ArrayList<>();
        private int count = 0;
        private boolean start = false;
        public  void addAdapter(DAUAdsAdapter adsAdapter){
            groupAdapters.add(adsAdapter);
        }

        @Override
        public void run() {
            // Once this is set, requestAdaptersByPrice no longer removes this runnable, so a
            // started round keeps walking its own list even after a newer round replaces it.
            start = true;
            if (count < groupAdapters.size()){
                DAUAdsAdapter adsAdapter = groupAdapters.get(count);
                ++ count;
                if (adsAdapter!= null){
                    log(" GroupLoadRunable adapter " + adsAdapter.getAdPlatId());
                    adsAdapter.handle(0);
                }
                // A null entry is skipped but still uses up a 3 s slot.
                mHandler.postDelayed(this,3000);
            }
        }

        public boolean isStart(){
            return start;
        }
    }



    /**
     * Start of the current exploratory round, passed to reportRotaRequestAdFail.
     */
    long requestStartTime = System.currentTimeMillis();

    /**
     * Adapters from config.outAdPlatDistribConfigs; they are not on the price ladder and are
     * requested directly by requestAdaptersOutPlat.
     */
    HashMap<Integer, DAUAdsAdapter> outPlatAdapters = new HashMap<>();

    /**
     * Set by load(); once it is true, reSetConfig also requests the out-of-ladder adapters.
     */
    private boolean isRequestAds;

    /**
     * Deadline of a round, posted at the round's start delay + skipOutTimeMs + 5000 ms (65000 ms
     * for a 60 s skip time with no delay). It reports the timeout, then re-runs the completion
     * check, which may drop to a conservative round if a member has failed.
     */
    private Runnable TimeDownRunnable = new Runnable() {
        @Override
        public void run() {
            log("TimeDownRunnable group");
            reportReqOutAdFail();
            checkRequestComplete();
        }
    };

    /**
     * Tells the showing adapter that its show timed out and forgets it, so it is no longer
     * excluded from requests.
     */
    protected Runnable TimeShowRunnable = new Runnable() {
        @Override
        public void run() {
            if (showingAdapter!=null){
                int platId = showingAdapter.getAdPlatId();
                log("TimeShowRunnable platId "+platId);
                showingAdapter.notifyShowTimeOut();
                showingAdapter = null;
            }
        }
    };

    String logTag = "DAUClusterController";


    @Override
    public void init(Context context) {
        super.init(context);
        initAd(context);
    }

    /**
     * Hook for subclasses, called when no cached ad is left to show; empty here.
     */
    protected void setVideoStateCallBack() {

    }

    private void initAd(Context context){
        // Config times are in seconds; for example, reqOutTime 120 and skipOutTime 20 give 120000
        // and 20000 ms.
        reqOutTimeMs = new Double(config.reqOutTime*1000.0).intValue();
        skipOutTimeMs =new Double(config.skipOutTime*1000.0).intValue();
        log("iReqOutTime : "+reqOutTimeMs+"  skipOutTime : "+skipOutTimeMs);

        // If either value is under its floor, both are replaced: in the example above skip is
        // below 30000, so the pair becomes 60000 and 300000 ms.
        if (skipOutTimeMs< 30*1000 || reqOutTimeMs<100*1000) {
        	skipOutTimeMs=60*1000;
			reqOutTimeMs=300*1000;
        }
        // The round runnables are posted to this main-looper Handler.
        mHandler = new Handler(Looper.getMainLooper());

         // Restores the price saved by saveExploratoryPrice. A missing value reads as 0, and the
         // guarded callers skip exploratory rounds while the price is not positive.
         mExploratoryPrice = ConvertUtils.toDouble(PreferenceHelper.getInstance().getString(AdType + EXPLORATORY_PRICE_NAME, "0"), 0.0);
    }

    /**
     * Caches the adapter and raises the exploratory price if this ad beat it. For WTF-type
     * adapters it re-checks the round, then either starts the first exploratory round or climbs
     * the ladder from this adapter's configured price. The first case applies to a fallback
     * adapter with floorBidGroup == 1, and only if no round has been started yet. Other bidding
     * types are only dropped from requestPlatIdAdapters.
     */
    public void onAdLoaded(DAUAdsAdapter adsAdapter) {
        log(" onAdLoaded "+adsAdapter.getAdPlatId());
        cacheAdapters.put(adsAdapter.getAdPlatId(),adsAdapter);
        if (adsAdapter.getAdPrice() > mExploratoryPrice){
            saveExploratoryPrice(adsAdapter.getAdPrice());
        }
        if (adsAdapter.getBiddingType() == AdsBidType.WTF){
            if (requestGroupAdapters.containsKey(adsAdapter.getAdPlatId())){
                checkRequestComplete();
            }
            // 兜底
            if (adsAdapter.getAdPlatConfig().ensure == 1){
                if (!isCacheExploratoryPrice){
                    if (adsAdapter.getAdPlatConfig().floorBidGroup == 1){
                        isCacheExploratoryPrice = true;
                        requestAdaptersByPrice(true);
                    }
                }
            }else {
                if (adsAdapter.canExplore()) {
                    keepExplore(adsAdapter.getAdPlatConfig().price);
                }
            }
        }else {
            requestPlatIdAdapters.remove(Integer.valueOf(adsAdapter.getAdPlatId()));
        }
    }

    /**
     * Closing the shown ad always triggers a new exploratory round and closes the bid. A
     * non-bidding fallback adapter then reloads at once with its retry count reset. Any other
     * non-bidding adapter that is not in the current round is requested once more with reload and
     * exploration off, so its result does not move the ladder.
     */
    public void onAdClosed(final DAUAdsAdapter adsAdapter) {
        showingAdapter = null;
        isCacheExploratoryPrice = true;
        requestAdaptersByPrice(true);
        super.closeBid();
        if (adsAdapter != null && !adsAdapter.isBidding()){
            if (adsAdapter.getAdPlatConfig().ensure == 1) {
                adsAdapter.reLoadTime = 0;
                adsAdapter.reLoad(0);
            }else {
                // 没参与价格排序
                if (!requestGroupAdapters.containsKey(adsAdapter.getAdPlatId())){
                    log(" onAdclose 请求自身" + adsAdapter.getAdPlatId());
                    adsAdapter.setCanReload(false);
                    adsAdapter.setCanExplore(false);
                    adsAdapter.handle(0);
                }
            }
        }
    }

    public void onAdBidPrice(DAUAdsAdapter adsAdapter){
        super.notifyBidAdapterLoad(adsAdapter);
    }

    /**
     * Unlike onAdLoaded, this stores the started ad's price even when it is lower: showing a 2.0
     * ad after a cached 5.0 resets the exploratory price to 2.0.
     */
    public void onAdStarted(DAUAdsAdapter adsAdapter) {
        saveExploratoryPrice(adsAdapter.getAdPrice());
    }

    /**
     * Fallback adapters (ensure == 1) retry without limit, with a delay that grows linearly:
     * reLoadTime 1, 2 and 3 give 30, 60 and 90 s. Other WTF-type adapters retry immediately, at
     * most twice, and only when canReload is set, which addAdapterRequest does for the floor of an
     * exploratory round.
     */
    public void onAdFailedToLoad(DAUAdsAdapter adsAdapter, String msg) {
        log("onAdFailedToLoad adapter " + adsAdapter.getAdPlatId());
        if (adsAdapter.getBiddingType() == AdsBidType.WTF) {
            if (requestGroupAdapters.containsKey(adsAdapter.getAdPlatId())) {
                checkRequestComplete();
            }
            // 兜底
            if (adsAdapter.getAdPlatConfig().ensure == 1) {
                ++ adsAdapter.reLoadTime;
                adsAdapter.reLoad(adsAdapter.reLoadTime * 30000);
            }else {
                if (adsAdapter.canReload() && adsAdapter.reLoadTime < 2) {
                    log(" onAdFailedToLoad 重请求" + adsAdapter.getAdPlatId());
                    ++adsAdapter.reLoadTime;
                    adsAdapter.handle(0);
                }
            }
        }else {
            requestPlatIdAdapters.remove(Integer.valueOf(adsAdapter.getAdPlatId()));
        }
    }

    /**
     * Rebuilds the ladder using each adapter's new config price when it has one, and its config
     * price otherwise. Equal prices share a key, so the adapter iterated later replaces the
     * earlier one.
     */
    private void sortAdaptersByPrice(HashMap<Integer, DAUAdsAdapter> platAdapters){
        adaptersByPrice.clear();
        Iterator<DAUAdsAdapter> iterator = platAdapters.values().iterator();
        while (iterator.hasNext() ){
            DAUAdsAdapter a = iterator.next();
            double newprice = 0;
                DAUAdPlatDistribConfig newAdPlatConfig = a.getNewAdPlatConfig();
                if (newAdPlatConfig != null) {
                    newprice = newAdPlatConfig.price;
                } else {
                    newprice = a.getAdPlatConfig().price;
                }
            adaptersByPrice.put(newprice,a);
        }
    }

    /**
     * Removes entries by identity rather than by key, so every cache entry that maps to this
     * adapter instance is dropped.
     */
    private void removeLoadAdapters(DAUAdsAdapter adsAdapter){
        Iterator<Map.Entry<Integer, DAUAdsAdapter>> iterator = cacheAdapters.entrySet().iterator();
        while (iterator.hasNext()){
            Map.Entry<Integer, DAUAdsAdapter> entry = iterator.next();
            DAUAdsAdapter a = entry.getValue();
            if (a == adsAdapter){
                iterator.remove();
            }
        }
    }

    /**
     * Picks the cached adapter with the highest getAdPrice, and gives equal prices to the lower
     * getAdPriority value. Because max starts at 0.0, a 0-price adapter can still be chosen, but a
     * negative-price one never is, and an empty cache returns null.
     */
    private DAUAdsAdapter selectAdapter(){
        DAUAdsAdapter adsAdapter = null;
        double max = 0.0;
        Iterator<Integer> iterator = cacheAdapters.keySet().iterator();
        while (iterator.hasNext()){
            Integer key = iterator.next();
            DAUAdsAdapter adapter = cacheAdapters.get(key);
            double price = adapter.getAdPrice();
            log(" selectAdapter adapter "+adapter.getAdPlatId()+" price "+price);
            if (price>max){
                max = price;
                adsAdapter = adapter;
            }else if (price == max){
                if (adsAdapter == null){
                    adsAdapter = adapter;
                }else {
                    // 优先级排序
                    if (adapter.getAdPriority() < adsAdapter.getAdPriority()){
                        adsAdapter = adapter;
                    }
                }
            }
        }
        return adsAdapter;
    }

    /**
     * Returns the price of the best cached ad that is still loaded. A chosen adapter that is no
     * longer loaded is removed from the cache (WTF-type ones are re-requested with a 10 s
     * show-timeout event), and the search repeats. Each pass shrinks the cache, so the recursion
     * ends at a loaded ad or at 0 after the empty-cache hook.
     */
    public Double getBestCachePrice(){
        DAUAdsAdapter adsAdapter = selectAdapter();
        if (adsAdapter == null){
            setVideoStateCallBack();
            return 0d;
        }
        Double price = 0d;
        if (adsAdapter.isLoaded()){
            price = adsAdapter.getAdPrice();
            return price;
        }
        log("platId " + adsAdapter.getAdPlatId() + " price " + adsAdapter.getAdPrice() + " isBid " + adsAdapter.isBidding());
        if (cacheAdapters.containsValue(adsAdapter)){
            removeLoadAdapters(adsAdapter);
        }
        if (adsAdapter.getBiddingType() == AdsBidType.WTF){
            adsAdapter.adsOnAdTimeOutShowNewEvent(10 * 1000);
            adsAdapter.setCanExplore(false);
            adsAdapter.setCanReload(false);
            adsAdapter.handle(0);
        }
        return getBestCachePrice();
    }

    /**
     * Order matters: the adapters and the ladder must be rebuilt from config before
     * requestAdapters schedules the first round.
     */
    public void load() {
        isRequestAds = true;
        setRequestAdAdapter();
        requestAdapters();
    }

    /**
     * Queues the ladder step at or below the given price as the new conservative floor, with
     * reloads allowed, plus the next step above it as an explorer. With prices 1, 3 and 5 and an
     * exploratory price of 4, adapter 3 is the floor and adapter 5 explores; a price below 1
     * queues nothing.
     */
    private void exploratoryRequest(GroupLoadRunnable loadRunnable,double price){
        // 低探 临界点
        Double floor = adaptersByPrice.floorKey(price);
        log("exploratoryRequest conservativePrice " + floor);
        if (floor != null){
            // 保守价格
            mConservativePrice = floor;
            addAdapterRequest(loadRunnable,floor,true,false);

            Double higher = adaptersByPrice.higherKey(floor);
            if (higher != null){
                addAdapterRequest(loadRunnable,higher,true,true);
            }
        }
    }

    /**
     * Steps one rung below the last floor and returns the start delay. With prices 1, 3 and 5 and
     * floor 3, adapter 1 is queued at once. With floor 1 nothing is lower, so the one-time failure
     * is reported and the lowest adapter is retried after 30000 ms.
     */
    private long conservativeRequest(GroupLoadRunnable loadRunnable,double price){
        // 常规价格
        Double lowKey = adaptersByPrice.lowerKey(price);
        if (lowKey != null){
            mConservativePrice = lowKey;
            addAdapterRequest(loadRunnable,lowKey,false,false);
        }else {
            // 只能兜底 ecpm 30s
            if (initialized.compareAndSet(false,true)) {
                reportRotaRequestAdFail(requestStartTime);
            }
            addAdapterRequest(loadRunnable,adaptersByPrice.firstKey(),false,false);
            return  30000;
        }
        return 0;
    }

    /**
     * 持续探测
     * @param adsPrice
     */
    private void keepExplore(double adsPrice){
        // Walks up the ladder from the given price: rungs that are already loaded are skipped
        // recursively, and the first rung that is idle and not showing starts as an explorer with
        // no reload. With prices 3, 5 and 8, a load at 3 while 5 is cached requests 8. A rung that
        // is busy or showing stops the climb.
        Double higher = adaptersByPrice.higherKey(adsPrice);
        if (higher != null) {
            DAUAdsAdapter adapter = adaptersByPrice.get(higher);
            log(" keepExplore " + adapter.getAdPlatId());
            if (adapter.getStateSuccess()){
                keepExplore(higher);
            }else {
                if (!adapter.getStateRequest() && adapter!= showingAdapter) {
                    adapter.setStateStart();
                    adapter.setCanExplore(true);
                    adapter.setCanReload(false);
                    adapter.handle(0);
                }
            }
        }
    }

    /**
     * Only idle, unloaded, not-showing adapters are queued on the runnable, but the flags and
     * group membership are set either way. So an already-loaded explorer continues the climb at
     * once through keepExplore, and a loaded member counts as finished in isRequestComplete.
     */
    private void addAdapterRequest(GroupLoadRunnable loadRunable,double price,boolean canReload,boolean isExplore){
        DAUAdsAdapter adsAdapter = adaptersByPrice.get(price);
        if (adsAdapter != null) {
            log("adsAdapter " + adsAdapter.getAdPlatId());
            if (!adsAdapter.getStateRequest() && !adsAdapter.getStateSuccess() && adsAdapter != showingAdapter ) {
                adsAdapter.setStateStart();
                loadRunable.addAdapter(adsAdapter);
            }
            if (isExplore && adsAdapter.getStateSuccess()) {
                log("addAdapterRequest getStateSuccess 已缓存 " + adsAdapter.getAdPlatId());
                keepExplore(adsAdapter.getAdPlatConfig().price);
            }
            // Resetting reLoadTime gives a fresh floor its two immediate retries in
            // onAdFailedToLoad.
            if (canReload) adsAdapter.reLoadTime = 0;
            adsAdapter.setCanExplore(isExplore);
            adsAdapter.setCanReload(canReload);
            requestGroupAdapters.put(adsAdapter.getAdPlatId(),adsAdapter);
        }
    }

    /**
     * Starts a round: exec true explores around mExploratoryPrice, and false steps below
     * mConservativePrice. A previous runnable that has not started is cancelled first. The round
     * and its deadline are posted only when something was actually queued; if every chosen adapter
     * is already loaded, the group is recorded but nothing is posted.
     */
    private void requestAdaptersByPrice(boolean exec){
        if (adaptersByPrice != null && !adaptersByPrice.isEmpty()){
            log(" requestAdaptersByPrice "+mExploratoryPrice + " exploratory "+exec);
            if (mGroupLoadRunable!=null && !mGroupLoadRunable.start){
                mHandler.removeCallbacks(mGroupLoadRunable);
            }
            mGroupLoadRunable = new GroupLoadRunnable();
            requestGroupAdapters.clear();
            long delyStart = 0;
            if (exec){// 探测
                exploratoryRequest(mGroupLoadRunable,mExploratoryPrice);
            }else {
                delyStart = conservativeRequest(mGroupLoadRunable,mConservativePrice);
            }
            if (mHandler != null && !requestGroupAdapters.isEmpty() && !mGroupLoadRunable.groupAdapters.isEmpty()){
                log("request exploratory "+exec + " mRequestGroupAdapters "+ requestGroupAdapters);
                if (exec){
                    // Only exploratory rounds reset the once-per-round reporting and the start
                    // time, so a chain of conservative fallbacks shares one report.
                    initialized.set(false);
                    requestStartTime = System.currentTimeMillis();
                    reportRotaRequestAd();
                }
                mHandler.postDelayed(mGroupLoadRunable,delyStart);
                // Replacing the deadline keeps a single TimeDownRunnable pending, for the newest
                // round.
                mHandler.removeCallbacks(TimeDownRunnable);
                mHandler.postDelayed(TimeDownRunnable,delyStart+skipOutTimeMs+5000 );
            }
        }
    }

    public void checkRequestComplete(){
        isRequestComplete();
    }

    /**
     * An empty group means no round is active. A failed member that is not showing cancels the
     * deadline and drops to a conservative round at once. Otherwise the round ends when no member
     * is still started or requesting, and success is reported once per exploratory round.
     */
    private void isRequestComplete(){
        log("isRequestComplete mRequestGroupAdapters : " + requestGroupAdapters);
        if (requestGroupAdapters != null && requestGroupAdapters.size() == 0){
            return;
        }
        boolean isRequestEnd = true;
        for (Map.Entry<Integer,DAUAdsAdapter> d:requestGroupAdapters.entrySet()){
            int platid = d.getKey();
            DAUAdsAdapter adapter = d.getValue();
            if (adapter.getStateFail() && adapter != showingAdapter){
                log("getStateFail platid: "+ platid);
                mHandler.removeCallbacks(TimeDownRunnable);
                requestAdaptersByPrice(false);
                return;
            }
            if (adapter != showingAdapter && (adapter.getStateRequest() || adapter.getStateStart())){
                log("getStateRequest platid: "+ platid);
                isRequestEnd = false;
            }
        }
        if (isRequestEnd){
            mHandler.removeCallbacks(TimeDownRunnable);
            if (initialized.compareAndSet(false, true)) {
                reportRotaRequestAdSuccess();
            }
        }
    }

    /**
     * Requests each out-of-ladder adapter that is idle, not loaded, not showing and not already
     * reloading; these get no staggering or round tracking.
     */
    private void requestAdaptersOutPlat(){
        if(outPlatAdapters.size()<1){
            return;
        }
        log("requestAdaptersOutPlat ");
        for(Map.Entry<Integer, DAUAdsAdapter> entry : outPlatAdapters.entrySet()){
            DAUAdsAdapter adsAdapter = entry.getValue();
            if(!adsAdapter.getStateRequest() && !adsAdapter.getStateSuccess() && adsAdapter != showingAdapter && !adsAdapter.reloading) {
                log("requestAdaptersOutPlat platId "+adsAdapter.getAdPlatId());
                adsAdapter.handle(0);
            }
        }
    }


    /**
     * For a loaded adapter, the listener hears success before the view is added and the ad
     * started, and the adapter leaves the cache before the bid result is reported. If that empties
     * the cache, video and interstitial slots (adzType not 2) get the no-more-ads hook. An adapter
     * that is no longer loaded is re-requested if it is WTF-type and then skipped for the next
     * best.
     */
    private void startShow(DAUAdsAdapter adsAdapter,AdShowListener listener){
        if (adsAdapter.isLoaded()) {
            showingAdapter = adsAdapter;
            listener.onAdSuccessShow();
            adsAdapter.addFullScreenView();
            adsAdapter.startShowAd();
            if (cacheAdapters.containsValue(adsAdapter)){
                removeLoadAdapters(adsAdapter);
            }
            if (cacheAdapters.size() < 1){
                // 添加回调 提示不再展示广告
                if (config.adzType != 2){
                    if (config.adzType == DAUConfigManager.ADS_TYPE_VIDEO || config.adzType == DAUConfigManager.ADS_TYPE_INTERS){
                        setVideoStateCallBack();
                    }
                }
            }
            // Reports the price of the adapter that is shown.
            notifyBidResult(adsAdapter.getAdPrice());
        }else {
            log("startShow show next ");
            if (adsAdapter.getBiddingType() == AdsBidType.WTF) {
                adsAdapter.adsOnAdTimeOutShowNewEvent(10 * 1000);
                adsAdapter.setCanExplore(false);
                adsAdapter.setCanReload(false);
                adsAdapter.handle(0);
            }
            showNext(adsAdapter,listener);
        }

    }

    /**
     * Drops the stale adapter and tries again; each attempt shrinks the cache, so the loop ends in
     * a show or in onAdFailedToShow.
     */
    private void showNext(DAUAdsAdapter adsAdapter,AdShowListener listener){
        if (cacheAdapters.containsValue(adsAdapter)){
            removeLoadAdapters(adsAdapter);
        }
        if (cacheAdapters.size()<1){
            listener.onAdFailedToShow("视频全部播放完");
            return;
        }
        show(listener);
    }

    /**
     * 新的平台适配器
     * @param ecpms
     */
    private void addNewPlatAdapter(List<DAUAdPlatDistribConfig> ecpms){
        // Config entries with no adapter class are skipped. Existing adapters are reconfigured in
        // place; new ones get skipOutTimeMs as their request timeout. The ladder is re-sorted
        // afterwards so that price changes take effect.
        for (int i =0;i<ecpms.size();i++){
            DAUAdPlatDistribConfig adPlatConfig = ecpms.get(i);
            Class adapterClass =  getAdapterClass(adPlatConfig.platId);
            if (adapterClass == null) {
                log("addNewPlatAdapter 无此适配器 : " + adPlatConfig.platId);
                continue;
            }
            if (platAdapters.containsKey(adPlatConfig.platId)){
                DAUAdsAdapter adsAdapter = platAdapters.get(adPlatConfig.platId);
                adsAdapter.reSetConfig(config,adPlatConfig);
                platAdapters.put(adPlatConfig.platId,adsAdapter);
            }else {
                DAUAdsAdapter adsAdapter = newDAUAdsdapter(adapterClass,adPlatConfig);
                if (adsAdapter != null){
                    adsAdapter.setReqOutTime(skipOutTimeMs);
                    // 获取默认价格
                    if (adPlatConfig.initBidGroup == 1){
                        mDefaultPrice = adPlatConfig.price;
                        log(" 默认的探价价格 "+ mDefaultPrice);
                    }
                    platAdapters.put(adPlatConfig.platId,adsAdapter);
                }
            }

        }
        sortAdaptersByPrice(platAdapters);
    }

    /**
     * Same reuse-or-create logic as for the ladder adapters, but these are not sorted by price.
     */
    private void addOutPlatAdapter(List<DAUAdPlatDistribConfig> ecpms){
        if(ecpms.size()==0){
            outPlatAdapters.clear();
        }
        for (int i =0;i<ecpms.size();i++){
            DAUAdPlatDistribConfig adPlatConfig = ecpms.get(i);
            Class adapterClass =  getAdapterClass(adPlatConfig.platId);
            if (adapterClass == null) {
                log("addOutPlatAdapter 无此适配器 : " + adPlatConfig.platId);
                continue;
            }
            if (outPlatAdapters.containsKey(adPlatConfig.platId)){
                DAUAdsAdapter adsAdapter = outPlatAdapters.get(adPlatConfig.platId);
                adsAdapter.reSetConfig(config,adPlatConfig);
                outPlatAdapters.put(adPlatConfig.platId,adsAdapter);
            }else {
                DAUAdsAdapter adsAdapter = newDAUAdsdapter(adapterClass,adPlatConfig);
                if (adsAdapter != null){
                    adsAdapter.setReqOutTime(skipOutTimeMs);
                    outPlatAdapters.put(adPlatConfig.platId,adsAdapter);
                }
            }

        }
    }
    /**
     * Stops and removes every ladder adapter whose platId is absent from the new config list. It
     * runs before addNewPlatAdapter, so adapters that are kept get reconfigured rather than
     * recreated.
     */
    private void stopOldPlatAdapter(List<DAUAdPlatDistribConfig> ecpms){
        Iterator<Map.Entry<Integer, DAUAdsAdapter>> iterator = platAdapters.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, DAUAdsAdapter> adapterEntry = iterator.next();
            boolean isExist = false;
            int platId = adapterEntry.getKey();
            for (int i = 0; i < ecpms.size(); i++) {
                int ecpmsPlatId = ecpms.get(i).platId;
                if (platId == ecpmsPlatId){
                    isExist = true;
                    break;
                }
            }
            if (!isExist) {
                DAUAdsAdapter adapter = adapterEntry.getValue();
                adapter.stopLoad();
                iterator.remove();
            }
        }
    }
    /**
     * Same pruning, for the out-of-ladder adapters.
     */
    private void stopOldOutPlatAdapter(List<DAUAdPlatDistribConfig> ecpms){
        Iterator<Map.Entry<Integer, DAUAdsAdapter>> iterator = outPlatAdapters.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, DAUAdsAdapter> adapterEntry = iterator.next();
            boolean isExist = false;
            int platId = adapterEntry.getKey();
            for (int i = 0; i < ecpms.size(); i++) {
                int ecpmsPlatId = ecpms.get(i).platId;
                if (platId == ecpmsPlatId){
                    isExist = true;
                    break;
                }
            }
            if (!isExist) {
                DAUAdsAdapter adapter = adapterEntry.getValue();
                adapter.stopLoad();
                iterator.remove();
            }
        }
    }

    /**
     * With a null config both lists are empty, so every existing adapter is stopped and removed.
     * The config lists are copied before pruning and adding.
     */
    private void setRequestAdAdapter(){
        List<DAUAdPlatDistribConfig> ecpms = new ArrayList<>();
        if(config!=null){
            ecpms = Collections.synchronizedList(new ArrayList<>(config.adPlatDistribConfigs));
        }
        stopOldPlatAdapter(ecpms);
        addNewPlatAdapter(ecpms);
        List<DAUAdPlatDistribConfig> outEcpms = new ArrayList<>();
        if(config!=null){
            outEcpms = Collections.synchronizedList(new ArrayList<>(config.outAdPlatDistribConfigs));
        }
        stopOldOutPlatAdapter(outEcpms);
        addOutPlatAdapter(outEcpms);
        setBidConfig();
    }

    /**
     * Swaps in the new config and rebuilds the adapters; once load() has run, out-of-ladder
     * adapters are requested right away.
     */
    @Override
    public void reSetConfig(DAUAdzBaseConfig zBaseConfig) {
        log("reSetConfig reSetConfig "+zBaseConfig);
        this.config = zBaseConfig;
        setRequestAdAdapter();
        if(isRequestAds){
            requestAdaptersOutPlat();
        }
    }

    /**
     * Only checks that the cache is non-empty; stale entries are discarded later by show or
     * getBestCachePrice.
     */
    public boolean isLoaded() {
        log("isLoaded mLoadAdapters : " + cacheAdapters);
        return !cacheAdapters.isEmpty();
    }

    /**
     * Uses the showing adapter's show timeout, or defaultShowOutTime (4000 ms) when nothing is
     * showing.
     */
    protected int getShowOutTime(){
        if (showingAdapter != null){
            return  showingAdapter.getShowOutTime();
        }else {
            return defaultShowOutTime;
        }
    }

    /**
     * Does nothing, and calls neither listener method, when the cache is empty or no adapter
     * qualifies.
     */
    public void show(final AdShowListener listener) {
        if(cacheAdapters.size()>0) {
            DAUAdsAdapter adapter = selectAdapter();
            if(adapter!=null) {
                startShow(adapter,listener);
            }
        }
    }

    /**
     * Runs only when a positive exploratory price is known. It then starts an exploratory round,
     * and also a bid request unless the network controller says to stop requesting without a
     * network.
     */
    public void intToVideoNewRequestVideoByPrice(){
        log("intToVideoNewRequestVideoByPrice request wf and bid");

        if (mExploratoryPrice <= 0){
            log(" intToVideoNewRequestVideoByPrice mExploratoryPrice "+mExploratoryPrice );
            return;
        }
        isCacheExploratoryPrice = true;
        requestAdaptersByPrice( true);

        if(!AdsNetControllerUtils.getInstance().isStopRequestWithNoNet()){
            setRequestBid();
        }
    }

    public void onActivityResult (int requestCode, int resultCode, Intent data){
        if (showingAdapter != null){
            showingAdapter.onActivityResult(requestCode,resultCode,data);
        }
    }

    /**
     * Registers a task with AdsNetControllerUtils under this controller's toString(). When the
     * task fires, it starts an exploratory round if a price is known, requests the out-of-ladder
     * adapters, arms the 7 s default-price fallback and requests bids.
     */
    public void requestAdapters(){
        log(" requestAdapters:"+AdType);
        AdsNetControllerUtils.getInstance().addTimeTask(toString(), new AdsNetControllerUtils.TaskCallBackRunnable() {
            @Override
            public void taskTimeDown() {
                log(" net controller time down :"+DAUClusterController.this);
                if (mExploratoryPrice > 0){
                    isCacheExploratoryPrice = true;
                    requestAdaptersByPrice( true);
                }

                requestAdaptersOutPlat();
                outCacheExploratoryMonitor();
                setRequestBid();
            }
        });
    }

    @Override
    public void reportPlatformRequest(){
        super.reportPlatformRequest();
    }

    public void pause(){
        if (showingAdapter != null){
            showingAdapter.onPause();
        }
    }

    public void resume(){
        if (showingAdapter != null){
            showingAdapter.onResume();
        }
    }

    public void onBackPressed(){
        if (showingAdapter != null){
            showingAdapter.onBackPressed();
        }
    }

    /**
     * Ignores zero and negative prices; the value is stored as a string under the same key that
     * initAd reads.
     */
    public void saveExploratoryPrice(double price){
        log(" saveExploratoryPrice price "+price );
        if (price > 0){
            mExploratoryPrice = price;
            PreferenceHelper.getInstance().putString(AdType + EXPLORATORY_PRICE_NAME,""+mExploratoryPrice);
        }
    }
    /**
     * If no exploratory round has started, this checks again after 7 s. If there is still none, it
     * starts one from the higher of mDefaultPrice and the stored price. Nothing is scheduled when
     * mDefaultPrice is 0 or less.
     */
    private void outCacheExploratoryMonitor(){
        if (!isCacheExploratoryPrice){
            if (mHandler != null && mDefaultPrice > 0){
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isCacheExploratoryPrice){
                            log(" 7s 未返回开始用默认价格请求 ");
                            isCacheExploratoryPrice = true;
                            if (mDefaultPrice > mExploratoryPrice)  saveExploratoryPrice(mDefaultPrice);
                            requestAdaptersByPrice(true);
                        }
                    }
                },7*1000);
            }
        }
    }

    private void log(String text){
        DAULogger.LogDByDebug(logTag + "-" + AdType +"-"+text);
    }



    public boolean isRequestAds() {
        return isRequestAds;
    }
}
