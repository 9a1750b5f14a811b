/*
 * Shows a list of messages in a RecyclerView, each row with its title, a date and an unread
 * marker, plus a delete button revealed by swiping. Tapping delete closes the swipe row, removes
 * the message from the shared list and deletes it from the local database on DeviceUtils.executor.
 * Tapping a row first closes any open swipe rows; only if none was open does it start
 * MessageContentActivity and mark the message read, both in memory and in the database. The layout
 * manager is captured when the adapter is attached to a RecyclerView. Closing swipe rows on tap
 * and on vertical scroll depends on it, so the adapter must be attached before rows are tapped.
 */
package com.dalsalor.offerwall.account;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalsalor.offerwall.CachedViewHolder;
import com.dalsalor.offerwall.R;
import com.dalsalor.offerwall.bean.MessageBean;
import com.dalsalor.offerwall.util.DeviceUtils;
import com.dalsalor.offerwall.util.OfferwallDbHelper;
import com.dalsalor.offerwall.widget.SwipeDeleteLayout;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Held by reference as passed in, so removals made by the delete button change the caller's
     * list too.
     */
    private List<MessageBean> messages;
    /**
     * Assigned only in setupScrollListener, so it stays null until the adapter is attached to a
     * RecyclerView.
     */
    private LinearLayoutManager layoutManager;

    public MessageAdapter(Context context, List<MessageBean> messages) {
        this.context = context;
        this.messages = messages;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createMessageHolder(viewGroup, viewType);
    }

    /**
     * Every row inflates the same item_message layout; viewType is not consulted.
     */
    public CachedViewHolder createMessageHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_message, viewGroup, false);
        return new CachedViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindMessage((CachedViewHolder) viewHolder, position);
    }

    /**
     * isRead is read once at bind time, and the row click checks this captured value, so a message
     * is marked read only on the first open after each bind.
     */
    public void bindMessage(CachedViewHolder holder, final int position) {
        final MessageBean message = messages.get(position);
        final boolean isRead = message.isRead();
        View newView = holder.findView(R.id.new_message);
        View container = holder.findView(R.id.layout_container);
        TextView tvTitle = (TextView) holder.findView(R.id.tv_title);
        TextView tvTime = (TextView) holder.findView(R.id.tv_ctime);
        TextView tvDelete = (TextView) holder.findView(R.id.tv_delete);
        tvTitle.setText(message.getTitle());
        tvTime.setText(formatTime(message.getCreateTime()));
        // The new-message dot is shown only when readState is not 1.
        if (isRead) {
            newView.setVisibility(View.GONE);
        } else {
            newView.setVisibility(View.VISIBLE);
        }
        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete view is expected to sit directly inside a SwipeDeleteLayout, which is
                // closed before the row is removed.
                SwipeDeleteLayout layout = (SwipeDeleteLayout) v.getParent();
                layout.close();
                // The item leaves the list before the notify calls, so getItemCount already
                // reflects the removal. notifyItemRangeChanged rebinds the following rows so their
                // click handlers pick up their shifted positions.
                messages.remove(position);
                notifyItemRemoved(position);
                notifyItemRangeChanged(position, getItemCount());
                // The database delete runs off the main thread after the row has already left the
                // in-memory list.
                DeviceUtils.executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        OfferwallDbHelper.getInstance().deleteMessage(message);
                    }
                });
            }
        });
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap while any visible swipe row is open only closes it and does not open the
                // message.
                boolean opened = closeOpenSwipeLayouts();
                if (!opened) {
                    Bundle bundle = new Bundle();
                    // open_type, link and content travel as Bundle extras to
                    // MessageContentActivity.
                    bundle.putInt("open_type", message.getOpenType());
                    bundle.putString("link", message.getLink());
                    bundle.putString("content", message.getContent());
                    DeviceUtils.startActivity(context, MessageContentActivity.class, bundle);
                    if (!isRead) {
                        // 1 is the value isRead() treats as read; notifyItemChanged rebinds the
                        // row so the dot is hidden.
                        message.setReadState(1);
                        notifyItemChanged(position);
                        DeviceUtils.executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                OfferwallDbHelper.getInstance().markMessageRead(message);
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        setupScrollListener(recyclerView);
    }

    private void setupScrollListener(RecyclerView recyclerView) {
        // Cast to LinearLayoutManager because closeOpenSwipeLayouts needs its first and last
        // visible position queries.
        layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Scroll steps of 5 pixels or less are ignored, so a tiny vertical jitter does not
                // close open rows; horizontal movement never closes them.
                if (Math.abs(dy) > 5) {
                    closeOpenSwipeLayouts();
                }
            }
        });
    }

    /**
     * Walks every visible position from first to last and closes each open SwipeDeleteLayout,
     * returning true if at least one was open. Each item view is cast to SwipeDeleteLayout, so
     * item_message's root must be that type.
     */
    private boolean closeOpenSwipeLayouts() {
        int firstItem = layoutManager.findFirstVisibleItemPosition();
        int lastItem = layoutManager.findLastVisibleItemPosition();
        boolean result = false;
        for (int i = firstItem; i <= lastItem; i++) {
            SwipeDeleteLayout swipeLayout = (SwipeDeleteLayout) layoutManager.findViewByPosition(i);
            if (swipeLayout.isOpen()) {
                swipeLayout.close();
                result = true;
            }
        }
        return result;
    }

    private String formatTime(long time) {
        // createTime is in seconds, so it is multiplied by 1000 for Date; for example 90 becomes
        // 90000 ms. The result is formatted as yyyy/MM/dd in the default time zone.
        long showTime = time * 1000;
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
        return format.format(new Date(showTime));
    }
}
