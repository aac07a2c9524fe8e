/*
 * Stand-in for the request interceptor of the maker's Volley fork, which is not served by any
 * registry: the callbacks that VolleySingleton gives the registered interceptor for each request.
 */
package com.android.volley;

public interface RequestIntercepter {

    boolean isNetworkReachable();

    boolean isRequestOnIntercept(String url, String tag);

    void networkOnStart(String tag, String method, String url);

    void networkOnSuccess(String method, String tag, int code, String url);

    void networkOnFail(String method, String tag, String exceptionName, int code, String url);

    void networkOnCodeFail(String method, String tag, String exceptionName, String dataCode, int code, String url);

    void networkOnTimeoutFail(String method, String tag, String exceptionName, int code, String url);
}
