/*
 * Wraps an Audience Network interstitial. loadAd applies the SDK settings, reports init and start,
 * then creates a fresh InterstitialAd for the placement and loads it through one listener that is
 * reused across loads. The listener maps SDK callbacks onto adsListener and sets ready on load.
 * isReady combines the SDK's loaded and invalidated state with that flag, show clears the flag,
 * and onDestroy releases the current ad.
 */
package com.ew.sdk.nads.ad.facebook;

import android.text.TextUtils;

import com.ew.sdk.ads.common.Constant;
import com.ew.sdk.ads.model.AdBase;
import com.ew.sdk.nads.ad.InterstitialAdAdapter;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.CacheFlag;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.fineboost.core.plugin.PluginContext;
import com.fineboost.utils.LogUtils;

public class FacebookInterstitial extends InterstitialAdAdapter {
    InterstitialAd interstitialAd;
    private InterstitialAdListener interstitialListener;
    @Override
    public void loadAd() {
        try {
            if (!TextUtils.isEmpty(Constant.fbTestId)) AdSettings.addTestDevice(Constant.fbTestId);
            if (Constant.childDirected) {
                AdSettings.setMixedAudience(true);
            }
            if (!AudienceNetworkAds.isInitialized(PluginContext.appContext)) {
                AudienceNetworkAds.initialize(PluginContext.appContext);
            }
            // The listener is built once and reused, so every new InterstitialAd reports through
            // the same callbacks.
            if (interstitialListener == null) {
                interstitialListener = createListener();
            }
            adsListener.onAdInit(adData);
            adsListener.onAdStartLoad(adData);
             // Each call replaces interstitialAd with a new object for the placement id taken from
             // adData.
             interstitialAd = new InterstitialAd(PluginContext.appContext, ((AdBase) adData).adId);
             interstitialAd.loadAd(interstitialAd.buildLoadAdConfig().withAdListener(interstitialListener).withCacheFlags(CacheFlag.ALL).build());

        } catch (Exception e) {
            LogUtils.error("loadAd error", e);
        }
    }

    @Override
    public boolean isReady() {
        // Ready needs an ad object that the SDK reports as loaded and not invalidated, and the
        // ready flag still set by onAdLoaded, meaning show has not yet consumed it.
        if (interstitialAd == null) {
            LogUtils.debug("facebook interstitial is null！ ready-> false!");
            return false;
        }
        if (!interstitialAd.isAdLoaded()) {
            LogUtils.debug("facebook interstitial isAdLoaded is false ready-> false!!");
            return false;
        }
        if (interstitialAd.isAdInvalidated()) {
            LogUtils.debug("facebook interstitial isAdInvalidated() is false ready-> false!!!");
            return false;
        }
            return ready;
    }

    @Override
    public void show(String page) {
        try {
            // ready is cleared before showing, so an ad whose show throws is still counted as
            // used; the page is recorded on adData before the show call.
            ready = false;
            if (interstitialAd != null) {
                ((AdBase)adData).page = page;
                interstitialAd.show(interstitialAd.buildShowAdConfig().build());
            }
        } catch (Exception e) {
            LogUtils.error("show error", e);
        }
    }

    private  InterstitialAdListener   createListener() {
        return new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                adsListener.onAdShow(adData);
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                adsListener.onAdClosed(adData);
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // SDK errors are turned into text by fbCode and reported as a failed load.
                adsListener.onAdFailedLoad(adData, new fbCode(adError).toString());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                ready = true;
                adsListener.onAdLoadSucceeded(adData);
            }

            @Override
            public void onAdClicked(Ad ad) {
                adsListener.onAdClicked(adData);
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        };
    }

    @Override
    public void onDestroy() {
        // Destroying and nulling the ad makes isReady return false until the next load.
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
        super.onDestroy();
    }

    @Override
    public String getName() {
        return "facebook";
    }
}
