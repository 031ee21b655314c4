/*
 * Describes one watch list, made of an id, a name, match items and an update time. Its equality
 * and hash use only the id, the update time and the name, so two lists with different items but
 * the same three values count as equal.
 */
package com.meizu.assistant.service.module;

import android.text.TextUtils;

import com.meizu.assistant.tools.BeanClass;

import java.util.List;

@BeanClass
public class WorldCupWatches {
    private long id;
    private String name;
    /**
     * Not part of equals or hashCode.
     */
    private List<WorldCupWatchItem> items;
    private long updateTime;

    public List<WorldCupWatchItem> getItems() {
        return items;
    }

    public void setItems(List<WorldCupWatchItem> items) {
        this.items = items;
    }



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

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }


    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so a null argument returns false without an explicit
        // check.
        if (!(o instanceof WorldCupWatches)) {
            return false;
        }
        WorldCupWatches watches = (WorldCupWatches) o;
        // TextUtils.equals counts two null names as equal, and a null name against a non-null name
        // as different.
        return id == watches.id && updateTime == watches.updateTime && TextUtils.equals(name, watches.name);
    }

    @Override
    public int hashCode() {
        // Each long is folded to an int by XOR-ing its high and low halves, then the values are
        // combined with multiplier 31. It uses the same three fields as equals, so equal objects
        // share a hash.
        int result = (int) (id ^ (id >>> 32));
        result = 31 * result + (int) (updateTime ^ (updateTime >>> 32));
        result = 31 * result + (name != null ? name.hashCode() : 0);
        return result;
    }
}
