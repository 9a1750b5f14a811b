/*
 * Shows a leaderboard with two pages in a ViewPager, each a BillboardFragment created with "1" or
 * "2", under two tab labels. An indicator view slides under the labels: initIndicator works out
 * its starting left margin and the distance per page from the screen width. Page scroll callbacks
 * then move the indicator in step with the swipe, and page selection recolors the labels. Tapping
 * a label switches the page.
 */
package com.dalsalor.offerwall.money;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dalsalor.offerwall.AndroidApplication;
import com.dalsalor.offerwall.BaseCompatActivity;
import com.dalsalor.offerwall.OfferPagerAdapter;
import com.dalsalor.offerwall.R;
import com.dalsalor.offerwall.bean.TabEntry;
import com.dalsalor.offerwall.util.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

public class BillboardActivity extends BaseCompatActivity
{
	@BindView(R.id.tv_week)
	TextView mTvWeek;
	@BindView(R.id.tv_day)
	TextView mTvDay;
	@BindView(R.id.indicator)
	View mIndicator;
	@BindView(R.id.vp)
	ViewPager mViewPager;
	/**
	 * Both values are set by initIndicator. The offset is the indicator's left margin on page 0,
	 * and the step is how far it moves per page.
	 */
	private int indicatorOffset = 0;
	private int indicatorStep = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		pageName = "排行榜";
		List<TabEntry> tabEntries = new ArrayList<>();
		tabEntries.add(new TabEntry("周榜", BillboardFragment.newInstance("1")));
		tabEntries.add(new TabEntry("日榜", BillboardFragment.newInstance("2")));
		mViewPager.setAdapter(new OfferPagerAdapter(getSupportFragmentManager(), tabEntries));
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
				// Callbacks with a zero offset are ignored, so the indicator moves only while a
				// page is between positions.
				if(positionOffset != 0 && positionOffsetPixels != 0)
				{
					moveIndicator(position, positionOffset);
				}
			}

			@Override
			public void onPageSelected(int position)
			{
				updateTabColor(position);
			}

			@Override
			public void onPageScrollStateChanged(int state)
			{

			}
		});

		initIndicator();
	}

	/**
	 * Resets both labels to the unselected color, then colors the one for the given page.
	 */
	private void updateTabColor(int position)
	{
		int unselectedColor = ContextCompat.getColor(this, R.color.textDarkGrey);
		int selectedColor = ContextCompat.getColor(this, R.color.textPrimaryDark);
		mTvWeek.setTextColor(unselectedColor);
		mTvDay.setTextColor(unselectedColor);
		switch(position)
		{
			case 0:
				mTvWeek.setTextColor(selectedColor);
				break;

			case 1:
				mTvDay.setTextColor(selectedColor);
				break;

			default:
				break;
		}
	}

	private void moveIndicator(int position, float positionOffset)
	{
		// The left margin moves in a straight line with the scroll. For example, position 0 with
		// offset 0.5 places the indicator at offset + 0.5 × step, halfway to the second tab.
		int left = (int) (indicatorOffset + (position + positionOffset) * indicatorStep);
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mIndicator.getLayoutParams();
		layoutParams.leftMargin = left;
		mIndicator.setLayoutParams(layoutParams);
	}

	// Centers the indicator under the first of the two centered tabs
	private void initIndicator()
	{
		int tabWidth = DeviceUtils.dp2px(48.0F);
		int tabSpace = DeviceUtils.dp2px(14.0F);
		int indicatorWidth = DeviceUtils.dp2px(22.0F);
		// The tab pair spans 48*2+14 = 110dp. Half of what remains of the screen width is the
		// pair's left edge.
		int tabsLeft = (DeviceUtils.getScreenWidth(this) - (tabWidth * 2 + tabSpace)) / 2;
		// Centers the 22dp indicator within the 48dp tab by adding 13dp.
		int left = tabsLeft + (tabWidth - indicatorWidth) / 2;
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mIndicator.getLayoutParams();
		layoutParams.leftMargin = left;
		mIndicator.setLayoutParams(layoutParams);
		indicatorOffset = left;
		// One page moves the indicator 48 + 14 = 62dp, the distance from one tab's start to the
		// next.
		indicatorStep = tabWidth + tabSpace;
	}

	@OnClick({R.id.iv_back, R.id.tv_week, R.id.tv_day})
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.iv_back:
				AndroidApplication.getInstance().removeActivity(this);
				break;

			case R.id.tv_week:
				mViewPager.setCurrentItem(0);
				break;

			case R.id.tv_day:
				mViewPager.setCurrentItem(1);
				break;

			default:
				break;
		}
	}

	@Override
	public int getLayoutResId()
	{
		return R.layout.activity_billboard;
	}
}
