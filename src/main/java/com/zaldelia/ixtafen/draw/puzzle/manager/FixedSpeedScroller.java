/*
 * Scroller that makes every scroll run for one configurable duration, whatever duration the caller
 * asks for.
 */
package com.zaldelia.ixtafen.draw.puzzle.manager;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class FixedSpeedScroller extends Scroller {
    /**
     * Scroll length in milliseconds, 1500 by default; a change applies only to scrolls started
     * afterwards.
     */
    private int mDuration = 1500;

    public FixedSpeedScroller(Context context) {
        super(context);
    }

    public FixedSpeedScroller(Context mContext, Interpolator interpolator) {
        super(mContext, interpolator);
    }

    public int getmDuration() {
        return this.mDuration;
    }

    public void setmDuration(int i) {
        this.mDuration = i;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The duration argument is dropped, so a request for 250 ms still takes mDuration.
        super.startScroll(startX, startY, dx, dy, this.mDuration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, this.mDuration);
    }
}
