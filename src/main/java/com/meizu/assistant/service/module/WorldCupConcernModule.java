/*
 * Describes the watched-teams module of a panel: a list of teams, a list of "more" links and an
 * update time.
 */
package com.meizu.assistant.service.module;

import com.meizu.assistant.tools.BeanClass;

import java.util.List;

@BeanClass
public class WorldCupConcernModule {
    /**
     * Teams the panel shows, each as id, name and logo.
     */
    private List<WorldCupTeam> data;
    private List<WorldCupBoardMore> more;
    /**
     * Separate from the panel's own updateTime, and kept as its own value.
     */
    private long updateTime;
    public List<WorldCupTeam> getData() {
        return data;
    }

    public void setData(List<WorldCupTeam> data) {
        this.data = data;
    }
    public List<WorldCupBoardMore> getMore() {
        return more;
    }

    public void setMore(List<WorldCupBoardMore> more) {
        this.more = more;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
