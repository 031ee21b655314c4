/*
 * Shows a flat list of matches, one holder type per row. Each row may open with a date header when
 * it is the first match of its day, then shows both teams with icons. It shows the kickoff time
 * before the match, and the score and status text once it has started or ended. Tapping a row's
 * match area opens that match's page through ActivityJump, using its h5Url and id. setData
 * replaces the whole list and redraws every row.
 */
package com.meizu.assistant.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meizu.assistant.R;
import com.meizu.assistant.remote.TypefaceTextView;
import com.meizu.assistant.remote.data.SportsEventsTeamMatchBean;
import com.meizu.assistant.tools.MzFeatures;
import com.meizu.assistant.ui.activity.ActivityJump;
import com.meizu.assistant.ui.view.AutoLoadImageView;

import flyme.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class SportsMatchListAdapter extends RecyclerView.Adapter {
    private final List<SportsEventsTeamMatchBean> matches = new ArrayList<>();

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever builds MatchViewHolder.
        bindMatchHolder((MatchViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMatchHolder(parent, viewType);
    }

    public MatchViewHolder createMatchHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sports_match_list_item, parent, false);
        return new MatchViewHolder(view);
    }

    /**
     * Skips binding when the position is outside the list, leaving the holder as it was.
     */
    public void bindMatchHolder(MatchViewHolder holder, int position) {
        SportsEventsTeamMatchBean item = getItem(position);
        if (item == null) {
            return;
        }
        holder.bind(item);
    }

    @Override
    public int getItemCount() {
        return matches.size();
    }

    /**
     * Returns null rather than throwing for positions outside the list, including NO_POSITION
     * (-1).
     */
    public SportsEventsTeamMatchBean getItem(int position) {
        if (position >= 0 && position < getItemCount()) {
            return matches.get(position);
        }
        return null;
    }

    public void setData(List<SportsEventsTeamMatchBean> data) {
        matches.clear();
        matches.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * The position comes from getAdapterPosition at click time; if the row is not currently in the
     * adapter it is -1, getItem returns null and nothing opens.
     */
    private void openMatch(Context context, int position) {
        SportsEventsTeamMatchBean match = getItem(position);
        if (match == null) {
            return;
        }
        ActivityJump.openCalendarSquare(context, match.h5Url, match.id);
    }

    class MatchViewHolder extends RecyclerView.ViewHolder {
        private final LinearLayout headLayout;
        private final LinearLayout matchLayout;
        private final TextView dateView;

        private final AutoLoadImageView hostIcon;
        private final TextView hostName;

        private final AutoLoadImageView visitIcon;
        private final TextView visitName;

        private final TextView matchTimeView;

        private final TypefaceTextView scoreView;
        private final LinearLayout scoreContainer;
        private final TextView statusView;

        MatchViewHolder(View itemView) {
            super(itemView);
            headLayout = (LinearLayout) itemView.findViewById(R.id.headLayout);
            matchLayout = (LinearLayout) itemView.findViewById(R.id.match_layout);
            // The listener is set once per holder and reads the position at click time, so it
            // stays correct after the holder is recycled.
            matchLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openMatch(v.getContext(), getAdapterPosition());
                }
            });

            dateView = (TextView) itemView.findViewById(R.id.dataTime);

            hostIcon = (AutoLoadImageView) itemView.findViewById(R.id.team1_img);
            // Both team icons are drawn as circles; a missing icon URL falls back to the gray
            // placeholder in bind.
            hostIcon.setCircle(true);
            hostName = (TextView) itemView.findViewById(R.id.team1_name);

            visitIcon = (AutoLoadImageView) itemView.findViewById(R.id.team2_img);
            visitIcon.setCircle(true);
            visitName = (TextView) itemView.findViewById(R.id.team2_name);

            matchTimeView = (TextView) itemView.findViewById(R.id.match_time);
            scoreView = (TypefaceTextView) itemView.findViewById(R.id.score);
            // The digit font for the score is chosen by the MzFeatures.isFlyme8 flag.
            scoreView.setNumberFontFamily(MzFeatures.isFlyme8);
            scoreContainer = (LinearLayout) itemView.findViewById(R.id.score_container);
            statusView = (TextView) itemView.findViewById(R.id.match_status);
        }

        void bind(SportsEventsTeamMatchBean item) {
            // The date header is shown only on a day's first match; the date text is still set on
            // every row, but it stays hidden otherwise.
            headLayout.setVisibility(item.isDayFirstMatch ? View.VISIBLE : View.GONE);
            dateView.setText(item.dateInfo);

            if (!TextUtils.isEmpty(item.hostIcon)) {
                hostIcon.setUri(Uri.parse(item.hostIcon), R.drawable.default_placeholder_gray);
            } else {
                hostIcon.setImageResource(R.drawable.default_placeholder_gray);
            }
            hostName.setText(item.hostName);

            if (!TextUtils.isEmpty(item.visitIcon)) {
                visitIcon.setUri(Uri.parse(item.visitIcon), R.drawable.default_placeholder_gray);
            } else {
                visitIcon.setImageResource(R.drawable.default_placeholder_gray);
            }
            visitName.setText(item.visitName);

            if (item.bizStatus == 0) { //为赛前
                scoreContainer.setVisibility(View.GONE);
                matchTimeView.setVisibility(View.VISIBLE);
                matchTimeView.setText(item.matchTime);
            } else { //赛中或者赛后
                matchTimeView.setVisibility(View.GONE);
                scoreContainer.setVisibility(View.VISIBLE);
                // Example: hostScore 2 and visitScore 1 give the text "2 - 1".
                scoreView.setText(item.hostScore + " - " + item.visitScore);
                // The status information.
                statusView.setText(item.bizStatusDesc);
            }
        }
    }
}
