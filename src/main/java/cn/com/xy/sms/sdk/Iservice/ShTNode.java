/*
 * Holds one scene's feature data. It is filled through the full constructor, or left all null by
 * the empty one, since there are no setters. The getters hand out the stored map and lists
 * themselves, and getAdfPat compiles the ad filter lazily, once.
 */
package cn.com.xy.sms.sdk.Iservice;

import java.util.List;
import java.util.Map;

/**
 * The feature tree of one scene that STParser reads from its "sht_<sceneId>.obj" file: the
 * scene's name, an optional key prefix, an ad-filter regex, the named regex fragments ("used")
 * that `~name` markers refer to, and the feature entries. Each entry is {String[] keys, String
 * regex, List<String> sub-regexes}; adft entries see the raw text, ft entries the text after the
 * ad filter.
 */
public class ShTNode {

	private String name;
	private String prefix;
	private String adf;
	private Map<String, Object> used;
	private List<Object[]> adft;
	private List<Object[]> ft;

	/**
	 * Compiled form of adf, built on first use by getAdfPat and kept for later calls.
	 */
	private transient Pattern adfPat;

	public ShTNode() {
	}

	public ShTNode(String name, String prefix, String adf, Map<String, Object> used, List<Object[]> adft,
			List<Object[]> ft) {
		this.name = name;
		this.prefix = prefix;
		this.adf = adf;
		this.used = used;
		this.adft = adft;
		this.ft = ft;
	}

	public String getName() {
		return name;
	}

	public String getPrefix() {
		return prefix;
	}

	public Map<String, Object> getUsed() {
		return used;
	}

	public List<Object[]> getAdft() {
		return adft;
	}

	public List<Object[]> getFt() {
		return ft;
	}

	/**
	 * Synchronized so two threads never compile and store the pattern at once. Returns null when
	 * adf is null or empty, so callers must check.
	 */
	public synchronized Pattern getAdfPat() {
		if (adfPat == null && adf != null && adf.length() > 0) {
			adfPat = Pattern.compile(adf);
		}
		return adfPat;
	}
}
