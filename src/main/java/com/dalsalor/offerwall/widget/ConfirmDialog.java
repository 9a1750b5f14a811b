/*
 * Shows a two-button prompt with a title and a message, and reports the user's choice as an
 * integer code. The setters only store the title, message, button labels and listener in fields.
 * onCreate reads those fields once, through initViews, so setter calls must come before the dialog
 * is first created to take effect. Either button dismisses the dialog and then passes 0 for cancel
 * or 1 for confirm to the listener, if one is set.
 */
package com.dalsalor.offerwall.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dalsalor.offerwall.R;

public class ConfirmDialog extends Dialog {

    private TextView cancelButton;
    private TextView confirmButton;
    private TextView messageView;
    private TextView titleView;
    private CharSequence message = "确定从相册中删除该照片吗?";
    /**
     * Index 0 labels the cancel button and index 1 the confirm button, so an array shorter than
     * two makes initViews throw.
     */
    private String[] buttonTexts = {"取消", "确定"};
    private String title = "温馨提示";
    private ResultListener resultListener;

    public ConfirmDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 去掉系统自带的标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_theme);
        initViews();
        setDialogWidth();
    }

    @SuppressWarnings("deprecation")
    public void initViews() {
        setCancelable(true);
        Window window = getWindow();
        // An empty BitmapDrawable draws nothing, so only the layout's own background shows instead
        // of the window's default frame.
        window.setBackgroundDrawable(new BitmapDrawable());

        cancelButton = findViewById(R.id.tv_dialog_cancel);
        confirmButton = findViewById(R.id.tv_dialog_confirm);
        titleView = findViewById(R.id.tv_dialog_title);

        messageView = findViewById(R.id.tv_single_msg_bottom);
        messageView.setGravity(Gravity.LEFT);
        messageView.setText(message);

        cancelButton.setText(buttonTexts[0]);
        confirmButton.setText(buttonTexts[1]);

        cancelButton.setOnClickListener(clickListener);
        confirmButton.setOnClickListener(clickListener);

        titleView.setText(title);
    }

    public void setDialogWidth() {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // 设置宽度
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;
        // The width is 80% of the screen width in pixels: a 1080 px screen gives 864 px. The
        // height keeps whatever the window attributes already hold.
        params.width = (int) (screenWidth * 0.8);
        window.setAttributes(params);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The dialog is dismissed before any callback, and also when no listener is set.
            dismiss();
            if (resultListener != null) {
                // The view id picks the code. A view with any other id gets no callback.
                switch (v.getId()) {
                    case R.id.tv_dialog_cancel:
                        resultListener.onResult(0);
                        break;
                    case R.id.tv_dialog_confirm:
                        resultListener.onResult(1);
                        break;
                }
            }
        }
    };

    /**
     * Each setter returns this so calls can be chained before show().
     */
    public ConfirmDialog setMessage(CharSequence message) {
        this.message = message;
        return this;
    }

    public ConfirmDialog setButtonTexts(String[] buttonTexts) {
        this.buttonTexts = buttonTexts;
        return this;
    }

    public ConfirmDialog setResultListener(ResultListener resultListener) {
        this.resultListener = resultListener;
        return this;
    }

    public ConfirmDialog setDialogTitle(String title) {
        this.title = title;
        return this;
    }

    /**
     * These getters return null until onCreate has run.
     */
    public TextView getCancelButton() {
        return cancelButton;
    }

    public TextView getConfirmButton() {
        return confirmButton;
    }

    public ResultListener getResultListener() {
        return resultListener;
    }

    /**
     * The code is 0 for cancel and 1 for confirm.
     */
    public interface ResultListener {
        void onResult(int code);
    }
}
