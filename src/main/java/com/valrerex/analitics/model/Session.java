/*
 * Mutable bean for a session's id, version and cid; all three stay null until set, and nothing
 * here checks or derives them.
 */
package com.valrerex.analitics.model;

public class Session {

    private String sessionId;
    private String sessionVer;
    private String sessionCid;

    public String getSessionId() { return sessionId; }
    public void setSessionId(String sessionId) { this.sessionId = sessionId; }
    public String getSessionVer() { return sessionVer; }
    public void setSessionVer(String sessionVer) { this.sessionVer = sessionVer; }
    public String getSessionCid() { return sessionCid; }
    public void setSessionCid(String sessionCid) { this.sessionCid = sessionCid; }
}
