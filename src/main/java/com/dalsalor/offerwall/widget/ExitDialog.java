/*
 * A two-button exit confirmation that can only be created through its Builder. The title, content
 * and listener are stored first and applied in onCreate, so they must be set before the dialog is
 * first shown. Both buttons dismiss the dialog, and only the exit button calls
 * OnExitListener.onExit.
 */
package com.dalsalor.offerwall.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.dalsalor.offerwall.R;

public class ExitDialog extends Dialog {

    private String title;
    private String content;
    private OnExitListener listener;

    /**
     * Overloads Dialog.setTitle with a String and only stores the text for the dialog's own title
     * view; onCreate removes the window title bar.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    void setListener(OnExitListener listener) {
        this.listener = listener;
    }

    private ExitDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_exit);
        TextView titleTextView = findViewById(R.id.tv_title);
        TextView contentTextView = findViewById(R.id.tv_content);
        titleTextView.setText(title);
        contentTextView.setText(content);
        findViewById(R.id.tv_back).setOnClickListener(clickListener);
        findViewById(R.id.tv_exit).setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dismissing first means either button closes the dialog, even when no listener is
            // set.
            dismiss();
            if (listener != null) {
                int id = v.getId();
                if (id == R.id.tv_exit) {
                    listener.onExit();
                }
            }
        }
    };

    public static class Builder {

        /**
         * The builder holds the one instance it created. Each setter writes straight into it, and
         * build returns that same object.
         */
        private ExitDialog dialog;

        public Builder(Context context) {
            dialog = new ExitDialog(context);
        }

        public Builder setTitle(String title) {
            dialog.setTitle(title);
            return this;
        }

        public Builder setContent(String content) {
            dialog.setContent(content);
            return this;
        }

        public Builder setListener(OnExitListener listener) {
            dialog.setListener(listener);
            return this;
        }

        public ExitDialog build() {
            return dialog;
        }

    }

    public interface OnExitListener {

        void onExit();

    }
}
