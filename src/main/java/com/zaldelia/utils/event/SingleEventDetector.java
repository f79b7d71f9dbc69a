/*
 * No-op adapter for OnSingleEventListener. Each callback returns false, so
 * SingleDispatchEvent.onTouch returns false unless a subclass overrides that callback.
 */
package com.zaldelia.utils.event;

public class SingleEventDetector implements SingleDispatchEvent.OnSingleEventListener {
    @Override
    public boolean onSingleMove(float x, float y) {
        return false;
    }

    @Override
    public boolean onSingleBegin(float x, float y) {
        return false;
    }

    @Override
    public boolean onSingleEnd(float x, float y) {
        return false;
    }

    @Override
    public boolean onScaleAndMove(float deltaX, float deltaY, float scale, float centerX, float centerY) {
        return false;
    }
}
