/*
 * Defines a final class with no fields or methods of its own.
 */
package net.pubnative.lite.sdk.utils.string;

public final class StringHelper {
}
