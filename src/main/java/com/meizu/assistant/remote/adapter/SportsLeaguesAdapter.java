/*
 * A RecyclerView adapter whose layout, view ids, placeholder and colors all come from Intent
 * extras, so readConfig must run before any view holder is created. setLeagues fills the data:
 * each league arrives as a Bundle and becomes a SportsEventsLeagueBean. A click sends the bean
 * back as a Bundle through NativeBridgeConnection. hasLayoutIds reports whether a non-empty layout
 * id array is present.
 */
package com.meizu.assistant.remote.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meizu.assistant.remote.NativeBridgeConnection;
import com.meizu.assistant.remote.RemoteUriImageView;
import com.meizu.assistant.remote.data.SportsEventsLeagueBean;

import flyme.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the league tabs. Layout id, view ids and colors arrive through readConfig; a tap on a
 * league goes to the app through NativeBridgeConnection.
 */
public class SportsLeaguesAdapter extends RecyclerView.Adapter<SportsLeaguesAdapter.LeagueViewHolder> {
    /**
     * Only element 0 is used, so every league shares one item layout and one view type.
     */
    private int[] leagueLayoutIds;
    /**
     * Needs at least two ids, or creating a holder throws ArrayIndexOutOfBoundsException.
     */
    private int[] leagueXmlIds;
    private int[] textColorValues;
    private int imgPlaceholderId;
    private LayoutInflater inflater;
    private final List<SportsEventsLeagueBean> leagues = new ArrayList<>();

    public SportsLeaguesAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public boolean hasLayoutIds() {
        return leagueLayoutIds != null && leagueLayoutIds.length > 0;
    }

    public void readConfig(Intent intent) {
        leagueLayoutIds = intent.getIntArrayExtra("extra_league_item_layout_ids");
        leagueXmlIds = intent.getIntArrayExtra("extra_league_xml_ids");
        // 0 when the extra is missing. The same placeholder is passed for every icon.
        imgPlaceholderId = intent.getIntExtra("extra_img_holder_id", 0);
        // Missing array extras leave these fields null, and then onCreateViewHolder or bind
        // throws. bind indexes colors 0 and 1, so at least two colors are needed.
        textColorValues = intent.getIntArrayExtra("extra_textcolor_values");
    }

    public void setLeagues(Intent intent) {
        // The list is cleared before reading, so an intent without the extra empties it.
        // notifyDataSetChanged then rebinds every row.
        leagues.clear();
        final List<Bundle> list = intent.getParcelableArrayListExtra("extra_sports_leagues");
        if (list != null) {
            for (final Bundle bundle : list) {
                final SportsEventsLeagueBean bean = new SportsEventsLeagueBean();
                bean.fromBundle(bundle);
                leagues.add(bean);
            }
        }
        notifyDataSetChanged();
    }

    public SportsEventsLeagueBean getLeague(int position) {
        // The range check turns a stale index or NO_POSITION (-1) into null instead of throwing.
        if (position >= 0 && position < getItemCount()) {
            return leagues.get(position);
        }
        return null;
    }

    @Override
    public LeagueViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LeagueViewHolder(inflater.inflate(leagueLayoutIds[0], parent, false));
    }

    @Override
    public void onBindViewHolder(LeagueViewHolder holder, int position) {
        holder.bind(getLeague(position));
    }

    @Override
    public int getItemCount() {
        return leagues.size();
    }

    class LeagueViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private RemoteUriImageView iconView;
        private TextView nameView;

        /** leagueXmlIds: league icon, league name. */
        LeagueViewHolder(View view) {
            super(view);
            iconView = (RemoteUriImageView) view.findViewById(leagueXmlIds[0]);
            nameView = (TextView) view.findViewById(leagueXmlIds[1]);
            view.setOnClickListener(this);
        }

        void bind(SportsEventsLeagueBean bean) {
            // With a null bean, a recycled row keeps showing what it held before.
            if (bean == null) return;

            if (TextUtils.isEmpty(bean.icon)) {
                iconView.setVisibility(View.GONE);
            } else {
                iconView.setVisibility(View.VISIBLE);
                iconView.setUri(Uri.parse(bean.icon), imgPlaceholderId);
            }
            nameView.setText(bean.name);
            // textColorValues[1] marks the focused league, [0] the others.
            nameView.setTextColor(textColorValues[bean.isFocusOn ? 1 : 0]);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition is -1 while the row is being removed or before layout. getLeague
            // maps that to null, so the click is ignored.
            SportsEventsLeagueBean bean = getLeague(getAdapterPosition());
            if (bean == null) {
                return;
            }
            NativeBridgeConnection.onSportsLeaguesItemClick(bean.toBundle());
        }
    }
}
