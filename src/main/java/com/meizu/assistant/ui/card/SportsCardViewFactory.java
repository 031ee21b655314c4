/*
 * Every entry point starts from create, which inflates the sports layout and sets the title only
 * when a league name is given. It then binds parts through three helpers: bindLeagues for the
 * league strip, bindMatches for the match list and the fold icon, and bindStatus for the status
 * line. buildFullView binds all of them, buildMatchView and buildStatusView bind only the lower
 * area, and buildCard binds only the match list after a fold toggle. The lists reach the views as
 * bundles, together with a config intent of layout and view ids, through named view methods.
 */
package com.meizu.assistant.ui.card;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.meizu.assistant.R;
import com.meizu.assistant.remote.PopupMenuParams;
import com.meizu.assistant.remote.data.DateMatchBean;
import com.meizu.assistant.remote.data.SportsEventsLeagueBean;
import com.meizu.assistant.remote.data.SportsEventsTeamMatchBean;
import com.meizu.assistant.ui.activity.ActivityJump;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the sports events card: the strip of chosen leagues, the focused league's matches under
 * their day headers (the first match only when folded) or a status line while the matches load or
 * fail. Taps on a league or a match go back to the app through the card page's native bridge.
 */
public class SportsCardViewFactory {

    /** Built after a fold toggle: wasFolded is the state before it. */
    public static RemoteViews buildCard(Context context, boolean wasFolded, List<SportsEventsTeamMatchBean> matches) {
        // No league name is passed here, so the title stays as it is.
        RemoteViews views = create(context, null);
        // The new fold state is the opposite of the old one: when wasFolded is true the full list
        // is bound.
        bindMatches(context, views, matches, !wasFolded);
        return views;
    }

    public static RemoteViews buildStatusView(Context context, int status, long focusLeagueId, String leagueName) {
        RemoteViews views = create(context, leagueName);
        bindStatus(context, views, status);
        // The status line takes the list's place, so the list is hidden.
        views.setViewVisibility(R.id.sports_match_rv, View.GONE);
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
        bindLeagues(context, views, leagues, focusIndex);
        // A null or empty match list shows the status line in place of the list.
        if (matches == null || matches.isEmpty()) {
            bindStatus(context, views, status);
            views.setViewVisibility(R.id.sports_match_rv, View.GONE);
        } else {
            views.setViewVisibility(R.id.sports_status, View.GONE);
            bindMatches(context, views, matches, folded);
        }
        return views;
    }

    public static PopupMenuParams buildCardMenuView(Context context) {
        // A popup with a single item, which opens the sports list settings.
        return CardCommon.buildPopupMenuInfo(context, R.id.card_popup_icon, R.layout.layout_popup_single_item,
                new int[]{R.id.item1}, new String[]{context.getString(R.string.card_sports_settings)},
                new Intent[]{ActivityJump.createSportsListSettingIntent()}, SportsEventsCardProvider.class.getName());
    }

    private static RemoteViews create(Context context, String leagueName) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.card_sports);
        // Without a name the title is left as it is (the layout's default title at first).
        if (!TextUtils.isEmpty(leagueName)) {
            views.setTextViewText(R.id.league_name, leagueName);
        }
        return views;
    }

    private static void bindStatus(Context context, RemoteViews views, int status) {
        views.setViewVisibility(R.id.sports_status, View.VISIBLE);
        // Status 3 shows the network error text; every other value shows the loading text.
        views.setTextViewText(R.id.sports_status, context.getString(status == 3
                ? R.string.card_sports_network_error : R.string.card_sports_loading));
    }

    private static int[] textColors(Context context) {
        // Index 0 holds the normal color and index 1 the focus color; both lists receive this
        // pair.
        return new int[]{context.getResources().getColor(R.color.sports_text_normal),
                context.getResources().getColor(R.color.sports_text_focus)};
    }

    private static void bindLeagues(Context context, RemoteViews views, List<SportsEventsLeagueBean> leagues, int focusIndex) {
        Intent config = new Intent();
        config.putExtra("extra_league_item_layout_ids", new int[]{R.layout.sports_league_item});
        config.putExtra("extra_league_xml_ids", new int[]{R.id.league_item_icon, R.id.league_item_name});
        config.putExtra("extra_img_holder_id", R.drawable.img_place_holder);
        config.putExtra("extra_textcolor_values", textColors(context));
        ArrayList<Bundle> list = new ArrayList<>();
        // A null league list gives an empty strip rather than an error.
        if (leagues != null) {
            for (SportsEventsLeagueBean league : leagues) {
                list.add(league.toBundle());
            }
        }
        // The config goes first: RemoteViews apply their actions in the order added, so the view
        // has its layouts and ids before the adapter data arrives.
        views.setIntent(R.id.sports_league_rv, "setXmlResourceId", config);
        views.setIntent(R.id.sports_league_rv, "setRemoteAdapter", new Intent().putParcelableArrayListExtra("extra_sports_leagues", list));
        // Scrolls the strip to the position given as focusIndex.
        views.setInt(R.id.sports_league_rv, "scrollToFocusPosition", focusIndex);
    }

    private static void bindMatches(Context context, RemoteViews views, List<SportsEventsTeamMatchBean> matches, boolean folded) {
        // The fold icon sends SPORTS.ACTION_FOLD as a broadcast limited to this package; request
        // code 0 with FLAG_UPDATE_CURRENT keeps one PendingIntent shared by every rebuild.
        views.setOnClickPendingIntent(R.id.card_fold_icon, PendingIntent.getBroadcast(context, 0,
                new Intent("SPORTS.ACTION_FOLD").setPackage(context.getPackageName()), PendingIntent.FLAG_UPDATE_CURRENT));
        // A folded list shows the expand icon, an open one the collapse icon.
        views.setImageViewResource(R.id.card_fold_icon, folded ? R.drawable.ic_expand : R.drawable.ic_collapse);
        Intent config = new Intent();
        // The item layout comes first and the header layout second; the seven match ids run from
        // host to visitor.
        config.putExtra("extra_match_item_layout_ids", new int[]{R.layout.sports_match_item, R.layout.sports_match_header});
        config.putExtra("extra_match_xml_ids", new int[]{R.id.match_host_icon, R.id.match_host_name, R.id.match_score,
                R.id.match_status, R.id.match_live, R.id.match_visit_name, R.id.match_visit_icon});
        config.putExtra("extra_match_header_xml_ids", new int[]{R.id.match_date});
        config.putExtra("extra_img_holder_id", R.drawable.img_place_holder);
        config.putExtra("extra_textcolor_values", textColors(context));
        ArrayList<Bundle> list = new ArrayList<>();
        if (matches != null) {
            for (SportsEventsTeamMatchBean match : matches) {
                list.add(match.toBundle());
                // Folded: the first match only, after its day header.
                if (folded && !(match instanceof DateMatchBean)) {
                    break;
                }
            }
        }
        // An empty result hides the list, for example when matches is null.
        views.setViewVisibility(R.id.sports_match_rv, list.isEmpty() ? View.GONE : View.VISIBLE);
        views.setIntent(R.id.sports_match_rv, "setXmlResourceId", config);
        views.setIntent(R.id.sports_match_rv, "setRemoteAdapter", new Intent().putParcelableArrayListExtra("extra_sports_matchs", list));
    }
}
