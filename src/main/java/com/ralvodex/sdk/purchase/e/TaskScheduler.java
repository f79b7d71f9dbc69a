/*
 * Process-wide singleton that runs delayed one-shot tasks on a shared pool of three scheduler
 * threads.
 */
package com.ralvodex.sdk.purchase.e;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 描述: 任务调度器
 */
public class TaskScheduler {

    private ScheduledExecutorService executor;


    private TaskScheduler(){
        executor = Executors.newScheduledThreadPool(3);
    }

    public static TaskScheduler getInstance(){
        return Holder.INSTANCE;
    }

    /**
     * The delay is in milliseconds; if scheduling throws, the stack trace is printed and null is
     * returned, so callers must check for null.
     */
    public ScheduledFuture schedule(Runnable task, long delay){
        try {
            return executor.schedule(task, delay, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * INSTANCE is built once, when getInstance first touches Holder.
     */
    static class Holder {
        static TaskScheduler INSTANCE = new TaskScheduler();
    }
}
