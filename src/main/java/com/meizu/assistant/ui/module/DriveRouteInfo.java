/*
 * Plain holder with no logic: a caller fills every field and the route card reads them, so any
 * field may be null or zero until set.
 */
package com.meizu.assistant.ui.module;

import android.graphics.Bitmap;

import java.util.List;
import java.util.Set;

/**
 * The first drive route home or to work as the route card shows it: length, time, traffic
 * segments with their bar, the roads passed and the crowded ones.
 */
public class DriveRouteInfo {
    public float distance;
    public long duration;
    public List<TrafficSegment> segments;
    public Set<String> roadNames;
    public Set<String> crowedRoadNames;
    public Bitmap tmcBitmap;
    public String roadInfo;
}
