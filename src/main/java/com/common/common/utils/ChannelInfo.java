/*
 * Looks up the channel in the preferences on each call, then falls back to the manifest constant.
 */
package com.common.common.utils;

import android.content.Context;

import com.common.common.ConstantReader;
import com.common.common.UserApp;

/**
 * The app's distribution channel: the one stored by setChannel, else the CHANNEL constant of the
 * manifest.
 */
public class ChannelInfo {
    private static final String KEY_CHANNEL = "dbt_channel";
    private static final ChannelInfo instance = new ChannelInfo();

    public static ChannelInfo getInstance() {
        return instance;
    }

    public String getChannel() {
        String stored = PreferenceHelper.getInstance().getString(UserApp.curApp(), KEY_CHANNEL, "");
        // An empty stored value counts as unset, so setChannel with "" brings back the manifest's
        // CHANNEL.
        return stored.isEmpty() ? ConstantReader.getAdsContantValueString("CHANNEL", "") : stored;
    }

    public static void setChannel(Context context, String channel) {
        PreferenceHelper.getInstance().putString(context, KEY_CHANNEL, channel);
    }
}
