/*
 * No-op adapter for OnFullEventListener. Every callback returns false, so a subclass overrides
 * only the events it needs; FullDispatchEvent ignores the return values.
 */
package com.zaldelia.utils.event;

public class FullEventDetector implements FullDispatchEvent.OnFullEventListener {
    @Override
    public boolean onSingleMove(float scale, float x, float y) {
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
    public boolean onScaleAndMove(float scale, float x, float y) {
        return false;
    }
}
