/*
 * Fluent builder for a single download. with(context) gets the shared DownloadHandler and a new
 * DownloadBean, each setter fills the bean and returns this, and push submits the bean. pause
 * submits the same bean flagged as paused. The static onPause pauses every task queued under a
 * context, and the pool-size and read/write buffer settings pass through to DownloadPool.
 */
package com.zaldelia.download.handler;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.zaldelia.download.imp.DownloadListener;
import com.zaldelia.download.model.DownloadBean;

/**
 * 下载工具类对外封装
 */

public class Downloader {

    @SuppressLint("StaticFieldLeak")
    private static DownloadHandler mDownloadHandler;
    private DownloadBean downloadBean;

    private Downloader(Context context) {
        // getInstance also records this context's hashCode, so tasks pushed after this call are
        // filed under it for onPause.
        mDownloadHandler = DownloadHandler.getInstance(context);
        downloadBean = new DownloadBean();
    }

    /**
     * 暂停该 context 添加的下载任务
     */
    public static void onPause(final Context context) {
        if (mDownloadHandler != null) {
            mDownloadHandler.pause(context);
        }
    }

    /**
     * 设置同时下载最大数
     *
     * @param poolCount 同时下载最大数
     */
    public static void setMaxPoolCount(int poolCount) {
        DownloadHandler.setMaxPoolCount(poolCount);
    }

    public static void setRWByteSize(int RWByteSize) {
        DownloadHandler.setRWByteSize(RWByteSize);
    }

    public static Downloader with(Context context) {
        return new Downloader(context);
    }

    /**
     * 添加一个下载数据的监听
     */
    public Downloader addSubscriber(DownloadListener listener) {
        downloadBean.setListener(listener);
        return this;
    }

    /**
     * 设置任务是否移至首部（与 first 相同）
     */
    public Downloader end(boolean moveFirst) {
        downloadBean.setMoveFirst(moveFirst);
        return this;
    }

    /**
     * 设置任务是否移至首部
     */
    public Downloader first(boolean moveFirst) {
        downloadBean.setMoveFirst(moveFirst);
        return this;
    }

    /**
     * @param flag 为该任务设置的标签
     */
    public Downloader flag(Object flag) {
        downloadBean.setFlag(flag);
        return this;
    }

    /**
     * 将该任务标记为单独任务
     */
    public Downloader isAlone() {
        downloadBean.setAlone(true);
        return this;
    }

    /**
     * 设置任务优先级
     */
    public Downloader level(DownloadBean.LEVEL level) {
        downloadBean.setLevel(level);
        return this;
    }

    /**
     * 设置该下载的网络环境条件
     */
    public Downloader net(DownloadBean.NET_TYPE type) {
        downloadBean.setNetType(type);
        return this;
    }

    /**
     * 自定义资源保存的路径
     */
    public Downloader outPath(String path) {
        downloadBean.setSavePath(path);
        return this;
    }

    /**
     * 暂停
     */
    public void pause() {
        // With no URL nothing is submitted. Otherwise the bean goes to the pool with its pause
        // flag set, which keeps its key out of the per-context list.
        if (!TextUtils.isEmpty(downloadBean.getDownloadUrl())) {
            downloadBean.setPause(true);
            mDownloadHandler.addDownload(downloadBean);
        }
    }

    /**
     * 执行下载任务
     */
    public void push() {
        // Unlike pause, push does not check for a URL before submitting.
        mDownloadHandler.addDownload(downloadBean);
    }

    public Downloader reload() {
        downloadBean.setReload(true);
        return this;
    }

    /**
     * 添加下载资源的Url
     */
    public Downloader url(String url) {
        downloadBean.setDownloadUrl(url);
        return this;
    }

}
