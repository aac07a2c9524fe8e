/*
 * Builds deferred removal tasks: each factory captures a listener and its ad in a q_2 lambda, and
 * the listener's onRemove runs only when that task is invoked, not when it is built.
 */
package app.five.removal;

import androidx.annotation.NonNull;

import com.five_corp.ad.FiveAdCustomLayout;
import com.five_corp.ad.FiveAdCustomLayoutEventListener;
import com.five_corp.ad.FiveAdNative;
import com.five_corp.ad.FiveAdNativeEventListener;
import com.five_corp.ad.internal.q_2;

public final class AdRemovalTasks {

  @NonNull
  public static q_2 nativeAdRemover(
      @NonNull FiveAdNativeEventListener nativeEventListener, @NonNull FiveAdNative nativeAd) {
    return () -> nativeEventListener.onRemove(nativeAd);
  }

  @NonNull
  public static q_2 customLayoutRemover(
      @NonNull
          FiveAdCustomLayoutEventListener customLayoutEventListener,
      @NonNull FiveAdCustomLayout customLayout) {
    return () -> customLayoutEventListener.onRemove(customLayout);
  }
}
