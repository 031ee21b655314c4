/*
 * Match-list entry that carries only a date text and leaves every other field at its default.
 */
package com.meizu.assistant.remote.data;

public class DateMatchBean extends SportsEventsTeamMatchBean {
    public DateMatchBean(String dateInfo) {
        this.dateInfo = dateInfo;
    }
}
