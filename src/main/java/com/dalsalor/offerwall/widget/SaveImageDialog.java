/*
 * Dialog fragment that shows an image with an HTML caption and lets the user save it. newInstance
 * stores the caption and URL, onCreateDialog builds a frameless animated dialog, and onViewCreated
 * fills the views. The save button passes the image URL to ShareImageTask on DeviceUtils.executor.
 * The task reports success with a path, failure, or that the image is not ready yet. Each result
 * switches to the UI thread to show a toast, and only success also closes the dialog. The close
 * icon, a touch outside and any pause dismiss it too.
 */
package com.dalsalor.offerwall.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.cj.lib.app.util.Logger;
import com.dalsalor.offerwall.BaseDialogFragment;
import com.dalsalor.offerwall.R;
import com.dalsalor.offerwall.util.DeviceUtils;
import com.dalsalor.offerwall.util.ImageLoader;
import com.dalsalor.offerwall.util.ShareImageTask;

public class SaveImageDialog extends BaseDialogFragment {

    @BindView(R.id.tv_dialog_share_image)
    TextView mTvDesc;
    @BindView(R.id.tv_dialog_save)
    TextView mTvSave;
    @BindView(R.id.iv_dialog_share_image)
    ImageView mIvImage;

    /**
     * These two fields are set only by newInstance. imageUrl is read both for display and for
     * saving.
     */
    private String desc;
    private String imageUrl;

    @Override
    protected int getLayoutId() {
        // Uses the dialog_viewpager layout, which holds the caption, the image, the save button
        // and the close icon.
        return R.layout.dialog_viewpager;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTvDesc.setText(Html.fromHtml(desc));
        ImageLoader.loadImageDirect(getActivity(), imageUrl, mIvImage);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.dialog_animation);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            window.setWindowAnimations(R.style.dialog_animation);
            // A bitmap-less BitmapDrawable removes the default dialog frame.
            window.setBackgroundDrawable(new BitmapDrawable());
            window.setAttributes(layoutParams);
        }
        return dialog;
    }

    public static SaveImageDialog newInstance(String desc, String imageUrl) {
        SaveImageDialog instance = new SaveImageDialog();
        instance.setDesc(desc);
        instance.setImageUrl(imageUrl);
        return instance;
    }

    private void setDesc(String desc) {
        this.desc = desc;
    }

    private void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @OnClick({R.id.iv_dialog_share_close, R.id.tv_dialog_save})
    public void onClick(View v) {
        // The click binding routes both the close icon and the save button here.
        switch (v.getId()) {
            case R.id.iv_dialog_share_close:
                dismiss();
                break;
            case R.id.tv_dialog_save:
                saveImage();
                break;
            default:
                break;
        }
    }

    private void saveImage() {
        // The save runs as a task on DeviceUtils.executor rather than inside the click handler.
        DeviceUtils.executor.execute(new Runnable() {
            @Override
            public void run() {
                // Calling run() directly executes the task within this executor job. Its callbacks
                // therefore use runOnUiThread before touching views or toasts.
                new ShareImageTask(getActivity(), imageUrl, new ShareImageTask.ShareCallback() {
                    @Override
                    public void onSuccess(final String path) {
                        Activity activity = getActivity();
                        // The fragment may have been detached by the time the task finishes. In
                        // that case the result is dropped without a toast.
                        if (activity == null) return;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The toast says the image was saved and gives the path.
                                // Dismissing only here keeps the dialog open after failure so the
                                // user can try again.
                                DeviceUtils.showToast(getActivity(), "图片已保存至" + path);
                                Logger.log("path", path);
                                dismiss();
                            }
                        });
                    }

                    @Override
                    public void onFailure() {
                        Activity activity = getActivity();
                        if (activity == null) return;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The toast says saving failed; the dialog stays open.
                                DeviceUtils.showToast(getActivity(), "保存图片失败");
                            }
                        });
                    }

                    @Override
                    public void onEmpty() {
                        // Called when the task has no image to save. The toast asks the user to
                        // wait until the image has loaded, and the dialog stays open.
                        Activity activity = getActivity();
                        if (activity == null) return;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DeviceUtils.showToast(getActivity(), "请等待图片加载完成");
                            }
                        });
                    }
                }).run();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing dismisses the dialog. A save still running then finds no activity and shows no
        // result.
        dismiss();
    }
}
