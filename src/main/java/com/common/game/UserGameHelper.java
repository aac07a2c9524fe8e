package com.common.game;

import com.common.common.utils.Logger;

/**
 * Hands the library's results on to the game. No game engine is linked here, so each call is
 * written to the Android log under the tag "COM-UserGameHelper", where a game bridge would pick
 * it up.
 */
public class UserGameHelper {
    private static final String TAG = "COM-UserGameHelper";

    public static void afterComment() {
        Logger.noRemoveLogD(TAG, "afterComment");
    }

    public static void isRequestLocationInEeaOrUnknownCallback(boolean inEeaOrUnknown) {
        Logger.noRemoveLogD(TAG, "isRequestLocationInEeaOrUnknownCallback " + inEeaOrUnknown);
    }

    public static void uattCallBack(String uatt) {
        Logger.noRemoveLogD(TAG, "uattCallBack " + uatt);
    }
}
