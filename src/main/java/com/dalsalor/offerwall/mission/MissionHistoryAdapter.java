/*
 * Binds task history entries into RecyclerView rows showing a logo, name, finish text, step name,
 * a price and a status label with an icon. Status 1 gets the completed label, a pass icon and a
 * red positive price format. Any other status gets the failed label, a waste icon and a grey
 * format. Row clicks report the bound position to the listener given at construction.
 */
package com.dalsalor.offerwall.mission;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsalor.offerwall.CachedViewHolder;
import com.dalsalor.offerwall.R;
import com.dalsalor.offerwall.util.ImageLoader;

import java.util.List;

public class MissionHistoryAdapter extends RecyclerView.Adapter {
	private List<MissionItem> items;
	private OnItemClickListener listener;

	public MissionHistoryAdapter(List<MissionItem> items, OnItemClickListener listener) {
		this.items = items;
		this.listener = listener;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindItem((CachedViewHolder) holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createItemView(parent, viewType);
	}

	public CachedViewHolder createItemView(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_history_mission_item, parent, false);
		return new CachedViewHolder(view);
	}

	public void bindItem(CachedViewHolder holder, int position) {
		ImageView logo = (ImageView) holder.findView(R.id.iv_logo);
		TextView name = (TextView) holder.findView(R.id.tv_name);
		TextView finish = (TextView) holder.findView(R.id.tv_finish);
		TextView price = (TextView) holder.findView(R.id.tv_price);
		TextView status = (TextView) holder.findView(R.id.tv_status);
		TextView step = (TextView) holder.findView(R.id.tv_step_name);
		MissionItem item = items.get(position);
		ImageLoader.loadImage(logo.getContext(), item.getImageUrl(), logo);
		name.setText(item.getName());
		finish.setText(item.getFinishText());
		step.setText(item.getStepName());
		int iconId;
		int priceTxtId;
		// Starts as the failure label, so every status other than 1 falls through to it.
		String statusText = "已失败";
		int itemStatus = item.getStatus();
		if (itemStatus == 1) {
			statusText = "已完成";
			iconId = R.drawable.ic_mission_pass;
			priceTxtId = R.string.txt_positive_rmb_red;
		} else {
			iconId = R.drawable.ic_mission_waste;
			priceTxtId = R.string.txt_rmb_grey;
		}
		Context context = price.getContext();
		// The price string is passed as a format argument to the chosen string resource and the
		// result is parsed as HTML, so the resource's markup, not the price, controls the styling.
		price.setText(Html.fromHtml(context.getString(priceTxtId, item.getPrice())));
		status.setText(statusText);
		status.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);
		holder.itemView.setTag(position);
		// A new listener is made on each bind. It reads the position from the tag rather than
		// capturing it, so it reports whatever position was last bound to this view.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onItemClick((int) v.getTag());
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		return items == null ? 0 : items.size();
	}

	public interface OnItemClickListener {
		void onItemClick(int position);
	}
}
