/*
 * Wraps an Audience Network rewarded video. loadAd builds its listener once, applies the SDK
 * settings, reports start and loads a new RewardedVideoAd for the placement. The listener sets
 * ready on load, turns completion into onReward and turns closing into onAdClosed. Unlike the
 * interstitial, isReady answers from the SDK's loaded and invalidated state alone, while show and
 * onDestroy clear the flag or release the ad.
 */
package com.ew.sdk.nads.ad.facebook;

import android.text.TextUtils;

import com.ew.sdk.ads.common.Constant;
import com.ew.sdk.ads.model.AdBase;
import com.ew.sdk.nads.ad.VideoAdAdapter;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.fineboost.core.plugin.PluginContext;
import com.fineboost.utils.LogUtils;

public class FacebookVideo extends VideoAdAdapter {
    private RewardedVideoAdListener rewardedListener;
    RewardedVideoAd rewardedVideoAd = null;
    @Override
    public void loadAd() {
        try {
            // Created once, so every new RewardedVideoAd reports through the same listener.
            if (rewardedListener == null) {
                rewardedListener = createListener();
            }
            if (!TextUtils.isEmpty(Constant.fbTestId)) AdSettings.addTestDevice(Constant.fbTestId);
            if (Constant.childDirected) {
                AdSettings.setMixedAudience(true);
            }
            if (!AudienceNetworkAds.isInitialized(PluginContext.appContext)) {
                AudienceNetworkAds.initialize(PluginContext.appContext);
            }

            adsListener.onAdStartLoad(adData);
            rewardedVideoAd = new RewardedVideoAd(PluginContext.appContext, ((AdBase) adData).adId);
            rewardedVideoAd.loadAd(rewardedVideoAd.buildLoadAdConfig().withAdListener(rewardedListener).build());
        } catch (Exception e) {
            LogUtils.error("loadAd error", e);
        }
    }

    private RewardedVideoAdListener createListener() {
        return new RewardedVideoAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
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

            @Override
            public void onRewardedVideoCompleted() {
                adsListener.onReward(adData);
            }

            @Override
            public void onRewardedVideoClosed() {
                adsListener.onAdClosed(adData);
            }

        };
    }

    @Override
    public boolean isReady() {
        // The ready flag is not read for a true result: an ad that is loaded and not invalidated
        // counts as ready even after show has cleared the flag.
        if (rewardedVideoAd == null) {
            LogUtils.debug("facebook rewardedVideoAd is null！ ready-> false!");
            return false;
        }
        if (!rewardedVideoAd.isAdLoaded() ) {
            LogUtils.debug("facebook rewardedVideoAd isAdLoaded is false ready-> false!!");
            return false;
        }
        if (rewardedVideoAd.isAdInvalidated()){
            // An invalidated ad also clears ready, so it stays unavailable until a new load
            // succeeds.
            ready = false;
            LogUtils.debug("facebook rewardedVideoAd isAdInvalidated() is false ready-> false!!!");
            return false;
        }
        return true;
    }

    @Override
    public void show(String page) {
        try {
            // ready is cleared both before and after show, so a show that throws also leaves it
            // false.
            ready = false;
            if (rewardedVideoAd != null) {
                ((AdBase) adData).page = page;
                rewardedVideoAd.show(rewardedVideoAd.buildShowAdConfig().build());
                ready = false;
            }
        } catch (Exception e) {
            LogUtils.error("show error", e);
        }
    }

    @Override
    public void onDestroy() {
        // Destroy and null the ad so isReady returns false until loadAd creates a new one.
        if (rewardedVideoAd != null) {
            rewardedVideoAd.destroy();
            rewardedVideoAd = null;
        }
        super.onDestroy();
    }

    @Override
    public String getName() {
        return "facebook";
    }
}
