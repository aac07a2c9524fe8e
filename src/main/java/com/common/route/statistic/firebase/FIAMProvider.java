package com.common.route.statistic.firebase;

/**
 * Handed in by the game through stubs.ServiceLocator: its Firebase in-app messaging.
 */
public interface FIAMProvider {

    void setWelbeViaOpenState(boolean canOpen);

    void registerFIAMListener();

    void triggerEvent(String event);
}
