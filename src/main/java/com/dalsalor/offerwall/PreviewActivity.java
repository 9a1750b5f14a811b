/*
 * Shows a pager of images from the URL string list extra, opening at the POSITION extra, which
 * defaults to 0. The adapter gets a listener that finishes the activity.
 */
package com.dalsalor.offerwall;

import android.os.Bundle;
import android.view.View;

import butterknife.BindView;

import com.dalsalor.offerwall.widget.PhotoViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片预览
 */

public class PreviewActivity extends BaseCompatActivity {

    @BindView(R.id.vp)
    PhotoViewPager mViewPager;

    private View.OnClickListener finishListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            finish();
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageName = "浏览图片";
        ArrayList<String> urls = getIntent().getStringArrayListExtra("URL");
        int position = getIntent().getIntExtra("POSITION", 0);
        // Without the URL extra there is nothing to show, so the activity closes before the pager
        // is touched.
        if (urls == null) {
            finish();
            return;
        }


        // The adapter works on a new list holding the extra's elements, not on the extra list
        // itself.
        List<String> list = new ArrayList<String>();
        list.addAll(urls);

        PhotoPagerAdapter adapter = new PhotoPagerAdapter(list, finishListener);
        mViewPager.setAdapter(adapter);

        mViewPager.setCurrentItem(position);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_preview;
    }
}
