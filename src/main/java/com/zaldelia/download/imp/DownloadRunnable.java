package com.zaldelia.download.imp;

/**
 * A download task that carries the key of its DownloadBean, so a rejected task can be traced back
 * to its key.
 */
public abstract class DownloadRunnable implements Runnable {
    /**
     * Fixed at construction; getKey returns it as given, null included.
     */
    private final String mKey;

    public DownloadRunnable(String key) {
        mKey = key;
    }

    public String getKey() {
        return mKey;
    }
}
