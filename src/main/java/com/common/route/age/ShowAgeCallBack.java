package com.common.route.age;

/**
 * Told the age answer ("1" above, "2" below, anything else not answered) when the age check ends.
 */
public interface ShowAgeCallBack {

    void ageFinish(String answer, Boolean isAboveRequiredAge);
}
