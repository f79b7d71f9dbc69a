/*
 * Banner adapter that shows AppLovin banners through an AppLovinAdView. Each loadAd call first
 * makes sure the AppLovin SDK is set up, then builds a new banner view, attaches the four
 * listeners below and requests the next ad. The listeners share the inherited ready and loading
 * flags with isReady. A received ad sets ready. A load failure, a hidden ad or a display failure
 * clears both flags, and all but the hide also report an error to adsListener. getBannerView hands
 * out the view from the most recent load.
 */
package com.ew.sdk.nads.ad.applovin;

import android.view.View;

import com.applovin.adview.AppLovinAdView;
import com.applovin.adview.AppLovinAdViewDisplayErrorCode;
import com.applovin.adview.AppLovinAdViewEventListener;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.ew.sdk.nads.ad.BannerAdAdapter;
import com.fineboost.core.plugin.ContextHolder;
import com.fineboost.utils.LogUtils;

public class AppLovinBanner extends BannerAdAdapter {

    /**
     * Replaced on every loadAd. It stays null until the first load reaches the view constructor.
     */
    private AppLovinAdView adView;

    /**
     * Holds the last ad received. Nothing in this class reads it back.
     */
    AppLovinAd currentAd;

    /**
     * Shared by every view this adapter creates, so callbacks from any load update the same flags.
     */
    private AppLovinAdLoadListener loadListener = new AppLovinAdLoadListener() {

        @Override
        public void adReceived(AppLovinAd ad) {
            if (LogUtils.isDebug()) {
                LogUtils.debug("AppLovinBanner_AppLovinAdLoadListener_adReceived!");
            }

            currentAd = ad;
            adsListener.onAdLoaded(adData);
            ready = true;
            loading = false;
        }

        @Override
        public void failedToReceiveAd(int errorCode) {
            ready = false;
            loading = false;
            // The integer code is turned into a string by concatenation, for example -102 becomes
            // "-102".
            adsListener.onAdError(adData,errorCode+"",null);
            if (LogUtils.isDebug()) {
                LogUtils.debug("AppLovinBanner_AppLovinAdLoadListener_failedToReceiveAd! errorCode= " + errorCode);
            }
        }
    };

    private AppLovinAdDisplayListener displayListener = new AppLovinAdDisplayListener() {
        @Override
        public void adDisplayed(AppLovinAd ad) {
            if (LogUtils.isDebug()) {
                LogUtils.debug("AppLovinBanner_AppLovinAdDisplayListener_adDisplayed!");
            }
        }

        @Override
        public void adHidden(AppLovinAd ad) {
            // Clears the flags but sends no callback to adsListener.
            ready = false;
            loading = false;
            if (LogUtils.isDebug()) {
                LogUtils.debug("AppLovinBanner_AppLovinAdDisplayListener_adHidden!");
            }
        }
    };

    private AppLovinAdClickListener clickListener = new AppLovinAdClickListener() {

        @Override
        public void adClicked(AppLovinAd ad) {

            if (LogUtils.isDebug()) {
                LogUtils.debug("AppLovinBanner_AppLovinAdClickListeneradClicked");
            }
            adsListener.onAdClicked(adData);
        }
    };

    private AppLovinAdViewEventListener viewEventListener = new AppLovinAdViewEventListener() {
        @Override
        public void adOpenedFullscreen(AppLovinAd ad, AppLovinAdView adView) {

            if (LogUtils.isDebug()) {
                LogUtils.debug("AppLovinBanner_AppLovinAdViewEventListener_adOpenedFullscreen!");
            }
        }

        @Override
        public void adClosedFullscreen(AppLovinAd appLovinAd, AppLovinAdView appLovinAdView) {

            if (LogUtils.isDebug()) {
                LogUtils.debug("AppLovinBanner_AppLovinAdViewEventListener_adClosedFullscreen!");
            }
        }

        @Override
        public void adLeftApplication(AppLovinAd ad, AppLovinAdView adView) {

            if (LogUtils.isDebug()) {
                LogUtils.debug("AppLovinBanner_AppLovinAdViewEventListener_adLeftApplication!");
            }
        }

        @Override
        public void adFailedToDisplay(AppLovinAd ad, AppLovinAdView adView, AppLovinAdViewDisplayErrorCode appLovinAdViewDisplayErrorCode) {

            ready = false;
            loading = false;
            adsListener.onAdError(adData, appLovinAdViewDisplayErrorCode.toString(), null);

            if (LogUtils.isDebug()) {
                LogUtils.debug("AppLovinBanner_AppLovinAdViewEventListener_adFailedToDisplay!");
            }

        }
    };

    @Override
    public void loadAd() {
        super.loadAd();
        try {
            // The SDK is set up lazily on the first load. If initialization failed before, for
            // example because no key was found, it is tried again here.
            if (!ApplovinSDK.ApplovinSDKInitialized) {
                ApplovinSDK.initAd();
            }

            // A new view on each load replaces the old reference. A host holding the previous view
            // keeps showing that one until it calls getBannerView again.
            adView = new AppLovinAdView(AppLovinAdSize.BANNER, ContextHolder.context);
            adView.setAdLoadListener(loadListener);
            adView.setAdDisplayListener(displayListener);
            adView.setAdClickListener(clickListener);
            adView.setAdViewEventListener(viewEventListener);

            // The start-of-load event goes out before the request is made.
            adsListener.onAdStartLoad(adData);
            adView.loadNextAd();

        } catch (Exception e) {
            // A failure here is only logged. No error callback is sent and the ready and loading
            // flags are left as they were.
            e.printStackTrace();
            LogUtils.error("AppLovinBannerException loadAd is error: " + e.getMessage());

        }
    }

    @Override
    public View getBannerView() {
        // Returns null if loadAd has never reached the view constructor.
        return adView;
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public String getName() {
        return "applovin";
    }
}
