/*
 * Shows an app-update notice built from a JSON string and drives the download and install through
 * UpgradeIntentService. newInstance stores the JSON as the "DATA" argument. onCreate reads it, and
 * onViewCreated parses it into the notice text and the download URL. Submit swaps the notice for a
 * progress panel, registers a receiver for "action_on_progress" and starts the service. The
 * receiver moves the progress bar. On finish or failure it unregisters itself and turns the lower
 * button into install or retry, with the chosen action kept in the button's tag.
 */
package com.dalsalor.offerwall.widget;

import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cj.lib.app.util.Logger;
import com.dalsalor.offerwall.R;
import com.dalsalor.offerwall.util.DeviceUtils;
import com.dalsalor.offerwall.util.upgrade.UpgradeIntentService;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * These values are stored as installButton's tag, so one button can serve as both retry and
     * install, and onClick reads the tag to tell which.
     */
    private static final int ACTION_DOWNLOAD = 291;
    private static final int ACTION_INSTALL = 292;

    private LinearLayout noticeLayout;
    private TextView contentView;
    private TextView submitButton;
    private TextView ignoreButton;
    private ImageView closeButton;

    private LinearLayout progressLayout;
    private TextView statusView;
    private ProgressBar progressBar;
    private TextView lengthView;
    private TextView installButton;

    /**
     * This stays null when no arguments were set. onViewCreated then skips parsing, and the
     * layout's default text remains.
     */
    private String jsonData;
    private String downloadUrl;

    private UpgradeIntentService.ProgressReceiver progressReceiver;

    public static UpgradeDialogFragment newInstance(String data) {
        UpgradeDialogFragment fragment = new UpgradeDialogFragment();
        Bundle args = new Bundle();
        args.putString("DATA", data);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses and outside touches cannot close the dialog. Only the ignore or close
        // buttons, or a JSON error, dismiss it.
        setCancelable(false);
        setStyle(STYLE_NO_TITLE, R.style.DialogTheme);
        if (getArguments() != null) {
            jsonData = getArguments().getString("DATA");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_upgrade, container, false);
        noticeLayout = root.findViewById(R.id.layout_notice);
        contentView = root.findViewById(R.id.tv_content);
        submitButton = root.findViewById(R.id.tv_submit);
        ignoreButton = root.findViewById(R.id.tv_ignore);
        closeButton = root.findViewById(R.id.iv_close);

        progressLayout = root.findViewById(R.id.layout_progress);
        statusView = root.findViewById(R.id.tv_status);
        progressBar = root.findViewById(R.id.pb);
        lengthView = root.findViewById(R.id.tv_length);
        installButton = root.findViewById(R.id.tv_install);

        submitButton.setOnClickListener(this);
        ignoreButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        installButton.setOnClickListener(this);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (jsonData != null) {
            try {
                JSONObject jsonObject = new JSONObject(jsonData);
                String newVersion = jsonObject.getString("new_version");
                long updateTime = jsonObject.getLong("update_time");
                String updateContent = jsonObject.getString("update_content");
                // Only the value 1 counts as forced. Any other integer lets the user ignore or
                // close the notice.
                boolean isForce = jsonObject.getInt("is_force") == 1;
                downloadUrl = jsonObject.getString("down_url");
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
                // update_time is read as seconds and multiplied by 1000 because Date takes
                // milliseconds. It is a long, so the product does not overflow int.
                String date = sdf.format(new Date(updateTime * 1000));
                // The ignore and close buttons are made visible only here. A forced update leaves
                // them as the layout declares them.
                if (!isForce) {
                    ignoreButton.setVisibility(View.VISIBLE);
                    closeButton.setVisibility(View.VISIBLE);
                }
                contentView.setText(getString(R.string.txt_upgrade_content, newVersion, date, updateContent));
            } catch (JSONException e) {
                e.printStackTrace();
                dismiss();
            }
        }
    }

    private void startDownload() {
        // start down
        resetProgressUi();
        // The receiver is registered before the service starts, so broadcasts sent as soon as the
        // download begins already have a listener.
        registerProgressReceiver();
        // 启动下载
        UpgradeIntentService.startUpgrade(getContext(), downloadUrl);
    }

    private void resetProgressUi() {
        // This also runs on retry after a failure. It hides the retry button and restores the
        // counter, bar and status to the starting state.
        if (noticeLayout.getVisibility() != View.GONE) {
            noticeLayout.setVisibility(View.GONE);
        }
        if (progressLayout.getVisibility() != View.VISIBLE) {
            progressLayout.setVisibility(View.VISIBLE);
        }
        if (installButton.getVisibility() != View.GONE) {
            installButton.setVisibility(View.GONE);
        }
        if (lengthView.getVisibility() != View.VISIBLE) {
            lengthView.setVisibility(View.VISIBLE);
        }
        lengthView.setText("0/100");
        progressBar.setProgress(0);
        statusView.setText("正在下载");
    }

    /**
     * 显示下载失败，使用重新下载功能
     */
    private void showDownloadFailed() {
        statusView.setText("下载失败");
        installButton.setText("重新下载");
        installButton.setTag(ACTION_DOWNLOAD);
        lengthView.setVisibility(View.GONE);
        installButton.setVisibility(View.VISIBLE);
    }

    /**
     * 下载完成，显示安装功能
     */
    private void showDownloadComplete() {
        progressBar.setProgress(100);
        lengthView.setVisibility(View.GONE);
        statusView.setText("下载完成");
        installButton.setVisibility(View.VISIBLE);
        installButton.setText("立即安装");
        installButton.setTag(ACTION_INSTALL);
    }

    /**
     * 安装
     */
    private void installApk() {
        String name = getString(R.string.app_name) + ".apk";
        // The APK is looked up as app_name plus ".apk" under yqz/download on external storage. If
        // the file is absent, pressing install does nothing.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/yqz/download";
        File file = new File(path, name);
        if (file.exists()) {
            DeviceUtils.installApk(getContext(), file);
        }
    }

    private void registerProgressReceiver() {
        // The null check means repeated downloads register only one receiver at a time. A fragment
        // with no context skips registration entirely.
        if (progressReceiver == null && getContext() != null) {
            progressReceiver = new UpgradeIntentService.ProgressReceiver();
            IntentFilter filter = new IntentFilter("action_on_progress");
            getContext().registerReceiver(progressReceiver, filter);
            progressReceiver.setListener(new UpgradeIntentService.ProgressReceiver.ProgressListener() {
                @Override
                public void onProgress(int len) {
                    progressBar.setProgress(len);
                    lengthView.setText(len + "/100");
                }

                @Override
                public void onFailure() {
                    // Unregistering clears progressReceiver, so a later retry through
                    // startDownload can register a fresh receiver.
                    unregisterProgressReceiver();
                    showDownloadFailed();
                }

                @Override
                public void onFinish() {
                    unregisterProgressReceiver();
                    showDownloadComplete();
                }
            });
        }
    }

    private void unregisterProgressReceiver() {
        // The null check makes this safe to call twice. onFinish followed by onDestroyView
        // unregisters only once.
        if (progressReceiver != null && getContext() != null) {
            getContext().unregisterReceiver(progressReceiver);
            progressReceiver = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_submit:
                startDownload();
                break;
            case R.id.tv_ignore:
                dismiss();
                Logger.d("UpgradeDialog", "onClick: ignore");
                break;
            case R.id.iv_close:
                dismiss();
                Logger.d("UpgradeDialog", "onClick: close");
                break;
            case R.id.tv_install:
                // The tag is set only by showDownloadFailed and showDownloadComplete. Any other
                // action value does nothing.
                final int action = (int) v.getTag();
                if (ACTION_DOWNLOAD == action) {
                    startDownload();
                } else if (ACTION_INSTALL == action) {
                    installApk();
                }
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The receiver is released when the view goes, so progress callbacks no longer touch
        // destroyed views.
        unregisterProgressReceiver();
    }
}
