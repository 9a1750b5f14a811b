/*
 * Binds a list of DetailsBean records into RecyclerView rows inflated from
 * activity_cash_details_item, all of one view type. RecyclerView calls onCreateViewHolder and
 * onBindViewHolder, which hand off to the public createItemView and bindItem. Row views are looked
 * up through CachedViewHolder.findView on each bind.
 */
package com.dalsalor.offerwall.money;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsalor.offerwall.CachedViewHolder;
import com.dalsalor.offerwall.R;
import com.dalsalor.offerwall.bean.DetailsBean;
import com.dalsalor.offerwall.util.ImageLoader;

import java.util.List;

public class DetailsAdapter extends RecyclerView.Adapter{
    private List<DetailsBean> items;

    public DetailsAdapter(List<DetailsBean> items) {
        this.items = items;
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
        // A null list gives zero rows, so the adapter can be built before data arrives, and
        // bindItem is then never called.
        return items == null ? 0 : items.size();
    }

    public CachedViewHolder createItemView(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false lets the row take its layout params from the
        // RecyclerView without being added to it; RecyclerView attaches it itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_cash_details_item, parent, false);
        return new CachedViewHolder(itemView);
    }

    public void bindItem(CachedViewHolder holder, int position) {
        ImageView ivLogo = (ImageView) holder.findView(R.id.iv_logo);
        TextView tvDate = (TextView) holder.findView(R.id.tv_date);
        TextView tvTime = (TextView) holder.findView(R.id.tv_time);
        TextView tvName = (TextView) holder.findView(R.id.tv_name);
        TextView tvDesc = (TextView) holder.findView(R.id.tv_operation);
        TextView tvCash = (TextView) holder.findView(R.id.tv_cash);

        DetailsBean data = items.get(position);

        // A count of exactly 1 picks the ic_ali logo; any other value, 0 and negatives included,
        // falls back to ic_wx.
        if (data.getCount() == 1) {
            ImageLoader.loadResourceImage(ivLogo.getContext(), R.drawable.ic_ali, ivLogo);
        } else {
            ImageLoader.loadResourceImage(ivLogo.getContext(), R.drawable.ic_wx, ivLogo);
        }
        // Fields map by position, not by name: name goes into the date view, description into
        // time, price into name and status into the operation view.
        tvDate.setText(data.getName());
        tvTime.setText(data.getDescription());
        tvName.setText(data.getPrice());
        tvDesc.setText(data.getStatus());
        // extra is passed as the format argument of the txt_rmb string resource.
        tvCash.setText(tvCash.getContext().getString(R.string.txt_rmb, data.getExtra()));
    }
}
