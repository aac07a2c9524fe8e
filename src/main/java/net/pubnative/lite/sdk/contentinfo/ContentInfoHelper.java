/*
 * Defines an empty final class; it holds no state and does nothing.
 */
package net.pubnative.lite.sdk.contentinfo;

public final class ContentInfoHelper {
}
