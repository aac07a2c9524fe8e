/*
 * Callbacks a VastView raises while presenting a VAST request: orientation requests, display
 * success or failure, clicks with their ClickThroughType and optional URL, completion, and finish
 * with a flag saying whether playback completed. The request may be null only in onShowFailed.
 */
package vast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.explorestack.iab.vast.PhbKE_2;
import com.explorestack.iab.vast.activity.VastView;

import click.ClickThroughType;
import errors.AdError;

public interface VastViewListener {

    void onOrientationRequested(@NonNull VastView vastView, @NonNull PhbKE_2 vastRequest, int clickPosition);

    void onShown(@NonNull VastView vastView, @NonNull PhbKE_2 vastRequest);

    void onShowFailed(@NonNull VastView vastView, @Nullable PhbKE_2 vastRequest, @NonNull AdError reason);

    void onFinish(@NonNull VastView vastView, @NonNull PhbKE_2 vastRequest, boolean isCompleted);

    void onClick(@NonNull VastView vastView, @NonNull PhbKE_2 vastRequest,
                 @NonNull ClickThroughType clickThroughType, @Nullable String url);

    void onComplete(@NonNull VastView vastView, @NonNull PhbKE_2 vastRequest);
}
