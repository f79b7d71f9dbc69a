/*
 * Downloads files from http URLs into a cache directory under app storage and reuses a cached file
 * when one exists. download maps a URL to a cache file through getFile. It reports a cached file
 * or a rejected URL at once; otherwise it queues a DownloadTask. scheduleNext moves pending tasks
 * onto a static thread pool while fewer than maxThreads URLs are running and no download of the
 * same URL is running. Each DownloadRunnable reports progress and a final result, frees its URL,
 * then calls scheduleNext again. The pending stack, running list, pool and home path are static
 * and shared by every instance; until init runs, homePath is empty.
 */
package com.ixtafen.ad.core;

import android.content.Context;

import com.ixtafen.lib.log.IxtafenLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Stack;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class FileDownloader {
  /**
   * 最大并发
   */
  private int maxThreads = 3;
  /**
   * Optional; when set, checkCachedFile asks it whether an existing cached file is stale and
   * deletes the file if so.
   */
  private CacheValidator cacheValidator;
  private final DownloadListener listener;
  /**
   * Forwards events to listener and drops them when listener is null, so the reporting code never
   * null-checks listener itself.
   */
  private final DownloadListener listenerProxy = new ListenerProxy();
  /**
   * Read by scheduleNext and by each runnable before it downloads; any download call clears it
   * again.
   */
  private boolean stopped = false;

  /**
   * Tasks are scanned from the top down, so the most recently queued task whose URL is free starts
   * first.
   */
  private static final Stack<DownloadTask> pendingTasks = new Stack<>();

  /**
   * The cached pool grows on demand; concurrency is bounded by comparing runningUrls with
   * maxThreads, not by the pool.
   */
  private static final ExecutorService executor = Executors.newCachedThreadPool(new DownloadThreadFactory());
  private static String homePath = "";

  /**
   * 线程正在下载的url列表
   */
  private static final List<String> runningUrls = Collections.synchronizedList(new ArrayList<String>());

  public FileDownloader(DownloadListener listener) {
    this.listener = listener;
  }

  public static void init(Context context) {
    // Only the first call sets the directory. The trailing separator lets getFile and
    // getFileByHash append names directly.
    if (homePath.isEmpty()) {
      homePath = context.getFilesDir().getPath()
          + File.separator + "ixtafenAd" + File.separator;
      StorageUtils.ensureDirectory(homePath);
      IxtafenLog.i(homePath);
    }
  }

  public static String getHomePath() {
    return homePath;
  }

  public FileDownloader() {
    this(null);
  }

  public void setThreadMaxSize(int maxThreads) {
    this.maxThreads = maxThreads;
  }

  public void setCacheFactory(CacheValidator cacheValidator) {
    this.cacheValidator = cacheValidator;
  }

  public void download(String url) {
    download(url, null);
  }

  public void download(String url, DownloadCallback callback) {
    if (stopped) {
      stopped = false;
    }
    // A startsWith("http") check also admits https; null, empty or other schemes get status -1
    // with a message.
    if (url != null && !url.isEmpty() && url.startsWith("http")) {
      // May delete a stale file first, so the exists check below reflects the validator's
      // decision.
      File cachedFile = checkCachedFile(url);
      if (!cachedFile.exists()) {
        startDownloadThread(url, cachedFile.getAbsolutePath(), callback);
      } else {
        reportCached(url, cachedFile.getAbsolutePath(), callback);
      }
    } else {
      reportInvalidUrl(url, "非法url:" + url, callback);
    }
  }

  public static boolean exists(String url) {
    return getFile(url).exists();
  }

  public static File getFile(String url) {
    String filename = extractFileName(url);
    String prefix = getPrefix(url);
    String path = homePath + filename + "." + prefix;
    return new File(path);
  }

  public static File getFileByHash(String cacheDir, String hash) {
    // cacheDir is joined to hash with no separator added.
    String path = homePath + cacheDir + hash;
    return new File(path);
  }

  /**
   * Pending tasks stay in the stack and are picked up after a later download call clears the flag;
   * the flag is not read again once UrlFileDownloader.download has started.
   */
  public void stop() {
    stopped = true;
  }

  /**
   * 开启下载线程
   *
   * @param url      下载url
   * @param absolute 文件路径
   * @param callback 回调函数，为空不回调
   */
  synchronized public void startDownloadThread(String url, String absolute, DownloadCallback callback) {
    // Earlier pending tasks for the same URL are dropped, so only the latest callback is kept; a
    // task already running for that URL is untouched. Reverse iteration keeps unvisited indices
    // valid while removing.
    synchronized (pendingTasks) {
      for (int i = pendingTasks.size() - 1; i >= 0; i--) {
        DownloadTask t = pendingTasks.get(i);
        if (t.url.equals(url)) {
          pendingTasks.remove(t);
        }
      }
      DownloadTask task = new DownloadTask(url, absolute, callback);
      pendingTasks.push(task);
      scheduleNext();
    }
  }

  /**
   * Starts at most one task per call and recurses to fill free slots. Tasks whose URL is already
   * running stay pending until that download finishes and calls this again.
   */
  synchronized private void scheduleNext() {
    if (stopped) {
      return;
    }
    synchronized (pendingTasks) {
      // runningUrls counts downloads from all instances, but each instance compares that count
      // with its own maxThreads.
      if (!pendingTasks.isEmpty() && runningUrls.size() < maxThreads) {
        for (int i = pendingTasks.size() - 1; i >= 0; i--) {
          DownloadTask task = pendingTasks.get(i);
          String url = task.url;
          if (!runningUrls.contains(url)) {
            pendingTasks.remove(i);
            // The URL is marked running before execute, so the recursive call and other threads
            // see the slot as taken.
            runningUrls.add(url);
            executor.execute(new DownloadRunnable(task));
            // Example: maxThreads 3 and five pending distinct URLs: three nested calls each start
            // one task, and the fourth sees size 3 and stops.
            scheduleNext();
            return;
          }
        }
      }
    }
  }

  private void reportInvalidUrl(String url, String msg, DownloadCallback callback) {
    DownloadResult result = new DownloadResult(-1, new ErrorInfo(msg));
    FileInfo info = createInfo(url, null);
    listenerProxy.onResult(createInfo(url, null), result);
    if (callback != null) {
      callback.onResult(info, result);
    }
  }

  private void reportCached(String url, String path, DownloadCallback callback) {
    FileInfo info = createInfo(url, path);
    // Status 2 is the same value run reports after a successful download, so receivers cannot tell
    // a cached file from a fresh one by status.
    DownloadResult result = new DownloadResult(2);
    listenerProxy.onResult(info, result);
    if (callback != null) {
      callback.onResult(info, result);
    }
  }

  private static String extractFileName(String url) {
    try {
      int posSlash = url.lastIndexOf("/");
      int posQuestion = url.indexOf("?");
      int posBackslash = url.indexOf("\\");
      int posDot = url.lastIndexOf(".");
      if (posDot <= 0) {
        if (posQuestion > 0) {
          if (posSlash > 0) {
            return url.substring(posSlash + 1, posQuestion);
          }
          if (posBackslash > 0) {
            return url.substring(posBackslash + 1, posQuestion);
          }
        } else {
          if (posSlash > 0) {
            return url.substring(posSlash + 1);
          }
          if (posBackslash > 0) {
            return url.substring(posBackslash + 1);
          }
        }
      } else {
        if (posSlash > 0) {
          return url.substring(posSlash + 1, posDot);
        }
        if (posBackslash > 0) {
          return url.substring(posBackslash + 1, posDot);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return UrlHasher.hash(url);
  }

  private File checkCachedFile(String url) {
    File file = getFile(url);
    if (cacheValidator != null) {
      if (file.exists() && cacheValidator.onInvalid(url, file)) {
        file.delete();
        IxtafenLog.i("删除超时缓存文件:" + file.getName());
      }
    }
    return file;
  }

  public static String getPrefix(String url) {
    if (url == null || url.isEmpty()) {
      return null;
    }
    // Adding 1 makes posDot 0 exactly when the URL has no dot.
    int posDot = url.lastIndexOf(".") + 1;
    if (posDot != 0) {
      String postfix;
      if (url.length() > posDot) {
        postfix = url.substring(posDot);
        if (!postfix.contains("/")) {
          if (postfix.contains("?")) {
            postfix = postfix.substring(0, postfix.indexOf("?"));
          }
          return postfix;
        }
      }
    }
    return null;
  }

  private FileInfo createInfo(String url, String absolute) {
    FileInfo info = new FileInfo();
    info.url = url;
    info.path = absolute;
    return info;
  }

  private static class DownloadThreadFactory implements ThreadFactory {
    AtomicInteger atomic = new AtomicInteger(1);

    @Override
    public Thread newThread(Runnable r) {
      Thread thread = new Thread(r);
      // Names threads IxtafenAd-01, IxtafenAd-02, and so on; the counter is shared by the single
      // static pool.
      thread.setName(String.format(Locale.getDefault(), "IxtafenAd-%02d", atomic.getAndIncrement()));
      return thread;
    }
  }

  public interface DownloadListener {
    void onProgress(FileInfo info, float progress);

    void onResult(FileInfo info, DownloadResult result);
  }

  /**
   * Receives status 1 progress updates, then one final result with status 2 or -1.
   */
  public abstract static class DownloadCallback {
    public abstract void onResult(FileInfo info, DownloadResult result);
  }

  public interface CacheValidator {
    /**
     * Returning true marks the cached file stale; checkCachedFile then deletes it.
     */
    boolean onInvalid(String url, File cacheFile);
  }

  public static class DownloadTask {
    public String url;
    public String path;
    public DownloadCallback callback;

    public DownloadTask(String url, String path, DownloadCallback callback) {
      this.url = url;
      this.path = path;
      this.callback = callback;
    }
  }

  public static class DownloadResult {
    /**
     * Values used here: -1 failure, 1 progress, 2 file ready.
     */
    public int status;
    public float progress;
    public ErrorInfo error;

    public DownloadResult(int status) {
      this.status = status;
    }

    public DownloadResult(int status, float progress) {
      this.status = status;
      this.progress = progress;
    }

    public DownloadResult(int status, ErrorInfo error) {
      this.status = status;
      this.error = error;
    }
  }

  public static class ErrorInfo {
    public String message;

    public ErrorInfo(String msg) {
      message = msg;
    }
  }

  public static class FileInfo {
    public String url;
    public String path;
  }

  private class ListenerProxy implements DownloadListener {

    @Override
    public void onProgress(FileInfo info, float progress) {
      if (listener != null) {
        listener.onProgress(info, progress);
      }
    }

    @Override
    public void onResult(FileInfo info, DownloadResult result) {
      if (listener != null) {
        listener.onResult(info, result);
      }
    }
  }

  private class DownloadRunnable implements Runnable {

    private final DownloadTask task;

    DownloadRunnable(DownloadTask task) {
      this.task = task;
    }

    @Override
    public void run() {
      final DownloadCallback callback = task.callback;
      final String taskUrl = task.url;
      FileInfo fileInfo = createInfo(task.url, task.path);

      // The file may have appeared after scheduling, for example through a duplicate task. In that
      // case the listener and the per-task callback are told it is done.
      if (new File(fileInfo.path).exists()) {
        // The slot is released before reporting, so scheduleNext below can start another task.
        runningUrls.remove(taskUrl);
        listenerProxy.onResult(fileInfo, new DownloadResult(2));
        if (callback != null) {
          callback.onResult(fileInfo, new DownloadResult(2));
        }
        scheduleNext();
        return;
      }

      // 回调
      final ProgressListener progressListener = new ProgressListener() {
        @Override
        public void onProgress(float progress, boolean isCached) {
          // Progress reaches both the callback, as a status 1 result, and the listener only when
          // the task has a callback and isCached is false.
          if (callback != null && !isCached) {
            FileInfo info = createInfo(task.url, task.path);
            callback.onResult(info, new DownloadResult(1, progress));
            listenerProxy.onProgress(info, progress);
          }
        }
      };



      // Returns with no result reported and without calling scheduleNext; the task is not
      // requeued.
      if (stopped) {
        runningUrls.remove(taskUrl);
        return;
      }

      DownloadResult downloadResult;
      // Blocks this pool thread while writing to task.path, reporting through progressListener.
      boolean isDownloaded = UrlFileDownloader.download(taskUrl, task.path, progressListener);
      if (isDownloaded) {
        downloadResult = new DownloadResult(2);
        IxtafenLog.i("下载文件成功:" + task.url);
      } else {
        downloadResult = new DownloadResult(-1, new ErrorInfo("下载失败:" + task.url));
        IxtafenLog.i("下载文件失败:" + task.url);
      }

      // callback
      if (callback != null) {
        callback.onResult(fileInfo, downloadResult);
      }
      listenerProxy.onResult(fileInfo, downloadResult);
      // The URL is freed only after reporting. A receiver that requests the same URL again finds
      // it still running, so the new task waits in the stack until the scheduleNext below.
      runningUrls.remove(taskUrl);
      scheduleNext();
    }
  }
}
