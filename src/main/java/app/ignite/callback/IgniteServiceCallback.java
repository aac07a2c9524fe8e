package app.ignite.callback;

import android.content.ComponentName;
import android.os.IBinder;

/**
 * Reports Ignite service events: connection, ODT not supported, and authentication. Connection and
 * authentication each report success and failure through separate methods.
 */
public interface IgniteServiceCallback {
    /**
     * Callback will be triggered when the service is connected
     * @param className - Component name of the service
     * @param binder - Binder of the Ignite service
     */
    abstract public void onIgniteServiceConnected(ComponentName className, IBinder binder);

    /**
     * Callback will be triggered if the service connection fails
     * @param errorMessage - Reason for the failure
     */
    abstract public void onIgniteServiceConnectionFailed(String errorMessage);

    /**
     * Callback will be triggered if ODT is not supported
     */
    abstract public void onOdtUnsupported();

    /**
     * Callback will be triggered when the service is authenticated
     * @param authToken - Auth token
     */
    abstract public void onIgniteServiceAuthenticated(String authToken);

    /**
     * Callback will be triggered if the authentication fails
     * @param errorMessage - Reason for failure
     */
    abstract public void onIgniteServiceAuthenticationFailed(String errorMessage);
}
