/*
 * mXeU forwards to FEOZ and rm forwards to PhbKE; both targets have empty bodies and ignore the
 * Applier.
 */
package androidx.compose.runtime;

public final class PhbKE_2 {
   public static void FEOZ(Applier applier) {
   }

   public static void PhbKE(Applier applier) {
   }

   public static void mXeU(Applier applier) {
      FEOZ(applier);
   }

   public static void rm(Applier applier) {
      PhbKE(applier);
   }
}
