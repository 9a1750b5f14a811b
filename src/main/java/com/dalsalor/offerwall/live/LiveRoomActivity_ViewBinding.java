/*
 * Wires LiveRoomActivity's view fields and clicks. The constructor looks up each required view by
 * id in the source view and stores it in the target's field. It gives the error layout, send
 * button and back button debounced listeners that call target.onClick. Those three views are kept
 * so unbind can remove their listeners. unbind clears every field it set and then the target, so a
 * second call throws IllegalStateException.
 */
package com.dalsalor.offerwall.live;

import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalsalor.offerwall.R;

public class LiveRoomActivity_ViewBinding<T extends LiveRoomActivity> implements Unbinder {

    protected T target;
    private View errorPageView;
    private View sendView;
    private View actBackView;

    /**
     * A layout missing any of these ids makes the lookup fail at bind time, and the description
     * string names the field or method concerned.
     */
    public LiveRoomActivity_ViewBinding(final T target, View source) {
        this.target = target;
        target.mWvChatRoom = Utils.findRequiredViewAsType(source, R.id.wv_live_room_chat_list, "field 'mWvChatRoom'", WebView.class);
        target.mRlChatTab = Utils.findRequiredViewAsType(source, R.id.rl_live_room_chat_tab, "field 'mRlChatTab'", RelativeLayout.class);
        target.mEtMsg = Utils.findRequiredViewAsType(source, R.id.et_live_room_chat_edit_msg, "field 'mEtMsg'", EditText.class);
        // The error layout is both a field and a click target, so it is looked up once, cast for
        // the field and given the listener.
        View view = Utils.findRequiredView(source, R.id.layout_net_error, "field 'mLlErrorPage' and method 'onClick'");
        errorPageView = view;
        target.mLlErrorPage = Utils.castView(view, R.id.layout_net_error, "field 'mLlErrorPage'", LinearLayout.class);
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.mLlProgress = Utils.findRequiredViewAsType(source, R.id.ll_progress, "field 'mLlProgress'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.btn_live_room_chat_msg_send, "method 'onClick'");
        sendView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.img_act_back, "method 'onClick'");
        this.actBackView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target.mWvChatRoom = null;
        target.mRlChatTab = null;
        target.mEtMsg = null;
        target.mLlErrorPage = null;
        target.mLlProgress = null;
        this.errorPageView.setOnClickListener(null);
        this.errorPageView = null;
        this.sendView.setOnClickListener(null);
        this.sendView = null;
        this.actBackView.setOnClickListener(null);
        this.actBackView = null;
        this.target = null;
    }
}
