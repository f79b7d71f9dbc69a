/*
 * Turns raw touch events into pan and pinch-zoom changes on one shared Matrix that holds only a
 * uniform scale and a translation, and reports the result through OnFullEventListener. onTouch
 * routes one-finger moves through singleMove and two-finger moves through doublePointMove. Both
 * send their step through dampOffset, which slows or clamps travel past the edges computed by
 * getShrinkTranslate. When fingers lift, checkScale and singleUp animate the matrix back inside
 * the limits, and isDoubleAnim stops the two snap-backs from overlapping. fixValue should be
 * called once the sizes are known, because it fits the content and sets the scale limits and
 * bounds that the clamping relies on.
 */
package com.zaldelia.utils.event;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.zaldelia.utils.CalculationUtils;
import com.zaldelia.utils.MatrixUtils;

public class FullDispatchEvent {

    /**
     * Receives the matrix state after each change: onSingleMove and onScaleAndMove get the current
     * scale and the x and y translation, while onSingleBegin and onSingleEnd get a finger
     * position. This class ignores every return value.
     */
    public interface OnFullEventListener{
        boolean onSingleMove(float scale,float x,float y);
        boolean onSingleBegin(float x, float y);
        boolean onSingleEnd(float x, float y);
        boolean onScaleAndMove(float scale, float x, float y);

    }

    /**
     * Size of the region used for damping, and for the pan limit when no content size is set. It
     * stays at the largest float until setBounds or fixValue runs, so until then the damping
     * factor is about 1 and drags move almost freely.
     */
    private float mBoundWidth = Float.MAX_VALUE;
    private float mBoundHeight = Float.MAX_VALUE;

    private final OnFullEventListener mListener;

    /**
     * Last position of the tracked finger. Each move is measured from here and then overwrites it,
     * so deltas are per event, not from the first touch.
     */
    private float mDownX;
    private float mDownY;

    /**
     * Midpoint of the two fingers at the previous pinch event.
     */
    private float mScaleCenterX;
    private float mScaleCenterY;


    /**
     * The defaults are the smallest positive float and the largest float, so there is effectively
     * no limit at first. fitViewport replaces both values, so a setScaleConfig call made before
     * fixValue is overwritten.
     */
    private float mMinScale;
    private float mMaxScale;

    //临时值
    private double mDownPointDistance;


    // mScaleFactory 越大,手势缩放越快
    private float mScaleFactory = 1.0f;

    // 标记是否正在执行双指复位动画
    private boolean isDoubleAnim = false;

    /**
     * Fit scale and centring offsets from fitViewport. getShrinkTranslate measures the pan limits
     * from these offsets.
     */
    private float mFixDistanceX;
    private float mFixDistanceY;
    private float mFixScale;
    /**
     * The only transform state. It holds just a uniform scale (entry 0) and a translation (entries
     * 2 and 5), because every write is setScale, postScale with equal factors, or postTranslate.
     */
    private Matrix mAllMatrix;

    /**
     * When true, drags past an edge are slowed and snapped back on lift. When false, they are
     * clamped on every move.
     */
    private boolean isDampDistanceOffset = false;

    /**
     * When true, a pinch may shrink below mMinScale, and checkScale animates it back when a finger
     * lifts.
     */
    private boolean isDampScaleOffset = false;
    /**
     * Extra slack past each edge, set by addDistanceTranslate and applied only while zoomed above
     * mMinScale.
     */
    private float mDistanceTranslateX;
    private float mDistanceTranslateY;

    /**
     * Unscaled content size. Zero means unknown: getShrinkTranslate then uses the bounds, and
     * reset animates without moveToLocation.
     */
    private int contentWidth = 0;

    private int contentHeight = 0;

    private int viewportWidth;
    private int viewportHeight;

    /**
     * While true, move events are dropped, but down and up events are still handled.
     */
    private boolean interceptEvent = false;

    private boolean mEnableTouchScale = true;

    public FullDispatchEvent(OnFullEventListener listener){
        this.mListener=listener;
        this.mMinScale = Float.MIN_VALUE;
        this.mMaxScale = Float.MAX_VALUE;

        mAllMatrix = new Matrix();
    }


    public interface OnResetMatrixListener{
        void onResetResult();
    }

