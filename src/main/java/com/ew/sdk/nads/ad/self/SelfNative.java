/*
 * Adapts the in-house native ad view as one shared native adapter named "fineadboost". Each loadAd
 * builds a new view whose listener posts load and failure messages to mainHandler, while clicks
 * and closes are not forwarded. bindView places the view into the adapter's layout only when three
 * conditions hold: a layout exists, a view has been built, and a self-served native ad is
 * available for the page.
 */
package com.ew.sdk.nads.ad.self;

import com.ew.sdk.adboost.NativeAdView;
import com.ew.sdk.adboost.listener.AdListener;
import com.ew.sdk.adboost.model.DataAdapter;
import com.ew.sdk.ads.model.AdBase;
import com.ew.sdk.nads.ad.NativeAdAdapter;
import com.ew.sdk.nads.model.AdsData;
import com.fineboost.core.plugin.ContextHolder;

/**
 * 自有广告的原生
 */
public class SelfNative extends NativeAdAdapter {
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static SelfNative instance;

    private SelfNative() {
        adData = new AdsData(getName(), "native");
        ((AdBase) adData).adId = getName();
    }

    public static SelfNative getInstance() {
        if (instance == null) {
            instance = new SelfNative();
        }
        return instance;
    }

    private NativeAdView nativeAdView;

    @Override
    public void loadAd() {
        // Unlike the banner, every load reports onAdInit and replaces any earlier view with a new
        // view and a new listener.
        adsListener.onAdInit(adData);
        nativeAdView = new NativeAdView(ContextHolder.context);
        nativeAdView.setAdListener(createAdListener());

        loading = true;
        nativeAdView.loadAd();

        adsListener.onAdStartLoad(adData);
    }

    private AdListener createAdListener() {
        return new AdListener() {
            @Override
            public void onAdLoaded() {
                mainHandler.sendMessage(NativeAdView.NATIVE_LOADED);
            }

            @Override
            public void onAdFailedToLoad(int error) {
                // Both flags are cleared before NATIVE_FAILED is posted with the error code in its
                // text.
                ready = false;
                loading = false;
                mainHandler.sendMessage(NativeAdView.NATIVE_FAILED, "error: " + error);

            }

            @Override
            public void onAdClicked() {
                // 点击事件直接回调不走flow
            }

            @Override
            public void onAdClosed() {
                // 关闭事件直接回调不走flow
            }

            @Override
            public void onAdDisplayed() {
                // Only ready is cleared on display; loading keeps its value.
                ready = false;
            }
        };
    }

    /**
     * 绑定父布局
     *
     * @param page
     */
    @Override
    public void bindView(String page) {
        ((AdBase) adData).page = page;
        // If any check fails, nothing is shown and onAdShow is not reported, but the page has
        // already been recorded.
        if (adLayout != null && nativeAdView != null && DataAdapter.hasSelfAd("native", page)) {
            // Existing children are removed first so the layout holds only this ad view.
            adLayout.removeAllViews();
            adsListener.onAdShow(adData);
            adLayout.addView(nativeAdView);
            nativeAdView.showAd();
        }
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public String getName() {
        return "fineadboost";
    }
}
