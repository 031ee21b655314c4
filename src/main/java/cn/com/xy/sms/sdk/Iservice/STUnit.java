/*
 * Holds the configuration of one matching unit and runs it over a message text through parse.
 * Content can be pre-filtered with accept, which checks the exws exclusion words and the inws
 * inclusion groups. parse first tries the ordered group serials in grpserial, then each remaining
 * match group in mgs, and collects every non-empty result map into one list. merge resolves
 * overlapping results and combines their values per key; deleteNullAndReject, checkResult and
 * format then clean, validate and reshape the combined map. The caller's STUnitParser is shared
 * state throughout: it carries the result caches and position cursors, which parse resets between
 * groups so that each group starts from a known position.
 */
package cn.com.xy.sms.sdk.Iservice;

import com.esotericsoftware.kryo.serializers.FieldSerializer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 迷你单元
 */
public class STUnit implements Serializable {

	private static final long serialVersionUID = 6130591502666871749L;
	/**
	 * Marker key put on results from primary match groups; compare uses its presence to decide
	 * which of two overlapping results survives.
	 */
	private static final String STATUSPRIMARY = "status.primary";

	/**
	 * BRA_LEFT and BRA_RIGHT are paired by index (the i-th left closes with the i-th right, nine
	 * pairs each); bracketFormat relies on this to match brackets.
	 */
	public static final String BRA_LEFT = "(（[{<【《「『";
	public static final String BRA_RIGHT = ")）]}>】》」』";

	public static final String[] KEYS_AIRPORT = { "from_place_arr_complex",
			"to_place_arr_complex", "transfer_place_arr", "pause_place_arr" };

	//匹配需去除的前后__ARR__
	public static final Pattern PAT_ARR = Pattern
			.compile("(?:^(?:__ARR__)+)|(?:(?:__ARR__)+$)");

	
	/**
	 * Finds round-trip wording: 往返 followed by 机票 or 订单 (optionally with 程 between), 往返 inside a
	 * bracket pair, or 去程 followed later by 回/返/反程; dealFromToAirPlace uses a hit to mirror legs.
	 */
	public static final Pattern PAT_FROMTO = Pattern
			.compile("往返程?(?:机票|订单)|[<(（\\[{【《「『]往返[<）)\\]}>】》」』]|去程.+[回返反]程");

	//匹配括号
	public static final Pattern PAT_BRACKET = Pattern
			.compile("[()（）\\[\\]{}<>【】《》「」『』]");

	
	//配置的微模块ID，手机自定义多个
	private String id;

	//同时满足的关键字组合，可选|
	private List<String[]> keygroup;

	//唯一的key
	private Set<String> unique;

	//检测去重
	private Set<String> nonredundant;

	/**
	 * Keys whose combined values are built by prepending each new value instead of appending it
	 * (see combinvalue).
	 */
	private Set<String> position;

	//要生成serid附加到 NER 列表的字段
	private Set<String> genserid;

	/**
	 * Per-key separator that dealKeyValue uses instead of ParseUtilCommon.spilt when joining
	 * several values.
	 */
	private Map<String, String> split;

	// 正则必须With at lesat one的值
	private String[][] inws;

	//正则必须Not in的值
	private String[] exws;

	//用于合并时将结果存放本地map的key
	private String sname;

	//用于加载时获得父配置
	private String pkey;

	//ex1[_?n][,ex2...___match1[|match2]
	private Map<String, List<String[]>> grpserial;

	/**
	 * With Kryo's FieldSerializer, this field is written and read only when the Kryo context holds
	 * the "mgs" key. Being a LinkedHashMap, it makes the second phase of parse visit groups in
	 * insertion order.
	 */
	@FieldSerializer.Optional("mgs")
	private LinkedHashMap<String, STMatchGroup> mgs;

	//计算参数(参与匹配但不用于输出)
	private Map<String, Object> extendData;

	public Map<String, Object> getExtendData() {
		return extendData;
	}

	public void setExtendData(Map<String, Object> extendData) {
		this.extendData = extendData;
	}

	//单元评分荐非默认，需设置
	//key:0|1|2,---> key:0-0.5___key:1-1___key:2-2
	private Map<String, String[]> keysc;

	//默认平均分
	public String avsc;

	//评最大分
	public String maxsc;

	//评最小分
	public String minsc;

	public String gapsc;

	//关键字拒绝，||表示
	private Set<String> reject;

	private Set<String> crfformatkey;

	private boolean crfFormat;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public List<String[]> getKeygroup() {
		return keygroup;
	}

	public void setKeygroup(List<String[]> keygroup) {
		this.keygroup = keygroup;
	}

	public Set<String> getUnique() {
		return unique;
	}

	public void setUnique(Set<String> unique) {
		this.unique = unique;
	}

	public Set<String> getNonredundant() {
		return nonredundant;
	}

	public void setNonredundant(Set<String> nonredundant) {
		this.nonredundant = nonredundant;
	}

	public Set<String> getPosition() {
		return position;
	}

	public void setPosition(Set<String> position) {
		this.position = position;
	}

	public Set<String> getGenserid() {
		return genserid;
	}

	public void setGenserid(Set<String> genserid) {
		this.genserid = genserid;
	}

	public Map<String, String> getSplit() {
		return split;
	}

	public void setSplit(Map<String, String> split) {
		this.split = split;
	}

	public String[][] getInws() {
		return inws;
	}

	public void setInws(String[][] inws) {
		this.inws = inws;
	}

	public String[] getExws() {
		return exws;
	}

	public void setExws(String[] exws) {
		this.exws = exws;
	}

	public String getSname() {
		return sname;
	}

	public void setSname(String sname) {
		this.sname = sname;
	}

	public String getPkey() {
		return pkey;
	}

	public void setPkey(String pkey) {
		this.pkey = pkey;
	}

	public Map<String, List<String[]>> getGrpserial() {
		return grpserial;
	}

	public void setGrpserial(Map<String, List<String[]>> grpserial) {
		this.grpserial = grpserial;
	}

	public LinkedHashMap<String, STMatchGroup> getMgs() {
		return mgs;
	}

	public void setMgs(LinkedHashMap<String, STMatchGroup> mgs) {
		this.mgs = mgs;
	}

	public Map<String, String[]> getKeysc() {
		return keysc;
	}

	public void setKeysc(Map<String, String[]> keysc) {
		this.keysc = keysc;
	}

	public String getAvsc() {
		return avsc;
	}

	public void setAvsc(String avsc) {
		this.avsc = avsc;
	}

	public String getMaxsc() {
		return maxsc;
	}

	public void setMaxsc(String maxsc) {
		this.maxsc = maxsc;
	}

	public String getMinsc() {
		return minsc;
	}

	public void setMinsc(String minsc) {
		this.minsc = minsc;
	}

	public String getGapsc() {
		return gapsc;
	}

	public void setGapsc(String gapsc) {
		this.gapsc = gapsc;
	}

	public Set<String> getReject() {
		return reject;
	}

	public void setReject(Set<String> reject) {
		this.reject = reject;
	}

	public Set<String> getCrfformatkey() {
		return crfformatkey;
	}

	public void setCrfformatkey(Set<String> crfformatkey) {
		this.crfformatkey = crfformatkey;
	}

	/**
	 * A null reject set rejects nothing; deleteNullAndReject creates the set if needed and adds
	 * "ERROR" to it, so after such a call this also answers true for "ERROR".
	 */
	public boolean isRejectKey(String key) {
		return reject == null ? false : reject.contains(key);
	}

	public boolean isCrfFormat() {
		return crfFormat;
	}

	public void setCrfFormat(boolean crfFormat) {
		this.crfFormat = crfFormat;
	}

