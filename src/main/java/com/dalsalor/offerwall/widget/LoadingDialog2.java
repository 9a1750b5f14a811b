/*
 * A non-cancelable loading dialog with one message line. It is created only through create, which
 * stores the message for onCreate to bind.
 */
package com.dalsalor.offerwall.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.dalsalor.offerwall.R;

public class LoadingDialog2 extends Dialog {

    private String message;

    public static LoadingDialog2 create(Context context, String msg) {
        LoadingDialog2 dialog = new LoadingDialog2(context);
        dialog.setMessage(msg);
        return dialog;
    }

    private LoadingDialog2(Context context) {
        // Every instance uses the DialogTheme style.
        this(context, R.style.DialogTheme);
    }

    private LoadingDialog2(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_circle_loading);
        TextView contentTextView = findViewById(R.id.tv_content);
        setCancelable(false);
        contentTextView.setText(message);
    }

    /**
     * This only changes the text if called before the dialog is first shown, since onCreate is
     * where the message is applied.
     */
    public void setMessage(String message) {
        this.message = message;
    }
}
