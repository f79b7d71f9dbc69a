/*
 * Adapts Chartboost interstitials to the shared interstitial adapter. loadAd derives the placement
 * from adData.adId and reports the start; if Chartboost already holds a cached ad it marks the
 * adapter ready at once, otherwise it asks Chartboost to cache one. The delegate in ChartBoostSdk
 * then finds the adapter through AdManager and sets ready and loading. show clears ready before it
 * asks Chartboost to display.
 */
package com.ew.sdk.nads.ad.chartboost;

import com.chartboost.sdk.Chartboost;
import com.ew.sdk.ads.model.AdBase;
import com.ew.sdk.nads.ad.InterstitialAdAdapter;
import com.fineboost.utils.LogUtils;

public class ChartBoostInterstitial extends InterstitialAdAdapter {

    private String placement;//location ID

    private final String tag = "ChartBoostInterstitial";
    private static final ChartBoostInterstitial instance = new ChartBoostInterstitial();
    public static ChartBoostInterstitial getInstance() {
        return instance;
    }

    @Override
    public void loadAd() {
        // show reuses this value, so placement stays null until loadAd has run at least once.
        placement =  ChartBoostSdk.getPlacement(adData.adId);
        adsListener.onAdStartLoad(adData);
        try {
            if (Chartboost.hasInterstitial(placement)) {
                ready = true;
                loading = false;
                adsListener.onAdLoadSucceeded(adData);
            } else {
                Chartboost.cacheInterstitial(placement);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
            ready = false;
            adsListener.onAdError(adData, tag + " start load error", e);
        }
    }

    @Override
    public void show(String page) {
        if (LogUtils.isDebug()) LogUtils.debug( tag + " show"
                + " , isReady:" + ready);
        try {
            if (ready) {
                // ready is cleared first, so a second show does nothing until a new load. If
                // Chartboost no longer holds the ad, nothing is shown and no listener event fires.
                ready = false;
                loading = false;
                adData.page = page;
                if (Chartboost.hasInterstitial(placement)) {
                    Chartboost.showInterstitial(placement);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ready = false;
            adsListener.onAdError(adData, tag + " show error", e);
        }
    }


    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public String getName() {
        return "chartboost";
    }
}
