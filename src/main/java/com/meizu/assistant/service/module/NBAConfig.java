/*
 * Holds an NBA board's configuration: the bottomH5 and bottomLabel strings and the list of watched
 * NBATeam entries. It has no equals or hashCode, so NBABoard's equality treats two configs as
 * equal only when they are the same object.
 */
package com.meizu.assistant.service.module;

import com.meizu.assistant.tools.BeanClass;

import java.util.List;

@BeanClass
public class NBAConfig {

    private String bottomH5;
    private String bottomLabel;
    private List<NBATeam> watch;

    public String getBottomH5() {
        return bottomH5;
    }

    public void setBottomH5(String bottomH5) {
        this.bottomH5 = bottomH5;
    }

    public String getBottomLabel() {
        return bottomLabel;
    }

    public void setBottomLabel(String bottomLabel) {
        this.bottomLabel = bottomLabel;
    }

    public List<NBATeam> getWatch() {
        return watch;
    }

    public void setWatch(List<NBATeam> watch) {
        this.watch = watch;
    }
}
