/*
 * Stand-in for Google's User Messaging Platform (see Settings): a consent form's listener.
 */
package com.google.android.ump;

import androidx.annotation.Nullable;

public interface ConsentForm {

    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(@Nullable FormError formError);
    }
}
