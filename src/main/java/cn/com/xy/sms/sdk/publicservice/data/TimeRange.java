/*
 * Holds a start/end pair; the two-argument constructor treats an end of 0 as open and stores
 * Long.MAX_VALUE.
 */
package cn.com.xy.sms.sdk.publicservice.data;

public class TimeRange {
	public long start = 0;
	public long end = 0;

	public TimeRange() {
	}

	public TimeRange(long start, long end) {
		this.start = start;
		this.end = end == 0 ? Long.MAX_VALUE : end;
	}

	public boolean isUnbounded() {
		return this.start == 0 && this.end == Long.MAX_VALUE;
	}

	/**
	 * Half-open test: 0..5 and 5..9 only touch, so they do not overlap.
	 */
	public boolean overlaps(TimeRange other) {
		return this.start < other.end && this.end > other.start;
	}

	public void intersect(TimeRange other) {
		this.start = Math.max(this.start, other.start);
		this.end = Math.min(this.end, other.end);
	}
}
