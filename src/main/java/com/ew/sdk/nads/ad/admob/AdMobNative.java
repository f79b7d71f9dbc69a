/*
 * Serves an AdMob medium-rectangle AdView as a native ad inside the base class's scaled adLayout.
 * loadAd creates and requests the view. The inherited show calls bindView, which moves the view
 * into adLayout, centres it and reports the show. Lifecycle calls are forwarded to the view, and
 * their exceptions are reported as ad errors.
 */
package com.ew.sdk.nads.ad.admob;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ew.sdk.ads.model.AdBase;
import com.ew.sdk.nads.ad.NativeAdAdapter;
import com.fineboost.core.plugin.ActivityHolder;
import com.fineboost.core.plugin.ContextHolder;
import com.fineboost.utils.LogUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AdMobNative extends NativeAdAdapter {

    private AdView adView;

    @Override
    public void loadAd() {
        try {

            adsListener.onAdInit(adData);

            if (!AdMobSDK.initLoading) {
                AdMobSDK.initAd(ActivityHolder.activity);
            }

            adView = new AdView(ContextHolder.context);
            // The fixed 300x250 dp rectangle is close to the 320x250 dp design box, so scaling in
            // show changes it only slightly.
            adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
            adView.setAdListener(createAdListener());

        } catch (Exception e) {
            LogUtils.error("initAd error", e);
        }

        try {

            adView.setAdUnitId(((AdBase) adData).adId);

            AdRequest adRequest = AdRequestHelper.getAdRequest();
            adView.loadAd(adRequest);

            adsListener.onAdStartLoad(adData);
        } catch (Exception e) {
            LogUtils.error("loadAd error", e);
        }
    }

    private AdListener createAdListener() {
        return new AdListener() {
            @Override
            public void onAdClosed() {
                ready = false;
                adsListener.onAdClosed(adData);
            }

            @Override
            public void onAdFailedToLoad(int i) {
                adsListener.onAdError(adData, String.valueOf(i), null);
                ready = false;
            }

            @Override
            public void onAdLeftApplication() {

            }

            // As with the banner, an open counts as the click, and onAdClicked stays empty.
            @Override
            public void onAdOpened() {
                ready = false;
                adsListener.onAdClicked(adData);
            }

            @Override
            public void onAdLoaded() {
                ready = true;
                adsListener.onAdLoadSucceeded(adData);
            }

            @Override
            public void onAdClicked() {
            }

            // The impression callback is empty; the show event is sent from bindView instead.
            @Override
            public void onAdImpression() {
            }
        };
    }

    @Override
    public void bindView(String pid) {
        if (adLayout == null || adView == null) return;
        // Clearing the container first keeps a single child when bindView runs again for the same
        // layout.
        adLayout.removeAllViews();
        adLayout.addView(adView);
        // Blocking descendant focus keeps the ad's inner views from taking keyboard or D-pad
        // focus.
        adLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // Show is reported on binding, and ready is cleared, so the same ad counts as used once it
        // is placed.
        adsListener.onAdShow(adData);
        ready = false;

        // 这样设计的布局可以保持居中
        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // WRAP_CONTENT plus CENTER_IN_PARENT centres the rectangle inside the design-size
        // container before scaling.
        rp.addRule(RelativeLayout.CENTER_IN_PARENT);
        adView.setLayoutParams(rp);
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public void onPause() {
        // Unlike the banner, failures here go to onAdError with "pause" or "resume" as the
        // message.
        try {
            if (adView != null) {
                adView.pause();
            }
        } catch (Exception e) {
            adsListener.onAdError(adData, "pause", e);
        }
    }

    @Override
    public void onResume() {
        try {
            if (adView != null) {
                adView.resume();
            }
        } catch (Exception e) {
            adsListener.onAdError(adData, "resume", e);
        }
    }

    @Override
    public String getName() {
        return "admob";
    }
}
