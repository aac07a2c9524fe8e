/*
 * Declares the Firebase calls the library makes through one provider: setup of messaging, Firebase
 * and remote config, config lookup, user properties, events as a Bundle or a Map, push message
 * handling and consent mode.
 */
package com.common.route.statistic.firebase;

import android.content.Context;
import android.os.Bundle;

import java.util.Map;

/**
 * Firebase for the library: analytics, remote config, push messages and consent mode.
 */
public interface FirebaseProvider {

    void fcmInit();

    void firebaseInit(Context context);

    void fireConfigInit();

    String getFireConfigValue(String key);

    void setUserProperty(String userPropertyName, String value);

    void onEventBundle(String eventId, Bundle bundle);

    void onEventMap(String eventId, Map<String, Object> attrs);

    void receiveMessageFromBundle(Bundle bundle);

    void receiveMessageFromRemoteMessage(Object obj);

    boolean isValidFCMBundle(Bundle bundle);

    void setDMAConsent();
}
