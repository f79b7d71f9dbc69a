/*
 * Turns byte counts into a 0..1 fraction for onProgress, marking it finished when count equals
 * size or is -1. The tag and currentSize fields feed updateProgress and setTotalSize.
 */
package com.ixtafen.service.core;

abstract class ProgressListener {
    public Object tag = null;
    public long currentSize = 0;

    public abstract void onProgress(float progress, boolean finish);

    public void updateProgress(long count, long size) {
        notifyProgress(tag, count, size);
    }

    public void setTotalSize(long totalSize) {
        updateProgress(currentSize, totalSize);
    }

    public void notifyProgress(Object tag, long count, long size) {
        onProgress((float) count / size, count == size || count == -1);
    }

}