    /**
     * 获取两个手指到的距离
     * @param event
     * @return
     */
    private double calculationPointDistance(MotionEvent event){
        // Distance between pointers 0 and 1. Callers invoke it only when two pointers are present.
        return Math.sqrt(Math.pow(event.getX(1) - event.getX(0), 2) + Math.pow(event.getY(1) - event.getY(0), 2));
    }

    /**
     * 校验缩放
     */
    private void checkScale(){
        // Set first so that singleUp, which runs when the last finger lifts, does not start a
        // second snap-back during this one. Every branch clears it, either at once or when its
        // animation ends.
        isDoubleAnim = true;
        float currentScale = MatrixUtils.getMatrixValue(mAllMatrix, 0);
        float[] offsetValues = getShrinkTranslate();
        // Below the minimum, the whole view animates back to the fit state over 160 ms. Otherwise
        // only the pan overshoot is animated away, and nothing happens if there is none.
        if (currentScale < mMinScale){
            reset(160,0,()->{
                isDoubleAnim = false;
            });
        }else {
            float transX = offsetValues[0];
            float transY = offsetValues[1];
            if (transX == 0.0f && transY == 0.0f){
                isDoubleAnim = false;
                return;
            }
            startTranslateAnimation(transX, transY,()->{
                isDoubleAnim = false;
            });
        }
    }

    /**
     * 添加偏移阻尼
     * @param translateX
     * @param translateY
     */
    private void dampOffset(float translateX,float translateY){
        // The overshoot is measured before this step is applied. Its share of half the bound
        // becomes the ratio, capped at 1, and the step is multiplied by (1 - ratio)^2. For
        // example, bound 1000 and overshoot 250 give ratio 0.5, so a 20px drag moves 5px. At 500px
        // overshoot the drag no longer moves the content.
        if (isDampDistanceOffset){
            float[] distance = getShrinkTranslate();
            float distanceX = distance[0];
            float distanceY = distance[1];
            float xRatio,yRatio;
            if (distanceX == 0.0f){
                xRatio = translateX;
            }else {
                xRatio = Math.abs(distanceX) > mBoundWidth / 2.0f ? 1.0f : Math.abs(distanceX) * 2.0f / mBoundWidth;
                xRatio = translateX * getDampInterpolation(xRatio);
            }
            if (distanceY == 0.0f){
                yRatio = translateY;
            }else {
                yRatio = Math.abs(distanceY) > mBoundHeight / 2.0f ? 1.0f : Math.abs(distanceY) * 2.0f / mBoundHeight;
                yRatio = translateY * getDampInterpolation(yRatio);
            }
            mAllMatrix.postTranslate(xRatio,yRatio);
        }else {
            mAllMatrix.postTranslate(translateX,translateY);
            float[] distance = getShrinkTranslate();
            float xRatio = distance[0];
            float yRatio = distance[1];
            if (xRatio == 0.0f){
                xRatio = 0.0f;
            }
            if (yRatio == 0.0f){
                yRatio = 0.0f;
            }
            mAllMatrix.postTranslate(xRatio,yRatio);
        }
    }

    /**
     * 缩放手指按下
     * @param event
     */
    private void doublePointDown(MotionEvent event){
        // Only the second finger starts a pinch. The drag is ended first, and the spacing and
        // midpoint become the baselines for the first pinch move.
        if (event.getPointerCount() == 2){
            singleEnd(event);
            mDownPointDistance = calculationPointDistance(event);
            mScaleCenterX = (event.getX(0) + event.getX(1)) / 2f;
            mScaleCenterY = (event.getY(0) + event.getY(1)) / 2f;
        }
    }

