/*
 * Describes a team entry with id, name and icon, plus cp, leagueId, def, modifyTime and isChecked.
 * The fields marked @JSONField(serialize = false, deserialize = false) are skipped by fastjson in
 * both directions, so parsing leaves them at 0 or false until they are assigned directly. toString
 * still prints all eight fields.
 */
package com.meizu.assistant.service.module;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class SportsEventsTeamsBean {
    public int id;
    @JSONField(serialize = false, deserialize = false)
    public int cp;
    @JSONField(serialize = false, deserialize = false)
    public int leagueId;
    public String name;
    public String icon;
    @JSONField(serialize = false, deserialize = false)
    public int def;
    @JSONField(serialize = false, deserialize = false)
    public long modifyTime;
    @JSONField(serialize = false, deserialize = false)
    public boolean isChecked;

    @Override
    public String toString() {
        return "SportsEventsTeamsBean{" +
                "id=" + id +
                ", cp=" + cp +
                ", leagueId=" + leagueId +
                ", name='" + name + '\'' +
                ", icon='" + icon + '\'' +
                ", def=" + def +
                ", modifyTime=" + modifyTime +
                ", isChecked=" + isChecked +
                '}';
    }
}
