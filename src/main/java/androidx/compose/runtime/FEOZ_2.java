/*
 * Wraps Composer.changed for each primitive type: byte, short, char, int, long, float, double and
 * boolean. Each wrapper returns the composer's answer to whether the value differs from the one
 * stored at its current slot position. The remaining members take no arguments and have empty
 * bodies.
 */
package androidx.compose.runtime;

public final class FEOZ_2 {
   static {
      Composer.Companion companion = Composer.Companion;
   }

   @ComposeCompilerApi
   public static void D() {
   }

   @ComposeCompilerApi
   public static boolean FEOZ(Composer composer, char value) {
      return composer.changed(value);
   }

   @InternalComposeApi
   public static void Hi() {
   }

   @ComposeCompilerApi
   public static void MHjpX() {
   }

   @ComposeCompilerApi
   public static void OcE() {
   }

   @ComposeCompilerApi
   public static boolean PhbKE(Composer composer, byte value) {
      return composer.changed(value);
   }

   @ComposeCompilerApi
   public static boolean Z(Composer composer, short value) {
      return composer.changed(value);
   }

   @ComposeCompilerApi
   public static void fcpD() {
   }

   @InternalComposeApi
   public static void hHYt() {
   }

   @ComposeCompilerApi
   public static void hPVFl() {
   }

   @InternalComposeApi
   public static void kd() {
   }

   @ComposeCompilerApi
   public static boolean mXeU(Composer composer, float value) {
      return composer.changed(value);
   }

   @ComposeCompilerApi
   public static boolean oPPo(Composer composer, long value) {
      return composer.changed(value);
   }

   @ComposeCompilerApi
   public static boolean q(Composer composer, boolean value) {
      return composer.changed(value);
   }

   @ComposeCompilerApi
   public static boolean rm(Composer composer, double value) {
      return composer.changed(value);
   }

   @ComposeCompilerApi
   public static boolean wtwq(Composer composer, int value) {
      return composer.changed(value);
   }
}
