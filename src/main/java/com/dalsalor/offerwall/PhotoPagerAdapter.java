/*
 * Builds each page as a new ImageView in instantiateItem, adds it to the pager and returns that
 * view as the page's key, so isViewFromObject is a plain identity check and destroyItem removes
 * that same view.
 */
package com.dalsalor.offerwall;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalsalor.offerwall.util.ImageLoader;

import java.util.List;

/**
 * One full-screen picture a page, from a URL or file path; a tap on a picture goes to clickListener.
 */
public class PhotoPagerAdapter extends PagerAdapter {
    private final List<String> urls;
    private final View.OnClickListener clickListener;

    public PhotoPagerAdapter(List<String> urls, View.OnClickListener clickListener) {
        this.urls = urls;
        this.clickListener = clickListener;
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView image = new ImageView(container.getContext());
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Every page shares the one listener, so it can tell pages apart only by the clicked view.
        image.setOnClickListener(clickListener);
        container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ImageLoader.loadImageNoPlaceholder(container.getContext(), urls.get(position), image);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view is thrown away, not reused: a page that scrolls back in gets a new ImageView
        // and loads its picture again.
        container.removeView((View) object);
    }
}
