/*
 * Vungle interstitial adapter. loadAd asks Vungle to load the placement taken from the ad id, and
 * the load callback marks the adapter ready once Vungle can play it. show plays that placement
 * with a default AdConfig, and the play callback forwards start, close and click to adsListener.
 * Load and play errors clear both flags, and exception code 9 also starts a fresh SDK
 * initialization.
 */
package com.ew.sdk.nads.ad.vungle;

import android.text.TextUtils;

import com.ew.sdk.ads.model.AdBase;
import com.ew.sdk.nads.ad.InterstitialAdAdapter;
import com.fineboost.utils.LogUtils;
import com.vungle.warren.AdConfig;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.error.VungleException;

public class VungleInterstitial extends InterstitialAdAdapter {

    public VungleInterstitial() {
    }

    private final LoadAdCallback loadCallback = new LoadAdCallback() {
        @Override
        public void onAdLoad(String id) {
            LogUtils.debug("VungleInterstitial_onAdLoad");
            // If Vungle cannot play the placement yet, nothing is reported and loading stays true.
            if (Vungle.canPlayAd(id)) {
                loading = false;
                ready = true;
                adsListener.onAdLoadSucceeded(adData);
            }
        }

        @Override
        public void onError(String id, VungleException exception) {
            LogUtils.debug("VungleInterstitial_onError_exception: " + exception);
            if (exception != null) {
                if (exception.getExceptionCode() == 9) {
                    VungleSDK.initAd();
                }
            }
            loading = false;
            ready = false;
            adsListener.onAdError(adData, exception.getLocalizedMessage(), null);
        }
    };

    protected final PlayAdCallback playCallback = new PlayAdCallback() {
        @Override
        public void onAdStart(String id) {            // 广告开始播放
            // The ready flag is cleared as soon as playback starts, so it never reports an ad that
            // is already playing.
            ready = false;
            adsListener.onAdShow(adData);
        }

        @Override
        public void onAdEnd(String id, boolean completed, boolean isCTAClicked) {
            LogUtils.debug("VungleInterstitial onAdEnd completed: " + completed + " isCTAClicked: " + isCTAClicked);
        }

        // Only this single-argument end reports the close; the three-argument overload just logs
        // completion and CTA clicks.
        @Override
        public void onAdEnd(String id) {
            ready = false;
            adsListener.onAdClosed(adData);
        }

        @Override
        public void onAdClick(String id) {         // 广告被点击
            adsListener.onAdClicked(adData);
        }

        @Override
        public void onAdRewarded(String id) {
            LogUtils.debug("VungleInterstitial _onAdRewarded");
        }

        @Override
        public void onAdLeftApplication(String id) {
            LogUtils.debug("VungleInterstitial _onAdLeftApplication");
        }

        @Override
        public void onError(String placementID, VungleException exception) {
            if (exception != null) {
                if (exception.getExceptionCode() == 9) {
                    VungleSDK.initAd();
                }
            }
            loading = false;
            ready = false;
            adsListener.onAdError(adData, exception.getLocalizedMessage(), null);
        }
    };

    @Override
    public void loadAd() {
        if (adData == null) {
            loading = false;
            return;
        }
        // When the SDK is not initialized, the error is reported, re-initialization is started and
        // the load returns; a later loadAd has to try again.
        if (!Vungle.isInitialized()) {
            if (LogUtils.isDebug())
                LogUtils.logAdEvent("VungleInterstitial", "load ad", "vungle", "all", "", "not init");
            loading = false;
            adsListener.onAdError(adData, "VungleSdk not init", null);
            VungleSDK.initAd();       //重新初始化
            return;
        }
        String placementId = VungleSDK.extractPlacementId(adData.adId);
        if (LogUtils.isDebug())
            LogUtils.debug("VungleInterstitial_loadAd_placementId: " + placementId);
        if (!TextUtils.isEmpty(placementId)) {
            loading = true;
            adsListener.onAdStartLoad(adData);
            // Success or failure arrives asynchronously through loadCallback.
            Vungle.loadAd(placementId, loadCallback);
        } else {
            loading = false;
            adsListener.onAdError(adData, "VungleInterstitial AdStartLoad error, placementId is null", null);
        }
    }

    @Override
    public boolean isReady(String adId) {
        boolean isReady = false;
        try {
            // Unlike loadAd and show, this takes the placement from the adId argument. When the ad
            // is playable, adData is replaced by the interstitial config entry for that placement
            // so later events carry it.
            String placementId = VungleSDK.extractPlacementId(adId);
            if (!TextUtils.isEmpty(placementId)) {
                isReady = Vungle.canPlayAd(placementId);
                if (isReady) {
                    AdBase adData = VungleSDK.findAdData("interstitial", placementId);
                    if (adData != null) {
                        this.adData = adData;
                    }
                }
            } else {
                if (LogUtils.isDebug()) LogUtils.debug("VungleInterstitial_show error, placementId is null");
            }
        } catch (Exception e) {
            // Exceptions are only logged, and the method returns false.
            LogUtils.debug("VungleInterstitial_ready Exception!");
        }
        return isReady;
    }

    @Override
    @Deprecated
    public boolean isReady() {
        return false;
    }

    @Override
    public void show(String page) {
        // Each show uses a fresh default AdConfig.
        AdConfig adConfig = new AdConfig();
        String placementId = VungleSDK.extractPlacementId(adData.adId);
        if (LogUtils.isDebug())
            LogUtils.debug("VungleInterstitial_show_placementId: " + placementId);
        if (!TextUtils.isEmpty(placementId)) {
            try {
                Vungle.playAd(placementId, adConfig, playCallback);
            } catch (Exception e) {
                // A playAd exception is only logged, and adsListener hears neither a show nor an
                // error.
                LogUtils.logException(e);
            }
        } else {
            // With no placement id nothing is played, and the error goes straight to the listener.
            adsListener.onAdError(adData, "VungleInterstitial_show error, placementId is null", null);
        }
    }

    @Override
    public String getName() {
        return "vungle";
    }

}
