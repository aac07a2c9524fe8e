/*
 * Bridges the app to Firebase: Analytics for user properties, events and consent, Remote Config
 * for parameters refreshed on a timer, and Cloud Messaging for push payloads. firebaseInit creates
 * the Analytics instance, and setUserProperty, the event methods and setDMAConsent all depend on
 * it. fireConfigInit creates Remote Config once and starts a fetch loop that reschedules itself,
 * with its state held in isFetching and retryCount. Push data arrives either as a launch Bundle or
 * as a RemoteMessage and is turned into a string map. The map is deduplicated by message id in the
 * list that fcmInit creates, then forwarded as JSON through OnlineConfig.setGlobeIntent.
 */
package com.common.third.manager;

import consent.GdprHelper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.common.common.ConstantReader;
import com.common.common.UserApp;
import com.common.common.OnlineConfig;
import com.common.common.AppHelper;
import com.common.common.utils.DevicesUtils;
import com.common.common.utils.Logger;
import com.common.common.utils.PreferenceHelper;
import com.common.common.utils.DeviceInfo;
import com.common.common.utils.ConvertUtils;
import com.common.route.statistic.firebase.FirebaseProvider;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Firebase 上报业务方
 */
public class FirebaseProviderImp implements FirebaseProvider {

    /**
     * Key of the FCM message id; a Bundle counts as an FCM payload only when it has this key, and
     * its value is the deduplication key.
     */
    private final static String FCM_Message_ID_KEY = "google.message_id";
    /**
     * Custom payload keys copied from incoming messages into MessageModel and then into the JSON;
     * handleMessage repeats the same literals.
     */
    private final static String FCM_Type = "CM_TYPE";
    private final static String FCM_Action = "CM_ACTION";
    private final static String FCM_DataField = "CM_DATAFEILD";

    private FirebaseAnalytics mFirebaseAnalytics;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    private boolean isDeveloperModeModel = false;
    private boolean isSuccess = false;//true: fetched config was activated.
    /**
     * Set while a fetchAndActivate request is outstanding, so a timer that fires meanwhile does
     * not start a second request; the completion callback clears it first.
     */
    private boolean isFetching = false;

    /**
     * Ids of messages already handled; null until fcmInit runs, and while it is null convertData
     * drops every incoming message.
     */
    private List<String> messages;


    // 默认设置为半小时
    public long fierbaseInvitationTime = 3600 / 2;
    /**
     * Count of consecutive failed fetches; reset to 0 on success and once the long retry has been
     * scheduled.
     */
    private int retryCount = 0;

    // 半小时
    public static final long DELAY = 1000L * 60 * 30;
    /**
     * Delay in milliseconds between retries while retryCount is at most RETRY_NUM.
     */
    public static final long TRY_PERIOD = 5000L;
    // 10次
    public static final int RETRY_NUM = 10;


    public FirebaseProviderImp() {
    }

    /**
     * FCM 初始化
     */
    @Override
    public void fcmInit() {
        // Created here, so push handling depends on fcmInit having run; calling it again forgets
        // the remembered ids.
        messages = new ArrayList<>();
        //判断是否屏蔽FCM
        String disableFcm = OnlineConfig.getOnlineConfigParams("disable_fcm");
        // The second argument is the fallback, so only a parsed value of 1 skips enabling
        // auto-init.
        int disableFirebase = ConvertUtils.parseInt(disableFcm, 0);
        //远程服务开启fcm
        if (disableFirebase != 1) {
            FirebaseMessaging.getInstance().setAutoInitEnabled(true);
        }
    }


    /**
     * Firebase 初始化
     *
     * @param context
     */
    @Override
    public void firebaseInit(Context context) {
        // Reuses the existing instance on repeated calls; it must be set before the
        // setUserProperty calls below, which return early while it is null.
        if (mFirebaseAnalytics == null) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        }
        logNoRemove("firebase 初始化完成");

