/*
 * Identifies a team by id, name, icon and league id, with value equality defined over id, name and
 * leagueId.
 */
package com.meizu.assistant.service.module;

import com.meizu.assistant.tools.BeanClass;

@BeanClass
public class FootBallTeam {

    private long id;
    private String name;
    private String icon;
    private long leagueId;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public long getLeagueId() {
        return leagueId;
    }

    public void setLeagueId(long leagueId) {
        this.leagueId = leagueId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FootBallTeam team = (FootBallTeam) o;

        if (id != team.id) return false;
        if (leagueId != team.leagueId) return false;
        return name.equals(team.name);

    }

    @Override
    public int hashCode() {
        int result = (int) (id ^ (id >>> 32));
        result = 31 * result + name.hashCode();
        result = 31 * result + (int) (leagueId ^ (leagueId >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "FootBallTeam{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", leagueId=" + leagueId +
                '}';
    }
}
