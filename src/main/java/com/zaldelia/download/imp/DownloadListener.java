/*
 * Callbacks for one download's lifecycle; each carries a key or URL, in most cases a save path,
 * and the opaque flag object the caller attached.
 */
package com.zaldelia.download.imp;

public interface DownloadListener
{
    void onProgressChange(String key, int progress, Object flag);

    void onDownloadComplete(String key, String path, Object flag);

    void onDownloadErr(String key, String path, Throwable ex, Object flag);

    void onDownloadDoneOnThread(String key, String path, Object flag);

    void onNetChange(String url, String path, Object flag);

    void onDownloadPause(String url, String path, Object flag);
}
