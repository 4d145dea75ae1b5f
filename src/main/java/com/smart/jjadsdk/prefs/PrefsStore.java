/*
 * Thin wrapper over one SharedPreferences file, fixed by the name and mode given at construction,
 * that offers long and string reads and writes to subclasses. Each call looks the file up again
 * through the context. Writes use apply, so they reach memory at once and disk later, and they
 * report no success result.
 */
package com.smart.jjadsdk.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsStore {
    private Context context;
    private String prefsName;
    private int mode;
    protected PrefsStore(Context context, String prefsName, int mode) {
        this.context = context;
        this.prefsName = prefsName;
        this.mode = mode;
    }

    protected void putLong(String key, long value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, mode).edit();
        editor.putLong(key, value);
        editor.apply();
    }

    protected long getLong(String key, long defValue) {
        SharedPreferences sp = context.getSharedPreferences(prefsName, mode);
        // Returns defValue when the key is absent from the file.
        return sp.getLong(key, defValue);
    }

    protected void putString(String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, mode).edit();
        editor.putString(key, value);
        editor.apply();
    }

    protected String getString(String key, String defValue) {
        SharedPreferences sp = context.getSharedPreferences(prefsName, mode);
        return sp.getString(key, defValue);
    }
}
