/*
 * Singleton front for interstitial ads backed by InterstitialAdapter. The single instance is
 * created on the first getInstance call and starts loading with SdkContext.context straight away.
 * loadAd installs a listener that logs every adapter event and forwards it to the AdListener held
 * at that moment. show and destroy delegate to the adapter and log any exception instead of
 * throwing it.
 */
package com.ew.sdk.adboost;

import com.ew.sdk.adboost.adapter.InterstitialAdapter;
import com.ew.sdk.adboost.listener.AdListener;
import com.fineboost.core.plugin.SdkContext;
import com.fineboost.utils.LogUtils;

/**
 * 插页广告
 */
@SuppressWarnings("unused")
public class InterstitialAd implements Ad {

    AdListener adListener;
    private final InterstitialAdapter interstitialAdapter;

    /**
     * SdkContext.context has to be set before getInstance is first called, because the load starts
     * here.
     */
    private InterstitialAd() {
        interstitialAdapter = new InterstitialAdapter();
        loadAd();
    }

    /**
     * Gets InterstitialAd
     *
     * @return InterstitialAd
     */
    public static InterstitialAd getInstance() {
        return InterstitialAd.SingletonHolder.instance;
    }

    /**
     * 是否存在位置为placement的广告
     *
     * @param placement 位置
     * @return bool
     */
    public static boolean hasInterstitial(String placement) {
        // Static, so checking availability neither creates the singleton nor triggers its first
        // load.
        return InterstitialAdapter.hasInterstitial(placement);
    }

    /**
     * 设置广告监听器
     *
     * @param adListener callback
     */
    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * 加载广告
     */
    @Override
    public void loadAd() {
        // Each call replaces the adapter's listener. The callbacks read adListener when they run,
        // so a listener set later still receives events.
        interstitialAdapter.setAdAdapterListener(new AdAdapterListener() {
            @Override
            public void onAdLoad() {
                LogUtils.debug("Interstitial onAdLoad");
                if (adListener != null) {
                    adListener.onAdLoad();
                }
            }

            @Override
            public void onAdShow() {
                LogUtils.debug("Interstitial onAdShow");
                if (adListener != null) {
                    adListener.onAdShow();
                }
            }


            @Override
            public void onAdClick() {
                LogUtils.debug("Interstitial onAdClick");
                if (adListener != null) {
                    adListener.onAdClick();
                }
            }

            @Override
            public void onAdClose() {
                LogUtils.debug("Interstitial onAdClose");
                if (adListener != null) {
                    adListener.onAdClose();
                }
            }

            @Override
            public void onAdError(String error) {
                LogUtils.debug("Interstitial error :" + error);
                if (adListener != null) {
                    adListener.onAdError(error);
                }
            }
        });

        interstitialAdapter.loadInterstitialAd(SdkContext.context);
    }

    /**
     * 显示广告
     *
     * @param placement 具体的广告位置
     */
    public void show(String placement) {
        try {
            if (interstitialAdapter != null) {
                // placement is passed through unchanged. Exceptions raised while showing are
                // logged and swallowed, and the caller gets no return value.
                interstitialAdapter.show(placement);
            }
        } catch (Exception e) {
            LogUtils.error("Interstitial show e", e);
        }
    }

    /**
     * 销毁广告。
     */
    @Override
    public void destroy() {
        try {
            if (interstitialAdapter != null) {
                // Only the adapter is told to destroy; the singleton itself stays, and getInstance
                // keeps returning it.
                interstitialAdapter.onDestroy();
            }
        } catch (Exception e) {
            LogUtils.error("interstitial destory e", e);
        }
    }

    @Override
    public String getPlacementId() {
        return "interstitial";
    }

    /**
     * Holder idiom: the JVM initializes this class once, when getInstance first uses it.
     */
    private static class SingletonHolder {
        private static final InterstitialAd instance = new InterstitialAd();
    }

}
