package com.common.route.privacy;

/**
 * Told once that the GDPR consent request has ended, and how.
 */
public interface NewGDPRDelegate {

    void onComplete(int code, int status, String message);
}
