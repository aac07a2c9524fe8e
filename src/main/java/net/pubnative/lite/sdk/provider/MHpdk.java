/*
 * Declares MHpdk as a final class with no members or state.
 */
package net.pubnative.lite.sdk.provider;

public final class MHpdk {}
