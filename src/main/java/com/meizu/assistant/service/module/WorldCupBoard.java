/*
 * Describes one World Cup panel, made of a name, a recommended-matches module, a watched-teams
 * module and the time after which the panel may be fetched again.
 */
package com.meizu.assistant.service.module;

import com.meizu.assistant.tools.BeanClass;

@BeanClass
public class WorldCupBoard {
    /**
     * 面板名称
     */
    private String name;
    /**
     * 今日赛程推荐模块
     */
    private WorldCupToadyMatches matchRecommend;
    /**
     * 关注赛程模块
     */
    private WorldCupConcernModule watch;
    /**
     * 更新时间，表示下次更新时间，在此规定时间后，可再次请求刷新面板
     */
    private long updateTime;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public WorldCupToadyMatches getMatchRecommend() {
        return matchRecommend;
    }

    public void setMatchRecommend(WorldCupToadyMatches matchRecommend) {
        this.matchRecommend = matchRecommend;
    }

    public WorldCupConcernModule getWatch() {
        return watch;
    }

    public void setWatch(WorldCupConcernModule watch) {
        this.watch = watch;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    public String toString() {
        // Nested modules print through their own toString. WorldCupConcernModule does not override
        // it, so watch shows the default Object form.
        return "WorldCupBoard{" +
                "name='" + name + '\'' +
                ", matchRecommend=" + matchRecommend +
                ", watch=" + watch +
                ", updateTime=" + updateTime +
                '}';
    }
}
