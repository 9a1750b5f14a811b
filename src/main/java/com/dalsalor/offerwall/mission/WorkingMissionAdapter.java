/*
 * Shows the user's in-progress tasks, where the first entry can instead be an empty-today
 * placeholder with a take-task button. getItemViewType marks position 0 with type 0x4c when that
 * entry's today flag is set. createItemView inflates the placeholder layout for that type, and
 * bindItem checks the type again to decide which views to fill. Normal rows forward a tap with the
 * task id, user task id and type to the listener, and the placeholder forwards onTakeClick.
 */
package com.dalsalor.offerwall.mission;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsalor.offerwall.CachedViewHolder;
import com.dalsalor.offerwall.R;
import com.dalsalor.offerwall.util.ImageLoader;

import java.util.List;

public class WorkingMissionAdapter extends RecyclerView.Adapter {
    private List<WorkingMission> missions;
    private WorkingMissionListener listener;

    public WorkingMissionAdapter(List<WorkingMission> missions, WorkingMissionListener listener) {
        this.missions = missions;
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

    /**
     * RecyclerView asks for types only when getItemCount is above zero, so missions is non-null
     * and has an entry 0 here.
     */
    @Override
    public int getItemViewType(int position) {
        // a first entry flagged as today shows the empty-today layout
        if (position == 0 && missions.get(0).isToday()) {
            return 0x4c;
        }
        return super.getItemViewType(position);
    }

    public CachedViewHolder createItemView(ViewGroup parent, int viewType) {
        int layoutId = R.layout.fragment_working_mission_item;
        if (viewType == 0x4c) {
            layoutId = R.layout.fragment_working_mission_item_today_empty;
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new CachedViewHolder(view);
    }

    public void bindItem(CachedViewHolder holder, int position) {
        if (getItemViewType(position) == 0x4c) {
            // The placeholder row reads nothing from its WorkingMission entry; it only wires up
            // the take button.
            holder.findView(R.id.tv_take_mission).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onTakeClick();
                    }
                }
            });
        } else {
            WorkingMission mission = missions.get(position);
            ImageView logo = (ImageView) holder.findView(R.id.iv_logo);
            TextView appName = (TextView) holder.findView(R.id.tv_name);
            TextView price = (TextView) holder.findView(R.id.tv_price);
            TextView description = (TextView) holder.findView(R.id.tv_desc);
            appName.setText(mission.getName());
            price.setText(mission.getPrice());
            description.setText(mission.getDescription());
            ImageLoader.loadImage(logo.getContext(), mission.getImageUrl(), logo);
            // Concatenating with an empty string turns a null id into the text null, so the
            // listener always gets a non-null String.
            final String missionId = "" + mission.getMissionId();
            final String userMissionId = "" + mission.getUserMissionId();
            // These values are captured at bind time, and a rebind of this holder sets a new
            // listener with the new row's values.
            final int missionType = mission.getMissionType();
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onMissionClick(missionId, userMissionId, missionType);
                    }
                }
            });
            // The colour follows the day label text, not isToday, so a row is coloured as today
            // only when its label equals this fixed text exactly.
            if ("今天".equals(mission.getDayLabel())) {
                description.setTextColor(ContextCompat.getColor(description.getContext(), R.color.text_55c3fa));
            } else {
                description.setTextColor(ContextCompat.getColor(description.getContext(), R.color.text_99));
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, which keeps getItemViewType from reading an absent first
        // entry.
        return missions == null ? 0 : missions.size();
    }

    public interface WorkingMissionListener {
        void onMissionClick(String missionId, String userMissionId, int missionType);

        void onTakeClick();
    }
}
