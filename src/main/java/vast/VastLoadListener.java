/*
 * Callback reporting whether a VAST request finished loading or failed with an AdError.
 */
package vast;

import androidx.annotation.NonNull;

import com.explorestack.iab.vast.PhbKE_2;

import errors.AdError;

public interface VastLoadListener {

    void onVastLoaded(@NonNull PhbKE_2 vastRequest);

    void onVastLoadFailed(@NonNull PhbKE_2 vastRequest, @NonNull AdError reason);
}
