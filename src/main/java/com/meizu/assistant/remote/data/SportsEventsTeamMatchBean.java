/*
 * One match between a host team and a visiting team, with scores, status and date text,
 * convertible to and from a Bundle. It is the base class for DateMatchBean, which fills only
 * dateInfo. The Bundle form carries fifteen of the seventeen fields. isDayFirstMatch and matchTime
 * are never written, and fromBundle leaves them untouched, so on a fresh object they stay false
 * and null.
 */
package com.meizu.assistant.remote.data;

import android.os.Bundle;
import android.support.annotation.Keep;

@Keep
public class SportsEventsTeamMatchBean {
    public long id;
    public String hostName;
    public String visitIcon;
    public String bizStatusDesc;
    public String matchDesc;
    public String hostScore;
    public String h5Url;
    public String hostIcon;
    public String visitName;
    public String visitScore;
    public int visitId;
    public int hostId;
    public long startTime;
    public int bizStatus;
    public String dateInfo;
    public boolean isDayFirstMatch;
    public String matchTime;

    /**
     * Unlike the Bundle form, this includes isDayFirstMatch and matchTime.
     */
    @Override
    public String toString() {
        return "SportsEventsTeamMatchBean{" +
                "id=" + id +
                ", hostName='" + hostName + '\'' +
                ", visitIcon='" + visitIcon + '\'' +
                ", bizStatusDesc='" + bizStatusDesc + '\'' +
                ", matchDesc='" + matchDesc + '\'' +
                ", hostScore='" + hostScore + '\'' +
                ", h5Url='" + h5Url + '\'' +
                ", hostIcon='" + hostIcon + '\'' +
                ", visitName='" + visitName + '\'' +
                ", visitScore='" + visitScore + '\'' +
                ", visitId=" + visitId +
                ", hostId=" + hostId +
                ", startTime=" + startTime +
                ", bizStatus=" + bizStatus +
                ", dateInfo='" + dateInfo + '\'' +
                ", isDayFirstMatch=" + isDayFirstMatch +
                ", matchTime='" + matchTime + '\'' +
                '}';
    }

    /**
     * Every key starts with "match_", but the casing after the prefix varies: "match_hostname" and
     * "match_h5url" are lowercase, while "match_hostIcon" is not. fromBundle must use exactly the
     * same keys.
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putLong("match_id", id);
        bundle.putString("match_hostname", hostName);
        bundle.putString("match_visitIcon", visitIcon);
        bundle.putString("match_bizStatusDesc", bizStatusDesc);
        bundle.putString("match_matchDesc", matchDesc);
        bundle.putString("match_hostScore", hostScore);
        bundle.putString("match_h5url", h5Url);
        bundle.putString("match_hostIcon", hostIcon);
        bundle.putString("match_visitName", visitName);
        bundle.putString("match_visitScore", visitScore);
        bundle.putInt("match_visitId", visitId);
        bundle.putInt("match_hostId", hostId);
        bundle.putLong("match_startTime", startTime);
        bundle.putInt("match_bizStatus", bizStatus);
        bundle.putString("match_dateInfo", dateInfo);
        return bundle;
    }

    /**
     * The fields are read in a different order from the one toBundle writes them in, which is
     * harmless because each read is done by key. A missing key yields 0 or null.
     */
    public void fromBundle(Bundle bundle) {
        id = bundle.getLong("match_id");
        hostName = bundle.getString("match_hostname");
        hostIcon = bundle.getString("match_hostIcon");
        bizStatusDesc = bundle.getString("match_bizStatusDesc");
        matchDesc = bundle.getString("match_matchDesc");

        visitIcon = bundle.getString("match_visitIcon");
        hostScore = bundle.getString("match_hostScore");
        h5Url = bundle.getString("match_h5url");
        visitName = bundle.getString("match_visitName");
        visitScore = bundle.getString("match_visitScore");
        visitId = bundle.getInt("match_visitId");
        hostId = bundle.getInt("match_hostId");
        startTime = bundle.getLong("match_startTime");
        bizStatus = bundle.getInt("match_bizStatus");
        dateInfo = bundle.getString("match_dateInfo");
    }
}
