package com.common.common.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.common.common.UserApp;

import java.net.NetworkInterface;

/**
 * Device facts. The methods without a context use the application that AppHelper.init received.
 */
public class DevicesUtils {

    public static String getDeviceName() {
        return getDeviceName(UserApp.curApp());
    }

    /**
     * The name the user gave the device, else its model.
     */
    public static String getDeviceName(Context context) {
        String name = Settings.Global.getString(context.getContentResolver(), Settings.Global.DEVICE_NAME);
        return TextUtils.isEmpty(name) ? Build.MODEL : name;
    }

    public static String getAndroidId() {
        return androidId(UserApp.curApp());
    }

    private static String androidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * The hardware address of wlan0, or "" where the system hides it.
     */
    public static String getMac() {
        try {
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            byte[] address = wlan == null ? null : wlan.getHardwareAddress();
            if (address == null) {
                return "";
            }
            StringBuilder mac = new StringBuilder();
            for (byte b : address) {
                if (mac.length() > 0) {
                    mac.append(':');
                }
                mac.append(String.format("%02x", b));
            }
            return mac.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getSimOperator(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = telephony == null ? null : telephony.getSimOperator();
        return operator == null ? "" : operator;
    }

    public static String getDeviceId() {
        return getDeviceId(UserApp.curApp());
    }

    /**
     * The Android ID, or the app's own UUID where there is none.
     */
    public static String getDeviceId(Context context) {
        String id = androidId(context);
        return id.isEmpty() ? DisplayUtils.getUuid() : id;
    }

    public static boolean isTablet() {
        int size = UserApp.curApp().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * "NONE" without a connection, else the network's type name, such as WIFI or MOBILE; v2 gives
     * the subtype, such as LTE, where there is one.
     */
    public static String getNetworkType(boolean v2) {
        ConnectivityManager manager = (ConnectivityManager) UserApp.curApp().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        if (v2 && !TextUtils.isEmpty(info.getSubtypeName())) {
            return info.getSubtypeName();
        }
        return info.getTypeName();
    }
}
