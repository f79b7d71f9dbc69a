/*
 * Gives a plain View a background that is either a color or a resource drawable recolored through
 * SelectedStateListDrawable. init reads the MultiLayout attributes resId and normalColor. Both
 * together give the tinted drawable, a color only gives a plain fill, and a resource only gives an
 * untinted background.
 */
package com.zaldelia.lib.ui.view.multiview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import com.zaldelia.lib.ui.R;
import com.zaldelia.lib.ui.view.SelectedStateListDrawable;

/**
 * View
 */
public class MultiView extends View {
    private int mResId = 0;
    private SelectedStateListDrawable selectedStateListDrawable;

    public MultiView(Context context) {
        super(context);
        init(null);
    }

    @SuppressLint("CustomViewStyleable")
    private void init(AttributeSet attrs){
        if(attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.MultiLayout);
            if(typedArray.hasValue(R.styleable.MultiLayout_resId)){
                // Read ahead of normalColor so the color can become a tint.
                mResId = typedArray.getResourceId(R.styleable.MultiLayout_resId,0);
            }
            if(typedArray.hasValue(R.styleable.MultiLayout_normalColor)){
                int normalColor = typedArray.getColor(R.styleable.MultiLayout_normalColor, Color.WHITE);
                // Calls the override below, which tints the resource when one was read.
                setBackgroundColor(normalColor);
            } else if(mResId!=0){
                setBackgroundResource(mResId);
            }
            typedArray.recycle();
        }
    }

    /**
     * Sets the resource, then colors it, e.g. a circle shape with green gives a green circle.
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
                // On first use the drawable wraps the resource and gets the color as normal tint.
                selectedStateListDrawable.setNormalColor(color);
            } else {
                // Later calls append the reloaded resource and update the tint on the same
                // drawable.
                selectedStateListDrawable.setNormalState(getContext().getResources().getDrawable(mResId),color);
            }
            setBackground(selectedStateListDrawable);
        } else {
            // Without a resource this is the standard color background.
            super.setBackgroundColor(color);
        }
    }

    public MultiView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public MultiView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }
}
