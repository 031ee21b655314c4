/*
 * Immutable value set once in the constructor. Nothing here checks that status stays within 0-4 or
 * that distance is positive.
 */
package com.meizu.assistant.ui.module;

/**
 * One stretch of a drive route with one traffic state: its road, length in metres, bar colour and
 * status (0-4).
 */
public class TrafficSegment {
    public final String roadName;
    public final int distance;
    public final int color;
    public final int status;

    public TrafficSegment(String roadName, int distance, int color, int status) {
        this.roadName = roadName;
        this.distance = distance;
        this.color = color;
        this.status = status;
    }
}
