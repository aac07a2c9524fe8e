/*
 * Builds one event-log entry per stage of a network request: start, success, failure, failure by
 * response code, and timeout. Each entry's parameters come from the shared params helper. The
 * instance holds no state, and isEnabled and getWhiteList re-read the online parameters on each
 * call, so a new fetch takes effect at once. The recording methods themselves log unconditionally;
 * they do not check the switch or the list.
 */
package analytics;

import com.common.common.OnlineConfig;
import com.common.common.utils.ConvertUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Logs network requests to the event log. The online parameter network_log_switch (1 turns it
 * on) and network_log_white_list (request tags, comma separated) are read on every call.
 */
public class NetworkLogger {
    private static final NetworkLogger instance = new NetworkLogger();

    public static NetworkLogger getInstance() {
        return instance;
    }

    public boolean isEnabled() {
        // A parameter that was never fetched reads as "", which parses to the default 0, so
        // logging is off. Only the exact value 1 turns it on; for example "2" also reads as off.
        return ConvertUtils.parseInt(OnlineConfig.getOnlineConfigParams("network_log_switch"), 0) == 1;
    }

    public List<String> getWhiteList() {
        List<String> tags = new ArrayList<>();
        // An unset parameter splits to a single "" that the empty check drops, giving an empty
        // list. A value of " a, ,b " gives [a, b].
        for (String tag : OnlineConfig.getOnlineConfigParams("network_log_white_list").split(",")) {
            if (!tag.trim().isEmpty()) {
                tags.add(tag.trim());
            }
        }
        return tags;
    }

    /**
     * Unlike the other methods here, this one takes tag before url and method.
     */
    public void onStart(String tag, String url, String method) {
        Analytics.onEvent("network_start", params(method, url, tag, null));
    }

    public void onSuccess(String method, String url, String tag, int code) {
        Analytics.onEvent("network_success", params(method, url, tag, code));
    }

    public void onFail(String method, String url, String tag, String exceptionName, int code) {
        // params returns a fresh HashMap, so each method can add its own fields before logging.
        Map<String, Object> params = params(method, url, tag, code);
        params.put("exception", exceptionName);
        Analytics.onEvent("network_fail", params);
    }

    public void onCodeFail(String method, String url, String tag, String exceptionName, String dataCode, int code) {
        Map<String, Object> params = params(method, url, tag, code);
        params.put("exception", exceptionName);
        params.put("dataCode", dataCode);
        Analytics.onEvent("network_code_fail", params);
    }

    public void onTimeoutFail(String method, String url, String exceptionName, int code) {
        Map<String, Object> params = params(method, url, null, code);
        params.put("exception", exceptionName);
        Analytics.onEvent("network_timeout", params);
    }

    /**
     * A null tag or code is left out rather than logged as null. onStart passes code as null, so
     * its entry has no code.
     */
    private static Map<String, Object> params(String method, String url, String tag, Integer code) {
        Map<String, Object> params = new HashMap<>();
        params.put("method", method);
        params.put("url", url);
        if (tag != null) {
            params.put("tag", tag);
        }
        if (code != null) {
            params.put("code", code);
        }
        return params;
    }
}
