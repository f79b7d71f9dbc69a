/*
 * Gives an image view a background that is either a plain color or a resource drawable recolored
 * through SelectedStateListDrawable. init reads the MultiLayout attributes resId and normalColor.
 * A color together with a resource yields the tinted drawable, a color alone a plain color, and a
 * resource alone an untinted background.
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
import androidx.appcompat.widget.AppCompatImageView;

import com.zaldelia.lib.ui.R;
import com.zaldelia.lib.ui.view.SelectedStateListDrawable;

/**
 * compat imageview
 * 逻辑：
 * 创建的时候先初始化，如果有设置background_color则随这个
 * 如果没有设置background_color则使用drawable_background
 */
public class MultiAppCompatImageView extends AppCompatImageView {
    private int mResId = 0;
    private SelectedStateListDrawable selectedStateListDrawable;

    public MultiAppCompatImageView(Context context) {
        super(context);
        init(null);
    }

    @SuppressLint("CustomViewStyleable")
    private void init(AttributeSet attrs){
        if(attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.MultiLayout);
            if(typedArray.hasValue(R.styleable.MultiLayout_resId)){
               // Read before normalColor so the override below already sees the resource.
               mResId = typedArray.getResourceId(R.styleable.MultiLayout_resId,0);
            }
            if(typedArray.hasValue(R.styleable.MultiLayout_normalColor)){
                int normalColor = typedArray.getColor(R.styleable.MultiLayout_normalColor, Color.WHITE);
                // Routed through the override, so a resId read above turns this color into a tint
                // rather than a fill.
                setBackgroundColor(normalColor);
            } else if(mResId!=0){
               setBackgroundResource(mResId);
            }
            typedArray.recycle();
        }
    }

    /**
     * Sets the resource, then applies the color to it, e.g. an icon resource with red shows the
     * icon recolored red.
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
                // First use: the resource is the catch-all entry and the color its normal tint.
                selectedStateListDrawable.setNormalColor(color);
            } else {
                // Later calls reload the resource, append it as another catch-all entry and change
                // the normal tint on the same drawable instance.
                selectedStateListDrawable.setNormalState(getContext().getResources().getDrawable(mResId),color);
            }
            setBackground(selectedStateListDrawable);
        } else {
            super.setBackgroundColor(color);
        }
    }

    public MultiAppCompatImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public MultiAppCompatImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }
}
