// Stand-in for AppLovin MAX's com.applovin.mediation.ads.MaxAdView (not served by any registry
// here): an empty view that "loads" a banner and reports through the listener (see AdStandIn).
package com.applovin.mediation.ads;

import android.content.Context;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;

public class MaxAdView extends FrameLayout {
    private final String adUnitId;
    private MaxAdViewAdListener listener;
    private MaxAd loadedAd;

    public MaxAdView(String adUnitId, Context context) {
        super(context);
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        AdStandIn.load(adUnitId, listener, ad -> {
            loadedAd = ad;
            if (listener != null) AdStandIn.post(() -> {
                if (listener != null && loadedAd == ad) listener.onAdDisplayed(ad);
            });
        });
    }

    public void destroy() {
        listener = null;
        loadedAd = null;
    }
}
