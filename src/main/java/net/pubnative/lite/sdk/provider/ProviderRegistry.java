/*
 * Defines a final class with no members, so it stores nothing.
 */
package net.pubnative.lite.sdk.provider;

public final class ProviderRegistry {
}
