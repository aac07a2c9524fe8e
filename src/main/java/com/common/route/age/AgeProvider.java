package com.common.route.age;

import android.app.Activity;

/**
 * Asks the user's age group. The answer is "1" (at or above the required age), "2" (below it),
 * or another value while it is not given.
 */
public interface AgeProvider {

    String getAgeValue();

    void setAgeOptionListener(AgeOptionListener optionListener);

    void showAge(Activity activity, String type, ShowAgeCallBack callback);
}
