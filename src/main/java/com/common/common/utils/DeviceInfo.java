package com.common.common.utils;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

public class DeviceInfo {
    private static final DeviceInfo instance = new DeviceInfo();

    private Context context;

    public static DeviceInfo getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Lower case, as the callers compare it with lower-case names.
     */
    public String getManufacturer() {
        return Build.MANUFACTURER.toLowerCase(Locale.US);
    }

    public String getModel() {
        return Build.MODEL;
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getChannel() {
        return ChannelInfo.getInstance().getChannel();
    }

    /**
     * The locale the app's resources use, such as en_US; the default locale before init.
     */
    public String getLocal() {
        if (context == null) {
            return Locale.getDefault().toString();
        }
        return context.getResources().getConfiguration().getLocales().get(0).toString();
    }
}
