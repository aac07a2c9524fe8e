/*
 * Stand-in for Google Play services' exception: Google Play services is not on the device.
 */
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
}
