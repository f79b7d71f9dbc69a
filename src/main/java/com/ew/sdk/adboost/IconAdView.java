/*
 * A 60x60 dp view that hosts an icon ad loaded through IconAdapter and is placed on screen by
 * showAd. loadAd clears isReady and installs a listener that sets isReady on load and forwards
 * every event to the current AdListener. It then asks the adapter to load with the view's context.
 * A Handler posts a single reload refreshTime milliseconds after the view is attached or its
 * window gains focus, and the pending reload is removed on detach or focus loss. The static
 * hasIcon and adClick go straight to IconAdapter without needing an instance.
 */
package com.ew.sdk.adboost;

import android.content.Context;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ew.sdk.adboost.adapter.IconAdapter;
import com.ew.sdk.adboost.listener.AdListener;
import com.fineboost.core.plugin.SdkContext;
import com.fineboost.utils.DeviceUtils;
import com.fineboost.utils.LogUtils;
import com.fineboost.utils.ViewUtils;

@SuppressWarnings("unused")
public class IconAdView extends RelativeLayout implements Ad {

    /**
     * Created with the no-argument constructor, so it binds to the Looper of the constructing
     * thread. The view must therefore be built on a thread that has a Looper, normally the main
     * thread.
     */
    final Handler handler = new Handler();
    AdListener adListener;
    /**
     * False from the start of each loadAd until the adapter reports onAdLoad.
     */
    boolean isReady;
    private final IconAdapter iconAdapter;
    /**
     * Delay in milliseconds before the scheduled reload; 60000 ms is one minute.
     */
    int refreshTime = 60000;

    /**
     * Each run calls loadAd once and does not post itself again, so a further reload needs another
     * start.
     */
    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            loadAd();
        }
    };

    public IconAdView(Context context) {
        super(context);
        iconAdapter = new IconAdapter();
        final int width = DeviceUtils.dpToPx(context, 60);
        final int height = DeviceUtils.dpToPx(context, 60);
        setLayoutParams(new ViewGroup.LayoutParams(width, height));
    }

    /**
     * 获取在线参数是否有icon
     *
     * @return bool
     */
    public static boolean hasIcon() {
        return IconAdapter.hasIcon();
    }

    /**
     * 点击广告
     */
    public static void adClick() {
        IconAdapter.adIconClick();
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
        isReady = false;
        iconAdapter.setAdAdapterListener(new AdAdapterListener() {
            @Override
            public void onAdLoad() {
                LogUtils.debug("AdIcon onAdLoad");
                isReady = true;
                if (adListener != null) {
                    adListener.onAdLoad();
                }
            }

            @Override
            public void onAdShow() {
                LogUtils.debug("AdIcon onAdShow");
                if (adListener != null) {
                    adListener.onAdShow();
                }
            }

            @Override
            public void onAdClick() {
                LogUtils.debug("AdIcon onAdClick");
                if (adListener != null) {
                    adListener.onAdClick();
                }
            }

            @Override
            public void onAdClose() {
                LogUtils.debug("AdIcon onAdClose");
                if (adListener != null) {
                    adListener.onAdClose();
                }
            }

            @Override
            public void onAdError(String error) {
                LogUtils.debug("AdIcon onAdError");
                if (adListener != null) {
                    adListener.onAdError(error);
                }
            }
        });
        iconAdapter.loadIconAd(getContext());
    }

    private void stop() {
        handler.removeCallbacks(runnable);
    }

    private void start() {
        handler.postDelayed(runnable, refreshTime);
    }

    public void showAd(int width, int height, int xPosition, int yPosition) {
        final int screenWidth = DeviceUtils.getScreenWidth(SdkContext.context);
        final int screenHeight = DeviceUtils.getScreenHeight(SdkContext.context);

        // the vertical offset is passed negated
        final int top = yPosition == -1 ? (int) ((height - screenHeight) / 2f) : -yPosition;
        // With -1 the view is centred horizontally: a 1080 px screen and a width of 180 give (1080
        // - 180) / 2 = 450. Any other x is used as given, and a y of 100 gives a top of -100.
        final int left = xPosition == -1 ? (int) ((screenWidth - width) / 2f) : xPosition;
        ViewUtils.setPositionX(this, left);
        ViewUtils.setPositionY(this, top);

        // These params are non-null because the constructor set them; the requested size replaces
        // the 60 dp default.
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        setLayoutParams(layoutParams);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stop();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        start();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus) {
            start();
        } else {
            stop();
        }
    }

    /**
     * 销毁广告。
     */
    @Override
    public void destroy() {

    }

    @Override
    public String getPlacementId() {
        return "icon";
    }
}
