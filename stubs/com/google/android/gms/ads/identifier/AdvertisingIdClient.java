/*
 * Stand-in for Google Play services' advertising ID client, which needs Google Play services on
 * a device. The ID is the Java system property gaid.id, and gaid.limitAdTracking=true sets the
 * user's opt-out; without gaid.id, Google Play services counts as not available. As on a device,
 * the call refuses the main thread.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class AdvertisingIdClient {

    public static Info getAdvertisingIdInfo(Context context)
            throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Calling this from your main thread can lead to deadlock");
        }
        String id = System.getProperty("gaid.id");
        if (id == null) {
            throw new GooglePlayServicesNotAvailableException();
        }
        return new Info(id, Boolean.parseBoolean(System.getProperty("gaid.limitAdTracking", "false")));
    }

    public static final class Info {
        private final String id;
        private final boolean limitAdTrackingEnabled;

        public Info(String id, boolean limitAdTrackingEnabled) {
            this.id = id;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }
}
