/*
 * Runs one configurable regex extraction rule against message text and returns the captured fields
 * as a map keyed by field name. The public parse entry point first checks the include and exclude
 * word lists, then cuts the text down to an optional scope. It then fills placeholders in the
 * rule's pattern from recognised-entity data and from earlier results, matches it in baseParse,
 * and post-processes the fields through afterProcess, fmms and replays. Region data, item offsets
 * and match results are shared with later rules through the parser's cacheResultMap and its
 * location counters. Callers must set the parser's locale, group and previous-match locations
 * correctly, because parse both reads and advances them.
 */
package cn.com.xy.sms.sdk.Iservice;

import cn.com.xy.sms.sdk.dex.Benchmark;

import com.esotericsoftware.kryo.serializers.FieldSerializer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Instances are serialized, and the fields marked optional may be absent in stored data. Those
 * fields, and the lazily built actions and extendData, can therefore be null after loading.
 */
public class STMatch implements Serializable, RegexLoader {

    private static final long serialVersionUID = 3334376489200059849L;
    /**
     * Matches a pattern placeholder made of two backticks, a key, zero or more ",name=number"
     * thresholds and a closing backtick, for example "``amount,av=0.8`". Group 1 is the key and
     * group 2 is the threshold list. The whole placeholder is replaced by alternatives built from
     * the entity list.
     */
    public static final Pattern             PAT_CRF_KV      = Pattern.compile("``([a-z_\\d]+)((?:,(?:[a-z_]{1,3})=(?:[\\d.]+))*)`", 2);
    /**
     * Matches a placeholder of the form "`#key`", which validReplaceVal replaces with values of
     * that key taken from cached results whose cache key starts with "result.".
     */
    public static final Pattern             PAT_CATCH_KV    = Pattern.compile("`#([a-z_\\d]+)`", 2);
    /**
     * Splits the threshold list captured by PAT_CRF_KV into name and number pairs; createCrfBeans
     * reads only the names av, ma, mi and ga.
     */
    public static final Pattern             PAT_CRF_SC      = Pattern.compile(",([a-z]{1,3})=([\\d.]+)", 2);
    /**
     * Splits each replays key on "~" into the two field names passed to SmsParser.toReplays, so
     * every key must contain a "~".
     */
    public static final Pattern             PAT_RSP         = Pattern.compile("~", 16);
    /**
     * Used with a limit of 2 to split an afterProcess step into its type and an optional pattern;
     * any further colons stay inside the pattern.
     */
    public static final Pattern             PAT_COLON         = Pattern.compile(":", 16);
    /**
     * The characters matched here are removed before the nearby distance is counted, so only the
     * remaining characters count toward the limit.
     */
    public static final Pattern             PAT_ENG_NUM     = Pattern.compile("[\\da-z]", 2);
    /**
     * Trailing run of ordinary whitespace, ideographic space, no-break space and line breaks; it
     * is removed from each captured group before offsets are recorded.
     */
    public static final Pattern             PAT_SPACE_TAIL     = Pattern.compile("[\\s\\u3000\\u00A0\\r\\n]+$", 2);
    /**
     * Any bracket character; dealSpecial only tries to complete a captured value that contains at
     * least one of these.
     */
    public static final Pattern             PAT_BRACKET     = Pattern.compile("[()（）\\[\\]{}<>【】《》「」『』]");
    public static final Pattern             PAT_BRA_LEFT     = Pattern.compile("[(（\\[{<【《「『]");
    public static final Pattern             PAT_BRA_RIGHT     = Pattern.compile("[)）\\]}>】》」』]");
    /**
     * Rule id; together with gid it makes up the match, scope and region cache keys, so two rules
     * with the same pair share cache entries.
     */
    private String                          id;
    @FieldSerializer.Optional("gid")
    private String                          gid;
    /**
     * Regex text of the rule. When it is null at parse time, it is produced once from bs through
     * Ex.ds, stored here, and bs is cleared.
     */
    @FieldSerializer.Optional("rgx")
    private String                          rgx;
    private String                          bs;
    private String                          scope;
    /**
     * Field names for the capture groups, where entry i-1 names group i. A name may carry markers:
     * a leading "*", a ":default" suffix, and "#", "#sep#", "!", "^" or "$" for concatenation, all
     * decoded in baseParse.
     */
    private String[]                        keys;
    /**
     * Each entry is a "|"-separated list of alternatives, and accept requires that every entry has
     * at least one alternative present in the text.
     */
    private String[]                        inws;
    /**
     * Each entry is a "|"-separated list of alternatives, and accept rejects the text if any
     * alternative from any entry occurs in it.
     */
    private String[]                        exws;
    /**
     * Maps a target field to a source field. valueMap trims or pads the target to the number of
     * filled elements in the source.
     */
    private Map<String, String>             fmms;
    /**
     * Each key has the form "a~b" and is applied through SmsParser.toReplays with its integer
     * value after the other post-processing.
     */
    private Map<String, Integer>            replays;
    /**
     * Each array holds a field name at index 0 followed by steps of the form "type" or
     * "type:pattern". process runs exclude, append, airplane and format, while array-sep and
     * sec-catch steps become actions handled during matching.
     */
    private List<String[]>                  afterProcess;
    @FieldSerializer.Optional("notStableKeys")
    private List<String>                    notStableKeys;
    private boolean                         alone;

    @FieldSerializer.Optional("actions")
    private Map<String, String[]> actions;
    /**
     * Created on first write. parse reads the Boolean "HAS_CRF_KEY" from it, and validReplaceVal
     * writes that value.
     */
    private Map<String, Object> extendData;

    public String getRgx() {
        return rgx;
    }

    public void setRgx(String rgx) {
        this.rgx = rgx;
    }

    public String getBs() {
        return bs;
    }

