package com.ixtafen.lib.core.tools;

import androidx.annotation.Nullable;

import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class SdkThreadPool {
  public interface CustomThreadExecutor {
    void run(Runnable r);
  }

  private static class SdkThreadFactory implements ThreadFactory {
    AtomicInteger counter = new AtomicInteger(1);
    @Override
    public Thread newThread(Runnable r) {
      final Thread thread = new Thread(r);
      // The "IxtafenSdk" prefix is what run() uses to detect pool threads, so keep the two in
      // step; e.g. the third thread is "IxtafenSdk-03".
      thread.setName(String.format(Locale.getDefault(), "IxtafenSdk-%02d", counter.getAndIncrement()));
      return thread;
    }
  }

  private static class SystemThreadExecutor implements CustomThreadExecutor {
    private static final AtomicBoolean started = new AtomicBoolean(false);
    private static Executor executor;

    @Override
    public void run(Runnable r) {
      // Only the first caller creates the executor; concurrent callers wait on the class lock
      // until executor is assigned.
      synchronized (SystemThreadExecutor.class) {
        if (!started.getAndSet(true)){
          // Keeps one core thread, idle extras die after 3 s; SynchronousQueue hands off directly,
          // so every busy moment spawns a new thread with no upper bound.
          executor = new ThreadPoolExecutor(1, Integer.MAX_VALUE, 3L, TimeUnit.SECONDS,
              new SynchronousQueue<Runnable>(), new SdkThreadFactory());
        }
      }
      executor.execute(r);
    }
  }

  public static void run(Runnable r) {
    // Runs inline when already on an SDK pool thread
    if (mSystemThreadExecutor != null) {
      // Running inline avoids spawning a new pool thread for work submitted from a pool thread.
      if (!Thread.currentThread().getName().startsWith("IxtafenSdk")) {
        mSystemThreadExecutor.run(r);
      } else {
        r.run();
      }
    } else if (mCustomThreadExecutor != null) {
      mCustomThreadExecutor.run(r);
    } else {
      // With neither executor set, work runs synchronously on the caller's thread.
      r.run();
    }
  }

  @Nullable
  private static SystemThreadExecutor mSystemThreadExecutor = new SystemThreadExecutor();
  @Nullable
  private static CustomThreadExecutor mCustomThreadExecutor;

  /**
   * Installing a custom executor permanently disables the built-in pool; passing null afterwards
   * makes run() execute inline.
   */
  public static void setCustomThreadExecutor(@Nullable CustomThreadExecutor customThreadExecutor) {
    mCustomThreadExecutor = customThreadExecutor;
    mSystemThreadExecutor = null;
  }
}
