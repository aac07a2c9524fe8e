package com.common.common.act.v2;

import com.common.common.OnlineConfig;
import com.common.common.utils.ConvertUtils;

/**
 * Switches of online experiments.
 */
public class ExperimentConfig {
    private static final ExperimentConfig instance = new ExperimentConfig();

    public static ExperimentConfig getInstance() {
        return instance;
    }

    /**
     * The online parameter disable_ump_timeout set to 1 lets the consent request wait without its
     * 3 s limit.
     */
    public boolean isTimeoutDisabled() {
        return ConvertUtils.parseInt(OnlineConfig.getOnlineConfigParams("disable_ump_timeout"), 0) == 1;
    }
}
