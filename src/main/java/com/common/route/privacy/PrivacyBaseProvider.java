package com.common.route.privacy;

import android.app.Activity;
import android.content.Context;

/**
 * The library's privacy rules: whether user info may be collected, the policy pages, and the
 * limits while the app is in the background.
 */
public interface PrivacyBaseProvider {

    boolean allowCollectUserInfo();

    void enableTempAlreadyAgree();

    boolean getOccasionLimitation();

    void gotoAppFilingGovWeb();

    void gotoPrivacyPolicy(Activity activity);

    void gotoTermsService(Activity activity);

    boolean isAllowCollectUserInfoNorLogError();

    boolean isShowPrivacy(Context appContext);

    void setAppEnterBackgroundState(boolean isEnter);
}
