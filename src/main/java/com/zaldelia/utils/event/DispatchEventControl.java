/*
 * Turns a stream of MotionEvents into pan and pinch-zoom values for a listener. onTouch routes
 * each action to a one-finger or two-finger handler. These handlers derive in-progress offset and
 * scale from the committed mAllOffsetX, mAllOffsetY and mAllOffsetScale, clamp them with
 * checkTranslate and report them, and the end handlers commit them. Call setBounds and
 * setScaleConfig before touches arrive, since until then panning is effectively unlimited and
 * scale runs from Float.MIN_VALUE to Float.MAX_VALUE.
 */
package com.zaldelia.utils.event;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.MotionEvent;

/**
 * Description: touch dispatch control class
 */

public class DispatchEventControl {

    private final OnDispatchEventListener mListener;

    //单手操作数据__________start
    private float mDownX;
    private float mDownY;
    private float mProcessOffsetX;
    private float mProcessOffsetY;
    //单手操作数据__________end

    //滑动边界数据__________start
    private float mMinBound = Float.MAX_VALUE;
    private float mBoundWidth = Float.MAX_VALUE;
    private float mBoundHeight = Float.MAX_VALUE;
    //滑动边界数据__________end

    //放大缩小控制数据
    private float mAllOffsetX;
    private float mAllOffsetY;
    private float mAllOffsetScale = 1f;
    private double mDownPointDistance;
    private float mScaleCenterX;
    private float mScaleCenterY;
    private float mMinScale;
    private float mMaxScale;
    private float mProcessScale;

    public DispatchEventControl(OnDispatchEventListener listener) {
        mListener = listener;
        mMinScale = Float.MIN_VALUE;
        mMaxScale = Float.MAX_VALUE;
    }

    /**
     * dispatch event response
     *
     * @param event MotionEvent：
     * @return event consumption situation, true:consumption, false: not consumption;
     */
    public boolean onTouch(MotionEvent event) {
        boolean consumption = false;
        int pointerCount = event.getPointerCount();
        // ACTION_MASK strips the pointer index, so second-finger presses and lifts reach the
        // POINTER_DOWN and POINTER_UP cases.
        int action = (event.getAction()) & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                consumption = singleDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                // Any move with two or more pointers is treated as a pinch, and only pointers 0
                // and 1 are read.
                if (pointerCount > 1) {
                    consumption = doublePointMove(event);
                } else {
                    consumption = singleMove(event);
                }
                break;
            case MotionEvent.ACTION_UP:
                consumption = singleUp(event);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                consumption = doublePointDown(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                consumption = doublePointUp(event);
                break;
            default:
                break;
        }
        return consumption;
    }

    /**
     * 单指滑动
     *
     * @param event
     * @return
     */
    private boolean singleMove(MotionEvent event) {
        // The offset is the committed offset plus the drag since the last down: committed 10, down
        // at 100 and now at 130 gives 40.
        mProcessOffsetX = mAllOffsetX + event.getX() - mDownX;
        mProcessOffsetY = mAllOffsetY + event.getY() - mDownY;
        // 控制边界
        checkTranslate();
        return mListener.onSingleMove(mAllOffsetScale, mProcessOffsetX, mProcessOffsetY);
    }

    /**
     * 单指触摸
     *
     * @param event
     * @return
     */
    private boolean singleDown(MotionEvent event) {
        mDownX = event.getX();
        mDownY = event.getY();
        return mListener.onSingleBegin(mDownX, mDownY);
    }

    private boolean singleUp(MotionEvent event) {
        return singleEnd(event);
    }

    /**
     * Commits the clamped in-progress offset, so the next drag or pinch starts from where this one
     * stopped.
     */
    private boolean singleEnd(MotionEvent event) {
        mAllOffsetX = mProcessOffsetX;
        mAllOffsetY = mProcessOffsetY;
        return mListener.onSingleEnd(event.getX(), event.getY());
    }


    /**
     * 双指操作第二根手指按下
     *
     * @param event
     * @return
     */
    private boolean doublePointDown(MotionEvent event) {
        if (event.getPointerCount() == 2) {
            // Ends the one-finger drag first so the pinch starts from the committed offset. It
            // then records the starting finger distance and midpoint as the zoom anchor.
            singleEnd(event);
            mDownPointDistance = calculationPointDistance(event);
            mScaleCenterX = (event.getX(0) + event.getX(1)) / 2f;
            mScaleCenterY = (event.getY(0) + event.getY(1)) / 2f;
            mProcessScale = mAllOffsetScale;
        }
        return false;
    }

    /**
     * 双指第二根手指抬起
     *
     * @param event
     * @return
     */
    private boolean doublePointUp(MotionEvent event) {
        // Runs while both fingers are still counted. It commits the pinch results, animates a
        // too-small scale back, and resumes dragging from the remaining finger.
        if (event.getPointerCount() == 2) {
            mAllOffsetScale = mProcessScale;
            mAllOffsetX = mProcessOffsetX;
            mAllOffsetY = mProcessOffsetY;
            // 检查缩放边界,设置边界动画
            checkScale();
            int activeFinger = 0;
            // getActionIndex is the lifting finger, so if pointer 0 lifts, pointer 1 becomes the
            // new drag origin; otherwise pointer 0 does.
            if (event.getActionIndex() == 0) activeFinger = 1;
            mDownX = event.getX(activeFinger);
            mDownY = event.getY(activeFinger);
            mListener.onSingleBegin(mDownX, mDownY);
        }
        return false;
    }

