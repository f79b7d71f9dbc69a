/*
 * Downloads two remote configuration files, a version config and a game argument config chosen by
 * a version string, into paths the caller picks. It reports each outcome through an
 * OnResultListener. Both methods build the same request on the shared Downloader and differ only
 * in the URL and the log tag. Neither returns a value, so the caller learns the result only
 * through the callback.
 */
package com.zaldelia.ixtafen.draw.puzzle.net;

import com.zaldelia.download.handler.Downloader;
import com.zaldelia.download.imp.DownloadListenerImp;
import com.zaldelia.ixtafen.draw.puzzle.MainApplication;
import com.zaldelia.ixtafen.draw.puzzle.listener.OnResultListener;
import com.zaldelia.utils.LogUtils;

public class GameResUtils {

    public static void checkResVersion(final String outPath, final OnResultListener<String> callback) {
        Downloader.with(MainApplication.CONTEXT)
                .url(NetConfig.INSTANCE.getVersionConfigUrl())
                .first(true)
                .outPath(outPath)
                .reload()
                .addSubscriber(new DownloadListenerImp() {
                    @Override
                    public void onDownloadComplete(String url, String localPath, Object data) {
                        super.onDownloadComplete(url, localPath, data);
                        // Success hands over the local file path reported by the downloader, not
                        // the file contents, so the caller must read and parse the file itself.
                        callback.onSuccess(localPath);
                    }

                    @Override
                    public void onDownloadErr(String url, String localPath, Throwable e, Object data) {
                        super.onDownloadErr(url, localPath, e, data);
                        // Failures are logged with the URL before the error is passed on unchanged
                        // to the callback.
                        LogUtils.err("checkResVersion ", url, e.getMessage());
                        callback.onError(e);
                    }
                }).push();
    }

    public static void downGameArgConfig(String version, final String outPath, final OnResultListener<String> callback) {
        Downloader.with(MainApplication.CONTEXT)
                .url(NetConfig.INSTANCE.getGameArgConfigUrl(version))
                .first(true)
                .outPath(outPath)
                .reload()
                .addSubscriber(new DownloadListenerImp() {
                    @Override
                    public void onDownloadComplete(String url, String localPath, Object data) {
                        super.onDownloadComplete(url, localPath, data);
                        callback.onSuccess(localPath);
                    }

                    @Override
                    public void onDownloadErr(String url, String localPath, Throwable e, Object data) {
                        super.onDownloadErr(url, localPath, e, data);
                        LogUtils.err("downGameArgConfig ", url, e.getMessage());
                        callback.onError(e);
                    }
                }).push();

    }
}
