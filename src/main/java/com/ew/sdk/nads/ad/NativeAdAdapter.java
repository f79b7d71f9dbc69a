/*
 * Holds a native ad inside a RelativeLayout of a fixed design size (320x250 dp). It then places
 * that layout on screen with scale, translation and rotation instead of resizing it. loadAd must
 * run before show, because it computes the shared design size and creates adLayout. show first
 * asks the subclass to fill the layout through bindView. It then fits the design box into the
 * requested area and translates it for portrait or for one of two rotated landscape directions.
 */
package com.ew.sdk.nads.ad;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.ew.sdk.ads.common.AdSize;
import com.ew.sdk.ads.common.Constant;
import com.ew.sdk.ads.model.AdBase;
import com.fineboost.core.plugin.ContextHolder;
import com.fineboost.utils.ViewHelper;

public abstract class NativeAdAdapter extends AdAdapter {

    /**
     * Public container that subclasses fill in bindView; it stays null until loadAd has run.
     */
    public RelativeLayout adLayout;
    /**
     * The design size is static, so it is computed once and shared by every native adapter; zero
     * for both means not yet computed.
     */
    protected static int designWidth = 0;
    protected static int designHeight = 0;

    @Override
    public void loadAd(AdBase adBase) {
        super.loadAd(adBase);
        // 设置一个初始大小
        if (designWidth == 0 && designHeight == 0) {
            // If no WindowManager is available, the method returns before adLayout is created, so
            // show would then fail on a null layout.
            WindowManager wm = (WindowManager) ContextHolder.context.getSystemService(Context.WINDOW_SERVICE);
            if (wm == null) {
                return;
            }
            Display display = wm.getDefaultDisplay();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            // Real metrics include the system bars on API 17+; only density is used below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                display.getRealMetrics(displayMetrics);
            } else {
                display.getMetrics(displayMetrics);
            }
            // Example: density 3.0 gives a design box of 960x750 px.
            designWidth = (int) ((float) 320 * displayMetrics.density);
            designHeight = (int) ((float) 250 * displayMetrics.density);
        }

