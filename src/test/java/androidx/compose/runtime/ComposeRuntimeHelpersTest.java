/*
 * Tests helper functions of the Compose runtime package against a dynamic Proxy of Composer. The
 * proxy accepts only changed calls, records each argument and returns a switchable answer.
 */
package androidx.compose.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ComposeRuntimeHelpersTest {

    @Test
    public void eachTypedHelperHandsItsValueToChangedAndReturnsTheAnswer() {
        List<Object> seen = new ArrayList<>();
        boolean[] answer = {true};
        // Any method other than changed throws, so a helper that calls something else fails the
        // test.
        Composer composer = (Composer) Proxy.newProxyInstance(Composer.class.getClassLoader(),
                new Class<?>[]{Composer.class}, (proxy, method, args) -> {
                    if (!method.getName().equals("changed")) {
                        throw new UnsupportedOperationException(method.getName());
                    }
                    // args[0] is the value handed to changed; the answer sits in a one-element
                    // array so the lambda sees the value the test flips later.
                    seen.add(args[0]);
                    return answer[0];
                });

        assertTrue(FEOZ_2.FEOZ(composer, 'c'));
        assertTrue(FEOZ_2.PhbKE(composer, (byte) 1));
        assertTrue(FEOZ_2.Z(composer, (short) 2));
        assertTrue(FEOZ_2.mXeU(composer, 3f));
        assertTrue(FEOZ_2.oPPo(composer, 4L));
        assertTrue(FEOZ_2.q(composer, true));
        assertTrue(FEOZ_2.rm(composer, 5d));
        // Switching to false shows the helper passes on changed's answer rather than always
        // returning true.
        answer[0] = false;
        assertFalse(FEOZ_2.wtwq(composer, 6));

        // List equality compares boxed types, so each value must arrive as its own type, for
        // example (byte) 1 as a Byte and not an Integer, in call order.
        assertEquals(Arrays.<Object>asList('c', (byte) 1, (short) 2, 3f, 4L, true, 5d, 6), seen);
    }

    @Test
    public void frameClockKeyAndMutationPolicyHelpers() {
        // Both helpers are called with null: one must return MonotonicFrameClock.Key itself, the
        // other null.
        assertSame(MonotonicFrameClock.Key, rm_2.FEOZ(null));
        assertNull(mXeU_2.FEOZ(null, 1, 2, 3));
    }
}
