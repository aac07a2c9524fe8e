/*
 * Declares a final, memberless class that subclasses cannot extend or override.
 */
package net.pubnative.lite.sdk.provider;

public final class ProviderHelper {
}
