/*
 * Shows an earnings ranking: a refresh layout triggers a request for the rank list of the category
 * given in the "TYPE" argument, and the reply fills a banner image and ten rank slots. The first
 * three slots are fixed views in the layout. The seven below them are inflated on the first
 * successful reply, stored in itemViews by list index, and only rebound on later refreshes.
 * itemViews is created with each view in onCreateView and dropped in onDestroyView, so a recreated
 * view builds its lower rows afresh.
 */
package com.dalsalor.offerwall.money;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.cj.lib.app.http.HttpManager.RequestParams;
import com.cj.lib.app.http.HttpManager.ResultCallback;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;
import com.dalsalor.offerwall.R;
import com.dalsalor.offerwall.SafeFragment;
import com.dalsalor.offerwall.util.DeviceUtils;
import com.dalsalor.offerwall.util.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

public class BillboardFragment extends SafeFragment {

    /**
     * Number of rank slots filled from the list, indexes 0 to 9; the loops over the lower rows run
     * from 3 up to pageSize - 1.
     */
    private final int pageSize = 10;

    @BindView(R.id.refreshLayout)
    TwinklingRefreshLayout mRefreshLayout;
    @BindView(R.id.iv_billboard_banner)
    ImageView mIvBanner;

    /**
     * Ranking category sent as the "type" request parameter; it stays "1" when no arguments were
     * set, and the argument read also falls back to "1".
     */
    private String type = "1";
    private View rootView;
    /**
     * Inflated lower rows keyed by list index 3 to 9; its size tells bindRankList whether rows
     * must be built or only rebound. It is null after onDestroyView until the next onCreateView.
     */
    private SparseArray<View> itemViews;

