/*
 * Holds view animation helpers. One frees the bitmap frames of a frame animation. The other
 * attaches a touch listener that plays a short grow on press and shrink on release, both built by
 * getScaleAnimator.
 */
package com.zaldelia.utils;

import android.annotation.SuppressLint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;

/**
 * Description: 视图动画工具类
 */

public class ViewAnimatorUtil {

    /**
     * Scales around the view's centre in 20 ms. setFillAfter keeps the end scale, so the view
     * stays enlarged between press and release.
     */
    private static ScaleAnimation getScaleAnimator(float fromScale,float toScale) {
        ScaleAnimation scaleAnimation = new ScaleAnimation(fromScale, toScale, fromScale, toScale,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setInterpolator(new LinearInterpolator());
        scaleAnimation.setDuration(20);
        scaleAnimation.setFillAfter(true);
        return scaleAnimation;
    }

    /**
     * 释放帧动画回收内存
     * @param frameAnimation
     */
    public static void recyclerAnimationDrawable(View view,AnimationDrawable frameAnimation) {
        // Detaching the background first stops the view from drawing frames whose bitmaps are then
        // passed to BitmapUtils.recycle.
        if (view != null) view.setBackground(null);
        if (frameAnimation != null) {
            frameAnimation.stop();
            for (int i = 0; i < frameAnimation.getNumberOfFrames(); i++) {
                Drawable frame = frameAnimation.getFrame(i);
                if (frame != null && frame instanceof BitmapDrawable) {
                    // 释放每一帧的Bitmap所占内存
                    BitmapUtils.recycle(((BitmapDrawable) frame).getBitmap());
                    frame.setCallback(null);
                }
            }
            // 解除帧动画回调
            frameAnimation.setCallback(null);
        }
    }

    /**
     * 点击放大动画
     * @param view
     */
    @SuppressLint("ClickableViewAccessibility")
    public static void setOnClickScaleAnimator(final View view, float maxScale) {
        if (view != null) {
            //点击放大
            final ScaleAnimation scaleAnim = getScaleAnimator(1.0f, maxScale);
            //松开缩小
            final ScaleAnimation shrinkAnim = getScaleAnimator(maxScale, 1.0f);
            // The listener returns false, so the animation never consumes the touch and the view's
            // own click handling still runs.
            view.setOnTouchListener((v, event) -> {
                // Masking with 0xFF drops the pointer index bits, so a second finger arrives as
                // ACTION_POINTER_DOWN and triggers neither animation.
                int action = (event.getAction()) & 0x000000FF;
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // Clearing first cancels a half-finished animation, so each press or
                        // release restarts from its own starting scale.
                        view.clearAnimation();
                        view.startAnimation(scaleAnim);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        view.clearAnimation();
                        view.startAnimation(shrinkAnim);
                        break;
                    default:
                        break;
                }
                return false;
            });
        }
    }
}
