/*
 * Draws the status of a request inside a square centred in the view: a turning arc in the primary
 * colour while loading, a green circled tick on success, a red circled cross on failure, and
 * nothing when stopped. The four load methods only set the state and invalidate. onDraw picks the
 * picture from that state, and while loading it keeps requesting the next animation frame.
 */
package com.ixtafen.feedback.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.ixtafen.android.feedback.R;
import com.ixtafen.feedback.internal.Helper;

/**
 * Shows the state of a request: a turning arc while loading, a green tick on success, a red cross
 * on failure, nothing once stopped.
 */
public class FeedbackAnimView extends View {
    private static final int STOP = 0;
    private static final int LOADING = 1;
    private static final int SUCCESS = 2;
    private static final int FAILURE = 3;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int primaryColor;
    private int state = STOP;

    public FeedbackAnimView(Context context) {
        this(context, null);
    }

    public FeedbackAnimView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeedbackAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        primaryColor = Helper.resolveAttributeColor(context, R.attr.feedbackPrimaryColor, Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // The stroke width also serves as the inset in onDraw, which keeps the round stroke inside
        // the view bounds.
        paint.setStrokeWidth(Helper.dip2px(context, 3));
    }

    public void loadLoading() {
        setState(LOADING);
    }

    public void loadStop() {
        setState(STOP);
    }

    public void loadSuccess() {
        setState(SUCCESS);
    }

    public void loadFailure() {
        setState(FAILURE);
    }

    private void setState(int state) {
        this.state = state;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Takes a square on the smaller side, centres it, and shrinks it by the stroke width on
        // every side. For example, a 100x60 view with a 6px stroke gives left 26, top 6, right 74
        // and bottom 54.
        float size = Math.min(getWidth(), getHeight());
        float inset = paint.getStrokeWidth();
        float left = (getWidth() - size) / 2f + inset;
        float top = (getHeight() - size) / 2f + inset;
        float right = left + size - 2 * inset;
        float bottom = top + size - 2 * inset;
        if (state == LOADING) {
            paint.setColor(primaryColor);
            // Turns the millisecond clock into a start angle that goes round 360 degrees each
            // second; 250 ms past a whole second gives 90 degrees. The 270-degree sweep leaves a
            // quarter of the circle open.
            float start = (SystemClock.uptimeMillis() % 1000) * 0.36f;
            canvas.drawArc(left, top, right, bottom, start, 270, false, paint);
            // Requests the next frame, so the arc keeps turning until the state leaves LOADING;
            // the other states are drawn only once per invalidate.
            postInvalidateOnAnimation();
        } else if (state == SUCCESS) {
            paint.setColor(0xFF2E9E4F);
            canvas.drawOval(left, top, right, bottom, paint);
            // The points of the tick and the cross are fractions of the inner square's side, so
            // both marks scale with the view.
            float w = right - left;
            canvas.drawLine(left + w * 0.28f, top + w * 0.52f, left + w * 0.44f, top + w * 0.68f, paint);
            canvas.drawLine(left + w * 0.44f, top + w * 0.68f, left + w * 0.74f, top + w * 0.36f, paint);
        } else if (state == FAILURE) {
            paint.setColor(0xFFD93B3B);
            canvas.drawOval(left, top, right, bottom, paint);
            float w = right - left;
            canvas.drawLine(left + w * 0.33f, top + w * 0.33f, left + w * 0.67f, top + w * 0.67f, paint);
            canvas.drawLine(left + w * 0.67f, top + w * 0.33f, left + w * 0.33f, top + w * 0.67f, paint);
        }
    }
}
