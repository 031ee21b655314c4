/*
 * Holds a match's status, as an int code plus a description, together with the two sides' scores.
 * The scores are strings, so non-numeric text passes through unchanged.
 */
package com.meizu.assistant.service.module;

import android.support.annotation.Keep;

@Keep
public class SportsEventsMatchDetailBean {
    public String bizStatusDesc;
    public String hostScore;
    public String visitScore;
    public int bizStatus;

    @Override
    public String toString() {
        return "SportsEventsMatchDetailBean{" +
                "bizStatusDesc='" + bizStatusDesc + '\'' +
                ", hostScore='" + hostScore + '\'' +
                ", visitScore='" + visitScore + '\'' +
                ", bizStatus=" + bizStatus +
                '}';
    }
}
