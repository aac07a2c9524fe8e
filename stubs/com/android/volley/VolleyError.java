/*
 * Stand-in for the maker's Volley fork, which is not served by any registry (see VolleySingleton):
 * a failed request.
 */
package com.android.volley;

public class VolleyError extends Exception {
    public VolleyError(String message) {
        super(message);
    }

    public VolleyError(Throwable cause) {
        super(cause);
    }

    public VolleyError(NetworkResponse response) {
        super("HTTP " + response.statusCode);
    }
}
