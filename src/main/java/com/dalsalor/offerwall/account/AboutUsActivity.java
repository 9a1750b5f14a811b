/*
 * Builds the about screen: sets the back title and page name, then writes a version label into the
 * bound version text view.
 */
package com.dalsalor.offerwall.account;

import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;

import com.dalsalor.offerwall.BaseBackActivity;
import com.dalsalor.offerwall.R;

public class AboutUsActivity extends BaseBackActivity {

    @BindView(R.id.tv_about_us_version)
    TextView mTvVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setBackTitle("关于");

        pageName = "关于";

        // Produces "V1.0.6"; setText accepts the builder because it is a CharSequence.
        StringBuilder builder = new StringBuilder("V");
        builder.append("1.0.6");
        mTvVersion.setText(builder);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_about_us;
    }
}
