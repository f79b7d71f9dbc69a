/*
 * Display listener tied to the AppLovinBanner given to its constructor. Hiding the ad clears the
 * banner's ready and loading flags. Display events are only logged, and only when debug logging is
 * on.
 */
package com.ew.sdk.nads.ad.applovin;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;

class AppLovinBanner$2 implements AppLovinAdDisplayListener {
    final AppLovinBanner banner;

    AppLovinBanner$2(AppLovinBanner banner){
        this.banner = banner;
    }
    @Override
    public void adDisplayed(AppLovinAd ad) {
        if (com.fineboost.utils.LogUtils.isDebug()) {
            com.fineboost.utils.LogUtils.debug("AppLovinBanner_AppLovinAdDisplayListener_adDisplayed!");
        }
    }

    @Override
    public void adHidden(AppLovinAd ad) {
        // After a hide, the banner's isReady() returns false until a new ad is received.
        banner.ready = false;
        banner.loading = false;
        if (com.fineboost.utils.LogUtils.isDebug()) {
            com.fineboost.utils.LogUtils.debug("AppLovinBanner_AppLovinAdDisplayListener_adHidden!");
        }
    }
}
