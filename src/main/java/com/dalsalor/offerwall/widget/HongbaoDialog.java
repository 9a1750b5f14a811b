/*
 * A non-cancelable reward dialog that shows an amount and a description, built through its
 * Builder. The setters store the values and onCreate binds them to the views. show() refuses to
 * open unless the amount is a positive number and the description is non-empty. The confirm button
 * hands the dialog to OnConfirmListener, which has to dismiss it: the dialog neither dismisses
 * itself nor closes on back.
 */
package com.dalsalor.offerwall.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dalsalor.offerwall.R;

public class HongbaoDialog extends Dialog {

    private String money;
    private String desc;
    private OnConfirmListener listener;

    public void setMoney(String money) {
        this.money = money;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    void setListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    private HongbaoDialog(Context context) {
        super(context, R.style.HongbaoDialogTheme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_hongbao);
        // Back presses and outside touches therefore do not close the dialog.
        setCancelable(false);
        bindViews();
        adjustWidth();
    }

    private void bindViews() {
        TextView moneyTv = findViewById(R.id.tv_money);
        TextView descTv = findViewById(R.id.tv_desc);
        // The amount gets a yuan suffix, e.g. "5.00" is shown as "5.00元".
        moneyTv.setText(money + "元");
        descTv.setText(desc);
        findViewById(R.id.tv_confirm).setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                int id = v.getId();
                if (id == R.id.tv_confirm) {
                    listener.onConfirm(HongbaoDialog.this);
                }
            }
        }
    };

    private void adjustWidth() {
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // The window is 80% of the screen width, e.g. a 1080 px screen gives 864 px.
            params.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.8);
            window.setAttributes(params);
        }
    }

    @Override
    public void show() {
        // Double.valueOf throws NumberFormatException for non-numeric text, so money must be empty
        // or a number; values such as "0" or "-1" just skip showing.
        if (TextUtils.isEmpty(money) || Double.valueOf(money) <= 0) {
            return;
        }

        if (TextUtils.isEmpty(desc)) {
            return;
        }

        super.show();
    }

    public static class Builder {

        private HongbaoDialog dialog;

        public Builder(final Context context) {
            dialog = new HongbaoDialog(context);
        }

        public Builder setMoney(String money) {
            dialog.setMoney(money);
            return this;
        }

        public Builder setDesc(String desc) {
            dialog.setDesc(desc);
            return this;
        }

        public Builder setListener(OnConfirmListener listener) {
            dialog.setListener(listener);
            return this;
        }

        public HongbaoDialog build() {
            return dialog;
        }

    }

    public interface OnConfirmListener {

        void onConfirm(Dialog dialog);

    }
}
