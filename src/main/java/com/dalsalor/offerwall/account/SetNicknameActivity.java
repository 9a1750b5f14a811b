/*
 * Lets the user change their nickname. A tap on submit validates the trimmed text locally and
 * sends it with a PUT. On a successful reply it stores the name the server returns, both on the
 * in-memory user and in preferences. submitNickname and handleNicknameResult run in that order and
 * share the loadingDialog field, which is set just before the request.
 */
package com.dalsalor.offerwall.account;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.cj.lib.app.http.HttpManager.RequestParams;
import com.cj.lib.app.http.HttpManager.ResultCallback;
import com.dalsalor.offerwall.AppUser;
import com.dalsalor.offerwall.BaseBackActivity;
import com.dalsalor.offerwall.R;
import com.dalsalor.offerwall.util.DeviceUtils;
import com.dalsalor.offerwall.widget.LoadingDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class SetNicknameActivity extends BaseBackActivity {

    @BindView(R.id.et_nickname)
    EditText mEdNickname;

    /**
     * Created anew on each submit that passes validation; handleNicknameResult relies on it being
     * set before the request starts.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        pageName = "用户昵称";
        setBackTitle("用户昵称");
    }

    @OnClick({R.id.tv_submit})
    public void onClick(View view) {
        if (view.getId() == R.id.tv_submit) {
            submitNickname();
        }
    }

    private void submitNickname() {
        final String nickname = mEdNickname.getText().toString().trim();
        if (TextUtils.isEmpty(nickname)) {
            DeviceUtils.showToast(this, "请输入您的昵称");
            return;
        }

        // length counts UTF-16 units, so a 9-character name is rejected and one of exactly 8
        // passes.
        if (nickname.length() > 8) {
            DeviceUtils.showToast(this, "昵称最多为8个字符");
            return;
        }

        // rejects ASCII and full-width punctuation as well as line breaks and tabs
        String regEx = "[ _`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]|\n|\r|\t";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(nickname);

        // find, not matches: a single forbidden character anywhere, such as the space in "ab cd",
        // rejects the whole name.
        if (m.find()) {
            DeviceUtils.showToast(this, "昵称包含非法字符");
            return;
        }

        loadingDialog = LoadingDialog.newInstance(this, "正在保存...");
        loadingDialog.show();
        // Cancelable, so the user can back out while waiting; after a success, the cancel listener
        // set below turns that cancel into closing the screen.
        loadingDialog.setCancelable(true);

        RequestParams params = new RequestParams();
        params.addParam("nickname", nickname);

        requestPut("/app/user/edit_user_info.php", params, new ResultCallback<JSONObject>() {
            @Override
            public void onResult(boolean success, JSONObject result) {
                handleNicknameResult(success, result);
            }
        });
    }

    private void handleNicknameResult(boolean success, JSONObject result) {
        // On a transport failure or an empty reply, the dialog is dismissed and a network toast is
        // shown instead.
        if (!success || (result == null)) {
            loadingDialog.dismiss();
            DeviceUtils.showToast(this, "修改昵称失败，请检查网络");
            return;
        }
        // optInt yields 0 when code is absent, so a reply without code goes on down the success
        // path.
        int code = result.optInt("code");
        if (code != 0) {
            loadingDialog.showSuccess("修改昵称失败");
            return;
        }
        JSONObject jsonData = result.optJSONObject("data");
        if (jsonData == null) {
            return;
        }
        JSONObject jsonInfo = jsonData.optJSONObject("userInfo");
        if (jsonInfo == null) {
            return;
        }
        // The stored name is the one in the reply, not the typed text, so any change the server
        // makes to it is what gets kept.
        String nickname = jsonInfo.optString("nickname");
        AppUser.getInstance().getUser().setNickname(nickname);
        SharedPreferences.Editor editor = AppUser.getInstance().getPreferences().edit();
        // Saved under the mName key so the name outlives the process; apply writes asynchronously.
        editor.putString("mName", nickname);
        editor.apply();
        loadingDialog.showSuccess("修改昵称成功");
        // Set after the success message, so from here on cancelling the dialog finishes the
        // activity.
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        mEdNickname.setText("");
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_set_nickname;
    }

}
