/*
 * Logging front end that writes every message under the single tag sTag with the caller's tag as a
 * prefix. d, b, debug and error log at debug, info, verbose and error level.
 */
package com.smart.system.advertisement.log;

import android.util.Log;

/**
 * 广告SDK日志，所有日志都输出到同一个 tag 下
 */
public class AdLog {
    /**
     * Shared by every caller; setTag changes the tag for all messages logged after it.
     */
    private static String sTag = "AdLog";

    public static void setTag(String tag) {
        sTag = tag;
    }

    public static void d(String tag, String msg) {
        Log.d(sTag, tag + ": " + msg);
    }

    /**
     * 业务流程日志
     */
    public static void b(String tag, String msg) {
        Log.i(sTag, tag + ": " + msg);
    }

    /**
     * 调试细节日志
     */
    public static void debug(String tag, String msg) {
        Log.v(sTag, tag + ": " + msg);
    }

    public static void error(String tag, String msg) {
        Log.e(sTag, tag + ": " + msg);
    }
}
