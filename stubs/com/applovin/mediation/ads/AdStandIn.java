// Not an AppLovin class: the switches of the MAX stand-ins in this package, which reach no ad
// network. A load fills when `fill` is set; a shown rewarded ad is watched to its end (reward, then
// hidden) when `watchToEnd` is set, else it is closed early (hidden only). Tests may change both.
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;

public final class AdStandIn {
    public static volatile boolean fill = true;
    public static volatile boolean watchToEnd = true;

    static final int NO_FILL = 204;
    static final int NOT_READY = -24;

    private AdStandIn() {}

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** Loads on the main thread: hands the ad to `loaded` and reports it, or reports no fill. */
    static void load(String adUnitId, MaxAdListener listener, Loaded loaded) {
        post(() -> {
            if (fill) {
                MaxAd ad = new MaxAd(adUnitId);
                loaded.onLoaded(ad);
                if (listener != null) listener.onAdLoaded(ad);
            } else if (listener != null) {
                listener.onAdLoadFailed(adUnitId, new MaxError(NO_FILL, "No fill"));
            }
        });
    }

    interface Loaded {
        void onLoaded(MaxAd ad);
    }
}
