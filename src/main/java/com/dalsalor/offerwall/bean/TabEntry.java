/*
 * Pairs a tab title with the Fragment shown as its content. Both are fixed at construction and can
 * only be read afterward.
 */
package com.dalsalor.offerwall.bean;

import android.support.v4.app.Fragment;

public class TabEntry {
    private String title;

    //视图内容
    private Fragment fragment;

    public TabEntry(String title, Fragment fragment) {
        this.title = title;
        this.fragment = fragment;
    }

    public String getTitle() {
        return title;
    }

    public Fragment getFragment() {
        return fragment;
    }
}
