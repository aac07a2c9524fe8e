/*
 * Stand-in for the maker's Volley fork, which is not served by any registry (see VolleySingleton):
 * an answer that could not be parsed.
 */
package com.android.volley;

public class ParseError extends VolleyError {

    public ParseError(Throwable cause) {
        super(cause);
    }
}
