/*
 * Gives a LinearLayout a background that is either a plain color or a resource drawable recolored
 * through SelectedStateListDrawable. init reads the MultiLayout attributes resId and normalColor.
 * With both, the drawable is tinted with the color. With the color only, a plain color is set.
 * With the resource only, it is set untinted.
 */
package com.zaldelia.lib.ui.view.multiview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import com.zaldelia.lib.ui.R;
import com.zaldelia.lib.ui.view.SelectedStateListDrawable;

/**
 * LinearLayout
 */
public class MultiLinearLayout extends LinearLayout {
    private int mResId = 0;
    private SelectedStateListDrawable selectedStateListDrawable;

    public MultiLinearLayout(Context context) {
        super(context);
        init(null);
    }

    @SuppressLint("CustomViewStyleable")
    private void init(AttributeSet attrs){
        if(attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.MultiLayout);
            if(typedArray.hasValue(R.styleable.MultiLayout_resId)){
                // Read first so the normalColor branch can turn the color into a tint.
                mResId = typedArray.getResourceId(R.styleable.MultiLayout_resId,0);
            }
            if(typedArray.hasValue(R.styleable.MultiLayout_normalColor)){
                int normalColor = typedArray.getColor(R.styleable.MultiLayout_normalColor, Color.WHITE);
                // Uses the override, which tints the resource when resId is non-zero.
                setBackgroundColor(normalColor);
            } else if(mResId!=0){
                setBackgroundResource(mResId);
            }
            typedArray.recycle();
        }
    }

    /**
     * Stores the resource, then tints it, e.g. a card shape plus gray gives a gray card shape.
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
                // First call: the drawable is created around the resource and given its normal
                // tint.
                selectedStateListDrawable.setNormalColor(color);
            } else {
                // Repeat calls append the reloaded resource and replace the normal tint on the
                // existing drawable.
                selectedStateListDrawable.setNormalState(getContext().getResources().getDrawable(mResId),color);
            }
            setBackground(selectedStateListDrawable);
        } else {
            super.setBackgroundColor(color);
        }
    }

    public MultiLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public MultiLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }
}
