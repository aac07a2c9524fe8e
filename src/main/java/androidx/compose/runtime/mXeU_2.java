/*
 * FEOZ passes its policy and three values straight to PhbKE, which returns null whatever arguments
 * it receives.
 */
package androidx.compose.runtime;

import org.jetbrains.annotations.Nullable;

public final class mXeU_2 {
   public static Object FEOZ(SnapshotMutationPolicy policy, Object previous, Object current, Object applied) {
      return PhbKE(policy, previous, current, applied);
   }

   @Nullable
   public static Object PhbKE(SnapshotMutationPolicy policy, Object previous, Object current, Object applied) {
      return null;
   }
}
