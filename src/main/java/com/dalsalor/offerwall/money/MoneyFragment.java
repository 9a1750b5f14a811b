/*
 * Shows the user's balance, a tabbed pager with one task page per configured category, and a
 * marquee of carousel messages fetched from the server. onViewCreated builds the pages from
 * AppConfig categories and registers this fragment as the marquee's data source. onStart requests
 * carousel text and starts the icon pulse, and onStop stops both. The marquee calls back onLoopEnd
 * to fetch again and onEmpty to hide its container, and a successful fetch shows the container
 * again. The balance is reread from AppUser when the view is created, on resume and when the
 * fragment is unhidden, and tab reselection is passed on to the current page.
 */
package com.dalsalor.offerwall.money;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.cj.lib.app.http.HttpManager.RequestParams;
import com.cj.lib.app.http.HttpManager.ResultCallback;
import com.cj.lib.app.util.EventReporter;
import com.cj.lib.app.util.Logger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalsalor.offerwall.AppConfig;
import com.dalsalor.offerwall.AppUser;
import com.dalsalor.offerwall.MainActivity;
import com.dalsalor.offerwall.OfferPagerAdapter;
import com.dalsalor.offerwall.R;
import com.dalsalor.offerwall.SafeFragment;
import com.dalsalor.offerwall.bean.CategoryBean;
import com.dalsalor.offerwall.bean.TabEntry;
import com.dalsalor.offerwall.util.DeviceUtils;
import com.dalsalor.offerwall.util.TimeWindowUtil;
import com.dalsalor.offerwall.widget.UpMarqueeView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MoneyFragment extends SafeFragment implements MainActivity.TabReselectListener, UpMarqueeView.IGetData {

    /**
     * 标签布局
     */
    @BindView(R.id.tab)
    TabLayout mTabLayout;
    /**
     * 页面
     */
    @BindView(R.id.vp)
    ViewPager mViewPager;
    @BindView(R.id.tv_balance)
    TextView mTvBalance;
    @BindView(R.id.umv_money_scroll)
    UpMarqueeView mUmv;
    @BindView(R.id.iv_money_marquee_icon)
    ImageView mIvIcon;
    /**
     * 广播的容器
     */
    @BindView(R.id.rl_money_scroll_content)
    RelativeLayout mRlScrollContent;

    /**
     * Position of the selected page, updated by the page-change listener and applied with
     * setCurrentItem in onViewCreated.
     */
    private int pageIndex;
    /**
     * 广播中的消息列表
     */
    private List<String> scrollItems = new ArrayList<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageName = "赚钱";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reset here, before onViewCreated applies it, so a rebuilt view always opens on the first
        // page rather than the last one selected.
        pageIndex = 0;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The balance is shown exactly as AppUser returns it, with no formatting.
        mTvBalance.setText(AppUser.getInstance().getUser().getBalance());
        List<CategoryBean> categories = AppConfig.getInstance().getCategories();
        // With null or empty categories, no adapter or tabs are set up, but the marquee is still
        // bound below.
        if (categories != null && categories.size() > 0) {
            List<TabEntry> pages = new ArrayList<>();
            for (int i = 0; i < categories.size(); i++) {
                CategoryBean category = categories.get(i);
                // Each tab pairs the category icon with a SortedFragment built from the category
                // name, which that fragment stores as "CID" and sends to the server as cate_id.
                pages.add(new TabEntry(category.getIcon(), SortedFragment.newInstance(category.getName())));
            }
            mViewPager.setAdapter(new OfferPagerAdapter(getChildFragmentManager(), pages));
            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    pageIndex = position;
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            // Applied after the adapter is set and before the tabs are linked, so the tab strip
            // starts on this page.
            mViewPager.setCurrentItem(pageIndex);
            // Up to 4 categories use fixed tabs, more become scrollable
            mTabLayout.setTabMode(categories.size() <= 4 ? TabLayout.MODE_FIXED : TabLayout.MODE_SCROLLABLE);
            mTabLayout.setupWithViewPager(mViewPager);
        }
        // 初始即绑定广播
        bindMarquee();
    }

    /**
     * ButterKnife routes clicks on both views here; cash-in reports an event before opening
     * CashActivity, while billboard opens its activity without one.
     */
    @OnClick({R.id.tv_billboard, R.id.tv_cashin})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_billboard:
                DeviceUtils.startActivity(context, BillboardActivity.class, null);
                break;
            case R.id.tv_cashin:
                EventReporter.reportEvent(getContext(), "u_zhuan_chashin");
                DeviceUtils.startActivity(context, CashActivity.class, null);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rereads the balance each time the fragment resumes, so a change made in another screen
        // shows on return.
        mTvBalance.setText(AppUser.getInstance().getUser().getBalance());
    }

    @Override
    public void onStart() {
        super.onStart();
        // The carousel request and the icon animation both start here and are stopped in onStop.
        requestCarousel();
        startIconAnimation();

    }

    @Override
    public void onStop() {
        super.onStop();
        mUmv.stopScroll();
        mIvIcon.clearAnimation();
    }

    /**
     * Show and hide do not pass through onResume, so the balance is refreshed here when the
     * fragment becomes visible again.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            mTvBalance.setText(AppUser.getInstance().getUser().getBalance());
        }
    }

    /**
     * 请求轮播文案的接口。
     */
    private void requestCarousel() {
        // The carousel call sends the user's uid and session id, and its result goes to
        // onCarouselLoaded.
        RequestParams params = new RequestParams();
        params.addParam("uid", "" + AppUser.getInstance().getUser().getUid());
        params.addParam("session_id", AppUser.getInstance().getUser().getSessionId());
        request("/app/init/carousel.php", params, new ResultCallback<JSONObject>() {
            @Override
            public void onResult(boolean success, JSONObject response) {
                onCarouselLoaded(success, response);
            }
        });
    }

    /**
     * On a network failure the marquee restarts with its current list; a null response or a
     * nonzero code leaves it untouched; on success the list is replaced and scrolling restarts.
     * The interval is read from TimeWindowUtil at call time.
     */
    private void onCarouselLoaded(boolean success, JSONObject response) {
        if (!success) {
            mUmv.startScroll(TimeWindowUtil.getIntervalForNow());
        } else if (response == null) {
            // 无返回内容，不处理
        } else if (response.optInt("code") != 0) {
            // 请求失败，不处理
        } else {
            // Undoes onEmpty, which may have hidden the container when an earlier list ran out.
            if (mRlScrollContent.getVisibility() == View.GONE) {
                mRlScrollContent.setVisibility(View.VISIBLE);
            }
            scrollItems.clear();
            // Gson parses the "data" array into a new list of strings, and the field then points
            // to that list. Without the array the list stays empty.
            if (response.optJSONArray("data") != null) {
                scrollItems = new Gson().fromJson(response.optJSONArray("data").toString(), new TypeToken<ArrayList<String>>() {
                }.getType());
            }
            mUmv.setList(scrollItems);
            mUmv.startScroll(TimeWindowUtil.getIntervalForNow());
            Logger.log("ScrollInterval", "" + TimeWindowUtil.getIntervalForNow());

        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_money;
    }

    /**
     * Asks the adapter for the fragment at the current position and passes the reselect on only if
     * that fragment implements the listener, such as SortedFragment.
     */
    @Override
    public void onTabReselected() {
        if (mViewPager != null && mViewPager.getAdapter() != null) {
            OfferPagerAdapter adapter = (OfferPagerAdapter) mViewPager.getAdapter();
            Fragment pageFragment = adapter.getItem(mViewPager.getCurrentItem());
            if (pageFragment != null && pageFragment instanceof MainActivity.TabReselectListener) {
                ((MainActivity.TabReselectListener) pageFragment).onTabReselected();
            }
        }
    }

    /**
     * Called by the marquee when it finishes a pass. While the fragment is hidden no request is
     * made here.
     */
    @Override
    public void onLoopEnd() {
        // 加载广播
        if (isHidden()) return;
        requestCarousel();
    }

    /**
     * Called by the marquee when it has nothing to show; the container's animation is cleared
     * before it is hidden.
     */
    @Override
    public void onEmpty() {
        if (mRlScrollContent.getVisibility() == View.VISIBLE) {
            mRlScrollContent.clearAnimation();
            mRlScrollContent.setVisibility(View.GONE);
        }
    }

    /**
     * Registers this fragment as the marquee's IGetData, so that the marquee's onLoopEnd and
     * onEmpty callbacks reach it.
     */
    private void bindMarquee() {
        mUmv.setIGetData(this);
    }

    private void startIconAnimation() {
        // The icon pulses between 10% and full opacity. Each fade takes 400 ms, then reverses. An
        // infinite repeat count repeats it until onStop clears it.
        final AlphaAnimation alpha = new AlphaAnimation(0.1f, 1.0f);
        alpha.setDuration(400);
        alpha.setRepeatCount(AlphaAnimation.INFINITE);
        alpha.setRepeatMode(AlphaAnimation.REVERSE);
        mIvIcon.setAnimation(alpha);
        alpha.start();
    }
}