    /**
     * 双指触摸滑动
     *
     * @param event
     * @return
     */
    private boolean doublePointMove(MotionEvent event) {
        double currentPointDistance = calculationPointDistance(event);
        // Scale follows the ratio of finger distances: committed 1.0, with fingers 200 px apart at
        // the start and 300 px now, gives 1.5, which is then clamped to the configured range.
        mProcessScale = (float) (mAllOffsetScale * currentPointDistance / mDownPointDistance);
        //最大值图片放大倍数
        if (mProcessScale > mMaxScale) mProcessScale = mMaxScale;
        //最小缩放倍数
        if (mProcessScale < mMinScale) mProcessScale = mMinScale;
        float currentCenteralX = (event.getX(0) + event.getX(1)) / 2f;
        float currentCenteralY = (event.getY(0) + event.getY(1)) / 2f;
        // Midpoint movement pans the content, and the subtracted term keeps the point under the
        // starting midpoint fixed as scale changes. With the midpoint at 100, offset 0 and scale
        // going from 1 to 2 with no finger movement, the offset becomes -100.
        mProcessOffsetX = currentCenteralX - mScaleCenterX + mAllOffsetX - (mProcessScale / mAllOffsetScale - 1f) *
                (mScaleCenterX - mAllOffsetX);
        mProcessOffsetY = currentCenteralY - mScaleCenterY + mAllOffsetY - (mProcessScale / mAllOffsetScale - 1f) *
                (mScaleCenterY - mAllOffsetY);
        checkTranslate();
        return mListener.onScaleAndMove(mProcessScale, mProcessOffsetX, mProcessOffsetY);
    }

    private double calculationPointDistance(MotionEvent event) {
        double offsetX = event.getX(1) - event.getX(0);
        double offsetY = event.getY(1) - event.getY(0);
        return Math.sqrt(Math.pow(offsetX, 2) + Math.pow(offsetY, 2));
    }

    /**
     * 检查图片缩放范围
     */
    private void checkScale() {
        // Only a scale below the minimum is corrected here, because pinch moves already clamp at
        // the maximum.
        if (mAllOffsetScale < mMinScale) startScaleAnimation(mAllOffsetScale, mMinScale);
    }

    /**
     * 检查图片位置
     */
    private void checkTranslate() {
        if (mAllOffsetScale < mMinScale) return;
        float processOffsetX = mProcessOffsetX;
        float processOffsetY = mProcessOffsetY;
        // Allowed travel grows with the committed scale. Bounds 1000x2000, minimum 1 and committed
        // scale 1.5 give maxMoveX of 500 + 1000*0.5 = 1000 and maxMoveY of 1500, so an X offset of
        // -1200 is pulled back by 200 to -1000.
        float translateMinX = 0f;
        float translateMinY = 0f;
        //边界
        float maxMoveX = mMinBound / 2f + mBoundWidth * (mAllOffsetScale - mMinScale);
        float maxMoveY = mMinBound / 2f + mBoundHeight * (mAllOffsetScale - mMinScale);
        if (processOffsetX < 0 && processOffsetX < -maxMoveX) translateMinX = -maxMoveX - processOffsetX;
        if (processOffsetX > 0 && processOffsetX > maxMoveX) translateMinX = maxMoveX - processOffsetX;
        if (processOffsetY < 0 && processOffsetY < -maxMoveY) translateMinY = -maxMoveY - processOffsetY;
        if (processOffsetY > 0 && processOffsetY > maxMoveY) translateMinY = maxMoveY - processOffsetY;
        mProcessOffsetX = processOffsetX + translateMinX;
        mProcessOffsetY = processOffsetY + translateMinY;
    }

    private void startScaleAnimation(float start, float end) {
        // Animates the committed scale over 560 ms and reports each frame with the committed
        // offsets. The end callback sets the scale to exactly mMinScale.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(start, end);
        valueAnimator.setDuration(560);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mAllOffsetScale = (float) animation.getAnimatedValue();
                responseListener();
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mAllOffsetScale = mMinScale;
                responseListener();
            }
        });
        valueAnimator.start();
    }

    private boolean responseListener() {
        return mListener.onScaleAndMove(mAllOffsetScale, mAllOffsetX, mAllOffsetY);
    }

    /**
     * 设置滑动边界
     *
     * @param left   ：
     * @param top    ：
     * @param right  ：
     * @param bottom ：
     */
    public void setBounds(float left, float top, float right, float bottom) {
        // The smaller side becomes mMinBound, and half of it is the travel allowed at the minimum
        // scale.
        mBoundWidth = right - left;
        mBoundHeight = bottom - top;
        mMinBound = mBoundWidth < mBoundHeight ? mBoundWidth : mBoundHeight;
    }

    /**
     * 缩放倍数范围
     *
     * @param mMinScale ：
     * @param mMaxScale ：
     */
    public void setScaleConfig(float mMinScale, float mMaxScale) {
        // The parameters shadow the fields, so this. is required. If the minimum exceeds the
        // maximum, the pinch scale ends at the minimum because that clamp is applied last.
        this.mMaxScale = mMaxScale;
        this.mMinScale = mMinScale;
    }

    /**
     * Only the results of onSingleBegin from a first touch, onSingleEnd on lift, and onSingleMove
     * and onScaleAndMove during moves become onTouch's result. Calls made from pointer down,
     * pointer up and the scale animation are ignored.
     */
    public interface OnDispatchEventListener {

        boolean onSingleBegin(float x, float y);

        boolean onSingleEnd(float x, float y);

        boolean onSingleMove(float allScale, float processOffsetX, float processOffsetY);

        boolean onScaleAndMove(float processScale, float processOffsetX, float processOffsetY);
    }
}
