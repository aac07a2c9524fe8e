package com.common.route.privacy;

/**
 * Handed in by the game through stubs.ServiceLocator: whether the user agreed to its privacy
 * policy.
 */
public interface PrivacyProvider {

    boolean isAgreePrivacy();
}
