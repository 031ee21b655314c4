/*
 * Holds one list of NBA watch items under an id and name, plus an update timestamp, with getters
 * and setters for each field. Four shared static sentinels each wrap a single NBAWatchItem status
 * value. equals and hashCode read only id, updateTime and name, so instances can be matched or
 * hashed without looking at their items.
 */
package com.meizu.assistant.service.module;

import android.text.TextUtils;

import com.meizu.assistant.tools.BeanClass;

import java.util.ArrayList;
import java.util.List;

@BeanClass
public class NBAWatches {
    //网络质量差,请稍后重试
    public static final NBAWatches NO_NET_WORK_VALUE = new NBAWatches(-1L, "empty_value", NBAWatchItem.NO_NET_WORK_WATCH_ITEM);
    //无贴近球队赛程
    public static final NBAWatches NO_MATCH_NEARLY_VALUE = new NBAWatches(-1L, "empty_value", NBAWatchItem.NO_MATCH_NEARLY);
    /**
     * All four sentinels have id -1, name "empty_value" and updateTime 0, so equals reports any
     * two of them as equal; only their single item tells them apart.
     */
    public static final NBAWatches UNDER_CARRIAGE_VALUE= new NBAWatches(-1L,"empty_value",NBAWatchItem.UNDER_CARRIAGE);
    public static final NBAWatches NO_ANY_TEAM_SUBSCRIBE = new NBAWatches(-1L, "empty_value", NBAWatchItem.NO_ANY_TEAM_SUBSCRIBE);
    private long id;
    private String name;
    private List<NBAWatchItem> items;
    private long updateTime;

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

    public List<NBAWatchItem> getItems() {
        return items;
    }

    public void setItems(List<NBAWatchItem> items) {
        this.items = items;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public NBAWatches() {
    }

    /**
     * Used only by the sentinels. It builds a new one-element list and leaves updateTime at 0.
     */
    private NBAWatches(long id, String name, NBAWatchItem item) {
        this.id = id;
        this.name = name;
        items = new ArrayList<>();
        items.add(item);
    }

    /**
     * Items are not compared. Two instances with the same id, updateTime and name are equal
     * whatever their lists hold. Two null names also match.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof NBAWatches)) {
            return false;
        }
        NBAWatches watches = (NBAWatches) o;
        return id == watches.id && updateTime == watches.updateTime && TextUtils.equals(name, watches.name);
    }

    @Override
    public int hashCode() {
        // Each long is folded to an int by XOR-ing its high 32 bits into its low ones. For id -1,
        // both halves are all ones, which gives 0.
        int result = (int) (id ^ (id >>> 32));
        result = 31 * result + (int) (updateTime ^ (updateTime >>> 32));
        result = 31 * result + (name != null ? name.hashCode() : 0);
        return result;
    }
}