    /**
     * Stores type under "TYPE" in the arguments bundle, so it survives fragment recreation and is
     * read back in onViewCreated.
     */
    public static BillboardFragment newInstance(String type) {
        BillboardFragment fragment = new BillboardFragment();
        Bundle bundle = new Bundle();
        bundle.putString("TYPE", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    public BillboardFragment() {}

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_billboard;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageName = "排行榜";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is kept so the response handlers can find views in it with findViewById.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        itemViews = new SparseArray<>();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The type is read before startRefresh at the end of this method, so the first request
        // already uses it.
        if (getArguments() != null) {
            type = getArguments().getString("TYPE", "1");
        }
        ProgressLayout headerView = new ProgressLayout(context);
        mRefreshLayout.setHeaderView(headerView);
        headerView.setColorSchemeColors(ContextCompat.getColor(view.getContext(), R.color.colorPrimary));
        // 越界时不显示刷新头部
        mRefreshLayout.setOverScrollRefreshShow(false);
        // Only pull-to-refresh is enabled; the whole list comes in one request with no paging.
        mRefreshLayout.setEnableLoadMore(false);
        // 禁用越界回弹
        mRefreshLayout.setEnableOverScroll(false);
        mRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // Skips the request when the view is no longer active, since the reply would touch
                // views.
                if (!isViewActive()) {
                    return;
                }
                requestRank();
            }
        });
        // Triggers onRefresh right away, so the ranking loads as soon as the view is created,
        // without a pull.
        mRefreshLayout.startRefresh();
    }

    private void requestRank() {
        RequestParams params = new RequestParams();
        params.addParam("type", type);
        // The callback hands the success flag and the parsed JSON to handleResponse.
        request("/app/user/income_rank.php", params, new ResultCallback<JSONObject>() {
            @Override
            public void onResult(boolean bRet, JSONObject result) {
                handleResponse(bRet, result);
            }
        });
    }

    private void handleResponse(boolean bRet, JSONObject result) {
        // The reply can arrive after the view is gone; returning here keeps it from touching
        // released views.
        if (!isViewActive()) {
            return;
        }
        // The spinner is stopped and the scroll view shown on every reply, failed ones included,
        // so the content area appears even when the request fails.
        mRefreshLayout.finishRefreshing();
        View view = rootView.findViewById(R.id.scrollView);
        view.setVisibility(View.VISIBLE);
        if (bRet) {
            int code = result.optInt("code");
            // A code of 0 means success; any other code shows the server's desc text as a toast
            // and leaves the views as they were.
            if (code == 0) {
                JSONObject data = result.optJSONObject("data");
                String bannerUrl = data.optString("banner");
                ImageLoader.loadImageDirect(getContext(), bannerUrl, mIvBanner);

                bindRankList(data.optJSONArray("list"));
            } else {
                DeviceUtils.showToast(context, result.optString("desc"));
            }
        }
    }

    private void bindRankList(JSONArray list) {
        // optJSONObject returns null for an index past the end of the list, and bindItem turns
        // null into the empty placeholder. For example, a list of 2 fills slots 1 and 2 and shows
        // slot 3 and all lower rows as empty.
        JSONObject top1 = list.optJSONObject(0);
        JSONObject top2 = list.optJSONObject(1);
        JSONObject top3 = list.optJSONObject(2);
        bindItem((TextView) rootView.findViewById(R.id.tv_empty_0),
                rootView.findViewById(R.id.layout_0),
                (TextView) rootView.findViewById(R.id.tv_name_0),
                (TextView) rootView.findViewById(R.id.tv_level_0),
                (TextView) rootView.findViewById(R.id.tv_reward_0),
                top1);
        bindItem((TextView) rootView.findViewById(R.id.tv_empty_1),
                rootView.findViewById(R.id.layout_1),
                (TextView) rootView.findViewById(R.id.tv_name_1),
                (TextView) rootView.findViewById(R.id.tv_level_1),
                (TextView) rootView.findViewById(R.id.tv_reward_1),
                top2);
        bindItem((TextView) rootView.findViewById(R.id.tv_empty_2),
                rootView.findViewById(R.id.layout_2),
                (TextView) rootView.findViewById(R.id.tv_name_2),
                (TextView) rootView.findViewById(R.id.tv_level_2),
                (TextView) rootView.findViewById(R.id.tv_reward_2),
                top3);

        LinearLayout layoutBelow = (LinearLayout) rootView.findViewById(R.id.layout_below);
        // Rows exist from an earlier reply, so they are rebound in place; adding them again would
        // duplicate rows in layoutBelow. Their rank numbers were set when they were built.
        if (itemViews.size() > 0) {
            for (int i=3; i<pageSize; i++) {
                JSONObject topN = list.optJSONObject(i);
                View view = itemViews.get(i);
                bindItem((TextView) view.findViewById(R.id.tv_empty),
                        view.findViewById(R.id.layout_),
                        (TextView) view.findViewById(R.id.tv_name),
                        (TextView) view.findViewById(R.id.tv_level),
                        (TextView) view.findViewById(R.id.tv_reward),
                        topN);
            }
        } else {
            // One params object, full width and 0.5dp tall with a 30dp left inset, is shared by
            // every divider.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, DeviceUtils.dp2px(0.5f));
            lp.leftMargin = DeviceUtils.dp2px(30.0f);

            for (int i=3; i<pageSize; i++) {
                JSONObject topN = list.optJSONObject(i);
                // Inflated with layoutBelow as the parent for its layout params but not attached;
                // addView attaches it after binding.
                View item = LayoutInflater.from(context)
                        .inflate(R.layout.fragment_billboard_item_4_to_20, layoutBelow, false);
                bindItem((TextView) item.findViewById(R.id.tv_empty),
                        item.findViewById(R.id.layout_),
                        (TextView) item.findViewById(R.id.tv_name),
                        (TextView) item.findViewById(R.id.tv_level),
                        (TextView) item.findViewById(R.id.tv_reward),
                        topN);
                ((TextView) item.findViewById(R.id.tv_num)).setText((i+1) + "");
                layoutBelow.addView(item);

                // A divider follows each row except the last: indexes 3 to 8 get one, so seven
                // rows get six dividers.
                if (i < pageSize - 1) {
                    // 条目之间添加分割线
                    View view = new View(context);
                    view.setBackgroundColor(Color.parseColor("#e0e0e0"));
                    view.setLayoutParams(lp);
                    layoutBelow.addView(view);
                }
                itemViews.put(i, item);
            }
        }
    }

    /**
     * Fills one slot from a rank entry or, for null, shows tvEmpty and hides layoutContent. Both
     * branches set both visibilities, so a slot that switches between filled and empty on refresh
     * is shown correctly.
     */
    private void bindItem(TextView tvEmpty, View layoutContent, TextView tvName,
                          TextView tvLevel, TextView tvReward, JSONObject data) {
        boolean isEmpty = data == null;
        if (!isEmpty) {
            // optString yields "" for missing keys, so a partial entry still shows as filled, with
            // blank parts.
            String uid = data.optString("uid");
            String levelName = data.optString("level_name");
            String income = data.optString("sum_income");
            tvName.setText(getString(R.string.txt_id_title, uid));
            tvLevel.setText(levelName);
            // The income is formatted into the string resource and the result is parsed as HTML,
            // so any markup in that resource is rendered.
            tvReward.setText(Html.fromHtml(getString(R.string.txt_reward, income)));

            tvEmpty.setVisibility(View.GONE);
            layoutContent.setVisibility(View.VISIBLE);
        } else {
            tvEmpty.setVisibility(View.VISIBLE);
            layoutContent.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The stored rows belong to the destroyed view; the next onCreateView makes a new array,
        // so the next reply inflates fresh rows.
        if (itemViews != null) {
            itemViews.clear();
            itemViews = null;
        }
    }
}
