/*
 * Draws a caller-supplied Path as a progress indicator: the whole path in gray, then its leading
 * part in the path color up to the current percentage, plus an optional centred "N%" label.
 * setPath scales the path to fit the view, inset by the stroke width, and stores the result in
 * mBgPath and a PathMeasure. onLayout repeats that fit whenever a size is known, since setPath
 * only stores the path while the inset rectangle is empty.
 */
package com.zaldelia.lib.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class PathProgressBar extends View {
    private Paint ringPaint;
    private Paint textPaint;
    /**
     * Percentage from 0 to 100; a negative value makes onDraw draw nothing.
     */
    private float currentProgress;  //当前百分比


    private PathMeasure mPathMeasure;
    /**
     * Caller's untransformed path, kept so each layout can refit it.
     */
    private Path mPath;
    private float mStrokeWidth;
    private RectF mRectF;
    private Path mBgPath;
    //进度条所画path
    private Path mDesPath;
    //---文字------------------------------
    private float mTextSize;
    private int mTextColor;
    private float txtHeight;
    private float txtWidth;
    private int mPathColor;
    private boolean isHideText = false;

    public PathProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initVariable();
    }
    private void initVariable() {
        mRectF = new RectF();
        mDesPath = new Path();
        ringPaint = new Paint();
        mBgPath = new Path();
        ringPaint.setAntiAlias(true);  //抗锯齿
        ringPaint.setDither(true);    //防抖动
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        Paint.FontMetrics p = textPaint.getFontMetrics();
        txtHeight = p.descent + Math.abs(p.ascent);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // mPathMeasure stays null until setPath runs after a layout, so nothing is drawn before
        // then.
        if (currentProgress >= 0 && mPathMeasure != null) {
            ringPaint.setColor(Color.GRAY);
            canvas.drawPath(mBgPath, ringPaint);
            mDesPath.reset();
            // Copies the first progress/100 of the length into mDesPath, e.g. 25 on a 400px path
            // gives distances 0 to 100; PathMeasure pins distances to the path length, so values
            // above 100 draw the full path.
            mPathMeasure.getSegment(0, currentProgress / 100 * mPathMeasure.getLength(), mDesPath, true);
            ringPaint.setColor(mPathColor);
            canvas.drawPath(mDesPath, ringPaint);

            if (!isHideText) {
                // The cast truncates, so 42.9 shows as "42%".
                String tt = (int) currentProgress + "%";
                txtWidth = textPaint.measureText(tt, 0, tt.length());
                canvas.drawText(tt, getWidth() / 2 - txtWidth / 2f, getHeight() / 2 + (txtHeight / 2f), textPaint);
            }
        }

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Inset by the stroke width on each side so the stroke of the fitted path stays inside the
        // view.
        mRectF.set(mStrokeWidth, mStrokeWidth, getWidth() - mStrokeWidth, getHeight() - mStrokeWidth);

        if (mPath != null) {
            setPath(mPath);
        }
    }

    public void setHideText(boolean hideText) {
        isHideText = hideText;
        postInvalidate();
    }

    public void setPath(Path path) {
        mPath = path;
        if (mRectF.isEmpty()) {
            return;
        }
        mPathMeasure = new PathMeasure();
        RectF mViewRect = new RectF();
        mPath.computeBounds(mViewRect, false);

        Matrix matrix = new Matrix();
        // Moves the centre of the path's bounds onto the view centre before scaling.
        matrix.setTranslate(-mViewRect.centerX() + getWidth() / 2, -mViewRect.centerY() + getHeight() / 2);

        float scaleX = mRectF.width() / mViewRect.width();
        float scaleY = mRectF.height() / mViewRect.height();

        // The smaller ratio keeps the whole path inside both ways: a 200x100 view with stroke 10
        // gives 180x80, a 90x20 path gives ratios 2 and 4, so it becomes 180x40.
        float scale = Math.min(scaleX, scaleY);
        matrix.postScale(scale, scale, getWidth() / 2, getHeight() / 2);

        Path mScalePath = new Path();
        mPath.transform(matrix, mScalePath);
        mBgPath.set(mScalePath);
        mPathMeasure.setPath(mScalePath, false);
    }

    public void setPathColor(int pathColor) {
        mPathColor = pathColor;
        ringPaint.setColor(pathColor);
    }

    public void setProgress(float progress) {
        currentProgress = progress;
        postInvalidate();
    }

    public void setStrokeWidth(float arcWidth) {
        mStrokeWidth = arcWidth;
        ringPaint.setStrokeWidth(arcWidth);
    }

    public void setTextColor(int textColor) {
        mTextColor = textColor;
        textPaint.setColor(textColor);
    }

    public void setTextSize(float textSize) {
        mTextSize = textSize;
        textPaint.setTextSize(textSize);
    }
}
