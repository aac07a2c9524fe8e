package com.common.common.utils;

import com.common.common.ConstantReader;

public class RegionUtils {

    /**
     * An app published outside mainland China says so with the AppLocation constant 1.
     */
    public static boolean isForeign() {
        return ConstantReader.getAdsContantValueInt("AppLocation", 0) == 1;
    }
}
