/*
 * Stand-in for the maker's Volley fork, which is not served by any registry (see VolleySingleton):
 * what a response says about caching it; the stand-in caches nothing.
 */
package com.android.volley;

public interface Cache {

    class Entry {
    }
}
