/*
 * Base for screens with their own full layout: onCreate sets the content from getLayoutResId and
 * binds ButterKnife views after it, and onDestroy unbinds them.
 */
package com.dalsalor.offerwall;

import android.os.Bundle;

import butterknife.ButterKnife;
import butterknife.Unbinder;

public abstract class BaseCompatActivity extends BaseActivity {

    private Unbinder unbinder;

    /**
     * 返回实际需要显示的布局ID
     */
    public abstract int getLayoutResId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());
        // 绑定控件
        unbinder = ButterKnife.bind(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbinder.unbind();
    }

}
