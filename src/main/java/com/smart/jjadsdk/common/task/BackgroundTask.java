/*
 * Base for runnables that can rename the running thread before doing the subclass's work in
 * doTask.
 */
package com.smart.jjadsdk.common.task;

/**
 * 在 {@link TaskExecutor} 线程上执行的任务
 */
public abstract class BackgroundTask implements Runnable {

    private String name;

    public BackgroundTask() {
    }

    public BackgroundTask(String name) {
        this.name = name;
    }

    @Override
    public void run() {
        // Without a name, a reused pool thread keeps whatever name it already had.
        if (name != null) {
            Thread.currentThread().setName(name);
        }
        doTask();
    }

    protected abstract void doTask();
}
