/*
 * Singleton front for promotional offers, delegating to OfferAdapter. The instance is built on the
 * first getInstance call and immediately starts loading with SdkContext.context. Adapter events
 * are logged and forwarded to the AdListener that is current when they fire. Offers are addressed
 * by an int id: hasOffer checks one, and show and showTask each pass it to the matching adapter
 * method. Those two calls and destroy log exceptions rather than throw them.
 */
package com.ew.sdk.adboost;

import com.ew.sdk.adboost.adapter.OfferAdapter;
import com.ew.sdk.adboost.listener.AdListener;
import com.fineboost.core.plugin.SdkContext;
import com.fineboost.utils.LogUtils;

/**
 * 推广SDK广告
 */
@SuppressWarnings("unused")
public class OfferAd implements Ad {

    AdListener adListener;
    private final OfferAdapter offerAdapter;

    /**
     * Creating the singleton starts a load at once, so SdkContext.context must be set before the
     * first getInstance call.
     */
    private OfferAd() {
        offerAdapter = new OfferAdapter();
        loadAd();
    }

    /**
     * Gets OfferAd
     *
     * @return OfferAd
     */
    public static OfferAd getInstance() {
        return OfferAd.SingletonHolder.instance;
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

        // Each call replaces the previous listener with a new one. It reads adListener on each
        // event, so setAdListener takes effect at any time.
        offerAdapter.setAdAdapterListener(new AdAdapterListener() {
            @Override
            public void onAdLoad() {
                LogUtils.debug("Offer onAdLoad");
                if (adListener != null) {
                    adListener.onAdLoad();
                }
            }

            @Override
            public void onAdShow() {
                LogUtils.debug("Offer onAdShow");
                if (adListener != null) {
                    adListener.onAdShow();
                }
            }


            @Override
            public void onAdClick() {
                LogUtils.debug("Offer onAdClick");
                if (adListener != null) {
                    adListener.onAdClick();
                }
            }

            @Override
            public void onAdClose() {
                LogUtils.debug("Offer onAdClose");
                if (adListener != null) {
                    adListener.onAdClose();
                }
            }

            @Override
            public void onAdError(String error) {
                LogUtils.debug("Offer onAdError" + error);
                if (adListener != null) {
                    adListener.onAdError(error);
                }
            }
        });

        offerAdapter.loadOfferAd(SdkContext.context);
    }

    /**
     * 是否存在指定的offer
     *
     * @param offerId offerId
     * @return boolean
     */
    public boolean hasOffer(int offerId) {
        // This is an instance method, so calling it through getInstance triggers construction and
        // the first load.
        return OfferAdapter.hasOffer(offerId);
    }

    /**
     * 显示广告
     *
     * @param offerId offerId
     */
    public void show(int offerId) {
        try {
            if (offerAdapter != null) {
                // Any exception from showing offer offerId is logged and swallowed; the caller
                // gets no return value.
                offerAdapter.show(offerId);
            }
        } catch (Exception e) {
            LogUtils.error("offer show e", e);
        }
    }

    /**
     * 显示推广信息
     *
     * @param offerId offerId
     */
    public void showTask(int offerId) {

        try {
            if (offerAdapter != null) {
                // Same pattern as show, but routed to the adapter's showTask.
                offerAdapter.showTask(offerId);
            }
        } catch (Exception e) {
            LogUtils.error("offer showTask e", e);
        }
    }

    @Override
    public void destroy() {
        try {
            if (offerAdapter != null) {
                offerAdapter.onDestroy();
            }
        } catch (Exception e) {
            LogUtils.error("offer destory e", e);
        }
    }

    @Override
    public String getPlacementId() {
        return "offer";
    }

    /**
     * JVM class initialization runs once, so only one OfferAd is ever constructed.
     */
    private static class SingletonHolder {
        private static final OfferAd instance = new OfferAd();
    }
}
