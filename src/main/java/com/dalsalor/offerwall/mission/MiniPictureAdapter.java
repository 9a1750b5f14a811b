/*
 * Shows a list of picture URLs as small thumbnails in a RecyclerView and reports which one was
 * tapped. Each bound row stores its position as the item view's tag. One shared click listener
 * reads that tag back and passes it to the optional OnPictureClickListener.
 */
package com.dalsalor.offerwall.mission;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalsalor.offerwall.CachedViewHolder;
import com.dalsalor.offerwall.R;
import com.dalsalor.offerwall.util.ImageLoader;

import java.util.List;

public class MiniPictureAdapter extends RecyclerView.Adapter {
	/**
	 * May stay null, in which case taps on thumbnails are ignored.
	 */
	private OnPictureClickListener listener;
	private List<String> pictures;
	/**
	 * Shared by all rows, it relies on bindItem having set an Integer tag on the clicked view, so
	 * the index it reports is the position from that view's last bind.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int index = (int) v.getTag();
			if (listener != null) {
				listener.onPictureClick(index);
			}
		}
	};

	public MiniPictureAdapter(List<String> pictures) {
		this.pictures = pictures;
	}

	public void setListener(OnPictureClickListener listener) {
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
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_small_picture, parent, false);
		return new CachedViewHolder(view);
	}

	public void bindItem(CachedViewHolder holder, int position) {
		ImageView image = (ImageView) holder.findView(R.id.iv_pic);
		image.setTag(null);
		ImageLoader.loadImageNoPlaceholder(image.getContext(), pictures.get(position), image);
		holder.itemView.setTag(position);
		holder.itemView.setOnClickListener(clickListener);
	}

	@Override
	public int getItemCount() {
		// A null list counts as empty, so no rows are created.
		return pictures == null ? 0 : pictures.size();
	}

	public interface OnPictureClickListener {
		void onPictureClick(int index);
	}
}
