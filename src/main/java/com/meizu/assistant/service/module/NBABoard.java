/*
 * Holds one NBA card's settings: ids, name, update time, a category status and an NBAConfig with
 * the bottom texts and watched teams. equals and hashCode use the same six fields, so equal boards
 * always hash alike.
 */
package com.meizu.assistant.service.module;

import com.meizu.assistant.tools.BeanClass;

@BeanClass
public class NBABoard {

    private long cardId;
    private long columnId;
    private String name;
    private NBAConfig conf;
    private long updateTime;
    private int cateStatus;

    public long getCardId() {
        return cardId;
    }

    public void setCardId(long cardId) {
        this.cardId = cardId;
    }

    public long getColumnId() {
        return columnId;
    }

    public void setColumnId(long columnId) {
        this.columnId = columnId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public NBAConfig getConf() {
        return conf;
    }

    public void setConf(NBAConfig conf) {
        this.conf = conf;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public int getCateStatus() {
        return cateStatus;
    }

    public void setCateStatus(int cateStatus) {
        this.cateStatus = cateStatus;
    }

    /**
     * Zero, which is also the value when cateStatus was never set, counts as off season; every
     * other value does not.
     */
    public boolean isOffSeason() {
        return cateStatus == 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NBABoard nbaBoard = (NBABoard) o;

        if (cardId != nbaBoard.cardId) return false;
        if (columnId != nbaBoard.columnId) return false;
        if (updateTime != nbaBoard.updateTime) return false;
        if (name != null ? !name.equals(nbaBoard.name) : nbaBoard.name != null) return false;
        if (cateStatus != nbaBoard.cateStatus) return false;
        // NBAConfig does not override equals, so this check passes only when both boards hold the
        // same NBAConfig instance or both hold null.
        return conf != null ? conf.equals(nbaBoard.conf) : nbaBoard.conf == null;

    }

    @Override
    public int hashCode() {
        // Each long is folded by xoring its upper half into its lower half, so cardId 1L<<32 gives
        // 1; the fields are then combined with multiplier 31.
        int result = (int) (cardId ^ (cardId >>> 32));
        result = 31 * result + (int) (columnId ^ (columnId >>> 32));
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (conf != null ? conf.hashCode() : 0);
        result = 31 * result + (int) (updateTime ^ (updateTime >>> 32));
        result = 31 * result + cateStatus;
        return result;
    }
}
