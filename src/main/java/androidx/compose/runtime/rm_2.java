/*
 * FEOZ forwards to PhbKE, which returns the shared MonotonicFrameClock.Key, the key for finding a
 * frame clock in a CoroutineContext, whatever clock is passed.
 */
package androidx.compose.runtime;

import kotlin.coroutines.CoroutineContext;

import org.jetbrains.annotations.NotNull;

public final class rm_2 {
   static {
      MonotonicFrameClock.Key key = MonotonicFrameClock.Key;
   }

   public static CoroutineContext.Key FEOZ(MonotonicFrameClock clock) {
      return PhbKE(clock);
   }

   @NotNull
   public static CoroutineContext.Key PhbKE(MonotonicFrameClock clock) {
      return MonotonicFrameClock.Key;
   }
}
