/*
 * Interstitial adapter for AppLovin. loadAd asks the SDK's ad service for the next ad in the zone
 * named by the ad data's adId, and the load listener keeps the result in currentAd. show builds a
 * new interstitial dialog, attaches fresh display, click and playback listeners, and renders
 * currentAd. The inherited ready flag is set by a received ad and cleared by a failed load or a
 * closed ad, and isReady reports that flag.
 */
package com.ew.sdk.nads.ad.applovin;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinErrorCodes;
import com.applovin.sdk.AppLovinSdk;
import com.ew.sdk.ads.model.AdBase;
import com.ew.sdk.nads.ad.InterstitialAdAdapter;
import com.fineboost.core.plugin.ContextHolder;
import com.fineboost.utils.LogUtils;

public class AppLovinInterstitial extends InterstitialAdAdapter {

    /**
     * Written by the load listener and read by show. A later successful load replaces it.
     */
    AppLovinAd currentAd;

    @Override
    public void loadAd() {
        try {
            if (!ApplovinSDK.ApplovinSDKInitialized) {
                ApplovinSDK.initAd();
            }

            // adData must be an AdBase, otherwise the cast throws and the catch below only logs
            // it. Its adId is used as the AppLovin zone id.
            adId = ((AdBase) adData).adId;

            // A new load listener is made per request, so each callback writes the result of its
            // own load into this adapter's shared fields.
            AppLovinSdk.getInstance(ContextHolder.context.getApplicationContext()).getAdService().loadNextAdForZoneId(adId, createLoadListener());

            // The start event is sent after the load request is issued.
            adsListener.onAdStartLoad(adData);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.logError("AppLovinInterstitial_loadAd error", e);
        }
    }

    private AppLovinAdLoadListener createLoadListener() {
        return new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd appLovinAd) {

                currentAd = appLovinAd;
                ready = true;
                loading = false;
                adsListener.onAdLoaded(adData);

                if (LogUtils.isDebug()) {
                    LogUtils.logAd(getName(), "interstitial", "createLoadListener adReceived called!", null);
                }
            }

            @Override
            public void failedToReceiveAd(int i) {

                ready = false;
                loading = false;
                // The raw numeric code is what reaches adsListener. The text label below is only
                // used for the debug log.
                adsListener.onAdError(adData, i + "", null);

                // Codes that match none of the cases keep an empty label.
                String errorMsg = "";
                if (i == AppLovinErrorCodes.NO_FILL) {
                    errorMsg = "No Fill";
                } else if (i == AppLovinErrorCodes.NO_NETWORK) {
                    errorMsg = "No Network";
                } else if (i == AppLovinErrorCodes.SDK_DISABLED) {
                    errorMsg = "SDK Disabled";
                } else if (i == AppLovinErrorCodes.FETCH_AD_TIMEOUT) {
                    errorMsg = "Fetch AD Timeout";
                } else if (i == -700) {
                    errorMsg = "Unknown Error";
                }

                if (LogUtils.isDebug()) {
                    LogUtils.logAd(getName(), "interstitial", "createLoadListener failedToReceiveAd called! error = " + errorMsg, null);
                }
            }
        };
    }

    private AppLovinAdClickListener createClickListener() {
        return new AppLovinAdClickListener() {
            @Override
            public void adClicked(AppLovinAd appLovinAd) {

                if (LogUtils.isDebug()) {
                    LogUtils.logAd(getName(), "interstitial", "createClickListener adClicked called!", null);
                }

                adsListener.onAdClicked(adData);
            }
        };
    }

    private AppLovinAdVideoPlaybackListener createVideoPlaybackListener() {
        return new AppLovinAdVideoPlaybackListener() {
            @Override
            public void videoPlaybackBegan(AppLovinAd appLovinAd) {

                if (LogUtils.isDebug()) {
                    LogUtils.logAd(getName(), "interstitial", "createVideoPlaybackListener videoPlaybackBegan called!", null);
                }
            }

            @Override
            public void videoPlaybackEnded(AppLovinAd appLovinAd, double v, boolean b) {

                if (LogUtils.isDebug()) {
                    LogUtils.logAd(getName(), "interstitial", "createVideoPlaybackListener videoPlaybackEnded called!", null);
                }
            }
        };
    }

    private AppLovinAdDisplayListener createDisplayListener() {
        return new AppLovinAdDisplayListener() {
            @Override
            public void adDisplayed(AppLovinAd appLovinAd) {

                if (LogUtils.isDebug()) {
                    LogUtils.logAd(getName(), "interstitial", "createDisplayListener adDisplayed called!", null);
                }
            }

            @Override
            public void adHidden(AppLovinAd appLovinAd) {

                // After the ad is dismissed the adapter is not ready again until the next
                // successful load. currentAd still points to the shown ad.
                ready = false;
                loading = false;
                adsListener.onAdClosed(adData);

                if (LogUtils.isDebug()) {
                    LogUtils.logAd(getName(), "interstitial", "createDisplayListener adHidden called!", null);
                }
            }
        };
    }

    @Override
    public boolean isReady() {
        // Reflects only the flag kept by the listeners. show does not consult it.
        return ready;
    }

    @Override
    public void show(String page) {

        try {
            ((AdBase) adData).page = page;

            // A new dialog is created for each show, using the application context rather than an
            // activity.
            AppLovinInterstitialAdDialog interstitialAd = AppLovinInterstitialAd.create(
                    AppLovinSdk.getInstance(ContextHolder.context.getApplicationContext()), ContextHolder.context.getApplicationContext());

            interstitialAd.setAdDisplayListener(createDisplayListener());
            interstitialAd.setAdClickListener(createClickListener());
            interstitialAd.setAdVideoPlaybackListener(createVideoPlaybackListener());

            // With no loaded ad, nothing is shown and no callback is sent, so the caller only sees
            // a log line.
            if (currentAd != null) {
                interstitialAd.showAndRender(currentAd);
            } else {
                LogUtils.logAd("applovin", "interstitial", page, "show error currentAd is null !!!");
            }

        } catch (Exception e) {
            // Any exception while building or showing the dialog is logged and swallowed.
            LogUtils.logError("AppLovinInterstitial_show error", e);
        }
    }

    @Override
    public String getName() {
        return "applovin";
    }
}
