/*
 * Gives the feedback code one background worker and a way onto the main thread. Background tasks
 * run in the order submitted on a single thread named "FeedbackWorker", with an unbounded queue.
 * Main-thread tasks run inline when the caller is already on the main looper and are posted
 * otherwise.
 */
package com.ixtafen.feedback.internal;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

final class Scheduler2 {
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    final ThreadPoolExecutor executor = new WorkerExecutor();

    public void runInBackground(Runnable runnable) {
        executor.execute(runnable);
    }

    public void runOnMainThread(Runnable runnable) {
        // Running inline keeps the task in order with the calling code; from any other thread the
        // runnable is posted to the main handler.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    public void runDelayed(int delayMillis, Runnable runnable) {
        mainHandler.postDelayed(runnable, delayMillis);
    }

    /**
     * shutdownNow interrupts the worker and drops queued tasks; the executor takes no new work
     * afterwards.
     */
    public void shutdownExecutor() {
        if (!executor.isShutdown()) {
            executor.shutdownNow();
        }
    }

    public Future submit(Runnable runnable) {
        return executor.submit(runnable);
    }

    final static class WorkerExecutor extends ThreadPoolExecutor {
        public WorkerExecutor() {
            // One core thread, one maximum thread and an unbounded queue make the worker strictly
            // sequential, so snapshot loads finish in the order they were requested.
            super(1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>(), new WorkerThreadFactory());
        }

        @Override
        protected void finalize() {
            super.finalize();
            shutdown();
        }
    }

    final static class WorkerThreadFactory implements ThreadFactory {
        @Override
        public Thread newThread(Runnable runnable) {
            final Thread thread = new Thread(runnable, "FeedbackWorker");
            // New threads take daemon status and priority from the creating thread; these resets
            // make the worker a normal-priority, non-daemon thread.
            if (thread.isDaemon()) {
                thread.setDaemon(false);
            }
            if (thread.getPriority() != Thread.NORM_PRIORITY) {
                thread.setPriority(Thread.NORM_PRIORITY);
            }
            return thread;
        }
    }
}
