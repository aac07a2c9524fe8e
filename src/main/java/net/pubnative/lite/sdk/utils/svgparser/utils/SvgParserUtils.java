/*
 * Holds only an empty final class with no fields or methods.
 */
package net.pubnative.lite.sdk.utils.svgparser.utils;

/**
 * Declared final, so no class can extend it.
 */
public final class SvgParserUtils {}
