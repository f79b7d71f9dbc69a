/*
 * A RelativeLayout that holds one banner and refreshes it on a timer while it is attached and
 * visible. startRefresh posts refreshTask on a new Handler, and the task runs checkBanner1.
 * checkBanner1 swaps in the ready banner adapter's view on the main thread, reports the show, asks
 * AdManager to cache the next banner and posts itself again. stopRefresh removes the pending task
 * and drops the Handler, so a later start begins a fresh cycle. The swapped-in view is sized by
 * layoutBanner from banner_style and AdSize.adSize.
 */
package com.ew.sdk.nads.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ew.sdk.ads.common.AdSize;
import com.ew.sdk.ads.common.AdType;
import com.ew.sdk.ads.model.AdBase;
import com.ew.sdk.nads.AdManager;
import com.ew.sdk.nads.ad.BannerAdAdapter;
import com.ew.sdk.nads.model.AdsData;
import com.ew.sdk.nads.service.AdCacheManager;
import com.ew.sdk.nads.service.AdConfigService;
import com.ew.sdk.nads.service.AdCtrlManager;
import com.fineboost.core.plugin.MainThread;
import com.fineboost.utils.LogUtils;
import com.fineboost.utils.ViewTransforms;

import java.util.ArrayList;

public class AdView extends RelativeLayout {
    private static final String TAG = "NGAds";
    private int bannerHeight;
    private int bannerGravity;
    private int refreshInterval = 60000; // default refresh ad interval
    private Handler refreshHandler;
    private BannerAdAdapter bannerAdapter;

    public AdView(Context context){
        this(context,null);
    }

    public AdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Banners sit at the bottom centre of this layout.
        setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        // When banner_style is nonzero, the height comes from measuring this view with no
        // constraints; a zero result falls through to the default below.
        if (0 != AdConfigService.banner_style) {
            int w = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            measure(w, w);
            bannerHeight = getMeasuredHeight();
        }

