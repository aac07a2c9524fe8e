/*
 * Builds the encrypted request body for the remote bidding server from the bid params of the
 * taking-part adapters. getBKSPayload and getPayload each copy the map's values into a list and
 * walk it once to fill a request bean. Each then serialises the bean to JSON, encrypts it with
 * EncryptUtils and returns it as an ENCODE_DATA= value. getBKSPayload keys one bidder object per
 * adType and adds an optional waterfall floor list. getPayload merges every entry into one bean,
 * grouping impressions by bid token and adding shared app and device data. Both return an empty
 * string if any step throws. getNativeAssets supplies the native asset list used by getPayload.
 */
package com.jh.biddingkit.remote;

import android.os.Build;

import bidding.BidRequestParams;

import com.common.common.AppHelper;
import com.common.common.utils.EncryptUtils;
import com.common.common.utils.DevicesUtils;
import com.common.common.utils.ConvertUtils;
import com.facebook.biddingkit.bidbean.BidAsset;
import com.facebook.biddingkit.bidbean.BidAssetData;
import com.facebook.biddingkit.bidbean.BidAssetImage;
import com.facebook.biddingkit.bidbean.BidAssetTitle;
import com.facebook.biddingkit.bidbean.BidImpBean;
import com.facebook.biddingkit.bidbean.BidNativeInfo;
import com.facebook.biddingkit.bidbean.BidRequestBean;
import com.facebook.biddingkit.bksbean.BksAppBean;
import com.facebook.biddingkit.bksbean.BksBidderBean;
import com.facebook.biddingkit.bksbean.BksBidderNameBean;
import com.facebook.biddingkit.bksbean.BksDeviceBean;
import com.facebook.biddingkit.bksbean.BksImpBean;
import com.facebook.biddingkit.bksbean.BksNativeBean;
import com.facebook.biddingkit.bksbean.BksRequestBean;
import com.google.gson.Gson;
import com.jh.biddingkit.utils.BiddingInfoHelper;
import com.jh.configmanager.ConfigManager;
import com.jh.sdk.SdkManager;
import com.jh.utils.DAULogger;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class RemoteBidderPayloadBuilder {

    private static final String TAG = " RemoteBidderPayloadBuilder";

    /**
     * 获取bks竞价请求数据
     * @param bidParamsConcurrentHashMap
     * @return
     */
    protected static String getBKSPayload(ConcurrentHashMap<Integer, BidRequestParams> bidParamsConcurrentHashMap) {
        // Stays empty if any step throws, because the assignment at the end is then skipped.
        String payLoadParam = "";
        try {
            BksRequestBean bksRequestBean = new BksRequestBean();
            String accountId = BiddingInfoHelper.getInstance().getAccountId();
            // Values are copied from the concurrent map, so the loop runs over a fixed snapshot.
            // Their order follows the map's iteration and is not defined.
            ArrayList<BidRequestParams> requestParamList =
                    new ArrayList<BidRequestParams>(bidParamsConcurrentHashMap.values());
            for (int i = 0; i < requestParamList.size(); i++) {
                BidRequestParams paramRequestBean = requestParamList.get(i);
                List<BksBidderNameBean> bidderList = bksRequestBean.getBidder_data();
                // Floor entries are added only for closable params whose price is above zero and
                // whose count equals ConfigManager's interstitial or video type.
                if (paramRequestBean.isClosable()) {
                    double lowerPrice = paramRequestBean.getPrice();
                    if (lowerPrice > 0 && (paramRequestBean.getCount() == ConfigManager.ADS_TYPE_INTERS||paramRequestBean.getCount() == ConfigManager.ADS_TYPE_VIDEO )) {
                        // Scaled through BigDecimal so the multiply keeps decimal precision. For
                        // example, a price of 0.35 becomes 35000.0 in the cpm field.
                        BigDecimal origPrice = BigDecimal.valueOf(lowerPrice);
                        BigDecimal priceBig = origPrice.multiply(new BigDecimal(100000));
                        double price = priceBig.doubleValue();
                        JSONArray priceJsonArray = bksRequestBean.getWaterfall_entries();
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("name", paramRequestBean.getName());
                        jsonObject.put("cpm", price);
                        priceJsonArray.put(jsonObject);
                        log("平台：" + paramRequestBean.getBidToken() + " 请求添加wf底价：" + paramRequestBean.getPrice());

                    }
                }

                // Each param appends one name bean to bidder_data, and that bean carries its
                // bidder bean. Serialisation later keys each bidder by this adType name, so two
                // params with the same adType end up under one key, with the last one written
                // kept.
                BksBidderNameBean nameBean = new BksBidderNameBean();
                nameBean.setPlatName(paramRequestBean.getAdType());
                bidderList.add(nameBean);


                BksBidderBean bidderBean = new BksBidderBean();
                nameBean.setBksBidderBean(bidderBean);
                // 应用 ID
                bidderBean.setId(accountId);
                // 是否是测试模式  0--否，1--是
                bidderBean.setTest(0);
                // 广告类型
                bidderBean.setAt(BiddingInfoHelper.getInstance().getBidType());

                // 表示最大允许的竞价响应时间,以毫秒为单位
                bidderBean.setTmax(10000);
                // 广告位标签 ID
                bidderBean.setAdzTag( paramRequestBean.getBidToken());
                // 应用信息
                BksAppBean appBean = bidderBean.getApp();
                // 应用的发行商 ID
                appBean.getPublisher().setId( paramRequestBean.getReqId());
                // Instance id is always zero. The other app ext fields are filled only when adType
                // is non-null and does not contain "facebook".
                appBean.getExt().setInstanceId(0);
                if(paramRequestBean.getAdType() !=null && !paramRequestBean.getAdType().contains("facebook")){
                    appBean.setBundle(BiddingInfoHelper.getInstance().getAppPkgName());
                    appBean.getExt().setSdk_key(paramRequestBean.getReqId());
                    appBean.getExt().setPlacement_name(paramRequestBean.getMediaUrl());
                    appBean.getExt().setToken(paramRequestBean.getSourceName());
                    appBean.getExt().setApplicationKey(paramRequestBean.getReqId());
                }
                // 设备信息
                BksDeviceBean deviceBean = bidderBean.getDevice();
                // lmt and dnt are always sent as 0, with the user agent and GAID from
                // BiddingInfoHelper.
                deviceBean.setLmt(0);
                deviceBean.setDnt(0);
                deviceBean.setUa(BiddingInfoHelper.getInstance().getUa());
                deviceBean.setIfa(BiddingInfoHelper.getInstance().getGAID());

                // Same adType test as above: make, model, OS name and SDK level are sent only for
                // non-"facebook" bidders.
                if(paramRequestBean.getAdType() !=null && !paramRequestBean.getAdType().contains("facebook")){
                    deviceBean.setMake(Build.MANUFACTURER);
                    deviceBean.setModel(Build.MODEL);
                    deviceBean.setOs("Android");
                    deviceBean.setOsv(ConvertUtils.intToString(Build.VERSION.SDK_INT));
                }

                // 隐私设置
                bidderBean.getRegs().setCoppa(0);


                // "facebook" bidders instead carry the media url as platformid and the source name
                // as buyeruid. A null adType gets neither.
                if (paramRequestBean.getAdType() != null && paramRequestBean.getAdType().contains("facebook")) {
                    bidderBean.getExt().setPlatformid(paramRequestBean.getMediaUrl());
                    bidderBean.getUser().setBuyeruid(paramRequestBean.getSourceName());
                }

                // 曝光信息
                List<BksImpBean> impBeanList = bidderBean.getImp();
                BksImpBean impBean = new BksImpBean();
                // 曝光的唯一标识符
                impBean.setId(paramRequestBean.getPlacementId());
                // Non-facebook entries are video only; a null adType takes the other branch. Count
                // 1 is sent as skippable and not rewarded; any other count as rewarded.
                if (paramRequestBean.getAdType() != null && !paramRequestBean.getAdType().contains("facebook")) {
                    impBean.setDisplaymanager("facebook");
                    if (paramRequestBean.getCount() == 1) {
                        impBean.getVideo().getExt().setRewarded(0);
                        impBean.getVideo().getExt().setIsSkippable(1);
                    } else {
                        impBean.getVideo().getExt().setRewarded(1);
                        impBean.getVideo().getExt().setIsSkippable(0);
                    }
                    impBean.setBanner(null);
                }else{
                    // In this branch the media url is the tag id, and the height field is sent as
                    // instl.
                    impBean.setTagid(paramRequestBean.getMediaUrl());

                    impBean.setInstl(paramRequestBean.getHeight());

                    // Count selects the format. 0 sends a 320x50 banner, 1 a zero-size banner, 3 a
                    // native bean with -1 sizes, and 4 a rewarded linear video. Any other count
                    // leaves the banner and video beans untouched.
                    switch (paramRequestBean.getCount()) {
                        case 0: //banner
                            impBean.getBanner().setH(50);
                            impBean.getBanner().setW(320);
                            impBean.setVideo(null);
                            break;

                        case 1://插屏
                            impBean.getBanner().setH(0);
                            impBean.getBanner().setW(0);
                            impBean.setVideo(null);
                            break;

                        case 3://原生

                            BksNativeBean nativeBean = new BksNativeBean();
                            nativeBean.setH(-1);
                            nativeBean.setW(-1);
                            nativeBean.setLinearity(0);
                            impBean.setNativeBean(nativeBean);
                            impBean.setBanner(null);
                            impBean.setVideo(null);
                            break;

                        case 4://激励
                            impBean.getVideo().setH(0);
                            impBean.getVideo().setW(0);
                            impBean.getVideo().setLinearity(2);

                            impBean.getVideo().getExt().setVideotype("rewarded");
                            impBean.setBanner(null);
                            break;
                    }
                }
                impBeanList.add(impBean);
            }


             // The output JSON has two keys: waterfall_entries holds the floor list and
             // bidder_data holds one object per adType.
             JSONObject allObject = new JSONObject();
             allObject.put("waterfall_entries",bksRequestBean.getWaterfall_entries());
             log("waterfall_entries "+allObject.toString());

             JSONObject bidderObject = new JSONObject();
             Gson gson = new Gson();
             List<BksBidderNameBean> list = bksRequestBean.getBidder_data();
             for (BksBidderNameBean nameBean: list) {
                // Each bidder bean goes through Gson and back into a JSONObject so it nests as an
                // object instead of a quoted string.
                String beanString = gson.toJson(nameBean.getBksBidderBean());
                JSONObject objectBean = new JSONObject(beanString);
                bidderObject.put(nameBean.getPlatName(),objectBean);
             }
             allObject.put("bidder_data",bidderObject);

             String dataJson = allObject.toString();
             String encodeData = EncryptUtils.encrypt(dataJson);
             // Uses the same ENCODE_DATA= form that getPayload returns.
             payLoadParam = "ENCODE_DATA=" + encodeData;

        } catch (Exception e) {
            e.printStackTrace();
            log(" Bid request for Remote Exception " + e);
        }

        return payLoadParam;
    }

    /**
     * Fixed list of four native assets: a title, a 150x150 image and two data assets. The ids and
     * types passed to the constructors are sent unchanged.
     */
    private static List<BidAsset> getNativeAssets(){
        List<BidAsset> assetList = new ArrayList<>();
        // 标题
        BidAsset titleAsset = new BidAsset(100);
        BidAssetTitle bidAssetTitle = new BidAssetTitle(90);
        titleAsset.setTitle(bidAssetTitle);
        assetList.add(titleAsset);
        //小图标
        BidAssetImage bidAssetImage  = new BidAssetImage(150,150,3);
        BidAsset image = new BidAsset(203);
        image.setImg(bidAssetImage);
        assetList.add(image);
        //按钮
        BidAsset action = new BidAsset(402);
        BidAssetData actionData = new BidAssetData(2);
        action.setData(actionData);
        assetList.add(action);
        //其他信息 描述
        BidAsset messageAsset = new BidAsset(412);
        BidAssetData messageData = new BidAssetData(12);
        messageAsset.setData(messageData);
        assetList.add(messageAsset);

        return assetList;
    }

    /**
     * Unlike getBKSPayload, a single BidRequestBean collects all params. adzType and zkey are
     * overwritten on each pass, so the last param in iteration order sets them.
     */
    protected static String getPayload(ConcurrentHashMap<Integer, BidRequestParams> bidParamsConcurrentHashMap) {
        String payLoadParam = "";
        try {
            BidRequestBean requestBean = new BidRequestBean();
            ArrayList<BidRequestParams> requestParamList =
                    new ArrayList<BidRequestParams>(bidParamsConcurrentHashMap.values());
            for (int i = 0; i < requestParamList.size(); i++) {
                BidRequestParams paramRequestBean = requestParamList.get(i);
                requestBean.setAdzType(paramRequestBean.getCount());
                requestBean.setZkey(paramRequestBean.getAdUnitId());
                // Impressions are grouped by the bid token string. The first param with a token
                // creates the list, and later params with the same token append to it.
                List<BidImpBean> impList = requestBean.getImpList().get(ConvertUtils.toStringValue(paramRequestBean.getBidToken()));
                if (impList == null) {
                    impList = new ArrayList<BidImpBean>();
                    requestBean.getImpList().put(ConvertUtils.toStringValue(paramRequestBean.getBidToken()), impList);
                }
                BidImpBean impBean = new BidImpBean();
                // App id goes in as adz tag and ad markup as display manager version. The source
                // name fills both token and buyer id.
                impBean.setAdzTag(paramRequestBean.getAppId());
                impBean.setTagId(paramRequestBean.getMediaUrl());
                impBean.setToken(paramRequestBean.getSourceName());
                impBean.setBuyerId(paramRequestBean.getSourceName());
                impBean.setDisplayManagerVer(paramRequestBean.getAdMarkup());

                // The floor depends on the test flag; VungleS2SVideoAdapter sets it together with
                // price and currency. The price rule matches getBKSPayload, e.g. 0.35 becomes a
                // bid floor of 35000.0, and the currency comes from the param.
                if (paramRequestBean.isTest()) {
                    double lowerPrice = paramRequestBean.getPrice();
                    if (lowerPrice > 0&& (paramRequestBean.getCount() == ConfigManager.ADS_TYPE_INTERS||paramRequestBean.getCount() == ConfigManager.ADS_TYPE_VIDEO )) {
                        BigDecimal origPrice = BigDecimal.valueOf(lowerPrice);
                        BigDecimal priceBig = origPrice.multiply(new BigDecimal(100000));
                        double price = priceBig.doubleValue();
                        impBean.setBidFloor(price);
                        impBean.setBidFloorCur(paramRequestBean.getCurrency());
                        log("平台：" + paramRequestBean.getBidToken() + " 请求添加wf底价：" + paramRequestBean.getPrice());
                    }
                }


                // Every impression starts with a video of height 1920 and weight 1080, a fixed
                // mime list and a 320x50 banner. The branches below resize or drop these.
                impBean.setClickbrowser(0);
                impBean.getVideo().setHeight(1920);
                impBean.getVideo().setWeight(1080);
                impBean.getVideo().setMinDuration(5);
                impBean.getVideo().setMaxDuration(45);
                impBean.getVideo().setBoxingAllowed(0);
                impBean.getVideo().setPos(7);
                List<String> mimes = impBean.getVideo().getMimes();
                mimes.add("video/x-flv");
                mimes.add("video/mp4");
                mimes.add("application/x-shockwave-flash");
                mimes.add("application/javascript");
                impBean.getBanner().setWeight(320);
                impBean.getBanner().setHeight(50);
                impList.add(impBean);
                // The bean is already in the list, but the list holds the same object, so the
                // timestamp set here is still serialised.
                impBean.setTimestamp(paramRequestBean.getTimestamp());
                // Buyer id per token is a map, so a later param with the same token replaces the
                // earlier one.
                requestBean.getExt().getBuyerId().put(ConvertUtils.toStringValue(paramRequestBean.getBidToken()), paramRequestBean.getSourceName());
                int bidToken = ConvertUtils.toInt(paramRequestBean.getBidToken(), 0);
                // Token 31 sets the request-level adspace and pub from this param. Token 3
                // reshapes this impression by its width value.
                if (bidToken == 31) {
                    requestBean.getExt().setAdspace(paramRequestBean.getMediaUrl());
                    requestBean.getExt().setPub(paramRequestBean.getReqId());
                }else if(bidToken == 3){
                    // Count 1 raises the banner height from 50 to 480. Then width 1 keeps only the
                    // banner, width 3 only the video, and width 2 drops both and adds native
                    // assets. Any other width keeps both.
                    if(paramRequestBean.getCount()==1){
                        impBean.getBanner().setHeight(480);
                    }
                    if (paramRequestBean.getWidth() == 1) {
                        impBean.setVideo(null);
                    } else if (paramRequestBean.getWidth() == 3) {
                        impBean.setBanner(null);
                    } else if (paramRequestBean.getWidth() == 2) {
                        impBean.setVideo(null);
                        impBean.setBanner(null) ;

                        BidNativeInfo bidNativeInfo = new BidNativeInfo();
                        bidNativeInfo.setAssets(getNativeAssets());
                        impBean.setNativeInfo(bidNativeInfo);
                    }
                }
                // Priority 1 applies the same count and width reshaping whatever the token is. It
                // also sets the video to height 1280 and weight 720 and sends the win notify url
                // as idVal.
                if (paramRequestBean.getPriority() == 1) {
                    if(paramRequestBean.getCount()==1){
                        impBean.getBanner().setHeight(480);
                    }
                    impBean.getVideo().setHeight(1280);
                    impBean.getVideo().setWeight(720);
                    if (paramRequestBean.getWidth() == 1) {
                        impBean.setVideo(null);
                    } else if (paramRequestBean.getWidth() == 3) {
                        impBean.setBanner(null);
                    } else if (paramRequestBean.getWidth() == 2) {
                        impBean.setVideo(null);
                        impBean.setBanner(null);

                        BidNativeInfo bidNativeInfo = new BidNativeInfo();
                        bidNativeInfo.setAssets(getNativeAssets());
                        impBean.setNativeInfo(bidNativeInfo);

                    }
                    impBean.setIdVal(paramRequestBean.getWinNotifyUrl());
                }
                // The app id map is also keyed by token, so later params overwrite earlier ones.
                requestBean.getApp().getAppId().put(ConvertUtils.toStringValue(paramRequestBean.getBidToken()), paramRequestBean.getReqId());
            }

            // Request-wide fields below are set once after the loop, from BiddingInfoHelper,
            // SdkManager and Build.
            requestBean.setBidType(BiddingInfoHelper.getInstance().getBidType());
            requestBean.setApiVer(BiddingInfoHelper.getInstance().getApiVer());
            requestBean.setCoppa(0);
            requestBean.getApp().setBundle(BiddingInfoHelper.getInstance().getAppPkgName());
            requestBean.getApp().setStoreUrl(SdkManager.getInstance().storeUrl);
            requestBean.getApp().setName(BiddingInfoHelper.getInstance().getAppName());
            requestBean.getApp().setVer(BiddingInfoHelper.getInstance().getVersionCode());

            // Orientation is 2 in landscape and 1 otherwise.
            if (BiddingInfoHelper.getInstance().isLandscape()) {
                requestBean.getApp().setOrientation(2);
            } else {
                requestBean.getApp().setOrientation(1);
            }

            requestBean.getApp().setPrivacypolicy(1);

            requestBean.getDevice().setUa(BiddingInfoHelper.getInstance().getUa());
            requestBean.getDevice().setHeight(BiddingInfoHelper.getInstance().getScreenHeight());
            requestBean.getDevice().setWeight(BiddingInfoHelper.getInstance().getScreenWith());
            requestBean.getDevice().setConnectionType(BiddingInfoHelper.getInstance().getConnectionType());
            requestBean.getDevice().setRegion(BiddingInfoHelper.getInstance().getRegion());
            requestBean.getDevice().setCountry(BiddingInfoHelper.getInstance().getCountry());
            requestBean.getDevice().setDeviceType(BiddingInfoHelper.getInstance().getDeviceType());
            requestBean.getDevice().setMake(Build.MANUFACTURER);//制造商
            requestBean.getDevice().setModel(Build.MODEL);//型号
            requestBean.getDevice().setOs("Android");
            requestBean.getDevice().setOsv(ConvertUtils.intToString(Build.VERSION.SDK_INT));
            requestBean.getDevice().setLanguage(BiddingInfoHelper.getInstance().getLanguage());
            requestBean.getDevice().setAndroidId(BiddingInfoHelper.getInstance().getAndroidId());
            requestBean.getDevice().setOaid(BiddingInfoHelper.getInstance().getOAID());
            requestBean.getDevice().setTimeZone(BiddingInfoHelper.getInstance().getTimeZone());
            requestBean.getDevice().setGaid(BiddingInfoHelper.getInstance().getGAID());
            requestBean.getDevice().setImei(BiddingInfoHelper.getInstance().getIMEI());
            requestBean.getDevice().setDnt(0);

            requestBean.getDevice().setLmt(0);
            requestBean.getDevice().setCarrier(BiddingInfoHelper.getInstance().getCarrier());//运营商
            requestBean.getDevice().setJs(1);
            requestBean.getDevice().setMacs(DevicesUtils.getMacAddress(AppHelper.getApplication()));

            // The whole bean is serialised with Gson, logged in plain form, then encrypted. On any
            // exception the method returns an empty string.
            String dataJson = new Gson().toJson(requestBean);
            String encodeData = EncryptUtils.encrypt(dataJson);

            log(" 数据请求 requestData:" + dataJson);
            payLoadParam = "ENCODE_DATA=" + encodeData;
            log(" 数据请求 加密后 requestData:" + payLoadParam);
        } catch (Exception e) {
            log(" Bid request for Remote Exception " + e);
        }
        return payLoadParam;
    }

    private static void log(String msg) {
        DAULogger.LogDByBiddingDebug(TAG + "-" + msg);
    }

}