    /**
     * 手指移动
     * @param event
     */
    private void doublePointMove(MotionEvent event){
        double distance = calculationPointDistance(event);
        // Softens the change since the last event by mScaleFactory, giving previous + (current -
        // previous) * factor. For example, previous 200, current 220 and factor 0.5 give 210, so
        // the scale step is 1.05 instead of 1.1.
        distance = distance - (distance - mDownPointDistance) * (1 - mScaleFactory);
        float scale = (float) (distance / mDownPointDistance);
        // The softened distance becomes the new baseline, so scale is a per-event ratio applied to
        // the current matrix scale.
        mDownPointDistance = distance;
        float centerX = (event.getX(0) + event.getX(1)) / 2;
        float centerY = (event.getY(0) + event.getY(1)) / 2;
        float translateX = centerX - mScaleCenterX;
        float translateY = centerY - mScaleCenterY;
        // Movement of the midpoint pans the content with the same damping as a drag, and this
        // happens before the scale is applied.
        dampOffset(translateX, translateY);
        mScaleCenterX = centerX;
        mScaleCenterY = centerY;
        if (mEnableTouchScale){
            float curScale = MatrixUtils.getMatrixValue(mAllMatrix, 0);
            float reScale = curScale * scale;
            // With scale damping on, the floor is the smallest positive float, so the pinch can
            // shrink past mMinScale until checkScale restores it on lift.
            float minScale = isDampScaleOffset ? Float.MIN_VALUE : mMinScale;
            float postScale = CalculationUtils.postScale(curScale, reScale, minScale, mMaxScale);
            // Scales around the new midpoint, so the content point under the fingers stays in
            // place.
            mAllMatrix.postScale(postScale,postScale,mScaleCenterX,mScaleCenterY);
        }
        responseDouble();
    }

    /**
     * 缩放手指抬起
     * @param event
     */

    private void doublePointUp(MotionEvent event){
        // pointerCount still includes the finger that is lifting, so 2 means one finger remains
        // and the gesture turns back into a drag.
        if (event.getPointerCount() == 2){
            if (isDampScaleOffset){
                checkScale();
            }
            float x, y;
            // Check if upPointer is the primary pointer
            boolean isPrimaryPointer = event.getActionIndex() == 0;
            // If index 0 lifts, the remaining finger is at index 1, and the other way round. Its
            // position becomes the drag origin so the next move does not jump.
            if (isPrimaryPointer) {
                x = event.getX(1);
                y = event.getY(1);
            } else {
                x = event.getX(0);
                y = event.getY(0);
            }
            mDownX = x;
            mDownY = y;
            mListener.onSingleBegin(x, y);
        }
    }

    /**
     * 默认充满viewport
     */
    private void fitViewport() {
        // 横铺
        if (viewportWidth / (float) viewportHeight <= contentWidth
                / (float) contentHeight) {
            // When the viewport's width-to-height ratio is no larger than the content's, width
            // sets the fit. For example, viewport 1080x1920 and content 2000x1000 give 0.5625 <=
            // 2, so scale 0.54, offsets 0 and 690, and max scale min(12.96, 10) = 10. Sizes must
            // be nonzero, because the divisions are in float and give infinity or NaN instead of
            // throwing.
            mFixScale = (float)viewportWidth / contentWidth;

        } else {// 竖铺
            mFixScale = (float)viewportHeight / contentHeight;
        }
        // The fit scale becomes the floor used by pinching and by the snap-back.
        mMinScale = mFixScale;
        mFixDistanceX = (viewportWidth - contentWidth * mFixScale) / 2;
        mFixDistanceY = (viewportHeight - contentHeight * mFixScale) / 2;
        // Applies the fit directly, without animation, then reports it through onSingleMove.
        resetOffset(mFixScale, mFixDistanceX, mFixDistanceY);
        mMaxScale = Math.min(mMinScale*24, 10 );
        postSingle();

    }

    /**
     * Returns a new array holding the fit scale, the x offset and the y offset.
     */
    public float[] getFixValue(){
        return new float[]{mFixScale, mFixDistanceX, mFixDistanceY};
    }

    /**
     * 阻尼插值：f(ratio) = (1 - ratio)^2
     */

    private float getDampInterpolation(float ratio) {
        return (float) Math.pow(1.0f - ratio,2.0f);
    }

