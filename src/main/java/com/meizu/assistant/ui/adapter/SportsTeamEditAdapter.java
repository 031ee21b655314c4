/*
 * Lists a league's teams, each with a circular logo, its name and a check mark that shows its
 * isChecked flag. Tapping a row flips isChecked on that bean, updates the mark in place and
 * reports the team id and new state to the listener given to the constructor. setAllChecked sets
 * the flag on every bean and redraws all rows. Logos go into a cache group that clearImageCache
 * empties.
 */
package com.meizu.assistant.ui.adapter;

import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meizu.assistant.R;
import com.meizu.assistant.service.module.SportsEventsTeamsBean;
import com.meizu.assistant.ui.view.AutoLoadImageView;

import flyme.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class SportsTeamEditAdapter extends RecyclerView.Adapter {
    private final List<SportsEventsTeamsBean> teams = new ArrayList<>();
    private final OnTeamCheckedListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever builds TeamViewHolder.
        bindTeamHolder((TeamViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTeamHolder(parent, viewType);
    }

    /**
     * Receives each tap's result: the team id and whether it is now checked.
     */
    public interface OnTeamCheckedListener {
        void onTeamChecked(int teamId, boolean checked);
    }

    public SportsTeamEditAdapter(OnTeamCheckedListener listener) {
        this.listener = listener;
    }

    public TeamViewHolder createTeamHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.activity_sport_edit_item, parent, false);
        return new TeamViewHolder(view);
    }

    public void bindTeamHolder(TeamViewHolder holder, int position) {
        SportsEventsTeamsBean item = getItem(position);
        if (item == null) {
            return;
        }
        holder.bind(item);
    }

    @Override
    public int getItemCount() {
        return teams.size();
    }

    /**
     * Uses the team id, or -1 for a position outside the list.
     */
    @Override
    public long getItemId(int position) {
        SportsEventsTeamsBean item = getItem(position);
        return item != null ? item.id : -1;
    }

    public SportsEventsTeamsBean getItem(int position) {
        if (position >= 0 && position < getItemCount()) {
            return teams.get(position);
        }
        return null;
    }

    public void setData(List<SportsEventsTeamsBean> data) {
        teams.clear();
        teams.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Writes the flag onto every bean held in the list, then rebinds all rows so each check mark
     * matches.
     */
    public void setAllChecked(boolean checked) {
        for (SportsEventsTeamsBean team : teams) {
            team.isChecked = checked;
        }
        notifyDataSetChanged();
    }

    class TeamViewHolder extends RecyclerView.ViewHolder {
        private final TextView nameView;
        private final AutoLoadImageView logoView;
        private final ImageView checkBox;

        TeamViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.team_name);
            logoView = (AutoLoadImageView) itemView.findViewById(R.id.team_logo);
            logoView.setCircle(true);
            logoView.setCacheEnable("SportsTeamAdapter");
            checkBox = (ImageView) itemView.findViewById(R.id.checkBox);
        }

        /**
         * The click listener is replaced on every bind, so it always refers to the bean now shown
         * by this holder.
         */
        void bind(final SportsEventsTeamsBean item) {
            nameView.setText(item.name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the flag on the bean and updates only this row's mark, with no adapter
                    // notify; the next bind reads the same flag, so the row stays consistent.
                    item.isChecked = !item.isChecked;
                    checkBox.setVisibility(item.isChecked ? View.VISIBLE : View.INVISIBLE);
                    if (listener != null) {
                        listener.onTeamChecked(item.id, item.isChecked);
                    }
                }
            });
            // Sets the mark from the bean on every bind, so a recycled holder does not show the
            // previous team's state.
            checkBox.setVisibility(item.isChecked ? View.VISIBLE : View.INVISIBLE);
            if (!TextUtils.isEmpty(item.icon)) {
                logoView.setUri(Uri.parse(item.icon), R.drawable.placeholder_circle);
            } else {
                logoView.setImageResource(R.drawable.placeholder_circle);
            }
        }
    }

    public static void clearImageCache() {
        AutoLoadImageView.clearCache("SportsTeamAdapter");
    }
}
