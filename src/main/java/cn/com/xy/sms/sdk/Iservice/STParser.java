/*
 * Parses a message text into a map of named feature values using a rule tree for one scene. The
 * tree is read from a Kryo file in the directory that MAP_XPATH gives for the version suffix, and
 * is cached per suffix and scene id. parseFeatuers runs the advert rules on the trimmed text,
 * strips adverts, then runs the feature rules. Each rule's patterns are compiled in place on first
 * use. match pairs capture groups with keys, checking directives and overlapping spans, before
 * formatting and key prefixing. MAP_XPATH must hold a path for the suffix before the first parse.
 */
package cn.com.xy.sms.sdk.Iservice;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Serves the router's parse(String) with the scene id given at construction; node is reassigned on
 * every parse and then read by getRegex, decodeRegex and filterAd.
 */
public class STParser implements XRouterInterface {

	/**
	 * Marker in rule pattern text where refill splices in other pattern strings, always replacing
	 * the last remaining occurrence first.
	 */
	private static final String CAT_PLACE_HOLDER = "^$^";

	private static final String PLACE_HOLDER_SPL = "/%/";

	/**
	 * Shared zero-length array stored in a rule's third slot when it has no nested patterns, so
	 * parse sees a Pattern[] and does not refill it again.
	 */
	private static final Pattern[] EMPTY_PAT = new Pattern[0];

	static Pattern PATTERN_PHS = Pattern.compile(PLACE_HOLDER_SPL, 16);

	/**
	 * Matches a leading decimal number followed by a caret; refill sorts nested pattern strings by
	 * this number and strips it before compiling.
	 */
	static Pattern PATTERN_PHNS = Pattern.compile("^(\\d+)\\^");

	static Pattern PATTERN_TRIM = Pattern.compile("(?<!\\d) ");

	static Pattern PATTERN_RMB = Pattern.compile("[(（](?:人民币|本币|外币)[)）]");

	static Pattern PATTERN_XC = Pattern.compile("\\(\\?<k`[^)]+\\)|(?<!\\\\)\\[[^\\]]+\\]");

	static Pattern PATTERN_KT = Pattern.compile("\\(\\?<k`([^`]+)>t`([a-z]+)\\)(?!`)");

	static Pattern PATTERN_XMLTRIM = Pattern.compile("^\\s*<[^>]+>");

	static Pattern PATTERN_MPF = Pattern.compile("(\\{|, )(?=[^=\\[\\], ]+=)|}$");

	static Pattern PAT_COLON = Pattern.compile("\\s*:\\s*");

	static Pattern PAT_AT = Pattern.compile("\\s*@\\s*");

	/**
	 * Finds backtick-delimited token names that decodeRegex replaces with fragments from the
	 * node's used-table.
	 */
	static Pattern PAT_TP = Pattern.compile("`~\\|?([a-zA-Z0-9_]+)`");

	/**
	 * Guards the in-place compilation of shared rule arrays in parse, because those arrays live in
	 * the cached node and may be reached by several threads.
	 */
	static Object lock = new Object();

	static Map EMPTY_MAP = new HashMap();

	/** 数据存储文件路径 **/
	public final static Map<String, String> MAP_XPATH = new HashMap<String, String>();

	/**
	 * Outer key is the version suffix; each inner weak map goes from scene id to loaded node. All
	 * access is synchronized on this map.
	 */
	static final Map<String, Map<String, ShTNode>> MAP_SHTNODES = new HashMap<String, Map<String, ShTNode>>();

	/**
	 * Keyed by version suffix plus two-char scene code; each inner map caches resolved fragments
	 * under the reverse of their used-table key, a rule shared by getRegex and decodeRegex.
	 */
	public static Map<String, Map<String, String>> DETM = Collections.synchronizedMap(new HashMap<String, Map<String, String>>());

