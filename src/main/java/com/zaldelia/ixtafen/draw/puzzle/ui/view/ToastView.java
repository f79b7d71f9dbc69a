/*
 * Pops a short text bubble inside a given ViewGroup so that its bottom center sits on a chosen
 * point, then hides it. show cancels any pending show, hide or animation, then posts the show
 * runnable 80 ms later. That runnable places the view and scales it up over 300 ms, and when it
 * ends the hide runnable is queued 1500 ms later to shrink the view over 50 ms and set it GONE.
 * All timing is posted on the bubble view, and the two runnables are the handles every cancel
 * uses.
 */
package com.zaldelia.ixtafen.draw.puzzle.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;

import androidx.appcompat.widget.AppCompatTextView;

import com.zaldelia.ixtafen.draw.puzzle.R;
import com.zaldelia.utils.ScreenUtils;

public class ToastView {
    private Context mContext;
    private ViewGroup mViewGroup;
    private AppCompatTextView mTvMsg;
    private View mRootView;
    private Runnable mShowRunnable;
    private Runnable mHideRunnable;
    private int mX;
    private int mY;

    public ToastView(Context context, ViewGroup viewGroup) {
        // Built once so that removeCallbacks can match the same instances later; a fresh lambda
        // would never match a pending one.
        mShowRunnable = getShowRunnable();
        mHideRunnable = getHideRunnable();
        mViewGroup = viewGroup;
        mContext = context;
        mRootView = LayoutInflater.from(mContext).inflate(R.layout.toast_view, null);
        // The layout's root view must itself be an AppCompatTextView, or this cast throws.
        mTvMsg = (AppCompatTextView) mRootView;
        // 宽度：平板为屏幕的三分之一，其他为屏幕的二分之一
        float xPer = ScreenUtils.isPad() ? 0.333f : 0.5f;
        // On a phone screen 1080 px wide this gives 540 px; a tablet of the same width gets 359
        // px.
        int w = (int) (ScreenUtils.getScreenWidth() * xPer);
        ViewGroup.LayoutParams newParams = new ViewGroup.LayoutParams(w, ViewGroup.LayoutParams.WRAP_CONTENT);
        mViewGroup.addView(mRootView, newParams);
        mRootView.setVisibility(View.GONE);

    }

    private ScaleAnimation getAnimation(float beginScale,float endScale,long duration,Animation.AnimationListener listener) {
        // The pivot is at the horizontal middle and the bottom edge, so the bubble grows out of
        // and shrinks into the anchor point.
        ScaleAnimation toastScaleAnim = new ScaleAnimation(beginScale,endScale,beginScale,endScale,Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1f);
        toastScaleAnim.setDuration(duration);
        if (listener != null) {
            toastScaleAnim.setAnimationListener(listener);
        }
        return toastScaleAnim;
    }

    /**
     * 隐藏runnable
     * */
    private Runnable getHideRunnable() {
        return () -> mRootView.startAnimation(getAnimation(1f, 0f, 50, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Without this the view would snap back to full size once the shrink ends.
                getRootView(ToastView.this).setVisibility(View.GONE);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        }));
    }

    /**
     * 显示runnable
     * */
    private Runnable getShowRunnable() {
        return () -> {
            // With mX 500, mY 800 and a view of 540 by 60, x is 230 and y is 740. The size is
            // usable here because show made the view INVISIBLE, not GONE, so it can be measured
            // and laid out before this runs.
            float x = mX - mRootView.getWidth() / 2f;
            float y = mY - mRootView.getHeight();

            mRootView.setX(x);
            mRootView.setY(y);
            mRootView.setVisibility(View.VISIBLE);

            Animation toastScaleAnim = getAnimation(0f, 1f, 300, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Removing first keeps at most one hide pending.
                    getRootView(ToastView.this).removeCallbacks(peekHideRunnable(ToastView.this));
                    getRootView(ToastView.this).postDelayed(peekHideRunnable(ToastView.this), 1500);

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            toastScaleAnim.setInterpolator(new OvershootInterpolator(4f));
            mRootView.startAnimation(toastScaleAnim);
        };
    }

    static View getRootView(ToastView passView) {
        return passView.mRootView;
    }

    static Runnable peekHideRunnable(ToastView passView) {
        return passView.mHideRunnable;
    }

    public void dismiss() {
        // During the 80 ms wait the view is INVISIBLE, so a dismiss then does nothing and the show
        // still goes ahead.
        if (this.mRootView.getVisibility() == View.VISIBLE) {
            Animation animation =  this.mRootView.getAnimation();
            // A dismiss during the pop-in is ignored, and the hide queued when the pop-in ends
            // still runs.
            if ((animation == null || animation.hasEnded())) {
                this.mRootView.removeCallbacks(this.mHideRunnable);
                this.mRootView.postDelayed(this.mHideRunnable, 0);
            }
        }

    }

    /**
     * 显示方法，向外提供
     * */
    public void show(int x, int y, String str) {
        mX = x;
        mY = y;
        mRootView.setVisibility(View.INVISIBLE);// 先隐藏，等待重新显示
        mRootView.removeCallbacks(mShowRunnable);// 取消之前的显示延时
        mRootView.removeCallbacks(mHideRunnable);// 取消之前的隐藏延时
        mRootView.clearAnimation();// 清除之前正在执行的动画
        mTvMsg.setText(str);// 设置显示的文字
        mRootView.postDelayed(mShowRunnable, 80);// 延时显示放大动画
    }
}
