/*
 * Checks connectivity and opens store pages; both store methods forward to MarketJump and return
 * its result.
 */
package com.common.common.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // False when there is no ConnectivityManager or no active network, or when a network
        // exists but is not connected, such as one still connecting.
        return info != null && info.isConnected();
    }

    public static boolean openAppStorePage(Activity activity, String appId, String store, boolean backToApp) {
        return MarketJump.gotoMarket(activity, appId, store, backToApp);
    }

    /**
     * The store page of this app.
     */
    public static boolean openOwnStorePage(Activity activity) {
        return MarketJump.gotoMarketForComment(activity);
    }
}
