/*
 * Manages HTTP file downloads in two modes: queued beans, kept in an ordered key queue and run on
 * a bounded thread pool, and alone beans, each run on its own new thread. Each worker streams into
 * a file with a .dl suffix, resumes a partial file with a Range request, renames it on completion,
 * and reports progress and its outcome as Messages to a Handler on the main looper. That handler
 * calls the bean's listener, drops the key and starts the next queued key. A worker keeps writing
 * only while its key is still in the running list or thread map, so pausing means removing that
 * key. When the queued map empties, a timer shuts the pool down after an idle delay and tells the
 * pool listener once.
 */
package com.zaldelia.download.handler;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.zaldelia.download.imp.DownloadExecutor;
import com.zaldelia.download.imp.DownloadFuture;
import com.zaldelia.download.imp.DownloadListener;
import com.zaldelia.download.imp.DownloadRunnable;
import com.zaldelia.download.model.DownloadBean;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Worker threads only read the bookkeeping collections; writes come from addTask callers, the
 * main-thread handler, and the timer thread, which clears the queued map on shutdown.
 */
public class DownloadPool {
    /**
     * Keep-alive for pool threads above the core size, passed to the executor in seconds.
     */
    private static final long ALIVE_TIME_SECONDS = 300L;
    /**
     * Used both as the executor's core size and as the capacity of its work queue.
     */
    private static final int CODE_POOL_SIZE = 1;
    // 自动回收资源时间
    private static final long ALIVE_SERVER_TIME = 90000L;
    // 最大线程池个数
    private static final int DEFAULT_MAX_POOL_NUM = 4;
    /**
     * Suffix of the partial file a worker writes to; it is removed by renaming once the byte count
     * matches the content length, so an existing plain save path means the download is done.
     */
    private static final String FILE_FLAG = ".dl";
    /**
     * Bundle keys for the payload built by createMessage: the bean key, the progress percent and
     * an optional Throwable.
     */
    private static final String KEY_NAME = "key_name";
    /**
     * Message what codes; HANDLER_THROWABLE (-1) also serves as the progress value of error and
     * network-change messages.
     */
    private static final int HANDLER_PROGRESS = 0;
    private static final int HANDLER_COMPLETE = 1;
    private static final int HANDLER_NET_CHANGE = 2;
    private static final int HANDLER_THROWABLE = -1;
    private static final String KEY_PROGRESS = "key_progress";
    private static final String KEY_THROWABLE = "key_throwable";
    // 文件存在 -- 若存在回调完成
    private static final int HANDLER_FILE_EXISTS = 3;
    /**
     * Sent when a worker finds its key gone from the running list or thread map, meaning the bean
     * was paused.
     */
    private static final int HANDLER_PAUSE = 4;
    /**
     * Static, so it is shared by every pool; it caps running queued keys in submitDownload and
     * sets the executor maximum whenever initExecutor runs.
     */
    private static int mMaxPoolCount = DEFAULT_MAX_POOL_NUM;
    /**
     * Buffer size in bytes for reads and writes, read fresh by each writeToFile call.
     */
    private static int mRwByteSize = 512;

    /**
     * Beans started outside the queue, keyed by bean key; they bypass the executor and the
     * concurrency cap.
     */
    private final Map<String, DownloadBean> mAloneDownloadMap = new Hashtable<>();
    /**
     * Maps key to worker thread for alone beans; a worker keeps writing only while its key is
     * still present here.
     */
    private final Map<String, Thread> mAloneDownloadingTask = Collections.synchronizedMap(new Hashtable<String, Thread>());

    /**
     * Queued beans by key, including ones already running; when this map becomes empty, checkTask
     * arms the idle shutdown timer.
     */
    private final Map<String, DownloadBean> mDownloadMap = new Hashtable<>();
    // 等待下载数组
    private final List<String> mDownloadQueue = new LinkedList<>();
    /**
     * Keys already handed to the executor; removing a key here makes its worker stop with a pause
     * message after its current chunk.
     */
    private final List<String> mDownloadingTask = Collections.synchronizedList(new LinkedList<String>());
    /**
     * Cleared after onDownloadEnd fires, so the end callback is delivered at most once per
     * listener that is set.
     */
    private DownloadPoolListener mEndListener;
    /**
     * Replaced by initExecutor whenever submitTask finds it shut down.
     */
    private ThreadPoolExecutor mExecutor;
    private final Context mContext;
    private Timer mTimer;
    /**
     * Runs on the main looper, so listener callbacks routed through it reach the main thread.
     */
    private final Handler mHandler;
    /**
     * Pending idle shutdown; stopTimerTask cancels it when a new queued bean arrives.
     */
    private TimerTask mTimerTask;

