/*
 * Entry screen offering a normal login or a fast login. Normal login opens LoginActivity; fast
 * login logs out, finishes every tracked activity and starts the splash screen again, and two help
 * icons toggle their question texts. On Lollipop and later the content is drawn under a
 * transparent status bar and the logo is pushed down to clear it.
 */
package com.dalsalor.offerwall;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dalsalor.offerwall.util.DeviceUtils;

public class FastLoginActivity extends BaseCompatActivity {

    @BindView(R.id.imgv_icon)
    ImageView mImgvIcon;

    @BindView(R.id.tv_fast_login_question)
    TextView mTvFastLoginQuestion;

    @BindView(R.id.tv_login_question)
    TextView mTvLoginQuestion;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_fast_login;
    }

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageName="快速登录";
        initStatusBar();
    }

    @OnClick({R.id.tv_fast_login_fast_login
            , R.id.tv_fast_login_login
            , R.id.imgv_fast_login_what
            , R.id.imgv_login_what})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_fast_login_login:
                DeviceUtils.startActivity(FastLoginActivity.this, LoginActivity.class, null);
                break;
            case R.id.tv_fast_login_fast_login:
                //先退出登录然后跳转到欢迎界面
                AppUser.getInstance().logout();
                // Logout has already run; this call also finishes the current activity, and the
                // splash screen is then started from it with the transition animation turned off.
                AndroidApplication.getInstance().finishAllActivities();
                overridePendingTransition(0, 0);
                openActivity(SplashActivity.class, null);
                break;
            case R.id.imgv_fast_login_what:
                // GONE becomes VISIBLE; VISIBLE or INVISIBLE becomes GONE.
                mTvFastLoginQuestion.setVisibility(View.GONE == mTvFastLoginQuestion.getVisibility() ? View.VISIBLE : View.GONE);
                break;
            case R.id.imgv_login_what:
                mTvLoginQuestion.setVisibility(View.GONE == mTvLoginQuestion.getVisibility() ? View.VISIBLE : View.GONE);
                break;
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void initStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            // adjust margin of logo icon
            adjustIconMargin();
        }
    }

    private void adjustIconMargin() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mImgvIcon.getLayoutParams();
        // Top margin is the status bar height plus dp2px(100); e.g. 72 and 300 give 372.
        layoutParams.setMargins(0, DeviceUtils.getStatusBarHeight(this) + DeviceUtils.dp2px(100.0F), 0, 0);
        mImgvIcon.setLayoutParams(layoutParams);
    }

    @Override
    public void onBackPressed() {
        // super removes and finishes this screen, then every other tracked activity is finished
        // too, so back leaves all tracked screens.
        super.onBackPressed();
        AndroidApplication.getInstance().finishAllActivities();
    }
}
