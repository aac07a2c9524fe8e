/*
 * Keeps a weak set of live VAST requests so one can be found by id; the WeakHashMap drops a
 * request once nothing else references it, and the Boolean value is always true.
 */
package vast;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.explorestack.iab.vast.PhbKE_2;

import java.util.Map;
import java.util.WeakHashMap;

public class VastActivityRegistry {

    public final static Map<PhbKE_2, Boolean> activeAds = new WeakHashMap<>();

    public static synchronized void register(@Nullable PhbKE_2 vastRequest) {
        if (vastRequest == null) return;
        activeAds.put(vastRequest, true);
    }

    @Nullable
    public static synchronized PhbKE_2 findById(@Nullable String vastRequestId) {
        if (TextUtils.isEmpty(vastRequestId)) return null;
        // A linear scan compares each request's zJFh() with the id, and the first match in
        // iteration order wins; an empty or null id returns null before scanning.
        for (Map.Entry<PhbKE_2, Boolean> entry : activeAds.entrySet()) {
            PhbKE_2 vastRequest = entry.getKey();
            if (vastRequest.zJFh().equals(vastRequestId)) {
                return vastRequest;
            }
        }
        return null;
    }
}
