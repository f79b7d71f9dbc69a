/*
 * Draws a two-step progress row: two rounded bars side by side, 6dp apart, filling the width
 * between the left and right padding. setCurrentState sets how many bars, counted from the left,
 * take the primary colour; the rest are light grey.
 */
package com.ixtafen.feedback.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.ixtafen.android.feedback.R;
import com.ixtafen.feedback.internal.Helper;

/**
 * The steps of the main feedback page (1: pick a reason, 2: describe it) as a row of bars; the
 * bars up to the current step take the primary colour.
 */
public class FeedbackIndicator extends View {
    private static final int STEPS = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int activeColor;
    /**
     * Starts at 1, so the first bar is coloured before any call. A value of 0 greys both bars, and
     * 2 or more colours both.
     */
    private int currentState = 1;

    public FeedbackIndicator(Context context) {
        this(context, null);
    }

    public FeedbackIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeedbackIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        activeColor = Helper.resolveAttributeColor(context, R.attr.feedbackPrimaryColor, Color.WHITE);
    }

    public void setCurrentState(int state) {
        currentState = state;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width follows the parent's measure spec. The height asks for 4dp but gives way to an
        // exact size, or to a smaller at-most limit.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(Helper.dip2px(getContext(), 4), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float gap = Helper.dip2px(getContext(), 6);
        // Splits the width left after the padding and the single gap evenly. For example, 200px
        // with no padding and a 12px gap gives bars from 0 to 94 and from 106 to 200.
        float width = (getWidth() - getPaddingLeft() - getPaddingRight() - gap * (STEPS - 1)) / STEPS;
        // A radius of half the height gives each bar fully rounded ends.
        float radius = getHeight() / 2f;
        for (int i = 0; i < STEPS; i++) {
            paint.setColor(i < currentState ? activeColor : Color.LTGRAY);
            float left = getPaddingLeft() + i * (width + gap);
            canvas.drawRoundRect(left, 0, left + width, getHeight(), radius, radius, paint);
        }
    }
}
