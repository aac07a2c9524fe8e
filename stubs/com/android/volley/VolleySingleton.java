/*
 * Stand-in for the request queue of the maker's Volley fork, which is not served by any registry.
 * It keeps the interceptor and the encryption data that the app registers.
 */
package com.android.volley;

public class VolleySingleton {
    static RequestIntercepter intercepter;
    static String encryptionAppId;
    static String encryptionKey;
    static String encryptionPublicKey;

    public static void registerIntercepter(RequestIntercepter requestIntercepter) {
        intercepter = requestIntercepter;
    }

    public static void initEncryptionData(String appId, String key, String publicKey) {
        encryptionAppId = appId;
        encryptionKey = key;
        encryptionPublicKey = publicKey;
    }
}
