/*
 * A thread pool for download work that changes ThreadPoolExecutor only in submit(Runnable). That
 * method wraps the task in a DownloadFuture, which keeps the original Runnable, and hands it to
 * execute. The future that is returned, and the entry placed in the work queue, can therefore give
 * the task back through getRunnable. The four constructors pass their arguments straight to the
 * matching superclass constructors.
 */
package com.zaldelia.download.imp;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DownloadExecutor extends ThreadPoolExecutor
{
    public DownloadExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
                          BlockingQueue<Runnable> workQueue)
    {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
    }

    public DownloadExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
                          BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
    }

    public DownloadExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
                          BlockingQueue<Runnable> workQueue, RejectedExecutionHandler handler) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, handler);
    }

    public DownloadExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
                          BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory,
                          RejectedExecutionHandler handler) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory, handler);
    }

    @Override
    public Future<?> submit(Runnable runnable)
    {
        // A null result means get() on the returned future yields null once the runnable finishes.
        // Anything the runnable throws is captured in the future instead of reaching the worker
        // thread.
        DownloadFuture downloadFuture=new DownloadFuture(runnable,null);
        // execute is called instead of super.submit so the pool does not wrap the task a second
        // time in its own FutureTask.
        execute(downloadFuture);
        return downloadFuture;
    }
}
