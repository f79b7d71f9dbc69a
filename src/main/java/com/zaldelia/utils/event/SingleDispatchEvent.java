/*
 * Turns raw touch events into drag and pinch deltas and passes them to a SingleEventDetector,
 * keeping no transform of its own. onTouch routes by action: one finger gives the movement since
 * the last point, and two fingers give the midpoint shift and the spacing ratio since the last
 * event. A second finger landing ends the drag. When one of two fingers lifts, the drag restarts
 * from the remaining finger.
 */
package com.zaldelia.utils.event;

import android.view.MotionEvent;

public class SingleDispatchEvent {

    /**
     * In onScaleAndMove, scale is relative to the previous event, and centerX and centerY are the
     * current midpoint.
     */
    public interface OnSingleEventListener{
        boolean onSingleMove(float x,float y);
        boolean onSingleBegin(float x, float y);
        boolean onSingleEnd(float x, float y);
        boolean onScaleAndMove(float deltaX,float deltaY, float scale, float centerX, float centerY);
    }
    private float mDownX;
    private float mDownY;
    private float mScaleCenterX;
    private float mScaleCenterY;

    //临时值
    private double mDownPointDistance;

    /**
     * Typed as the SingleEventDetector class, so listeners subclass it instead of implementing the
     * interface directly.
     */
    private final SingleEventDetector mListener;


    public SingleDispatchEvent(SingleEventDetector listener){
        this.mListener=listener;
    }

    /**
     * 获取两个手指到的距离
     * @param event
     * @return
     */
    private double calculationPointDistance(MotionEvent event){
        return Math.sqrt(Math.pow(event.getX(1) - event.getX(0), 2) + Math.pow(event.getY(1) - event.getY(0), 2));
    }

    /**
     * 缩放手指按下
     * @param event
     */
    private boolean doublePointDown(MotionEvent event){
        if (event.getPointerCount() == 2){
            singleEnd(event);
            mDownPointDistance = calculationPointDistance(event);
            mScaleCenterX = (event.getX(0) + event.getX(1)) / 2f;
            mScaleCenterY = (event.getY(0) + event.getY(1)) / 2f;
        }
        return false;
    }

    /**
     * 手指移动
     * @param event
     */
    private boolean doublePointMove(MotionEvent event){
        double distance = calculationPointDistance(event);
        // Ratio against the previous event's spacing, so 200 followed by 220 gives 1.1. Unlike
        // FullDispatchEvent, no softening is applied. The current spacing becomes the next
        // baseline below.
        float scale = (float) (distance / mDownPointDistance);
        float centerX = (event.getX(0) + event.getX(1)) / 2f;
        float centerY = (event.getY(0) + event.getY(1)) / 2f;
        float deltaX = centerX - mScaleCenterX;
        float deltaY = centerY - mScaleCenterY;
        mScaleCenterX = centerX;
        mScaleCenterY = centerY;
        mDownPointDistance = calculationPointDistance(event);

        return mListener.onScaleAndMove(deltaX,deltaY,scale,mScaleCenterX,mScaleCenterY);
    }

    /**
     * 缩放手指抬起
     * @param event
     */
    private boolean doublePointUp(MotionEvent event){
        // The count still includes the lifting finger. The remaining finger becomes the drag
        // origin, so the next single move does not jump.
        if (event.getPointerCount() == 2){
            float x, y;
            // Check if upPointer is the primary pointer
            boolean isPrimaryPointer = event.getActionIndex() == 0;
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
        return false;
    }


    private boolean singleDown(MotionEvent event){
        float x = event.getX();
        float y = event.getY();
        mDownX = x;
        mDownY = y;
        return mListener.onSingleBegin(x, y);
    }

    private boolean singleEnd(MotionEvent event){
        float x = event.getX();
        float y = event.getY();
        return mListener.onSingleEnd(x, y);
    }

    private boolean singleMove(MotionEvent event){
        float x = event.getX();
        float y = event.getY();
        float deltaX = x - mDownX;
        float deltaY = y - mDownY;

        mDownX = x;
        mDownY = y;
        return mListener.onSingleMove(deltaX, deltaY);
    }

    private boolean singleUp(MotionEvent event){
        return singleEnd(event);
    }


    /**
     * Returns the listener's result for downs, ups and moves, while pointer down and up always
     * return false. Moves with one finger, or with three or more, take the single-finger path
     * using the first pointer.
     */
    public boolean onTouch(MotionEvent event) {
        boolean result = false;
        int pointerCount = event.getPointerCount();
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action){
            case MotionEvent.ACTION_DOWN:
                result = singleDown(event);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                result = doublePointDown(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                result = doublePointUp(event);
                break;
            case MotionEvent.ACTION_UP:
                result = singleUp(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (pointerCount == 2){
                    result = doublePointMove(event);
                }else {
                    result = singleMove(event);
                }
                break;
        }
        return result;
    }


}
