/*
 * Keeps one process-wide lifecycle value, starting at UNKNOWN, in a single eagerly created
 * instance; setState accepts any value, including null, with no check on the order of states.
 */
package com.smart.system.advertisement.group;

public class AppLifecycleTracker {

    public enum LifecycleState {
        UNKNOWN,
        RESUME,
        PAUSE,
        DESTROY
    }

    private static final AppLifecycleTracker INSTANCE = new AppLifecycleTracker();

    private LifecycleState state = LifecycleState.UNKNOWN;

    private AppLifecycleTracker() {
    }

    public static AppLifecycleTracker getInstance() {
        return INSTANCE;
    }

    /**
     * 获取当前应用生命周期状态
     */
    public LifecycleState getState() {
        return state;
    }

    /**
     * 更新生命周期状态
     */
    public void setState(LifecycleState state) {
        this.state = state;
    }
}
