/*
 * Rewarded-video adapter for AppLovin. loadAd creates an incentivized interstitial for the zone in
 * the ad data's adId and preloads it, and the load listener keeps the received ad in currentAd.
 * show is allowed only while isReady holds. It renders currentAd in the current activity and
 * attaches fresh reward, playback, display and click listeners. Unlike the other adapters, isReady
 * asks the SDK object rather than the ready flag. The flag is still written by the load and
 * display listeners.
 */
package com.ew.sdk.nads.ad.applovin;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinErrorCodes;
import com.applovin.sdk.AppLovinSdk;
import com.ew.sdk.ads.model.AdBase;
import com.ew.sdk.nads.ad.VideoAdAdapter;
import com.fineboost.core.plugin.ActivityHolder;
import com.fineboost.core.plugin.ContextHolder;
import com.fineboost.utils.LogUtils;

import java.util.Map;

public final class AppLovinVideo extends VideoAdAdapter {

    /**
     * Set by the load listener and passed back to show. A later successful load replaces it.
     */
    AppLovinAd currentAd;

    /**
     * Rebuilt on every loadAd. Until the first load it is null, and isReady returns false.
     */
    private AppLovinIncentivizedInterstitial incentivizedAd;

    @Override
    public void loadAd() {

        try {
            // adId is read before the SDK is set up, so ad data that is not an AdBase fails here
            // and the error is only logged.
            adId = ((AdBase) adData).adId;

            if (!ApplovinSDK.ApplovinSDKInitialized) {
                ApplovinSDK.initAd();
            }
            // Each load makes a new incentivized object. Any earlier one is dropped, along with
            // whatever it had preloaded.
            incentivizedAd = AppLovinIncentivizedInterstitial.create(adId, AppLovinSdk.getInstance(ContextHolder.context.getApplicationContext()));

            // Preloading is asynchronous, and the result arrives through a listener created for
            // this load only.
            incentivizedAd.preload(createLoadListener());

            adsListener.onAdStartLoad(adData);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.logError("AppLovinVideo_loadAd error", e);
        }
    }

    private AppLovinAdLoadListener createLoadListener() {
        return new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd appLovinAd) {
                currentAd = appLovinAd;
                loading = false;
                // Written for consistency with the other adapters. isReady below does not read it.
                ready = true;
                adsListener.onAdLoaded(adData);
                if (LogUtils.isDebug()) {
                    LogUtils.logAd(getName(), "video", "createLoadListener adReceived called!", null);
                }
            }