	/**
	 * Orders strings by their leading numeric prefix, so "2^x" comes before "10^y" (2 - 10 = -8),
	 * unlike string order; a string without the prefix makes group(1) throw.
	 */
	static Comparator<String> COMP_NUMPRE = new Comparator<String>() {

		@Override
		public int compare(String o1, String o2) {

			Matcher m = PATTERN_PHNS.matcher(o1);
			m.find();
			String s1 = m.group(1);
			m = PATTERN_PHNS.matcher(o2);
			m.find();
			String s2 = m.group(1);
			int i1 = Integer.parseInt(s1);
			int i2 = Integer.parseInt(s2);
			return i1 - i2;
		}
	};

	/**
	 * One shared Kryo instance with reference tracking off and ShTNode registered; loadFromFile
	 * locks on it because a Kryo instance must not be used by two threads at once.
	 */
	static Kryo kryo = new Kryo();

	static {
		kryo.setReferences(false);
		kryo.register(ShTNode.class);
	}

	static Pattern PAT_KEYPRE = Pattern.compile("^[^_]+_[^_]+_");

	/**
	 * Overwritten by each parseFeatuers call, so concurrent parses on one instance share it.
	 */
	public ShTNode node;

	private String sceneId;

	private String classEndName;
	private String sceneCode;

	/**
	 * A missing or "null" classEndName becomes the empty string; sceneId needs at least two
	 * characters, because its first two form sceneCode.
	 */
	public STParser(String sceneId, Map<String, String> params) {

		this.sceneId = sceneId;

		classEndName = params.get("classEndName");

		classEndName = classEndName != null && !(classEndName.equalsIgnoreCase("null")) ? classEndName : "";
		sceneCode = this.sceneId.substring(0, 2);

	}

	/**
	 * Finds or creates this version's weak map and loads the node on a miss, all under the
	 * MAP_SHTNODES lock. A null result is also stored, which a get cannot tell from a miss, so a
	 * missing file is looked up again on every call.
	 */
	public ShTNode getShTNode(String sceneId) {

		ParseUtilCommon.reset("getShTNode");
		try {

			synchronized (MAP_SHTNODES) {
				Map<String, ShTNode> m = this.getShTNodeByVersion(classEndName);

				if (m == null) {
					m = new WeakHashMap<String, ShTNode>();
					MAP_SHTNODES.put(classEndName, m);
				}

				ShTNode node = m.get(sceneId);
				if (node == null) {
					node = loadShTNode(sceneId);
					m.put(sceneId, node);
				}

				return node;
			}
		} finally {
			ParseUtilCommon.tick("getShTNode");
		}
	}

	/**
	 * Returns null when no file exists at the computed path.
	 */
	private ShTNode loadShTNode(String sceneId) {

		ParseUtilCommon.reset("loadShTNode");
		try {

			File file = this.getShtFile(sceneId);

			ShTNode node = null;

			if (file != null && file.exists()) {

				node = loadFromFile(file);
			}

			return node;

		} finally {

			ParseUtilCommon.tick("loadShTNode");
		}
	}

	/**
	 * Deserializes whatever object and class the file holds and casts it unchecked to T; a missing
	 * file becomes an IllegalAccessError, and both streams are closed in every case.
	 */
	public static <T> T loadFromFile(File file) {

		FileInputStream stream = null;
		Input input = null;
		synchronized (kryo) {

			try {

				stream = new FileInputStream(file);
				input = new Input(stream, 2048);
				return (T) kryo.readClassAndObject(input);
			} catch (FileNotFoundException e) {

				throw new IllegalAccessError(e.getMessage());
			} finally {
				close(stream, input);
			}
		}
	}

	/**
	 * For sceneId "AB01" and an empty suffix the name is "sht_AB01.obj"; with no MAP_XPATH entry
	 * the parent is null, so the name resolves against the working directory.
	 */
	private File getShtFile(String sceneId) {

		File file = new File(this.getPath(), "sht_" + sceneId + classEndName + ".obj");

		return file;
	}

	private String getPath() {
		return MAP_XPATH.get(classEndName);
	}

	private Map<String, ShTNode> getShTNodeByVersion(String classEndName) {
		return MAP_SHTNODES.get(classEndName);
	}

