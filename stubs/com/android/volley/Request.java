/*
 * Stand-in for the maker's Volley fork, which is not served by any registry (see VolleySingleton):
 * a request, its method, body and parsing.
 */
package com.android.volley;

public abstract class Request<T> {

    public interface Method {
        int POST = 1;
    }

    private final int method;
    private final String url;
    private final Response.ErrorListener errorListener;

    protected Request(int method, String url, Response.ErrorListener errorListener) {
        this.method = method;
        this.url = url;
        this.errorListener = errorListener;
    }

    public int getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    /**
     * The business the request belongs to; the interceptor sees it as the request's tag.
     */
    public String getBizName() {
        return "";
    }

    /**
     * Whether the fork's own encryption wraps the body; the stand-in sends the body as it is.
     */
    protected boolean useFrameworkEncryption() {
        return false;
    }

    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    public byte[] getBody() {
        return null;
    }

    protected abstract Response<T> parseNetworkResponse(NetworkResponse response);

    protected abstract void deliverResponse(T response);

    public void deliverError(VolleyError error) {
        if (errorListener != null) {
            errorListener.onErrorResponse(error);
        }
    }
}
