/*
 * A listener whose every callback returns false, so subclasses can override only the gestures they
 * need. Used alone, it makes DispatchEventControl.onTouch return false for every event.
 */
package com.zaldelia.utils.event;

public class DispatchEventDetector implements DispatchEventControl.OnDispatchEventListener {
    @Override
    public boolean onSingleBegin(float x, float y) {
        return false;
    }

    @Override
    public boolean onSingleEnd(float x, float y) {
        return false;
    }

    @Override
    public boolean onSingleMove(float allScale, float processOffsetX, float processOffsetY) {
        return false;
    }

    @Override
    public boolean onScaleAndMove(float processScale, float processOffsetX, float processOffsetY) {
        return false;
    }
}
