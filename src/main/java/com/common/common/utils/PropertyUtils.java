package com.common.common.utils;

import android.content.Context;

public class PropertyUtils {
    private static final PropertyUtils instance = new PropertyUtils();

    public static PropertyUtils getInstance() {
        return instance;
    }

    /**
     * The system's http.agent property, which names the device and its Android version; "" when
     * it is not set.
     */
    public String getProperty(Context context) {
        return System.getProperty("http.agent", "");
    }
}
