/*
 * Dialog fragment that shows an image with an HTML-formatted caption and a close icon. newInstance
 * stores the caption and URL in fields. onCreateDialog builds a titleless, animated dialog with no
 * default frame. onViewCreated then fills the bound views from those fields. The dialog closes
 * from the close icon, from a touch outside it, or whenever the fragment pauses.
 */
package com.dalsalor.offerwall.widget;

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

import com.dalsalor.offerwall.BaseDialogFragment;
import com.dalsalor.offerwall.R;
import com.dalsalor.offerwall.util.ImageLoader;

public class ImageShareDialog extends BaseDialogFragment {

    @BindView(R.id.tv_dialog_share_image)
    TextView mTvDesc;
    @BindView(R.id.iv_dialog_share_image)
    ImageView mIvContent;

    /**
     * These two fields are set only by newInstance and are read once, in onViewCreated.
     */
    private String desc;
    private String imageUrl;

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_share_image;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Tags in desc become styled text rather than being shown literally.
        mTvDesc.setText(Html.fromHtml(desc));
        ImageLoader.loadImageDirect(getActivity(), imageUrl, mIvContent);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The same style is passed to the dialog as its theme and set again below as the window
        // animation.
        Dialog dialog = new Dialog(getActivity(), R.style.dialog_animation);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            window.setWindowAnimations(R.style.dialog_animation);
            // A BitmapDrawable with no bitmap paints nothing, so the default dialog frame
            // disappears and only the layout's own background shows.
            window.setBackgroundDrawable(new BitmapDrawable());
            // Writes the attributes back unchanged after the animation and background are set.
            window.setAttributes(layoutParams);
        }
        return dialog;
    }

    public static ImageShareDialog newInstance(String desc, String imageUrl) {
        ImageShareDialog instance = new ImageShareDialog();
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

    /**
     * The binding connects only the close icon to this method.
     */
    @OnClick({R.id.iv_dialog_share_close})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_dialog_share_close:
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissing on every pause means the dialog does not come back when the host returns to
        // the foreground.
        dismiss();
    }
}
