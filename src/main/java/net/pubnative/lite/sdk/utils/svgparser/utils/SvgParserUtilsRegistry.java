/*
 * Defines an empty final class that no other class can extend.
 */
package net.pubnative.lite.sdk.utils.svgparser.utils;

public final class SvgParserUtilsRegistry {
}
