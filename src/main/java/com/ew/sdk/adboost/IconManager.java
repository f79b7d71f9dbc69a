/*
 * Shows one shared IconAdView over any activity that has been registered. onCreate adds a
 * full-screen transparent RelativeLayout to the activity's decor view and records it in a
 * SparseArray keyed by the activity's hashCode; onDestroy removes it again. showIcon builds the
 * icon view on first use, reloads it, moves it into the calling activity's layout and positions
 * it. hideIcon only detaches it. Icon events reach the caller's IconClickListener through a
 * listener that passes on show and click only.
 */
package com.ew.sdk.adboost;

import android.app.Activity;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ew.sdk.adboost.listener.AdListener;
import com.ew.sdk.adboost.listener.IconClickListener;
import com.fineboost.core.plugin.SdkContext;
import com.fineboost.utils.LogUtils;

public final class IconManager {

    /**
     * Keyed by activity.hashCode(); an entry exists from onCreate until onDestroy for that
     * activity.
     */
    private final SparseArray<RelativeLayout> iconLayoutMap = new SparseArray<>();
    IconClickListener adListener;
    private IconAdView adIcon;

    private IconManager() {
    }

    public static IconManager getInstance() {
        return IconManager.SingletonHolder.instance;
    }

    public void onCreate(Activity activity) {
        final int activityId = activity.hashCode();
        // Calling onCreate twice for the same activity adds no second layout.
        if (iconLayoutMap.indexOfKey(activityId) < 0) {
            final RelativeLayout iconLayout = new RelativeLayout(activity);
            iconLayout.setBackgroundColor(Color.TRANSPARENT);
            iconLayout.setGravity(Gravity.BOTTOM);
            final ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            final ViewGroup activityRootView = (ViewGroup) activity.getWindow().getDecorView();
            activityRootView.addView(iconLayout, layoutParams);

            iconLayoutMap.put(activityId, iconLayout);
        }
    }

    public void onDestroy(Activity activity) {
        final int activityId = activity.hashCode();
        final int index = iconLayoutMap.indexOfKey(activityId);
        if (index > -1) {
            final RelativeLayout iconLayout = iconLayoutMap.get(activityId);
            // Children are removed first, so the shared icon view leaves this layout before the
            // layout itself leaves the decor view.
            iconLayout.removeAllViews();
            if (iconLayout.getParent() != null) {
                ((ViewGroup) iconLayout.getParent()).removeView(iconLayout);
            }
            iconLayoutMap.remove(activityId);
        }
    }

    public void showIcon(Activity activity, int width, int height, int x, int y, IconClickListener adListener) {
        try {
            LogUtils.logMethod("adboost", "icon", null, "showIcon");
            // Stored before the null check, so even an ignored call replaces the previous
            // listener.
            this.adListener = adListener;
            if (activity == null) {
                return;
            }
            if (adIcon == null) {
                // Built once with SdkContext.context, not the activity, and reused by later calls
                // in any activity.
                adIcon = new IconAdView(SdkContext.context);
                adIcon.setAdListener(createListener());
            }
            // Each showIcon starts a new load, even when the icon view already exists.
            adIcon.loadAd();
            // onCreate must have run for this activity; otherwise get returns null and the
            // exception is only logged. The icon is detached from any earlier parent first, so
            // addView does not throw.
            clearIcon();
            iconLayoutMap.get(activity.hashCode()).addView(adIcon);
            adIcon.showAd(width, height, x, y);
        } catch (Exception e) {
            LogUtils.error("showIcon e", e);
        }
    }

    private AdListener createListener() {
        return new AdListener() {
            // Load, close and error events stop here; IconClickListener receives only show and
            // click.
            @Override
            public void onAdLoad() {
                LogUtils.debug("Icon onAdLoad");
            }

            @Override
            public void onAdShow() {
                LogUtils.debug("Icon onAdShow");
                if (adListener != null) {
                    adListener.onAdShow();
                }
            }


            @Override
            public void onAdClick() {
                LogUtils.debug("Icon onAdClick");
                if (adListener != null) {
                    adListener.onAdClick();
                }
            }

            @Override
            public void onAdClose() {

            }

            @Override
            public void onAdError(String error) {

            }
        };
    }

    public void hideIcon() {
        // The view and its listener are kept, so a later showIcon reuses them. Removing the view
        // from its window also fires onDetachedFromWindow, which cancels its pending reload.
        clearIcon();
    }

    private void clearIcon() {
        if (adIcon != null && adIcon.getParent() != null) {
            ViewGroup view = (ViewGroup) adIcon.getParent();
            if (view != null) {
                view.removeView(adIcon);
            }
        }
    }

    public boolean hasIcon() {
        try {
            return IconAdView.hasIcon();
        } catch (Exception e) {
            LogUtils.error("hasIcon error", e);
            return false;
        }
    }

    private static class SingletonHolder {
        private static final IconManager instance = new IconManager();
    }

}
