/*
 * A non-cancelable message dialog with a single confirm button and an optional close icon. The
 * setters store the message, the close visibility and the callback, and onCreate reads them, so
 * they must be set before the first show. While the message is empty or null, show() logs a
 * warning and does nothing.
 */
package com.dalsalor.offerwall.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.cj.lib.app.util.Logger;
import com.dalsalor.offerwall.R;

public class SingleActionDialog extends Dialog
        implements View.OnClickListener {

    private OnActionListener callback;
    private String message;
    private boolean closeVisible = false;

    public interface OnActionListener {
        public void onAction(View v);
    }

    public SingleActionDialog(Context context) {
        super(context);
    }

    public void setCallback(OnActionListener callback) {
        this.callback = callback;
    }

    public void setCloseVisible(boolean closeVisible) {
        this.closeVisible = closeVisible;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_single_action);
        bindViews();
    }

    private void bindViews() {
        // Because the dialog cannot be cancelled, the confirm button, and the close icon when
        // enabled, are the only ways to close it.
        setCancelable(false);
        getWindow().setBackgroundDrawable(new BitmapDrawable());
        TextView msgTextView = findViewById(R.id.tv_msg);
        TextView confirmBtn = findViewById(R.id.tv_dialog_confirm);
        msgTextView.setText(message);
        confirmBtn.setOnClickListener(this);
        // The close icon keeps its layout visibility unless closeVisible is set. When shown, it
        // dismisses the dialog without calling back.
        if (closeVisible) {
            ImageView closeIv = findViewById(R.id.iv_close);
            closeIv.setOnClickListener(this);
            closeIv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Every click dismisses first; only confirm goes on to the callback.
        dismiss();
        if (v.getId() == R.id.tv_dialog_confirm && callback != null) {
            callback.onAction(v);
        }
    }

    @Override
    public void show() {
        if (TextUtils.isEmpty(message)) {
            Logger.warn(getClass().getSimpleName(), "the value of message must not be empty or null");
            return;
        }
        super.show();
    }
}
