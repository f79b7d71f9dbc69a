/*
 * A RelativeLayout, 320x250 dp by default, that hosts a native ad supplied by NativeAdapter.
 * loadAd installs a listener that logs adapter events and forwards them to the current AdListener,
 * then starts the load. showAd asks the adapter to display the ad. Separately, the view reports
 * onAdShow itself each time its window becomes visible.
 */
package com.ew.sdk.adboost;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ew.sdk.adboost.adapter.NativeAdapter;
import com.ew.sdk.adboost.listener.AdListener;
import com.fineboost.utils.DeviceUtils;
import com.fineboost.utils.LogUtils;

/**
 * NativeAd
 */
@SuppressWarnings("unused")
public class NativeAdView extends RelativeLayout implements Ad {


    AdListener adListener;
    private final NativeAdapter nativeAdapter;

    public NativeAdView(Context context) {
        super(context);
        nativeAdapter = new NativeAdapter();
        // Same dp size as AdSize.MEDIUM_RECTANGLE; at density 2 this is about 640x500 px.
        final int width = DeviceUtils.dpToPx(context, 320);
        final int height = DeviceUtils.dpToPx(context, 250);
        setLayoutParams(new ViewGroup.LayoutParams(width, height));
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
        // The listener is replaced on every call and reads adListener only when an event fires.
        nativeAdapter.setAdAdapterListener(new AdAdapterListener() {
            @Override
            public void onAdLoad() {
                LogUtils.debug("Native onAdLoad");
                if (adListener != null) {
                    adListener.onAdLoad();
                }
            }

            @Override
            public void onAdShow() {
                LogUtils.debug("Native onAdShow");
                if (adListener != null) {
                    adListener.onAdShow();
                }
            }


            @Override
            public void onAdClick() {
                LogUtils.debug("Native onAdClick");
                if (adListener != null) {
                    adListener.onAdClick();
                }
            }

            @Override
            public void onAdClose() {
                LogUtils.debug("Native onAdClose");
                if (adListener != null) {
                    adListener.onAdClose();
                }
            }

            @Override
            public void onAdError(String error) {
                LogUtils.warn("Native onAdError" + error);
                if (adListener != null) {
                    adListener.onAdError(error);
                }
            }
        });
        // Unlike the other adapters' load calls, no context is passed here.
        nativeAdapter.loadNativeAd();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Fires on every change to VISIBLE, so onAdShow can arrive more than once and also
        // alongside the adapter's own onAdShow.
        if (visibility == View.VISIBLE) {
            try {
                if (adListener != null) {
                    adListener.onAdShow();
                }
            } catch (Exception e) {
                // Listener exceptions are caught, so they do not escape into the view system's
                // visibility dispatch.
                LogUtils.logException(e);
            }
        }
    }

    public void showAd() {
        if (nativeAdapter != null) {
            nativeAdapter.showAd();
        }
    }

    @Override
    public void destroy() {

    }

    @Override
    public String getPlacementId() {
        return "native";
    }
}
