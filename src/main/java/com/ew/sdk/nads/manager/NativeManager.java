/*
 * Singleton that places native and banner ads into the view hierarchy and tracks the one native
 * adapter currently in use. onCreate adds a full-window transparent RelativeLayout per activity,
 * keyed by the activity's hash code, and onDestroy removes it. The positioned showNative returns
 * early unless that container exists. Adapters are fetched from AdCtrlManager by type and page. A
 * new adapter replaces currentAdapter only after clearCurrent detaches the old view and, for
 * Vungle, ends its display. Hide, re-show and remove act on currentAdapter, and both show paths
 * for native ads pass the ad data to AdManager.mutexHide.
 */
package com.ew.sdk.nads.manager;

import android.app.Activity;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.ew.sdk.ads.common.AdSize;
import com.ew.sdk.ads.common.Constant;
import com.ew.sdk.ads.model.AdBase;
import com.ew.sdk.nads.AdManager;
import com.ew.sdk.nads.ad.AdAdapter;
import com.ew.sdk.nads.ad.NativeAdAdapter;
import com.ew.sdk.nads.ad.vungle.VungleNative;
import com.ew.sdk.nads.service.AdCtrlManager;
import com.ew.sdk.nads.service.AdMutexHelper;
import com.ew.sdk.nads.view.AdView;
import com.fineboost.core.plugin.ActivityHolder;
import com.fineboost.core.plugin.ContextHolder;
import com.fineboost.utils.LogUtils;
import com.fineboost.utils.ViewHelper;
import com.vungle.warren.VungleNativeAd;

/**
 * Native View Manager
 */
public final class NativeManager {

    private NativeManager() {
    }

    /**
     * native view container per activity
     */
    private SparseArray<RelativeLayout> layouts = new SparseArray<>(2);
    /**
     * current native ad
     */
    private NativeAdAdapter currentAdapter;

    public static NativeManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The holder class is initialized on the first getInstance call, so the instance is created
     * lazily and, by JVM class-initialization rules, only once even across threads.
     */
    private static class SingletonHolder {
        private static final NativeManager INSTANCE = new NativeManager();
    }

    /**
     * create native holder
     *
     * @param activity
     */
    public void onCreate(final Activity activity) {
        // An existing entry for this key is kept, so repeated calls for one activity add at most
        // one container.
        int holderKey = activity.hashCode();
        if (layouts.indexOfKey(holderKey) < 0) {
            final RelativeLayout nativeView = new RelativeLayout(activity.getApplicationContext());
            nativeView.setBackgroundColor(Color.TRANSPARENT);
            nativeView.setGravity(Gravity.BOTTOM);
            ViewGroup.LayoutParams nativeViewParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            ViewGroup contentLayout;
            // With a transparent navigation bar the container goes into the content view;
            // otherwise it is added directly to the window's decor view.
            if (Constant.transparentNavBar) {
                contentLayout = activity.findViewById(android.R.id.content);
            } else {
                contentLayout = (ViewGroup) activity.getWindow().getDecorView();
            }
            contentLayout.addView(nativeView, nativeViewParams);
            layouts.put(holderKey, nativeView);
        }
    }

    /**
     * Children are cleared and the container detached before its entry is dropped, so a later
     * onCreate for the same activity builds a fresh container.
     */
    public void onDestroy(Activity activity) {
        int holderKey = activity.hashCode();
        if (layouts.indexOfKey(holderKey) > -1) {
            RelativeLayout nativeView = layouts.get(holderKey);
            nativeView.removeAllViews();
            if (nativeView.getParent() != null) {
                ((ViewGroup) nativeView.getParent()).removeView(nativeView);
            }
            layouts.remove(holderKey);
        }
    }