    /**
     * http.maxConnections is the standard property limiting kept-alive HttpURLConnection
     * connections per destination; the new count reaches the executor only when it is next
     * created, though the running-key cap uses it at once.
     */
    protected static void setMaxPoolCount(int maxCount) {
        System.setProperty("http.maxConnections", String.valueOf(maxCount));
        mMaxPoolCount = maxCount;
    }

    protected static void setRWByteSize(int byteSize) {
        mRwByteSize = byteSize;
    }

    /**
     * Keeps the application context for network checks, then creates the timer, the main-thread
     * handler and the first executor, so tasks can be accepted at once.
     */
    DownloadPool(Context context) {
        mContext = context.getApplicationContext();
        mTimer = new Timer();
        mHandler = new Handler(Looper.getMainLooper(), new DownloadMessageCallback());
        initExecutor();
    }

    /**
     * Marks each known bean as paused and feeds it back through addTask; keys with no queued or
     * alone bean are skipped.
     */
    public void pause(List<String> list) {
        DownloadBean bean;
        for (String key : list) {
            bean = mDownloadMap.get(key);
            if (bean == null) {
                bean = mAloneDownloadMap.get(key);
            }
            if (bean != null) {
                bean.setPause(true);
                addTask(bean);
            }
        }
    }

    /**
     * Central entry for both starting and pausing, chosen first by bean.isPause() and then by
     * bean.isAlone().
     */
    public void addTask(DownloadBean bean) {
        if (bean.isPause()) {
            // An alone pause drops the key from both maps before interrupting, so the worker's
            // later pause message finds no bean in the handler and the pause callback fires only
            // once, from here.
            if (bean.isAlone() && mAloneDownloadMap.containsKey(bean.getKey())) {
                mAloneDownloadMap.remove(bean.getKey());
                Thread thread = mAloneDownloadingTask.remove(bean.getKey());
                if (thread != null && thread.isAlive() && !thread.isInterrupted()) {
                    thread.interrupt();
                }
                if (bean.getListener() != null) {
                    bean.getListener().onDownloadPause(bean.getDownloadUrl(), bean.getSavePath(), bean.getFlag());
                }
            } else {
                // A running queued key is removed only from the running list and the queue; its
                // bean stays in mDownloadMap until the worker's pause message reaches the handler.
                // A key that is not running is dropped from all queued collections at once, with
                // no callback.
                if (mDownloadingTask.remove(bean.getKey())) {
                    mDownloadQueue.remove(bean.getKey());
                } else {
                    removeKey(bean.getKey());
                }
            }
        } else {
            if (bean.isAlone()) {
                // 删除原来的文件
                if (bean.isReload()) {
                    deleteFile(bean);
                }
                // Drops the key from the queued collections first, so a bean moved to alone mode
                // is not also downloaded by the pool; this also refills free pool slots and may
                // arm the idle timer.
                downloadNext(bean.getKey());
                pushAloneDownload(bean);
            } else {
                // pushDownload returns false when the final file already exists and completion has
                // been reported, in which case nothing is queued.
                if (pushDownload(bean)) {
                    sortQueue(bean);
                    submitDownload();
                }
            }
        }
    }

    /**
     * Called after a queued key finishes: the removal frees a running slot before submitDownload,
     * and checkTask then arms the shutdown timer if nothing queued remains.
     */
    private void downloadNext(String key) {
        removeKey(key);
        // 开始下一个下载
        submitDownload();
        // 检查停止
        checkTask();
    }

    /**
     * Removes both the partial file and the finished file so a reload starts from zero bytes.
     */
    private boolean deleteFile(DownloadBean value) {
        new File(value.getSavePath() + FILE_FLAG).delete();
        new File(value.getSavePath()).delete();
        return true;
    }

