/*
 * Base for screens with a back-arrow title bar: it sets a shared frame layout, inflates the
 * subclass layout from getLayoutResId into the frame's container, and binds views with ButterKnife
 * only after that so the subclass's views can be found. Title, subtitle and right-hand action are
 * filled by setters.
 */
package com.dalsalor.offerwall;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

public abstract class BaseBackActivity extends BaseActivity {
    private LinearLayout container;
    private TextView titleView, subTitleView, rightActionView;
    private Unbinder unbinder;

    /**
     * 返回实际需要显示的布局ID
     */
    public abstract int getLayoutResId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The frame is set first; below, the subclass layout is appended to its container
        // (attachToRoot true) before binding, so binding sees both.
        setContentView(R.layout.activity_base_back);
        // 初始化内容容器及相关控件;
        container = (LinearLayout) findViewById(R.id.layout_base_container);
        titleView = (TextView) findViewById(R.id.tv_act_title);
        subTitleView = (TextView) findViewById(R.id.tv_act_title_sub);
        rightActionView = (TextView) findViewById(R.id.tv_right_action);
        // 初始化子类布局
        LayoutInflater.from(this).inflate(getLayoutResId(), container, true);
        // 绑定控件
        unbinder = ButterKnife.bind(this);
    }

    public void setBackTitle(String title) {
        // The title doubles as the analytics page name, and the back arrow is wired here to remove
        // and so finish this activity.
        pageName=title;
        titleView.setText(title);
        findViewById(R.id.img_act_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AndroidApplication.getInstance().removeActivity(BaseBackActivity.this);
            }
        });
    }

    public void setSubTitle(String title) {
        subTitleView.setText(title);
        // Setting the text also makes the view visible; nothing here hides it again.
        subTitleView.setVisibility(View.VISIBLE);
    }

    public void setRightAction(String title, View.OnClickListener listener) {
        rightActionView.setText(title);
        rightActionView.setVisibility(View.VISIBLE);
        rightActionView.setOnClickListener(listener);
    }

    public LinearLayout getContainer() {
        return container;
    }

    public TextView getRightActionView() {
        return rightActionView;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbinder.unbind();
    }

}
