package com.common.game;

import android.content.Context;

import com.common.common.AppHelper;
import com.common.common.utils.MarketJump;

/**
 * Actions the game asks of the library, run on its top activity, or on the application while no
 * activity is known.
 */
public class GameActHelper {

    private static Context context() {
        Context top = AppHelper.getTopActivity();
        return top != null ? top : AppHelper.getAppContext();
    }

    /**
     * Opens this app's store page, where the user reviews it.
     */
    public static void inAppReviewStatic() {
        MarketJump.gotoMarketForComment(context());
    }

    public static void showFeedback() {
        MarketJump.openFeedback(context());
    }
}
