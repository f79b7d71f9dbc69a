/*
 * Gives a RelativeLayout a background that is either a plain color or a resource drawable
 * recolored through SelectedStateListDrawable. init reads the MultiLayout attributes resId and
 * normalColor. A color with a resource yields the tinted drawable, a color alone yields a plain
 * color, and a resource alone is set untinted.
 */
package com.zaldelia.lib.ui.view.multiview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import com.zaldelia.lib.ui.R;
import com.zaldelia.lib.ui.view.SelectedStateListDrawable;

/**
 * RelativeLayout逻辑
 */
public class MultiRelativeLayout extends RelativeLayout {
    private int mResId = 0;

    public MultiRelativeLayout(Context context) {
        super(context);
        init(null);
    }

    /**
     * Created lazily by the first tinted setBackgroundColor call and reused afterwards.
     */
    private SelectedStateListDrawable selectedStateListDrawable;

    @SuppressLint("CustomViewStyleable")
    private void init(AttributeSet attrs){
        if(attrs != null){
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.MultiLayout);
            if(typedArray.hasValue(R.styleable.MultiLayout_resId)){
                // Must be read before normalColor so the override below knows there is a resource
                // to tint.
                mResId = typedArray.getResourceId(R.styleable.MultiLayout_resId,0);
            }
            if(typedArray.hasValue(R.styleable.MultiLayout_normalColor)){
                int normalColor = typedArray.getColor(R.styleable.MultiLayout_normalColor, Color.WHITE);
                // The override decides between tinting the resource and a plain color fill.
                setBackgroundColor(normalColor);
            } else if(mResId!=0){
                setBackgroundResource(mResId);
            }
            typedArray.recycle();
        }
    }

    /**
     * 先设置图片资源，这样设置颜色，或者传入图片资源和颜色
     * @param drawableId
     * @param color
     */
    public void setBackgroundColor(@DrawableRes int drawableId, @ColorInt int color){
        // The resource must be set before the color, because the override only tints when mResId
        // is non-zero.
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
                // First call wraps the resource and sets the color as its normal tint.
                selectedStateListDrawable.setNormalColor(color);
            } else {
                // Later calls add the reloaded resource as another catch-all entry and swap the
                // tint color.
                selectedStateListDrawable.setNormalState(getContext().getResources().getDrawable(mResId),color);
            }
            setBackground(selectedStateListDrawable);
        } else {
            super.setBackgroundColor(color);
        }
    }

    public MultiRelativeLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public MultiRelativeLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }
}
