/*
 * Connects ShareFragment to its layout. The constructor looks up each required view by id, stores
 * it in the fragment's fields, and wires the seven clickable views to the fragment's single
 * onClick through debouncing listeners. unbind reverses this by clearing every field and listener,
 * so the fragment holds no views afterwards; it may run only once.
 */
package com.dalsalor.offerwall.share;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.dalsalor.offerwall.R;

/**
 * The type parameter lets subclasses of ShareFragment reuse the same binding.
 */
public class ShareFragment_ViewBinding<T extends ShareFragment> implements Unbinder {
    /**
     * Set to null by unbind, which also serves as the marker that the bindings are cleared.
     */
    protected T target;

    /**
     * The clickable views are kept only so unbind can remove their listeners. History and copy are
     * kept here too even though they are also fragment fields, because unbind nulls the fragment's
     * fields before it clears the listeners.
     */
    private View shareView;
    private View pictureView;
    private View copyView;
    private View face2faceView;
    private View shareDescView;
    private View historyView;
    private View exchangeView;

    public ShareFragment_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws if the id is missing from the layout or the view has
        // another type, so a layout change that drops one of these views fails at bind time.
        target.mRlCheats = Utils.findRequiredViewAsType(source, R.id.rl_share_cheats, "field 'mRlCheats'", RelativeLayout.class);
        target.mTvRules = Utils.findRequiredViewAsType(source, R.id.tv_share_rules, "field 'mTvRules'", TextView.class);
        // A view that is both a field and a click target is found once and cast for the field, and
        // the same view gets the listener. The description string only feeds the error message.
        view = Utils.findRequiredView(source, R.id.tv_share_history, "field 'mTvHistory' and method 'onClick'");
        target.mTvHistory = Utils.castView(view, R.id.tv_share_history, "field 'mTvHistory'", TextView.class);
        historyView = view;
        // DebouncingOnClickListener drops clicks that follow too closely on a previous one, so a
        // double tap does not open two pages or send two requests.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        target.mTvCode = Utils.findRequiredViewAsType(source, R.id.tv_share_code, "field 'mTvCode'", TextView.class);
        target.mEtInviteCode = Utils.findRequiredViewAsType(source, R.id.et_share_invite_code, "field 'mEtInviteCode'", EditText.class);
        target.mTvTip = Utils.findRequiredViewAsType(source, R.id.tv_share_rules_tip, "field 'mTvTip'", TextView.class);
        view = Utils.findRequiredView(source, R.id.tv_share_copy, "field 'mTvCopy' and method 'onClick'");
        target.mTvCopy = Utils.castView(view, R.id.tv_share_copy, "field 'mTvCopy'", TextView.class);
        copyView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        target.mRlSharetab = Utils.findRequiredViewAsType(source, R.id.rl_share_tab2, "field 'mRlSharetab'", RelativeLayout.class);
        target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout_share, "field 'mRefreshLayout'", TwinklingRefreshLayout.class);
        target.mSvContent = Utils.findRequiredViewAsType(source, R.id.sv_share_content, "field 'mSvContent'", ScrollView.class);
        target.mTvFriends = Utils.findRequiredViewAsType(source, R.id.tv_share_friends_num, "field 'mTvFriends'", TextView.class);
        target.mTvIncome = Utils.findRequiredViewAsType(source, R.id.tv_share_share_income, "field 'mTvIncome'", TextView.class);
        target.mTvTodayIncome = Utils.findRequiredViewAsType(source, R.id.tv_share_today_income, "field 'mTvTodayIncome'", TextView.class);
        // These five views are click targets only and have no fragment field.
        view = Utils.findRequiredView(source, R.id.rl_share, "method 'onClick'");
        shareView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_share_picture, "method 'onClick'");
        pictureView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_share_face2face, "method 'onClick'");
        face2faceView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_share_exchange, "method 'onClick'");
        exchangeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_share_share_desc, "method 'onClick'");
        shareDescView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
    }

    @Override
    public void unbind() {
        // Reading target into a local and checking it makes a second unbind fail with
        // IllegalStateException.
        T target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        // Nulling the fragment's fields is why its callbacks check for null views or an active
        // view before touching them.
        target.mRlCheats = null;
        target.mTvRules = null;
        target.mTvHistory = null;
        target.mTvCode = null;
        target.mEtInviteCode = null;
        target.mTvTip = null;
        target.mTvCopy = null;
        target.mRlSharetab = null;
        target.mRefreshLayout = null;
        target.mSvContent = null;
        target.mTvFriends = null;
        target.mTvIncome = null;
        target.mTvTodayIncome = null;

        // Clearing the listeners stops the views from keeping the fragment reachable through the
        // anonymous listeners.
        historyView.setOnClickListener(null);
        historyView = null;
        copyView.setOnClickListener(null);
        copyView = null;
        shareView.setOnClickListener(null);
        shareView = null;
        pictureView.setOnClickListener(null);
        pictureView = null;
        face2faceView.setOnClickListener(null);
        face2faceView = null;
        exchangeView.setOnClickListener(null);
        exchangeView = null;
        shareDescView.setOnClickListener(null);
        shareDescView = null;

        this.target = null;
    }
}
