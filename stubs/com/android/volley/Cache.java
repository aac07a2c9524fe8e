/*
 * Stand-in for the maker's Volley fork, which is not served by any registry (see VolleySingleton):
 * what a response says about caching it.
 */
package com.android.volley;

import java.util.Map;

public interface Cache {

    class Entry {
        public String etag;
        public Map<String, String> responseHeaders;
    }
}
