/*
 * Declares a memberless final class; creating instances yields objects without state.
 */
package net.pubnative.lite.sdk.utils.svgparser.utils;

public final class SvgParserUtilsHelper {
}
