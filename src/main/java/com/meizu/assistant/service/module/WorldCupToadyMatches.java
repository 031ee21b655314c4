/*
 * Describes the panel's today-recommendation module: a title, the list of recommended matches and
 * its "more" links.
 */
package com.meizu.assistant.service.module;

import com.meizu.assistant.tools.BeanClass;

import java.util.List;

@BeanClass
public class WorldCupToadyMatches {
    private String title;
    /**
     * 今日赛程推荐列表数据
     */
    private List<WorldCupWatchItem> data;

    /**
     * Extra links shown with the module, in the same form as those of the watched-teams module.
     */
    private List<WorldCupBoardMore> more;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<WorldCupWatchItem> getData() {
        return data;
    }

    public void setData(List<WorldCupWatchItem> data) {
        this.data = data;
    }

    public List<WorldCupBoardMore> getMore() {
        return more;
    }

    public void setMore(List<WorldCupBoardMore> more) {
        this.more = more;
    }

    @Override
    public String toString() {
        // The match items and the links print through their own toString, so each match shows all
        // of its fields.
        return "WorldCupToadyMatches{" +
                "title='" + title + '\'' +
                ", data=" + data +
                ", more=" + more +
                '}';
    }
}
