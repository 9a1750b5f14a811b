/*
 * Shows the user's messages from two sources. Stored ones are read on an executor thread and
 * handed to MessageHandler on the main thread. New ones come from the server, which is given the
 * last saved pull time. Both write into the one messages list the adapter shows. Server messages
 * go to the front and are then saved to the database together with the new pull time. The handler
 * must exist before loadLocalMessages runs, because the worker posts to it.
 */
package com.dalsalor.offerwall.account;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.cj.lib.app.http.HttpManager.RequestParams;
import com.cj.lib.app.http.HttpManager.ResultCallback;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalsalor.offerwall.AppUser;
import com.dalsalor.offerwall.BaseBackActivity;
import com.dalsalor.offerwall.R;
import com.dalsalor.offerwall.bean.MessageBean;
import com.dalsalor.offerwall.util.DeviceUtils;
import com.dalsalor.offerwall.util.OfferwallDbHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息中心
 */
public class MessageCenterActivity extends BaseBackActivity {

    @BindView(R.id.rv_message)
    RecyclerView mRecyclerView;
    @BindView(R.id.layout_loading)
    RelativeLayout mLayoutLoading;

    private List<MessageBean> messages;
    private MessageAdapter adapter;

    /**
     * Set in onCreate before loadLocalMessages, since the worker thread posts to it.
     */
    private Handler handler;

    /**
     * Static, holding the activity only through a WeakReference, so a queued message does not keep
     * a closed activity alive. If the activity is gone, the message is dropped.
     */
    private static class MessageHandler extends Handler {
        private WeakReference<MessageCenterActivity> activityRef;

        MessageHandler(MessageCenterActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MessageCenterActivity activity = activityRef.get();
            if (activity == null) return;
            // Adds the stored messages read on the worker thread here on the main thread, where
            // the adapter reads the list, and refreshes the whole list.
            activity.messages.addAll((List<MessageBean>) msg.obj);
            activity.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_message_center;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created on the main thread, so messages are handled on the main looper.
        handler = new MessageHandler(this);
        setBackTitle("消息中心");
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        mRecyclerView.addItemDecoration(dividerItemDecoration);
        loadLocalMessages();
        requestMessages();
    }

    private void requestMessages() {
        // The same resource string serves as the preference key and as the request parameter name.
        String lastTimeKey = getString(R.string.last_pull_time_key);
        // The first visit sends "0" because nothing is saved yet.
        String lastTime = AppUser.getInstance().getPreferences().getString(lastTimeKey, "0");
        RequestParams params = new RequestParams();
        params.addParam(lastTimeKey, lastTime);

        requestPost("/app/user/msg_center.php", params, new ResultCallback<JSONObject>() {
            @Override
            public void onResult(boolean success, JSONObject res) {
                handleMessagesResponse(success, res);
            }
        });
    }

    /**
     * The loading view is hidden whatever the outcome. The null check covers a reply arriving
     * after the views are unbound.
     */
    private void handleMessagesResponse(boolean success, JSONObject response) {
        if (mLayoutLoading != null) {
            mLayoutLoading.setVisibility(View.GONE);
        }
        // A reply without code reads as -1 and is treated as failure.
        int code = response.optInt("code", -1);
        if (success && code == 0) {
            JSONObject data = response.optJSONObject("data");
            // Nothing new means the saved pull time stays unchanged.
            if (data == null || data.length() <= 0) return;
            JSONArray messagesData = data.optJSONArray("data");
            final String pullTime = data.optString("pull_time");
            if (messagesData == null || messagesData.length() <= 0) return;
            Gson gson = new Gson();
            final List<MessageBean> newMessages = gson.fromJson(messagesData.toString(), new TypeToken<List<MessageBean>>() {
            }.getType());
            // New messages go in at the front. Example: 3 new with 5 already shown inserts
            // positions 0 to 2, then marks the 5 items starting at 3 as changed.
            messages.addAll(0, newMessages);
            int itemInsertedCount = newMessages.size();
            adapter.notifyItemRangeInserted(0, itemInsertedCount);
            adapter.notifyItemRangeChanged(itemInsertedCount, adapter.getItemCount() - itemInsertedCount);
            mRecyclerView.scrollToPosition(0);
            // Saving runs off the main thread. The pull time is written only after saveMessages
            // returns in the same task.
            DeviceUtils.executor.execute(new Runnable() {
                @Override
                public void run() {
                    int userId = AppUser.getInstance().getUser().getUid();
                    OfferwallDbHelper.getInstance().saveMessages(userId, newMessages);
                    String lastTimeKey = getString(R.string.last_pull_time_key);
                    SharedPreferences.Editor editor = AppUser.getInstance().getPreferences().edit();
                    editor.putString(lastTimeKey, pullTime);
                    editor.apply();
                }
            });
        }
    }

    private void loadLocalMessages() {
        // The handler's addAll and the adapter act on this same list instance.
        messages = new ArrayList<>();
        // The worker's message is handled later on the main looper, so the adapter set below
        // always exists before the handler adds items.
        DeviceUtils.executor.execute(new Runnable() {
            @Override
            public void run() {
                int userId = AppUser.getInstance().getUser().getUid();
                List<MessageBean> list = OfferwallDbHelper.getInstance().getMessages(userId);
                // The value 1 is not read by the handler. The list goes to the main thread.
                handler.obtainMessage(1, list).sendToTarget();
            }
        });
        // The adapter gets the same list instance that both load paths change.
        adapter = new MessageAdapter(this, messages);
        mRecyclerView.setAdapter(adapter);
    }
}
