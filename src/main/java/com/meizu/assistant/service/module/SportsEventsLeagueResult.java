/*
 * Holds a league list with its last-modified time. @Keep protects the class from removal or
 * renaming by code shrinking, and toString prints both fields.
 */
package com.meizu.assistant.service.module;

import android.support.annotation.Keep;

import com.meizu.assistant.remote.data.SportsEventsLeagueBean;

import java.util.List;

@Keep
public class SportsEventsLeagueResult {
    public long lastModifiedAt;
    public List<SportsEventsLeagueBean> leagues;

    @Override
    public String toString() {
        return "SportsEventsLeagueResult{" +
                "lastModifiedAt=" + lastModifiedAt +
                ", leagues=" + leagues +
                '}';
    }
}