	/**
	 * Skips nulls and swallows IOException so every remaining stream still gets closed.
	 */
	public static void close(Closeable... iss) {
		for (Closeable is : iss) {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Returns null when no node loads. vs collects the [start, end, key] spans of accepted values
	 * across both passes, so later rules cannot claim text already taken. Advert rules see the
	 * text before filterAd removes adverts, and the feature rules see it after.
	 */
	public Map<String, Object> parseFeatuers(String sceneId, String content) {

		node = getShTNode(sceneId);

		if (node == null) {

			return null;
		}

		content = content.trim();

		Map<String, Object> resultMap = new HashMap<String, Object>();

		List<Object[]> vs = new ArrayList<Object[]>();
		List<Object[]> adft = node.getAdft();
		if (adft != null) {
			for (Object[] ps : adft) {
				parse(ps, content, resultMap, null, null, vs);
			}
		}

		content = filterAd(sceneId, content);

		List<Object[]> ft = node.getFt();
		if (ft != null) {

			for (Object[] ps : ft) {
				parse(ps, content, resultMap, null, null, vs);
			}
		}

		// match collects key-to-formatter entries under "@format"; they are removed here so they
		// never reach the caller and are applied only to keys that received a value.
		Map<String, String> format = (Map<String, String>) resultMap.remove("@format");
		if (format != null) {
			for (Map.Entry<String, String> processEntry : format.entrySet()) {
				String tempKey = processEntry.getKey();
				String content1 = (String) resultMap.get(tempKey);
				if (content1 != null) {
					ParseUtilCommon.format(resultMap, content1, tempKey, processEntry.getValue(), "");
				}
			}
		}
		// 处理重复特征项的系统特殊特征项（仍保留了解析前重复的把结果合并起来）
		String ts = (String) resultMap.get("train_seat_arr_complex");
		if (ts != null) {
			ParseUtilCommon.parseTrainSeatRegex(resultMap, ts, "train_seat_arr_complex");
		}

		ts = (String) resultMap.get("from_place_arr_complex");
		if (ts != null) {
			ParseUtilCommon.parseAirport(resultMap, ts, "from_place_arr_complex");
		}

		ts = (String) resultMap.get("to_place_arr_complex");
		if (ts != null) {
			ParseUtilCommon.parseAirport(resultMap, ts, "to_place_arr_complex");
		}

		ts = (String) resultMap.get("pause_place_arr");
		if (ts != null) {
			ParseUtilCommon.parseAirport(resultMap, ts, "pause_place_arr");
		}

		ts = (String) resultMap.get("transfer_place_arr");
		if (ts != null) {
			ParseUtilCommon.parseAirport(resultMap, ts, "transfer_place_arr");
		}

		ParseUtilCommon.trimMap(resultMap);

		// Keys get the node's prefix only after all the name-based post-processing above.
		return appendPrefix(node.getPrefix(), resultMap);
	}

	/**
	 * Moves every entry into a new map under prefix + key, for example "p_" + "amount" gives
	 * "p_amount", emptying the input map. It then adds an unprefixed title_name from node. A null
	 * or empty map, or a null prefix, is returned as is without title_name.
	 */
	public Map<String, Object> appendPrefix(String prefix, Map<String, Object> resultMap) {

		if (resultMap != null && !resultMap.isEmpty() && prefix != null) {

			Map<String, Object> newMap = new HashMap<String, Object>(resultMap.size());

			Iterator<Map.Entry<String, Object>> it = resultMap.entrySet().iterator();

			while (it.hasNext()) {

				Map.Entry<String, Object> ent = it.next();

				it.remove();

				newMap.put(prefix + ent.getKey(), ent.getValue());
			}

			newMap.put("title_name", node.getName());

			return (resultMap = newMap);
		}

		return resultMap;
	}

	/**
	 * ps holds the key array, the pattern and the nested patterns. Before first use the last two
	 * are a String and a List of strings; refill turns them into a Pattern and a Pattern[] in
	 * place, which is why the type of ps[2] decides whether to refill. Matching then starts at key
	 * 0, offset 0, nested pattern 0 and group 1.
	 */
	private void parse(Object[] ps, String content, Map<String, Object> resultMap, Map<String, String> modemap, String mode,
			List<Object[]> vs) {

		Pattern pattern;
		String[] keyArray;
		Pattern[] rep;
		synchronized (lock) {

			keyArray = (String[]) ps[0];
			Object ps1 = ps[1];
			Object ps2 = ps[2];

			if (!(ps2 instanceof Pattern[])) {

				refill(ps);

				pattern = (Pattern) ps[1];
				rep = (Pattern[]) ps[2];

			} else {
				pattern = (Pattern) ps1;
				rep = (Pattern[]) ps2;
			}

		}

		match(pattern, rep, content, keyArray, resultMap, modemap, mode, vs, 0, 0, 0, 1);
	}

	/**
	 * Deletes every match of the node's advert pattern; without one the text is returned
	 * unchanged.
	 */
	private String filterAd(String sceneId, String content) {

		Pattern f = node.getAdfPat();

		if (f != null) {
			content = f.matcher(content).replaceAll("");
		}

		return content;
	}

	/**
	 * Pairs groups from bidx upward with keys from keyArray, where a key is a name followed by
	 * "@"-separated directives. A first char '*' or '+' rescans the group with the next nested
	 * pattern. ':' uses up a group without storing it. Any other key stores the group's text. Each
	 * find snapshots resultMap and vs so a failed directive can roll back, and the next find
	 * continues with the following keys. The method returns the next unused key index.
	 */
	private int match(Pattern pattern, Pattern[] rep, String content, String[] keyArray, Map<String, Object> resultMap,
			Map<String, String> modemap, String mode, List<Object[]> vs, int baseKeyIdx, int baseSi, int baseRepIdx, int bidx) {

		Matcher matcher = pattern.matcher(content);
		boolean finded = matcher.find();

		if (finded) {

			Map<String, Object> tmpMap = new HashMap<String, Object>();
			List<Object[]> tmpvs = new ArrayList<Object[]>();

			do {
				final int gsize = matcher.groupCount();
				int i = bidx;
				int ki = i + baseKeyIdx - 1;

				tmpMap.clear();
				tmpMap.putAll(resultMap);

				tmpvs.clear();
				tmpvs.addAll(vs);

				groups:
				for (; i <= gsize && ki < keyArray.length; i++) {

					String groupResult = matcher.group(i);

					final String key = keyArray[ki++];
					final String[] kvs = PAT_AT.split(key);
					final String key1 = kvs[0];

					char cx;

					if (!key1.isEmpty()) {

						cx = key1.charAt(0);
					}
					else {

						cx = 0;
					}

					switch (cx) {

					case '*':
					case '+':

						// A null group is matched against "1" only to read the nested pattern's
						// group count.
						Pattern tp = rep[baseRepIdx++];
						Matcher tm;
						if (groupResult == null) {
							tm = tp.matcher("1");
						}
						else {
							tm = tp.matcher(groupResult);
						}
						int tmg = tm.groupCount();
						// skip the keys belonging to the nested pattern's groups
						int ti = ki;
						// Keys one character long do not count as group keys. With tmg 2 and keys
						// "date", "x", "time", ti ends three past ki.
						for (int tmc = 0; tmc < tmg && ti < keyArray.length; ti++) {
							if (keyArray[ti].length() > 1) {
								tmc++;
							}
						}
						if (groupResult != null && tm.find()) {
							do {
								// Nested calls pass bidx 0, so group 0 of the nested match goes
								// with the key right after the '*' or '+' key. Adding the offsets
								// keeps spans absolute in the top-level text.
								ti = match(tp, rep, tm.group(), keyArray, resultMap, modemap, mode, vs,
										ki + 1, matcher.start(i) + tm.start() + baseSi, baseRepIdx, 0);
							} while (tm.find());
						}
						ki = ti;
						// Skips the outer groups that the nested pattern has already covered.
						i += tmg;
						break;
					case ':':
						break;
					default:

						// A missing group stores the NULL marker only if the key has no value yet,
						// and records no span.
						if (groupResult == null) {
							groupResult = ParseUtilCommon.NULL;
							if (!key1.isEmpty() && !resultMap.containsKey(key1)) {
								resultMap.put(key1, groupResult);
							}
						} else {
							boolean valid = true;
							boolean concatTo = false;

							// 验证指令
							if (kvs.length > 1) {
								valid = validate(kvs, groupResult, tmpMap);
								// validate reports its flags through the snapshot map; removing
								// them at once keeps them out of any rollback.
								if (tmpMap.remove("@concatTo") != null) {
									concatTo = true;
								} else {
									concatTo = false;
								}

								String fm = (String) tmpMap.remove("@fm");
								if (fm != null) {
									fm = getFormater(fm);
									if (fm != null) {
										Map<String, String> format = (Map<String, String>) resultMap.get("@format");
										if (format == null) {
											format = new HashMap<String, String>();
											resultMap.put("@format", format);
										}

										format.put(key1, fm);
									}
								}
							}

							// A failed directive restores the snapshot and drops the rest of this
							// find. An empty key name passes its group without storing it.
							if (!valid || key1.isEmpty()) {

								if (!valid) {
									resultMap.clear();
									resultMap.putAll(tmpMap);
									vs.clear();
									vs.addAll(tmpvs);

									break groups;
								}

								continue;
							}

							int si = matcher.start(i) + baseSi, ei = matcher.end(i) + baseSi;

							int f = dupVal(vs, resultMap, key1, si, ei);
							if (f == -1) {
								continue;
							}

							vs.add(new Object[] { si, ei, key1 });

							String res = (String) resultMap.get(key1);

							if (res != null) {

								String temp = res;
								// dupVal result 1 means the new span lies before an earlier value
								// of the same key. Old "A" with new "B" then gives "B", the
								// separator, then "A".
								if (f > 0) {
									res = groupResult;
									groupResult = temp;
								}

								if (concatTo) {
									if (ParseUtilCommon.NULL.equalsIgnoreCase(groupResult)) {
										groupResult = "";
									}
									res = res + groupResult;
									Matcher m = ParseUtilCommon.PAT_NULLS.matcher(res);
									boolean f2 = m.matches();
									if (f2) {
										res = ParseUtilCommon.NULL;
									} else {
										res = m.replaceAll("");
									}
								} else {
									res = res + ParseUtilCommon.spilt + groupResult;
								}
								resultMap.put(key1, res);
							}

							else {
								resultMap.put(key1, groupResult);
							}

							if (modemap != null) {
								modemap.put(key1, mode);
							}
						}

					}
				}

				baseKeyIdx = ki;
			} while (matcher.find());
		}

		return baseKeyIdx;
	}

	/**
	 * Maps a short formatter code to the spec that ParseUtilCommon.format applies; an unknown code
	 * gives null, so no format is registered.
	 */
	private String getFormater(String fm) {

		if (MAP_FMTS == null) {

			Map<String, String> m = new HashMap<String, String>();

			m.put("hbh", "$<head=[A-Z]{2}>");
			m.put("zwh", "$<tail=号><head=排>");

			MAP_FMTS = m;
		}

		return MAP_FMTS.get(fm);
	}

	public static Map<String, String> MAP_FMTS = null;

	/**
	 * ws[0] is the key name and is skipped. p_in needs a find, p_ex needs none, and p_vd needs its
	 * first find to cover the whole value. p_min and p_max are inclusive length bounds, so p_min:3
	 * rejects "ab". p_ct and p_fm only set flags in tmpMap. Unknown directives are ignored. The
	 * method returns false at the first failure and true otherwise.
	 */
	private boolean validate(String[] ws, String groupResult, Map<String, Object> tmpMap) {

		boolean valid = false;

		for (int i = 1; i < ws.length; i++) {

			String[] ss = PAT_COLON.split(ws[i]);

			String pt = ss[0];

			if ("p_in".equals(pt) || "p_ex".equals(pt) || "p_vd".equals(pt)) {

				String regex = this.getRegex(ss[1]);

				regex = decodeRegex(regex);

				Pattern p = Pattern.compile(regex);
				p.setTimeLimit(20);

				Matcher m = p.matcher(groupResult);

				boolean f = m.find();

				if (pt.endsWith("_in")) {

					if (!f) {
						return valid;
					}

					continue;
				}

				if (pt.endsWith("_ex")) {

					if (f) {
						return valid;
					}

					continue;
				}

				if (f && m.start() == 0 && m.end() == groupResult.length()) {
					continue;
				}

				return valid;
			}
			else if ("p_min".equals(pt)) {

				if (groupResult.length() < Integer.parseInt(ss[1])) {
					return valid;
				}
			}
			else if ("p_max".equals(pt)) {

				if (groupResult.length() > Integer.parseInt(ss[1])) {
					return valid;
				}
			}
			else if ("p_ct".equals(pt)) {

				tmpMap.put("@concatTo", true);
			}
			else if ("p_fm".equals(pt)) {

				tmpMap.put("@fm", ss[1]);
			}

		}

		return true;
	}

	/**
	 * Uppercases the name for the cache key and reads the used-table under its reverse, so "ab" is
	 * cached as "AB" and looked up as "BA". ad is set to that key for the lookup and back to
	 * sceneId afterwards, even when the lookup throws.
	 */
	private String getRegex(String s) {
		Map<String, String> detm = DETM.get(classEndName + sceneCode);

		if (detm == null) {
			detm = Collections.synchronizedMap(new WeakHashMap<String, String>());
			DETM.put(classEndName + sceneCode, detm);
		}

		String k = s.toUpperCase();
		String s1 = reverse(k);

		String value = detm.get(k);

		if (value == null) {

			try {
				ParseUtilCommon.ad(k);
				value = (String) node.getUsed().get(s1);

				value = resolveVersionTag(k, value);
				detm.put(k, value);
			}
			catch (Throwable e) {
				ParseUtilCommon.ad(sceneId);
				throw e;
			}
		}

		ParseUtilCommon.ad(sceneId);

		return value;
	}

	/**
	 * Reverses character by character, so "ABC" becomes "CBA".
	 */
	public static String reverse(String str) {
		int l = str.length();
		char[] cs = new char[l];

		for (int i = 0; i < str.length(); i++) {
			cs[i] = str.charAt(--l);
		}
		return new String(cs);
	}

	/**
	 * Each list entry carries a "n^" ordering prefix. Placeholders in the main pattern are filled
	 * from the last entry backwards. Then each entry's own placeholders are filled from the
	 * entries before it, which may already be expanded. The entries are sorted by prefix and
	 * compiled without prefix and last char, giving the order in which match uses them. Any
	 * failure is rethrown as IllegalArgumentException.
	 */
	private void refill(Object[] ps) {

		try {
			if (ps[1] instanceof String) {
				String ps1 = (String) ps[1];

				ps1 = ParseUtilCommon.dd(sceneId, ps1);

				List<String> ps2s = (List<String>) ps[2];

				if (!ps2s.isEmpty()) {

					StringBuffer sb = new StringBuffer(ps1);
					int l = CAT_PLACE_HOLDER.length();

					for (int i = ps2s.size() - 1, idx; i >= 0 && (idx = sb.lastIndexOf(CAT_PLACE_HOLDER)) != -1; i--) {
						sb.replace(idx, idx + l, PATTERN_PHNS.matcher(ps2s.get(i)).replaceFirst(""));
					}

					ps[1] = Pattern.compile(decodeRegex(sb.toString()));

					for (int i = 0, j, idx; i < ps2s.size(); i++) {

						sb.delete(0, sb.length());
						sb.append(ps2s.get(i));

						for (j = i, idx = sb.lastIndexOf(CAT_PLACE_HOLDER); idx > -1; idx = sb.lastIndexOf(CAT_PLACE_HOLDER)) {
							sb.replace(idx, idx + l, PATTERN_PHNS.matcher(ps2s.get(--j)).replaceFirst(""));
						}

						ps2s.set(i, sb.toString());
					}

					Collections.sort(ps2s, COMP_NUMPRE);

					Pattern[] pts = new Pattern[ps2s.size()];

					for (int i = 0; i < pts.length; i++) {
						pts[i] = Pattern.compile(decodeRegex(
								PATTERN_PHNS.matcher(ps2s.get(i).subSequence(0, ps2s.get(i).length() - 1)).replaceFirst("")));
						pts[i].setTimeLimit(20);
					}

					ps[2] = pts;

					return;
				}

				ps[1] = Pattern.compile(decodeRegex(ps1));
				((Pattern) ps[1]).setTimeLimit(20);
				ps[2] = EMPTY_PAT;
			}
		} catch (Exception e) {

			throw new IllegalArgumentException(e);
		}
	}

	private String decodeRegex(String patternString) {

		ParseUtilCommon.reset("spt.decode");

		try {

			Map<String, String> detm = DETM.get(classEndName + sceneCode);

			if (detm == null) {
				detm = Collections.synchronizedMap(new WeakHashMap<String, String>());
				DETM.put(classEndName + sceneCode, detm);
			}

			Matcher m = PAT_TP.matcher(patternString);

			boolean found = m.find();

			if (found) {

				try {
					StringBuffer sb = new StringBuffer();

					// replacements may contain further placeholders, so repeat until none are left
					do {
						do {

							final String s = m.group(1);

							String k = reverse(s);
							String value = detm.get(k);
							if (value == null) {

								ParseUtilCommon.ad(k);

								value = (String) node.getUsed().get(s);

								value = resolveVersionTag(k, value);
								detm.put(k, value);
							}

							m.appendReplacement(sb, Matcher.quoteReplacement(value));
						} while (m.find());

						m.appendTail(sb);
						patternString = sb.toString();
						sb.delete(0, sb.length());

						m = PAT_TP.matcher(patternString);
						found = m.find();
					} while (found);
				} finally {
					ParseUtilCommon.ad(sceneId);
				}

			}

			// Runs only after every token has been replaced.
			patternString = ParseUtilCommon.decodeRegex(patternString);

		} finally {

			ParseUtilCommon.tick("spt.decode");
		}

		return patternString;

	}

	private static String resolveVersionTag(String s, String v) {

		return ParseUtilCommon.vtp(s, v);

	}

	/**
	 * Checks the new span [si, ei) against recorded spans in order, and the first overlap decides.
	 * A recorded span at least as long gives -1 and the new value is dropped: [5,10) against new
	 * [7,9). Otherwise the recorded key's value is removed and 0 returned: [5,10) against new
	 * [3,12). Without overlap, it returns 1 if an earlier span of the same key starts after si.
	 */
	private static int dupVal(List<Object[]> vs, Map<String, Object> resultMap, String key, int si, int ei) {

		int r = 0;

		for (Object[] o : vs) {
			final int tsi = (Integer) o[0];
			final int tei = (Integer) o[1];
			if (!(si >= tsi && si < tei || ei > tsi && si < tsi)) {

				String k = (String) o[2];

				if (r == 0 && key.equals(k) && si < tsi) {

					r = 1;
				}

				continue;
			}

			if ((tei - tsi) >= (ei - si)) {
				// [begin,end 前子集 优先]
				r = -1;
			}
			else {
				// [begin,end 后子集 优先]
				resultMap.remove(o[2]);
				r = 0;
			}

			break;
		}

		return r;
	}

	@Override
	public void setCache(Map<String, String> cache) {
	}

	/**
	 * Uses the scene id given to the constructor.
	 */
	@Override
	public Map<String, Object> parse(String content) {
		return parseFeatuers(sceneId, content);
	}

	/**
	 * A null sid or "CLEAN_CACHE" empties every version's node map; any other id is removed from
	 * each of them, and DETM is left as it is.
	 */
	public static void clean(String sid) {

		synchronized (MAP_SHTNODES) {
			Iterator<Map<String, ShTNode>> it = MAP_SHTNODES.values().iterator();

			while (it.hasNext()) {

				Map<String, ShTNode> m = it.next();

				if (sid == null || sid.equals("CLEAN_CACHE")) {
					m.clear();
				} else {
					m.remove(sid);
				}
			}
		}
	}
}
