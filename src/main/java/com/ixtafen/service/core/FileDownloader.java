/*
 * Downloads files from http URLs into a folder under the app's private files directory, with an
 * optional cache check that can skip the network. A request from download() either completes at
 * once from a valid cached file or goes through startDownloadThread(), which pushes it onto a
 * stack shared by every instance. refQueuePool() then pops requests and hands them to a
 * single-worker executor, limited to threadMaxSize URLs in flight. Each DownloadTask reports
 * progress and its result to the per-call callback and the instance listener, then removes its URL
 * from the shared active list and calls refQueuePool() again. init() must run first so that
 * HOME_PATH points at a real folder.
 */
package com.ixtafen.service.core;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.ixtafen.lib.log.IxtafenLog;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Stack;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class FileDownloader {

    /**
     * Pending requests shared by all instances; it is popped last-in-first-out, so the newest
     * request is started first.
     */
    private static final Stack<Queue> queuePoolStack = new Stack<>();
    /**
     * With zero core threads, one maximum thread and an unbounded queue, tasks run one at a time
     * on a single worker that exits after one idle second; extra tasks wait in the executor's
     * queue.
     */
    private static final ExecutorService executorService = new ThreadPoolExecutor(
            0, 1,
            1L, TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(),
            new DownloadThreadFactory());
    private static String HOME_PATH = "";
    /**
     * URLs already handed to the executor, whether queued there or running, shared across
     * instances; its size is what threadMaxSize limits.
     */
    private static final List<String> downloadList = Collections.synchronizedList(new ArrayList<>());

    private CacheFactory mCacheFactory;
    private boolean canDownloadSyncLikeFile = false;
    private int threadMaxSize = 3;

    /**
     * Lets internal code report events unconditionally, because each call is dropped when no user
     * listener was given.
     */
    private final OnDownloadListener mOnDownloadListener = new ForwardingListener();

    private class ForwardingListener implements OnDownloadListener {

        @Override
        public void onComplete(FileInfo info, Result result) {
            if (uOnDownloadListener != null) {
                uOnDownloadListener.onComplete(info, result);
            }
        }

        @Override
        public void onDownloading(FileInfo info, float progress) {
            if (uOnDownloadListener != null) {
                uOnDownloadListener.onDownloading(info, progress);
            }
        }
    }

    private boolean isStop = false;

    @Nullable
    private final OnDownloadListener uOnDownloadListener;

    public FileDownloader() {
        this(null);
    }

    public FileDownloader(@Nullable OnDownloadListener onDownloadListener) {
        uOnDownloadListener = onDownloadListener;
    }

    public static boolean exists(String url) {
        return getFile(url).exists();
    }

    public static File getFile(String url) {
        // Despite the method name, this is usually the last path segment of the URL, not a hash.
        String fileName = getUrlMd5(url);
        String suffix = FileDownloader.getPrefix(url);
        // HOME_PATH ends with a separator from init(), so plain concatenation gives a file
        // directly inside the folder.
        return new File(HOME_PATH + fileName + "." + suffix);
    }

    public static File getFileByHash(String hash, String suffix) {
        return new File(HOME_PATH + hash + suffix);
    }

    private File getPath(String url) {
        return mCacheFactory != null ? mCacheFactory.onGetPath(url) : FileDownloader.getFile(url);
    }

    public static String getHomePath() {
        return HOME_PATH;
    }

    @Nullable
    public static String getUrlMd5(String url) {
        try {
            int start_index = url.lastIndexOf("/");
            int end_index1 = url.indexOf("?");
            int end_index2 = url.indexOf("\\");
            int end_index3 = url.lastIndexOf(".");
            if (end_index3 > 0) {
                if (start_index > 0) {
                    return url.substring(start_index + 1, end_index3);
                } else if (end_index2 > 0) {
                    return url.substring(end_index2 + 1, end_index3);
                }
            } else {
                if (end_index1 > 0) {
                    if (start_index > 0) {
                        return url.substring(start_index + 1, end_index1);
                    } else if (end_index2 > 0) {
                        return url.substring(end_index2 + 1, end_index1);
                    }
                } else {
                    if (start_index > 0) {
                        return url.substring(start_index + 1);
                    } else if (end_index2 > 0) {
                        return url.substring(end_index2 + 1);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Also reached when no branch returns, for example a URL with no dot and no slash or
        // backslash after index zero.
        return Md5Util.md5(url);
    }

    public static String getPrefix(@Nullable String url) {
        if (url == null || url.isEmpty()) return null;
        int start_index = url.lastIndexOf(".");
        // The pre-increment moves start_index past the dot; a trailing dot gives null.
        if (start_index == -1 || url.length() <= ++start_index) return null;
        String prefix = url.substring(start_index);
        if (prefix.contains("/")) return null;
        if (prefix.contains("?")) {
            // For "x.png?v=1" the query is cut off, giving "png" without the dot.
            return prefix.substring(0, prefix.indexOf("?"));
        }
        return prefix;
    }

    public static void init(@NonNull Context context) {
        // Only the first call sets the path, so later calls with another Context change nothing.
        if (HOME_PATH.isEmpty()) {
            HOME_PATH = context.getFilesDir().getPath() + File.separator + "ixtafenAd" + File.separator;
            FileUtil.createFolder(FileDownloader.HOME_PATH);
            IxtafenLog.i(HOME_PATH);
        }
    }

    private FileInfo getFileInfo(String url, String absolutePath) {
        FileInfo fileInfo = new FileInfo();
        fileInfo.url = url;
        fileInfo.path = absolutePath;
        return fileInfo;
    }

    public void download(String url) {
        download(url, null);
    }

    public void download(String url, @Nullable OnDownloadCallback onDownloadCallback) {
        // Clears a previous stop() so that this instance dispatches requests again.
        isStop = false;
        // A URL starting with "https" also passes this check.
        if (url == null || !url.startsWith("http")) {
            onError(url, "非法url:" + url, onDownloadCallback);
            return;
        }
        File file = getPath(url);
        // With no cache factory an existing file is ignored and downloaded again.
        if (mCacheFactory != null && file.exists()) {
            // An expired file is downloaded again to the same path; if that download fails,
            // DownloadTask still reports COMPLETE because the old file is there.
            if (mCacheFactory.onInvalid(url, file)) {
                IxtafenLog.logLibInfo("IxtafenService", "缓存文件超时,重新下载:" + file.getName());
                startDownloadThread(url, file.getAbsolutePath(), onDownloadCallback);
            } else {
                IxtafenLog.logLibInfo("IxtafenService", "缓存文件有效:" + file.getName());
                onComplete(url, file.getAbsolutePath(), onDownloadCallback);
            }
            return;
        }
        if (mCacheFactory == null) {
            IxtafenLog.logLibInfo("IxtafenService", "未开启文件缓存,重新下载:" + file.getName());
        } else {
            IxtafenLog.logLibInfo("IxtafenService", "缓存文件不存在,重新下载:" + file.getName());
        }
        startDownloadThread(url, file.getAbsolutePath(), onDownloadCallback);
    }

    private void onComplete(String url, String path, @Nullable OnDownloadCallback onDownloadCallback) {
        FileInfo result1 = getFileInfo(url, path);
        Result result2 = new Result(State.COMPLETE);
        mOnDownloadListener.onComplete(result1, result2);
        if (onDownloadCallback != null) {
            onDownloadCallback.onDownload(result1, result2);
        }
    }

    private void onError(String url, String msg, @Nullable OnDownloadCallback onDownloadCallback) {
        FileInfo result1 = getFileInfo(url, null);
        Result result2 = new Result(State.ERROR, new Error(msg));
        // The listener gets a fresh FileInfo with a null path, while the callback gets result1.
        mOnDownloadListener.onComplete(getFileInfo(url, null), result2);
        if (onDownloadCallback != null) {
            onDownloadCallback.onDownload(result1, result2);
        }
    }

    public void setCacheFactory(CacheFactory cacheFactory) {
        mCacheFactory = cacheFactory;
    }

    public void setCanDownloadSyncLikeFile(boolean canDownloadSyncLikeFile) {
        this.canDownloadSyncLikeFile = canDownloadSyncLikeFile;
        if (canDownloadSyncLikeFile) {
            // Turning the flag off later leaves the size at 1 until setThreadMaxSize() is called.
            setThreadMaxSize(1);
        }
    }

    public void setThreadMaxSize(int threadMaxSize) {
        this.threadMaxSize = threadMaxSize;
    }

    /**
     * Locks both this instance and the shared stack, since several instances may queue work at
     * once.
     */
    public synchronized void startDownloadThread(String url, String path, @Nullable OnDownloadCallback onDownloadCallback) {

        synchronized (queuePoolStack) {
            // drop any pending request for the same url so only the latest one remains queued
            for (int i = queuePoolStack.size() - 1; i >= 0; i--) {
                Queue queue = queuePoolStack.get(i);
                if (queue.url.equals(url)) {
                    // This also removes requests queued by other instances, whose callbacks then
                    // never run.
                    queuePoolStack.remove(queue);
                }
            }
            Queue queue = new Queue(url, path, onDownloadCallback);
            // The owner decides which instance's listener, stop flag and limits the task uses when
            // it runs.
            queue.owner = this;
            queuePoolStack.push(queue);
            refQueuePool();
        }
    }

    /**
     * Recursion starts requests until the stack is empty or threadMaxSize urls are active. If the
     * popped url is already active and canDownloadSyncLikeFile is false, that request is put back
     * and this pass stops.
     */
    private synchronized void refQueuePool() {
        // A stopped instance dispatches nothing, even requests other instances queued.
        if (isStop) return;
        synchronized (queuePoolStack) {
            // The limit and flags read here are those of the instance running this pass, not of
            // the request's owner.
            if (queuePoolStack.isEmpty() || downloadList.size() >= threadMaxSize) return;
            Queue queue = queuePoolStack.pop();
            String url = queue.url;
            if (canDownloadSyncLikeFile || !downloadList.contains(url)) {
                downloadList.add(url);
                // The inner-class instance is created on the request's owner, not on the instance
                // doing the dispatch.
                executorService.execute(queue.owner.new DownloadTask(queue));
                refQueuePool();
            } else {
                // Put back so the request runs after the active download of the same URL ends;
                // requests beneath it wait for a later pass.
                queuePoolStack.push(queue);
            }
        }
    }

    private class DownloadTask implements Runnable {
        private final Queue queue;

        DownloadTask(Queue queue) {
            this.queue = queue;
        }

        @Override
        public void run() {
            // Runs on the executor's worker thread, so every callback and listener call below
            // happens there.
            OnDownloadCallback onDownloadCallback = queue.callback;
            String url = queue.url;
            FileInfo result1 = getFileInfo(url, queue.path);

            ProgressListener progressListener = new ProgressListener() {
                @Override
                public void onProgress(float progress, boolean isDone) {
                    // Only intermediate progress is reported here; the final result is sent once
                    // after the download returns.
                    if (onDownloadCallback != null && !isDone) {
                        FileInfo result3 = getFileInfo(queue.url, queue.path);

                        onDownloadCallback.onDownload(result3, new Result(State.DOWNLOADING, progress));
                        mOnDownloadListener.onDownloading(result3, progress);
                    }
                }
            };
            if (isStop) {
                // Frees the URL's slot without any callback and without starting another queued
                // request.
                downloadList.remove(url);
                return;
            }

            Result result2;
            if (NetworkHelper.download(url, queue.path, progressListener)) {
                result2 = new Result(State.COMPLETE);
                IxtafenLog.i("下载文件成功:" + queue.url);
            } else {
                File file = new File(queue.path);
                // A failed download still counts as complete when a file already exists at the
                // path, such as an expired cache file.
                if (file.exists()) {
                    result2 = new Result(State.COMPLETE);
                    IxtafenLog.i("下载文件失败，复用缓存文件:" + queue.url);
                } else {
                    result2 = new Result(State.ERROR, new Error("下载失败:" + queue.url));
                    IxtafenLog.i("下载文件失败:" + queue.url);
                }
            }
            if (onDownloadCallback != null) {
                onDownloadCallback.onDownload(result1, result2);
            }
            mOnDownloadListener.onComplete(result1, result2);

            // Must come before refQueuePool(), or this URL would still count toward threadMaxSize
            // and block its own queued repeats.
            downloadList.remove(url);
            refQueuePool();
        }
    }

    public void stop() {
        isStop = true;
    }


    @Retention(RetentionPolicy.SOURCE)
    public @interface State {
        int ERROR = -1;
        int WAITING = 0;
        int DOWNLOADING = 1;
        int COMPLETE = 2;
    }

    public static class Result {
        public int state;
        /**
         * Set only by the DOWNLOADING constructor; it stays 0 in COMPLETE and ERROR results.
         */
        public float progress;
        @Nullable
        public Error error;

        public Result(int state) {
            this.state = state;
        }

        public Result(int state, float progress) {
            this.state = state;
            this.progress = progress;
        }

        public Result(int state, @Nullable Error error) {
            this.state = state;
            this.error = error;
        }
    }

    public static class Error {
        @Nullable
        public String msg;
        @Nullable
        public Exception exception;

        public Error(@Nullable String msg) {
            this.msg = msg;
        }

        public Error(@Nullable String msg, @Nullable Exception exception) {
            this.msg = msg;
            this.exception = exception;
        }
    }

    public static class FileInfo {
        public String url;
        public String path;
    }

    public abstract static class OnDownloadCallback {
        /**
         * Called on the download worker for progress and results, but on the caller's thread for a
         * rejected URL or a valid cached file.
         */
        @WorkerThread
        public abstract void onDownload(@NonNull FileInfo fileInfo, @NonNull Result result);
    }

    public interface OnDownloadListener {
        @WorkerThread
        void onComplete(@NonNull FileInfo fileInfo, @NonNull Result result);

        @WorkerThread
        void onDownloading(@NonNull FileInfo fileInfo, float progress);
    }

    private static class DownloadThreadFactory implements ThreadFactory {
        AtomicInteger threadCounter = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable task) {
            Thread thread = new Thread(task);
            // Counter starts at 1, giving names like "IxtafenAd-01". Numbers above 99 simply
            // widen.
            thread.setName(String.format(Locale.getDefault(), "IxtafenAd-%02d", threadCounter.getAndIncrement()));
            return thread;
        }
    }

    public static class Queue {
        public String url;
        public String path;
        @Nullable
        public OnDownloadCallback callback;
        /**
         * Set by startDownloadThread() rather than the constructor, so a Queue built elsewhere has
         * a null owner.
         */
        private FileDownloader owner;

        public Queue(String url, String path, @Nullable OnDownloadCallback callback) {
            this.url = url;
            this.path = path;
            this.callback = callback;
        }
    }

    public interface CacheFactory {
        @NonNull
        File onGetPath(@NonNull String url);

        /**
         * Called only for a file that exists; returning true makes download() fetch the URL again.
         */
        boolean onInvalid(@NonNull String url, @NonNull File file);
    }

    public static class DefCacheFactory implements CacheFactory {

        /**
         * Maximum age in milliseconds, compared with the file's last-modified time in onInvalid().
         */
        private long configCacheTime = 460800000L;

        @Override
        public File onGetPath(String url) {
            return CachePaths.getCacheFile(this, url);
        }

        @Override
        public boolean onInvalid(@NonNull String url, @NonNull File file) {
            // The file is expired once the milliseconds since it was last written exceed
            // configCacheTime.
            return System.currentTimeMillis() - file.lastModified() > configCacheTime;
        }
    }
}