    /**
     * 将原生广告放到上层
     *
     * @param adContainer 广告显示区域
     * @param adType      1:原生，2:横幅 (原生的话需要先拉取广告数据再显示)
     * @param page        页面信息
     */
    public void showNative(final ViewGroup adContainer, final int adType, final String page) {
        if (adContainer != null) {
            // The body runs later on the UI thread from the container's queue, by which time its
            // width and height are normally measured; both the wrapping frame and the scaling use
            // those values.
            adContainer.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        int w = adContainer.getWidth();
                        int h = adContainer.getHeight();
                        //原生贴图
                        if (adType == 1) {
                            // This lookup also clears the previous current adapter and makes the
                            // returned one current.
                            NativeAdAdapter adAdapter = getInstance().getNativeView(page);
                            if (adAdapter == null) {
                                return;
                            }
                            View view = adAdapter.getNativeView();
                            if (view != null) {
                                // A view may have only one parent, and addView throws otherwise,
                                // so the view is detached from any earlier container before being
                                // wrapped.
                                if (view.getParent() != null) {
                                    ((ViewGroup) view.getParent()).removeView(view);
                                }
                            }
                            // bindView runs even when the adapter has no view; only the placement
                            // below needs one.
                            adAdapter.bindView(page);
                            if (view != null) {
                                // Scales from a fixed 320×250 dp base into w×h, and as a side
                                // effect asks AdManager to cache another native ad.
                                NativeManager.getInstance().reSize(view, w, h);
                                FrameLayout frameLayout = new FrameLayout(ContextHolder.context);
                                frameLayout.setLayoutParams(new ViewGroup.LayoutParams(w, h));
                                frameLayout.addView(view);
                                adContainer.removeAllViews();
                                adContainer.addView(frameLayout);
                                ((AdBase) adAdapter.getAdData()).page = page;
                                AdManager.getInstance().mutexHide(adAdapter.getAdData());
                            }
                        }
                        //横幅贴图
                        else if (adType == 2) {
                            // Banner path: the banner view is wrapped in a frame of the
                            // container's size and then resized to it.
                            AdView avd = BannerManager.getInstance().getBannerView(ContextHolder.context);
                            if (avd != null) {
                                FrameLayout frameLayout = new FrameLayout(ContextHolder.context);
                                frameLayout.setLayoutParams(new ViewGroup.LayoutParams(w, h));
                                frameLayout.addView(avd);
                                avd.reSize(w, h);
                                adContainer.removeAllViews();
                                adContainer.addView(frameLayout);
                            }
                        }
                    } catch (Exception e) {
                        // Exceptions are logged here rather than thrown, since this runs inside a
                        // posted Runnable with no caller to receive them.
                        LogUtils.logException(e);
                    }
                }
            });
        }
    }

    /**
     * repeat show current
     */
    public void showNative() {
        // Re-shows only when the current view is still attached to a parent; a removed or cleared
        // ad is not re-added.
        if (currentAdapter != null) {
            if (currentAdapter.getNativeView() != null && currentAdapter.getNativeView().getParent() != null) {
                currentAdapter.getNativeView().setVisibility(View.VISIBLE);
                //vungle
                if (currentAdapter instanceof VungleNative) {
                    VungleNativeAd vungleNativeAd = ((VungleNative) currentAdapter).vungleNativeAd;
                    if (vungleNativeAd != null) {
                        vungleNativeAd.setAdVisibility(true);
                    }
                }
            }
        }
    }

    /**
     * 将原生广告放到上层
     *
     * @param page page info
     */
    public void showNative(Activity activity, final int x, final int y, final int w, final int h, final String page) {
        // Requires onCreate to have run for this activity; otherwise nothing is fetched or shown.
        if (activity == null || layouts.indexOfKey(activity.hashCode()) < 0) {
            return;
        }
        AdAdapter adAdapter = AdCtrlManager.getInstance().getAdAdapter("native", page);
        if (adAdapter == null) {
            return;
        }
        // Clears before reassigning, so the previous adapter's view is detached while it is still
        // reachable.
        clearCurrent();
        currentAdapter = (NativeAdAdapter) adAdapter;
        ((AdBase) currentAdapter.getAdData()).page = page;
        if(LogUtils.isDebug()){
            LogUtils.logAd("NativeManager", "showNative", adAdapter.getAdData().name, adAdapter.getAdData().type, ((AdBase) adAdapter.getAdData()).page, "will show");
        }
        View nativeView = currentAdapter.getNativeView();
        if (nativeView == null) {
            return;
        }
        onCreate(activity);
        RelativeLayout viewContainer = layouts.get(activity.hashCode());
        if (viewContainer == null) {
            return;
        }
        //add to native ad container
        viewContainer.addView(nativeView);
        try {
            // A failure in the adapter's own show is logged, and the visibility and mutex steps
            // below still run.
            currentAdapter.show(x, y, w, h, page);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        // When the mutex check for native on this page fails, the view stays attached but is set
        // GONE so it takes no space. mutexHide is called in both cases.
        if(!AdMutexHelper.getInstance().checkAdMutex("native",page)){
            nativeView.setVisibility(View.GONE);
        }else{
            nativeView.setVisibility(View.VISIBLE);
        }
        AdManager.getInstance().mutexHide(currentAdapter.getAdData());
    }

    /**
     * fetch a native ad for the place and make it the current one
     *
     * @param place place info
     */
    public NativeAdAdapter getNativeView(String place) {
        // When no adapter is available, null is returned and the current adapter is left
        // untouched.
        AdAdapter adAdapter = AdCtrlManager.getInstance().getAdAdapter("native", place);
        if (adAdapter != null) {
            clearCurrent();
            currentAdapter = (NativeAdAdapter) adAdapter;
            return currentAdapter;
        }
        return null;
    }

    /**
     * Fits the view inside newW×newH, keeping aspect ratio, and centers it. For example, with
     * density 2 the base is 640×500, ratio 1.28. For 600×300, ratio 2 is larger, so scaler =
     * 300/500 = 0.6. Translations are -(640-600)/2 = -20 and -(500-300)/2 = -100, which move the
     * 640-wide view's center from 320 to 300, the container's center.
     */
    public void reSize(View oldV, int newW, int newH) {
        int oldW = (int) (320 * AdSize.density);
        int oldH = (int) (250 * AdSize.density);
        if (oldV.getLayoutParams() != null) {
            ViewGroup.LayoutParams lp = oldV.getLayoutParams();
            lp.width = oldW;
            lp.height = oldH;
        } else {
            oldV.setLayoutParams(new ViewGroup.LayoutParams(oldW, oldH));
        }
        //缩放比例
        float scaler;
        // Multiplying by 1.0f forces float division; the height-based scale is chosen when the
        // target is relatively wider, so the scaled width never exceeds newW.
        if (1.0f * oldW / oldH < 1.0f * newW / newH) {
            scaler = (1.0f * newH) / (1.0f * oldH);
        } else {
            scaler = (1.0f * newW) / (1.0f * oldW);
        }
        float translationX = -(oldW - newW) / 2.0f;
        float translationY = -(oldH - newH) / 2.0f;
        ViewHelper.setTranslationX(oldV, translationX);
        ViewHelper.setTranslationY(oldV, translationY);
        ViewHelper.setScaleX(oldV, scaler);
        ViewHelper.setScaleY(oldV, scaler);
        ViewHelper.setRotation(oldV, 0.0f);
        NativeManager.getInstance().cacheNative();
    }

    public void cacheNative() {
        LogUtils.trace("NGAds_NativeManager_cacheNative");
        // The same string is passed for both arguments of cache.
        AdManager.getInstance().cache("native", "native");
    }

    /**
     * Sets the view INVISIBLE on the UI thread of ActivityHolder.activity and keeps the adapter
     * current, so the no-argument showNative can make it visible again. Any exception is logged,
     * not thrown.
     */
    public void hideNative() {
        try {
            if (currentAdapter != null) {
                final ViewGroup nativeView = (ViewGroup) currentAdapter.getNativeView();
                if (nativeView != null) {
                    ActivityHolder.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            nativeView.setVisibility(View.INVISIBLE);
                        }
                    });
                }
                //vungle
                if (currentAdapter instanceof VungleNative) {
                    VungleNativeAd vungleNativeAd = ((VungleNative) currentAdapter).vungleNativeAd;
                    if (vungleNativeAd != null) {
                        vungleNativeAd.setAdVisibility(false);
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.error("hide native failed",e);
        }
    }


    /**
     * remove native view, the loaded view will be release
     */
    public void removeNative() {
        try {
            if (currentAdapter != null) {
                // Reports the close through the adapter's own listener before clearing, because
                // clearCurrent sets currentAdapter to null.
                currentAdapter.adsListener.onAdClosed(currentAdapter.getAdData());
            }
            clearCurrent();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Safe to call with no current adapter; it still ends with currentAdapter set to null. For
     * Vungle, finishDisplayingAd ends the display on the SDK side.
     */
    private void clearCurrent() {
        if (currentAdapter != null) {
            ViewGroup nativeView = (ViewGroup) currentAdapter.getNativeView();
            //must remove before current clear to null
            if (nativeView != null && nativeView.getParent() != null) {
                ((ViewGroup) nativeView.getParent()).removeView(nativeView);
            }
            // vungle
            if (currentAdapter instanceof VungleNative) {
                VungleNativeAd vungleNativeAd = ((VungleNative) currentAdapter).vungleNativeAd;
                if (vungleNativeAd != null) {
                    vungleNativeAd.finishDisplayingAd();
                }
            }
        }
        currentAdapter = null;
    }

    /**
     * whether a native ad is available
     *
     * @return
     */
    public boolean hasNative(String name) {
        // Delegates to AdManager; any exception is logged and treated as no ad available.
        try {
            return AdManager.getInstance().hasNative(name);
        } catch (Exception e) {
            LogUtils.error("hasNative error",e);
            return false;
        }
    }
}