    public void setBs(String bs) {
        this.bs = bs;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public String getGid() {
        return gid;
    }
    public String genId(String spe, STUnitParser parser) {
        String rek = genId(gid, id, spe, parser);
        return rek;
    }
    /**
     * Joins the parts with dots, so gid "g1", id "7", unit index 0, reparser size 2 and spe
     * "region" give "g1.7.0.2.region". Region entries are keyed this way per unit and reparse
     * pass.
     */
    public static String genId(String gid, String id, String spe, STUnitParser parser) {
        String rek = gid + "." + id + "." + parser.getUnitidx() + "." + parser.getReparsersize() + "." + spe;
        return rek;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String[] getKeys() {
        return keys;
    }

    public void setKeys(String[] keys) {
        this.keys = keys;

    }

    public Map<String, String> getFmms() {
        return fmms;
    }

    public void setFmms(Map<String, String> fmms) {
        this.fmms = fmms;
    }

    public Map<String, Integer> getReplays() {
        return replays;
    }

    public void setReplays(Map<String, Integer> replays) {
        this.replays = replays;
    }

    public List<String[]> getAfterProcess() {
        return afterProcess;
    }

    public void setAfterProcess(List<String[]> afterProcess) {
        this.afterProcess = afterProcess;
    }

    public boolean isAlone() {
        return alone;
    }

    public void setAlone(boolean alone) {
        this.alone = alone;
    }

    public String[] getInws() {
        return inws;
    }

    public void setInws(String[] inws) {
        this.inws = inws;
    }

    public String[] getExws() {
        return exws;
    }

    public void setExws(String[] exws) {
        this.exws = exws;
    }

    public Map<String, Object> getExtendData() {
        return extendData;
    }

    @SuppressWarnings("unchecked")
    public <T> T getExtendData(String key) {
        return extendData == null ? null : (T) extendData.get(key);
    }

    public void setExtendData(Map<String, Object> extendData) {
        this.extendData = extendData;
    }


    /**
     * Creates the map first through syncNewExtendData when none exists, so the put always has a
     * target.
     */
    public void putExtendData(String key, Object value) {
        if (extendData == null) {
            syncNewExtendData();
        }
        extendData.put(key, value);
    }

    /**
     * Synchronized so that concurrent first writers end up with one shared map, since the null
     * check and the assignment happen under the same lock.
     */
    public synchronized Map<String, Object> syncNewExtendData() {
        if (extendData == null) {
            Map<String, Object> temp = new HashMap<String, Object>();
            extendData = temp;
        }
        return extendData;
    }

    /**
     * The result is cached per rule, locale, group location, previous-match location, nearby limit
     * and previous key location. A repeat call with the same parser state therefore returns the
     * stored map, or a stored null, without matching again. If the word lists reject the text,
     * null is returned and nothing is cached.
     */
    public Map<String, Object> parse(String content, STUnitParser parser, boolean aloneOnly, Map<String, Object> parentScope) {
        String mkey = "match." + gid + "." + id + "." + parser.getLocale() + "." + parser.getGrouplocation() + "." + parser.getPrematchlocation() + "." + parser.getNearby() + "." + parser.getPrestpkeylocation();
        Map<String, Object> map;
        // containsKey rather than a null check, because misses are cached too: the finally block
        // stores a null result under the same key.
        if (parser.cacheResultMap.containsKey(mkey)) {
            map = parser.cacheResultMap.get(mkey);
        } else {
            if (!accept(content, parser)) {
                map = null;
            } else {
                    Map<String, Object> resultMap = null;

                    try {
                        Map<String, Object> scope_result;
                        // A parent scope shifts this rule's scope by the parent's begin offset,
                        // which then flows into the group location.
                        if (parentScope != null) {
                            scope_result = getScopeMsg(id, scope, content, parser, aloneOnly, ((Integer) parentScope.get("begin")).intValue());
                        } else {
                            scope_result = getScopeMsg(id, scope, content, parser, aloneOnly, 0);
                        }
                        // No scope match means this rule cannot apply; the finally block still
                        // caches the null.
                        if (scope_result == null || !scope_result.containsKey("text")) {
                            map = null;
                        } else {
                            String s = (String) scope_result.get("text");
                            String patternString = getRgx();
                            // The pattern text is derived from bs only once, and the result
                            // replaces it in rgx. The time spent is recorded under the "dc"
                            // benchmark.
                            if (patternString == null) {
                                Benchmark.reset("dc");
                                try {
                                    patternString = Ex.ds(getBs());
                                    setRgx(patternString);
                                    setBs(null);
                                } finally {
                                    Benchmark.tick("dc");
                                }
                            }
                            if (patternString == null) {
                                return null;
                            }
                            // patternParse is given only the scoped text, so all offsets it
                            // records are relative to that text plus the parser's locale.
                            resultMap = patternParse(patternString, s, parser, aloneOnly);

                            // An empty result map counts as no match, so callers only ever see
                            // null or a non-empty map.
                            if (resultMap != null && resultMap.isEmpty()) {
                                resultMap = null;
                            }

                            if (resultMap != null) {
                                // The region key uses this rule's gid and id, which are the same
                                // values baseParse used when it created the region for this match.
                                String rek = genId("region", parser);
                                Map<String, Object> region = parser.cacheResultMap.get(rek);
                                if (region != null) {
                                    resultMap.put("region.first", region.get("first"));
                                    resultMap.put("region.start", region.get("start"));
                                    resultMap.put("region.end", region.get("end"));
                                }
                                resultMap.put("stmatch.id", id);
                                resultMap.put("stmatch.gid", gid);
                                // Copies of the primary and secondary item lists are attached, so
                                // later edits to the region's lists do not change this result.
                                List<String[]> resultCache = (List<String[]>) region.get("item");
                                List<String[]> secCache = (List<String[]>) region.get("item.sec");
                                List<String[]> allResult = new ArrayList<String[]>(resultCache);
                                resultMap.put("STM.ITEMS", allResult);
                                if (secCache != null) {
                                    List<String[]> secResult = new ArrayList<String[]>(secCache);
                                    resultMap.put("STM.ITEMS.SEC", secResult);
                                }

                                // Stores the scope result for this rule once it has produced a
                                // result.
                                String scope_k = "scope." + gid + "." + id;
                                parser.cacheResultMap.put(scope_k, scope_result);
                                // HAS_CRF_KEY is true only when the pattern contained entity
                                // placeholders, so any other state marks the result as found
                                // without them.
                                Boolean hascrf = (Boolean) getExtendData("HAS_CRF_KEY");
                                if (hascrf == null || !hascrf) {
                                    resultMap.put("region.nocrfkey", true);
                                }

                            }
                        }
                    } finally {
                        // Runs on every path after the rejection check, including the early return
                        // and exceptions, so a failed attempt is remembered for this parser state.
                        parser.cacheResultMap.put(mkey, resultMap);
                    }
            return resultMap;
        }
        }
        return map;
    }

    /**
     * Placeholders are filled first, with this rule passed in so HAS_CRF_KEY is recorded, and then
     * SmsParser.preRgx expands the pattern. The order of the later steps matters: exclude steps in
     * process can reject the whole result before fmms and replays run.
     */
    private Map<String, Object> patternParse(String patternString, String content, STUnitParser parser, boolean aloneOnly) {
        String s = preRgx(content, validReplaceVal(content, patternString, parser.oriResult, parser.cacheResultMap, false, parser, this), parser);
        Map<String, Object> resultMap;
        // The actions map is built from afterProcess so baseParse can sub-parse array-sep and
        // sec-catch fields while it matches.
        Map<String, String[]> actions = getArraysepAndSeccatch();

        resultMap = baseParse(s, keys, content, gid, id, parser, aloneOnly, actions);
        if (resultMap == null || resultMap.isEmpty()) {
            resultMap = null;
        } else {

            if (afterProcess != null && !afterProcess.isEmpty()) {
                resultMap = process(resultMap, content, parser);
            }

            if (resultMap == null) {
                resultMap = null;
            } else {
                if (fmms != null) {
                    valueMap(fmms, resultMap);
                }
                if (replays != null) {
                    // Each "a~b" key is split in two, so a key without "~" would fail at kt[1].
                    for (Map.Entry<String, Integer> ent : replays.entrySet()) {
                        String[] kt = PAT_RSP.split(ent.getKey());
                        SmsParser.toReplays(resultMap, "", ent.getValue().intValue(), kt[0], kt[1]);
                    }
                }
            }
        }

        return resultMap;
    }

    /**
     * For each target-to-source entry, the count s is the number of source elements left after
     * dropping trailing literal "NULL" strings. For example, a source with elements [x, y, "NULL"]
     * gives s = 2. A target string with elements [a, ~prev~, c] first resolves to [a, a, c] and is
     * then cut to a, spilt, a, spilt, ParseUtilCommon.NULL.
     */
    public static void valueMap(Map<String, String> fromMap, Map<String, Object> resultMap) {
        if (fromMap != null) {
            for (Map.Entry<String, String> entry : fromMap.entrySet()) {
                int s = 0;
                Object fromObj = resultMap.get(entry.getValue());
                Object valObj = resultMap.get(entry.getKey());
                // A missing source leaves s at 0, which sends the target to the branch that only
                // blanks its markers.
                if (fromObj != null) {
                    String[] ss = null;
                    Object o = null;
                    if (fromObj instanceof String) {
                        String fromValue = (String) fromObj;
                        ss = ParseUtilCommon.ARR_SPLIT.split(fromValue);
                        o = ss;
                    } else if (fromObj instanceof String[]) {
                        ss = (String[]) fromObj;
                        o = ss;
                    }
                    s = ss.length;
                    while (s > 0 && "NULL".equals(ss[s - 1])) {
                        s--;
                    }
                }

                String[] valueArr = null;
                String[] ss = null;
                Object o = null;
                boolean isArr = false;

                if (valObj != null) {
                    if (valObj instanceof String) {
                        String value = (String) valObj;
                        valueArr = ParseUtilCommon.ARR_SPLIT.split(value);
                    } else if (valObj instanceof String[]) {
                        // For an array value, ss is a fresh array of the same length that will
                        // replace the value in the map. Slots at or beyond s are never written
                        // there, so they stay null.
                        valueArr = (String[]) valObj;
                        valueArr = (String[]) valueArr;
                        isArr = true;
                        ss = new String[valueArr.length];
                        o = ss;
                    }
                }
                if (valueArr != null && s > 0) {
                    StringBuilder result = new StringBuilder();

                    int type = 0;
                    // Only one direction is resolved per value. For an array the first marker
                    // found decides, while for a string ~prev~ wins whenever it occurs anywhere.
                    if (isArr) {
                        for (int i = 0; i < valueArr.length; i++) {
                            if ("~prev~".equals(valueArr[i])) {
                                type = -1;
                                break;
                            } else if ("~next~".equals(valueArr[i])) {
                                type = 1;
                                break;
                            }
                        }

                    } else {
                        String value = (String) valObj;

                        if (value.indexOf("~prev~") != -1) {
                            type = -1;
                        } else if (value.indexOf("~next~") != -1) {
                            type = 1;
                        }
                    }
                    if (type == -1) {
                        // Scans forwards so chains resolve: [a, ~prev~, ~prev~] becomes [a, a, a].
                        // A ~prev~ at index 0 has nothing before it and becomes
                        // ParseUtilCommon.NULL.
                        for (int i = 0; i < valueArr.length; i++) {
                            if ("~prev~".equals(valueArr[i])) {
                                if (i == 0) {
                                    valueArr[i] = ParseUtilCommon.NULL;
                                } else {
                                    valueArr[i] = valueArr[i - 1];
                                }
                            }
                        }
                    } else if (type == 1) {
                        // Scans backwards for the same chaining in reverse: [~next~, ~next~, b]
                        // becomes [b, b, b]. A trailing ~next~ becomes ParseUtilCommon.NULL.
                        for (int i = valueArr.length - 1; i >= 0; i--) {
                            if ("~next~".equals(valueArr[i])) {
                                if (i == valueArr.length - 1) {
                                    valueArr[i] = ParseUtilCommon.NULL;
                                } else {
                                    valueArr[i] = valueArr[i + 1];
                                }
                            }
                        }
                    }

                    // Every element except the last is copied or appended here, and each is
                    // followed by the spilt separator. For strings, positions from s onwards are
                    // padded with ParseUtilCommon.NULL, so the element count is kept while values
                    // beyond the source's length are blanked.
                    for (int i = 0; i < valueArr.length - 1; i++) {
                        if (i < s) {
                            if (isArr) {
                                ss[i] = valueArr[i];
                            } else {
                                result.append(valueArr[i]);
                            }
                        } else {
                            if (!isArr) {
                                result.append(ParseUtilCommon.NULL);
                            }
                        }
                        result.append(ParseUtilCommon.spilt);
                    }
                    // The last element is handled apart so that no trailing separator is added; it
                    // is kept only when its index is below s.
                    if (valueArr.length - 1 < s) {
                        if (isArr) {
                            ss[valueArr.length - 1] = valueArr[valueArr.length - 1];
                        } else {
                            result.append(valueArr[valueArr.length - 1]);
                        }
                    } else {
                        if (!isArr) {
                            result.append(ParseUtilCommon.NULL);
                        }
                    }
                    Object key = entry.getKey();
                    if (!isArr) {
                        o = result.toString();
                    }
                    ((Map) resultMap).put(key, o);
                } else if (valueArr != null) {
                    if (isArr) {
                        for (int i = 0; i < valueArr.length; i++) {
                            valueArr[i] = valueArr[i].replaceAll("~prev~|~next~|<EMPTY>", ParseUtilCommon.NULL);
                        }
                    } else {
                        String value = (String) valObj;
                        String resultStr = value.replaceAll("~prev~|~next~|<EMPTY>", ParseUtilCommon.NULL);
                        resultMap.put(entry.getKey(), resultStr);
                    }

                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> process(Map<String, Object> resultMap, String content, STUnitParser parser) {
        return process(resultMap, content, parser, null, null);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> process(Map<String, Object> resultMap, String content, STUnitParser parser, String orgKey, String oriType) {
        String pat = null;

        String[] karr = toKeyArrs(resultMap.keySet());
        for (String key : karr) {
            for (String[] processor : afterProcess) {
                if (key.equals(processor[0])) {
                    for (int pi = 1; pi < processor.length; pi++) {
                        String[] mat = PAT_COLON.split(processor[pi], 2);
                        final String protype = mat[0];

                        if (!key.equals(orgKey) || !protype.equals(oriType)) {

                            if (mat.length > 1) {
                                pat = mat[1];
                            }

                            String tempValue = (String) resultMap.get(key);
                            if (tempValue != null) {
                                // A value matching STUnitParser.PAT_NULL skips just this step, and
                                // the next steps still see the same value.
                                java.util.regex.Matcher matcher = STUnitParser.PAT_NULL.matcher(tempValue);
                                if (matcher.matches()) {
                                    continue;
                                }
                            }
                            // An exclude step rejects the whole match: when its pattern is found
                            // in the value, the map is cleared and null is returned, and
                            // patternParse then reports no result.
                            if ("exclude".equals(protype)) {
                                Pattern pattern = Pattern.compile(pat);
                                Matcher matcher = pattern.matcher(tempValue);
                                if (matcher.find()) {
                                    resultMap.clear();
                                    resultMap = null;
                                    return resultMap;
                                }
                            } else if ("array-sep".equals(protype)) {
                            } else if ("sec-catch".equals(protype)) {
                            } else if ("append".equals(protype)) {
                                // pat is a ";"-separated list of suffixes that line up with the
                                // value's elements. With pat "kg;g", elements [10, 20] become
                                // [10kg, 20g], an element already ending with its suffix is left
                                // alone, and a ParseUtilCommon.NULL suffix skips that position.
                                if (!U.isNull(tempValue)) {
                                    String[] res = pat.split(";");
                                    String[] arrVal = ParseUtilCommon.ARR_SPLIT.split(tempValue);
                                    int len = arrVal.length;
                                    int aplen = res.length;

                                    StringBuffer sb = new StringBuffer();
                                    String preres = null;
                                    for (int i = 0; i < len; i++) {
                                        if (i < aplen && !ParseUtilCommon.NULL.equals(res[i]) && !arrVal[i].endsWith(res[i])) {
                                            preres = res[i];
                                            arrVal[i] = arrVal[i] + preres;
                                        } else if (preres != null && "array-sep".equals(oriType)) {
                                            arrVal[i] = arrVal[i] + preres;
                                        }

                                        if (i == 0) {
                                            sb.append(arrVal[i]);
                                        } else {
                                            sb.append(ParseUtilCommon.spilt + arrVal[i]);
                                        }
                                    }
                                    resultMap.put(key, sb.toString());
                                }
                            } else if ("train_seat".equals(protype)) {
                            } else if ("airplane".equals(protype)) {
                                // These four fields are left unchanged by the airplane step.
                                if (key.equals("from_place_arr_complex") || key.equals("to_place_arr_complex") || key.equals("transfer_place_arr") || key.equals("pause_place_arr")) {
                                    continue;
                                }
                                String airplane = (String) resultMap.get(key);
                                // String.split treats spilt as a regular expression. Each element
                                // is passed to ParseAirport.parseAirPlace along with the full
                                // text, and the results are joined back with spilt.
                                String[] airplane_split = airplane.split(ParseUtilCommon.spilt);
                                String airvalue = null;
                                for (String airp : airplane_split) {
                                    tempValue = ParseAirport.parseAirPlace(airp, content);
                                    if (airvalue != null) {
                                        airvalue = airvalue + ParseUtilCommon.spilt + tempValue;
                                    } else {
                                        airvalue = tempValue;
                                    }
                                }
                                resultMap.put(key, airvalue);
                            } else if ("format".equals(protype)) {
                                ParseUtilCommon.format(resultMap, tempValue, key, pat, "");
                            }
                        }
                    }
                }
            }
        }
        return resultMap;
    }

    /**
     * Built on first call and kept in the actions field, so later edits to afterProcess do not
     * reach it. When afterProcess is null or empty it returns null without caching, and the check
     * is repeated on each call.
     */
    private Map<String, String[]> getArraysepAndSeccatch() {
        Map<String, String[]> actions;
        if (this.actions != null) {
            actions = this.actions;
        } else {
            String protype;
            Map<String, String[]> action = new HashMap<String, String[]>();
            if (afterProcess != null && afterProcess.size() != 0) {
                for (String[] processor : afterProcess) {
                    String key = processor[0];
                    String pat = null;
                    for (int pi = 1; pi < processor.length; pi++) {
                        String[] mat = PAT_COLON.split(processor[pi], 2);
                        protype = mat[0];

                        if (mat.length > 1) {
                            pat = mat[1];
                        }

                        if ("array-sep".equals(protype) || "sec-catch".equals(protype)) {
                            // The step pattern must hold "```" between the comma-joined sub-field
                            // names and the sub-pattern. For example,
                            // "array-sep:amount,unit```(\\d+)(\\w+)" on field price stores
                            // "price#array-sep" mapped to {"amount,unit", "(\\d+)(\\w+)"}.
                            String[] ts = pat.split("```", 2);
                            String keys = ts[0];
                            String regex = ts[1];
                            String[] process = {keys,regex};
                            action.put(key+"#"+protype, process);
                        }
                    }
                }
                this.actions = action;
                actions = this.actions;
            } else {
                actions = null;
            }
        }
        return actions;
    }

    /**
     * Runs a field's array-sep or sec-catch sub-pattern against the value just captured for it,
     * and array-sep is looked up first. Placeholders are filled with issec true, so quoteRegex
     * only quotes values without adding context. The sub-parse repeats over every match only for
     * array-sep. It runs with aloneOnly and secondary mode both true and merges into the current
     * result as topMap.
     */
    private static Map<String, Object> realTimeProcess(String content, String gid, String id,String key, String value ,Map<String, Object> oldresult,
                                                       STUnitParser parser, Map<String, String[]> action, boolean isArray) {
        String[] act = action.get(key+"#array-sep");
        if (act == null) {
            act = action.get(key+"#sec-catch");
        }
        String pat = act[1];
        String[] ts = act[0].split(",");
        pat = validReplaceVal(content, pat, parser.oriResult, parser.cacheResultMap, true, parser);
        pat = preRgx(content, pat, parser);
        Map<String, Object> tempMap = baseParse(pat, ts, value, gid, id, parser, isArray, true, oldresult, true, action);
        return tempMap;
    }

    /**
     * Gives a snapshot of the keys, so code looping over it can change the map without a
     * ConcurrentModificationException; a null set yields null.
     */
    public static String[] toKeyArrs(Set<String> keySet) {
        String[] arr;
        if (keySet == null) {
            arr = null;
        } else {
            arr = new String[keySet.size()];
            int i = 0;
            for (String key : keySet) {
                arr[i++] = key;
            }
        }
        return arr;
    }

    /**
     * The instance form always runs a single find and never repeats.
     */
    private Map<String, Object> baseParse(String patternString, String[] keys, String content, String gid, String id, STUnitParser parser, boolean aloneOnly, Map<String, String[]> actions) {
        return baseParse(patternString, keys, content, gid, id, parser, false, aloneOnly, actions);
    }

    public static Map<String, Object> baseParse(String patternString, String[] keys, String content, String gid, String id, STUnitParser parser, boolean repeat, boolean aloneOnly, Map<String, String[]> actions) {
        return baseParse(patternString, keys, content, gid, id, parser, repeat, aloneOnly, null, false, actions);
    }
    /*** 
     * default mkey is sid gid id 
     */
    public static Map<String, Object> baseParse(String patternString, String[] keys, String content, String gid, String id, STUnitParser parser, boolean repeat, boolean aloneOnly,
                                                Map<String, Object> topMap,
                                                boolean isces, Map<String, String[]> actions) {
        // Core matcher. It finds the first match at or after the required location, then maps each
        // capture group to its named field. Each captured span is recorded as an item of name,
        // value, absolute start and length in the shared region, and fields that repeat are
        // merged. With repeat set it keeps going over later matches. Finally it advances the
        // region end and the parser's previous-match location.
        Map<String, Object> resultMap = null;
        Pattern pattern;
        Benchmark.reset("stm.compile");
        try {
            // Compiled patterns are cached on the parser under the pattern length, gid, id and
            // hash code, so the same text for the same rule is compiled only once.
            String patkey = patternString.length() + gid + id + patternString.hashCode();
            pattern = parser.getPattern(patkey);
            if (pattern == null) {
                pattern = Pattern.compile(patternString);
                parser.putPattern(patkey, pattern);
            }
        } finally {
            Benchmark.tick("stm.compile");
        }

        // Caps each match at 500 ms. A find that takes at least that long is logged with its rule
        // key, but only in debug mode.
        long tl = 500;
        pattern.setTimeLimit(tl);

        Matcher matcher = pattern.matcher(content);

        String mk = parser.getSid() + "." + gid + "." + id;
        boolean finded = false;
         Benchmark.reset("stm.find");
         Benchmark.reset("stm.notfind");
        long st = System.currentTimeMillis();
        int location = 0;
        try {
            // The required start is the distance from the group start to the previous match end.
            // Secondary sub-parses do not apply the previous key location, while other calls raise
            // the required start to it. With previous match 30 and group location 20, a match must
            // start at offset 10 or later.
            if (!aloneOnly && parser.getPrematchlocation() > parser.getGrouplocation()) {
                location = parser.getPrematchlocation() - parser.getGrouplocation();
            }
            if (!isces) {
                if (location < parser.getPrestpkeylocation()) {
                    location = parser.getPrestpkeylocation();
                }
            }
            // Exactly one of the two benchmarks is kept: the one for the actual outcome is ticked
            // and the other is rolled back.
            finded = matcher.find();
        } finally {
            if (finded) {
                Benchmark.tick("stm.find");
                Benchmark.rollback("stm.notfind");

            } else {
                Benchmark.tick("stm.notfind");
                Benchmark.rollback("stm.find");
            }
        }

        long spt = System.currentTimeMillis() - st;
        if (spt >= tl && Env.debugable()) {
            mk = "stm.timeout." + mk + "." + spt + "ms.";
            Benchmark.reset(mk);
            Benchmark.tick(mk);
            ErrorLogManager.errorLog("match with:" + mk + " timeout:" + tl, new Throwable("timeout"));
        }

        ParseUtilCommon.log("baseParse mk:" + mk);
        ParseUtilCommon.log("baseParse patternString:" + patternString);
        ParseUtilCommon.log("baseParse location:" + location);
        ParseUtilCommon.log("baseParse content:" + content);
        ParseUtilCommon.log("baseParse finded:" + finded);
        if (finded) {
            ParseUtilCommon.log("baseParse ori group:" + matcher.group());
            int first = matcher.start();
            int start = -1;
            int end = 0;
            // start becomes the offset of the first group that took part, or -1 if none did; the
            // required location is checked against it.
            for (int i = 1; i <= matcher.groupCount(); i++) {
                start = matcher.start(i);
                if (start != -1) {
                    break;
                }
            }
            int findmaxsize = content.length();
            if (location > 0) {
                // Searches again from one past the previous match start until the first group
                // starts at or after the required location. The number of tries is bounded by the
                // text length, and if no later match exists the result is null.
                while (start < location) {
                    matcher.reset();
                    finded = matcher.find(first + 1);
                    if (--findmaxsize < 0) {
                        break;
                    }
                    if (finded) {
                        first = matcher.start();
                        for (int i = 1; i <= matcher.groupCount(); i++) {
                            start = matcher.start(i);
                            if (start != -1) {
                                break;
                            }
                        }
                    }
                    if (!finded) {
                        break;
                    }
                }
                if (!finded) {
                    ParseUtilCommon.log("baseParse location not match:" + location);
                    return resultMap;
                }
                // The nearby limit counts only characters outside PAT_ENG_NUM between the location
                // and the match. With location 10, match start 16, limit 3 and "ab 12:" in
                // between, the count is 2 for " :", so the match is kept.
                if (!aloneOnly) {
                    if (parser.getNearby() > -1) {
                        int disc = start - location;
                        if (disc > 0) {
                            String temp = content.substring(location, start);
                            Matcher m = PAT_ENG_NUM.matcher(temp);
                            temp = m.replaceAll("");
                            disc = temp.length();
                        }
                        if (disc > parser.getNearby()) {
                            ParseUtilCommon.log("baseParse location not nearby :" + parser.getNearby());
                            return resultMap;
                        }
                    }
                }
            }

            Map<String, Object> region;
            ParseUtilCommon.log("baseParse real group:" + matcher.group());
            // One region exists per rule, unit and reparse pass. Its first and start positions are
            // fixed when it is created and are shifted by the locale into whole-message offsets.
            String rek = genId(gid, id, "region", parser);

            region = (Map<String, Object>) parser.cacheResultMap.get(rek);
            int bigparseidx = 0;
            boolean newregion = false;
            if (region == null) {
                newregion = true;
                region = new HashMap<String, Object>();
                parser.cacheResultMap.put(rek, region);
                region.put("first", parser.getLocale() + first);
                region.put("start", parser.getLocale() + start);
            }
            resultMap = new LinkedHashMap<String, Object>();
            List<String[]> resultCache = new ArrayList<String[]>();
            String cahk = "item";
            // If primary items already exist, this call is a secondary pass, and its items go to
            // "item.sec". The offset base then becomes the recorded start of the primary item
            // whose value equals the text being parsed.
            if (region.containsKey(cahk)) {
                cahk = cahk + ".sec";
                if (region.containsKey(cahk)) {
                    resultCache = (List<String[]>) region.get(cahk);
                }
                List<String[]> bigresult = (List<String[]>) region.get("item");
                for (String[] bigitem : bigresult) {
                    if (content.equals(bigitem[1])) {
                        bigparseidx = Integer.parseInt(bigitem[2]);
                        break;
                    }
                }
            }
            region.put(cahk, resultCache);
            do {
                for (int i = 1; i <= matcher.groupCount(); i++) {
                    int mend = matcher.end(i);
                    if (mend != -1) {
                        end = mend;
                    }
                    // The group-name markers are removed in order. For example, "*name:unknown"
                    // gives key "name" with default "unknown". "city!#-#" ends with "#", which
                    // turns on concatenation, takes "-" as the separator after the last inner "#",
                    // and then "!" turns on prefix removal. "^" puts new values before old ones,
                    // and "$" sets position 1.
                    String key = keys[i - 1];
                    boolean concatto = false;
                    boolean nonredundant = false;
                    int position = -1;
                    String defaultValue = null;
                    String splitStr = "";
                    if (key.startsWith("*")) {
                        key = key.substring(1);
                    }
                    int index = key.indexOf(":");
                    if (index != -1) {
                        defaultValue = key.substring(index + 1, key.length());
                        key = key.substring(0, index);
                    }
                    if (key.endsWith("#")) {
                        key = key.substring(0, key.length() - 1);
                        concatto = true;
                        index = key.lastIndexOf("#");
                        if (index > 0) {
                            splitStr = key.substring(index + 1);
                            key = key.substring(0, index);
                        }
                        if (key.endsWith("!")) {
                            key = key.substring(0, key.length() - 1);
                            nonredundant = true;
                        }
                        if (key.endsWith("^")) {
                            key = key.substring(0, key.length() - 1);
                            position = 0;
                        }
                        if (key.endsWith("$")) {
                            key = key.substring(0, key.length() - 1);
                            position = 1;
                        }
                    }
                    // Any field whose name ends with this suffix is stored under the single key
                    // "ad_content_arr", so such fields are merged together.
                    if (key.endsWith("ad_content_arr")) {
                        key = "ad_content_arr";
                    }

                    String groupResult = matcher.group(i);
                    int len = 0;
                    int from = 0;
                    if (groupResult != null) {
                        int reslen = groupResult.length();

                        // Trailing whitespace is cut from the value, and both end and the recorded
                        // length shrink by the same amount so the offsets stay matched to the
                        // trimmed text.
                        groupResult = PAT_SPACE_TAIL.matcher(groupResult).replaceAll("");
                        int trimsz = reslen - groupResult.length();
                        end = end - trimsz;

                        from = matcher.start(i);
                        int last = matcher.end(i) - trimsz;
                        groupResult = dealSpecial(content, groupResult, from, last);
                        // The length comes from the match offsets, so a bracket that dealSpecial
                        // added just outside the match is not counted.
                        len = last - from;

                        if (bigparseidx != 0) {
                            from = from + bigparseidx;
                        } else {
                            from = from + parser.getLocale();
                        }
                        
                        String[] rc_str = new String[4];
            			rc_str[0] = key;
            			rc_str[1] = groupResult;
            			rc_str[2] = String.valueOf(from);
            			rc_str[3]= String.valueOf(len);
            			resultCache.add(rc_str);
                    }

                    // 处理空值
                    if (U.isNull(groupResult)) {
                        if (defaultValue != null) {
                            if ("".equals(defaultValue.trim())) {
                                groupResult = "<EMPTY>";
                            } else {
                                groupResult = defaultValue.trim();
                            }
                        } else {
                            groupResult = ParseUtilCommon.NULL;
                        }
                    } else if (!isces) {
                        if (ParseUtilCommon.NULL.equals(groupResult)) {
                            groupResult = "'~NBSP_'";
                        }
                    }
                    String res = (String) resultMap.get(key);
                    
                    // In a sub-parse, a filled value for the same key in the parent result is
                    // pulled in and removed from the parent. It is taken over directly when this
                    // map has no real value yet, and merged with concatTo otherwise.
                    if (topMap != null) {
                        if (!ParseUtilCommon.NULL.equals(groupResult)) {
                            String old = (String) topMap.get(key);
                            if (old != null && !ParseUtilCommon.NULL.equals(old)) {
                                if (res == null ||ParseUtilCommon.NULL.equals(res)) {
                                    res = old;
                                    topMap.remove(key);
                                } else {
                                res = concatTo(old, res, concatto, splitStr, position, nonredundant, key, content, region, isces);
                                // When concatenating, the previous item must end no more than 2
                                // characters before the new one. For example, a previous item at
                                // 10 with length 4 allows a start up to 16. In that case the new
                                // item is dropped, and the first item with this key takes the
                                // merged value and length 4 plus the new length.
                                if (concatto && resultCache.size() > 1) {
                                	String[] ss = resultCache.get(resultCache.size() - 2);
                                	int of = Integer.parseInt(ss[2]);
                                	int ol = Integer.parseInt(ss[3]);
                                    if (of + ol + 2 >= from) {
                                    	resultCache.remove(resultCache.size() - 1);
                                    	if (!resultCache.isEmpty()) {
                                    		for (String[] cs : resultCache) {
                                        		if (key.equals(cs[0])) {
                                        			cs[1] = res;
                                        			cs[3] = String.valueOf(ol + len);
                                        			break;
                                        		}
                                    		}
                                    	}
                                    }
                                }
                                }
                            }
                        }
                    }

                    // A second capture for a key that is already filled is merged with the earlier
                    // value. A null capture for a filled key leaves the earlier value untouched.
                    if (res != null) {
                        if (!ParseUtilCommon.NULL.equals(groupResult)) {
                            res = concatTo(res, groupResult, concatto, splitStr, position, nonredundant, key, content, region, isces);
                            if (concatto && resultCache.size() > 1) {
                            	String[] ss = resultCache.get(resultCache.size() - 2);
                            	int of = Integer.parseInt(ss[2]);
                            	int ol = Integer.parseInt(ss[3]);
                                if (of + ol + 2 >= from) {
                                	resultCache.remove(resultCache.size() - 1);
                                	if (!resultCache.isEmpty()) {
                                		for (String[] cs : resultCache) {
                                    		if (key.equals(cs[0])) {
                                    			cs[1] = res;
                                    			cs[3] = String.valueOf(ol + len);
                                    			break;
                                    		}
                                		}
                                	}
                                }
                            }
                            resultMap.put(key, res);
                        }
                    } else {
                        resultMap.put(key, groupResult);
                    }

                    boolean isArray = actions == null ? false :actions.containsKey(key+"#array-sep");
                    boolean isSecCatch = actions == null ? false :actions.containsKey(key + "#sec-catch");
                    // The field is replaced by the sub-fields from its sub-pattern, and its own
                    // items are dropped from the region. Sub-fields never overwrite existing keys
                    // and are skipped when their value is ParseUtilCommon.NULL.
                    if (isArray || isSecCatch) {
                        Map<String, Object> actionmap = realTimeProcess(content, gid, id, key, groupResult, resultMap, parser, actions, isArray);
                        resultMap.remove(key);
                        
                        Iterator<String[]> it = resultCache.iterator();
                        while(it.hasNext()){
                        	if(it.next()[0].equals(key)) {
                        		it.remove();
                        	}
                        }
                        
                        if (actionmap != null) {
                            for (String actkey : actionmap.keySet()) {
                                String secvalue = (String) actionmap.get(actkey);
                                if (!resultMap.containsKey(actkey)) {
                                    if (!ParseUtilCommon.NULL.equals(secvalue)) {
                                        resultMap.put(actkey, secvalue);
                                    }
                                }
                            }
                        } else {
                            // A sec-catch sub-pattern that does not match rejects the whole match
                            // and removes the region if this call created it. An array-sep field
                            // that does not match is just dropped.
                            if (!isArray) {
                                if (newregion) {
                                    parser.cacheResultMap.remove(rek);
                                }
                                resultMap = null;
                                return null;
                            }

                        }
                    }

                }
            } while (repeat && matcher.find());

            // Secondary passes never move the region end. Other passes only extend it, using
            // whole-message offsets.
            if (region != null) {
                Integer pre = (Integer) region.get("end");
                if (!isces) {
                    if (pre == null || pre.intValue() < parser.getLocale() + end) {
                        region.put("end", parser.getLocale() + end);
                    }
                }
            }
            // The previous-match location moves forward past this match, so the next rule in the
            // group has to match after it, unless aloneOnly is set.
            if (!aloneOnly) {
                if (parser.getPrematchlocation() < parser.getLocale() + end) {
                    parser.setPrematchlocation(parser.getLocale() + end);
                }
            }
        }
        return resultMap;
    }

    /**
     * With position 0 the new value goes first. Prefix removal then drops the old value from the
     * front of the new one. For example, "Beijing" and "Beijing West" with a "-" separator give
     * "Beijing- West". ParseUtilCommon.NULL sides are treated as empty, and a result matching
     * PAT_NULLS becomes ParseUtilCommon.NULL. Without concatenation the two values are joined with
     * spilt.
     */
    private static String concatTo(String res, String groupResult, boolean concatto, String splitStr, int position, boolean nonredundant, String key, String content, Map<String, Object> region, boolean issecmatch) {

        if (position == 0) {
            String temp = res;
            res = groupResult;
            groupResult = temp;
        }
        if (nonredundant && groupResult.startsWith(res)) {
            groupResult = groupResult.substring(res.length());
        }
        if (concatto) {
            String s = ParseUtilCommon.NULL.equalsIgnoreCase(groupResult) ? "" : groupResult;
            res = (ParseUtilCommon.NULL.equalsIgnoreCase(res) ? "" : (res + splitStr)) + s;
            Matcher m = ParseUtilCommon.PAT_NULLS.matcher(res);
            boolean f = m.matches();
            if (f) {
                res = ParseUtilCommon.NULL;
            }
        } else {
            res = res + ParseUtilCommon.spilt + groupResult;
        }
        return res;
    }

    /**
     * Looks at the last primary item named key and the last one whose value equals content. It
     * returns false only when both exist and the content item starts earlier, for example at 5
     * against 12. Otherwise it returns true.
     */
    public static boolean checkLoc(String key, String content, Map<String, Object> region) {
        String[] olditem = null;
        String[] newitem = null;
        final List<String[]> resultCache = (List<String[]>) region.get("item");
        for (final String[] res : resultCache) {
            if (key.equals(res[0])) {
                olditem = res;
            }
            if (content.equals(res[1])) {
                newitem = res;
            }

        }
        if (olditem != null && newitem != null) {
            int oidx = Integer.parseInt(olditem[2]);
            int nidx = Integer.parseInt(newitem[2]);
            if (nidx < oidx) {
                return false;
            }
        }
        return true;
    }

    public static Map<String, Object> getScopeMsg(String id, String scope, String content, STUnitParser parser) {
        return getScopeMsg(id, scope, content, parser, true);
    }

    public static Map<String, Object> getScopeMsg(String id, String scope, String content, STUnitParser parser, boolean aloneOnly) {
        return getScopeMsg(id, scope, content, parser, aloneOnly, 0);
    }

    /**
     * Without a scope, the whole text is used from the given begin. Otherwise group 1 of the scope
     * pattern gives the text, and the locale becomes that group's start within the content without
     * adding begin. The group location becomes start plus begin, but is updated only when
     * aloneOnly is false. A scope that does not match returns null.
     */
    public static Map<String, Object> getScopeMsg(String id, String scope, String content, STUnitParser parser, boolean aloneOnly, int begin) {
        Map<String, Object> result = new HashMap<String, Object>();

        if (scope == null) {
            result.put("text", content);
            result.put("begin", begin + 0);
            result.put("len", content.length());
            if (!aloneOnly) {
                parser.setGrouplocation(begin);
            }
        } else {
            String mk = "scope." + parser.getSid() + "." + id;
            String patternString = scope;

            patternString = validReplaceVal(content, patternString, parser.oriResult, parser.cacheResultMap,false, parser);
            patternString = preRgx(content, patternString, parser);

            // The scope pattern is compiled fresh on every call, because the substituted
            // placeholders can make it differ between messages.
            Pattern pattern= Pattern.compile(patternString);
            Matcher matcher = pattern.matcher(content);
            boolean finded = matcher.find();
            ParseUtilCommon.log("getScopeMsg mk:" + mk);
            ParseUtilCommon.log("getScopeMsg patternString:" + patternString);
            ParseUtilCommon.log("getScopeMsg finded:" + finded);
            if (finded) {
                String s = matcher.group(1);
                int start = matcher.start(1);
                int end = matcher.end(1);
                result.put("text", s);
                result.put("begin", start + begin);
                result.put("len", end - start);
                parser.setLocale(start);
                if (!aloneOnly) {
                    parser.setGrouplocation(start + begin);
                }
                ParseUtilCommon.log("getScopeMsg start:" + start);
            } else {
                result = null;
            }
        }
        return result;
    }

    public static String preRgx(String content, String patternString, STUnitParser parser) {
        return SmsParser.preRgx(content, patternString, parser.v, parser.citys);
    }
    public static String validReplaceVal(String content, String pattern, Map<String, Object> oriResult, Map<String, Map<String, Object>> cacheResultMap, boolean issec, STUnitParser parser) {
        return validReplaceVal(content, pattern, oriResult, cacheResultMap, issec, parser, null);
    }
    /**
     * Fills placeholders in two passes. Entity placeholders are filled from the NERS list in
     * oriResult, keeping only entries that pass their thresholds. Placeholders of the form
     * "`#key`" are filled from cached "result." entries. Each value becomes a regex through
     * quoteRegex. Several values are joined with "|" and wrapped in a non-capturing group, and a
     * placeholder with no value is left as text.
     */
    public static String validReplaceVal(String content, String pattern, Map<String, Object> oriResult, Map<String, Map<String, Object>> cacheResultMap, boolean issec, STUnitParser parser, STMatch stmatch) {
        if (oriResult.containsKey("CRF_NERS")) {
            @SuppressWarnings("unchecked")
            List<Object[]> crfbeans = createCrfBeans(pattern);
            if (crfbeans != null) {
                // HAS_CRF_KEY is set to true whenever entity placeholders exist. It is set to
                // false only when extendData already exists and has no entry for it.
                if (stmatch != null) {
                    stmatch.putExtendData("HAS_CRF_KEY", true);
                }
                Map<String, Object> ners = (Map<String, Object>) oriResult.get("CRF_NERS");
                @SuppressWarnings("unchecked")
                List<List<Object>> list = (List<List<Object>>) ners.get("NERS");
                Map<String, StringBuilder> mcks = new HashMap<String, StringBuilder>();
                for (Object[] cb : crfbeans) {
                    String ck = (String) cb[0];
                    for (List<Object> ner : list) {

                        String nk = (String) ner.get(0);

                        if (ck.equals(nk)) {
                            if (!valid(cb, ner)) {
                                continue;
                            }

                            StringBuilder sb = mcks.get(ck);
                            // An entity entry is read as name, value, start and length at indexes
                            // 0 to 3, and then scores at 4 to 7.
                            String nv = quoteRegex((String) ner.get(1), ((Integer) ner.get(2)).intValue(), ((Integer) ner.get(3)).intValue(), content, issec, parser);
                            if (sb == null) {
                                sb = new StringBuilder();
                                mcks.put(ck, sb);
                            } else {
                                sb.append("|");
                            }
                            sb.append(nv);

                        }
                    }
                }
                if (mcks.size() > 0) {
                    Matcher m = PAT_CRF_KV.matcher(pattern);
                    if (m.find()) {
                        StringBuffer sbf = new StringBuffer();
                        do {
                            String key = m.group(1);
                            StringBuilder sb = mcks.get(key);
                            if (sb != null) {
                                if (sb.indexOf("|") > -1) {
                                    sb.insert(0, "(?:");
                                    sb.append(")");
                                }
                                // quoteReplacement keeps backslashes and dollar signs in the built
                                // alternatives from being read as group references by
                                // appendReplacement.
                                String v = Matcher.quoteReplacement(sb.toString());
                                m.appendReplacement(sbf, v);
                            }
                        } while (m.find());
                        m.appendTail(sbf);
                        pattern = sbf.toString();
                    }
                }
            } else if (stmatch != null) {
                if (stmatch.extendData != null && !stmatch.extendData.containsKey("HAS_CRF_KEY")) {
                    stmatch.putExtendData("HAS_CRF_KEY", false);
                }
            }
        }

        if (cacheResultMap != null && !cacheResultMap.isEmpty()) {
            List<String> keys = createCatchedKeys(pattern);
            if (keys != null) {
                Map<String, StringBuilder> mcks = new HashMap<String, StringBuilder>();
                for (String ck : keys) {
                    for (Map.Entry<String, Map<String, Object>> cached : cacheResultMap.entrySet()) {
                        // Both the primary and the secondary item lists of each matching cache
                        // entry are searched, so a value caught in either pass can fill the
                        // placeholder.
                        if (cached.getKey().startsWith("result.")) {
                            Map<String, Object> ner = cached.getValue();
                            List<String[]> items = (List<String[]>) ner.get("STM.ITEMS");
                            List<String[]> itemssec = (List<String[]>) ner.get("STM.ITEMS.SEC");
                            List<String[]> allitem = new ArrayList<String[]>(items);
                            if (itemssec != null) {
                                allitem.addAll(itemssec);
                            }
                            for (String[] nks : allitem) {
                                String nk = nks[0];
                                if (ck.equals(nk)) {
                                    StringBuilder sb = mcks.get(ck);
                                    String nv = quoteRegex(nks[1], Integer.parseInt(nks[2]), Integer.parseInt(nks[3]), content, issec, parser);
                                    if (sb == null) {
                                        sb = new StringBuilder();
                                        mcks.put(ck, sb);
                                    } else {
                                        sb.append("|");
                                    }
                                    sb.append(nv);

                                }
                            }
                        }
                    }
                }
                if (mcks.size() > 0) {
                    Matcher m = PAT_CATCH_KV.matcher(pattern);
                    if (m.find()) {
                        StringBuffer sbf = new StringBuffer();
                        do {
                            String key = m.group(1);
                            StringBuilder sb = mcks.get(key);
                            if (sb != null) {
                                if (sb.indexOf("|") > -1) {
                                    sb.insert(0, "(?:");
                                    sb.append(")");
                                }
                                String v = Matcher.quoteReplacement(sb.toString());
                                m.appendReplacement(sbf, v);
                            }
                        } while (m.find());
                        m.appendTail(sbf);
                        pattern = sbf.toString();
                    }
                }
            }
        }

        return pattern;
    }

    /**
     * Any excluded alternative found in the text rejects it at once. After that, every include
     * entry needs at least one of its alternatives; with inws {"refund|return", "order"}, "return
     * the order" passes and "refund now" fails. With no include list, any text that passes the
     * exclusions is accepted.
     */
    private boolean accept(String content, STUnitParser parser) {
        if (exws != null && exws.length != 0) {
            for (String s : exws) {
                String[] ex_split = s.split("\\|");
                for (String exs : ex_split) {
                    if (content.contains(exs)) {
                        return false;
                    }
                }
            }
        }

        if (inws != null && inws.length != 0) {
            boolean z = true;
            for (String s : inws) {
                String[] in_split = s.split("\\|");
                boolean inscon = false;
                for (String ins : in_split) {
                    if (content.contains(ins)) {
                        inscon = true;
                        break;
                    }
                }
                if (!inscon) {
                    return false;
                }

            }
            if (z) {
                return true;
            }
        } else {
            return true;
        }
        return false;
    }

    /**
     * The thresholds av, ma and mi are minimums for entity scores 4, 5 and 6, and ga is a maximum
     * for score 7. For example, av=0.8 rejects a score 4 of 0.7. A threshold that is not set is
     * not checked.
     */
    private static boolean valid(Object[] cb, List<Object> ner) {
        boolean rs = true;
        for (int ci = 1, ni = 4; ci < 4; ci++, ni++) {
            if (cb[ci] != null) {
                float f1 = ((Number) cb[ci]).floatValue();
                float f2 = ((Number) ner.get(ni)).floatValue();
                if (f1 > f2) {
                    rs = false;
                    break;
                }
            }
        }
        if (cb[4] != null) {
            float f1 = ((Number) cb[4]).floatValue();
            float f2 = ((Number) ner.get(7)).floatValue();
            if (f1 < f2) {
                rs = false;
            }
        }
        return rs;
    }

    /**
     * Each bean is {key, av, ma, mi, ga}, with missing thresholds left null. Threshold names other
     * than these four are read but ignored, and null means the pattern has no entity placeholders.
     */
    private static List<Object[]> createCrfBeans(String pattern) {
        Matcher m = PAT_CRF_KV.matcher(pattern);
        List<Object[]> bs;
        if (!m.find()) {
            bs = null;
        } else {
            bs = new ArrayList<Object[]>();
            do {
                Object[] b = new Object[5];
                bs.add(b);

                String key = m.group(1);
                b[0] = key;

                Matcher m2 = PAT_CRF_SC.matcher(m.group(2));
                if (m2.find()) {
                    do {
                        String sk = m2.group(1);
                        Float sc = Float.parseFloat(m2.group(2));
                        if ("av".equals(sk)) {
                            b[1] = sc;
                        } else if ("ma".equals(sk)) {
                            b[2] = sc;
                        } else if ("mi".equals(sk)) {
                            b[3] = sc;
                        } else if ("ga".equals(sk)) {
                            b[4] = sc;
                        }
                    } while (m2.find());
                }

            } while (m.find());
        }
        return bs;
    }

    /**
     * Returns the key of every "`#key`" placeholder in order, with duplicates kept, or null when
     * there are none.
     */
    private static List<String> createCatchedKeys(String pattern) {
        Matcher m = PAT_CATCH_KV.matcher(pattern);
        List<String> bs;
        if (!m.find()) {
            bs = null;
        } else {
            bs = new ArrayList<String>();
            do {
                String key = m.group(1);
                bs.add(key);
            } while (m.find());
        }
        return bs;
    }

    public static String quoteRegex(String res) {
        return res == null ? null : Pattern.quote(res);
    }

    /**
     * Builds an exact regex for a value and pins it to its original place with context from the
     * text. The start is moved by the locale. Offset 0 or less anchors with "^", offset 1 uses 1
     * preceding character, offsets 2 to 4 use 2, and larger offsets use 5. For "abcdefghij", value
     * "fg", offset 5 and length 2, it gives lookbehind "abcde" and lookahead "hi".
     */
    public static String quoteRegex(String res, int loc, int len, String sms, boolean issec, STUnitParser parser) {
        String s;
        if (res == null) {
            s = null;
        } else if (loc < 0 || issec || loc > sms.length()) {

            // Secondary passes, and offsets outside the text, get only the quoted value with no
            // context.
            s = Pattern.quote(res);
        } else {
            StringBuffer sb = new StringBuffer();
            try {
                if (parser.getLocale() > 0) {
                    loc = loc - parser.getLocale();
                }
                if (loc <= 0) {
                    sb.append("^");
                } else {
                    String word;
                    if (loc == 1) {
                        word = sms.substring(loc - 1, loc);
                    } else if (loc > 1 && loc < 5) {
                        word = sms.substring(loc - 2, loc);
                    } else {
                        word = sms.substring(loc - 5, loc);
                    }
                    if (word != null) {
                        sb.append("(?<=");
                        sb.append(Pattern.quote(word));
                        sb.append(")");
                    }
                }
            } catch (Exception e) {

                e.printStackTrace();
            }
            sb.append(Pattern.quote(res));
            // An end equal to the last index uses 1 following character, and ends from 3 up to two
            // before the length use 2. An end past the last index anchors with "$", and ends of 2
            // or less get no lookahead. A substring failure on either side is printed and leaves
            // that side without context.
            int end = loc + len;
            try {
                if (loc >= 0 && end <= sms.length() - 1) {
                    String word = null;
                    if (end == sms.length() - 1) {
                        word = sms.substring(end, end + 1);
                    } else if (end > 2 && end < sms.length() - 1) {
                        word = sms.substring(end, end + 2);
                    }
                    if (word != null) {
                        sb.append("(?=");
                        sb.append(Pattern.quote(word));
                        sb.append(")");
                    }
                } else {
                    sb.append("$");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            s = sb.toString();
        }
        return s;
    }

    @SuppressWarnings("unchecked")
    private static void adjustment(Map<String, Object> crf, Map<String, Object> result, STUnitParser parser, String rek) {
        if (result != null) {

            List<List<Object>> list = null;
            if (crf.containsKey("CRF_NERS")) {
                list = (List<List<Object>>) (((Map<String, Object>) crf.get("CRF_NERS")).get("NERS"));
            }
            if (list == null || list.size() == 0) {
                return;
            }
            Map<String, Object> region = (Map<String, Object>) parser.cacheResultMap.get(rek);
            if (region != null) {
                List<String[]> resultCache = (List<String[]>) region.get("item");
                List<String[]> secCache = (List<String[]>) region.get("item.sec");
                List<String[]> allResult = new ArrayList<String[]>(resultCache);
                if (secCache != null)
                    allResult.addAll(secCache);
                for (List<Object> ner : list) {
                    String nk = (String) ner.get(0);
                    String nv = (String) ner.get(1);
                    for (String[] res : allResult) {
                        if (nk.equals(res[0])) {
                            if (!nv.equals(res[1])) {
                                ner.set(1, res[1]);
                                ner.set(2, Integer.parseInt(res[2]));
                                ner.set(3, Integer.parseInt(res[3]));
                            }
                        }
                    }
                }
            }

        }

    }
    /**
     * Only the first left and first right bracket are checked, not their counts. A value with a
     * left bracket but no right one takes the next character of the text if it is a right bracket,
     * so "(abc" becomes "(abc)". The mirror case takes the character before the value.
     */
    private static String dealSpecial(String sms, String result, int begin, int last) {
        Matcher matcher = PAT_BRACKET.matcher(result);
        if (matcher.find()) {
            Matcher matcher_left = PAT_BRA_LEFT.matcher(result);
            Matcher matcher_right = PAT_BRA_RIGHT.matcher(result);
            boolean find_left = matcher_left.find();
            boolean find_right = matcher_right.find();
            if (find_left && !find_right) {
                if (last < sms.length()) {
                    String laststr = sms.substring(last, last + 1);
                    Matcher matcher_laststr = PAT_BRA_RIGHT.matcher(laststr);
                    if (matcher_laststr.find()) {
                        result += laststr;
                    }
                }
            } else if (!find_left && find_right) {
                if (begin > 0) {
                    String beginstr = sms.substring(begin - 1, begin);
                    Matcher matcher_beginstr = PAT_BRA_LEFT.matcher(beginstr);
                    if (matcher_beginstr.find()) {
                        result = beginstr + result;
                    }
                }
            }
        }
        return result;
    }

}
