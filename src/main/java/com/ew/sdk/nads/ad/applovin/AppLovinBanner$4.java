/*
 * View-event listener tied to the AppLovinBanner given to its constructor. Opening or closing
 * fullscreen and leaving the app are only logged, and only when debug logging is on. A display
 * failure resets the banner's flags and reports the error through the banner's adsListener.
 */
package com.ew.sdk.nads.ad.applovin;

import com.applovin.adview.AppLovinAdView;
import com.applovin.adview.AppLovinAdViewDisplayErrorCode;
import com.applovin.adview.AppLovinAdViewEventListener;
import com.applovin.sdk.AppLovinAd;
import com.fineboost.utils.LogUtils;

class AppLovinBanner$4 implements AppLovinAdViewEventListener {
    final AppLovinBanner banner;

    AppLovinBanner$4(AppLovinBanner banner){
        this.banner = banner;
    }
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

        // Both flags are cleared before the error goes out, so code reacting to onAdError already
        // sees the banner as neither ready nor loading.
        banner.ready = false;
        banner.loading = false;
        // The error code's toString() text becomes the error message, and the third argument is
        // always null here.
        banner.adsListener.onAdError(banner.adData, appLovinAdViewDisplayErrorCode.toString(), null);

        if (LogUtils.isDebug()) {
            LogUtils.debug("AppLovinBanner_AppLovinAdViewEventListener_adFailedToDisplay!");
        }

    }
}
