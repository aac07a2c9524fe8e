package com.common.common.utils;

public class AppStateUtils {

    /**
     * The background limits on collecting user info are mainland China's rules, so an app
     * published elsewhere is exempt.
     */
    public static boolean isLimitationExempt() {
        return RegionUtils.isForeign();
    }
}
