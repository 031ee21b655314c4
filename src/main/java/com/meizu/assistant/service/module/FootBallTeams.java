/*
 * Wraps the list of FootBallLeague entries; toString prints the whole nested list, down to each
 * team.
 */
package com.meizu.assistant.service.module;

import com.meizu.assistant.tools.BeanClass;

import java.util.List;

@BeanClass
public class FootBallTeams {

    private List<FootBallLeague> league;

    public List<FootBallLeague> getLeague() {
        return league;
    }

    public void setLeague(List<FootBallLeague> league) {
        this.league = league;
    }

    @Override
    public String toString() {
        return "FootBallTeams{" +
                "league=" + league +
                '}';
    }
}
