package com.smart.game.cocos2dx.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * 对话框构建，基于系统的 AlertDialog。
 */
public class DialogBuilder {

    private final AlertDialog.Builder mBuilder;

    public DialogBuilder(Context context) {
        mBuilder = new AlertDialog.Builder(context);
    }

    public DialogBuilder setTitle(CharSequence title) {
        mBuilder.setTitle(title);
        return this;
    }

    public DialogBuilder setMessage(CharSequence message) {
        mBuilder.setMessage(message);
        return this;
    }

    public DialogBuilder setMessage(int messageId) {
        mBuilder.setMessage(messageId);
        return this;
    }

    public DialogBuilder setContentView(View view) {
        mBuilder.setView(view);
        return this;
    }

    public DialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        mBuilder.setPositiveButton(text, listener);
        return this;
    }

    public DialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        mBuilder.setNegativeButton(text, listener);
        return this;
    }

    public DialogBuilder setCancelable(boolean cancelable) {
        mBuilder.setCancelable(cancelable);
        return this;
    }

    public AlertDialog create() {
        return mBuilder.create();
    }
}
