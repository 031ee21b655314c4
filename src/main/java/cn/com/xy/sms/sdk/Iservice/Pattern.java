/*
 * compile builds a wrapper with no limit. setTimeLimit applies to matchers created after it, and
 * for those matcher wraps the input in a TimedSequence whose deadline each search on the returned
 * Matcher restarts. The regex engine reads input through charAt, so the deadline is checked while
 * it scans. split bypasses the limit.
 */
package cn.com.xy.sms.sdk.Iservice;

/**
 * A java.util.regex.Pattern with an optional time limit: a find or match that runs longer than
 * the limit (in milliseconds) stops with an IllegalStateException instead of running on.
 */
public final class Pattern {

	private final java.util.regex.Pattern pattern;

	/**
	 * Milliseconds; 0 or less means unlimited. It is read only when matcher is called, so matchers
	 * created earlier keep the setting they were built with.
	 */
	private long timeLimit;

	private Pattern(java.util.regex.Pattern pattern) {
		this.pattern = pattern;
	}

	public static Pattern compile(String regex) {
		return new Pattern(java.util.regex.Pattern.compile(regex));
	}

	public static Pattern compile(String regex, int flags) {
		return new Pattern(java.util.regex.Pattern.compile(regex, flags));
	}

	public void setTimeLimit(long millis) {
		timeLimit = millis;
	}

	public Matcher matcher(CharSequence input) {
		if (timeLimit <= 0) {
			return new Matcher(pattern.matcher(input), null, 0);
		}
		// Each matcher gets its own TimedSequence, so two matchers of one pattern never share a
		// deadline.
		TimedSequence timed = new TimedSequence(input);
		return new Matcher(pattern.matcher(timed), timed, timeLimit);
	}

	/**
	 * split runs on the raw pattern and input, with no deadline.
	 */
	public String[] split(CharSequence input) {
		return pattern.split(input);
	}

	public String[] split(CharSequence input, int limit) {
		return pattern.split(input, limit);
	}

	public static String quote(String s) {
		return java.util.regex.Pattern.quote(s);
	}

	@Override
	public String toString() {
		return pattern.pattern();
	}

	/** Checks the deadline on each character read by the regex engine. */
	static final class TimedSequence implements CharSequence {
		private final CharSequence seq;
		/**
		 * Stays at Long.MAX_VALUE until a Matcher search sets it, so reads before any search never
		 * time out.
		 */
		long deadline = Long.MAX_VALUE;

		TimedSequence(CharSequence seq) {
			this.seq = seq;
		}

		@Override
		public char charAt(int index) {
			// The clock is read on every character access, which adds one system call per read.
			if (System.currentTimeMillis() > deadline) {
				throw new IllegalStateException("regex time limit exceeded");
			}
			return seq.charAt(index);
		}

		@Override
		public int length() {
			return seq.length();
		}

		@Override
		public CharSequence subSequence(int start, int end) {
			// The returned subsequence is the plain one, so reads through it are not timed.
			return seq.subSequence(start, end);
		}

		@Override
		public String toString() {
			return seq.toString();
		}
	}
}
