/*
 * Wraps AlertDialog.Builder: each setter forwards to it and returns this, so calls can be chained.
 * create() builds the dialog and adds a show hook. The hook has to wait for show, because the
 * message TextView exists only after the dialog lays out. At that point it switches the message to
 * LinkMovementMethod, so ClickableSpan text in the message responds to taps.
 */
package com.smart.game.cocos2dx.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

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
        final AlertDialog dialog = mBuilder.create();
        // 消息中的协议链接（ClickableSpan）需要可点击
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // The null check covers a dialog whose layout has no view with the platform
                // message id; such a dialog simply gets no link handling.
                TextView message = dialog.findViewById(android.R.id.message);
                if (message != null) {
                    message.setMovementMethod(LinkMovementMethod.getInstance());
                }
            }
        });
        // The caller still has to call show(). Each create() call builds a separate dialog from
        // the same builder settings.
        return dialog;
    }
}
