/*
 * A confirm dialog that shows download progress. Callers post start, progress and finish events
 * through a Handler, and the Handler applies them to the progress bar and texts. Because the
 * Handler is bound to the thread that built the dialog, those events can be sent from a worker
 * thread. The cancel and confirm buttons report 0 or 1 to the result listener taken from the
 * parent dialog, and cancel also dismisses.
 */
package com.dalsalor.offerwall.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cj.lib.app.util.Logger;
import com.dalsalor.offerwall.R;

import java.lang.ref.WeakReference;

public class DownloadDialog extends ConfirmDialog {

    /**
     * Created with the no-argument Handler constructor, so it uses the Looper of the thread that
     * constructs the dialog, and every view update runs there.
     */
    private DownloadHandler handler;
    private LinearLayout progressLayout;
    private ProgressBar progressBar;
    private TextView statusText;
    private TextView lengthText;
    private ResultListener callback;

    public DownloadDialog(Context context) {
        super(context);
        handler = new DownloadHandler(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_download);
        setDialogWidth();
        initViews();
    }

    @Override
    public void initViews() {
        super.initViews();
        // DownloadHandler reads these views, so it relies on initViews having run before the first
        // message is handled.
        progressLayout = findViewById(R.id.layout_progress);
        progressBar = findViewById(R.id.pb);
        statusText = findViewById(R.id.tv_status);
        lengthText = findViewById(R.id.tv_length);

        // Both buttons are routed to buttonListener.
        getCancelButton().setOnClickListener(buttonListener);
        getConfirmButton().setOnClickListener(buttonListener);
    }

    public void setProgress(int progress) {
        // Message what=1 carries the percentage boxed as an Integer. handleMessage unboxes it and
        // shows it as text, e.g. 42 becomes "42/100".
        handler.sendMessage(handler.obtainMessage(1, progress));
    }

    public void notifyFinished() {
        // Message what=2 fills the bar to 100 and replaces the status line with the install
        // prompt.
        handler.sendMessage(handler.obtainMessage(2));
    }

    public void showStart() {
        // Message what=0 resets the bar to 0 only while the progress row is still hidden, so
        // calling it again mid-download leaves the shown progress alone.
        handler.sendMessage(handler.obtainMessage(0));
    }

    private static class DownloadHandler extends Handler {

        /**
         * Held weakly so that a message still queued after the dialog is gone does not keep the
         * dialog in memory; handleMessage then drops the message.
         */
        WeakReference<DownloadDialog> dialogRef;

        private DownloadHandler(DownloadDialog dialog) {
            dialogRef = new WeakReference<>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DownloadDialog dialog = dialogRef.get();
            if (dialog == null) {
                return;
            }
            int what = msg.what;
            switch (what) {
                case 0:
                    if (dialog.progressLayout.getVisibility() == View.GONE) {
                        dialog.progressLayout.setVisibility(View.VISIBLE);
                        dialog.progressBar.setProgress(0);
                        dialog.lengthText.setText("0/100");
                    }
                    break;
                case 1:
                    if (dialog.progressLayout.getVisibility() == View.GONE) {
                        dialog.progressLayout.setVisibility(View.VISIBLE);
                    }
                    dialog.progressBar.setProgress((int) msg.obj);
                    dialog.lengthText.setText(msg.obj + "/100");
                    Logger.info("LIveDownloadProgressHandler", msg.obj + "");
                    break;
                case 2:
                    dialog.statusText.setText("下载完成，是否安装？");
                    dialog.progressBar.setProgress(100);
                    dialog.lengthText.setText("100/100");
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Unlike the other progress methods, this touches the view directly, so it must be called on
     * the UI thread after onCreate.
     */
    public void showProgress() {
        progressLayout.setVisibility(View.VISIBLE);
    }

    private View.OnClickListener buttonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The listener is re-read from the parent dialog on each click. When it is null, the
            // click does nothing, not even dismiss.
            callback = getResultListener();
            if (callback != null) {
                int id = v.getId();
                switch (id) {
                    case R.id.tv_dialog_cancel:
                        dismiss();
                        // Cancel dismisses before reporting 0. Confirm reports 1 and leaves the
                        // dialog open for the listener to handle.
                        callback.onResult(0);
                        break;
                    case R.id.tv_dialog_confirm:
                        callback.onResult(1);
                        break;
                }
            }
        }
    };
}
