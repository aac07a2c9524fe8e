/*
 * Callback for the result of a VAST request: either the request with its parsed VastAd, or the
 * request with the AdError explaining the failure.
 */
package vast;

import androidx.annotation.NonNull;

import com.explorestack.iab.vast.PhbKE_2;
import com.explorestack.iab.vast.processor.VastAd;

import errors.AdError;

public interface VastAdRequestListener {

    void onAdLoaded(@NonNull PhbKE_2 vastRequest, @NonNull VastAd vastAd);

    void onAdLoadFailed(@NonNull PhbKE_2 vastRequest, @NonNull AdError reason);
}
