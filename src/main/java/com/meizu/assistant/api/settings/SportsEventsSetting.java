/*
 * Stores sports-card preferences in the private file "SportsEventsSetting": the league list as
 * JSON, request timestamps, per-league selection flags, a comma-joined league display order,
 * selected teams per league, ongoing-match flags and nearest start times. Per-league values use a
 * key prefix followed by the league id. Several values are mirrored in memory and reads prefer
 * that copy; match lists live only in memory. setContext must come first. getSavedLeagueOrder and
 * saveLeagueOrder read the preferences field directly, so the file must already be open through
 * preload or another method. Order and team changes can be announced with local broadcasts.
 */
package com.meizu.assistant.api.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.LongSparseArray;
import android.util.SparseArray;

import com.alibaba.fastjson.JSON;
import com.meizu.assistant.remote.data.SportsEventsLeagueBean;
import com.meizu.assistant.remote.data.SportsEventsTeamMatchBean;
import com.meizu.assistant.remote.util.Reporter;
import com.meizu.assistant.service.module.SportsEventsTeamsBean;
import com.meizu.assistant.tools.ArrayUtil;
import com.meizu.assistant.tools.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

public class SportsEventsSetting {

    private static final String TAG = "SportsEventsSetting";

    private static final String key_select_all_league = "key_sports_events_all_league";
    private static final String key_league_request_time = "key_sports_events_league_request_time";
    private static final String key_match_request_time = "key_sports_events_match_request_time";
    private static final String key_select_league = "key_league_id_";
    private static final String key_sports_events_last_focus_league = "key_sports_events_last_focus_league_id";
    private static final String key_league_order = "key_league_order";
    private static final String key_league_content_decor_ongoing = "key_has_ongoing_league_match_";
    private static final String key_league_nearest_match_times_ = "key_nearest_match_start_time_";
    private static final String key_league_select_teams = "key_league_select_teams_";
    public static final String SPORTS_LEAGUE_ORDER_CHANGED = "com.meizu.assistant.action.SPORTS_LEAGUE_ORDER_CHANGED";
    public static final String EXTRA_TEAM_CHANGE_LEAGUE_ID = "extra_team_change_league_id";
    public static final String SPORTS_SELECT_TEAM_CHANGED = "com.meizu.assistant.action.SPORTS_SELECT_TEAM_CHANGED";
    /**
     * In-memory copy of the last saved or parsed league list; getLeagues reloads from the file
     * only while it is null or empty.
     */
    private List<SportsEventsLeagueBean> leagues;
    /**
     * 0 means not loaded yet; see getLeagueRequestTime.
     */
    private long leagueRequestTime;
    /**
     * Per-league request-time cache keyed by league id, filled only by saveMatchRequestTime.
     */
    private final LongSparseArray<Long> matchRequestTimes = new LongSparseArray<>();
    /**
     * Parsed display order of league ids as strings; null until the first read or save.
     */
    private List<String> leagueOrder;
    private Context context;

    private SharedPreferences preferences;
    private SparseArray<List<SportsEventsTeamsBean>> teamsByLeague = new SparseArray<>();
    private SparseArray<List<SportsEventsTeamMatchBean>> matchesByGroup = new SparseArray<>();
    private LongSparseArray<List<SportsEventsTeamMatchBean>> matchesByLeague = new LongSparseArray<>();
    /**
     * Per-league cache of selected teams; once an entry is present it is returned without touching
     * the file.
     */
    private final LongSparseArray<List<String>> selectedTeamsByLeague = new LongSparseArray<>();


    void setContext(Context context) {
        this.context = context;
    }

    /**
     * Opens the file ahead of time, which the two league-order methods rely on because they use
     * the field directly.
     */
    void preload() {
        getPreferences();
    }

    @SuppressLint("CommitPrefEdits")
    private SharedPreferences getPreferences() {
        if (preferences != null) {
            return preferences;
        }
        synchronized (this) {
            if (preferences == null) {
                preferences = context.getSharedPreferences("SportsEventsSetting", Context.MODE_PRIVATE);
            }
        }
        return preferences;
    }

    @SuppressLint("CommitPrefEdits")
    public void saveLeagues(List<SportsEventsLeagueBean> league) {
        // Skips the write when the list is null or equal to the cached one; List.equals means
        // element equality decides.
        if (league == null || (leagues != null && leagues.equals(league))) {
            return;
        }
        leagues = league;
        try {
            // Errors are only logged, and the in-memory list has already been replaced at this
            // point, even if serialization or the write fails.
            String value = JSON.toJSONString(leagues);
            SharedPreferencesUtil.applyOrCommit(getPreferences().edit().putString(key_select_all_league, value));
        } catch (Exception e) {
            Log.w(TAG, "", e);
        }
    }

