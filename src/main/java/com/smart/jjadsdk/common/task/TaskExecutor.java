/*
 * Runs BackgroundTask instances on a fixed-size thread pool, either one built with a chosen size
 * or a shared four-thread instance created on first use.
 */
package com.smart.jjadsdk.common.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台任务线程池
 */
public class TaskExecutor {

    private static volatile TaskExecutor instance;

    private ExecutorService executor;

    public TaskExecutor(int threadCount) {
        executor = Executors.newFixedThreadPool(threadCount);
    }

    public static TaskExecutor getInstance() {
        // Double-checked locking; the volatile field lets other threads see the fully built
        // instance.
        if (instance == null) {
            synchronized (TaskExecutor.class) {
                if (instance == null) {
                    instance = new TaskExecutor(4);
                }
            }
        }
        return instance;
    }

    public void execute(BackgroundTask task) {
        executor.execute(task);
    }
}
