/*
 * A FutureTask that keeps the Runnable it was built from, readable through getRunnable; when built
 * from a Callable, getRunnable returns null.
 */
package com.zaldelia.download.imp;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class DownloadFuture<V> extends FutureTask<V>
{
    private Runnable mRunnable;
    public DownloadFuture(Callable<V> callable)
    {
        super(callable);

    }

    public Runnable getRunnable(){
        return mRunnable;
    }

    public DownloadFuture(Runnable runnable, V result)
    {
        super(runnable, result);
        this.mRunnable=runnable;
    }
}