        if (bannerHeight <= 0) {
            // The default is 50 dp; at density 2.0 that is 100 px.
            bannerHeight = (int) (50 * AdSize.density);
        }
    }

    public void setBannerGravity(int gravity) {
        bannerGravity = gravity;
    }

    public int getBannerHeight() {
        return bannerHeight;
    }

    public void reSize(int width, int height) {
        // Precondition: layout params must already be set, since their width and height are the
        // base of the scale.
        ViewGroup.LayoutParams params = this.getLayoutParams();
        int h = params.height;
        int w = params.width;

        float defRatio = w * 1.0f / (h * 1.0f);
        float showRatio = width * 1.0f / (height * 1.0f);

        float scale;
        // Whichever side is relatively tighter sets the scale. Example: params 320x50 and a target
        // of 160x50 give ratios 6.4 against 3.2, so the else branch gives scale = 160/320 = 0.5,
        // tx = -80 and ty = 0.
        if (defRatio < showRatio) {
            scale = height * 1.0f / (h * 1.0f);
        } else {
            scale = width * 1.0f / (w * 1.0f);
        }
        // Each translation is half the size difference, which centres the scaled view on the
        // target box.
        float tx = -(w - width) / 2f;
        float ty = -(h - height) / 2f;

        ViewTransforms.setTranslationX(this, tx);
        ViewTransforms.setTranslationY(this, ty);
        ViewTransforms.setScaleX(this, scale);
        ViewTransforms.setScaleY(this, scale);
        ViewTransforms.setRotation(this, 0);
    }

    public BannerAdAdapter getBanner() {
        return bannerAdapter;
    }

    View pendingBannerView;
    /**
     * Precondition: refreshHandler must be set, since both paths post on it; it is non-null only
     * between startRefresh and stopRefresh.
     */
    public void checkBanner1() {
        // With no ready banner, the view is cleared, loading is triggered and the check is retried
        // in 5 seconds instead of after the full interval.
        if (!hasBanner1()) {
            removeAllViews();
            prepareBannerAds();
            refreshHandler.postDelayed(refreshTask, 5 * 1000);
            return;
        }

        try {
            // hasBanner1 has just set this field; the adapter is fetched again here.
            bannerAdapter = (BannerAdAdapter) AdCtrlManager.getInstance().getAdAdapter("banner", "");
            if (null != bannerAdapter && bannerAdapter.isReady()) {
                View bannerView = bannerAdapter.getBannerView();
                if (null == bannerView) {
                    if (LogUtils.isDebug()) {
                        LogUtils.debug(TAG+"_banner view is null");
                    }

                    cacheNextBanner();
                    // This return skips the postDelayed at the end, so this call schedules no
                    // further refresh.
                    return;
                }

                // The swap is skipped when the same view is already the first child, so a refresh
                // that returns the same view leaves the layout untouched.
                if (0 == getChildCount() || getChildAt(0) != bannerView) {
                    // Kept in a field, so the posted Runnable adds the view seen by the most
                    // recent check.
                    pendingBannerView = bannerView;
                    MainThread.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            removeAllViews();

                            try {
                                addView(pendingBannerView);
                                layoutBanner(pendingBannerView);
                            } catch (Exception e) {
                                LogUtils.logException(e);
                            }
                        }
                    });
                }

                // Reported on every check with a ready adapter, even when the view did not change.
                bannerAdapter.adsListener.onAdShow(bannerAdapter.getAdData());
            }

            if (LogUtils.isDebug()) {
                LogUtils.debug(TAG+"_checkBanner1_"+"start cache ad");
            }
            cacheNextBanner();
        } catch (Exception e)
        {
            LogUtils.logError("AdView loadNextAd e", e) ;
        }
        // Also reached after a caught exception, so an error does not stop the refresh cycle.
        refreshHandler.postDelayed(refreshTask, refreshInterval);
    }

    final void layoutBanner(View view) {
        RelativeLayout.LayoutParams params;
        // Style 0 uses a fixed 320x50 dp box; other styles fill the width, with a height of 90, 60
        // or 50 dp depending on the ad size unit. Example: density 3.0 and ADSIZE_UNIT_728 give a
        // height of 270 px.
        if (AdConfigService.banner_style == 0) {
            params = new RelativeLayout.LayoutParams(
                    (int) (AdSize.density * 320),
                    (int) (AdSize.density * 50));
        } else {
            switch (AdSize.adSize) {
                case ADSIZE_UNIT_728: {
                    params = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            (int) (AdSize.density * 90));
                } break;

                case ADSIZE_UNIT_468: {
                    params = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            (int) (AdSize.density * 60));
                } break;

                default: {
                    params = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            (int) (AdSize.density * 50));
                } break;
            }
        }

        view.setLayoutParams(params);
    }

    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            checkBanner1();
        }
    };

    private void prepareBannerAds() {
        ArrayList<AdsData> adsData = AdConfigService.getInstance().allAdDatas.get(AdType.TYPE_BANNER_HASH);
        ArrayList<AdBase> outUsable1List = new ArrayList<>(4);
        ArrayList<AdBase> outUselessList = new ArrayList<>(4);
        ArrayList<AdBase> outUsable2List = new ArrayList<>(4);

        // chooseAds fills the three output lists from the configured banner data.
        AdCacheManager.getInstance().chooseAds("banner", adsData, outUsable1List, outUselessList, outUsable2List);
        if (adsData != null && adsData.size() > 0) {
            // Loading starts only when banner data is configured and chooseAds left the first list
            // empty.
            if (outUsable1List.isEmpty()) {
                cacheNextBanner();
            }
        }
    }

    public void cacheNextBanner() {
        // The banner failure state is reset before the cache request.
        AdManager.getInstance().resetFail("banner");

        AdManager.getInstance().cache("banner", "banner");
    }

    public boolean hasBanner1() {
        // Also stores the adapter in bannerAdapter, which later calls rely on.
        bannerAdapter = (BannerAdAdapter) AdCtrlManager.getInstance().getAdAdapter("banner", "");
        return null != bannerAdapter && bannerAdapter.isReady();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopRefresh();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startRefresh();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Refresh runs only while the view is visible; INVISIBLE and GONE both stop it.
        if (visibility == View.VISIBLE) {
            startRefresh();
        }
        else {
            stopRefresh();
        }
    }

    private void stopRefresh() {
        if (null != refreshHandler) {
            refreshHandler.removeCallbacks(refreshTask);
            // Nulling the handler lets the next startRefresh create a new one and post an
            // immediate check.
            refreshHandler = null;
        }
    }

    private void startRefresh() {
        // An existing handler means a cycle is already running, so a repeat call adds no second
        // task.
        if (null == refreshHandler) {
            refreshHandler = new Handler();
            refreshHandler.post(refreshTask);
        }
    }
}