	/**
	 * Returns false for null or empty content, for content holding any non-empty exclusion word,
	 * or for content missing one of the inws groups; an exception raised inside the checks skips
	 * straight to returning true.
	 */
	public boolean accept(String content, STUnitParser stUnitParser) {
		boolean z = false;
		if (content == null || content.isEmpty()) {
			return false;
		}
		try {
			boolean acp = noexception(content, stUnitParser);
			if (!acp) {
				return false;
			}
			if (!accept0(content, stUnitParser)) {
				return false;
			}
		} catch (Exception e) {
		}
		z = true;
		return z;
	}

	/**
	 * inws is an AND of OR-groups: each inner array needs at least one member inside content.
	 * Example: {{"航班","机票"},{"起飞"}} accepts "航班已起飞" but rejects "机票已出". An empty inner array can
	 * never be satisfied, and null or empty inws accepts everything.
	 */
	public boolean accept0(String content, STUnitParser stUnitParser) {
		boolean z = false;
		boolean contain = false;
		if (content == null || content.isEmpty()) {
			return false;
		}
		try {
			if (inws == null || inws.length == 0) {
				return true;
			}
			for (String[] ins : inws) {
				contain = false;
				for (String in : ins) {
					if (content.contains(in)) {
						contain = true;
						break;
					}
				}
				if (!contain) {
					return false;
				}
			}
		} catch (Exception e) {
		}
		z = true;
		return z;
	}

	/**
	 * Any exclusion word found in content rejects it; empty words are skipped because contains("")
	 * is true for every string and would otherwise reject all content.
	 */
	public boolean noexception(String content, STUnitParser stUnitParser) {
		boolean z = false;
		if (content == null || content.isEmpty()) {
			return false;
		}
		try {
			if (exws == null || exws.length == 0) {
				return true;
			}
			for (String ex : exws) {
				if (content.contains(ex)) {
					if (ex.isEmpty()) {
						continue;
					}
					return false;
				}
			}
		} catch (Exception e) {
		}
		z = true;
		return z;
	}

	/**
	 * Phase one walks grpserial, where each group id maps to alternative serials tried in order;
	 * the first serial whose required groups all match in ascending text position sets groupmatch.
	 * Phase two runs every match group not already cached from a matched serial. The collected
	 * results then pass through merge, deleteNullAndReject, checkResult and format, and any of
	 * these steps can yield null.
	 */
	public Map<String, Object> parse(String content, STUnitParser parser) {
		List<Map<String, Object>> grpResultMap = new ArrayList<Map<String, Object>>();
		LinkedHashMap<String, Object> groupresult = new LinkedHashMap<String, Object>();
		// The same map object is registered in the parser cache before it is filled, so entries
		// added below are visible through parser.cacheResultMap.
		parser.cacheResultMap.put("groupresult", groupresult);
		parser.citys = ParseAirport.getCitys(content);
		STMatchGroup mg;
		Map<String, Object> tempResult;
		boolean groupmatch = false;
		// Unit index handed to the parser for every group of every serial; it keeps counting
		// across serials and group ids within one parse call.
		int uidx = 0;
		for (Iterator<String> iterator1 = grpserial.keySet().iterator(); iterator1
				.hasNext();) {
			String grpid = iterator1.next();
			// Serials with a null or empty list are skipped; idx counts the serials tried for this
			// group id and becomes part of result ids and gpkey.
			List<String[]> grpserialList = grpserial.get(grpid);
			int idx = 0;
			if (grpserialList == null || grpserialList.size() == 0) {
				continue;
			}
			for (Iterator<String[]> iterator2 = grpserialList.iterator(); iterator2
					.hasNext();) {
				String[] gs = iterator2.next();
				ParseUtilCommon.log("*** grpserial:" + Arrays.toString(gs));
				int maxend = -1;
				boolean serialMatched = true;
				boolean realmatch = true;
				int gidx = 0;
				// Each token names one or more match-group keys separated by ?, | or +. "?" makes
				// the group optional, "+" makes it greedy (all keys are tried and their lengths
				// summed), and a PAT_NEARBY hit supplies a distance limit before it is cut from
				// the token.
				l2: for (String g : gs) {
					ParseUtilCommon.log("*** group:" + g);
					parser.setUnitidx(uidx++);
					gidx++;
					int nearby = -1;
					boolean optional = g.contains("?");
					boolean isgreed = g.contains("+");
					boolean matched = true;
					Matcher m = STUnitParser.PAT_NEARBY.matcher(g);
					if (m.find()) {
						nearby = Integer.parseInt(m.group(1));
						g = m.replaceAll("");
					}
					// Greedy groups leave the parser's nearby limit untouched. Otherwise,
					// realmatch still describes the previous group here: if that group found
					// nothing, the window is measured from the last matched end, e.g. maxend 20
					// and nearby 5 give 25, or -1 when nothing has ended yet.
					if (!isgreed) {
						parser.setNearby(nearby);
						if (!realmatch) {
							parser.setNearby(maxend <= 0 ? -1 : maxend + nearby);
						}
					}
					// Runs of separator characters split the token, e.g. "a|b?" gives {"a","b"}; a
					// leading separator yields an empty key, which getMatchGroup usually maps to
					// null and skips.
					String[] ops = g.split("[?|+]+");
					// min starts at the content length as a sentinel; if it is still there after
					// the loop, no key matched (tested below).
					int min = content.length();
					int max = 0;
					int len = 0;
					realmatch = false;
					l1: for (String key : ops) {
						ParseUtilCommon.log("*** key:" + key);
						mg = getMatchGroup(key);
						if (mg == null) {
							continue;
						}
						tempResult = mg.parse(content, grpResultMap, parser,
								false, isgreed);
						// gpkey combines key, group id, serial index and group index. On a repeat,
						// the value stored under the bare key decides: if it is null or absent,
						// gpkey is overwritten; otherwise the result goes under gpkey plus "_".
						String gpkey = key + "." + grpid + "." + idx + "."
								+ (gidx - 1);
						if (groupresult.containsKey(gpkey)) {
							Object gpvalue = groupresult.get(key);
							if (gpvalue == null) {
								groupresult.put(gpkey, tempResult);
							} else {
								groupresult.put(gpkey + "_", tempResult);
							}
						} else {
							groupresult.put(gpkey, tempResult);
						}
						// Non-empty results are tagged config.group, which compare prefers. They
						// are also cached as "result."+key, so phase two skips the key once a
						// serial has matched, and their region widens min and max.
						if (tempResult != null && !tempResult.isEmpty()) {
							tempResult.put("config.group", "true");
							parser.cacheResultMap.put("result." + key,
									tempResult);
							if (mg.isPrimary()) {
								tempResult.put("status.primary", "true");
							}
							grpResultMap.add(tempResult);
							// The result id is rebuilt as groupId.serialIndex.lastSegment, e.g.
							// grpid "g1", idx 0 and gid "3" give "g1.0.3", while gid "x.y.7" gives
							// "g1.0.7"; stmatch.gid must be present.
							String gid = (String) tempResult.get("stmatch.gid");
							if (!gid.contains(".")) {
								tempResult.put("stmatch.gid", grpid + "." + idx
										+ "." + gid);
							} else {
								String[] gid_split = gid.split("\\.");
								tempResult.put("stmatch.gid", grpid + "." + idx
										+ "."
										+ gid_split[gid_split.length - 1]);
							}
							matched = true;
							realmatch = true;
							int start = (int) tempResult.get("region.start");
							int end = (int) tempResult.get("region.end");
							min = Math.min(min, start);
							max = Math.max(max, end);
							// A greedy group keeps trying its remaining keys and sums their
							// lengths; a plain group stops at its first hit.
							if (isgreed) {
								len += end - start;
								continue;
							}
							break;
						}
						ParseUtilCommon.log(key + ":" + "没有匹配到!!!");
					}
					// For greedy groups, the average gap between hits is the spanned length minus
					// the matched lengths, divided by the key count. Example: hits [0,4) and
					// [10,14) with two keys give (14-0-8)/2 = 3, which fails for nearby 2 and
					// passes for nearby 5.
					if (isgreed && nearby > -1) {
						len = max - min - len;
						len /= ops.length;
						if (len > nearby) {
							matched = false;
						}
						parser.setPrematchlocation(max);
					}
					// A group fails if it starts before the previous group's end or found nothing;
					// otherwise its end becomes the new lower bound and is passed to the parser.
					if (min < maxend || min == content.length()) {
						matched = false;
					} else {
						maxend = max;
						parser.setPrestpkeylocation(maxend);
					}
					// Optional groups never fail the serial, even when they found nothing.
					if (matched || optional) {
						continue;
					}
					serialMatched = false;
					break;
				}
				if (serialMatched) {
					groupmatch = true;
					break;
				}
				// The serial failed, so the collected results are dropped and the parser cursors
				// are reset before the next alternative is tried.
				grpResultMap.clear();
				parser.reset();
				parser.setPrestpkeylocation(0);
				parser.resetGroupLoaction();
				parser.resetPrematchlocation();
				idx++;
			}
			parser.reset();
			parser.setPrestpkeylocation(0);
			parser.resetGroupLoaction();
			parser.resetPrematchlocation();
			parser.setNearby(-1);
		}
		parser.reset();
		parser.resetGroupLoaction();
		parser.setPrestpkeylocation(0);
		parser.resetPrematchlocation();
		parser.setNearby(-1);
		// In phase two, a key is skipped only when it was cached by a serial and some serial fully
		// matched; otherwise it is parsed again, in mgs order.
		for (Iterator<String> iterator = mgs.keySet().iterator(); iterator
				.hasNext();) {
			String key = iterator.next();
			if (parser.cacheResultMap.containsKey("result." + key)
					&& groupmatch) {
				continue;
			}
			mg = getMatchGroup(key);
			if (mg == null) {
				continue;
			}
			// Reparser groups run up to 15 times, each with its iteration index set on the parser,
			// and stop at the first empty result. mtc counts accepted repeats and is passed back
			// through setMgmts before the next run.
			if (mg.isReparser()) {
				int preidx = 0;
				int mtc = 1;
				// prematchstart and prematchend track the smallest start and largest pre-match
				// location seen so far; a new result that repeats either one is dropped from the
				// merge list, while its cache entry remains.
				int prematchstart = 1000;
				int prematchend = 0;
				int svc = 0;
				for (int i = 0; i < 15; i++) {
					parser.setReparsersize(i);
					tempResult = mg.parse(content, grpResultMap, parser);
					if (tempResult == null || tempResult.isEmpty()) {
						break;
					}
					Boolean nocrfkey = (Boolean) tempResult
							.remove("region.nocrfkey");
					if (mg.isPrimary()) {
						tempResult.put("status.primary", "true");
					}
					grpResultMap.add(tempResult);
					parser.cacheResultMap.put("result." + key + "." + i,
							tempResult);
					// When the parser's midx stays the same between runs, svc counts those runs;
					// after more than three, mtc follows svc. A region.nocrfkey flag set to true
					// instead forces mtc to 3.
					if (preidx != parser.getMidx()) {
						if (parser.getPrematchlocation() == prematchend
								|| (int) tempResult.get("region.start") == prematchstart) {
							grpResultMap.remove(tempResult);
						} else {
							mtc++;
						}
					} else {
						if ((nocrfkey != null && nocrfkey) == true) {
							mtc = 3;
						}
						svc++;
						if (svc > 3) {
							mtc = svc;
						}
					}
					parser.setMgmts(mtc);
					prematchend = Math.max(parser.getPrematchlocation(),
							prematchend);
					prematchstart = Math.min(
							(int) tempResult.get("region.start"),
							prematchstart);
					preidx = parser.getMidx();
				}
			} else {
				// Plain groups are parsed once; their result joins the merge list and is cached as
				// "result."+key.
				tempResult = mg.parse(content, grpResultMap, parser, true);
				if (tempResult != null && !tempResult.isEmpty()) {
					if (mg.isPrimary()) {
						tempResult.put("status.primary", "true");
					}
					grpResultMap.add(tempResult);
					parser.cacheResultMap.put("result." + key, tempResult);
				}

			}
			// Every parser cursor and counter is cleared so that the next match group starts from
			// the beginning of the content.
			parser.reset();
			parser.resetGroupLoaction();
			parser.setPrestpkeylocation(0);
			parser.resetPrematchlocation();
			parser.setNearby(-1);
			parser.setReparsersize(0);
			parser.setMidx(0);
			parser.setMgmts(0);
		}

		// oriResult is the parser's CRF result, which merge passes to getRemoveResult to settle
		// overlaps.
		Map<String, Object> merge_result = merge(content, parser.oriResult,
				grpResultMap, parser.cacheResultMap);

		merge_result = deleteNullAndReject(merge_result);

		merge_result = checkResult(merge_result);

		// formate
		return format(merge_result, content);
	}