        setUserProperty("channel", DeviceInfo.getInstance().getChannel());
        setUserProperty("local", DeviceInfo.getInstance().getLocal());
        //设置device_id
        mFirebaseAnalytics.setUserId(DevicesUtils.getDeviceId());
    }

    /**
     * 初始化fireconfig
     */
    @Override
    public void fireConfigInit() {
        Logger.LogD("Fireconfig", "init begin");
        if (mFirebaseRemoteConfig == null) {
            // Runs only on the first call; later calls neither rebuild the settings nor start
            // another fetch loop, so a single chain of delayed fetches exists.
            mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
            // The minimum fetch interval is read from fierbaseInvitationTime when the settings are
            // built, 1800 seconds by default (3600 / 2).
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .setMinimumFetchIntervalInSeconds(fierbaseInvitationTime)
                    .build();
            if (isDeveloperModeModel) {
                Logger.LogD("Fireconfig", "测试模式生效");
                fierbaseInvitationTime = 0;
            }
            mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
            // Starts the loop: every completion schedules the next fetch, so this one call keeps
            // the config refreshing for the life of the process.
            fetchRemoteConfigProtected();
        }
        Logger.LogD("Fireconfig", "init end");
    }

    /**
     * Wraps fetchRemoteConfig so that an exception thrown while starting a request, including from
     * the delayed Handler callbacks, is logged instead of propagating.
     */
    private void fetchRemoteConfigProtected() {
        try {
            fetchRemoteConfig();
        } catch (Exception e) {
            Logger.LogD("Fireconfig", "获取参数异常");
        }
    }

    private void fetchRemoteConfig() throws Exception {
        // Guard against overlapping requests; a skipped call schedules nothing, so the loop
        // continues only through the outstanding request's callback.
        if (isFetching) {
            Logger.LogD("Fireconfig", "正在请求中莫急");
            return;
        }
        isFetching = true;
        Logger.LogD("Fireconfig", "开始请求");
        mFirebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(@NonNull Task<Boolean> task) {
                        // Cleared before any rescheduling so the delayed call is not turned away
                        // by the guard.
                        isFetching = false;
                        if (task.isSuccessful()) {
                            Logger.LogD("Fireconfig", "获取谷歌在线参数成功");
                            retryCount = 0;
                            // Holds the task's Boolean result: true when freshly fetched values
                            // were activated.
                            isSuccess = task.getResult();
                            // new Handler() binds to the looper of the thread running this
                            // callback; Play services Tasks listeners added without an executor
                            // run on the main thread, so the refresh is posted there.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Logger.LogD("Fireconfig", "30分钟再同步");
                                    fetchRemoteConfigProtected();
                                }
                            }, DELAY);
                            Logger.LogD("Fireconfig", "30分钟再同步");
                        } else {
                            //计数器，当超过10次重试后对应增加间隔
                            ++retryCount;
                            // Worked example: failures 1 through 10 each retry after 5 seconds;
                            // the 11th waits DELAY (30 minutes) and resets the count, so the next
                            // failure starts a fresh series of ten quick retries.
                            if (retryCount <= RETRY_NUM) {
                                Logger.LogD("Fireconfig", "同步失败5秒后重试，重试次数：" + retryCount);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        fetchRemoteConfigProtected();
                                    }
                                }, TRY_PERIOD);
                            } else {
                                Logger.LogD("Fireconfig", "失败重试次数大于" + RETRY_NUM + "次，重试次数：" + retryCount);
                                // 计数器重置
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        fetchRemoteConfigProtected();
                                    }
                                }, DELAY);
                                Logger.LogD("Fireconfig", "30分钟再同步");
                                retryCount = 0;
                            }
                            Logger.LogD("Fireconfig", "获取谷歌在线参数 failed. exception:" + task.getException().toString());
                        }
                    }
                });
    }

    /**
     * 获取fireconfig数据
     *
     * @param key
     * @return
     */
    @Override
    public String getFireConfigValue(String key) {
        Logger.LogD("Fireconfig", "getFireConfigValue key:" + key);
        try {
            // Returns an empty string before fireConfigInit has created the instance, for empty
            // values and on any exception, so callers only need to test for empty.
            if (mFirebaseRemoteConfig == null) {
                return "";
            }
            String value = mFirebaseRemoteConfig.getString(key);
            if (TextUtils.isEmpty(value)) {
                return "";
            }
            // One leading # is stripped: "#42" gives "42" and "#" alone gives an empty string.
            if (value.startsWith("#")) {
                return value.substring(1);
            }
            return value;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 设置用户属性
     *
     * @param userPropertyName
     * @param value
     */
    @Override
    public void setUserProperty(String userPropertyName, String value) {
        if (mFirebaseAnalytics == null) {
            return;
        }
        //本地未存储时，上报的同时存入本地
        if (TextUtils.isEmpty(PreferenceHelper.getInstance().getValue(userPropertyName, ""))) {
            mFirebaseAnalytics.setUserProperty(userPropertyName, value);
            PreferenceHelper.getInstance().setValue(userPropertyName, value);
            log("firebase设置用户属性：" + userPropertyName + " 数据:" + value);
        } else {
            mFirebaseAnalytics.setUserProperty(userPropertyName, value);
            log("firebase设置用户属性之前本地不存在，预发布临时开放上报" + userPropertyName + " 数据:" + value);
        }
    }

    /**
     * 上报事件
     *
     * @param eventId
     * @param bundle
     */
    @Override
    public void onEventBundle(String eventId, Bundle bundle) {
        // Events sent before firebaseInit are dropped, not queued.
        if (mFirebaseAnalytics == null) {
            return;
        }
        mFirebaseAnalytics.logEvent(eventId, bundle);
        log("firebase上报事件event_id：" + eventId + " 数据:" + bundle);
    }

    /**
     * 上报事件
     *
     * @param eventId
     * @param attrs
     */
    @Override
    public void onEventMap(String eventId, Map<String, Object> attrs) {
        // Builds a Bundle and delegates to onEventBundle, so the same firebaseInit precondition
        // applies.
        Bundle bundle = new Bundle();
        if (attrs != null) {
            for (String key : attrs.keySet()) {
                Object value = attrs.get(key);
                // Only the first underscore is removed: "_level" becomes "level" and "__x" becomes
                // "_x"; if two keys end up with the same name, the one iterated later overwrites
                // the other in the Bundle.
                if (key.startsWith("_")) {
                    key = key.replaceFirst("_", "");
                }
                // Null values are skipped, so the key is absent from the event rather than sent as
                // empty.
                if (null != value) {
                    // Each boxed number or boolean keeps its own Bundle type; any other value is
                    // stored as its string form, with "unknow" passed to ConvertUtils.toString as
                    // the fallback.
                    if (value instanceof Integer) {
                        bundle.putInt(key, ConvertUtils.toInt(value));
                    } else if (value instanceof Long) {
                        bundle.putLong(key, ConvertUtils.toLong(value));
                    } else if (value instanceof Double) {
                        bundle.putDouble(key, ConvertUtils.toDouble(value));
                    } else if (value instanceof Float) {
                        bundle.putFloat(key, ConvertUtils.toFloat(value));
                    } else if (value instanceof Boolean) {
                        bundle.putBoolean(key, ConvertUtils.toBoolean(value));
                    } else if (value instanceof String) {
                        bundle.putString(key, ConvertUtils.toString(value, "unknow"));
                    } else {
                        bundle.putString(key, ConvertUtils.toString(value, "unknow"));
                    }
                }
            }
        }
        onEventBundle(eventId, bundle);
    }

    /**
     * Single entry point for both push sources: it deduplicates by message id and then forwards
     * only messages that carry CM_TYPE.
     */
    private void convertData(Map<String, String> data) {

        String messageID = data.get(FCM_Message_ID_KEY);

        // Drops every message until fcmInit has created the list, and drops repeated ids, such as
        // one message delivered through both receive paths.
        if (messages == null || messages.contains(messageID)) {
            return;
        }

        // The id is recorded before the type check, so a message without CM_TYPE is also
        // remembered and is never processed later.
        messages.add(messageID);


        if (data.containsKey(FCM_Type)) {
            MessageModel messageModel = new MessageModel();
            messageModel.setType(data.get(FCM_Type));
            if (data.containsKey(FCM_Action)) {
                messageModel.setAction(data.get(FCM_Action));
            }
            if (data.containsKey(FCM_DataField)) {
                messageModel.setDataField(data.get(FCM_DataField));
            }
            handleMessage(messageModel);
        }
    }

    private void handleMessage(MessageModel message) {
        // On Android, JSONObject.put removes the key when the value is null, so a missing action
        // or data field is simply absent from the JSON.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("CM_TYPE", message.getType());
            jsonObject.put("CM_ACTION", message.getAction());
            jsonObject.put("CM_DATAFEILD", message.getDataField());
            String jsonMessage = jsonObject.toString();
            Logger.LogD("COM-FirebaseProvider", "==jsonmessage==" + jsonMessage);
            // Push content leaves this class only here, as a JSON string passed to
            // OnlineConfig.setGlobeIntent.
            OnlineConfig.setGlobeIntent(jsonMessage);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void receiveMessageFromBundle(Bundle bundle) {
        Logger.LogD("COM-FirebaseProvider", "receiveMessageFromBundle");
        // Bundles without the message-id key are ignored entirely, including the analytics event
        // below.
        if (isValidFCMBundle(bundle)) {
            String messageID = "" + bundle.get(FCM_Message_ID_KEY);
            Map<String, String> data = new HashMap<>();
            data.put(FCM_Message_ID_KEY, messageID);
            // A missing key gives null and is left out of the map, which convertData then treats
            // as absent.
            String type = (String) bundle.get(FCM_Type);
            String action = (String) bundle.get(FCM_Action);
            String dataField = (String) bundle.get(FCM_DataField);
            if (type != null) {
                data.put(FCM_Type, type);
            }
            if (action != null) {
                data.put(FCM_Action, action);
            }
            if (dataField != null) {
                data.put(FCM_DataField, dataField);
            }
            convertData(data);

            // 埋点点击push消息
            HashMap<String, Object> mapValue = new HashMap<>();
            mapValue.put("type", "fcm");
            mapValue.put("appState", "inactive");
            // Sent even when convertData dropped the message as a duplicate; appState is inactive
            // for this Bundle path and active for the RemoteMessage path.
            OnlineConfig.onNewEvent("cm_message", mapValue, new int[]{1});
        }
    }

    @Override
    public void receiveMessageFromRemoteMessage(Object obj) {
        Logger.LogD("COM-FirebaseProvider", "receiveMessageFromRemoteMessage");
        // The argument must be a RemoteMessage or the cast throws ClassCastException; a message
        // without an id is ignored and not counted.
        RemoteMessage remoteMessage = (RemoteMessage) obj;
        String messageID = remoteMessage.getMessageId();
        if (messageID == null) {
            return;
        }
        Map<String, String> messageData = remoteMessage.getData();
        Map<String, String> data = new HashMap<>();
        data.put(FCM_Message_ID_KEY, messageID);
        String type = messageData.get(FCM_Type);
        String action = messageData.get(FCM_Action);
        String dataField = messageData.get(FCM_DataField);
        if (type != null) {
            data.put(FCM_Type, type);
        }
        if (action != null) {
            data.put(FCM_Action, action);
        }
        if (dataField != null) {
            data.put(FCM_DataField, dataField);
        }
        convertData(data);

        // 埋点点到报push消息
        HashMap<String, Object> mapValue = new HashMap<>();
        mapValue.put("type", "fcm");
        mapValue.put("appState", "active");
        OnlineConfig.onNewEvent("cm_message", mapValue, new int[]{1});
    }

    @Override
    public boolean isValidFCMBundle(Bundle bundle) {
        boolean isValid = false;
        try {
            // Any exception, for example from a null bundle, leaves the result false.
            isValid = bundle.keySet().contains(FCM_Message_ID_KEY);
        } catch (Exception e) {

        }
        return isValid;
    }

    /**
     * Plain holder for the three payload strings between convertData and handleMessage; fields
     * that are never set stay null.
     */
    static class MessageModel {
        private String type;
        private String action;
        private String dataField;

        public MessageModel() {
        }

        public String getAction() {
            return action;
        }

        public String getDataField() {
            return dataField;
        }

        public String getType() {
            return type;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public void setDataField(String dataField) {
            this.dataField = dataField;
        }

        public void setType(String type) {
            this.type = type;
        }
    }

    /**
     * 设置DMA状态
     */
    @Override
    public void setDMAConsent() {
        // The online value dma_config_switch is used first, with the constant dmaConfigSwitch
        // (default 0) as the fallback; only a value of 1 enables consent reporting, and otherwise
        // nothing is sent to Analytics.
        boolean dmaConfigSwitch = ConvertUtils.parseInt(OnlineConfig.getOnlineConfigParams(AppHelper.getInstance().getContext(), "dma_config_switch"), ConstantReader.getAdsContantValueInt("dmaConfigSwitch", 0)) == 1;
        logNoRemove("setDMAConsent dmaConfigSwitch " + dmaConfigSwitch);
        if (!dmaConfigSwitch) {
            return;
        }

        // 不在管辖范围时默认全部授权
        boolean analytics_storage = true, ad_storage = true, ad_user_data = true, ad_personalization = true;

        // Sources are tried in order: the IAB TCF values UMP stores, then GdprHelper's EEA check;
        // if neither applies, the all-granted defaults above remain.
        if (GdprHelper.isUsingUmp()) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(UserApp.curApp());
            int gdprApplies = 0;
            try {
                // getInt throws if the key holds a value of another type; the catch keeps 0, which
                // counts as outside scope.
                gdprApplies = sp.getInt("IABTCF_gdprApplies", 0);//1: 此用户所在地区属于gdpr管辖范围，0:不在管辖范围
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (gdprApplies != 0) {//ump in eea
                String purposeConsentString = "";
                try {
                    purposeConsentString = sp.getString("IABTCF_PurposeConsents", "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Each consent type needs every character at its listed positions in the purpose
                // string to be '1', so an empty string denies all four.
                analytics_storage = getAnalyticsStorageResult(purposeConsentString);
                ad_storage = getAdStorageResult(purposeConsentString);
                ad_user_data = getAdUserDataResult(purposeConsentString);
                ad_personalization = getAdPersonalizationResult(purposeConsentString);
                log("UMP in eea consent result = " + purposeConsentString);
            } else {
                log("UMP not In eea ");
            }
        } else if (GdprHelper.isInEea()) {
            // In this branch data-usage consent sets three types, and only ad personalization has
            // its own flag.
            boolean hasConsentForDataUsage = GdprHelper.hasConsentForDataUsage(UserApp.curApp());
            boolean hasConsentForAdsPersonalization = GdprHelper.hasConsentForAdsPersonalization(UserApp.curApp());
            log("GDPR In eea hasConsentForDataUsage = " + hasConsentForDataUsage + ", hasConsentForAdsPersonalization = " + hasConsentForAdsPersonalization);
            analytics_storage = hasConsentForDataUsage;
            ad_storage = hasConsentForDataUsage;
            ad_user_data = hasConsentForDataUsage;
            ad_personalization = hasConsentForAdsPersonalization;
        } else {
            log("GDPR Not in eea hasConsentForDataUsage ");
        }
        log("firebase switch analytics_storage = " + analytics_storage + " ad_storage = " + ad_storage + " ad_user_data = " + ad_user_data + " ad_personalization = " + ad_personalization);
        Map<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> consentSettings = new EnumMap<>(FirebaseAnalytics.ConsentType.class);
        consentSettings.put(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE, analytics_storage ? FirebaseAnalytics.ConsentStatus.GRANTED : FirebaseAnalytics.ConsentStatus.DENIED);
        consentSettings.put(FirebaseAnalytics.ConsentType.AD_STORAGE, ad_storage ? FirebaseAnalytics.ConsentStatus.GRANTED : FirebaseAnalytics.ConsentStatus.DENIED);
        consentSettings.put(FirebaseAnalytics.ConsentType.AD_USER_DATA, ad_user_data ? FirebaseAnalytics.ConsentStatus.GRANTED : FirebaseAnalytics.ConsentStatus.DENIED);
        consentSettings.put(FirebaseAnalytics.ConsentType.AD_PERSONALIZATION, ad_personalization ? FirebaseAnalytics.ConsentStatus.GRANTED : FirebaseAnalytics.ConsentStatus.DENIED);
        // The default consent settings for the app
        mFirebaseAnalytics.setConsent(consentSettings);
        // Collection is enabled after consent is set; firebaseInit must have run first, because
        // mFirebaseAnalytics is used here without a null check.
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
    }

    private char UMP_AGREE_RESULT = '1';

    /**
     * True only if the string has at least sublength characters and each zero-based index holds
     * '1'; every caller passes a sublength larger than its largest index, so charAt stays in
     * range. Example: "1100000000" passes {0} and {0, 1} but fails {0, 1, 6, 8, 9} because
     * position 6 is '0'.
     */
    private boolean checkUmpResult(String purposeConsentString, int[] indexList, int sublength) {
        if (TextUtils.isEmpty(purposeConsentString) || purposeConsentString.length() < sublength) {
            return false;
        }
        for (int i : indexList) {
            if (purposeConsentString.charAt(i) != UMP_AGREE_RESULT) {
                return false;
            }
        }
        return true;
    }

    private boolean getAnalyticsStorageResult(String purposeConsentString) {
        return checkUmpResult(purposeConsentString, new int[]{0}, 1);
    }

    private boolean getAdStorageResult(String purposeConsentString) {
        return checkUmpResult(purposeConsentString, new int[]{0, 1}, 2);
    }

    private boolean getAdUserDataResult(String purposeConsentString) {
        // Ten characters are required because index 9 is checked.
        return checkUmpResult(purposeConsentString, new int[]{0, 1, 6, 8, 9}, 10);
    }

    private boolean getAdPersonalizationResult(String purposeConsentString) {
        return checkUmpResult(purposeConsentString, new int[]{0, 1, 2, 3, 6, 8, 9}, 10);
    }

    private void log(String msg) {
        Logger.LogD("COM-FirebaseProvider", msg);
    }

    private void logNoRemove(String msg) {
        Logger.noRemoveLogD("COM-FirebaseProvider", msg);
    }

}
