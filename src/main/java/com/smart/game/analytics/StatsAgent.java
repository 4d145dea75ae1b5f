/*
 * Records game statistics events by writing each one as a debug log line tagged StatsAgent;
 * nothing is sent or stored. The overloads differ only in what follows the event id: a label, a
 * map printed through its toString (for example {level=3}), or a map plus an integer value.
 */
package com.smart.game.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * 统计事件。统计服务不在本工程中，每个事件只记入日志。
 */
public class StatsAgent {

    private static final String TAG = "StatsAgent";

    public static void onEvent(Context context, String eventId) {
        Log.d(TAG, "onEvent " + eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        Log.d(TAG, "onEvent " + eventId + " label:" + label);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        Log.d(TAG, "onEvent " + eventId + " map:" + map);
    }

    public static void onEventValue(Context context, String eventId, Map<String, String> map, int value) {
        Log.d(TAG, "onEventValue " + eventId + " map:" + map + " value:" + value);
    }
}
