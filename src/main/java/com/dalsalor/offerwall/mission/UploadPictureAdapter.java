/*
 * Lists the pictures chosen for upload followed by one extra add slot, so the adapter always has
 * one more row than there are pictures. Rows below the picture count inflate the picture layout
 * and show a delete button, while the last row uses view type 1110 and the plus layout. Taps on
 * the plus, on a picture and on its delete button go through two shared listeners. Each listener
 * reads the position tag and calls the matching UploadListener method.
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

public class UploadPictureAdapter extends RecyclerView.Adapter {
	private UploadListener listener;
	private List<PictureItem> pictures;

	public UploadPictureAdapter(List<PictureItem> pictures, UploadListener listener) {
		this.pictures = pictures;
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

	@Override
	public int getItemViewType(int position) {
		// the slot after the last picture (or the only slot when empty) is the add button
		if (pictures == null || pictures.size() == 0) {
			return 1110;
		} else if (position == pictures.size()) {
			return 1110;
		}
		return super.getItemViewType(position);
	}

	public CachedViewHolder createItemView(ViewGroup parent, int viewType) {
		int layoutId = R.layout.activity_upload_item;
		if (viewType == 1110) {
			layoutId = R.layout.item_plus_picture;
		}
		View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
		return new CachedViewHolder(view);
	}

	public void bindItem(CachedViewHolder holder, int position) {
		// Picks the branch from the position again rather than from the holder, so the views
		// looked up must exist in the layout chosen for that same type.
		if (getItemViewType(position) == 1110) {
			ImageView plus = (ImageView) holder.findView(R.id.iv_plus);
			plus.setTag(position);
			plus.setOnClickListener(plusClickListener);
		} else {
			String path = pictures.get(position).getPath();
			ImageView img = (ImageView) holder.findView(R.id.iv);
			ImageLoader.loadImageWithTransforms(img.getContext(), path, img);
			// The picture row reuses the plus listener, and since its position is not the add
			// slot, that listener routes the tap to onItemClick.
			holder.itemView.setOnClickListener(plusClickListener);
			holder.itemView.setTag(position);
			View delete = holder.findView(R.id.iv_del);
			delete.setTag(position);
			delete.setOnClickListener(deleteListener);
		}
	}

	@Override
	public int getItemCount() {
		// A null list still yields one row, the add slot; for example, 3 pictures give 4 rows,
		// with position 3 as the add slot.
		return pictures != null ? pictures.size() + 1 : 1;
	}

	private View.OnClickListener plusClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (listener == null) {
				return;
			}
			int position = (int) v.getTag();
			if (getItemViewType(position) == 1110) {
				listener.onAddClick();
			} else {
				listener.onItemClick(position);
			}
		}
	};
	/**
	 * This adapter does not remove the picture itself; changing the list and refreshing stay with
	 * whoever handles onDeleteClick.
	 */
	private View.OnClickListener deleteListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (listener == null) {
				return;
			}
			int position = (int) v.getTag();
			listener.onDeleteClick(position);
		}
	};

	public interface UploadListener {
		void onItemClick(int position);

		void onAddClick();

		void onDeleteClick(int position);
	}
}