    @SuppressLint("CommitPrefEdits")
    public void saveLeagueRequestTime(long time) {
        leagueRequestTime = time;
        try {
            SharedPreferencesUtil.applyOrCommit(getPreferences().edit().putLong(key_league_request_time, time));
        } catch (Exception e) {
            Log.w(TAG, "", e);
        }
    }

    public long getLeagueRequestTime() {
        // A stored 0 cannot be told apart from "not loaded", so it is reread from the file on each
        // call.
        if (leagueRequestTime != 0) {
            return leagueRequestTime;
        }
        try {
            leagueRequestTime = getPreferences().getLong(key_league_request_time, 0L);
        } catch (Exception e) {
            Log.w(TAG, "", e);
        }
        return leagueRequestTime;
    }

    @SuppressLint("CommitPrefEdits")
    public void saveMatchRequestTime(long time, long leagueId) {
        matchRequestTimes.put(leagueId, time);
        try {
            SharedPreferencesUtil.applyOrCommit(getPreferences().edit().putLong(key_match_request_time + leagueId, time));
        } catch (Exception e) {
            Log.w(TAG, "", e);
        }
    }

    public long getMatchRequestTime(long leagueId) {
        Long cachedTime = matchRequestTimes.get(leagueId);
        // A cached 0 also falls through to the file, and the value read there is returned without
        // being put into the cache.
        if (cachedTime != null && cachedTime != 0) {
            return cachedTime;
        }
        try {
            return getPreferences().getLong(key_match_request_time + leagueId, 0L);
        } catch (Exception e) {
            Log.w(TAG, "", e);
        }
        return 0;

    }


