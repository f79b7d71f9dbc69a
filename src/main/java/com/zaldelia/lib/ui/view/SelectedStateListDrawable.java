/*
 * Recolors a state list drawable with one of two colors. When any current state was registered
 * through addState, mSecColor is applied. Otherwise mNormalColor is applied if a normal color was
 * set, else the filter is cleared. Each setter re-runs onStateChange with the current state so the
 * tint updates at once.
 */
package com.zaldelia.lib.ui.view;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import java.util.Hashtable;
import java.util.Map;

public class SelectedStateListDrawable extends StateListDrawable {
    /**
     * Sentinel key in the same map as real state ids, present only once a normal color was set.
     */
    private static final int STATE_NORMAL = Integer.MAX_VALUE;

    private Map<Integer, Integer> mStateMap = new Hashtable<Integer, Integer>();
    private int mSecColor;
    private int mNormalColor;

    {
        mNormalColor = Integer.MIN_VALUE;
    }

    public SelectedStateListDrawable(Drawable drawable) {
        // An empty state set matches every state, making this drawable the catch-all entry.
        addState(new int[]{}, drawable);
    }

    public void addState(Drawable drawable, int... states) {

        for (int i : states) {
            mStateMap.put(i, i);
        }
        addState(states, drawable);
    }

    @Override
    protected boolean onStateChange(int[] states) {
        boolean changeColor = false;
        for (int i : states) {
            if (mStateMap.containsKey(i)) {
                // SRC_ATOP paints the color over the drawable's opaque pixels and keeps its alpha,
                // so only the shape is recolored.
                super.setColorFilter(mSecColor, PorterDuff.Mode.SRC_ATOP);
                changeColor = true;
                break;
            }
        }
        if (!changeColor) {
            if (mStateMap != null && mStateMap.containsKey(STATE_NORMAL)) {
                super.setColorFilter(mNormalColor, PorterDuff.Mode.SRC_ATOP);
            } else {
                super.clearColorFilter();
            }
        }

        return super.onStateChange(states);
    }

    public void setNormalColor(int color) {
        mStateMap.put(STATE_NORMAL, STATE_NORMAL);
        mNormalColor = color;
        onStateChange(getState());
    }

    public void setNormalState(Drawable drawable, int color) {
        mStateMap.put(STATE_NORMAL, STATE_NORMAL);
        mNormalColor = color;
        addState(new int[]{}, drawable);
        onStateChange(getState());
    }

    public void setSecColor(int color) {
        mSecColor = color;
        onStateChange(getState());
    }

    @Override
    public boolean isStateful() {
        // Reported as stateful so state changes keep reaching onStateChange.
        return true;
    }

}
