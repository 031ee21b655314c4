/*
 * Wraps one JSON item with its own startTime/endTime window, clipped to a containing range. It
 * answers whether the item is active at a given time, or shares a boundary with a given set.
 */
package cn.com.xy.sms.sdk.publicservice.data;

import java.util.Set;

import org.json.JSONObject;

public class TimeWindowEntry {
	private long startTime;
	private long endTime;
	public JSONObject json = null;
	private boolean valid = true;
	private TimeRange range = null;

	public TimeWindowEntry(JSONObject json,TimeRange containerRange) {
		this.json = json;
		this.startTime = json.optLong("startTime");
		this.endTime = json.optLong("endTime");
		initRange(containerRange);
	}

	private void initRange(TimeRange containerRange){
		this.endTime = this.endTime == 0 ? Long.MAX_VALUE : this.endTime;
		this.range = new TimeRange(this.startTime, this.endTime);
        // With no overlap the entry is marked invalid and keeps its own unclipped range.
        if (this.range.overlaps(containerRange)) {
            this.range.intersect(containerRange);
        } else {
            this.valid = false;
        }
	}
	
	public boolean isValid(){
		return this.valid;
	}
	
	public boolean isActiveAt(long time) {
		return isValid() && time >= range.start && time < range.end;
	}
	
	/**
	 * Type 0 tests the start, but an entry that has already ended counts as found. Any other type
	 * tests the end, and an open end counts as found.
	 */
	public boolean containsBoundary(Set<Long> infoBoundaries, int boundaryType) {
        long boundary;
        if (boundaryType == 0) {
            if (range.end < System.currentTimeMillis()) {
                return true;
            }
            boundary = range.start;
        } else {
            boundary = range.end;
            if (boundary == Long.MAX_VALUE) {
                return true;
            }
        }
         
		for(Long bd : infoBoundaries){
			if(bd == boundary){
				return true;
			}
		}
		return false;
	}
	
	public long getStartTime() {
		return range.start;
	}

	public long getEndTime() {
		return range.end;
	}

	public boolean isUnbounded() {
		return range.isUnbounded();
	}
}
