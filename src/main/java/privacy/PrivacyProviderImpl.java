/*
 * Answers the app's privacy questions: whether user data may be collected, whether the privacy
 * prompt should show, and whether background limits apply. It also opens the privacy policy, terms
 * of service and filing pages. Consent is cached in a static flag shared by all instances. That
 * flag becomes true through markPrivacyAgreed, an AppLocation constant of 1, or a registered
 * PrivacyProvider, and no shown code resets it once it is true. Page addresses come from online
 * config first, then from local constants.
 */
package privacy;

import resource.ResourceReader;

import stubs.ServiceLocator;

import web.WebPageOpener;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.common.common.AppHelper;
import com.common.common.ConstantReader;
import com.common.common.OnlineConfig;
import com.common.common.utils.AppStateUtils;
import com.common.common.utils.ConvertUtils;
import com.common.common.utils.Logger;
import com.common.route.privacy.PrivacyBaseProvider;
import com.common.route.privacy.PrivacyProvider;

public class PrivacyProviderImpl implements PrivacyBaseProvider {
    private final String protocolVersion = "1.1";

    /**
     * This flag is static and so shared across instances. checkPrivacyAgreed may write false, but
     * it is only reached while the flag is already false.
     */
    private static boolean privacyAgreed = false;

    private static String showPolicyKey = "ShowPolicy";

    private static String privacyPolicyUrlKey = "PrivacyPolicyUrl";
    private static String onlinePrivacyPolicyUrlKey = "OnlinePrivacyPolicyUrl";

    /**
     * Starts true, so nothing is limited until setAppEnterBackgroundState reports a move to the
     * background.
     */
    private static boolean appForeground = true;

    private static String termsServiceUrlKey = "TermsServiceUrl";
    private static String onlineTermsServiceUrlKey = "OnlineTermsServiceUrl";

    /**
     * Asks the registered provider on each call while consent is not yet cached, so a later
     * agreement is picked up the next time allowCollectUserInfo runs.
     */
    private static boolean checkPrivacyAgreed() {
        PrivacyProvider privacyProvider = ServiceLocator.getInstance().getService(PrivacyProvider.class);
        if (privacyProvider == null) {
            // 未注册隐私 Provider 时视为已同意
            privacyAgreed = true;
        } else {
            privacyAgreed = privacyProvider.isAgreePrivacy();
        }
        return privacyAgreed;
    }

    public static void markPrivacyAgreed() {
        privacyAgreed = true;
    }

    @Override
    public boolean allowCollectUserInfo() {
        // Checks run cheapest first: the cached flag, then the AppLocation constant (which also
        // caches true), then the provider lookup.
        if (privacyAgreed)
            return true;

        if (ConstantReader.getAdsContantValueInt("AppLocation", 0) == 1) {
            privacyAgreed = true;
            AppHelper.logDebug("allowCollectUserInfo", "App_location == 1");
            return true;
        }

        return checkPrivacyAgreed();
    }

    @Override
    public void enableTempAlreadyAgree() {
        markPrivacyAgreed();
    }

    /**
     * Exemption takes precedence over background state, so an exempt app is never limited.
     */
    @Override
    public boolean getOccasionLimitation() {
        if (AppStateUtils.isLimitationExempt()) {
            return false;
        }
        // 应用进入后台时才限制
        return !appForeground;
    }

    @Override
    public void gotoAppFilingGovWeb() {
        openFilingService();
    }

    @Override
    public void gotoPrivacyPolicy(Activity activity) {
        openPrivacyPolicy(activity);
    }

    @Override
    public void gotoTermsService(Activity activity) {
        openTermsService(activity);
    }

    @Override
    public boolean isAllowCollectUserInfoNorLogError() {
        // Gives the same answer as allowCollectUserInfo, but a refusal also logs two calling
        // frames so that the call site that asked too early can be found.
        boolean canCollectUserInfo = allowCollectUserInfo();
        if (!canCollectUserInfo) {
            AppHelper.logError("注意，国内应用隐私同意前，禁止调用隐私类信息，请检查是否调用ID等信息，联系开发人员，堆栈信息如下"
                    + getStackTraceInfo());
        }

        return canCollectUserInfo;
    }

