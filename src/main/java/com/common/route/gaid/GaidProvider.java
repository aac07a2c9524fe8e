package com.common.route.gaid;

/**
 * The Google advertising ID of the device.
 */
public interface GaidProvider {

    String getGAID();

    void initGaid();
}
