/*
 * Singleton for the "more" promotion ad, delegating to MoreAdapter. Building the instance on the
 * first getInstance call also starts a load with SdkContext.context. Adapter events are logged and
 * forwarded to the AdListener that is current when they fire; errors are logged at warning level.
 * show and destroy log exceptions instead of throwing them.
 */
package com.ew.sdk.adboost;

import com.ew.sdk.adboost.adapter.MoreAdapter;
import com.ew.sdk.adboost.listener.AdListener;
import com.ew.sdk.adboost.model.DataAdapter;
import com.fineboost.core.plugin.SdkContext;
import com.fineboost.utils.LogUtils;

/**
 * 更多推广广告
 */
@SuppressWarnings("unused")
public class MoreAd implements Ad {

    AdListener adListener;
    private final MoreAdapter moreAdapter;

    /**
     * Requires SdkContext.context to be ready before the first getInstance call.
     */
    private MoreAd() {
        moreAdapter = new MoreAdapter();
        loadAd();
    }

    /**
     * Gets MoreAd
     *
     * @return MoreAd
     */
    public static MoreAd getInstance() {
        return MoreAd.SingletonHolder.instance;
    }

    /**
     * 设置广告监听器
     *
     * @param adListener 监听器
     */
    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * 加载广告
     */
    @Override
    public void loadAd() {
        // Replaces any listener set by an earlier loadAd; adListener is read on each callback, not
        // captured.
        moreAdapter.setAdAdapterListener(new AdAdapterListener() {
            @Override
            public void onAdLoad() {
                LogUtils.debug("More onAdLoad");
                if (adListener != null) {
                    adListener.onAdLoad();
                }
            }

            @Override
            public void onAdShow() {
                LogUtils.debug("More onAdShow");
                if (adListener != null) {
                    adListener.onAdShow();
                }
            }


            @Override
            public void onAdClick() {
                LogUtils.debug("More onAdClick");
                if (adListener != null) {
                    adListener.onAdClick();
                }
            }

            @Override
            public void onAdClose() {
                LogUtils.debug("More onAdClose");
                if (adListener != null) {
                    adListener.onAdClose();
                }
            }

            @Override
            public void onAdError(String error) {
                LogUtils.warn("More onAdError" + error);
                if (adListener != null) {
                    adListener.onAdError(error);
                }
            }
        });
        // The adapter gets the SDK-wide context rather than an activity.
        moreAdapter.loadMoreAd(SdkContext.context);
    }

    /**
     * 是否有moreAd
     *
     * @return bool
     */
    public boolean hasMore() {
        // Both checks must pass, and MoreAdapter.hasMore is only asked when DataAdapter reports a
        // "more" self ad. Because this is an instance method, reaching it through getInstance also
        // triggers the first load.
        return DataAdapter.hasSelfAd("more", null) && MoreAdapter.hasMore();
    }

    /**
     * 显示广告
     *
     */
    public void show() {
        try {
            if (moreAdapter != null) {
                moreAdapter.show();
            }
        } catch (Exception e) {
            LogUtils.error("more show e", e);
        }
    }

    @Override
    public void destroy() {
        try {
            if (moreAdapter != null) {
                // Destroys the adapter only; the singleton remains reachable through getInstance.
                moreAdapter.onDestroy();
            }
        } catch (Exception e) {
            LogUtils.error("more destory e", e);
        }
    }

    @Override
    public String getPlacementId() {
        return "more";
    }

    /**
     * Created once, on demand, when getInstance first touches this holder.
     */
    private static class SingletonHolder {
        private static final MoreAd instance = new MoreAd();
    }
}
