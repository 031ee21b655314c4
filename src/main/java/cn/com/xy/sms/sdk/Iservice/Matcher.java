/*
 * Wraps a java.util.regex.Matcher and, for a pattern built with a time limit, restarts the
 * deadline of the shared TimedSequence before each call that scans input (find, matches,
 * replaceAll, replaceFirst). The other calls pass straight through without touching the clock.
 * Pattern.matcher builds instances and supplies the TimedSequence and limit.
 */
package cn.com.xy.sms.sdk.Iservice;

/**
 * The matcher of an Iservice Pattern; hands each call on to java.util.regex.Matcher.
 */
public final class Matcher {

	private final java.util.regex.Matcher matcher;
	private final Pattern.TimedSequence input;
	private final long timeLimit;

	Matcher(java.util.regex.Matcher matcher, Pattern.TimedSequence input, long timeLimit) {
		this.matcher = matcher;
		this.input = input;
		this.timeLimit = timeLimit;
	}

	/** Starts the time limit of one search. */
	private void startClock() {
		// input is null when the pattern has no limit, so searches then run unbounded.
		if (input != null) {
			// Example: with timeLimit 200 and a start time of T, the deadline is T+200, and any
			// charAt read after that throws IllegalStateException out of the search.
			input.deadline = System.currentTimeMillis() + timeLimit;
		}
	}

	public static String quoteReplacement(String s) {
		return java.util.regex.Matcher.quoteReplacement(s);
	}

	public boolean find() {
		startClock();
		return matcher.find();
	}

	public boolean find(int start) {
		startClock();
		return matcher.find(start);
	}

	/**
	 * reset leaves the deadline as it is; the next search restarts it.
	 */
	public Matcher reset() {
		matcher.reset();
		return this;
	}

	public boolean matches() {
		startClock();
		return matcher.matches();
	}

	public String group() {
		return matcher.group();
	}

	public String group(int group) {
		return matcher.group(group);
	}

	public int groupCount() {
		return matcher.groupCount();
	}

	public int start() {
		return matcher.start();
	}

	public int start(int group) {
		return matcher.start(group);
	}

	public int end() {
		return matcher.end();
	}

	public int end(int group) {
		return matcher.end(group);
	}

	public String replaceAll(String replacement) {
		startClock();
		return matcher.replaceAll(replacement);
	}

	public String replaceFirst(String replacement) {
		startClock();
		return matcher.replaceFirst(replacement);
	}

	public Matcher appendReplacement(StringBuffer sb, String replacement) {
		matcher.appendReplacement(sb, replacement);
		return this;
	}

	public StringBuffer appendTail(StringBuffer sb) {
		return matcher.appendTail(sb);
	}
}
