/*
 * Keeps the running Application in a static field, set in onCreate, so code without a Context can
 * reach it; getInstance returns null before that point. The jump notice only logs.
 */
package com.smart.game.cocos2dx;

import android.app.Application;
import android.util.Log;

public class MyApplication extends Application {

    private static final String TAG = "MyApplication";
    private static MyApplication sInstance;

    public static MyApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }

    /**
     * 脚本跳转游戏中心休闲专题前的通知
     */
    public void onJumpLeisureSubject() {
        Log.d(TAG, "onJumpLeisureSubject");
    }
}
