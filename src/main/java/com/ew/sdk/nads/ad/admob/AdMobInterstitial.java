/*
 * Loads and shows an AdMob full-screen interstitial and relays its callbacks to adsListener.
 * loadAd reports init, makes sure the SDK is initialised, and creates a fresh InterstitialAd with
 * its listener. It then sets the unit id and requests an ad. ready turns true on load, and is
 * cleared by a load failure or by show.
 */
package com.ew.sdk.nads.ad.admob;

import com.ew.sdk.ads.model.AdBase;
import com.ew.sdk.nads.ad.InterstitialAdAdapter;
import com.fineboost.core.plugin.ActivityHolder;
import com.fineboost.core.plugin.ContextHolder;
import com.fineboost.utils.LogUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdMobInterstitial extends InterstitialAdAdapter {

    /**
     * Replaced on each loadAd, so only the latest requested ad can be shown.
     */
    private InterstitialAd interstitialAd;

    @Override
    public void loadAd() {

        try {

            adsListener.onAdInit(adData);

            if (!AdMobSDK.initLoading) {
                AdMobSDK.initAd(ActivityHolder.activity);
            }

            interstitialAd = new InterstitialAd(ContextHolder.context);
            interstitialAd.setAdListener(createAdListener());

        } catch (Exception e) {
            LogUtils.error("initAd error", e);
        }

        try {
            // If construction failed above, this line throws; the failure is logged and no start
            // event is sent.
            interstitialAd.setAdUnitId(((AdBase) adData).adId);

            AdRequest adRequest = AdRequestHelper.getAdRequest();
            interstitialAd.loadAd(adRequest);
            adsListener.onAdStartLoad(adData);
        } catch (Exception e) {
            LogUtils.error("loadAd error", e);
        }
    }

    private AdListener createAdListener() {
        return new AdListener() {
            @Override
            public void onAdLoaded() {
                ready = true;
                adsListener.onAdLoadSucceeded(adData);
            }

            // ready is cleared before the error is reported, so a listener that checks isReady
            // sees false.
            @Override
            public void onAdFailedToLoad(int i) {
                ready = false;
                adsListener.onAdError(adData, String.valueOf(i), null);
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            // Unlike the banner, clicks come from onAdClicked, and an open is not reported as a
            // click.
            @Override
            public void onAdClicked() {
                adsListener.onAdClicked(adData);
            }

            @Override
            public void onAdClosed() {
                adsListener.onAdClosed(adData);
            }

            @Override
            public void onAdImpression() {
                adsListener.onAdShow(adData);
            }
        };
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public void show(String page) {
        try {
            if (interstitialAd != null) {
                ((AdBase) adData).page = page;
                interstitialAd.show();
                // ready is cleared after the show call so the same ad is not shown twice. If show
                // throws, ready keeps its value and an error is reported instead.
                ready = false;
            }
        } catch (Exception e) {
            adsListener.onAdError(adData, "admob show interstitial error!", e);
        }
    }

    @Override
    public String getName() {
        return "admob";
    }
}