    /**
     * Returns the translation that would bring the pan back into range, or 0 for an axis already
     * in range. Allowed x translation, measured from mFixDistanceX, runs from -(content width
     * times the scale above the minimum) - slack up to +slack. For example, width 1000, min 1,
     * scale 1.5 and no slack give -500..0, so a translation of 30 yields -30 and -600 yields 100.
     */
    private float[] getShrinkTranslate(){
        float curScale = MatrixUtils.getMatrixValue(mAllMatrix, 0);
        float translateX = MatrixUtils.getMatrixValue(mAllMatrix, 2) - mFixDistanceX;
        float translateY = MatrixUtils.getMatrixValue(mAllMatrix, 5) - mFixDistanceY;
        float maxTranslateX = 0.0f;
        float maxTranslateY = 0.0f;
        if (contentWidth > 0){
            // At or below the minimum there is no room to pan, so the range shrinks to a single
            // point.
            maxTranslateX = contentWidth * (curScale < mMinScale ? 0 : curScale - mMinScale);
            maxTranslateY = contentHeight * (curScale < mMinScale ? 0 : curScale - mMinScale);
        }else {
            maxTranslateX = mBoundWidth * (curScale < mMinScale ? 0 : curScale - mMinScale);
            maxTranslateY = mBoundHeight * (curScale < mMinScale ? 0 : curScale - mMinScale);
        }

        float offsetX = curScale <= mMinScale ? 0.0f : mDistanceTranslateX;
        float offsetY = curScale <= mMinScale ? 0.0f : mDistanceTranslateY;
        float transX = 0.0f;
        float transY = 0.0f;
        if (translateX > (0.0f + offsetX)){
            transX = -translateX + offsetX;
        }else if (translateX < (-maxTranslateX - offsetX)){
            transX = -maxTranslateX - translateX  - offsetX;
        }

        if (translateY > 0.0f + offsetY){
            transY = -translateY + offsetY;
        }else if (translateY < (-maxTranslateY - offsetY)){
            transY = -maxTranslateY - translateY - offsetY;
        }
        return new float[]{transX,transY};
    }

    /**
     * Reports the current scale and translation through onScaleAndMove. postSingle below does the
     * same through onSingleMove.
     */
    private void postDouble() {
        float curScale = MatrixUtils.getMatrixValue(mAllMatrix, 0);
        float curX = MatrixUtils.getMatrixValue(mAllMatrix, 2);
        float curY = MatrixUtils.getMatrixValue(mAllMatrix, 5);
        mListener.onScaleAndMove(curScale, curX, curY);
    }

    private void postSingle() {
        float curScale = MatrixUtils.getMatrixValue(mAllMatrix, 0);
        float curX = MatrixUtils.getMatrixValue(mAllMatrix, 2);
        float curY = MatrixUtils.getMatrixValue(mAllMatrix, 5);
        mListener.onSingleMove(curScale, curX, curY);
    }

    /**
     * Rebuilds the matrix from scratch and reports it as a pinch update.
     */
    private void resetOffsetAndCall(float scale,float pX,float pY){
        mAllMatrix.setScale(scale, scale);
        mAllMatrix.postTranslate(pX, pY);
        responseDouble();
    }
    private void responseDouble(){
        postDouble();
    }
    private void responseSingle(){
        postSingle();
    }
    private void singleDown(MotionEvent event){
        float x = event.getX();
        float y = event.getY();
        mDownX = x;
        mDownY = y;
        mListener.onSingleBegin(x, y);
    }

    private void singleEnd(MotionEvent event){
        float x = event.getX();
        float y = event.getY();
        mListener.onSingleEnd(x, y);
    }

    private void singleMove(MotionEvent event){
        float x = event.getX();
        float y = event.getY();
        float deltaX = x - mDownX;
        float deltaY = y - mDownY;
        dampOffset(deltaX, deltaY);
        mDownX = x;
        mDownY = y;
        responseSingle();
    }

    private void singleUp(MotionEvent event){
        // Skipped while a pinch snap-back is running, because both animations would rewrite the
        // matrix from their own starting values.
        if (!isDoubleAnim){
            // Only damped drags can end outside the limits, since undamped ones were clamped
            // during the move. onSingleEnd is sent in every case.
            if (isDampDistanceOffset){
                float[] offsetValues = getShrinkTranslate();
                float transX = offsetValues[0];
                float transY = offsetValues[1];
                if (transX != 0.0f || transY != 0.0f){
                    startTranslateAnimation(transX, transY, null);
                }
            }
        }
        singleEnd(event);
    }


