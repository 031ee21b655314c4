/*
 * Pairs an int response code with the returned team list; toString prints both and shows value as
 * null when it is absent.
 */
package com.meizu.assistant.service.module;

import android.support.annotation.Keep;

import java.util.List;

@Keep
public class SportsEventsTeamsResponse {
    public int code;
    public List<SportsEventsTeamsBean> value;

    @Override
    public String toString() {
        return "SportsEventsTeamsResponse{" +
                "code=" + code +
                ", value=" + value +
                '}';
    }
}
