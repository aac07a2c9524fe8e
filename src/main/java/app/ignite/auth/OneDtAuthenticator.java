/*
 * Receives the outcome of a OneDt request and records it on the shared IgniteManager. A non-empty
 * string is persisted to the manager's store, parsed into an entity, and set on both the manager
 * and its listener. An empty result or an error callback instead raises the manager's error flag
 * and logs. Both callbacks do nothing when the manager is null.
 */
package app.ignite.auth;

import manager.IgniteManager;

import android.text.TextUtils;

import com.digitalturbine.ignite.authenticator.callbacks.b_2;
import com.digitalturbine.ignite.authenticator.events.FEOZ_2;
import com.digitalturbine.ignite.authenticator.events.c_2;
import com.digitalturbine.ignite.authenticator.events.d_2;
import com.digitalturbine.ignite.cl.aidl.IIgniteServiceAPI;

import logging.LogHelper;

import onedt.OneDtCallback;

import entity.OneDtEntity;
import entity.OneDtHolder;

import parser.OneDtEntityParser;

import listener.OneDtListener;

public final class OneDtAuthenticator implements OneDtCallback {

    private final static String TAG = "OneDTAuthenticator";
    public b_2 callbackHandler;
    public IIgniteServiceAPI serviceApi;
    public IgniteManager manager;

    public OneDtAuthenticator(final IIgniteServiceAPI serviceAPI,
                              final IgniteManager im) {

        manager = im;
        callbackHandler = new b_2(this);
        serviceApi = serviceAPI;
    }

    @Override
    public final void onOneDtReceived(String value) {
        if (manager != null) {
            // for Handling ODT String
            if (TextUtils.isEmpty(value)) {
                LogHelper.debug(
                        "%s : on one dt error",
                        TAG
                );
                // Only the flag changes here; manager.oneDtEntity keeps any earlier value.
                manager.errorFlag.set(true);
                // The error is logged only when a listener is registered, but the flag above is
                // set regardless.
                if (manager.oneDtListener != null) {
                    LogHelper.error(
                            "%s : on one dt error : %s",
                            "IgniteManager",
                            "One DT is empty"
                    );
                }
                // Only this path reports an event, passing RAW_ONE_DT_ERROR and the empty-entity
                // code under the error_code key; onOneDtError reports none.
                FEOZ_2.rm(
                        d_2.RAW_ONE_DT_ERROR,
                        "error_code", c_2.ONE_DT_EMPTY_ENTITY
                                .e()
                );
            } else {
                // The raw string is saved before parsing, so it is kept even if the parser throws.
                manager.store.save(value);
                OneDtEntity oneDtEntity = OneDtEntityParser.parse(
                        value);
                manager.oneDtEntity = oneDtEntity;
                OneDtListener oneDtListener = manager.oneDtListener;
                if (oneDtListener != null) {
                    // The listener must be a OneDtHolder or this cast throws ClassCastException.
                    OneDtHolder oneDtHolder = (OneDtHolder) oneDtListener;
                    LogHelper.debug(
                            "%s : setting one dt entity",
                            "IgniteManager"
                    );
                    oneDtHolder.oneDtEntity = oneDtEntity;
                }
            }
        }
    }

    @Override
    public final void onOneDtError(String error) {
        if (manager != null) {
            LogHelper.debug(
                    "%s : on one dt error",
                    TAG
            );
            manager.errorFlag.set(true);
            if (manager.oneDtListener != null) {
                LogHelper.error(
                        "%s : on one dt error : %s",
                        "IgniteManager",
                        error
                );
            }
        }
    }
}