    public List<SportsEventsLeagueBean> getLeagues() {
        // An empty cached list counts as missing, so a stored JSON list can replace it.
        if (leagues != null && leagues.size() > 0) {
            return leagues;
        }
        String leaguesString = getPreferences().getString(key_select_all_league, "");
        if (!TextUtils.isEmpty(leaguesString)) {
            try {
                leagues = JSON.parseArray(leaguesString, SportsEventsLeagueBean.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Missing or unparsable JSON yields an empty list, so callers never get null; that empty
        // list still triggers a reread on the next call.
        if (leagues == null) {
            leagues = new ArrayList<>();
        }
        return leagues;
    }

    public List<SportsEventsTeamMatchBean> getMatches(long leagueId) {
        // Null when no matches were put for this league during this process.
        return matchesByLeague.get(leagueId);
    }

    @SuppressLint("CommitPrefEdits")
    public void putMatches(long leagueId, List<SportsEventsTeamMatchBean> teamMatchBeen) {
        matchesByLeague.put(leagueId, teamMatchBeen);
    }

    @SuppressLint("CommitPrefEdits")
    public void saveLastFocusLeagueId(long leagueId) {
        try {
            SharedPreferencesUtil.applyOrCommit(getPreferences().edit().putLong(key_sports_events_last_focus_league, leagueId));
        } catch (Exception e) {
            Log.w(TAG, "", e);
        }
    }

    public boolean isLeagueSelected(long leagueId, boolean defaultSelected) {
        // The caller supplies the default, which is used when this league's flag was never stored.
        return getPreferences().getBoolean(key_select_league + leagueId, defaultSelected);
    }

    @SuppressLint("CommitPrefEdits")
    public void setLeagueSelected(long leagueId, boolean select) {
        SharedPreferencesUtil.applyOrCommit(getPreferences().edit().putBoolean(key_select_league + leagueId, select));
    }

    public List<String> getSavedLeagueOrder() {
        if (leagueOrder == null) {
            // Splits the string saved by saveLeagueOrder on ","; a missing value gives an empty
            // list. The order is cached after the first read, but the report runs on every call.
            List<String> list = ArrayUtil.splitToList(preferences.getString(key_league_order, ""), ",");
            leagueOrder = list == null ? new ArrayList<String>() : list;
        }
        Reporter.report(TAG, "getSavedOrderLeagueIds: = " + ArrayUtil.joinCollection(leagueOrder));
        return leagueOrder;
    }

    public void saveLeagueOrder(List<String> ids, boolean sendBroadcast) {
        // The cached order is the caller's own list. A null list becomes an empty list and is
        // stored as "".
        this.leagueOrder = ids == null ? new ArrayList<String>() : ids;
        String str = ArrayUtil.joinCollection(ids, null, null, ",");
        if (str == null) {
            str = "";
        }
        Log.d(TAG, "order ids:" + str);
        // The broadcast is sent only if the write call returns without throwing.
        try {
            SharedPreferencesUtil.applyOrCommit(preferences.edit()
                .putString(key_league_order, str));
            if (sendBroadcast) {
                sendOrderChangedBroadcast();
            }
        } catch (Exception e) {
            Log.w(TAG, "saveOrderLeagueIds:" + e.getMessage());
        }
    }

    public void sendOrderChangedBroadcast() {
        Intent intent = new Intent(SPORTS_LEAGUE_ORDER_CHANGED);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public long getLastFocusLeagueId() {
        return getPreferences().getLong(key_sports_events_last_focus_league, 0);
    }

    public List<SportsEventsLeagueBean> filterSelectedLeagues(List<SportsEventsLeagueBean> list) {
        // Falls back to the stored league list when the argument is null or empty, and returns
        // null only if both are empty.
        List<SportsEventsLeagueBean> leagueBeans = list;
        if (leagueBeans == null || leagueBeans.size() <= 0) {
            leagueBeans = getLeagues();
        }
        if (leagueBeans == null || leagueBeans.size() <= 0) {
            return null;
        }
        List<String> leagueIds = getSavedLeagueOrder();
        List<SportsEventsLeagueBean> selectedLeague = new ArrayList<>();
        // With a saved order, leagues come out in that order and must also pass isLeagueSelected;
        // leagues whose id is not in the order are left out. Example: order ["3","1"] and leagues
        // 1, 2, 3, where 1 is selected by default and 3 was turned on by the user, gives [3, 1]. A
        // repeated id in the order repeats its league.
        if (leagueIds != null && leagueIds.size() > 0) {
            for (String id : leagueIds) {
                for (SportsEventsLeagueBean league : leagueBeans) {
                    if (id.equals(String.valueOf(league.id))
                        && isLeagueSelected(league.id, league.isDefaultSelect())) {
                        selectedLeague.add(league);
                    }
                }
            }
        } else {
            // Without a saved order, only each league's default flag counts, and stored toggles
            // are not consulted.
            for (SportsEventsLeagueBean league : leagueBeans) {
                if (league.isDefaultSelect()) {
                    selectedLeague.add(league);
                }
            }
        }
        return selectedLeague;
    }

    public List<String> getSelectedTeams(long leagueId) {
        List<String> selectedTeams =
            selectedTeamsByLeague.get(leagueId);
        if (selectedTeams != null) {
            return selectedTeams;
        }
        // Stored as a JSON array of strings under the prefix plus the league id.
        String selected =
            getPreferences().getString(key_league_select_teams + leagueId, "");
        if (!TextUtils.isEmpty(selected)) {
            try {
                selectedTeams = JSON.parseArray(selected, String.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Missing or unparsable data becomes an empty list, which is cached, so later calls for
        // this league skip the file.
        if (selectedTeams == null) {
            selectedTeams = new ArrayList<>();
        }
        selectedTeamsByLeague.put(leagueId, selectedTeams);
        return selectedTeams;
    }

    public boolean hasSelectedTeams(long leagueId) {
        // Checks only whether the key exists, so a saved empty list counts as a selection.
        // getSelectedTeams cannot tell those two cases apart.
        return getPreferences().contains(key_league_select_teams + leagueId);
    }

    @SuppressLint("CommitPrefEdits")
    public void saveSelectedTeams(long leagueId, List<String> selectedTeams, boolean sendBroadcast) {
        // Null is stored as an empty JSON array, which still marks the league as saved for
        // hasSelectedTeams.
        if (selectedTeams == null) {
            selectedTeams = new ArrayList<>();
        }
        selectedTeamsByLeague.put(leagueId, selectedTeams);
        try {
            String str = JSON.toJSONString(selectedTeams);
            SharedPreferencesUtil.applyOrCommit(getPreferences().edit().putString(key_league_select_teams + leagueId, str));
        } catch (Exception e) {
            Log.w(TAG, "", e);
        }
        // Sent even when the write failed; receivers get the league id in
        // EXTRA_TEAM_CHANGE_LEAGUE_ID.
        if (sendBroadcast) {
            Intent intent = new Intent(SPORTS_SELECT_TEAM_CHANGED);
            intent.putExtra(EXTRA_TEAM_CHANGE_LEAGUE_ID, leagueId);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    public boolean hasOngoingMatch(long leagueId) {
        return getPreferences().getBoolean(key_league_content_decor_ongoing + leagueId, false);
    }

    @SuppressLint("CommitPrefEdits")
    public void setHasOngoingMatch(long leagueId, boolean ongoing) {
        try {
            SharedPreferencesUtil.applyOrCommit(getPreferences().edit().putBoolean(key_league_content_decor_ongoing + leagueId, ongoing));
        } catch (Exception e) {
            Log.w(TAG, "", e);
        }
    }

    @SuppressLint("CommitPrefEdits")
    public void setNearestMatchStartTime(long leagueId, long startTime) {
        try {
            SharedPreferencesUtil.applyOrCommit(getPreferences().edit().putLong(key_league_nearest_match_times_ + leagueId, startTime));
        } catch (Exception e) {
            Log.w(TAG, "", e);
        }
    }

    public long getNearestMatchStartTime(long leagueId) {
        // -1 means no start time was saved for this league.
        return getPreferences().getLong(key_league_nearest_match_times_ + leagueId, -1);
    }
}
