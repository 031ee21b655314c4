/*
 * Groups one team's matches: the team id and name, its league id, the list of FootBallWatchItem
 * entries and the time the list was updated.
 */
package com.meizu.assistant.service.module;

import com.meizu.assistant.tools.BeanClass;

import java.util.List;

@BeanClass
public class FootBallWatches {

    private long teamId;
    private String name;
    private long leagueId;
    /**
     * The list is stored and returned by reference, so changes made through getMatches show up in
     * this object.
     */
    private List<FootBallWatchItem> matches;
    private long updateTime;

    public List<FootBallWatchItem> getMatches() {
        return matches;
    }

    public void setMatches(List<FootBallWatchItem> matches) {
        this.matches = matches;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public long getTeamId() {
        return teamId;
    }

    public void setTeamId(long teamId) {
        this.teamId = teamId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getLeagueId() {
        return leagueId;
    }

    public void setLeagueId(long leagueId) {
        this.leagueId = leagueId;
    }

    @Override
    public String toString() {
        return "FootBallWatches{" +
                "teamId=" + teamId +
                ", name='" + name + '\'' +
                ", matches=" + matches +
                ", updateTime=" + updateTime +
                '}';
    }
}
