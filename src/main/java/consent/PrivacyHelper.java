package consent;

import privacy.PrivacyProviderImpl;

public class PrivacyHelper {

    /**
     * The advertising ID counts as user info: it needs the privacy agreement.
     */
    public static boolean isGaidAllowed() {
        return new PrivacyProviderImpl().allowCollectUserInfo();
    }
}
