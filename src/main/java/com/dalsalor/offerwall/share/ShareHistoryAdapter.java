/*
 * Binds invite records to rows built from item_share_history, reading a list that the activity
 * owns and fills. Rows are CachedViewHolder instances, and bindItem looks up five text views
 * through the holder before writing one record into them.
 */
package com.dalsalor.offerwall.share;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalsalor.offerwall.CachedViewHolder;
import com.dalsalor.offerwall.R;
import com.dalsalor.offerwall.bean.InviteRecord;
import com.dalsalor.offerwall.util.DateFormatter;

import java.util.List;

public class ShareHistoryAdapter extends RecyclerView.Adapter {

	private List<InviteRecord> records;
	private Context context;

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The cast holds because onCreateViewHolder only returns holders from createItemHolder.
		bindItem((CachedViewHolder) holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createItemHolder(parent, viewType);
	}

	public ShareHistoryAdapter(Context context, List<InviteRecord> records) {
		this.context = context;
		this.records = records;
	}

	public CachedViewHolder createItemHolder(ViewGroup parent, int viewType) {
		final View convertView = LayoutInflater.from(context).inflate(R.layout.item_share_history,
				parent, false);
		return new CachedViewHolder(convertView);

	}

	public void bindItem(CachedViewHolder holder, int position) {
		final TextView id = (TextView) holder.findView(R.id.tv_share_history_id);
		final TextView time = (TextView) holder.findView(R.id.tv_share_history_time);
		final TextView name = (TextView) holder.findView(R.id.tv_share_history_name);
		final TextView mission = (TextView) holder.findView(R.id.tv_share_history_mission);
		final TextView price = (TextView) holder.findView(R.id.tv_share_history_price);

		// position indexes the shared list directly, so the activity must notify after each change
		// for positions to match.
		final InviteRecord record = records.get(position);
		id.setText(record.getUid());
		// the server sends seconds; append "000" to get milliseconds
		time.setText(DateFormatter.formatRelativeTime(Long.parseLong(record.getSessionId() + "000")));
		name.setText(record.getNickname());
		mission.setText(record.getAvatar());
		// mobile holds the money value, shown with the yuan sign appended.
		price.setText(record.getMobile() + "元");
	}

	@Override
	public int getItemCount() {
		return records == null ? 0 : records.size();
	}
}
