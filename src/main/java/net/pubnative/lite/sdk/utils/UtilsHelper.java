/*
 * Declares an empty final class whose only constructor is Java's implicit default one.
 */
package net.pubnative.lite.sdk.utils;

public final class UtilsHelper {
}
