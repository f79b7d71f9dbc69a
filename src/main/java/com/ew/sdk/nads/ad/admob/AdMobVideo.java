/*
 * Loads and shows an AdMob rewarded video and maps its two callback sets onto adsListener and the
 * shared ready and loading flags. loadAd creates a new RewardedAd for the current activity and
 * requests it with loadCallback. show presents it with rewardedCallback, which reports open,
 * close, reward and show failure. isReady requires both an existing ad and the ready flag.
 */
package com.ew.sdk.nads.ad.admob;

import com.ew.sdk.ads.model.AdBase;
import com.ew.sdk.nads.ad.VideoAdAdapter;
import com.fineboost.core.plugin.ActivityHolder;
import com.fineboost.utils.LogUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public final class AdMobVideo extends VideoAdAdapter {

    RewardedAd rewardedAd;

    /**
     * Shared by every load; it reads the current rewardedAd, so it refers to whichever ad was
     * created last.
     */
    RewardedAdLoadCallback loadCallback = new RewardedAdLoadCallback() {

        @Override
        public void onRewardedAdLoaded() {

            // A load callback is checked again against isLoaded. A not-loaded result is reported
            // as not found only in debug builds, and otherwise passes silently.
            if (rewardedAd.isLoaded()) {
                ready = true;
                adsListener.onAdLoadSucceeded(adData);
            } else {
                ready = false;
                if (LogUtils.isDebug()) {
                    adsListener.onAdNoFound(adData);
                }
            }

            // loading is cleared on success and on failure, so the adapter can request again
            // either way.
            loading = false;
        }

        @Override
        public void onRewardedAdFailedToLoad(int errorCode) {

            ready = false;
            loading = false;
            adsListener.onAdError(adData, String.valueOf(errorCode), null);
        }

    };

    /**
     * Passed to show; it receives display events only, not load events.
     */
    RewardedAdCallback rewardedCallback = new RewardedAdCallback() {

        @Override
        public void onRewardedAdOpened() {

            ready = false;
            adsListener.onAdShow(adData);
            if (LogUtils.isDebug()) {
                LogUtils.debug("AdmobVideo onRewardedAdOpened ---------");
            }
        }

        @Override
        public void onRewardedAdClosed() {

            ready = false;
            adsListener.onAdClosed(adData);
        }

        // The reward is the only event that grants the user the reward; close alone does not.
        @Override
        public void onUserEarnedReward(RewardItem rewardItem) {

            adsListener.onRewarded(adData);
        }

        @Override
        public void onRewardedAdFailedToShow(int errorCode) {

            // A failed show also clears loading and reports the error code as a string.
            ready = false;
            loading = false;
            adsListener.onAdError(adData, String.valueOf(errorCode), null);
        }

    };

    @Override
    public void loadAd() {
        try {

            if (!AdMobSDK.initLoading) {
                AdMobSDK.initAd(ActivityHolder.activity);
            }

            // The ad is built from the activity, not the application context, and a new instance
            // is created on each load.
            rewardedAd = new RewardedAd(ActivityHolder.activity, ((AdBase)adData).adId);

            // Start is reported before the request is sent, unlike the banner and interstitial,
            // which report it after.
            adsListener.onAdStartLoad(adData);

            AdRequest adRequest = AdRequestHelper.getAdRequest();
            rewardedAd.loadAd(adRequest, loadCallback);


        } catch (Exception e) {

            LogUtils.error("loadAd error", e);

            // A synchronous failure clears loading and reports the error, because no load callback
            // will arrive.
            loading = false;
            adsListener.onAdError(adData, "loadAd error!", e);
        }
    }

    @Override
    public void show(String page) {

        try {

            if (rewardedAd != null) {

                ((AdBase)adData).page=page;

                rewardedAd.show(ActivityHolder.activity, rewardedCallback);

                LogUtils.debug("AdmobVideo start [show] " + isReady());

            } else if (LogUtils.isDebug()) {

                LogUtils.debug("AdmobVideo [show] video is null " + isReady());
            }

        } catch ( Exception e ) {

            adsListener.onAdError(adData, "show error!", e);

        } finally {

            // The finally block clears ready whether show succeeded, threw, or had no ad.
            ready = false;
        }

    }

    @Override
    public boolean isReady() {

        return (rewardedAd != null && ready);
    }

    @Override
    public String getName() {
        return "admob";
    }

}
