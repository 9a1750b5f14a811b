/*
 * Builds the earning tab: a balance header that fades as the app bar collapses, a pager with one
 * SortedFragment per configured category, and a text marquee fed by the server. onViewCreated
 * fills in the balance, pager, tabs and marquee source, and after the first layout it reports the
 * pager's top to MainActivity once. onStart loads the marquee texts and starts the icon pulse, and
 * onStop stops both. After each marquee loop, onLoopEnd reloads the texts, so they refresh while
 * the fragment is visible. The balance is re-read from AppUser whenever the view is created,
 * resumed or shown again.
 */
package com.dalsalor.offerwall.money;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.cj.lib.app.http.HttpManager;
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

public class Money2Fragment extends SafeFragment implements MainActivity.TabReselectListener, UpMarqueeView.IGetData {
    @BindView(R.id.tab)
    TabLayout mTabLayout;
    @BindView(R.id.vp)
    ViewPager mViewPager;
    @BindView(R.id.tv_simple_balance)
    TextView mTvSimpleBalance;
    @BindView(R.id.tv_balance)
    TextView mTvBalance;
    @BindView(R.id.umv_money_scroll)
    UpMarqueeView mUmv;
    @BindView(R.id.iv_money_marquee_icon)
    ImageView mIvIcon;
    @BindView(R.id.rl_money_scroll_content)
    RelativeLayout mRlScrollContent;
    @BindView(R.id.layout_bar)
    AppBarLayout mAppBarLayout;
    @BindView(R.id.layout_content)
    RelativeLayout mLayoutContent;
    @BindView(R.id.layout_simple_content)
    RelativeLayout mLayoutSimpleContent;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    /**
     * Index of the selected pager page. It is reset to 0 for each new view and updated by the
     * page-change listener.
     */
    private int currentPage = 0;
    /**
     * Current marquee lines, replaced as a whole on each successful carousel load.
     */
    private List<String> marqueeTexts = new ArrayList<>();
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int position = (Integer) view.getTag();
            if (mViewPager.getCurrentItem() != position) {
                mViewPager.setCurrentItem(position);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageName = "赚钱";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reset before the view is built, so a recreated view opens on the first page.
        currentPage = 0;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        mTvBalance.setText(AppUser.getInstance().getUser().getBalance());
        mTvSimpleBalance.setText(AppUser.getInstance().getUser().getBalance());

        List<CategoryBean> categories = AppConfig.getInstance().getCategories();
        // With no categories the pager gets no adapter and the tab row stays empty.
        if (categories != null && categories.size() > 0) {
            List<TabEntry> tabEntries = new ArrayList<>();
            for (int i = 0; i < categories.size(); i++) {
                CategoryBean tab = categories.get(i);
                // Each category yields one page in config order: its name goes to SortedFragment
                // and its icon is kept with the entry.
                tabEntries.add(new TabEntry(tab.getIcon(), SortedFragment.newInstance(tab.getName())));
            }
            mViewPager.setAdapter(new OfferPagerAdapter(getChildFragmentManager(), tabEntries));
            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                  currentPage = position;
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            mViewPager.setCurrentItem(currentPage);

            // Up to 4 categories share the width in fixed mode; with 5 or more the tab row
            // scrolls.
            mTabLayout.setTabMode(categories.size() <= 4 ? TabLayout.MODE_FIXED : TabLayout.MODE_SCROLLABLE);
            mTabLayout.setupWithViewPager(mViewPager);
        }

        setMarqueeDataSource();

        mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Maps the offset linearly: 0 gives 1, -37 gives 0.5, and -74 or less gives 0
                // after clamping to [0, 1].
                float alpha = (float)(verticalOffset + 74) / 74f;
                if (alpha < 0) alpha = 0;
                if (alpha > 1) alpha = 1;

                for (int i = 0; i < mLayoutContent.getChildCount(); i++) {
                    mLayoutContent.getChildAt(i).setAlpha(alpha);
                }

                // Beyond 80 px of collapse the toolbar appears and fades in between offsets -80
                // and -148. At -80 ratio is 1 and the toolbar alpha is 0. At -114 both are 0.5. At
                // -148 or lower the toolbar is opaque.
                if (verticalOffset < -80) {
                    float ratio = (float)(verticalOffset + 148) / 68f;
                    if (ratio < 0) ratio = 0;
                    if (ratio > 1) ratio = 1;
                    mToolbar.setVisibility(View.VISIBLE);
                    mToolbar.setAlpha(1 - ratio);
                } else {
                    mToolbar.setVisibility(View.GONE);
                    mToolbar.setAlpha(0);
                }
            }
        });

        // Runs on the first global layout, once the pager's top is known. The listener removes
        // itself at the end, so it fires only once.
        mViewPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // getActivity is null when the fragment is detached. In that case nothing is sent,
                // but the listener is still removed.
                MainActivity mainActivity = (MainActivity) getActivity();
                if (mainActivity != null) {
                    Bundle bundle = new Bundle();
                    // The position passed to the guide is the pager's top plus 5 dp converted to
                    // pixels.
                    bundle.putInt("new_top_pos", mViewPager.getTop() + DeviceUtils.dp2px(5.0F));
                    mainActivity.launchNewGuideWhenReady(bundle);
                }
                DeviceUtils.removeGlobalLayoutListener(mViewPager, this);
            }
        });
    }

    @OnClick({R.id.tv_billboard, R.id.tv_cashin, R.id.tv_simple_cashin})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_billboard:
                DeviceUtils.startActivity(context, BillboardActivity.class, null);
                break;
            // Both cash-in buttons, in the full and the compact header, report the same event and
            // open CashActivity.
            case R.id.tv_cashin:
            case R.id.tv_simple_cashin:
                EventReporter.reportEvent(getContext(), "u_zhuan_chashin");
                DeviceUtils.startActivity(context, CashActivity.class, null);
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_money_2;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on every resume, so a balance changed on another screen appears on return.
        mTvBalance.setText(AppUser.getInstance().getUser().getBalance());
        mTvSimpleBalance.setText(AppUser.getInstance().getUser().getBalance());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Marquee loading and the icon pulse start here and are stopped in onStop.
        loadCarousel();
        startIconAnimation();
    }

    @Override
    public void onStop() {
        super.onStop();
        mUmv.stopScroll();
        mIvIcon.clearAnimation();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hide/show transactions call onHiddenChanged rather than onResume, so the balance is
        // refreshed here when the fragment becomes visible.
        if (!hidden) {
            mTvBalance.setText(AppUser.getInstance().getUser().getBalance());
            mTvSimpleBalance.setText(AppUser.getInstance().getUser().getBalance());
        }
    }

    @Override
    public void onTabReselected() {
        // Forwards the reselect to the fragment for the current page if it implements
        // TabReselectListener; with no adapter it does nothing.
        if (mViewPager != null && mViewPager.getAdapter() != null) {
            Fragment fragment = ((OfferPagerAdapter) mViewPager.getAdapter()).getItem(mViewPager.getCurrentItem());
            if (fragment != null && fragment instanceof MainActivity.TabReselectListener) {
                ((MainActivity.TabReselectListener) fragment).onTabReselected();
            }
        }
    }

    private void loadCarousel() {
        HttpManager.RequestParams params = new HttpManager.RequestParams();
        params.addParam("uid", AppUser.getInstance().getUser().getId()+"");
        params.addParam("session_id", AppUser.getInstance().getUser().getSessionId());
        // request is inherited, and its callback hands the outcome to onCarouselResult.
        request("/app/init/carousel.php", params, new HttpManager.ResultCallback<JSONObject>() {
            @Override
            public void onResult(boolean success, JSONObject result) {
                onCarouselResult(success, result);
            }
        });
    }

    private void onCarouselResult(boolean success, JSONObject result) {
        if (!success) {
            // On a failed request the marquee restarts with the lines it already holds, at the
            // interval TimeWindowUtil gives for now.
            mUmv.startScroll(TimeWindowUtil.getIntervalForNow());
            return;
        }
        // A null body or a non-zero code returns without touching the list or restarting the
        // scroll.
        if (result == null) {
            return;
        }

        if(result.optInt("code") != 0){
            return;
        }

        // The container is shown on every good response, even when the list turns out empty;
        // onEmpty hides it again.
        if (mRlScrollContent.getVisibility() == View.GONE) {
            mRlScrollContent.setVisibility(View.VISIBLE);
        }

        marqueeTexts.clear();
        // A "data" array of strings replaces the whole list; without one the list stays empty.
        if (result.optJSONArray("data") != null) {
            marqueeTexts = new Gson().fromJson(result.optJSONArray("data").toString(), new TypeToken<ArrayList<String>>(){}.getType());
        }
        // The list is set before startScroll, so scrolling begins over the new lines.
        mUmv.setList(marqueeTexts);

        mUmv.startScroll(TimeWindowUtil.getIntervalForNow());
        Logger.info("ScrollInterval", ""+ TimeWindowUtil.getIntervalForNow());
    }

    @Override
    public void onLoopEnd() {
        // No reload is requested while the fragment is hidden; the next onStart loads again.
        if (isHidden()) return;
        loadCarousel();
    }

    @Override
    public void onEmpty() {
        // Called by the marquee when it has nothing to show. The container is hidden and any
        // animation on it is cleared.
        if (mRlScrollContent.getVisibility() == View.VISIBLE) {
            mRlScrollContent.clearAnimation();
            mRlScrollContent.setVisibility(View.GONE);
        }
    }

    private void setMarqueeDataSource() {
        // Registers this fragment for onLoopEnd and onEmpty. It runs in onViewCreated, before
        // onStart first starts loading.
        mUmv.setIGetData(this);
    }

    private void startIconAnimation() {
        // The icon pulses between 10% and full opacity, 400 ms each way, reversing forever, so one
        // full cycle takes 800 ms.
        AlphaAnimation alpha = new AlphaAnimation(0.1f, 1.0f);
        alpha.setDuration(400);
        alpha.setRepeatCount(Animation.INFINITE);
        alpha.setRepeatMode(Animation.REVERSE);
        mIvIcon.setAnimation(alpha);
        alpha.start();
    }

}
