package config;

/**
 * Online parameters, as com.common.common.OnlineConfig keeps them.
 */
public class OnlineConfig {

    public static String getValue(String key) {
        return com.common.common.OnlineConfig.getOnlineConfigParams(key);
    }
}
