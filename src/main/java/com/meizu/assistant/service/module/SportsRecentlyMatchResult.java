/*
 * Groups match entries into history, ongoing and future lists, plus separate historyList and
 * futureList fields of the same type. All five are public and independent; nothing here copies
 * between them, so each stays null until filled. toString prints all five.
 */
package com.meizu.assistant.service.module;

import android.support.annotation.Keep;

import com.meizu.assistant.remote.data.SportsEventsTeamMatchBean;

import java.util.List;

@Keep
public class SportsRecentlyMatchResult {
    public List<SportsEventsTeamMatchBean> history;
    public List<SportsEventsTeamMatchBean> ongoing;
    public List<SportsEventsTeamMatchBean> future;

    public List<SportsEventsTeamMatchBean> historyList;
    public List<SportsEventsTeamMatchBean> futureList;

    @Override
    public String toString() {
        return "SportsRecentlyMatchResult{" +
                "history=" + history +
                ", ongoing=" + ongoing +
                ", future=" + future +
                ", historyList=" + historyList +
                ", futureList=" + futureList +
                '}';
    }
}
