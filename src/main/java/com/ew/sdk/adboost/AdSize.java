/*
 * Describes ad slot sizes in dp and converts them to pixels for the current screen. SMART_BANNER
 * holds negative sentinel values, so each pixel getter compares against its fields to choose
 * between plain density scaling and a screen-based rule.
 */
package com.ew.sdk.adboost;

import android.content.Context;
import android.util.DisplayMetrics;

import com.fineboost.utils.DeviceUtils;

@SuppressWarnings("unused")
public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);
    /**
     * -1 and -2 are sentinels, not sizes; any AdSize whose width or height equals them takes the
     * special branch in the pixel getters.
     */
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(320, 250);

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Picks a banner height in dp from the shorter screen side: below 468 dp gives 50, below 728
     * gives 60, otherwise 90; the result is then scaled by density. Example: 1080x1920 px at
     * density 3 gives 360 dp, so 50 dp, and 150 px is returned. The width variable is reused to
     * hold the chosen height.
     */
    private static int getAdaptiveBannerHeight(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int screenWidthPx = displayMetrics.widthPixels;
        int screenHeightPx = displayMetrics.heightPixels;
        int screenWidthDp = (int) ((screenWidthPx < screenHeightPx ? screenWidthPx
                : screenHeightPx) / displayMetrics.density);
        if (screenWidthDp < 320) {
            screenWidthDp = 50;
        } else if (screenWidthDp >= 320 && screenWidthDp < 468) {
            screenWidthDp = 50;
        } else if (screenWidthDp >= 468 && screenWidthDp < 728) {
            screenWidthDp = 60;
        } else if (screenWidthDp >= 728) {
            screenWidthDp = 90;
        }
        return (int) (screenWidthDp * displayMetrics.density);
    }

    public static int getOrientation(Context context) {
        return context.getResources().getConfiguration().orientation;
    }

    public int getHeightInPixels(Context context) {
        if (height != AdSize.SMART_BANNER.height) {
            // BANNER at density 2 gives 50 * 2 = 100 px.
            return (int) (height * DeviceUtils.getDensity(context));
        } else {
            return getAdaptiveBannerHeight(context);
        }
    }

    public int getWidthInPixels(Context context) {
        if (width != AdSize.SMART_BANNER.width) {
            return (int) (width * DeviceUtils.getDensity(context));
        } else {
            // -1 is the same value as ViewGroup.LayoutParams.MATCH_PARENT.
            return -1;
        }
    }

}