	/**
	 * @param content
	 * @param oriResult
	 *            crf结果
	 * @param grpResultMap
	 */
	@SuppressWarnings("unchecked")
	private Map<String, Object> merge(final String content,
			Map<String, Object> oriResult,
			final List<Map<String, Object>> grpResultMap,
			Map<String, Map<String, Object>> cacheResultMap) {
		// Returns null when nothing matched. Losers of overlaps are computed before sorting; the
		// survivors are then sorted by region.start so that ids, values and items come out in text
		// order.
		Map<String, Object> new_result = null;
		if (grpResultMap == null || grpResultMap.size() == 0) {
			return null;
		}
		String stmatch_gids = "";
		String stmatch_ids = "";

		// Removal uses List.contains, which compares maps by equals (content), not identity.
		List<Map<String, Object>> removeResult = getRemoveResult(content,
				oriResult, grpResultMap);

		new_result = new HashMap<String, Object>();

		Collections.sort(grpResultMap, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> o1, Map<String, Object> o2) {
				int o1_start = (int) o1.get("region.start");
				int o2_start = (int) o2.get("region.start");
				return o1_start - o2_start;
			}
		});

		Iterator<Map<String, Object>> it = grpResultMap.iterator();
		Map<String, List<String>> keyValueListMap = new HashMap<String, List<String>>();
		List<String[]> allitems = new ArrayList<String[]>();
		while (it.hasNext()) {
			Map<String, Object> res = it.next();
			if (removeResult == null || removeResult.contains(res)) { // 移除重复的
				it.remove();
				continue;
			}
			String gid = (String) res.get("stmatch.gid");
			String id = (String) res.get("stmatch.id");
			stmatch_gids += gid + ",";
			stmatch_ids += id + ",";
			// Only keys without a dot are output values, and each value must be a String; dotted
			// keys such as region.start are metadata. Null values are skipped, but the key's list
			// is still created.
			for (String key : res.keySet()) {
				if (!key.contains(".")) {
					List<String> keyvalueList = keyValueListMap.get(key);
					if (keyvalueList == null) {
						keyvalueList = new ArrayList<String>();
						keyValueListMap.put(key, keyvalueList);
					}
					Object value = res.get(key);
					if (value == null) {
						continue;
					}
					String str_value = (String) value;
					keyvalueList.add(str_value);
				}
			}
			// STM.ITEMS must be present in every result; STM.ITEMS.SEC is optional. Both are
			// flattened into stmatch.list.
			List<String[]> items = (List<String[]>) res.get("STM.ITEMS");

			List<String[]> itemssec = (List<String[]>) res
					.get("STM.ITEMS.SEC");
			allitems.addAll(items);
			if (itemssec != null) {
				allitems.addAll(itemssec);
			}
		}
		for (String key : keyValueListMap.keySet()) {
			List<String> keyvalueList = keyValueListMap.get(key);
			if (keyvalueList == null || keyvalueList.size() == 0) {
				continue;
			}
			dealKeyValue(new_result, key, keyvalueList);

		}
		// Ids are joined with commas, and the trailing comma is cut off here.
		new_result.put("stmatch.gid",
				stmatch_gids.substring(0, stmatch_gids.length() - 1));
		new_result.put("stmatch.id",
				stmatch_ids.substring(0, stmatch_ids.length() - 1));
		new_result.put("stmatch.list", allitems);

		new_result.put("ST_MATCHS", grpResultMap);
		if (removeResult.size() != 0) {

			new_result.put("ST_REMOVES", removeResult);
		}

		return new_result;
	}

	/**
	 * unique wins over genserid, and genserid over plain combining. A unique key is written even
	 * when its value is null, while plain keys are written only when non-null. The separator
	 * defaults to ParseUtilCommon.spilt unless split names one for the key.
	 */
	public void dealKeyValue(Map<String, Object> new_result, String key,
			List<String> keyvalueList) {
		boolean nonred = false;
		boolean positionHead = false;
		boolean isunique = false;
		boolean isgenserid = false;
		if (nonredundant != null && nonredundant.contains(key)) {
			nonred = true;
		}
		if (position != null && position.contains(key)) {
			positionHead = true;
		}
		if (unique != null && unique.contains(key)) {
			isunique = true;
		}
		if(genserid != null && genserid.contains(key)){	
			isgenserid = true;
		}

		String spstr = ParseUtilCommon.spilt;
		if (split != null) {
			String sp = split.get(key);
			if (sp != null) {
				spstr = sp;
			}
		}
		// 在这进行处理
		if (isunique) {
			new_result.put(key, dealValue(key, keyvalueList, spstr,
					positionHead, nonred, true));
		} else if(isgenserid) {
			Map<String, Object> genMap = dealGenserid(key, keyvalueList);
			// 返回的是一个map
			if (genMap != null && genMap.size() != 0) {
				new_result.putAll(genMap);
			}
		} else {
			Object value = dealValue(key, keyvalueList, spstr,
					positionHead, nonred, false);
			if (value != null) {
				new_result.put(key, value);
			}
		}
	}

	/**
	 * 处理重复项
	 * 
	 * @param content
	 * @param oriResult
	 *            crf结果
	 * @param grpResultMap
	 * @return
	 */
	private List<Map<String, Object>> getRemoveResult(String content,
			Map<String, Object> oriResult,
			List<Map<String, Object>> grpResultMap) {

		// res_loc maps list index to [start, end] for results still in play. Regions overlap when
		// old_end > start and end > old_start, so [0,5) and [5,8) do not overlap. compare returns
		// the index to drop, or -2 to keep both.
		List<Map<String, Object>> removeResult = new ArrayList<Map<String, Object>>();
		Map<Integer, int[]> res_loc = new HashMap<Integer, int[]>();

		for (int i = 0; i < grpResultMap.size(); i++) {
			try {
				Map<String, Object> tempResult = grpResultMap.get(i);
				int start = (int) tempResult.get("region.start");
				int end = (int) tempResult.get("region.end");
				int rmidx = -1;

				for (Iterator<Integer> iterator1 = res_loc.keySet().iterator(); iterator1
						.hasNext();) {
					int old_idx = iterator1.next();
					int[] old = res_loc.get(old_idx);
					int old_start = old[0];
					int old_end = old[1];

					if (old_end > start && end > old_start) { // 相交
						int rm_idx = compare(content, old_idx, i, grpResultMap,
								oriResult);
						if (rm_idx != -2) {
							removeResult.add(grpResultMap.get(rm_idx));
							rmidx = rm_idx;
						}
					}

				}

				int[] loc = new int[] { start, end };
				res_loc.put(i, loc);

				// Only the last loser found for this result leaves res_loc, and only after the
				// loop, so the key set is not changed while it is being iterated. A result whose
				// region keys are missing throws; it is skipped and never enters res_loc.
				if (rmidx != -1) {
					res_loc.remove(rmidx);
				}
			} catch (Exception e2) {

			}
		}
		return removeResult;
	}

	// 判断是否冲突
	@SuppressWarnings("unchecked")
	private boolean checkConflict(String content, Map<String, Object> oldres,
			Map<String, Object> newres) {
		// Returns true when the two results' items cover disjoint characters, and false on the
		// first character that a new item shares with an old one; compare then keeps both results.
		// Items are [key, ?, start, length] as strings, and items running past the content end are
		// ignored.
		String[] smsline = new String[content.length()];
		List<String[]> olditems = (List<String[]>) oldres.get("STM.ITEMS");
		List<String[]> olditemssec = (List<String[]>) oldres
				.get("STM.ITEMS.SEC");
		List<String[]> oldallitems = new ArrayList<String[]>(olditems);
		if (olditemssec != null) {
			oldallitems.addAll(olditemssec);
		}
		List<String[]> newitems = (List<String[]>) newres.get("STM.ITEMS");
		List<String[]> newitemssec = (List<String[]>) newres
				.get("STM.ITEMS.SEC");
		List<String[]> newallitems = new ArrayList<String[]>(newitems);
		if (newitemssec != null) {
			newallitems.addAll(newitemssec);
		}

		for (String[] item : oldallitems) {
			int start = Integer.parseInt(item[2]);
			int len = Integer.parseInt(item[3]);
			if (start + len > content.length()) {
				continue;
			}
			for (int i = start; i < start + len; i++) {
				smsline[i] = item[0] + "_o";
			}
		}
		for (String[] item : newallitems) {
			int start = Integer.parseInt(item[2]);
			int len = Integer.parseInt(item[3]);
			if (start + len > content.length()) {
				continue;
			}
			for (int i = start; i < start + len; i++) {
				// Overlap among new items of the same key is tolerated, but any old cell is tagged
				// key_o, so it never equals key_n, e.g. old ("a",_,"0","3") and new
				// ("a",_,"2","2") clash at position 2.
				if (smsline[i] != null && !smsline[i].equals(item[0] + "_n")) {
					return false;
				}
				smsline[i] = item[0] + "_n";
			}
		}
		return true;
	}

	/**
	 * Multi-values joined with ParseUtilCommon.spilt are split before use, and NULL pieces are
	 * dropped. Other pieces are folded with combinvalue. For unique keys, the result is fixed once
	 * a second piece of a multi-value appears, or on the first non-NULL plain value.
	 */
	private Object dealValue(String key, List<String> values,
			String split, boolean positionHead, boolean nonred, boolean isunique) {
		String new_val = null;
		Set<String> set = new HashSet<String>();
		for (String val_str : values) {
			if (val_str.contains(ParseUtilCommon.spilt)) {
				String[] val_split = ParseUtilCommon.ARR_SPLIT.split(val_str);
				// The seen-set is shared across all values, so nonred drops a piece already met in
				// an earlier multi-value; plain values are not added to it.
				if (nonred) {
					List<String> list = new ArrayList<String>();
					for (String va : val_split) {
						if (!set.contains(va)) {
							set.add(va);
							list.add(va);
						}
					}
					val_split = list.toArray(new String[list.size()]);
				}
				for (String val_sp : val_split) {
					if (ParseUtilCommon.NULL.equals(val_sp)) {
						continue;
					}
					if (new_val == null) {
						new_val = val_sp;
					} else {
						if(isunique){
							return new_val;
						}
						new_val = combinvalue(positionHead, nonred, split,
								new_val, val_sp);
					}
				}
			} else {
				if (ParseUtilCommon.NULL.equals(val_str)) {
					continue;
				}
				if(isunique){
					new_val = val_str;
					break;
				}
				if (new_val == null) {
					new_val = val_str;
				} else {
					
					new_val = combinvalue(positionHead, nonred, split, new_val,
							val_str);
				}
			}
		}
		return new_val;
	}

	/**
	 * Folds nv into the accumulated value: positionHead prepends, otherwise it appends with spstr.
	 * nonred skips the join when the accumulator already starts or ends with nv. Example: "A"+"B"
	 * with "," gives "A,B"; with positionHead it gives "B,A"; with nonred, "A,B"+"B" stays "A,B".
	 * A null value returns nv, and a null nv returns value.
	 */
	public static String combinvalue(boolean positionHead, boolean nonred,
			String spstr, String value, String nv) {
		if (value != null) {
			if (nv == null) {
				nv = value;
			} else {
				if (positionHead) {
					if (nonred) {
						if (!value.startsWith(nv)) {
							value = nv + spstr + value;
						}
					} else {
						value = nv + spstr + value;
					}
				} else {
					if (nonred) {
						if (!value.endsWith(nv)) {
							value = value + spstr + nv;
						}
					} else {
						value = value + spstr + nv;
					}
				}
				nv = value;
			}
		}
		return nv;
	}
	
	/**
	 * Spreads values over numbered keys instead of joining them: ["A","B","C"] gives key=A,
	 * key_2=B, key_3=C. NULL pieces consume no number, and input that is all NULL gives an empty
	 * map.
	 */
	private Map<String, Object> dealGenserid(String key, List<String> values) {
		Map<String, Object> genMap = new HashMap<String, Object>();
		boolean isfirst = true;
		int idx = 2;
		for (String val_str : values) {
			if (val_str.contains(ParseUtilCommon.spilt)) {
				String[] val_split = ParseUtilCommon.ARR_SPLIT.split(val_str);
				
				for (String val_sp : val_split) {
					if (ParseUtilCommon.NULL.equals(val_sp)) {
						continue;
					}
					if(isfirst){
						genMap.put(key, val_sp);
						isfirst = false;
					} else {
						genMap.put(key+"_"+idx, val_sp);
						idx++;
					}
					
				}
			} else {
				if (ParseUtilCommon.NULL.equals(val_str)) {
					continue;
				}
				if(isfirst){
					genMap.put(key, val_str);
					isfirst = false;
				} else {
					genMap.put(key+"_"+idx, val_str);
					idx++;
				}
			}
		}
		return genMap;
	}

	/**
	 * The data passes if any keygroup array is satisfied. A key containing "?" is skipped;
	 * otherwise each name split on "|" must have a non-null value. Example: [["a","b?"]] passes
	 * with only "a" present. Returns null when no array is satisfied, and passes data through when
	 * keygroup or data is empty.
	 */
	private Map<String, Object> checkResult(Map<String, Object> data) {
		if (keygroup == null || keygroup.isEmpty() || data == null
				|| data.isEmpty()) {
			return data;
		}
		for (String[] keys : keygroup) {
			boolean iskeygroupmatch = true;
			l1: for (String key : keys) {
				boolean matched = key.contains("?");
				String[] key_split = key.split("[?|]");
				boolean iscontain = true;
				for (String ks : key_split) {
					if (matched) {
						continue;
					}
					Object value_o = data.get(ks);
					if (value_o == null) {
						iscontain = false;
						break;
					}
				}

				if (!iscontain) {
					iskeygroupmatch = false;
					break l1;
				}
			}
			if (iskeygroupmatch) { // 有一项满足就可以
				return data;
			}
		}
		return null;
	}

	/**
	 * @param content
	 * @param old_idx
	 *            要比较的地址
	 * @param new_idx
	 *            新的下标
	 * @param grpResultMap
	 * @param oriResult
	 * @return 需要移除的下标
	 */
	private int compare(String content, int old_idx, int new_idx,
			List<Map<String, Object>> grpResultMap,
			Map<String, Object> oriResult) {
		// Returns the index to remove, or -2 to keep both. The preference rules run only when the
		// id strings are not the same reference or the regions differ, and not when the old result
		// is primary while the new one is not. In every other case, and on any exception, the new
		// index is returned, so the new result goes.
		try {
			Map<String, Object> old_map = grpResultMap.get(old_idx);
			Map<String, Object> new_map = grpResultMap.get(new_idx);

			String ostid = (String) old_map.get("stmatch.id");
			String nstid = (String) new_map.get("stmatch.id");

			if (checkConflict(content, old_map, new_map)) {
				//冲突,忽略
				new_idx = -2;
				return new_idx;
			}

			int old_first = (int) old_map.get("region.first");
			int old_start = (int) old_map.get("region.start");
			int old_end = (int) old_map.get("region.end");
			int new_first = (int) new_map.get("region.first");
			int new_start = (int) new_map.get("region.start");
			int new_end = (int) new_map.get("region.end");

			// Order of rules: new primary over old non-primary, then more items
			// (computeResultSize), then membership in a serial group, then the smaller
			// start-minus-first distance. A full tie removes the new result.
			if (((ostid != nstid) || (old_start != new_start) || (old_end != new_end))
					&& (!old_map.containsKey(STATUSPRIMARY) || new_map
							.containsKey(STATUSPRIMARY))) {

				// 优先选择主微模块
				// 如果新的匹配项为主微模块，则缺省选择新的模块
				// 如果旧的模块为主模块并且新的模块不为主模块，则默认选择旧模块
				if (!old_map.containsKey(STATUSPRIMARY)
						&& new_map.containsKey(STATUSPRIMARY)) {
					new_idx = old_idx;
					return new_idx;
				}

				// 优先选择结果多的微模块
				int old_res_size = computeResultSize(old_map);
				int new_res_size = computeResultSize(new_map);
				if (old_res_size > new_res_size) {
					return new_idx;
				} else if (new_res_size > old_res_size) {
					new_idx = old_idx;
					return new_idx;
				}

				boolean old_is_group = old_map.containsKey("config.group");
				boolean new_is_group = new_map.containsKey("config.group");

				// 优先选位于分组内的微模块

				if (old_is_group && !new_is_group) {

					return new_idx;
				} else if (!old_is_group && new_is_group) {

					new_idx = old_idx;
					return new_idx;
				}

				// 位于业务词之后，关键词之前

				int old_prelen = old_start - old_first; // 该值越小，则说明该字符串相对于业务词或关键词更为临近，则选择该值
				int new_prelen = new_start - new_first;
				if (new_prelen > old_prelen) {
					return new_idx;
				} else if (old_prelen > new_prelen) {
					new_idx = old_idx;
					return new_idx;
				}

			}
		} catch (Exception e) {

		}
		return new_idx;
	}

	/**
	 * 根据result Map计算result包含结果的大小
	 * 
	 * @param result_map
	 * @return result中包含匹配结果的大小
	 */
	@SuppressWarnings("unchecked")
	private int computeResultSize(Map<String, Object> result_map) {
		// Without secondary items, every item counts. With them, primary items whose key appears
		// before ":" in spec.key are not counted. Example: spec.key "a:1,b:2", items a and c, and
		// two secondary items give 1+2 = 3.
		int size;
		List<String[]> items = (List<String[]>) result_map.get("STM.ITEMS");
		List<String[]> itemssec = (List<String[]>) result_map
				.get("STM.ITEMS.SEC");
		if (itemssec == null) {
			size = items.size();
		} else {
			int itemsize = 0;
			String oldspeckey = (String) result_map.get("spec.key");
			List<String> oldspeckeyList = new ArrayList<String>();
			if (oldspeckey != null) {
				String[] oldspeckeys = oldspeckey.split(",");
				for (String s : oldspeckeys) {
					String[] oks = s.split(":");
					oldspeckeyList.add(oks[0]);
				}
			}

			for (String[] item : items) {
				String key = item[0];
				if (oldspeckeyList == null || !oldspeckeyList.contains(key)) {
					itemsize++;
				}
			}

			size = itemssec.size() + itemsize;

		}
		return size;
	}

	/**
	 * 判断原CRF匹配结果列表中以为key-value是否在正则匹配结果中
	 * 
	 * @param result
	 * @param oriResult
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private boolean compareCrf(Map<String, Object> result,
			Map<String, Object> oriResult) {
		// NER items are [key, value, start, length]. Returns true when the result's value for that
		// key equals or contains the NER value, or when the result region covers the NER span,
		// e.g. region [4,9) covers start 5 with length 3. Any cast or lookup failure yields false.
		try {
			if (oriResult.containsKey("CRF_NERS")) {
				Map<String, List<List<Object>>> oricrfner = (Map<String, List<List<Object>>>) oriResult
						.get("CRF_NERS");
				List<List<Object>> oricrfnerlist = oricrfner.get("NERS");
				for (List<Object> item : oricrfnerlist) {
					String crf_key = (String) item.get(0);
					String crf_value = (String) item.get(1);
					String result_value = (String) result.get(crf_key);
					if (result_value != null
							&& (result_value.equals(crf_value) || result_value
									.contains(crf_value))) {
						return true;
					}
					int crf_start = (int) item.get(2);
					int crf_len = (int) item.get(3);
					int result_start = (int) result.get("region.start");
					int result_end = (int) result.get("region.end");
					if (result_start <= crf_start
							&& result_end >= crf_start + crf_len) {
						return true;
					}
				}
			}
		} catch (Exception e) {
		}
		return false;
	}

	private Map<String, Object> deleteNullAndReject(Map<String, Object> data) {

		if (data == null || data.isEmpty()) {
			return data;
		}

		// This adds "ERROR" to the unit's own reject set, and the addition persists for later
		// parses.
		if (reject == null) {
			reject = new HashSet<String>();
		}
		reject.add("ERROR");

		Set<String> speckeySet = new HashSet<String>();
		// spec.key is "k1:x,k2:y"; the names before ":" are removed from the output.
		if (data.containsKey("spec.key")) {
			String[] speckey_split = ((String) data.get("spec.key")).split(",");

			for (String s : speckey_split) {
				String[] spec_split = s.split(":");
				speckeySet.add(spec_split[0]);
			}
		}

		Iterator<Map.Entry<String, Object>> it = data.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, Object> entry = it.next();
			try {
				Object value_o = entry.getValue();
				if (value_o != null && value_o instanceof String) {
					String value_str = (String) value_o;
					// Values that become empty after PAT_NULL matches are cut are dropped. If the
					// same entry is also rejected, the second remove throws IllegalStateException,
					// which the catch absorbs.
					if (STUnitParser.PAT_NULL.matcher(value_str).replaceAll("")
							.isEmpty()) {
						it.remove();
					}
				}

				String key = entry.getKey();
				if (reject.contains(key) || speckeySet.contains(key)) {
					it.remove();
				}
			} catch (Exception e) {

			}
		}

		return data;
	}

	private STMatchGroup getMatchGroup(String key) {
		return mgs == null ? null : mgs.get(key);
	}

	/**
	 * 将会直接修改resultMap，并返回
	 * 
	 * @param resultMap
	 * @param content
	 * @return resultMap
	 */
	private Map<String, Object> format(Map<String, Object> resultMap,
			String content) {
		if (resultMap == null) {
			return null;
		}
		// Mutates and returns the same map; dotted metadata keys keep their values.
		ParseUtilCommon.trimMap(resultMap);
		Iterator<Map.Entry<String, Object>> ite = resultMap.entrySet().iterator();
		Map.Entry<String, Object> ent;
		while (ite.hasNext()) {
			ent = ite.next();
			if (ent.getKey().contains(".")){
				continue;
			}
				Object o = ent.getValue();
				if (o instanceof String){
					if(o == null){
						continue;
					}
					// Unbalanced brackets are blanked first, then leading or trailing __ARR__ runs
					// are cut.
					String val = bracketFormat((String) o);
					val = PAT_ARR.matcher(val).replaceAll("");
					ent.setValue(val);
				}
		}
		if (resultMap.containsKey("train_seat_arr_complex")) {
			String trainseat = (String) resultMap.get("train_seat_arr_complex");
			if (trainseat != null) {
				ParseUtilCommon.parseTrainSeatRegex(resultMap, trainseat,
						"train_seat_arr_complex");
			}
		}
		// 机场相关添加case
		if (resultMap.containsKey("from_place_arr_complex")
				|| resultMap.containsKey("to_place_arr_complex")
				|| resultMap.containsKey("transfer_place_arr")
				|| resultMap.containsKey("pause_place_arr")) {
			// Every airport key gets a list, empty if absent, so dealFromToAirPlace can call size
			// and get without null checks; the keys are then rewritten or removed there.
			Map<String, List<String[]>> formated = new HashMap<String, List<String[]>>();
			Map<String, String[]> cache = new HashMap<String, String[]>();
			for (String key : KEYS_AIRPORT) {
				List<String[]> ls = dealAirPlace(resultMap, content, key, cache);
				// 保证每个key都有值不为null
				if (ls != null) {
					formated.put(key, ls);
				} else {
					formated.put(key, new ArrayList<String[]>());
				}
			}
			dealFromToAirPlace(resultMap, content, formated);
		}
		return resultMap;
	}

	/**
	 * 返回null是 不需处理
	 * 
	 * @param resultMap
	 * @param key
	 * @return
	 */
	private static List<String[]> dealAirPlace(Map<String, Object> resultMap,
			String content, String key, Map<String, String[]> cache) {

		// Returns null when the key is absent, otherwise a list of parsed places with null or
		// all-NULL parses dropped. Each place is the ParseAirport result split on ";".
		List<String[]> list = null;
		String airplane = (String) resultMap.get(key);
		if (airplane != null) {
			String[] airplane_split = ParseUtilCommon.ARR_SPLIT
					.split(airplane);

			// 解析出站 I候机楼 提取出来，然后和机场拼接： xx机场I候机楼
			if ("from_place_arr_complex".equals(key)) {
				String flightterminal = (String) resultMap
						.get("flightterminal");
				String[] flightterminals = flightterminal == null ? null
						: ParseUtilCommon.ARR_SPLIT.split(flightterminal);
				// Terminals pair with airports one-to-one only when both counts match and there is
				// more than one terminal; otherwise only the first airport gets the first
				// terminal, e.g. [A,B] with [T1] gives [A(T1), B].
				if (flightterminals != null && flightterminals.length > 0
						&& airplane_split.length > 0) {
					if (flightterminals.length != 1
							&& airplane_split.length == flightterminals.length) {
						for (int i = 0; i < airplane_split.length; i++) {
							airplane_split[i] += "(" + flightterminals[i] + ")";
						}
					} else {
						airplane_split[0] += "(" + flightterminals[0] + ")";
					}
				}
			}
			// 解析出站 I候机楼 提取出来，然后和机场拼接： xx机场I候机楼
			if ("to_place_arr_complex".equals(key)) {
				String toterminal = (String) resultMap
						.get("toterminal");
				String[] toterminals = toterminal == null ? null
						: ParseUtilCommon.ARR_SPLIT.split(toterminal);
				if (toterminals != null && toterminals.length > 0
						&& airplane_split.length > 0) {
					if (toterminals.length != 1
							&& airplane_split.length == toterminals.length) {
						for (int i = 0; i < airplane_split.length; i++) {
							airplane_split[i] += "(" + toterminals[i] + ")";
						}
					} else {
						airplane_split[0] += "(" + toterminals[0] + ")";
					}
				}
			}

			list = new ArrayList<String[]>();

			for (String airp : airplane_split) {
				String airvalue;
				airvalue = ParseAirport.parseAirPlace(airp, content);
				if (airvalue != null
						&& !"NULL;NULL;NULL;".equals(airvalue)) {
					String[] tempValue = airvalue.split(";");
					list.add(tempValue);
				}
			}
		}
		return list;
	}

	/*
	 * 对from to 机场进行二次处理
	 */
	private static void dealFromToAirPlace(Map<String, Object> resultMap,
			String content, Map<String, List<String[]>> formated) {
		List<String[]> froms = null;
		List<String[]> tos = null;
		List<String[]> trs = null;
		List<String[]> list = null;
		froms = formated.get("from_place_arr_complex");
		tos = formated.get("to_place_arr_complex");
		trs = formated.get("transfer_place_arr");
		list = formated.get("pause_place_arr");

		String[] empt = {};
		// The largest count among flight numbers, arrival times and departure times (max, below)
		// bounds how many from/to pairs the message evidences.
		String fln = (String) resultMap.get("flightnum_arr");
		String[] flnarr = fln == null ? empt : ParseUtilCommon.ARR_SPLIT
				.split(fln);
		String art = (String) resultMap.get("arrivaltime_arr");
		String[] artarr = art == null ? empt : ParseUtilCommon.ARR_SPLIT
				.split(art);
		String dpt = (String) resultMap.get("departuretime_arr");
		String[] dptarr = dpt == null ? empt : ParseUtilCommon.ARR_SPLIT
				.split(dpt);
		// 取最大的size
		final int max = Math.max(flnarr.length,
				Math.max(artarr.length, dptarr.length));

		int ri = -1;
		// 1. 拼接后如果出发地、到达地相同，且始发地和终点 相等，去除一对出发地、到达地
		if (froms.size() == tos.size() && froms.size() > 1
				&& froms.size() > max) {
			// Step 1, used when there are more equal-length pairs than legs: if the first two
			// origins match and the first and last destinations match, the first pair is dropped.
			// Identical (from, to) pairs are then collapsed, and j steps back to recheck the
			// shifted entry.
			boolean steq = airPlaceEquals(froms.get(0), froms.get(1));
			if (steq) {
				mergeAirport(froms.get(0), froms.get(1));
			}
			boolean edeq = airPlaceEquals(tos.get(0), tos.get(tos.size() - 1));
			if (edeq) {
				mergeAirport(tos.get(0), tos.get(tos.size() - 1));
			}
			if (steq && edeq) {
				froms.remove(0);
				tos.remove(0);
			}
			// 去除重复的from ，to， 然后保持其对应关系
			if (froms.size() > max && froms.size() == tos.size()) {
				l1: for (int i = 0; i < froms.size(); i++) {
					for (int j = i + 1; j < froms.size(); j++) {
						if (airPlaceEquals(froms.get(i), froms.get(j))
								&& airPlaceEquals(tos.get(i), tos.get(j))) {
							mergeAirport(froms.get(i), froms.get(j));
							mergeAirport(tos.get(i), tos.get(j));
							froms.remove(j);
							tos.remove(j);
							j = j - 1;
						}
					}
				}
			}
		}

		boolean finded = false;
		// 2.拼接后如果出发地、到达地相反，且起点和终点不相同，移动机场数据
		Matcher matcher = PAT_FROMTO.matcher(content);
		// A round-trip hit also drives steps 4 and 7.
		finded = matcher.find();
		if (finded) {
			// from 和to 起点或终点相同 去除一对，或者将中转机场作为输出地
			if (max <= froms.size() && max <= tos.size()) {
				// Enough pairs: when the first two origins match and the first origin equals the
				// last destination, the first pair is dropped.
				if (froms.size() > max && max > 1
						&& froms.size() == tos.size()) {
					if (airPlaceEquals(froms.get(0), froms.get(1))) {
						if (airPlaceEquals(froms.get(0),
								tos.get(tos.size() - 1))) {
							mergeAirport(froms.get(0), froms.get(1));
							froms.remove(0);
							tos.remove(0);
						}
					}
				} else if (froms.size() == 1 && tos.size() == 1
						&& trs.size() == 1) {
					// Example: A→A with transfer B becomes froms [A,B], tos [B,A], and the
					// transfer is consumed. The lists then share array objects, so later merges
					// change both.
					if (airPlaceEquals(froms.get(0), tos.get(0))
							&& !airPlaceEquals(froms.get(0), trs.get(0))) {
						tos.remove(0);
						tos.add(trs.get(0));
						tos.add(froms.get(0));
						froms.add(tos.get(0));
						trs.remove(0);
					}
				}
			} else {
				// Too few pairs for the legs: a single A→B gains B→A. Uneven lists of 2 and 1 are
				// padded from the other side, or reordered when the single entry equals the first
				// of the pair.
				if (froms.size() == 1 && tos.size() == 1) {
					froms.add(tos.get(0));
					tos.add(froms.get(0));
				}

				if (froms.size() != tos.size()) {
					if (froms.size() == 2 && tos.size() == 1) {
						if (!airPlaceEquals(froms.get(0), tos.get(0))) {
							tos.add(froms.get(0));
							if (airPlaceEquals(froms.get(0), froms.get(1))) {
								mergeAirport(froms.get(0), froms.get(1));
								froms.remove(1); // 去除一个froms，补个tos
								froms.add(tos.get(0));
							}
						} else {
							if (!airPlaceEquals(froms.get(0), froms.get(1))) {
								tos.remove(0);
								tos.add(froms.get(1));
								tos.add(froms.get(0));
							}
						}
					} else if (froms.size() == 1 && tos.size() == 2) {
						if (!airPlaceEquals(froms.get(0), tos.get(0))) {
							froms.add(tos.get(0));
							if (airPlaceEquals(tos.get(0), tos.get(1))) {
								mergeAirport(tos.get(0), tos.get(1));
								tos.remove(1); // 去除一个tos,补个froms
								tos.add(froms.get(0));
							}
						} else {
							if (!airPlaceEquals(tos.get(0), tos.get(1))) {
								froms.remove(0);
								froms.add(tos.get(1));
								froms.add(tos.get(0));
							}
						}
					}
				}
			}
		}

		// 3. 第一个起点等于终点，则移动机场
		ri = -1;
		// Step 3, for one or two pairs with transfers: a trip whose origin equals its destination
		// takes a transfer as its destination or second origin. ri records how many leading
		// transfers were used.
		if (trs.size() > 0 && froms.size() > 0 && froms.size() <= 2
				&& froms.size() == tos.size()) {
			if (airPlaceEquals(froms.get(0), tos.get(0))) {
				// 第一个起点等于终点，则移动机场
				if (!airPlaceEquals(tos.get(0), trs.get(0))) {
					tos.set(0, trs.get(0));
					ri = 0;
				}
			}
			// The second pair uses the second transfer when there is one, else the first; it
			// replaces froms[1] only if the transfer differs from tos[1].
			if (froms.size() == 2) {
				boolean replaced = false;
				if (airPlaceEquals(froms.get(1), tos.get(1))) {
					String[] ss = tos.get(1);
					String[] temp = null;
					if (trs.size() > 1) {
						ri = 1;
						temp = trs.get(ri);
					} else {
						temp = trs.get(0);
					}
					if (!airPlaceEquals(ss, temp)) {
						froms.set(1, temp);
						replaced = true;
					}
				}
				if (!replaced) {
					if (airPlaceEquals(trs.get(0), tos.get(0))
							&& airPlaceEquals(froms.get(1), trs.get(0))) {
						mergeAirport(froms.get(1), trs.get(0));
						ri = 0;
					}
				}
			}
			// Removes ri+1 transfers from the front.
			if (ri > -1) {
				for (int i = 0; i <= ri; i++) { // 去除已用过的机场
					trs.remove(0);
				}
			}
		}
		// 4. 去除相同连贯送 并计数
		if (froms.size() > 1 && froms.size() == tos.size()) {
			// 将停留过的机场放入 中转机场
			if ((froms.size() > max && trs.size() == 0) || trs.size() > 0) {
				// i stays 0, so each later origin is compared with the first. A matching pair
				// whose destination equals the first transfer is dropped; with surplus pairs and
				// no transfers, its destination becomes a transfer instead.
				for (int i = 0, j = 1; i < froms.size() && j < froms.size(); j++) {
					if (airPlaceEquals(froms.get(i), froms.get(j))) {
						mergeAirport(froms.get(i), froms.get(j));
						if (trs.size() > 0) {
							ri = Math.min(trs.size(), i); // froms = tos = trs + 1;
															// 最乐观可能froms.size >
															// max 限定 i < trs.size(之前已用过一部分)
							if (airPlaceEquals(trs.get(ri), tos.get(j))) {
								froms.remove(j);
								tos.remove(j);
								continue;
							}
						}
						// 中转机场相等，或者没有中转机场，且已匹配y一部分 将停留机场加入中转机场
						if (froms.size() > max && trs.size() == 0) {
							trs.add(tos.get(j));
							froms.remove(j);
							tos.remove(j);
						}
					}
				}
			}

			// 设置最后一个tos为第一个，放入中转机场
			if (finded) { // 确定是往返程
				// For a round trip, the last destination is replaced by the first origin, and the
				// old value is moved into transfers while there are fewer transfers than origins.
				// Example: froms [A,B], tos [B,C] gives tos [B,A] and adds C to transfers.
				if (!airPlaceEquals(froms.get(0), tos.get(ri = tos.size() - 1))) {
					// 去除心才的最终地
					if (trs.size() < froms.size()) {
						trs.add(tos.get(ri));
					}
					tos.set(ri, froms.get(0)); // froms = trs == tos = 1;
				} // else 则说明已经处理过
			}
		}

		// 5.去除重复froms， 补tos
		if (froms.size() > 1 && froms.size() > tos.size()) {
			// Steps 5 and 6 collapse duplicates in the longer list until both sizes are equal.
			l1: for (int i = 0; i < froms.size(); i++) {
				for (int j = i + 1; j < froms.size(); j++) {
					if (airPlaceEquals(froms.get(i), froms.get(j))) {
						mergeAirport(froms.get(i), froms.get(j));
						froms.remove(j);
						// 已达到最大大
						if (froms.size() == tos.size()) {
							break l1;
						} else {
							j = j - 1;
						}
					}
				}
			}
		}

		// 6.去除重复tos， 补froms
		if (tos.size() > 1 && tos.size() > froms.size()) {
			l1: for (int i = 0; i < tos.size(); i++) {
				for (int j = i + 1; j < tos.size(); j++) {
					if (airPlaceEquals(tos.get(i), tos.get(j))) {
						mergeAirport(tos.get(i), tos.get(j));
						tos.remove(j);
						// 已达到最大大
						if (froms.size() == tos.size()) {
							break l1;
						} else {
							j = j - 1;
						}
					}
				}
			}
		}

		// 7.froms tos size 都为1, 则 设置froms行程为往返
		if (finded && froms.size() == 1 && froms.size() == tos.size()) {
			// Example: a single pair A→B on a round trip becomes froms [A,B], tos [B,A].
			froms.add(tos.get(0));
			tos.add(froms.get(0));
		}

		// 输出from to
		StringBuffer sb = new StringBuffer();
		// Three-field places are written as "f0;f1;f2;", others as their first field. In test
		// mode, the places are joined with spilt into one string; otherwise a String[] is stored.
		// Empty lists remove the key.
		for (String key : KEYS_AIRPORT) {
			List<String[]> list1 = formated.get(key);

			String[] tempArr = null;
			if (list1.size() > 0) {
				sb.delete(0, sb.length());
				if (!ParseUtilCommon.isTest) {
					tempArr = new String[list1.size()];
				}
				for (int i = 0; i < list1.size(); i++) {
					String[] arr = list1.get(i);

					if (arr.length == 3) {
						for (String s : arr) {
							sb.append(s).append(";");
						}
					} else {
						sb.append(arr[0]);
					}
					if (ParseUtilCommon.isTest) {
						sb.append(ParseUtilCommon.spilt);
					} else {
						tempArr[i] = sb.toString();
						sb.delete(0, sb.length());
					}
				}

				if (ParseUtilCommon.isTest) {
					sb.delete(sb.length() - ParseUtilCommon.spilt.length(),
							sb.length());
					resultMap.put(key, sb.toString());
				} else {
					resultMap.put(key, tempArr);
				}
			} else {
				resultMap.remove(key);
			}
		}

	}

	/**
	 * fromto机场合并到place1中
	 * 
	 * @param place1
	 * @param place2
	 */
	private static void mergeAirport(String[] place1, String[] place2) {
		// Fills each NULL field from the other array, so both end up complete: ["NULL","X","T1"]
		// and ["C","NULL","T1"] both become ["C","X","T1"].
		if ("NULL".equals(place1[0])) {
			place1[0] = place2[0];
		} else if ("NULL".equals(place2[0])) {
			place2[0] = place1[0];
		}
		if ("NULL".equals(place1[1])) {
			place1[1] = place2[1];
		} else if ("NULL".equals(place2[1])) {
			place2[1] = place1[1];
		}
		if ("NULL".equals(place1[2])) {
			place1[2] = place2[2];
		} else if ("NULL".equals(place2[2])) {
			place2[2] = place1[2];
		}
	}

	// 判断机场城市和航站服
	private static boolean airPlaceEquals(String place1, String place2) {
		// Semicolon-separated places are equal if either field 0 or field 1 matches; malformed
		// input yields false.
		try {
			String[] place1_split = place1.split(";");
			String[] place2_split = place2.split(";");
			if (place1_split[0].equals(place2_split[0])) { // 城市相同
				return true;
			}
			if (place1_split[1].equals(place2_split[1])) { // 机场相同
				return true;
			}
		} catch (Exception e) {

		}
		return false;
	}

	// 判断机场城市和航站服
	private static boolean airPlaceEquals(String[] place1, String[] place2) {
		// "国际" is removed from field 1 before comparing. With the same field 0, a NULL or
		// contained field 1 counts as equal. Otherwise field 1 must be equal or a suffix of the
		// other longer than one character, and a NULL on the first place is rejected. Example:
		// "X国际机场" equals "X机场".
		try {
			if (place1.length == 1 || place2.length == 1) {
				return false;
			}
			String p1 = place1[1].replace("国际", "");
			String p2 = place2[1].replace("国际", "");
			if (place1[0].equals(place2[0])) {
				if ("NULL".equals(p1) || "NULL".equals(p2)
						|| p1.contains(p2) || p2.contains(p1)) {
					return true;
				}
			} else {
				if (p1.equals(p2) || (p1.endsWith(p2) && p2.length() > 1)
						|| (p2.endsWith(p1) && p1.length() > 1)) {
					
					if("NULL".equals(p1)){
						return false;
					}
					return true;
				}
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * 括号格式化，括号内容需要在本地处理
	 * @param val
	 * @return
	 */
	private static String bracketFormat(String val) {
		// Matched bracket pairs are kept. An unmatched or mismatched closing bracket becomes a
		// space at once, and leftover openings are blanked by position afterwards. Positions stay
		// valid because every replacement is one character for one. Example: "a(b))c(" gives "a(b)
		// c" after trim.
		Matcher m = PAT_BRACKET.matcher(val);
		String g;
		if (!m.find()) {
			return val;
		}
		int ridx;
		StringBuffer sb = new StringBuffer();
		Stack<int[]> stack = new Stack<int[]>();
		do {
			g = m.group();
			ridx = BRA_RIGHT.indexOf(g);
			if (!stack.isEmpty() && ridx > -1
					&& ridx == stack.peek()[0]) {
				stack.pop();
			} else if (ridx > -1) {
				m.appendReplacement(sb, " ");
			} else {
				// Stores the pair index and the original offset so that a leftover opening can be
				// blanked in the buffer later.
				stack.push(new int[] { BRA_LEFT.indexOf(g), m.start() });
			}
		} while (m.find());
		m.appendTail(sb);
		while (!stack.isEmpty()) {
			int[] temp = stack.pop();
			sb.replace(temp[1], temp[1] + 1, " ");
		}

		val = sb.toString().trim();

		return val;
	}
}
