/*
 * Declares a final class with no fields, methods or behavior.
 */
package net.pubnative.lite.sdk;

public final class SdkEntryPoint {
}
