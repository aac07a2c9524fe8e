/*
 * A game's start screen acting as host to the library. It first starts the library against the
 * application. It then registers the two providers that the library fetches through
 * ServiceLocator. Finally it runs the consent request, the rate dialog and an analytics event in
 * turn, logging each outcome under TAG so that RunExample can print it.
 */
package example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import app.gdpr.UmpHelper;
import app.rate.dialog.RateDialogProvider;

import com.common.common.AppHelper;
import com.common.route.privacy.PrivacyProvider;
import com.common.route.statistic.firebase.FIAMProvider;
import com.common.third.manager.FirebaseProviderImp;

import java.util.HashMap;
import java.util.Map;

import privacy.PrivacyProviderImpl;
import stubs.ServiceLocator;
import welbevia.WelbeViaBridge;

/**
 * A game's main screen doing the host's part: it starts the library, hands in the providers the
 * library looks up, and calls a few of its jobs, logging each result under the tag "Game".
 */
public class GameActivity extends Activity {
    static final String TAG = "Game";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init goes first because UserApp.curApp returns AppHelper's application. The online
        // parameters, manifest constants and preferences used below are all read through it.
        AppHelper.getInstance().init(getApplication());
        AppHelper.getInstance().onStart(this);
        AppHelper.getInstance().recordActivity(this);
        AppHelper.setInitialized();
        Log.i(TAG, "started: " + AppHelper.isStarted() + ", channel: " + AppHelper.getChannelCode());

        // The providers are registered before the library jobs below run, so any lookup those jobs
        // make through ServiceLocator finds them. The lambda answers true to the provider's single
        // method.
        ServiceLocator.getInstance().register(PrivacyProvider.class, () -> true);
        ServiceLocator.getInstance().register(FIAMProvider.class, new FIAMProvider() {
            @Override
            public void setWelbeViaOpenState(boolean canOpen) {
                Log.i(TAG, "in-app messaging may open: " + canOpen);
            }

            @Override
            public void registerFIAMListener() {
                Log.i(TAG, "in-app messaging listener registered");
            }

            @Override
            public void triggerEvent(String event) {
                Log.i(TAG, "in-app messaging event: " + event);
            }
        });
        Log.i(TAG, "may collect user info: " + new PrivacyProviderImpl().allowCollectUserInfo());

        // The callback reads the region and consent again once the request ends, so the log shows
        // the state after any form was answered.
        UmpHelper.getInstance().requestConsent(this, (code, status, message) ->
                Log.i(TAG, "consent request ended: " + message + ", in EEA: " + UmpHelper.getInstance().isLocationInEea(this)
                        + ", consent: " + UmpHelper.getInstance().hasUserConsent(this)));

        RateDialogProvider rate = new RateDialogProvider();
        rate.showRateDialog(this);
        // Reads 0 when that key was never stored.
        Log.i(TAG, "rate dialog shown once today: " + AppHelper.getInt("ALLOW_SHOW_RATE_INT", 0));

        FirebaseProviderImp firebase = new FirebaseProviderImp();
        firebase.firebaseInit(this);
        // Level-end parameters for the event below. The same event name is then passed to the
        // in-app messaging bridge.
        Map<String, Object> level = new HashMap<>();
        level.put("_level", 1);
        level.put("result", "win");
        firebase.onEventMap("level_end", level);
        WelbeViaBridge.triggerInAppEvent("level_end");
    }
}
