package consent;

import android.content.Context;
import android.preference.PreferenceManager;

import app.gdpr.UmpHelper;

import com.common.common.UserApp;

/**
 * The GDPR state that UmpHelper keeps.
 */
public class GdprHelper {

    /**
     * True once the consent platform has written its IAB TCF answer (IABTCF_gdprApplies).
     */
    public static boolean isUsingUmp() {
        return PreferenceManager.getDefaultSharedPreferences(UserApp.curApp()).contains("IABTCF_gdprApplies");
    }

    public static boolean isInEea() {
        return UmpHelper.getInstance().isLocationInEea(UserApp.curApp());
    }

    public static boolean hasConsentForDataUsage(Context context) {
        return UmpHelper.getInstance().hasUserConsent(context);
    }

    public static boolean hasConsentForAdsPersonalization(Context context) {
        return UmpHelper.getInstance().hasUserConsent(context);
    }
}
