/*
 * Shows a list of MissionItem rows, each with a title, a price and a status control whose text,
 * color, clickability and image follow the item's status. The item id is stored as the control's
 * tag, and a click passes that id and the bound position to OnItemActionListener. The adapter
 * keeps the list reference it is given, so callers that change the list must notify the adapter.
 */
package com.dalsalor.offerwall.live;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalsalor.offerwall.CachedViewHolder;
import com.dalsalor.offerwall.R;

import java.util.List;

public class MissionAdapter extends RecyclerView.Adapter {

    private OnItemActionListener listener;
    private List<MissionItem> items;
    private Context context;

    public interface OnItemActionListener {

        void onItemActionClick(int missionItemId, int position);
    }

    public MissionAdapter(List<MissionItem> data, Context context, OnItemActionListener listener) {
        this.items = data;
        this.listener = listener;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder builds only CachedViewHolder instances.
        bindHolder((CachedViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public CachedViewHolder createHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent only
        // supplies layout params.
        View convertView = LayoutInflater.from(context).inflate(R.layout.item_dialog_mission, parent, false);
        return new CachedViewHolder(convertView);
    }

    public void bindHolder(CachedViewHolder holder, final int position) {
        TextView titleTxt = (TextView) holder.findView(R.id.tv_dialog_mission_name);
        TextView priceTxt = (TextView) holder.findView(R.id.tv_dialog_mission_price);
        TextView statusTxt = (TextView) holder.findView(R.id.tv_dialog_mission_status);
        LinearLayout statusLly = (LinearLayout) holder.findView(R.id.ll_dialog_mission_status);
        ImageView statusImgv = (ImageView) holder.findView(R.id.imgv_dialog_mission);

        MissionItem item = items.get(position);
        titleTxt.setText(item.getTitle());

        priceTxt.setText(item.getPrice());
        // The id is stored as a boxed Integer in the tag and unboxed again by the click handler.
        statusLly.setTag(item.getId());
        // Any status other than the three constants changes none of these views, so a recycled
        // holder keeps the previous row's status look.
        switch (item.getStatus()) {
            case MissionItem.MISSION_STATUS_AVAIL: //可領取
                statusTxt.setText("可领取");
                statusTxt.setTextColor(ContextCompat.getColor(context, R.color.text_white));
                statusLly.setEnabled(true);
                statusImgv.setVisibility(View.GONE);
                break;
            case MissionItem.MISSION_STATUS_RECEIVED: //已領取
                statusTxt.setText("已领取");
                // A disabled control does not deliver taps, so only available items reach the
                // listener.
                statusLly.setEnabled(false);
                statusTxt.setTextColor(ContextCompat.getColor(context, R.color.text_99));
                statusImgv.setVisibility(View.VISIBLE);
                break;
            case MissionItem.MISSION_STATUS_UNABLE: //未完成
                statusTxt.setText("未完成");
                statusLly.setEnabled(false);
                statusTxt.setTextColor(ContextCompat.getColor(context, R.color.text_99));
                statusImgv.setVisibility(View.GONE);
                break;
        }

        // A new listener is set on every bind, replacing the one from the holder's previous row.
        statusLly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemActionClick((int) view.getTag(), position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {

        return items.size();
    }
}
