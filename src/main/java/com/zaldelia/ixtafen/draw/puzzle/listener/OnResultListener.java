/*
 * Callback contract that reports either a typed result or a failure.
 */
package com.zaldelia.ixtafen.draw.puzzle.listener;

public interface OnResultListener<T> {
    void onSuccess(T t);
    void onError(Throwable e);
}