    /**
     * Animates x and y from 0 to the given offsets over 160 ms. Each frame rebuilds the matrix
     * from the scale and translation captured at the start, so steps do not add up. Each frame is
     * reported through onSingleMove, and the listener, if given, runs at the end.
     */
    private void startTranslateAnimation(float translateX,float translateY,OnResetMatrixListener listener){
        float oscale = MatrixUtils.getMatrixValue(mAllMatrix, 0);
        float oX = MatrixUtils.getMatrixValue(mAllMatrix, 2);
        float oY = MatrixUtils.getMatrixValue(mAllMatrix, 5);

        PropertyValuesHolder xPropertyValuesHolder = PropertyValuesHolder.ofFloat("x", translateX);
        PropertyValuesHolder yPropertyValuesHolder = PropertyValuesHolder.ofFloat("y",  translateY);
        ValueAnimator translateAnimator = ValueAnimator.ofPropertyValuesHolder(xPropertyValuesHolder,
                yPropertyValuesHolder).setDuration(160);
        translateAnimator.setInterpolator(new DecelerateInterpolator());
        translateAnimator.addUpdateListener(animation -> {
            float mx = (float) animation.getAnimatedValue("x");
            float my = (float) animation.getAnimatedValue("y");
            mAllMatrix.setScale(oscale,oscale);
            mAllMatrix.postTranslate(oX + mx,oY + my);
            responseSingle();
        });
        translateAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (listener != null){
                    listener.onResetResult();
                }
            }
        });
        translateAnimator.start();
    }

    /**
     * 自动布局
     * @param scale
     * @param offsetX
     * @param offsetY
     */
    public void resetOffset(float scale,float offsetX,float offsetY){
        mAllMatrix.setScale(scale, scale);
        mAllMatrix.postTranslate(offsetX, offsetY);
    }


    /**
     * With a known content size, moves the content centre to the bounds centre at mMinScale.
     * Otherwise scale and translation are animated together from their current values to mMinScale
     * and the fit offsets: when ox reaches oX, the translation equals mFixDistanceX.
     */
    public void reset(long duration, long delay, OnResetMatrixListener listener) {
        if(contentWidth >0){
            moveToLocation(mMinScale, contentWidth /2.0f, contentHeight /2.0f, mBoundWidth / 2.0f, mBoundHeight / 2.0f, duration, delay, listener);
            return;
        }

        float scale = MatrixUtils.getMatrixValue(mAllMatrix, 0);
        float oX = MatrixUtils.getMatrixValue(mAllMatrix, 2);
        float oY = MatrixUtils.getMatrixValue(mAllMatrix, 5);

        PropertyValuesHolder scalePropertyValuesHolder = PropertyValuesHolder.ofFloat("scale", mMinScale - scale);
        PropertyValuesHolder xPropertyValuesHolder = PropertyValuesHolder.ofFloat("x", oX);
        PropertyValuesHolder yPropertyValuesHolder = PropertyValuesHolder.ofFloat("y",  oY);
        ValueAnimator valueAnimator = ValueAnimator.ofPropertyValuesHolder(scalePropertyValuesHolder, xPropertyValuesHolder,
                yPropertyValuesHolder).setDuration(duration);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.setStartDelay(delay);
        valueAnimator.addUpdateListener(animation -> {
            float os = (float) animation.getAnimatedValue("scale");
            float ox = (float) animation.getAnimatedValue("x");
            float oy = (float) animation.getAnimatedValue("y");
            resetOffsetAndCall(scale + os,oX - ox + mFixDistanceX, oY - oy + mFixDistanceY);
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (listener != null){
                    listener.onResetResult();
                }
            }
        });
        valueAnimator.start();
    }

    /**
     * 将content中的点(x, y)以动画移动到目标位置，并缩放到scale
     * @param scale 目标缩放值
     * @param x rendered content里的 x坐标 值
     * @param y rendered content里的 y坐标 值
     * @param selectionW 目标位置 x坐标
     * @param selectionH 目标位置 y坐标
     */
    public void moveToLocation(float scale, float x, float y, float selectionW, float selectionH, long duration, long delay, OnResetMatrixListener listener){
        float oscale = MatrixUtils.getMatrixValue(mAllMatrix, 0);
        float oX = MatrixUtils.getMatrixValue(mAllMatrix, 2);
        float oY = MatrixUtils.getMatrixValue(mAllMatrix, 5);
        // Lowering the floor stops a target scale below it from being undone later by clamping or
        // checkScale.
        if(scale<mMinScale){
            mMinScale = scale;
        }

        float[] point = new float[]{x, y};
        float[] initialPoint = new float[2];
        // Screen position of the content point under the current matrix.
        mAllMatrix.mapPoints(initialPoint, point);

        float[] targetXY = new float[]{selectionW, selectionH};
        PropertyValuesHolder scalePropertyValuesHolder = PropertyValuesHolder.ofFloat("scale", scale - oscale );
        PropertyValuesHolder xPropertyValuesHolder = PropertyValuesHolder.ofFloat("x", targetXY[0] - initialPoint[0]);
        PropertyValuesHolder yPropertyValuesHolder = PropertyValuesHolder.ofFloat("y",  targetXY[1] - initialPoint[1]);
        ValueAnimator valueAnimator = ValueAnimator.ofPropertyValuesHolder(scalePropertyValuesHolder, xPropertyValuesHolder,
                yPropertyValuesHolder).setDuration(duration);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.setStartDelay(delay);
        valueAnimator.addUpdateListener(animation -> {
            float os = (float) animation.getAnimatedValue("scale");
            float ox = (float) animation.getAnimatedValue("x");
            float oy = (float) animation.getAnimatedValue("y");
            // The point's screen x is (oscale + os) * x + oX + ox - x * os, which equals its
            // initial screen x plus ox. When ox reaches target - initial, the point lands exactly
            // on the target, whatever the scale change.
            resetOffset(oscale + os, oX + ox - point[0] * os, oY + oy - point[1] * os);
            responseSingle();
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (listener != null){
                    listener.onResetResult();
                }
            }
        });
        valueAnimator.start();
    }

    /**
     * Replaces, rather than adds to, the slack that getShrinkTranslate allows past each edge while
     * zoomed in.
     */
    public void addDistanceTranslate(float transX,float transY){
        this.mDistanceTranslateX = transX;
        this.mDistanceTranslateY = transY;
    }

    /**
     * Masking removes the pointer index from pointer down and up actions. Moves with three or more
     * fingers are ignored.
     */
    public void onTouch(MotionEvent event) {
        int pointerCount = event.getPointerCount();
        int action = event.getAction() & MotionEvent.ACTION_MASK;

        switch (action){
            case MotionEvent.ACTION_DOWN:
                singleDown(event);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                doublePointDown(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                doublePointUp(event);
                break;
            case MotionEvent.ACTION_UP:
                singleUp(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if(interceptEvent) return;//暂时停止处理
                if (pointerCount == 1){
                    singleMove(event);
                }else if (pointerCount == 2){
                    doublePointMove(event);
                }
                break;
        }
    }

    public void setDampDistanceOffset(boolean dampDistanceOffset) {
        isDampDistanceOffset = dampDistanceOffset;
    }

    public void setDampScaleOffset(boolean dampScaleOffset) {
        isDampScaleOffset = dampScaleOffset;
    }

    public void setScaleConfig(float minScale,float maxScale){
        this.mMaxScale = maxScale;
        this.mMinScale = minScale;
    }

    public void setScaleFactory(float scaleFactory){
        mScaleFactory = scaleFactory;
    }

    /**
     * Only the width and height are kept, and fixValue later replaces them with the viewport size.
     */
    public void setBounds(float left,float top,float right,float bottom){
        this.mBoundWidth = right - left;
        this.mBoundHeight = bottom - top;
    }

    // 获取目前MAtrix值
    public void getMatrixValue(Matrix  out){
        float scale = MatrixUtils.getMatrixValue(mAllMatrix, 0);
        float oX = MatrixUtils.getMatrixValue(mAllMatrix, 2);
        float oY = MatrixUtils.getMatrixValue(mAllMatrix, 5);
        out.setScale(scale,scale);
        out.postTranslate(oX, oY);
    }

    /**
     * Call after layout with nonzero sizes. The bounds become the viewport size and the content is
     * fitted at once.
     */
    public void fixValue(int viewportWidth, int viewportHeight, int contentWidth, int contentHeight){

        mBoundWidth = this.viewportWidth = viewportWidth;
        mBoundHeight =  this.viewportHeight = viewportHeight;
        this.contentWidth = contentWidth;
        this.contentHeight = contentHeight;

        fitViewport();
    }

    public void setInterceptEvent(boolean interceptEvent) {
        this.interceptEvent = interceptEvent;
    }

    public void setEnableTouchScale(boolean enableTouchScale) {
        this.mEnableTouchScale = enableTouchScale;
    }

    public float getMaxScale() {
        return mMaxScale;
    }

    public float getMinScale() {
        return mMinScale;
    }
}
