package app.ignite.callback;

/**
 * Receives the outcome of a credentials request: a token and name on success, or a message on
 * failure.
 */
public interface CredentialsCallback {
    /**
     * Callback will be triggered when the credentials are successfully fetched
     * @param trackerToken - String
     * @param trackerName - String
     */
    abstract public void onCredentialsRequestSuccess(String trackerToken, String trackerName);
    /**
     * Callback will be triggered if the credentials request fails
     * @param errorMessage - Reason for failure
     */
    abstract public void onCredentialsRequestFailed(String errorMessage);
}
