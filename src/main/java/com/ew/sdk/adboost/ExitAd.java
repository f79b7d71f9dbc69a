/*
 * Singleton wrapper around ExitAdapter for the exit ad. The instance is built on the first
 * getInstance call, and building it starts a load with SdkContext.context at once. loadAd installs
 * an adapter listener that only logs load, show and click. Close and the two privacy-choice
 * callbacks go on to whatever ExitListener is set when they fire. show delegates to the adapter
 * and logs any exception instead of throwing it.
 */
package com.ew.sdk.adboost;

import com.ew.sdk.adboost.adapter.ExitAdapter;
import com.ew.sdk.adboost.listener.ExitListener;
import com.fineboost.core.plugin.SdkContext;
import com.fineboost.utils.LogUtils;

/**
 * 退出广告
 */
@SuppressWarnings("unused")
public class ExitAd implements Ad {

    ExitListener exitListener;
    private final ExitAdapter exitAdapter;

    public boolean hasShowExit;
    /**
     * Because the constructor loads at once, SdkContext.context must be set before the first
     * getInstance call.
     */
    private ExitAd() {
        exitAdapter = new ExitAdapter();
        loadAd();
    }

    /**
     * Gets ExitAd
     *
     * @return ExitAd
     */
    public static ExitAd getInstance() {
        return ExitAd.SingletonHolder.instance;
    }

    /**
     * 设置广告监听器
     *
     * @param exitListener callback
     */
    public void setAdListener(ExitListener exitListener) {
        this.exitListener = exitListener;
    }

    /**
     * 显示广告
     */
    public void show() {
        try {
            if (exitAdapter != null) {
                exitAdapter.show();
            }
        } catch (Exception e) {
            LogUtils.error("Interstitial show e", e);
        }
    }
    /**
     * 加载广告
     */
    @Override
    public void loadAd() {

        // Each call replaces the adapter's previous listener with a new one. The listener reads
        // exitListener when a callback fires, so setAdListener takes effect whether it runs before
        // or after loading.
        exitAdapter.setExitAdapterListener(new ExitAdapterListener() {
            @Override
            public void onExitAdLoad() {
                LogUtils.debug("Interstitial onAdLoad");

            }

            @Override
            public void onExitAdShow() {
                LogUtils.debug("Interstitial onAdShow");
            }


            @Override
            public void onExitAdClick() {
                LogUtils.debug("Interstitial onAdClick");
            }

            @Override
            public void onExitAdClose() {
                LogUtils.debug("Interstitial onExitAdClose");

                if (exitListener != null) {
                    exitListener.onExitAdClose();
                }
            }

            @Override
            public void onAgreePrivacyStrategy() {
                if (exitListener != null) {
                    exitListener.onAgreePrivacyStrategy();
                }
            }

            @Override
            public void onDisagreePrivacyStrategy() {
                if (exitListener != null) {
                    exitListener.onDisgreePrivacyStrategy();
                }
            }

        });

        exitAdapter.loadExitAd(SdkContext.context);
    }

    /**
     * 销毁广告。
     */
    @Override
    public void destroy() {

    }

    /**
     * Holder class: the JVM initializes it once, when getInstance first touches it, so exactly one
     * ExitAd is built and only on first request.
     */
    private static class SingletonHolder {
        private static final ExitAd instance = new ExitAd();
    }

    @Override
    public String getPlacementId() {
        return "interstitial";
    }
}
