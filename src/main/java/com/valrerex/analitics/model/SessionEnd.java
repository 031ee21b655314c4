/*
 * Session-end record whose four timing values are final fields set by the constructor, while any
 * further values go into the map itself. HashMap's equals and hashCode look only at the map
 * entries, so two instances with equal entries but different times compare equal.
 */
package com.valrerex.analitics.model;

import java.util.HashMap;

/**
 * End of a session: its times, and further values (e.g. "sessionId") by name.
 */
public class SessionEnd extends HashMap<String, String> {

    private final long endTs;
    private final long duration;
    private final int sessionSuspend;
    private final long passbyDuration;

    public SessionEnd(long endTs, long duration, int sessionSuspend, long passbyDuration) {
        this.endTs = endTs;
        this.duration = duration;
        this.sessionSuspend = sessionSuspend;
        this.passbyDuration = passbyDuration;
    }

    public long getEndTs() {
        return endTs;
    }

    public long getDuration() {
        return duration;
    }

    public int getSessionSuspend() {
        return sessionSuspend;
    }

    public long getPassbyDuration() {
        return passbyDuration;
    }
}
