/*
 * Forwards three calls to a FIAMProvider that is looked up from ServiceLocator on each call, so a
 * provider registered later is still reached. When no provider is registered, each call does
 * nothing.
 */
package welbevia;

import stubs.ServiceLocator;

import com.common.route.statistic.firebase.FIAMProvider;

public class WelbeViaBridge {
    public static void setWelbeViaOpenState(boolean canOpen) {
        FIAMProvider fiamProvider = ServiceLocator.getInstance().getService(FIAMProvider.class);
        if (fiamProvider != null) {
            fiamProvider.setWelbeViaOpenState(canOpen);
        }
    }

    public static void registerWelbeViaListener() {
        FIAMProvider fiamProvider = ServiceLocator.getInstance().getService(FIAMProvider.class);
        if (fiamProvider != null) {
            fiamProvider.registerFIAMListener();
        }
    }

    /**
     * The event string is passed through unchanged, with no check on its value.
     */
    public static void triggerInAppEvent(String event) {
        FIAMProvider fiamProvider = ServiceLocator.getInstance().getService(FIAMProvider.class);
        if (fiamProvider != null) {
            fiamProvider.triggerEvent(event);
        }
    }
}
