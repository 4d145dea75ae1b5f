/*
 * Holds one volatile flag, so a write on one thread is seen by the others.
 */
package com.smart.game.cocos2dx.bridge;

/**
 * Whether the script side has started loading the game.
 */
public class LoadState {

    private static volatile boolean sStarted;

    public static void setStarted(boolean started) {
        sStarted = started;
    }
}
