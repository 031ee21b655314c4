package com.meizu.assistant.ui.card;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.meizu.assistant.R;
import com.meizu.assistant.remote.PopupMenuParams;
import com.meizu.assistant.remote.data.SportsEventsLeagueBean;
import com.meizu.assistant.remote.data.SportsEventsTeamMatchBean;
import com.meizu.assistant.ui.activity.ActivityJump;
import com.meizu.assistant.ui.util.PendingIntentUtil;

import java.util.List;

/**
 * Builds the sports events card: the focused league, its coming matches (one when folded, up to
 * three otherwise) or a status line while the matches load or fail; a click on a match opens it.
 */
public class SportsCardViewFactory {
    private static final int[][] matchIds = {
            {R.id.item_0, R.id.match_text_0},
            {R.id.item_1, R.id.match_text_1},
            {R.id.item_2, R.id.match_text_2}};

    public static RemoteViews buildCard(Context context, boolean folded, List<SportsEventsTeamMatchBean> matches) {
        RemoteViews views = create(context, null);
        bindMatches(context, views, matches, folded);
        return views;
    }

    public static RemoteViews buildStatusView(Context context, int status, long focusLeagueId, String leagueName) {
        RemoteViews views = create(context, leagueName);
        bindStatus(context, views, status);
        for (int[] ids : matchIds) {
            views.setViewVisibility(ids[0], View.GONE);
        }
        return views;
    }

    public static RemoteViews buildMatchView(Context context, List<SportsEventsTeamMatchBean> matches,
                                             long focusLeagueId, String leagueName, boolean folded) {
        RemoteViews views = create(context, leagueName);
        views.setViewVisibility(R.id.sports_status, View.GONE);
        bindMatches(context, views, matches, folded);
        return views;
    }

    public static RemoteViews buildFullView(Context context, List<SportsEventsLeagueBean> leagues,
                                            List<SportsEventsTeamMatchBean> matches, boolean folded, int status,
                                            long focusLeagueId, String leagueName, boolean firstLoad, int focusIndex) {
        RemoteViews views = create(context, leagueName);
        if (matches == null || matches.isEmpty()) {
            bindStatus(context, views, status);
        } else {
            views.setViewVisibility(R.id.sports_status, View.GONE);
        }
        bindMatches(context, views, matches, folded);
        return views;
    }

    public static PopupMenuParams buildCardMenuView(Context context) {
        return CardCommon.buildPopupMenuInfo(context, R.id.card_popup_icon, R.layout.layout_popup_single_item,
                new int[]{R.id.item1}, new String[]{context.getString(R.string.card_sports_settings)},
                new Intent[]{ActivityJump.createSportsListSettingIntent()}, SportsEventsCardProvider.class.getName());
    }

    private static RemoteViews create(Context context, String leagueName) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.card_sports);
        views.setTextViewText(R.id.league_name, TextUtils.isEmpty(leagueName)
                ? context.getString(R.string.card_sports_title) : leagueName);
        return views;
    }

    private static void bindStatus(Context context, RemoteViews views, int status) {
        views.setViewVisibility(R.id.sports_status, View.VISIBLE);
        views.setTextViewText(R.id.sports_status, context.getString(status == 3
                ? R.string.card_sports_network_error : R.string.card_sports_loading));
    }

    private static void bindMatches(Context context, RemoteViews views, List<SportsEventsTeamMatchBean> matches, boolean folded) {
        int max = folded ? 1 : matchIds.length;
        for (int i = 0; i < matchIds.length; i++) {
            if (matches == null || i >= matches.size() || i >= max) {
                views.setViewVisibility(matchIds[i][0], View.GONE);
                continue;
            }
            SportsEventsTeamMatchBean match = matches.get(i);
            views.setViewVisibility(matchIds[i][0], View.VISIBLE);
            String score = TextUtils.isEmpty(match.hostScore) ? " - " : " " + match.hostScore + ":" + match.visitScore + " ";
            views.setTextViewText(matchIds[i][1], (match.matchTime == null ? "" : match.matchTime + "  ")
                    + match.hostName + score + match.visitName
                    + (TextUtils.isEmpty(match.bizStatusDesc) ? "" : "  " + match.bizStatusDesc));
            if (!TextUtils.isEmpty(match.h5Url)) {
                Intent intent = ActivityJump.createBrowserViewIntent(context, match.h5Url);
                CardCommon.staticsClickButton(context, intent, "click_card_sport", "btn_click_match");
                views.setOnClickPendingIntent(matchIds[i][0], PendingIntentUtil.getActivitySafely(context, i,
                        intent, PendingIntent.FLAG_UPDATE_CURRENT));
            }
        }
    }
}
