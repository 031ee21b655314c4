/*
 * Immutable page visit with a name and start and end timestamps. The duration is not stored and
 * must be computed as endTs - startTs, for example 5000 for a visit from 1000 to 6000.
 */
package com.valrerex.analitics.model;

/**
 * Time spent on a page.
 */
public class PageEvent {

    private final String page;
    private final long startTs;
    private final long endTs;

    public PageEvent(String page, long startTs, long endTs) {
        this.page = page;
        this.startTs = startTs;
        this.endTs = endTs;
    }

    public String getPage() {
        return page;
    }

    public long getStartTs() {
        return startTs;
    }

    public long getEndTs() {
        return endTs;
    }
}
