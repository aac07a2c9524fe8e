/*
 * Stand-in for Google's User Messaging Platform (see Settings): an error of a consent request or form.
 */
package com.google.android.ump;

public class FormError {
}
