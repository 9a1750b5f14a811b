/*
 * Feedback form. It shows a running character count under the text box and refuses submissions
 * shorter than 15 trimmed characters. Otherwise it shows a loading dialog while the text is sent
 * by PUT. On success a thank-you dialog appears whose button closes the screen.
 */
package com.dalsalor.offerwall.account;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.cj.lib.app.http.HttpManager.RequestParams;
import com.cj.lib.app.http.HttpManager.ResultCallback;
import com.dalsalor.offerwall.BaseBackActivity;
import com.dalsalor.offerwall.R;
import com.dalsalor.offerwall.util.DeviceUtils;
import com.dalsalor.offerwall.widget.LoadingDialog2;
import com.dalsalor.offerwall.widget.SingleActionDialog;

import org.json.JSONObject;

/**
 * 意见反馈
 */
public class FeedBackActivity extends BaseBackActivity {

    @BindView(R.id.et_advice)
    EditText mEtAdvice;
    @BindView(R.id.tv_count)
    TextView mTvCount;

    /**
     * Created on the first submit and reused after that, so repeated submits do not stack new
     * dialogs.
     */
    private LoadingDialog2 loadingDialog;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_feed_back;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBackTitle("意见反馈");
        getContainer().setBackgroundColor(Color.parseColor("#ffffff"));
        // Only afterTextChanged does anything. It shows the untrimmed length, while submit checks
        // the trimmed one. For example, "  abc  " shows 7 but counts as 3 at submit.
        mEtAdvice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mTvCount.setText(getString(R.string.txt_advice_remain,
                        s.length()));
            }
        });
        // Sets the count before any typing, since the watcher only fires once the text changes.
        mTvCount.setText(getString(R.string.txt_advice_remain, 0));
    }

    private void submitFeedback() {
        String content = mEtAdvice.getText().toString().trim();
        // Example: 14 characters left after trimming are refused with a toast, while 15 are sent.
        if (content.length() < 15) {
            DeviceUtils.showToast(this, "反馈意见字数不少于" + 15 + "个字");
            return;
        }
        showLoading();
        RequestParams params = new RequestParams();
        params.addParam("content", content);
        requestPut("/app/user/feedback.php", params, new ResultCallback<JSONObject>() {
            @Override
            public void onResult(boolean success, JSONObject res) {
                handleSubmitResponse(success, res);
            }
        });
    }

    private void handleSubmitResponse(boolean success, JSONObject response) {
        // The loading dialog is hidden first, so every outcome below clears it.
        hideLoading();
        if (!success) {
            DeviceUtils.showToast(this, getString(R.string.toast_txt_net_error));
            return;
        }
        // A reply without code reads as -1 and is treated as an error. It shows desc, or the
        // internal-error text.
        if (response.optInt("code", -1) != 0) {
            DeviceUtils.showToast(this,
                    response.optString("desc", getString(R.string.toast_txt_internal_error)));
            return;
        }
        SingleActionDialog dialog = new SingleActionDialog(this);
        dialog.setMessage("感谢您的宝贵意见");
        dialog.setCallback(new SingleActionDialog.OnActionListener() {
            @Override
            public void onAction(View actionButton) {
                finish();
            }
        });
        dialog.show();
    }

    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog2.create(this, "正在提交");
        }
        loadingDialog.show();
    }

    private void hideLoading() {
        // The isShowing check skips dismissing a dialog that was never shown or is already closed.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * tv_confirm is the only view wired to this method, and the id check guards against others.
     */
    @OnClick({R.id.tv_confirm})
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.tv_confirm) {
            //提交反馈意见
            submitFeedback();
        }
    }
}
