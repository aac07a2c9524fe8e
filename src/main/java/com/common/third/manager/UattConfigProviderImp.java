/*
 * Fetches a config object from a server on a repeating schedule until a reply succeeds or a retry
 * limit is reached, then keeps the result in shared preferences. requestConfig returns at once if
 * a config is already stored. Otherwise it loads the persisted request total and schedules
 * RequestTask, which calls requestService every mRequestGapTime seconds. Each request posts a
 * signed, encoded JSON body through Volley. onSuccessData decrypts the reply; on the success code
 * with user_param1 present, it saves the data, passes it to UserGameHelper and shuts the executor
 * down. Failures go through serviceRequestRetry, and getUatt only reads the stored result.
 */
package com.common.third.manager;

import config.OnlineConfig;

import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.common.common.ConstantReader;
import com.common.common.HostConstants;
import com.common.common.AppHelper;
import com.common.common.utils.AesUtil;
import com.common.common.utils.DevicesUtils;
import com.common.common.utils.Logger;
import com.common.common.utils.SharedPreferencesUtil;
import com.common.common.utils.GeneralUtil;
import com.common.common.utils.EncodeUtil;
import com.common.common.workmanager.ExecutorFactory;
import com.common.game.UserGameHelper;
import com.common.route.uatt.UattConfigProvider;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class UattConfigProviderImp implements UattConfigProvider{
    private static final String TAG = "UattConfigProviderImp";
    private static final String URL_ROOT = "https://uatt-api.example:8638";
    private static final String URL_PATH = "/UattServ/getUatt";
    private static final String APP_ID = "_dbt_id";
    private static final String DEV_ID = "_dev_id";
    private static final String TOTAL_REQUEST_NUM = "total_request_num";
    private static final String CODE_SUS = "0000";
    private static final String KEY_UATT_CONFIG = "UATT_CONFIG";
    private static final String KEY_SP_TOTAL_COUNT = "uatt_total_count";
    private static final String KEY_ONLINE_REQUEST_TIME_GAP = "uatt_interval";
    private static final String KEY_ONLINE_REQUEST_MAX_COUNT = "uatt_count";
    private static final String AES_PASSWORD = "YOUR_AES_KEY_16B";
    private static final String AES_IV = "0000000000000000";
    private static final String KEY_ENCODE_DATA = "encodeData";
    private static final String KEY_SIGN = "sign";
    /**
     * 首次请求启动定时器的延时时间
     */
    private static final int FIRST_REQUEST_DELAY_TIME = 15;

    /**
     * 未获取到在线参数时默认的请求时间间隔 (s)
     */
    private static final int DEFAULT_REQ_GAP_TIME = 10;

    /**
     * 未获取到在线参数时默认的请求次数
     */
    private static final int DEFAULT_RETRY_COUNT_LIMIT = 15;

    /**
     * Replaced by a new executor each time requestByService runs; stopServiceRequest shuts down
     * the current one.
     */
    private ScheduledExecutorService mServiceExecutorService;

    private RequestTask mRequestTask;

    /**
     * 外呼间隔时间(s)
     */
    private int mRequestGapTime = DEFAULT_REQ_GAP_TIME;

    /**
     * 外呼最大次数
     */
    private int mRequestMaxCount = DEFAULT_RETRY_COUNT_LIMIT;

    /**
     * Requests made in earlier runs, loaded from KEY_SP_TOTAL_COUNT in requestConfig; it is added
     * to mRetryCount to number each request across runs.
     */
    private int totalCount;

    /**
     * Once true, any later response only stops the executor and is not parsed.
     */
    private volatile boolean mIsReqSus = false;

    /**
     * 外呼当前次数计数器
     */
    private int mRetryCount = 1;

    /**
     * The plain JSON carries the app id, the device id and the running total. EncodeUtil encodes
     * and signs it, and only the encoded data and the signature are sent, as
     * {"encodeData":…,"sign":…}.
     */
    private String createRequestBody(int requestCount) throws Exception {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(APP_ID, AppHelper.getAppId());
        jsonObject.put(DEV_ID, DevicesUtils.getDeviceId());
        jsonObject.put(TOTAL_REQUEST_NUM, requestCount);
        String params = jsonObject.toString();
        Logger.LogD(TAG, "request params: " + params);
        String encodeData = EncodeUtil.encode(params);
        String sign = EncodeUtil.sign(params);
        JSONObject signObject = new JSONObject();
        signObject.put(KEY_ENCODE_DATA, encodeData);
        signObject.put(KEY_SIGN, sign);
        return signObject.toString();
    }

    /**
     * Re-reads the online interval and limit, passing 10 and 15 to GeneralUtil.parseInt as
     * defaults. The limit is stored at once, but only a changed interval returns true. Example: an
     * interval of 30 against the current 10 sets mRequestGapTime to 30 and returns true.
     */
    private boolean isReStartTimer() {
        String timeGapStr = OnlineConfig.getValue(KEY_ONLINE_REQUEST_TIME_GAP);
        String requestMaxStr = OnlineConfig.getValue(KEY_ONLINE_REQUEST_MAX_COUNT);

        int timeGap = GeneralUtil.parseInt(timeGapStr, DEFAULT_REQ_GAP_TIME);
        mRequestMaxCount = GeneralUtil.parseInt(requestMaxStr, DEFAULT_RETRY_COUNT_LIMIT);
        Logger.LogD(TAG, "获取请求间隔时间：" + timeGap + ", 请求最大次数：" + mRequestMaxCount);
        if (timeGap != mRequestGapTime) {
            mRequestGapTime = timeGap;
            return true;
        }
        return false;
    }

    private void onSuccessData(String response){
        // Responses can still arrive after a success, for example from requests queued before the
        // executor stopped.
        if (mIsReqSus) {
            //请求成功之后直接杀死线程
            stopServiceRequest();
            return;
        }
        // The reply is decrypted with the fixed key and IV before parsing; if the result is not
        // valid JSON, it lands in the catch and counts as a failure.
        String decrypt = AesUtil.decrypt(response, AES_PASSWORD, AES_IV);
        Logger.LogD(TAG, "解析前数据： " + decrypt);
        try {
            JSONObject jsonObject = new JSONObject(decrypt);
            String code = jsonObject.optString("code");
            if (CODE_SUS.equals(code)) {
                JSONObject data = jsonObject.optJSONObject("data");
                if (data != null) {
                    // Only a data object containing user_param1 counts, and the whole data object
                    // is what gets saved, not just that field.
                    String userParam = data.has("user_param1") ? data.toString() : "";
                    if (!TextUtils.isEmpty(userParam)) {
                        mIsReqSus = true;
                        saveAndNotifyGameCallback(data);
                        stopServiceRequest();
                        return;
                    }

                }
            }
            // Any other code, missing data or missing user_param1 is handled the same way as a
            // network failure.
            serviceRequestRetry();
        } catch (Exception e) {
            Logger.LogD(TAG, "服务器数据异常");
            serviceRequestRetry();
        }
    }

    /**
     * 通过服务器请求
     */
    private void requestByService(boolean isImmediately) {
        // The first schedule waits 15 s; a restart after an interval change waits one full new
        // interval before its first run.
        int delayTime = FIRST_REQUEST_DELAY_TIME;
        if (isImmediately ){
            delayTime = mRequestGapTime;
        }
        mRequestTask = new RequestTask();
        // Every call creates a new executor, so the old one must be shut down first, which
        // serviceRequestRetry does before calling this.
        mServiceExecutorService = ExecutorFactory.newScheduledExecutor("cmwm-uatt");
        // With a fixed delay, each run is timed from the end of the previous one. Runs keep going
        // until shutdown whatever the results are, because requestService only queues the Volley
        // request and returns.
        mServiceExecutorService.scheduleWithFixedDelay(mRequestTask, delayTime, mRequestGapTime, TimeUnit.SECONDS);
    }

    private void requestService() {
        try {
            // Example: with 3 requests stored from earlier runs and the first attempt here
            // (mRetryCount 1), the request sends 4.
            final int requestNum = totalCount + mRetryCount;
            Logger.LogD(TAG, "开始请求服务器数据,请求次数：" + mRetryCount + " ,请求总次数为：" + requestNum);
            VolleySingleton volleySingleton = VolleySingleton.getInstance(AppHelper.getAppContext());
            Response.Listener<String> listener = response -> {
                Logger.LogD(TAG, "配置请求成功");
                onSuccessData(response);
            };
            Response.ErrorListener errorListener = (VolleyError error) -> {
                Logger.LogD(TAG, "配置请求网络失败：" + error);
                serviceRequestRetry();
            };
            String body = createRequestBody(requestNum);
            // The UATT_URL_ROOT constant can override the host, and the path is always appended.
            String url = ConstantReader.getAdsContantValueString("UATT_URL_ROOT", URL_ROOT) + URL_PATH;
            JsonRequest request = new JsonRequest<String>(Request.Method.POST, url, body, listener, errorListener) {
                @Override
                public String getBizName() {
                    return HostConstants.ATTRIBUTION.getBizName();
                }

                @Override
                protected boolean useFrameworkEncryption() {
                    return true;
                }

                @Override
                protected Response parseNetworkResponse(NetworkResponse response) {
                    String parsed;
                    try {
                        // UTF-8 编码
                        parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                    } catch (Exception e) {
                        return Response.error(new ParseError(e));
                    }
                    return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
                }
            };
            volleySingleton.addToRequestQueue(request);
            // The total is saved as soon as the request is queued, before any response, so this
            // run's attempts shift the next run's numbering even when they fail.
            SharedPreferencesUtil.getInstance().setInt(KEY_SP_TOTAL_COUNT, requestNum);
        } catch (Exception e) {
            Logger.LogD(TAG, "requestService error: " + e.getMessage());
            serviceRequestRetry();
        }
    }

    /**
     * Stores the data object as a string so getUatt and requestConfig can see it, then passes the
     * same string to the game callback.
     */
    private void saveAndNotifyGameCallback(JSONObject data){
        String userParam = data.toString();
        SharedPreferencesUtil.getInstance().setString(KEY_UATT_CONFIG, userParam);
        UserGameHelper.uattCallBack(userParam);
    }

    /**
     * 外呼失败重试
     */
    private void serviceRequestRetry() {
        // The count is raised before the check, so with the default limit of 15 the 15th failure
        // makes it 16 and stops the schedule.
        mRetryCount++;
        if (mRetryCount > mRequestMaxCount) {
            //参数获取失败，线程停止
           stopServiceRequest();
        } else {
            // When the interval is unchanged, the existing schedule simply runs again after its
            // delay; only a changed interval tears it down and starts a new one.
            boolean isReStartTimer = isReStartTimer();
            if (isReStartTimer) {
                stopServiceRequest();
                requestByService(true);
            }
        }
    }

    private void stopServiceRequest() {
        Logger.LogD(TAG, "请求结束");
        // shutdown lets a running task finish but starts no new runs, and it does not cancel
        // requests already queued in Volley.
        mServiceExecutorService.shutdown();
        mRequestTask = null;
    }

    @Override
    public String getUatt() {
        String uattConfig = SharedPreferencesUtil.getInstance().getString(KEY_UATT_CONFIG, "");
        Logger.LogD(TAG, "getUattConfig :"+uattConfig);
        return uattConfig;
    }

    @Override
    public void requestConfig() {
        String uattConfig = SharedPreferencesUtil.getInstance().getString(KEY_UATT_CONFIG, "");
        // Any stored non-empty config ends the flow, so after a success no new request is
        // scheduled.
        if(!TextUtils.isEmpty(uattConfig)){
            Logger.LogD(TAG, "用户分组属性："+uattConfig+" ，不再调用接口");
            return;
        }
        totalCount = SharedPreferencesUtil.getInstance().getInt(KEY_SP_TOTAL_COUNT,0);
        requestByService(false);
    }

    /**
     * Each scheduled run sends exactly one request.
     */
    private class RequestTask implements Runnable {
        @Override
        public void run() {
            requestService();
        }
    }
}
