/*
 * Backs a text view with either a plain color or a resource drawable recolored through
 * SelectedStateListDrawable. init reads the MultiLayout attributes resId and normalColor. Both
 * together give the tinted drawable, a color alone gives a plain color, and a resource alone gives
 * an untinted background.
 */
package com.zaldelia.lib.ui.view.multiview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.zaldelia.lib.ui.R;
import com.zaldelia.lib.ui.view.SelectedStateListDrawable;

/**
 * AppCompatTextView
 */
public class MultiAppCompatTextView extends AppCompatTextView {
    private int mResId = 0;
    private SelectedStateListDrawable selectedStateListDrawable;

    public MultiAppCompatTextView(Context context) {
        super(context);
        init(null);
    }

    @SuppressLint("CustomViewStyleable")
    private void init(AttributeSet attrs){
        if(attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.MultiLayout);
            if(typedArray.hasValue(R.styleable.MultiLayout_resId)){
                // Stored first so the color branch below knows a resource exists.
                mResId = typedArray.getResourceId(R.styleable.MultiLayout_resId,0);
            }
            if(typedArray.hasValue(R.styleable.MultiLayout_normalColor)){
                int normalColor = typedArray.getColor(R.styleable.MultiLayout_normalColor, Color.WHITE);
                // Goes through the override, so with a resource the color becomes the drawable's
                // tint.
                setBackgroundColor(normalColor);
            } else if(mResId!=0){
                setBackgroundResource(mResId);
            }
            typedArray.recycle();
        }
    }

    /**
     * Records the resource and recolors it, e.g. a rounded shape with blue gives a blue rounded
     * background.
     */
    public void setBackgroundColor(@DrawableRes int drawableId, @ColorInt int color){
        mResId = drawableId;
        setBackgroundColor(color);
    }

    /**
     * 最后使用这个设置外层图像，无论是color还是drawable
     * @param color
     */
    @Override
    public void setBackgroundColor(@ColorInt int color) {
        if(mResId!=0){
            if(selectedStateListDrawable==null){
                selectedStateListDrawable = new SelectedStateListDrawable(getContext().getResources().getDrawable(mResId));
                // First call builds the drawable with the resource as catch-all entry and the
                // color as normal tint.
                selectedStateListDrawable.setNormalColor(color);
            } else {
                // Afterwards the same drawable gets the resource appended again and a new normal
                // tint.
                selectedStateListDrawable.setNormalState(getContext().getResources().getDrawable(mResId),color);
            }
            setBackground(selectedStateListDrawable);
        } else {
            super.setBackgroundColor(color);
        }
    }

    public MultiAppCompatTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public MultiAppCompatTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }
}
