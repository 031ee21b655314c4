/*
 * Indexes phone-number patterns in a ten-way digit trie and returns the patterns that may apply to
 * a given number. add walks a pattern's leading digits down the trie and records the pattern at
 * the node reached when its first '*' appears. match walks the number's digits from the root, and
 * at each node it passes it keeps the stored patterns that pass the prefix/suffix check in
 * filterMatches.
 */
package cn.com.xy.sms.sdk.publicservice.data;

import java.util.ArrayList;
import java.util.List;

// Digit trie of number patterns; a pattern is stored at the node where its first '*' appears.
public class NumberPatternTree {


	/**
	 * Stored patterns already share the number's prefix up to their first '*', so only the
	 * two-part case is checked further: "955*88" splits into "955" and "88" and matches "9551288".
	 * A single trailing star, as in "955*", splits into one part and is kept as is, and patterns
	 * with more stars are kept without checks.
	 */
	private List<String> filterMatches(List<String> candidates, String phonenum) {
		List<String> matches = new ArrayList<String>();

		if (candidates != null && candidates.size() > 0) {
			for (final String pattern : candidates) {
				final String[] parts = pattern.split("\\*");
				final int partCount = parts.length;

				if (partCount == 1) {
					matches.add(pattern);
				} else if (partCount == 2) {
					if (phonenum.startsWith(parts[0]) && phonenum.endsWith(parts[1])) {
						matches.add(pattern);
					}
				} else if (partCount > 2) {
					matches.add(pattern);
				}
			}
		}

		return matches;
	}
	
	/**
	 * One slot per digit 0-9, indexed by the character minus '0'.
	 */
	private NumberPatternTree[] children = new NumberPatternTree[10];
	private List<String> wildcardPatterns;
	private boolean hasWildcard = false;

	private void insert(String pattern, int totalLength, int charIndex) {
		if (charIndex < totalLength) {
			char digit = pattern.charAt(charIndex);
			int index = digit - 0x30;

			// Recursion stops at the first '*'. A pattern with no '*' leaves only nodes behind and
			// is never stored in a list.
			if (digit == '*') {
				hasWildcard = true;
				if (this.wildcardPatterns == null) {
					this.wildcardPatterns = new ArrayList<String>();
				}
				// A duplicate pattern is kept once.
				if (!this.wildcardPatterns.contains(pattern)) {
					this.wildcardPatterns.add(pattern);
				}
			} else {
				NumberPatternTree child = this.children[index];

				if (child == null) {
					child = new NumberPatternTree();
					this.children[index] = child;
				}

				child.insert(pattern, totalLength, charIndex + 1);
			}
		}
	}

	private boolean isNumeric(String input) {
		boolean result = false;

		if (input != null && input.length() >= 1) {
			result = true;

			for (int i = 0, len = input.length(); i < len; ++i) {
				char c = input.charAt(i);
				if (!((c >= '0' && c <= '9') || c == '*')) {
					result = false;
					break;
				}
			}
		}

		return result;
	}

	public void add(String pattern) {
		if (isNumeric(pattern)) {
			insert(pattern, pattern.length(), 0);
		}
	}

	private void collect(List<String> results, String phonenum, int totalLength, int charIndex) {
		if (charIndex < totalLength) {
			char digit = phonenum.charAt(charIndex);
			int index = digit - 0x30;
			NumberPatternTree child = this.children[index];

			if (child != null) {
				if (child.hasWildcard && child.wildcardPatterns != null) {
					results.addAll(filterMatches(child.wildcardPatterns, phonenum));
				}

				child.collect(results, phonenum, totalLength, charIndex + 1);
			}
		}
	}

	public List<String> match(String phonenum) {
		List<String> results = null;

		// Returns null for input that is empty or holds anything but digits, including '*';
		// otherwise it returns a list, possibly empty. The root is checked first, for patterns
		// that begin with '*'.
		if (isNumeric(phonenum) && !phonenum.contains("*")) {
			results = new ArrayList<String>();

			if (this.hasWildcard) {
				results.addAll(filterMatches(this.wildcardPatterns, phonenum));
			}

			this.collect(results, phonenum, phonenum.length(), 0);
		}

		return results;
	}
}
