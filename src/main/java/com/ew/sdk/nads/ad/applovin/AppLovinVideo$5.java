/*
 * Reward listener tied to the AppLovinVideo given to its constructor. Only a verified reward has
 * an effect: it passes the video's ad data to onRewarded. Over-quota, rejected, failed-validation
 * and declined outcomes are only logged in debug builds. None of them grants a reward or reports
 * an error.
 */
package com.ew.sdk.nads.ad.applovin;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.ew.sdk.ads.model.AdBase;

import java.util.Map;

class AppLovinVideo$5 implements AppLovinAdRewardListener {
    final AppLovinVideo video;

    AppLovinVideo$5(AppLovinVideo video){
        this.video = video;
    }
    @Override
    public void userRewardVerified(AppLovinAd ad, Map response) {

        // The reward goes out before the debug log. The response map is never read, so the
        // callback carries no amount or type.
        video.adsListener.onRewarded(video.adData);
        if (com.fineboost.utils.LogUtils.isDebug()) {
            com.fineboost.utils.LogUtils.logAdDetail("AppLovinVideo", "createRewardListener", video.getName(), "video", ((AdBase) video.adData).page, "userRewardVerified called!");
        }
    }

    @Override
    public void userOverQuota(AppLovinAd ad, Map response) {

        if (com.fineboost.utils.LogUtils.isDebug()) {
            com.fineboost.utils.LogUtils.logAdDetail("AppLovinVideo", "createRewardListener", video.getName(), "video", ((AdBase) video.adData).page, "userOverQuota called!");
        }
    }

    @Override
    public void userRewardRejected(AppLovinAd ad, Map response) {

        if (com.fineboost.utils.LogUtils.isDebug()) {
            com.fineboost.utils.LogUtils.logAdDetail("AppLovinVideo", "createRewardListener", video.getName(), "video", ((AdBase) video.adData).page, "userRewardRejected called!");
        }
    }

    @Override
    public void validationRequestFailed(AppLovinAd ad, int responseCode) {

        // responseCode is not passed on, so only the method name reaches the log.
        if (com.fineboost.utils.LogUtils.isDebug()) {
            com.fineboost.utils.LogUtils.logAdDetail("AppLovinVideo", "createRewardListener", video.getName(), "video", ((AdBase) video.adData).page, "validationRequestFailed called!");
        }
    }

    @Override
    public void userDeclinedToViewAd(AppLovinAd ad) {

        if (com.fineboost.utils.LogUtils.isDebug()) {
            com.fineboost.utils.LogUtils.logAdDetail("AppLovinVideo", "createRewardListener", video.getName(), "video", ((AdBase) video.adData).page, "userDeclinedToViewAd called!");
        }
    }
}
