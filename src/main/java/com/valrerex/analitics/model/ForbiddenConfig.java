/*
 * Plain holder of two name arrays, which are set and returned as the same array objects. Either
 * may be null if never set, and this class does no matching itself.
 */
package com.valrerex.analitics.model;

/**
 * Event names the server's config forbids ("_all" forbids every event).
 */
public class ForbiddenConfig {

    private String[] qualityEvent;
    private String[] customEvent;

    public String[] getQualityEvent() { return qualityEvent; }
    public void setQualityEvent(String[] qualityEvent) { this.qualityEvent = qualityEvent; }
    public String[] getCustomEvent() { return customEvent; }
    public void setCustomEvent(String[] customEvent) { this.customEvent = customEvent; }
}
