/*
 * Holds the default list of FootBallTeam entries and an update timestamp; the setter stores the
 * list by reference, not as a copy.
 */
package com.meizu.assistant.service.module;

import com.meizu.assistant.tools.BeanClass;

import java.util.List;

@BeanClass
public class FootBallBoard {

    private long updateTime;

    private List<FootBallTeam> defaultTeam;

    public List<FootBallTeam> getDefaultTeam() {
        return defaultTeam;
    }

    public void setDefaultTeam(List<FootBallTeam> defaultTeam) {
        this.defaultTeam = defaultTeam;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

}
