/*
 * Stand-in for the request queue of the maker's Volley fork, which is not served by any registry.
 * It keeps the interceptor and the encryption data that the app registers, and runs each queued
 * request over real HTTP on a background thread, delivering the result on the main looper. The
 * registered interceptor decides per request whether it hears of the start and the end.
 */
package com.android.volley;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VolleySingleton {
    private static final int TIMEOUT_MS = 10000;

    static RequestIntercepter intercepter;
    static String encryptionAppId;
    static String encryptionKey;
    static String encryptionPublicKey;
    private static VolleySingleton instance;

    private final ExecutorService network = Executors.newFixedThreadPool(2, runnable -> new Thread(runnable, "volley-network"));
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void registerIntercepter(RequestIntercepter requestIntercepter) {
        intercepter = requestIntercepter;
    }

    public static void initEncryptionData(String appId, String key, String publicKey) {
        encryptionAppId = appId;
        encryptionKey = key;
        encryptionPublicKey = publicKey;
    }

    public static synchronized VolleySingleton getInstance(Context context) {
        if (instance == null) {
            instance = new VolleySingleton();
        }
        return instance;
    }

    public <T> void addToRequestQueue(final Request<T> request) {
        network.execute(new Runnable() {
            @Override
            public void run() {
                perform(request);
            }
        });
    }

    private <T> void perform(final Request<T> request) {
        String method = request.getMethod() == Request.Method.POST ? "POST" : "GET";
        String tag = request.getBizName();
        String url = request.getUrl();
        RequestIntercepter watcher = intercepter != null && intercepter.isRequestOnIntercept(url, tag) ? intercepter : null;
        if (intercepter != null && !intercepter.isNetworkReachable()) {
            fail(request, new VolleyError("network not reachable"));
            return;
        }
        if (watcher != null) {
            watcher.networkOnStart(tag, method, url);
        }
        int code = 0;
        try {
            NetworkResponse response = execute(request, method);
            code = response.statusCode;
            if (code < 200 || code > 299) {
                throw new VolleyError(response);
            }
            final Response<T> parsed = request.parseNetworkResponse(response);
            if (!parsed.isSuccess()) {
                throw parsed.error;
            }
            if (watcher != null) {
                watcher.networkOnSuccess(method, tag, code, url);
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    request.deliverResponse(parsed.result);
                }
            });
        } catch (SocketTimeoutException e) {
            if (watcher != null) {
                watcher.networkOnTimeoutFail(method, tag, e.getClass().getSimpleName(), code, url);
            }
            fail(request, new VolleyError(e));
        } catch (IOException | VolleyError e) {
            if (watcher != null) {
                watcher.networkOnFail(method, tag, e.getClass().getSimpleName(), code, url);
            }
            fail(request, e instanceof VolleyError ? (VolleyError) e : new VolleyError(e));
        }
    }

    /**
     * Unlike Volley's network layer, which retries by the request's retry policy, this stub makes
     * a single attempt with a fixed ten-second connect and read timeout, sends no extra request
     * headers and caches nothing.
     */
    private static NetworkResponse execute(Request<?> request, String method) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            byte[] body = request.getBody();
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", request.getBodyContentType());
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            int code = connection.getResponseCode();
            Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                if (header.getKey() != null && !header.getValue().isEmpty()) {
                    headers.put(header.getKey(), header.getValue().get(0));
                }
            }
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            try (InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream()) {
                if (in != null) {
                    byte[] buffer = new byte[8192];
                    for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                        data.write(buffer, 0, n);
                    }
                }
            }
            return new NetworkResponse(code, data.toByteArray(), headers);
        } finally {
            connection.disconnect();
        }
    }

    private void fail(final Request<?> request, final VolleyError error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                request.deliverError(error);
            }
        });
    }
}
