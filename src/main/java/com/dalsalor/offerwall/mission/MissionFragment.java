/*
 * Runs a two-page pager, one page for ongoing missions and one for history, with two text tabs
 * above it and a line indicator that slides under them. Swipe progress moves the indicator's left
 * margin; selecting a page recolours the tabs and records the visible child; tapping a tab
 * switches pages. Reselect requests from the host activity are passed to the child in view.
 * Resuming, unhiding or selecting the ongoing page passes on the same request when the activity
 * reports a changed mission. onViewCreated must run initIndicator before any swipe, because
 * moveIndicator reads the start margin and step it stores.
 */
package com.dalsalor.offerwall.mission;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dalsalor.offerwall.MainActivity;
import com.dalsalor.offerwall.OfferPagerAdapter;
import com.dalsalor.offerwall.R;
import com.dalsalor.offerwall.SafeFragment;
import com.dalsalor.offerwall.bean.TabEntry;
import com.dalsalor.offerwall.util.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

public class MissionFragment extends SafeFragment implements MainActivity.TabReselectListener {

    @BindView(R.id.tv_nowadays)
    TextView mTvNowadays;
    @BindView(R.id.tv_history)
    TextView mTvHistory;
    @BindView(R.id.indicator)
    View mIndicator;
    @BindView(R.id.vp)
    ViewPager mViewPager;

    /**
     * Both values are 0 until initIndicator runs; on a 1080 px wide screen at density 3 they
     * become 360 and 294.
     */
    private int indicatorStartMargin = 0;   //指示器(横线)动画起始坐标
    private int tabStep = 0;                //单个Tab宽度+Tab间距

    /**
     * Holds the page shown in the pager; refreshIfWorking reads it to decide whether a pending
     * mission change should be passed on.
     */
    private Fragment currentFragment;       //当前显示的子界面

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageName = "任务";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        //配置ViewPager参数
        final List<TabEntry> tabs = new ArrayList<>();
        tabs.add(new TabEntry("正在进行", new WorkingFragment()));
        tabs.add(new TabEntry("历史任务", new HistoryFragment()));
        mViewPager.setAdapter(new OfferPagerAdapter(getChildFragmentManager(), tabs));
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Callbacks where the pager rests exactly on a page are skipped, so the indicator
                // moves only while a swipe or scripted scroll is in progress.
                if (positionOffset != 0 && positionOffsetPixels != 0) {
                    moveIndicator(position, positionOffset);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // The fragment comes from the local tabs list, so after a restore it is the new
                // instance, not the one on screen; refreshIfWorking only checks its class.
                currentFragment = tabs.get(position).getFragment();
                //TAB点击反馈
                highlightTab(position);

                refreshIfWorking();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        //初始化指示器
        initIndicator();

        //初始化当前Fragment
        currentFragment = tabs.get(mViewPager.getCurrentItem()).getFragment();
    }

    /**
     * TAB点击反馈
     *
     * @param position page位置
     */
    private void highlightTab(int position) {
        // Both tabs are reset to grey before the selected one is coloured, so at most one tab is
        // highlighted; any position other than 0 or 1 leaves both grey.
        int colorOri = ContextCompat.getColor(context, R.color.textDarkGrey);
        int colorCur = ContextCompat.getColor(context, R.color.textPrimaryDark);
        mTvNowadays.setTextColor(colorOri);
        mTvHistory.setTextColor(colorOri);
        switch (position) {
            case 0:
                mTvNowadays.setTextColor(colorCur);
                break;
            case 1:
                mTvHistory.setTextColor(colorCur);
                break;
        }
    }

    /**
     * 指示器动画
     *
     * @param position    page位置
     * @param positionOffset 偏移量
     */
    private void moveIndicator(int position, float positionOffset) {
        // The margin moves linearly with the swipe fraction; with start 360 and step 294, position
        // 0 at offset 0.5 gives 360 + 0.5 × 294 = 507.
        int leftMargin = (int) (indicatorStartMargin + (position + positionOffset) * tabStep);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mIndicator.getLayoutParams();
        params.leftMargin = leftMargin;
        mIndicator.setLayoutParams(params);
    }

    /**
     * 初始化指示器
     */
    private void initIndicator() {
        int screenW = DeviceUtils.getScreenWidth(context);
        int tabW = DeviceUtils.dp2px(88f);   // 单个Tab宽度
        int tabMargin = DeviceUtils.dp2px(10f);
        // Centres the pair of tabs (two tab widths plus one gap) on screen, then adds half of (tab
        // width minus 22dp); at density 3 on 1080 px: (1080 − 558) / 2 = 261, plus (264 − 66) / 2
        // = 99, giving 360.
        int indicatorStartMargin = (screenW - (tabW * 2 + tabMargin)) / 2 + (tabW - DeviceUtils.dp2px(22f)) / 2;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mIndicator.getLayoutParams();
        params.leftMargin = indicatorStartMargin;
        mIndicator.setLayoutParams(params);
        //设置动画参数
        this.indicatorStartMargin = indicatorStartMargin;
        // One step spans a tab plus the gap, so position 1 lands exactly one tab to the right of
        // the start margin.
        this.tabStep = tabW + tabMargin;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_mission;
    }

    @OnClick({R.id.tv_nowadays, R.id.tv_history})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_nowadays:
                mViewPager.setCurrentItem(0);
                break;
            case R.id.tv_history:
                mViewPager.setCurrentItem(1);
                break;
        }
    }

    @Override
    public void onTabReselected() {
        //MainActivity通知刷新,转发给子界面处理
        if (mViewPager != null && mViewPager.getAdapter() != null) {
            // The adapter's item only tells which class is in view; the loop below swaps it for
            // the added child of that class, and the last match wins.
            OfferPagerAdapter pagerAdapter = (OfferPagerAdapter) mViewPager.getAdapter();
            Fragment fragment = pagerAdapter.getItem(mViewPager.getCurrentItem());
            // After a restore the pager shows the restored page of that type, not the new one in
            // tabs, so the request goes to the page that is added.
            for (Fragment added : getChildFragmentManager().getFragments()) {
                if (added.getClass() == fragment.getClass()) {
                    fragment = added;
                }
            }
            // The request is passed on only if the child implements the same reselect interface;
            // otherwise it is dropped.
            if (fragment != null && fragment instanceof MainActivity.TabReselectListener) {
                MainActivity.TabReselectListener reselectListener = (MainActivity.TabReselectListener) fragment;
                reselectListener.onTabReselected();
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Becoming visible again rechecks for a pending mission change; being hidden does nothing.
        if (!hidden) {
            refreshIfWorking();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshIfWorking();
    }

    private void refreshIfWorking() {
        // Refreshes only the ongoing page, and only when the host MainActivity reports a changed
        // mission; the cast requires that host, and a null activity (fragment detached) skips the
        // refresh.
        if (currentFragment instanceof WorkingFragment) {
            MainActivity activity = (MainActivity) getActivity();
            if (activity != null && activity.isMissionChanged()) {
                onTabReselected();
            }
        }
    }
}
