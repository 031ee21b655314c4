/*
 * Describes a league by name and id, together with its list of FootBallTeam entries.
 */
package com.meizu.assistant.service.module;

import com.meizu.assistant.tools.BeanClass;

import java.util.List;

@BeanClass
public class FootBallLeague {

    private String name;
    private long id;
    private List<FootBallTeam> team;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public List<FootBallTeam> getTeam() {
        return team;
    }

    public void setTeam(List<FootBallTeam> team) {
        this.team = team;
    }

    @Override
    public String toString() {
        return "League{" +
                "name='" + name + '\'' +
                ", id=" + id +
                ", team=" + team +
                '}';
    }
}
