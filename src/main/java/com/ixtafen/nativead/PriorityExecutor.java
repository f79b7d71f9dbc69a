/*
 * Runs background work on a fixed pool of threads with lowered priority. Each submit call wraps
 * the runnable in a comparable FutureTask stamped with a rising counter. The PriorityBlockingQueue
 * then hands queued tasks to the threads newest first. Ordering only matters once every pool
 * thread is busy, because until then each task starts at once.
 */
package com.ixtafen.nativead;

import android.os.Process;

import androidx.annotation.NonNull;

import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

class PriorityExecutor extends ThreadPoolExecutor {

    private static final class PriorityTask extends FutureTask implements Comparable {

        int sequence;

        PriorityTask(Runnable runnable, int priority) {
            super(runnable, null);
            sequence = priority;
        }

        @Override
        public int compareTo(Object o) {
            return compareSequence((PriorityTask) o);
        }

        // Later-submitted tasks sort first.
        public int compareSequence(PriorityTask another) {
            // Returns a positive value when the other task is newer, e.g. this 5 against another 7
            // gives 2, so this task sorts after it.
            return another.sequence - sequence;
        }

    }

    static class PriorityThread extends Thread {

        public PriorityThread(Runnable runnable) {
            super(runnable);
        }

        @Override
        public void run() {
            // Lowers the OS scheduling priority of the pool thread before its work loop starts.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            super.run();
        }

    }

    private int nextSequence;

    /**
     * 8 threads on multi-core devices, 4 on a single core.
     */
    private static final int poolSize = Runtime.getRuntime().availableProcessors() > 1 ? 8 : 4;

    public PriorityExecutor() {
        // Core and maximum sizes are equal, so the pool never grows past poolSize and extra tasks
        // wait in the unbounded queue.
        super(poolSize, poolSize, 0, TimeUnit.MILLISECONDS, new PriorityBlockingQueue<>(),
                new ThreadFactory() {
                    @Override
                    public Thread newThread(@NonNull Runnable r) {
                        return new PriorityThread(r);
                    }
                });
    }

    @NonNull
    @Override
    public Future<?> submit(@NonNull Runnable task) {
        PriorityTask priorityTask = new PriorityTask(task, nextSequence++);
        execute(priorityTask);
        return priorityTask;
    }

}
