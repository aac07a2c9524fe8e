/*
 * Checks that WelbeViaBridge passes its open state, listener registration and events to whatever
 * FIAMProvider the shared ServiceLocator holds. The calls are made twice: first with null
 * registered, where they must simply return, and then with a recording provider, whose log must
 * show each call once, in order, with its argument.
 */
package welbevia;

import static org.junit.Assert.assertEquals;

import com.common.route.statistic.firebase.FIAMProvider;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import stubs.ServiceLocator;

public class WelbeViaBridgeTest {

    @Test
    public void callsReachTheRegisteredInAppMessagingOnly() {
        // With null registered, the three bridge calls must complete without throwing; no recorder
        // exists yet to see them.
        ServiceLocator.getInstance().register(FIAMProvider.class, null);
        WelbeViaBridge.setWelbeViaOpenState(true);
        WelbeViaBridge.registerWelbeViaListener();
        WelbeViaBridge.triggerInAppEvent("level_up");

        final List<String> calls = new ArrayList<>();
        ServiceLocator.getInstance().register(FIAMProvider.class, new FIAMProvider() {
            @Override
            public void setWelbeViaOpenState(boolean canOpen) {
                calls.add("open " + canOpen);
            }

            @Override
            public void registerFIAMListener() {
                calls.add("listen");
            }

            @Override
            public void triggerEvent(String event) {
                calls.add("event " + event);
            }
        });
        WelbeViaBridge.setWelbeViaOpenState(false);
        WelbeViaBridge.registerWelbeViaListener();
        WelbeViaBridge.triggerInAppEvent("level_up");
        // Registering null again resets the shared locator's entry, so later tests do not start
        // with this recorder in place.
        ServiceLocator.getInstance().register(FIAMProvider.class, null);

        // The expected text is the ArrayList toString form of the three recorded calls, so both
        // order and arguments are checked.
        assertEquals("[open false, listen, event level_up]", calls.toString());
    }
}
