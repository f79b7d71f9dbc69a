/*
 * Adapts the in-house interstitial to the interstitial adapter contract as one shared instance
 * named "fineadboost". The first loadAd, or the first readiness check, takes the shared
 * InterstitialAd object and attaches a listener. That listener posts load, failure, close and
 * display messages to mainHandler. show records the scene, asks the ad object to load and then to
 * show, and the display callback clears readiness.
 */
package com.ew.sdk.nads.ad.self;

import com.ew.sdk.adboost.InterstitialAd;
import com.ew.sdk.adboost.listener.AdListener;
import com.ew.sdk.ads.model.AdBase;
import com.ew.sdk.nads.ad.InterstitialAdAdapter;
import com.ew.sdk.nads.model.AdsData;
import com.fineboost.utils.LogUtils;

/**
 * 自有广告的插页
 */
public class SelfInterstitial extends InterstitialAdAdapter {
    /**
     * Created lazily; the same adapter is returned to every caller.
     */
    private static SelfInterstitial instance;

    private SelfInterstitial() {
        adData = new AdsData(getName(), "interstitial");
        ((AdBase) adData).adId = getName();
    }

    public static SelfInterstitial getInstance() {
        if (instance == null) instance = new SelfInterstitial();
        return instance;
    }

    private InterstitialAd interstitialAd;

    @Override
    public void loadAd() {
        if (interstitialAd == null) {
            // onAdInit is reported and the listener attached only once, on the first load.
            adsListener.onAdInit(adData);
            interstitialAd = InterstitialAd.getInstance();
            interstitialAd.setAdListener(createAdListener());
        }
        if (LogUtils.isDebug()) {
            LogUtils.debug("SelfInterstitial - loadAd()");
        }
        // Start-of-load is reported before the ad object is asked to load.
        adsListener.onAdStartLoad(adData);
        interstitialAd.loadAd();

    }

    private AdListener createAdListener() {
        return new AdListener() {

            @Override
            public void onAdLoaded() {
                mainHandler.sendMessage(InterstitialAd.INTER_LOADED);
            }

            @Override
            public void onAdFailedToLoad(int error) {
                // Both flags are cleared before INTER_FAILED is posted, with the error code added
                // to the message text.
                ready = false;
                loading = false;
                mainHandler.sendMessage(InterstitialAd.INTER_FAILED, "error: " + error);
            }

            @Override
            public void onAdClicked() {
                //不回调点击事件
            }

            @Override
            public void onAdClosed() {
                mainHandler.sendMessage(InterstitialAd.INTER_CLOSED);
            }

            @Override
            public void onAdDisplayed() {
                // Display clears both flags before INTER_SHOW is posted, so the adapter stops
                // reporting ready once the ad is on screen.
                ready = false;
                loading = false;
                mainHandler.sendMessage(InterstitialAd.INTER_SHOW);
            }
        };
    }

    @Override
    public void show(String scene) {
        try {
            // Before any load the ad object is null, so the call does nothing and does not record
            // the scene.
            if (interstitialAd != null) {
                ((AdBase) adData).page = scene;
                // On every show, load and then show are called on the same ad object, in that
                // order.
                interstitialAd.loadAd();
                interstitialAd.show(scene);
            }
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
    }

    @Override
    public boolean isReady() {
        // A readiness check before any load starts one. That first call returns ready as it stands
        // at that moment, not after the load completes.
        if (interstitialAd == null) {
            loadAd();
        }
        return ready;
    }

    @Override
    public boolean isReady(String s) {
        if (interstitialAd == null) {
            loadAd();
        }
        return ready;
    }

    @Override
    public String getName() {
        return "fineadboost";
    }

}
