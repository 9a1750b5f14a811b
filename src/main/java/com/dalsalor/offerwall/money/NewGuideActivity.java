/*
 * Shows a full-screen guide overlay that highlights a newbie-task area and an invite button,
 * placed from the intent extras "new_top_pos" and "invite_left_pos". Without a newbie task, only
 * the invite guide is visible at first, and the first tap on the overlay reveals the got button.
 * With a newbie task, the newbie guide shows first; the first tap adds the invite guide, and the
 * second tap places the got button midway between the two and shows it. Tapping got or pressing
 * back closes the screen with no transition animation.
 */
package com.dalsalor.offerwall.money;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.dalsalor.offerwall.BaseCompatActivity;
import com.dalsalor.offerwall.R;
import com.dalsalor.offerwall.util.DeviceUtils;

public class NewGuideActivity extends BaseCompatActivity {
    @BindView(R.id.tv_got)
    View mGot;
    @BindView(R.id.rl_guide_layout)
    View mGuideLayout;
    @BindView(R.id.iv_focus_new)
    View mNewFocusView;
    @BindView(R.id.iv_guide_new)
    View mGuideNew;
    @BindView(R.id.iv_focus_invite)
    View mInviteFocusView;
    @BindView(R.id.iv_guide_invite)
    View mGuideInvite;
    /**
     * 当前点击的次数。
     */
    private int guideClickCount;
    /**
     * 是否存在新手任务。
     */
    private boolean hasNewbieTask;
    /**
     * True only on Lollipop and above, where the layout extends under the status bar, so the
     * newbie focus view must be shifted down by the bar's height.
     */
    private boolean fullScreen;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_guide_new;
    }

    /**
     * Runs before super.onCreate, because on the older path requestWindowFeature must be called
     * before any content is set.
     */
    private void setupWindow() {
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The content is drawn under a transparent status bar; on older versions the
            // FLAG_FULLSCREEN path hides the bar instead.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setStatusBarColor(Color.TRANSPARENT);
            fullScreen = true;
        } else {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setupWindow();
        super.onCreate(savedInstanceState);
        layoutFocusViews();
    }

    private void layoutFocusViews() {
        // 新手任务对应的重点区域定位
        int newTopPos = getIntent().getIntExtra("new_top_pos", 0);
        // 邀请按钮的重点区域定位
        int inviteLeftPos = getIntent().getIntExtra("invite_left_pos", 0);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mNewFocusView.getLayoutParams();
        // A missing extra gives 0. For example, with new_top_pos 300 and a 72 px status bar, the
        // top margin is 372 on Lollipop and above and 300 below it.
        params.topMargin = newTopPos + (fullScreen ? DeviceUtils.getStatusBarHeight(this) : 0);
        mNewFocusView.setLayoutParams(params);
        params = (RelativeLayout.LayoutParams) mInviteFocusView.getLayoutParams();
        params.leftMargin = inviteLeftPos;
        mInviteFocusView.setLayoutParams(params);

        // Sets the starting state: only the guide that belongs to the first step stays visible,
        // and got is hidden in both cases.
        hasNewbieTask = getIntent().getBooleanExtra("hasNewbieTask", false);
        if (!hasNewbieTask) {
            mGuideNew.setVisibility(View.INVISIBLE);
            mNewFocusView.setVisibility(View.INVISIBLE);
            mGot.setVisibility(View.INVISIBLE);
        } else {
            mGuideInvite.setVisibility(View.INVISIBLE);
            mInviteFocusView.setVisibility(View.INVISIBLE);
            mGot.setVisibility(View.INVISIBLE);
        }
    }

    @OnClick({R.id.rl_guide_layout, R.id.tv_got})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_guide_layout:
                // Only tap counts 1 and 2 change anything; later overlay taps do nothing.
                guideClickCount++;
                if (guideClickCount == 1) {
                    if (!hasNewbieTask) {
                        mGot.setVisibility(View.VISIBLE);
                    } else {
                        mGuideInvite.setVisibility(View.VISIBLE);
                        mInviteFocusView.setVisibility(View.VISIBLE);
                    }
                } else if (guideClickCount == 2) {
                    if (hasNewbieTask) {
                        // For example, if the invite guide's top is at 900, the newbie guide's
                        // bottom is at 500 and got is 60 tall, the bottom margin is 400 / 2 - 30 =
                        // 170.
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mGot.getLayoutParams();
                        // 有新手任务，Got居于两者之间(需要确保两者结构固定)
                        params.bottomMargin = (mGuideInvite.getTop() - mGuideNew.getBottom()) / 2 - mGot.getHeight() / 2;
                        mGot.setLayoutParams(params);
                        mGot.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case R.id.tv_got:
                // Passing 0 and 0 to overridePendingTransition closes the overlay without an exit
                // animation; back does the same.
                finish();
                overridePendingTransition(0, 0);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(0, 0);
    }
}