            @Override
            public void failedToReceiveAd(int i) {

                loading = false;
                ready = false;
                // The numeric code is what adsListener receives. The label worked out below only
                // feeds the debug log.
                adsListener.onAdError(adData, i + "", null);

                // Codes outside the listed cases keep an empty label.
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
                    LogUtils.logAd(getName(), "video", "createLoadListener failedToReceiveAd called!", "error = " + errorMsg);
                }

            }
        };
    }

    private AppLovinAdClickListener createClickListener() {
        return new AppLovinAdClickListener() {
            @Override
            public void adClicked(AppLovinAd appLovinAd) {

                if (LogUtils.isDebug()) {
                    // The page is passed as null here, while the playback and reward listeners log
                    // the stored page.
                    LogUtils.logAdDetail("AppLovinVideo", "createClickListener", getName(), "video", null, "adClicked called!");
                }

                adsListener.onAdClicked(adData);
            }
        };
    }

    private AppLovinAdDisplayListener createDisplayListener() {
        return new AppLovinAdDisplayListener() {
            @Override
            public void adDisplayed(AppLovinAd appLovinAd) {

                if (LogUtils.isDebug()) {
                    LogUtils.logAdDetail("AppLovinVideo", "createDisplayListener", getName(), "video", null, "adDisplayed called!");
                }
            }

            @Override
            public void adHidden(AppLovinAd appLovinAd) {

                // A closed video ends this ad's life in the adapter. onAdClosed is sent whether or
                // not a reward was verified.
                loading = false;
                ready = false;

                adsListener.onAdClosed(adData);

                if (LogUtils.isDebug()) {
                    LogUtils.logAdDetail("AppLovinVideo", "createDisplayListener", getName(), "video", null, "adHidden called!");
                }
            }
        };
    }

    private AppLovinAdVideoPlaybackListener createVideoPlaybackListener() {
        return new AppLovinAdVideoPlaybackListener() {
            @Override
            public void videoPlaybackBegan(AppLovinAd appLovinAd) {

                if (LogUtils.isDebug()) {
                    LogUtils.logAdDetail("AppLovinVideo", "createVideoPlaybackListener", getName(), "video", ((AdBase) adData).page, "videoPlaybackBegan called!");
                }

            }

            @Override
            public void videoPlaybackEnded(AppLovinAd appLovinAd, double v, boolean b) {

                if (LogUtils.isDebug()) {
                    LogUtils.logAdDetail("AppLovinVideo", "createVideoPlaybackListener", getName(), "video", ((AdBase) adData).page, "videoPlaybackEnded called!");
                }
            }
        };
    }

    private AppLovinAdRewardListener createRewardListener() {
        return new AppLovinAdRewardListener() {
            @Override
            public void userRewardVerified(AppLovinAd ad, Map response) {

                // This is the only reward path, and it fires once per verified view. A rejected or
                // over-quota outcome sends nothing.
                adsListener.onRewarded(adData);
                if (LogUtils.isDebug()) {
                    LogUtils.logAdDetail("AppLovinVideo", "createRewardListener", getName(), "video", ((AdBase) adData).page, "userRewardVerified called!");
                }
            }

            @Override
            public void userOverQuota(AppLovinAd ad, Map response) {

                if (LogUtils.isDebug()) {
                    LogUtils.logAdDetail("AppLovinVideo", "createRewardListener", getName(), "video", ((AdBase) adData).page, "userOverQuota called!");
                }
            }

            @Override
            public void userRewardRejected(AppLovinAd ad, Map response) {

                if (LogUtils.isDebug()) {
                    LogUtils.logAdDetail("AppLovinVideo", "createRewardListener", getName(), "video", ((AdBase) adData).page, "userRewardRejected called!");
                }
            }

            @Override
            public void validationRequestFailed(AppLovinAd ad, int responseCode) {

                if (LogUtils.isDebug()) {
                    LogUtils.logAdDetail("AppLovinVideo", "createRewardListener", getName(), "video", ((AdBase) adData).page, "validationRequestFailed called!");
                }
            }

            @Override
            public void userDeclinedToViewAd(AppLovinAd ad) {

                if (LogUtils.isDebug()) {
                    LogUtils.logAdDetail("AppLovinVideo", "createRewardListener", getName(), "video", ((AdBase) adData).page, "userDeclinedToViewAd called!");
                }
            }
        };
    }

    @Override
    public void show(String page) {

        // When not ready, show does nothing: no log line and no callback.
        if (isReady()) {
            try {
                ((AdBase) adData).page = page;

                if (currentAd != null) {
                    // Shown in the activity held by ActivityHolder, with a new set of listeners
                    // for each show.
                    incentivizedAd.show(currentAd, ActivityHolder.activity, createRewardListener(), createVideoPlaybackListener(), createDisplayListener(), createClickListener());
                } else {
                    // This branch can only be reached if the SDK reports an ad ready while no
                    // adReceived callback has stored one.
                    LogUtils.logAd("applovin", "video", page, "show error currentAd is null !!!");
                }

            } catch (Exception e) {
                // An exception, for example from a null activity, is logged and swallowed.
                LogUtils.logError("AppLovinVideo_show error", e);
            }
        }
    }

    @Override
    public boolean isReady() {
        // Readiness comes from the SDK object itself, so it can differ from the ready flag kept by
        // the listeners.
        return incentivizedAd != null && incentivizedAd.isAdReadyToDisplay();
    }

    @Override
    public String getName() {
        return "applovin";
    }
}
