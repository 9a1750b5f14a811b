/*
 * Feeds a RecyclerView with one row per DetailsBean from the list given at construction, inflating
 * item_cash_details for each holder. RecyclerView calls onCreateViewHolder and onBindViewHolder,
 * which forward to createHolder and bindViewHolder. Binding looks up the row's six views through
 * CachedViewHolder and fills them from the bean at that position.
 */
package com.dalsalor.offerwall.account;

import android.content.Context;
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

public class CashDetailsAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Held by reference, not copied; getItemCount reads its size on each call, so changes to this
     * list appear only after the adapter is notified.
     */
    private List<DetailsBean> details;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only gets its holders from createHolder, which
        // returns CachedViewHolder.
        bindViewHolder((CachedViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public CashDetailsAdapter(Context context, List<DetailsBean> details) {
        this.context = context;
        this.details = details;
    }

    public CachedViewHolder createHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives the row layout params from parent while
        // leaving the attaching to RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.item_cash_details, parent, false);
        return new CachedViewHolder(view);
    }

    public void bindViewHolder(CachedViewHolder holder, int position) {
        ImageView img_logo = (ImageView) holder.findView(R.id.img_logo);
        TextView tv_date = (TextView) holder.findView(R.id.tv_date);
        TextView tv_time = (TextView) holder.findView(R.id.tv_time);
        TextView tv_title = (TextView) holder.findView(R.id.tv_title);
        TextView tv_operation = (TextView) holder.findView(R.id.tv_operation);
        TextView tv_cash = (TextView) holder.findView(R.id.tv_cash);
        DetailsBean bean = details.get(position);
        // The count value picks the logo source and the title: 1 and 2 use fixed drawables, 3
        // loads the bean's image, 4 shows the launcher icon with the app name, and 5 loads the
        // image rounded. Any other value sets neither logo nor title in this call, so a reused
        // holder keeps what it showed before.
        int type = bean.getCount();
        if (type == 1) {
            ImageLoader.loadResourceImage(context, R.drawable.ic_ali, img_logo);
            tv_title.setText(bean.getPrice());
        }
        else if (type == 2) {
            ImageLoader.loadResourceImage(context, R.drawable.ic_wx, img_logo);
            tv_title.setText(bean.getPrice());
        }
        else if (type == 3) {
            ImageLoader.loadImageWithPlaceholder(context, bean.getImage(), img_logo);
            tv_title.setText(bean.getPrice());
        }
        else if (type == 4) {
            ImageLoader.loadResourceImage(context, R.mipmap.ic_launcher, img_logo);
            tv_title.setText(context.getString(R.string.app_name));
        }
        else if (type == 5) {
            ImageLoader.loadRoundedImageWithPlaceholder(context, bean.getImage(), img_logo);
            tv_title.setText(bean.getPrice());
        }

        tv_date.setText(bean.getName());
        tv_time.setText(bean.getDescription());
        tv_operation.setText(bean.getStatus());
        // txt_rmb is a format string, and getExtra supplies its argument.
        tv_cash.setText(context.getString(R.string.txt_rmb, bean.getExtra()));
    }

    @Override
    public int getItemCount() {
        return details.size();
    }

}
