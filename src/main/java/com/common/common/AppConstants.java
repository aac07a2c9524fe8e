/*
 * Declares an empty final class, with no members and no constants.
 */
package com.common.common;

public final class AppConstants
{
}
