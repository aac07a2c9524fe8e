package com.common.route.age;

/**
 * Told whether the user answered the age dialog as being at or above the required age.
 */
public interface AgeOptionListener {

    void onResult(Boolean isAboveRequiredAge);
}
