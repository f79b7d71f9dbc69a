/*
 * Video playback listener tied to the AppLovinVideo given to its constructor. Both callbacks only
 * write debug log lines, tagged with the video's name and the page last stored in its ad data. The
 * adapter's state is never changed.
 */
package com.ew.sdk.nads.ad.applovin;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.ew.sdk.ads.model.AdBase;

class AppLovinVideo$4 implements AppLovinAdVideoPlaybackListener {
    final AppLovinVideo video;

    AppLovinVideo$4(AppLovinVideo video){
        this.video = video;
    }
    @Override
    public void videoPlaybackBegan(AppLovinAd appLovinAd) {

        if (com.fineboost.utils.LogUtils.isDebug()) {
            // adData is cast to AdBase, so ad data of another type would throw inside this
            // callback.
            com.fineboost.utils.LogUtils.logAdDetail("AppLovinVideo", "createVideoPlaybackListener", video.getName(), "video", ((AdBase) video.adData).page, "videoPlaybackBegan called!");
        }

    }

    @Override
    public void videoPlaybackEnded(AppLovinAd appLovinAd, double v, boolean b) {

        if (com.fineboost.utils.LogUtils.isDebug()) {
            com.fineboost.utils.LogUtils.logAdDetail("AppLovinVideo", "createVideoPlaybackListener", video.getName(), "video", ((AdBase) video.adData).page, "videoPlaybackEnded called!");
        }
    }
}