    /**
     * 排列顺序 优先级 -> isMoveFirst -> 空
     */
    private void sortQueue(DownloadBean value) {
        // 先删除集合中-重复的地址
        mDownloadQueue.remove(value.getKey());
        // Index where the key is inserted. For a queue [h1, l1, l2], where l marks LOW beans: HIGH
        // without moveFirst, or non-HIGH with moveFirst, stops counting at l1, giving index 1 and
        // [h1, x, l1, l2]; HIGH with moveFirst keeps index 0, the front; any other case gets size
        // - 1 = 2, giving [h1, l1, x, l2]. Keys with no bean are counted as passed over.
        int index = 0;
        if (value.getLevel() == DownloadBean.LEVEL.HIGH) {
            if (!value.isMoveFirst()) {
                for (String key : mDownloadQueue) {
                    DownloadBean child = mDownloadMap.get(key);
                    if (child != null && child.getLevel() == DownloadBean.LEVEL.LOW) {
                        break;
                    }
                    index++;
                }
            }
        } else {
            if (value.isMoveFirst()) {
                for (String key : mDownloadQueue) {
                    DownloadBean child = mDownloadMap.get(key);
                    if (child != null && child.getLevel() == DownloadBean.LEVEL.LOW) {
                        break;
                    }
                    index++;
                }
            } else {
                // An empty queue leaves index 0, which avoids size - 1 = -1.
                if (mDownloadQueue.size() > 0) {
                    index = mDownloadQueue.size() - 1;
                }
            }
        }
        mDownloadQueue.add(index, value.getKey());
    }