        // The layout is reused across loads; only its first creation sets the size and background.
        if (adLayout == null) {
            adLayout = new RelativeLayout(ContextHolder.context);
            RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(designWidth, designHeight);
            adLayout.setLayoutParams(rp);
            adLayout.setBackgroundColor(Constant.nativeBackgroundColor);
        }
    }

    public abstract void bindView(String pid);


    /**
     * native广告显示隐藏逻辑
     * <pre>
     *  显示原始size是 320 * 250（播放原始size）, 按播放区域最大比例放大或缩小
     *
     *  - 然后为了保持比例，在设计上，缩放sclae记为k\
     *  - native的显示区域为width * height，在x轴和y轴上缩放要一致，可以根据k求得布局容器的缩放后的宽s_w 和高 s_h。
     *    （320 * 250） * k = s_w * s_h
     *  - 那么很显然, 显示的区域是一个矩形， 宽s_w 高 s_h，居中布局。 （如果使不能居中布局，要单独计算位移）
     *  - 手机显示原生，平移相当于翻转逻辑，分横竖屏。横屏平移后只有y改变，竖屏平移只有x改变。可知平移后，按x或y居中时和width，height的关系。
     *
     *    无方向：
     *        - x = (width - s_w) / 2
     *        - y = (height - s_h) / 2
     *
     *    竖屏逆时针翻转（相当于手机 横竖屏方向是顺时针旋转，native翻转正好相反，所以是逆时针）：
     *       - x' = -y
     *       - y' =  x
     *
     *    横屏逆时针翻转：
     *      - x' = y
     *      - y' = -x
     *
     *  </pre>
     *
     * @param width：希望自定义广告的显示宽度
     * @param height:希望自定义广告的显示高度
     * @param page:广告位名称
     */
    public void show(int width, int height, int x, int y, String page) {
        // Binding happens before any measurement, so the ad view is inside adLayout when it is
        // scaled and moved.
        this.bindView(page);
        // Direction 0 takes the screen as is. Any other direction swaps the pixel width and
        // height, because the layout is rotated a quarter turn. A value of -1 means the whole
        // screen side.
        if (Constant.screenDirection == 0) {
            if (width == -1) {
                width = AdSize.getWidthPixels();
            }
            if (height == -1) {
                height = AdSize.getHeightPixels();
            }
        } else {
            if (width == -1) {
                width = AdSize.getHeightPixels();// native width 是 native 界面的横向宽度，在横屏情况下，应该表现为平面的x轴长度
            }
            if (height == -1) {
                height = AdSize.getWidthPixels();
            }
        }

        // The layout keeps its design size and is never resized; all fitting is done by scale,
        // which keeps the content's proportions.
        ViewGroup.LayoutParams adParams = adLayout.getLayoutParams();
        adParams.width = designWidth;
        adParams.height = designHeight;

        // 设计比例
        float designRatio = 1.0f * designWidth / (1.0f * designHeight);
        // 最终显示比例
        float ratio = 1.0f * width / (1.0f * height);
        // 设计播放尺寸和目前播放尺寸的缩放比例
        float scale;

        // Example: the design is 960x750 (1.28) and the area is 1080x1920 (0.5625). The design is
        // wider, so scale=1080/960=1.125, giving s_w=1080 and s_h=843.75.
        if (designRatio < ratio) {
            // 以高度为基准
            scale = 1.0f * height * 1.0f / (1.0f * designHeight);
        } else {
            // 以宽度为基准
            scale = 1.0f * width * 1.0f / (1.0f * designWidth);
        }

        ViewHelper.setScaleX(adLayout, scale);
        ViewHelper.setScaleY(adLayout, scale);

        float s_w = designWidth * scale;
        float s_h = designHeight * scale;
        // Continuing the example: _w=0 and _h=538.125 centre the scaled box in the area. tw=60 and
        // th=46.875 undo the growth around the default centre pivot, which would otherwise push
        // the edges outward.
        float _w = (width - s_w) / 2;
        float _h = (height - s_h) / 2;
        float tw = (s_w - designWidth) / 2; //因为中心点有位移了，这个是算上位移的居中了
        float th = (s_h - designHeight) / 2;

        // Only directions 0, 3 and 5 apply a translation; any other value leaves the layout scaled
        // but unmoved.
        switch (Constant.screenDirection) {
            case 0:
                // A value of -1 centres the area on the screen. Y is negated, so a positive offset
                // moves the layout upward.
                x = x == -1 ? (AdSize.getWidthPixels() - width) / 2 : x;
                y = y == -1 ? (AdSize.getHeightPixels() - height) / 2 : y;
                ViewHelper.setTranslationX(adLayout, x + _w + tw);
                ViewHelper.setTranslationY(adLayout, -(y + _h + th));
                break;
            case 3:
                // Rotating a non-square box about its centre shifts its edges by half the side
                // difference; for 960x750 this is 105 px. The offset compensates for that.
                float offset = (designWidth - designHeight) / 2f;
                // For direction 3, an explicit x is mirrored against the long side so that it
                // counts from the opposite edge after the 90° turn. X and y then trade axes in the
                // translation.
                x = x == -1 ? (AdSize.getHeightPixels() - width) / 2 : AdSize.getHeightPixels() - width - x;//手机横竖屏方向是顺时针旋转，native翻转正好相反，所以是逆时针
                y = y == -1 ? (AdSize.getWidthPixels() - height) / 2 : y;
                ViewHelper.setTranslationX(adLayout, y + _h + th - offset);
                ViewHelper.setTranslationY(adLayout, -(x + _w + tw + offset));
                ViewHelper.setRotation(adLayout, 90);
                break;
            case 5:
                float offset2 = (designWidth - designHeight) / 2f;
                // Direction 5 mirrors y instead of x and turns by -90°. The offset handling is the
                // same as for direction 3.
                x = x == -1 ? (AdSize.getHeightPixels() - width) / 2 : x;
                y = y == -1 ? (AdSize.getWidthPixels() - height) / 2 : AdSize.getWidthPixels() - height - y;
                ViewHelper.setTranslationX(adLayout, y + _h + th - offset2);
                ViewHelper.setTranslationY(adLayout, -(x + _w + tw + offset2));
                ViewHelper.setRotation(adLayout, -90);
                break;
        }
    }

    /**
     * Returns the shared container, not the network's own view; it is null before loadAd.
     */
    public View getNativeView() {
        return (View) adLayout;
    }
}