    /**
     * The prompt shows only when ShowPolicy is 1 and both addresses are available, either online
     * or locally. For example, if the online TermsServiceUrl is empty but local
     * OnlineTermsServiceUrl and OnlinePrivacyPolicyUrl are both set, and ShowPolicy is absent so
     * the parse falls back to 1, the result is true. If online config gives only one of the two
     * addresses, that address is ignored and the local pair decides.
     */
    @Override
    public boolean isShowPrivacy(Context appContext) {
        // 加载在线和本地的地址数据以及开关
        boolean onlineExist = true;
        String termsServiceOnlineUrl = OnlineConfig.getOnlineConfigParams(termsServiceUrlKey);
        String privacyPolicyOnlineUrl = OnlineConfig.getOnlineConfigParams(privacyPolicyUrlKey);

        Logger.LogD("PrivacyBaseProviderImpl", "termsServiceOnlineUrl ： " + termsServiceOnlineUrl + ", privacyPolicyOnlineUrl : " + privacyPolicyOnlineUrl);
        if (TextUtils.isEmpty(termsServiceOnlineUrl) || TextUtils.isEmpty(privacyPolicyOnlineUrl)) {
            onlineExist = false;

            String localTermsServiceOnlineUrl = ConstantReader.getAdsContantValueString(onlineTermsServiceUrlKey, "");
            String localPrivacyPolicyOnlineUrl = ConstantReader.getAdsContantValueString(onlinePrivacyPolicyUrlKey, "");

            Logger.LogD("PrivacyBaseProviderImpl", "localTermsServiceOnlineUrl ： " + localTermsServiceOnlineUrl + ", localPrivacyPolicyOnlineUrl : " + localPrivacyPolicyOnlineUrl);
            if (!TextUtils.isEmpty(localTermsServiceOnlineUrl) && !TextUtils.isEmpty(localPrivacyPolicyOnlineUrl)) {
                onlineExist = true;
            }
        }

        int onlineConfigSwitch = ConvertUtils.parseInt(OnlineConfig.getOnlineConfigParams(showPolicyKey),
                1); // 默认显示
        Logger.LogD("PrivacyBaseProviderImpl", "onlineConfigSwitch ： " + onlineConfigSwitch);
        return onlineConfigSwitch == 1 && onlineExist;
    }

    @Override
    public void setAppEnterBackgroundState(boolean isEnter) {
        appForeground = !isEnter;
    }

    /**
     * A non-empty online value takes precedence; otherwise the local constant, which may be empty,
     * is passed on. The page opens from the application context.
     */
    private static void openOnlineUrl(Activity activity, String onlineKey, String defKey) {
        String path = OnlineConfig.getOnlineConfigParams(onlineKey);
        if (TextUtils.isEmpty(path)) {
            path = ConstantReader.getAdsContantValueString(defKey, "");
        }

        WebPageOpener.open(AppHelper.getApplication(),path);
    }

    /**
     * Reads the address from a string resource, and uses a fixed address when that resource is
     * empty.
     */
    public static void openFilingService() {
        String termsService = ResourceReader.getString("app_beian_miit_gov");

        if (TextUtils.isEmpty(termsService)) {
            termsService = "https://beian.miit.gov.cn";
        }

        Logger.LogD("PrivacyBaseProviderImpl", "gotFilingServiceStatic termsService url..>" + termsService);
        WebPageOpener.open(AppHelper.getApplication(),termsService);
    }


    public static void openTermsService(Activity activity) {
        openOnlineUrl(activity, termsServiceUrlKey, onlineTermsServiceUrlKey);
    }

    /**
     * Indices 4 and 5 assume a fixed stack depth below the caller of
     * isAllowCollectUserInfoNorLogError, so calling this helper from any other path reports
     * different frames.
     */
    private static String getStackTraceInfo() {
        StringBuffer info = new StringBuffer();
        StackTraceElement callingMethod = Thread.currentThread().getStackTrace()[4];
        StackTraceElement secondCallMethod = Thread.currentThread().getStackTrace()[5];

        info.append("\n" + callingMethod.getClassName() + "." + callingMethod.getMethodName() + "() line " + callingMethod.getLineNumber() + ": \n");
        info.append(secondCallMethod.getClassName() + "." + secondCallMethod.getMethodName() + "() line " + secondCallMethod.getLineNumber() + ": ");
        return info.toString();
    }

    public static void openPrivacyPolicy(Activity activity) {
        openOnlineUrl(activity, privacyPolicyUrlKey, onlinePrivacyPolicyUrlKey);
    }
}