    /**
     * 销毁
     */
    private void destroy() {
        // Runs on the timer thread when fired from checkTask; afterwards mTimer is null, so
        // checkTask can no longer arm a shutdown, while submitTask rebuilds the executor on
        // demand.
        stop();
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * 停止
     */
    private void stop() {
        // shutdownNow interrupts running workers and drops waiting ones; clearing mDownloadMap
        // means their later messages find no queued bean.
        if (!mExecutor.isShutdown()) {
            mExecutor.shutdownNow();
        }
        mDownloadMap.clear();
    }

    /**
     * 判断任务是否可停止
     */
    private void checkTask() {
        // Arms a one-shot task that fires 90000 ms (90 s) after the queued map empties; any
        // earlier pending task is cancelled first, so only one is armed at a time.
        if (mDownloadMap.size() == 0) {
            if (mTimerTask != null) {
                mTimerTask.cancel();
                mTimerTask = null;
            }
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    destroy();
                    cancel();
                    onEndCall();
                }
            };
            if (mTimer != null) {
                mTimer.schedule(mTimerTask, ALIVE_SERVER_TIME);
            }
        }
    }

    /**
     * Fires onDownloadEnd and clears the listener, so a later idle shutdown reports nothing until
     * a new listener is set.
     */
    private synchronized void onEndCall() {
        if (mEndListener != null) {
            mEndListener.onDownloadEnd();
            mEndListener = null;
        }
    }

    /**
     * Wraps the runnable in a plain new thread for an alone download; the caller starts it and
     * records it in mAloneDownloadingTask.
     */
    private Thread getThread(Runnable runnable) {
        return new Thread(new Runnable() {
            @Override
            public void run() {
                runnable.run();
            }
        });
    }

    /**
     * Worker body for a download: it checks the network, prepares the directory, then delegates to
     * downloadFile and posts whatever Message comes back to the main-thread handler.
     */
    private DownloadRunnable getTask(final DownloadBean bean) {
        return new DownloadRunnable(bean.getKey()) {
            @Override
            public void run() {
                // 自动检查网络, 当需要WIFI时返回
                if (DownloadBean.NET_TYPE.NETWORK_TYPE_WIFI.equals(bean.getNetType()) &&
                        !DownloadBean.NET_TYPE.NETWORK_TYPE_WIFI.equals(DownloadBean.getNetworkType(mContext))) {
                    // HANDLER_NET_CHANGE makes the handler report onNetChange and release the key.
                    sendMessage(HANDLER_NET_CHANGE, bean.getKey(), HANDLER_THROWABLE, null);
                    return;
                }

                File parentFile = new File(bean.getSavePath());
                parentFile = new File(parentFile.getParent());
                if (parentFile.exists() && (!parentFile.isDirectory() || !parentFile.delete()) || parentFile.mkdirs()) {
                    // For a reload, any earlier partial and final file is removed before the
                    // partial file is opened.
                    if (bean.isReload()) {
                        if (!deleteFile(bean)) {
                            sendMessage(HANDLER_THROWABLE, bean.getKey(), HANDLER_THROWABLE, new Throwable("delete old file fail!!"));
                            return;
                        }
                    }
                    // Writes to the save path plus .dl, so the final path appears only once the
                    // byte count is complete.
                    File targetFile = new File(bean.getSavePath() + FILE_FLAG);
                    Message msg = downloadFile(bean.getKey(), bean.isAlone(), bean.getNetType(), bean.getDownloadUrl(), targetFile);
                    mHandler.sendMessage(msg);
                } else {
                    sendMessage(HANDLER_THROWABLE, bean.getKey(), HANDLER_THROWABLE, new Throwable("parentPath mkdirs fail!!"));
                }
            }
        };
    }

    /**
     * Returns the result Message rather than posting it, and the caller posts it; each path ends
     * in a single terminal what code: complete, error, pause or network change.
     */
    private Message downloadFile(String code, boolean isAlone, DownloadBean.NET_TYPE netType, String downloadUrl, File targetFile) {
        Message msg;
        InputStream inputStream;
        HttpURLConnection huc = null;
        try {
            URL url = new URL(downloadUrl);
            huc = (HttpURLConnection) url.openConnection();
            huc.setConnectTimeout(8000);
            huc.setRequestMethod("GET");
            // Stays -1 when the response code cannot be read, which then takes the non-200 error
            // path.
            int responseCode = -1;
            try {
                responseCode = huc.getResponseCode();
            } catch (Exception e) {
                // 获取失败时保持 -1
            }
            if (responseCode == HttpURLConnection.HTTP_OK) {
                // A length of zero or -1 (unknown) cannot be resumed or checked, so it is reported
                // as an error.
                int totalLength = huc.getContentLength();
                if (totalLength > 0) {
                    // Bytes already on disk; this becomes the starting count passed to
                    // writeToFile.
                    long fClip = 0;
                    if (targetFile.exists()) {
                        fClip = targetFile.length();
                        // An empty or oversized partial file is discarded and the download
                        // restarts on the current 200 response.
                        if (fClip == 0 || fClip > totalLength) {
                            if (targetFile.delete()) {
                                if (!targetFile.createNewFile()) {
                                    msg = createMessage(HANDLER_THROWABLE, code, HANDLER_THROWABLE, new Throwable("createNewFile or delete fail!!"));
                                    return msg;
                                }
                                fClip = 0;
                                inputStream = huc.getInputStream();
                            } else {
                                msg = createMessage(HANDLER_THROWABLE, code, HANDLER_THROWABLE, new Throwable("createNewFile or delete fail!!"));
                                return msg;
                            }
                        } else if (fClip == totalLength) {
                            String originPath = targetFile.getAbsolutePath();
                            if (targetFile.renameTo(new File(originPath.substring(0, originPath.length() - FILE_FLAG.length())))) {
                                doOnThreadMethod(code);
                                msg = createMessage(HANDLER_COMPLETE, code, 100, null);
                            } else {
                                msg = createMessage(HANDLER_THROWABLE, code, HANDLER_THROWABLE, new Throwable("renameTo fail!!"));
                            }
                            return msg;
                        } else {
                            // Resume case: with 400 of 1000 bytes on disk, a new connection asks
                            // for bytes=400-1000 and only a 206 reply is accepted, so the new
                            // bytes are appended to the existing partial file.
                            huc.disconnect();
                            // 重新连接 -- 数据不完整
                            huc = (HttpURLConnection) url.openConnection();
                            huc.setConnectTimeout(8000);
                            huc.setRequestMethod("GET");
                            // 设置范围，格式为Range：bytes x-y;
                            huc.setRequestProperty("Range", "bytes=" + fClip + "-" + totalLength);
                            inputStream = huc.getInputStream();
                            if (huc.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                                msg = createMessage(HANDLER_THROWABLE, code, HANDLER_THROWABLE,
                                        new Throwable("206 -> code:" + huc.getResponseCode() + ",Response fail!!" + huc.getResponseMessage()));
                                return msg;
                            }
                        }
                    } else {
                        if (!targetFile.createNewFile()) {
                            msg = createMessage(HANDLER_THROWABLE, code, HANDLER_THROWABLE, new Throwable("createNewFile fail!!"));
                            return msg;
                        }
                        inputStream = huc.getInputStream();
                    }
                    // Checked after connecting and before writing: if the key was removed during
                    // the connect, the worker reports a pause instead of writing.
                    if (isAlone) {
                        synchronized (mAloneDownloadingTask) {
                            if (!mAloneDownloadingTask.containsKey(code)) {
                                msg = createMessage(HANDLER_PAUSE, code, -1, new Throwable("download pause!!"));
                                return msg;
                            }
                        }
                    } else {
                        synchronized (mDownloadingTask) {
                            if (!mDownloadingTask.contains(code)) {
                                msg = createMessage(HANDLER_PAUSE, code, -1, new Throwable("download pause!!"));
                                return msg;
                            }
                        }
                    }
                    // fClip is passed as the starting total, so progress and the length check
                    // include the bytes already on disk.
                    msg = writeToFile(code, isAlone, netType, inputStream, fClip, totalLength, targetFile);
                } else {
                    msg = createMessage(HANDLER_THROWABLE, code, HANDLER_THROWABLE, new Throwable("Response false data err!"));
                }
            } else {
                msg = createMessage(HANDLER_THROWABLE, code, HANDLER_THROWABLE, new Throwable("200 -> code:" + responseCode + ",Response fail!!" + huc.getResponseMessage()));
            }
        } catch (Exception e) {
            // Any exception, such as a bad URL or a timeout, becomes an error message; finally
            // disconnects whichever connection is current.
            msg = createMessage(HANDLER_THROWABLE, code, HANDLER_THROWABLE, e);
        } finally {
            if (huc != null) {
                huc.disconnect();
            }
        }
        return msg;
    }

    /**
     * Streams the body in mRwByteSize chunks, appending to the partial file, until end of stream
     * or a stop condition; each exit sets msg to the terminal message.
     */
    private Message writeToFile(String code, boolean isAlone, DownloadBean.NET_TYPE netType, InputStream inputStream, long totalRead, long totalLength, File targetFile) {
        Message msg;
        byte[] buf = new byte[mRwByteSize];
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        try {
            bis = new BufferedInputStream(inputStream, mRwByteSize);
            // Append mode (true) keeps the bytes from earlier attempts in place for a resumed
            // download.
            bos = new BufferedOutputStream(new FileOutputStream(targetFile, true), mRwByteSize);
            int count, progress, progressLast = 0;
            while (true) {
                if ((count = bis.read(buf)) == -1) {
                    //下载完成
                    bos.flush();
                    // End of stream: the file is renamed to the save path by stripping the .dl
                    // suffix, so a.apk.dl becomes a.apk; onDownloadDoneOnThread runs on this
                    // worker before the complete message is sent.
                    String originPath = targetFile.getAbsolutePath();
                    if (targetFile.renameTo(new File(originPath.substring(0, originPath.length() - FILE_FLAG.length())))) {
                        doOnThreadMethod(code);
                        msg = createMessage(HANDLER_COMPLETE, code, 100, null);
                    } else {
                        msg = createMessage(HANDLER_THROWABLE, code, HANDLER_THROWABLE, new Throwable("renameTo fail!!"));
                    }
                    break;
                }
                bos.write(buf, 0, count);
                totalRead += count;
                // More bytes than the declared length means the data does not match the response,
                // so the partial file is deleted rather than kept for a resume.
                if (totalRead > totalLength) {
                    if (targetFile.delete()) {
                        msg = createMessage(HANDLER_THROWABLE, code, HANDLER_THROWABLE, new Throwable("download file err and delete success!!"));
                    } else {
                        msg = createMessage(HANDLER_THROWABLE, code, HANDLER_THROWABLE, new Throwable("download file err and delete fail!!"));
                    }
                    break;
                }
                // Integer percent in long arithmetic: 512 of 2000 bytes gives 51200 / 2000 = 25. A
                // message is sent only when the percent changes, so at most about 100 progress
                // messages reach the handler.
                if ((progress = (int) (100 * totalRead / totalLength)) != progressLast) {
                    progressLast = progress;
                    sendMessage(HANDLER_PROGRESS, code, Math.min(progress, 100), null);
                }
                // A bean restricted to Wi-Fi stops after a chunk once the device leaves Wi-Fi; the
                // flush keeps the partial file ready for a later resume.
                if (DownloadBean.NET_TYPE.NETWORK_TYPE_WIFI.equals(netType) &&
                        !DownloadBean.NET_TYPE.NETWORK_TYPE_WIFI.equals(DownloadBean.getNetworkType(mContext))) {
                    // 下载时切换网络
                    bos.flush();
                    msg = createMessage(HANDLER_NET_CHANGE, code, HANDLER_THROWABLE, null);
                    break;
                }
                // The pause check runs after every chunk, so a pause takes effect within one
                // buffer of data; the progress reported is the last percent computed.
                if (isAlone) {
                    synchronized (mAloneDownloadingTask) {
                        if (!mAloneDownloadingTask.containsKey(code)) {
                            bos.flush();
                            msg = createMessage(HANDLER_PAUSE, code, Math.min(progress, 100), new Throwable("download pause!!"));
                            break;
                        }
                    }
                } else {
                    synchronized (mDownloadingTask) {
                        if (!mDownloadingTask.contains(code)) {
                            bos.flush();
                            msg = createMessage(HANDLER_PAUSE, code, Math.min(progress, 100), new Throwable("download pause!!"));
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            msg = createMessage(HANDLER_THROWABLE, code, HANDLER_THROWABLE, e);
        } finally {
            // Closes the buffered and raw input, then flushes and closes the output; an
            // IOException here is printed and does not change msg.
            try {
                if (bis != null) {
                    bis.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
                if (bos != null) {
                    bos.flush();
                    bos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return msg;
    }

    /**
     * Packs the bean key, progress and Throwable into the bundle that DownloadMessageCallback
     * reads; a null Throwable is stored as null.
     */
    private Message createMessage(int what, String code, int progress, Throwable throwable) {
        Message msg = new Message();
        msg.what = what;
        Bundle data = new Bundle();
        data.putString(KEY_NAME, code);
        data.putInt(KEY_PROGRESS, progress);
        data.putSerializable(KEY_THROWABLE, throwable);
        msg.setData(data);
        return msg;
    }

    private void sendMessage(int what, String code, int progress, Throwable throwable) {
        mHandler.sendMessage(createMessage(what, code, progress, throwable));
    }

    /**
     * Core size 1, a work queue of 1 and up to mMaxPoolCount threads: a second submission waits in
     * the queue, further ones add threads up to the maximum, and anything beyond that is rejected.
     */
    private void initExecutor() {
        // 保持一定数量的任务进行等待
        mExecutor = new DownloadExecutor(CODE_POOL_SIZE, mMaxPoolCount, ALIVE_TIME_SECONDS, TimeUnit.SECONDS,
                new ArrayBlockingQueue<Runnable>(CODE_POOL_SIZE), new RejectedExecutionHandler() {
            @Override
            public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                // Only DownloadFuture submissions are unwrapped to find the DownloadRunnable key;
                // any other rejected runnable is ignored.
                if (r instanceof DownloadFuture) {
                    Runnable runnable = ((DownloadFuture) r).getRunnable();
                    if (runnable instanceof DownloadRunnable) {
                        String imgUrl = ((DownloadRunnable) runnable).getKey();
                        if (!TextUtils.isEmpty(imgUrl)) {
                            // The key stays queued and is submitted again when a running download ends.
                            mDownloadingTask.remove(imgUrl);
                        }
                    }
                }
            }
        });
    }

    /**
     * Handles each worker message on the main thread; every message except progress is terminal
     * and releases its key.
     */
    private class DownloadMessageCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message message) {
            Bundle bundle = message.getData();
            final String key = bundle.getString(KEY_NAME);
            // A message without a key, or whose key is in neither map (a paused alone bean, or a
            // stopped pool), is ignored.
            if (TextUtils.isEmpty(key)) {
                return false;
            }
            DownloadBean bean = mDownloadMap.get(key);
            if (bean == null) {
                bean = mAloneDownloadMap.get(key);
                if (bean == null) {
                    return false;
                }
            }
            DownloadListener listener = bean.getListener();
            switch (message.what) {
                case HANDLER_PROGRESS:
                    int progress = bundle.getInt(KEY_PROGRESS);
                    if (listener != null) {
                        listener.onProgressChange(key, progress, bean.getFlag());
                    }
                    break;
                case HANDLER_COMPLETE:
                // HANDLER_FILE_EXISTS comes from getFileExistsTask when the save path already
                // exists, and is reported the same way as a finished download.
                case HANDLER_FILE_EXISTS:
                    if (listener != null) {
                        listener.onDownloadComplete(bean.getDownloadUrl(), bean.getSavePath(), bean.getFlag());
                    }
                    // Queued keys free a slot and start the next queued key; alone keys just drop
                    // their bean and thread entry.
                    if (!bean.isAlone()) {
                        downloadNext(key);
                    } else {
                        removeAloneKey(bean.getKey());
                    }
                    if (mEndListener != null) {
                        mEndListener.onHasDownDone(key);
                    }
                    break;
                case HANDLER_NET_CHANGE:
                    if (listener != null) {
                        listener.onNetChange(bean.getDownloadUrl(), bean.getSavePath(), bean.getFlag());
                    }
                    if (!bean.isAlone()) {
                        downloadNext(key);
                    } else {
                        removeAloneKey(bean.getKey());
                    }
                    if (mEndListener != null) {
                        mEndListener.onHasDownDone(key);
                    }
                    break;
                case HANDLER_THROWABLE:
                    // The Throwable stored by createMessage, handed to onDownloadErr.
                    Throwable throwable = (Throwable) bundle.get(KEY_THROWABLE);
                    if (listener != null) {
                        listener.onDownloadErr(bean.getDownloadUrl(), bean.getSavePath(), throwable, bean.getFlag());
                    }
                    if (!bean.isAlone()) {
                        downloadNext(key);
                    } else {
                        removeAloneKey(bean.getKey());
                    }
                    if (mEndListener != null) {
                        mEndListener.onHasDownDone(key);
                    }
                    break;
                case HANDLER_PAUSE:
                    if (listener != null) {
                        listener.onDownloadPause(bean.getDownloadUrl(), bean.getSavePath(), bean.getFlag());
                    }
                    // A running queued bean is kept until this message, so it is removed here and
                    // the next queued download starts.
                    if (!bean.isAlone()) {
                        // 这里逻辑稍微不同，因为包含的队列的暂停
                        downloadNext(key);
                    } else {
                        removeAloneKey(bean.getKey());
                    }
                    if (mEndListener != null) {
                        mEndListener.onHasDownDone(key);
                    }
                    break;
            }
            // Returns false in every case, so the Handler also runs its own handleMessage after
            // this callback.
            return false;
        }
    }

    /**
     * Starts an alone bean on its own thread unless a thread is already recorded for its key.
     */
    private void pushAloneDownload(final DownloadBean bean) {
        // A reload deletes only the final file here; addTask has already removed the partial file
        // as well.
        if (bean.isReload()) {
            File file = new File(bean.getSavePath());
            if (file.exists()) {
                new File(bean.getSavePath()).delete();
            }
        }
        // When the final file exists, a tracked bean gets a file-exists task on a thread so
        // completion comes through the handler, while an untracked bean gets onDownloadComplete at
        // once on the calling thread, with its key as the first argument.
        if (new File(bean.getSavePath()).exists()) {
            if (mAloneDownloadMap.containsKey(bean.getKey())) {
                if (!mAloneDownloadingTask.containsKey(bean.getKey())) {
                    Thread thread = getThread(getFileExistsTask(bean));
                    thread.start();
                    mAloneDownloadingTask.put(bean.getKey(), thread);
                }
            } else {
                if (bean.getListener() != null) {
                    bean.getListener().onDownloadComplete(bean.getKey(), bean.getSavePath(), bean.getFlag());
                }
            }
        } else {
            // Removing before putting replaces any earlier bean for the key with the new one.
            mAloneDownloadMap.remove(bean.getKey());
            mAloneDownloadMap.put(bean.getKey(), bean);
            if (!mAloneDownloadingTask.containsKey(bean.getKey())) {
                Thread thread = getThread(getTask(bean));
                thread.start();
                mAloneDownloadingTask.put(bean.getKey(), thread);
            }
        }
    }

    /**
     * Drops a queued key from all three queued collections; used both after a finish and for
     * pausing a key that is not running.
     */
    private void removeKey(String key) {
        mDownloadMap.remove(key);
        mDownloadQueue.remove(key);
        mDownloadingTask.remove(key);
    }

    private void removeAloneKey(String key) {
        mAloneDownloadMap.remove(key);
        mAloneDownloadingTask.remove(key);
    }

    /**
     * Does nothing when the queue is empty or all mMaxPoolCount running slots are taken.
     */
    private void submitDownload() {
        if (mDownloadQueue.size() == 0) {
            return;
        }
        if (mDownloadingTask.size() < mMaxPoolCount) {
            submitTask();
        }
    }

    /**
     * Walks the queue from the front, so the order set by sortQueue decides which keys start
     * first.
     */
    private void submitTask() {
        for (String key : mDownloadQueue) {
            if (mDownloadingTask.size() >= mMaxPoolCount) {
                break;
            }
            if (mDownloadingTask.contains(key)) {
                continue;
            }
            DownloadBean bean = mDownloadMap.get(key);
            if (bean == null) {
                continue;
            }
            if (mExecutor.isShutdown()) {
                initExecutor();
            }
            // The key is marked running before submission, so the rejection handler can unmark it
            // and the worker's pause checks see it.
            mDownloadingTask.add(bean.getKey());
            // 加载本地资源线程 文件存在 -- 完成
            if (new File(bean.getSavePath()).exists()) {
                mExecutor.submit(getFileExistsTask(bean));
            } else {
                mExecutor.submit(getTask(bean));
            }
        }
    }

    /**
     * Returns true when the bean should be queued: the final file is missing, or the key is
     * already queued, in which case the new bean replaces the old one.
     */
    private boolean pushDownload(DownloadBean bean) {
        if (bean.isReload()) {
            deleteFile(bean);
        }
        String key = bean.getKey();
        if (!new File(bean.getSavePath()).exists() || mDownloadMap.containsKey(key)) {
            // 移除定时器
            stopTimerTask();
            mDownloadMap.remove(key);
            mDownloadMap.put(key, bean);
            return true;
        } else if (bean.getListener() != null) {
            bean.getListener().onDownloadComplete(key, bean.getSavePath(), bean.getFlag());
        }
        return false;
    }

    /**
     * Cancels a pending idle shutdown, so adding work within the 90 s window keeps the pool alive.
     */
    private synchronized void stopTimerTask() {
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    /**
     * Runs on the worker thread before the complete or file-exists message is posted, so
     * onDownloadDoneOnThread always precedes onDownloadComplete and runs off the main thread.
     */
    private void doOnThreadMethod(String code) {
        DownloadBean bean = mDownloadMap.get(code);
        if (bean == null) {
            bean = mAloneDownloadMap.get(code);
        }
        if (bean == null || bean.getListener() == null) {
            return;
        }
        bean.getListener().onDownloadDoneOnThread(bean.getDownloadUrl(), bean.getSavePath(), bean.getFlag());
    }

    /**
     * Task used when the save path already exists: it runs the on-thread hook and sends
     * HANDLER_FILE_EXISTS with progress 100.
     */
    private DownloadRunnable getFileExistsTask(final DownloadBean bean) {
        return new DownloadRunnable(bean.getKey()) {
            @Override
            public void run() {
                doOnThreadMethod(bean.getKey());
                sendMessage(HANDLER_FILE_EXISTS, bean.getKey(), 100, null);
            }
        };
    }

    public void setDownloadPoolListener(DownloadPoolListener DownloadPoolListener) {
        mEndListener = DownloadPoolListener;
    }

    /**
     * onHasDownDone is called on the main thread after each terminal message; onDownloadEnd is
     * called on the timer thread, once, after the idle shutdown.
     */
    public interface DownloadPoolListener {
        // 下载完毕
        void onDownloadEnd();

        void onHasDownDone(String key);
    }
}
