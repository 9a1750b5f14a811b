/*
 * Renders EarnItem offers into rows of fragment_earn_item and forwards row taps to an optional
 * OnItemClickListener. bindItem loads the logo from a URL and fills in the title, ratio and price.
 * It then attaches a fresh click listener that captures the item id and type, and rebuilds the
 * row's label chips from the item's ContactBean list. Because holders are recycled, the ratio
 * visibility, the row tag, the click listener and the label children are all set again on each
 * bind.
 */
package com.dalsalor.offerwall.money;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalsalor.offerwall.CachedViewHolder;
import com.dalsalor.offerwall.R;
import com.dalsalor.offerwall.bean.ContactBean;
import com.dalsalor.offerwall.util.ImageLoader;
import com.dalsalor.offerwall.widget.ColorfulTextView;

import java.util.List;

/**
 * Shows earn offers. A click reports the item id, an empty user mission id and the item type.
 */
public class EarnAdapter extends RecyclerView.Adapter {
    private List<EarnItem> items;
    /**
     * May be null; taps are then ignored rather than failing.
     */
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(String id, String userMissionId, int type);
    }

    public EarnAdapter(List<EarnItem> items, OnItemClickListener listener) {
        this.items = items;
        this.listener = listener;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemView(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((CachedViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return items == null ? 0 : items.size();
    }

    public CachedViewHolder createItemView(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_earn_item, parent, false);
        return new CachedViewHolder(itemView);
    }

    public void bindItem(CachedViewHolder holder, int position) {
        ImageView icon = (ImageView) holder.findView(R.id.iv_logo);
        TextView tvName = (TextView) holder.findView(R.id.tv_name);
        TextView tvRatio = (TextView) holder.findView(R.id.tv_ratio);
        TextView tvGold = (TextView) holder.findView(R.id.tv_price);

        EarnItem item = items.get(position);
        ImageLoader.loadImage(icon.getContext(), item.getLogoUrl(), icon);
        tvName.setText(item.getTitle());

        // Type 3 hides the ratio with INVISIBLE rather than GONE, so its space in the row is kept.
        // Other types format ratio into txt_ratio and parse the result as HTML.
        if (item.getType() == 3) {
            tvRatio.setVisibility(View.INVISIBLE);
        } else {
            tvRatio.setText(Html.fromHtml(tvRatio.getContext().getString(R.string.txt_ratio, item.getRatio())));
            // Set to VISIBLE explicitly because a recycled holder may last have shown a type 3
            // item.
            tvRatio.setVisibility(View.VISIBLE);
        }
        tvGold.setText(item.getPrice());


        //Click
        final String id = item.getId();
        // Copied into finals so the anonymous listener captures this item's values, not whatever
        // the holder shows after it is rebound.
        final int clickType = item.getType();
        // The id is also stored as the row view's tag.
        holder.itemView.setTag(id);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The user mission id is always "" from this adapter.
                    listener.onItemClick(id, "", clickType);
                }
            }
        });

        //Labels
        LinearLayout labels = (LinearLayout) holder.findView(R.id.ll_labels);
        // A recycled holder still carries the previous item's labels, so the container is cleared
        // first; without this, chips would pile up across binds.
        if (labels.getChildCount() > 0) {
            labels.removeAllViews();
        }
        List<ContactBean> labelData = item.getLabels();
        // A null or empty list from EarnItem leaves the container empty.
        if (labelData != null && labelData.size() > 0) {
            for (int i = 0; i < labelData.size(); i++) {
                ContactBean label = labelData.get(i);
                ColorfulTextView tv = new ColorfulTextView(labels.getContext());
                // The ContactBean fields are filled by EarnItem.parseLabels: address holds the
                // color string and email holds the label text.
                tv.setTextColor(Color.parseColor(label.getAddress()));
                tv.setText(label.getEmail());
                // setTextSize with one argument uses scaled pixels, so this is 10sp.
                tv.setTextSize(10);
                labels.addView(tv);
            }
        }
    }
}
