/*
 * Declares an empty final MHpdk, distinct by package from the provider's.
 */
package net.pubnative.lite.sdk.utils.svgparser.utils;

public final class MHpdk {}
