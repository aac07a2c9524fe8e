package com.common.route.privacy;

/**
 * Told when a user in the EEA has answered the first consent form.
 */
public interface UmpResultListener {

    void onResult();
}
