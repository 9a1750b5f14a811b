/*
 * Wires the four channel icons to the dialog's own onClick once its view exists; the layout comes
 * from getLayoutId through BaseDialogFragment.
 */
package com.dalsalor.offerwall.widget;

import android.os.Bundle;
import android.view.View;

import com.dalsalor.offerwall.BaseDialogFragment;
import com.dalsalor.offerwall.R;

/**
 * The share channel picker: WeChat, Moments, QQ and Qzone. A tap closes it and hands the
 * channel's view id to the listener.
 */
public class ShareDialog extends BaseDialogFragment implements View.OnClickListener {
    private static final int[] CHANNEL_IDS = {R.id.iv_share_wechat, R.id.iv_share_moments,
            R.id.iv_share_qq, R.id.iv_share_qzone};

    public interface OnShareListener {
        void onShareClick(int id);
    }

    private OnShareListener listener;

    public void setListener(OnShareListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_share;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each id in CHANNEL_IDS has to be in dialog_share, or findViewById returns null and this
        // loop throws.
        for (int id : CHANNEL_IDS) {
            view.findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before the listener is told. With no listener set, a tap only
        // closes it.
        dismiss();
        if (listener != null) {
            listener.onShareClick(v.getId());
        }
    }
}
