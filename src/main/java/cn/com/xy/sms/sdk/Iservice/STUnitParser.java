/*
 * Extracts fields from a message text for one scene id by running a deserialized STUnit template
 * over it, then merges in named entities from a CRF result. parse loads the unit for the sid,
 * which is cached per classEndName version in MAP_STUNITS and read with Kryo from stu_/stg_ .obj
 * files under a directory looked up in MAP_XPATH. Before the unit runs, parse drops low-scoring
 * CRF entries, and the unit then calls back into this parser for position counters and a per-sid
 * pattern cache. The template result is merged with the original result, given an optional FTS
 * string, and filled with CRF entities that do not overlap template matches. Thresholds, unit
 * caches and the pattern cache are static and shared by every instance, while the position
 * counters belong to the instance.
 */
package cn.com.xy.sms.sdk.Iservice;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

public class STUnitParser implements EngineInterface {

	/**
	 * Per-sid threshold overrides filled by initParam from "sid1,sid2#score" values; indexes 0 to
	 * 3 hold avsc, maxsc, minsc and gapsc, and a null slot falls back to the static default.
	 */
	public static Map<String,Double[]> senseScore;
	
	/**
	 * Matches text made only of NULL placeholders, either "NULL" joined by "__ARR__NULL" (for
	 * example "NULL__ARR__NULL") or "NULL;" repeated (for example "NULL;NULL;").
	 */
	public static final Pattern PAT_NULL = Pattern.compile("^NULL(?:__ARR__NULL)*$|^NULL;(?:NULL;)*$");
	
	/**
	 * Captures the digits after a colon, so ":12" yields group 1 = "12".
	 */
	public static final Pattern PAT_NEARBY = Pattern.compile(":(\\d+)");
	
	public static final Pattern PAT_NULL_ARR = Pattern.compile("^NULL;(?:NULL;)*$");
	
	/**
	 * References are off, so Kryo does not track shared objects, and the registration order fixes
	 * the class ids, which must agree with those in the .obj files.
	 */
	static Kryo kryo = new Kryo();
	static {
		kryo.setReferences(false);
		kryo.register(STUnit.class);
		kryo.register(STMatchGroup.class);
		kryo.register(STMatch.class);
	}

	/**
	 * Maps a classEndName version to the directory holding its .obj files; the "" key is the
	 * default directory used by getPath.
	 */
	public static final Map<String, String> MAP_XPATH = new HashMap<String, String>();

	/**
	 * Version -> (sid -> STUnit). A sid whose file is missing is stored as null, so getSTUnit
	 * tries to load it again on every call.
	 */
	public static final Map<String, Map<String, STUnit>> MAP_STUNITS = new HashMap<String, Map<String, STUnit>>();
	
	static ExecutorService service = Executors.newFixedThreadPool(2);
	
	
	public static long TIMEOUT = 15 * 1000;
	public static boolean DEBUG = false;
	/**
	 * Set after the first initConfig, so the configured thresholds are read once for the whole
	 * class, not once per instance.
	 */
	public static boolean CONF_INIT = false;
	
	/**
	 * sid -> compiled patterns, used through getPattern/putPattern during one parse; parse removes
	 * the entry in its finally block.
	 */
	public static Map<String,Map<String,cn.com.xy.sms.sdk.Iservice.Pattern>> cachePatternMap = new ConcurrentHashMap<String, Map<String,cn.com.xy.sms.sdk.Iservice.Pattern>>();
	
	
	/**
	 * A fresh ordered map is created only when the unit accepts the content; it is returned under
	 * CACHE.RESULT when CONF_SMSUNIT_CACHE is true.
	 */
	public Map<String,Map<String, Object>> cacheResultMap;
	
	public Map<String, Object> oriResult;
	
	private String sid;
	private Map<String, String> params;
	private Map<String, String> cache;
	private STUnit unit;
	private String text;
	
	public String citys;
	/**
	 * Version key taken from the classEndName param; "" when absent or "null" in any case.
	 */
	public String v = "";
	private int locale = 0; //标志当前位置 解决 key:_CNT_ + key:_START_ + key:_LEN_ 的有序问题
	private int grouplocation = 0;  //标志当前位置 解决 group 的有序问题
	private int preprematchlocation = 0;  //preprematchlocation 是 prematchlocation 的缓存 解决 可以驳回一个前置preunit的问题
	private int prematchlocation = 0;  //标志当前位置 解决 关键词前置的有序问题
	private int prestpkeylocation = 0;  //标志当前位置 解决 关键词前置TK key的唯一性
	private int nearby = -1;
	private int unitidx = 0; //语义模板 索引 unit.idx
	private int midx = 0; //当前通配符号match的节点位置值  midx为通配符的结束位置，即需要预搜索的开始位置
	private int reparsersize = 0;
	private int mgmts = 0;
	private boolean eqPremt = false;
	
	public String CRFMODE = "CRFMODE";
	/**
	 * When false, parse swaps the caller's result for an empty map, so CRF entities are neither
	 * merged nor used for the CRF pass.
	 */
	public boolean crf_mode = true;
	
	/**
	 * Created only when CONF_SMSUNIT_DEBUG is true, otherwise null.
	 */
	public HashMap<String,Long> speedTime;
	
	 /**
	  * Default NER thresholds: an entry is kept only if its avsc, maxsc and minsc are at least
	  * these values and its gapsc is at most gapsc. Config, senseScore, the unit and per-key keysc
	  * can each override them.
	  */
	 static double avsc = 0.55;
	static double maxsc = 0.45;
	static double minsc = 0.45;
	static double gapsc = 0.6;

	public STUnitParser() {

	}

	/**
	 * Reads classEndName and CRFMODE; parseBoolean gives false for any value other than "true"
	 * (any case). Exceptions here are swallowed and leave the defaults in place. Null params are
	 * replaced by an empty map.
	 */
	public STUnitParser(String sid, Map<String, String> params) {
		this.sid = sid;
		this.params = params;
		if (this.params != null) {
			try {
				v = params.get("classEndName");
				v = v == null || v.equalsIgnoreCase("null") ? "" : v;
				if (this.params.containsKey(CRFMODE)) {
					crf_mode = Boolean.parseBoolean(this.params.get(CRFMODE));
				}
			} catch (Exception e) {

			}
			if (Env.isTrue("CONF_SMSUNIT_DEBUG", "false", this.params)) {
				speedTime = new HashMap<String, Long>();
			}
		} else {
			this.params = new HashMap<String, String>();
		}

	}
	
	/**
	 * For a sid of five or more characters other than "CLEAN_CACHE", the first five characters
	 * form the key removed from every version map and from the pattern cache; for example
	 * "12345678" removes "12345". Any other sid, including null, clears MAP_XPATH and MAP_STUNITS
	 * entirely, so getPath returns null until the map is filled again.
	 */
	public static void clean(String sid){
		if (sid != null && !sid.equals("CLEAN_CACHE") && sid.length() >= 5) {
			Collection<Map<String, STUnit>> sets = MAP_STUNITS.values();
			Iterator<Map<String, STUnit>> it = sets.iterator();
			String s = sid.substring(0,5);
			while (it.hasNext()) {
				Map<String, STUnit> m = it.next();
				m.remove(s);
			}
			cachePatternMap.remove(s);
		} else {
			MAP_XPATH.clear();
			MAP_STUNITS.clear();
		}
	}

	public Map<String, Object> parse(String content) {
		return parse(content, null);
	}

	/**
	 * The extra arguments are ignored.
	 */
	public Map<String, Object> parse(String content, Map<String, Object> data, Object... args) {
		return parse(content, data);
	}

	public Map<String, Object> parse(String content, Map<String, Object> oriResult) {
		Log.i("STUnitParser.parse:" + this.sid);

		Map<String, Object> map = null;
		// With no sid there is nothing to load; null is returned without touching any cache.
		if (sid == null) {
			return map;
		}

		try {

			// Thresholds must be loaded before checkKeysScore reads them.
			initConfig();
			if (unit == null) {
				// The unit is loaded once per instance and reused on later calls.
				unit = getUnit(sid);
			}

			//本次解析的正则缓存
			if(cachePatternMap.get(sid) == null){
				// This cache lives only for the current call, because the finally block removes
				// and clears it.
				Map<String, cn.com.xy.sms.sdk.Iservice.Pattern> pats = new ConcurrentHashMap<String, cn.com.xy.sms.sdk.Iservice.Pattern>();
				cachePatternMap.put(sid, pats);
			}
			// Removes low-score NER entries from the caller's list in place, before the unit sees
			// them.
			checkKeysScore(unit,oriResult);
			
			if (unit != null && unit.accept(content, this)) {
				Log.i("STUnitParser.parse.accepted");

				// Match groups are attached lazily from the stg file on the cached unit, so they
				// are loaded only the first time for that unit.
				if (unit.getMgs() == null) {
					LinkedHashMap<String, STMatchGroup> mgs = getMGS(sid);
					if (mgs != null) {
						unit.setMgs(mgs);
					}
				}
				// set CRF_NERS
				if (oriResult == null || !crf_mode) {
					// Because the replacement map has no CRF_NERS, the CRF pass further down is
					// skipped in this case.
					oriResult = new HashMap<String, Object>();
				}
				this.oriResult = oriResult;
				cacheResultMap = new LinkedHashMap<String, Map<String, Object>>();
				if (oriResult != null && oriResult.containsKey("CRF_NERS")) {
					Map<String, Object> ners = (Map<String, Object>) oriResult.get("CRF_NERS");
					// When the CRF result carries a non-empty FORMATED_LINE, the template parses
					// that text in place of the raw content.
					String fmtl = (String) ners.get("FORMATED_LINE");
					if (fmtl != null && !fmtl.isEmpty()) {
						content = fmtl;
					}

				}

				// 处理&nbsp;匹配符以及&nbsp; 根据空格切分后的正则替换（包含去特殊空格操作）
				if (params != null && !params.containsKey("content")) {
					// Non-breaking spaces (U+00A0) become plain spaces unless params holds a
					// "content" key.
					content = content.replace("\u00A0", " ");
				}
				map = unit.parse(content, this);
				if (map != null && map.size() != 0) {
					map.put("title_num", unit.getId());
					if (unit.getSname() != null) {
						map.put("title_name", unit.getSname());
					}
					if (unit.getPkey() != null && !unit.getPkey().isEmpty()) {
						map.put("keyprefix", unit.getPkey());
					}
				}

			} else if (unit != null && !unit.noexception(content, this)) {// 模板拒绝时直接跳过crf二次解析
				map = new HashMap<String, Object>();
				map.put("EX_REJECTED", "1");
				return map;
			}
			List<String[]> matchList = null;
			if (map != null) {
				Log.i("STUnitParser.parse.succeed");
				if (oriResult != null) {
					// putAll lets values from the original result replace template values that
					// have the same key.
					map.putAll(oriResult);
				}
				map.put("EX_SMSUNITMATCH", "1");
				// Each String[] in this list holds the key at index 0, the start at index 2 and
				// the length at index 3, as FTSFormat and crfFormat read them.
				matchList = (List<String[]>) map.get("stmatch.list");
				// 输出结果去掉一些不必要的值
				if (Env.isTrue("CONF_SMSUNIT_DEBUG", "false", params)) {
				} else {
					map.remove("CRF_NERS");
					map.remove("ST_REMOVES");
					map.remove("ST_MATCHS");
					map.remove("spec.key");
					map.remove("stmatch.gid");
					map.remove("stmatch.id");
					map.remove("stmatch.list");
				}
			}
			//特征库约束
			if (params != null&& "true".equals(params.get("CONF_FEATURE_CACHE"))) {
				String FTS=FTSFormat(content, matchList);
				if(FTS!=null){
					if (map == null) {
						map = new HashMap<String,Object>();
					}
					map.put("UFTS",FTS);
				}
			}
			
			// crf自动解析
			if (crf_mode && oriResult != null && oriResult.containsKey("CRF_NERS")) {
				boolean iscrfformat = true;
				if(unit!=null){
					iscrfformat = unit.isCrfFormat();
				}
				int i = 0;
				if(unit!=null){
					// i is 1 when the unit names specific crfformatkey keys, which allows a
					// restricted CRF pass even when isCrfFormat is false.
					i = (unit.getCrfformatkey()==null || unit.getCrfformatkey().isEmpty())?0:1;
				}
				if(Env.isTrue("CONF_CRF_FORMAT", "true", params)){
					if( iscrfformat || i!=0 ){
						// A result built only from CRF entities is marked EX_CRFMATCH and titled
						// with the sid.
						if(map == null) {
							map = new HashMap<String,Object>();
							map.put("EX_CRFMATCH", "1");
							map.put("title_num", sid);
						}
						crfFormat(content,unit,map, oriResult,matchList,iscrfformat);
					}
				}
			}

			if (Env.isTrue("CONF_SMSUNIT_CACHE", "false", params)) {
				if (map == null) {
					map = new HashMap<String, Object>();
				}
				map.put("CACHE.RESULT", cacheResultMap);
			}
			
			// This check is reached only when the template matched and crfFormat did not turn the
			// result into EX_MIXMATCH, which it does by removing EX_SMSUNITMATCH.
			if(map!=null && map.containsKey("EX_SMSUNITMATCH")){//如果模板匹配成功 去除可能的 crf解析内容
				oriResult.remove("EX_CRFMATCH");
				map.remove("EX_CRFMATCH");
			}
			
		} catch (Throwable e) {
			Log.e(e, "STUnitParser.parse.error");
			map = null;
		} finally {
			Map<String, cn.com.xy.sms.sdk.Iservice.Pattern> remove = cachePatternMap.remove(this.sid);
			if (remove != null) {
				remove.clear();
			}
		}

		return map;
	}
	
	
	
	
	/**
	 * 提取FTS关键字
	 * */
	public static String FTSFormat(String content,List<String[]> results){
		String s = null;
		try {
			if(results!=null && results.size()!=0){
				String[] keys = new String[content.length()];
				for(String[] net:results){
					int begin = Integer.valueOf(net[2]);
					int len = Integer.valueOf(net[3]);
					String key = net[0];
					// Spans that run past the end of content are cut off at the last character.
					for( int i=begin;i<(begin+len) && i<keys.length ;i++ ){
						keys[i] = key;
					}
				}
				int begin = -1;
				String prekey = null; 
				StringBuffer sb = new StringBuffer();
				// The loop runs one step past the end so that a span reaching the last character
				// is still flushed.
				for(int i=0;i<keys.length+1;i++){
					if(prekey!=null && ( i==keys.length || !prekey.equals(keys[i])) ){
						String kv = "\tk`"+prekey+"\tv`"+content.substring(begin, i)+"\t";
						sb.append(kv);
						
						prekey = null;
						begin = -1;
					}
					if(prekey==null  && (i<keys.length && keys[i]!=null) ){
						prekey = keys[i];
						if(begin==-1){
							begin = i;
						}
					}
					if(i<keys.length && keys[i]==null){
						sb.append(content.charAt(i));
					}
					
				}
				s = sb.toString();
			}
			
		} catch (Exception e) {
			
		}
		
		return s;
	}
	
	
	/**
	 * 对未匹配内容使用crf进行二次解析
	 * **/
	private void crfFormat(String content,STUnit unit,Map<String, Object> resultMap, Map<String, Object> oriResult,List<String[]> matchList,boolean iscrfformat ){
		if(oriResult!=null && oriResult.containsKey("CRF_NERS")){
			Map<String, Object> ners = (Map<String, Object>)oriResult.get("CRF_NERS");
			List<List<Object>> nerlist = (List<List<Object>>)ners.get("NERS");
			if(nerlist!=null && nerlist.size()!=0){
				Map<String,List<String>> keyvalueList = new HashMap<String,List<String>>();
				for(List<Object> list:nerlist){
					// Each NER entry is [key, value, start, len, ...scores], with start and len as
					// Integer.
					String key = (String)list.get(0);
					String value = (String)list.get(1);
					int start = (Integer)list.get(2);
					int len = (Integer)list.get(3);
					
					if(resultMap != null && resultMap.containsKey(key)){
						continue;
					}
					if(unit!=null && unit.isRejectKey(key)){
						continue;
					}
					if(!iscrfformat && unit != null){
						if(unit.getCrfformatkey()!=null && ! unit.getCrfformatkey().contains(key)){
							continue;
						}
					}
					if(matchList!=null && matchList.size()!=0){
						boolean flag = false;
						for(String[] item:matchList){
							int itemstart = Integer.parseInt(item[2]);
							int itemlen = Integer.parseInt(item[3]);
							// This is a half-open interval overlap test. A match at start 2 with
							// length 3 covers 2 to 4, so an entity starting at 4 is skipped and
							// one starting at 5 is kept.
							if( (itemstart<=start && itemstart+itemlen>start ) || ( start<=itemstart && start+len>itemstart )){
								flag = true;
								break;
							}
						}
						if(flag){
							continue;
						}
					}
					

					List<String> valuelist = keyvalueList.get(key);
					if(valuelist==null){
						valuelist = new ArrayList<String>();
						keyvalueList.put(key, valuelist);
					}
					valuelist.add(value);
				}
				
				if(keyvalueList.size()==0){
					return;
				}
				
				// A result that came from the template becomes EX_MIXMATCH once any CRF value is
				// added.
				if(resultMap.containsKey("EX_CRFMATCH")){
				}else{
					resultMap.put("EX_MIXMATCH", "1");
					resultMap.remove("EX_SMSUNITMATCH");
				}
				
				Map<String, Object> crfResultMap = new HashMap<String, Object>();
				for(String key:keyvalueList.keySet()){
					List<String>  valuelist = keyvalueList.get(key);
					if(unit != null ){
						unit.dealKeyValue(crfResultMap, key, valuelist);
					}else{
						String totalvalue = null;
						for(String value:valuelist){
							if(totalvalue==null){
								totalvalue = value;
							}else{
								totalvalue += ParseUtilCommon.spilt+value;
							}
						}
						crfResultMap.put(key, totalvalue);
					}
				}
				
				// These keys get extra parsing of train seats and airports before the merge.
				String ts = (String)crfResultMap.get("train_seat_arr_complex");
				if(ts!=null){
					ParseUtilCommon.parseTrainSeatRegex(crfResultMap, ts,"train_seat_arr_complex");
				}
				String ts1 = (String)crfResultMap.get("from_place_arr_complex");
				if(ts1!=null){
					ParseUtilCommon.parseAirport(crfResultMap, ts1,"from_place_arr_complex");
				}
				String ts2 = (String)crfResultMap.get("to_place_arr_complex");
				if(ts2!=null){
					ParseUtilCommon.parseAirport(crfResultMap, ts2,"to_place_arr_complex");
				}
				String ts3 = (String)crfResultMap.get("pause_place_arr");
				if(ts3!=null){
					ParseUtilCommon.parseAirport(crfResultMap, ts3,"pause_place_arr");
				}
				String ts4 = (String)crfResultMap.get("transfer_place_arr");
				if(ts4!=null){
					ParseUtilCommon.parseAirport(crfResultMap, ts4,"transfer_place_arr");
				}
				
				if(crfResultMap.size()!=0){
					resultMap.putAll(crfResultMap);
				}
			}
		}
	}
	
	/**
	 * Filters the NERS list in place using thresholds layered in this order: static defaults, then
	 * senseScore for the sid, then the unit's strings, then per-key keysc inside vaildScore. If
	 * one unit string fails to parse, the remaining unit values are not applied, but keysc is
	 * still read.
	 */
	private void checkKeysScore(STUnit unit,Map<String, Object> nerMap){
		if(nerMap!=null && nerMap.containsKey("CRF_NERS")){
			Map<String, Object> ners = (Map<String, Object>)nerMap.get("CRF_NERS");
			if(ners != null && ners.containsKey("NERS")){
				try {
					//CRF 分数过滤
					double l_avsc = avsc;
					double l_maxsc = maxsc;
					double l_minsc = minsc;
					double l_gapsc = gapsc;
					if(senseScore!=null && senseScore.containsKey(sid)){
						Double[] sidsc = senseScore.get(sid);
						if(sidsc!=null && sidsc.length==4){
							if(sidsc[0]!=null)l_avsc=sidsc[0];
							if(sidsc[1]!=null)l_maxsc=sidsc[1];
							if(sidsc[2]!=null)l_minsc=sidsc[2];
							if(sidsc[3]!=null)l_gapsc=sidsc[3];
						}
					}
					
					
					Map<String, String[]> keysc =null;
					if(unit!=null){
						 try {
							String str_avsc = unit.getAvsc();
							if(str_avsc!=null){
								l_avsc = Double.parseDouble(str_avsc);
							}
							String str_maxsc = unit.getMaxsc();
							if(str_maxsc!=null){
								l_maxsc = Double.parseDouble(str_maxsc);
							}
							String str_minsc = unit.getMinsc();
							if(str_minsc!=null){
								l_minsc = Double.parseDouble(str_minsc);
							}
							String str_gapsc = unit.getGapsc();
							if(str_gapsc!=null){
								l_gapsc = Double.parseDouble(str_gapsc);
							}
						} catch (Exception e) {
						}
						 keysc = unit.getKeysc();
					}
					List<List<Object>> list = (List<List<Object>>)ners.get("NERS");
					for(Iterator<List<Object>> it=list.iterator();it.hasNext();){
						List<Object> ner = it.next();
						if(!vaildScore(keysc,l_avsc, l_maxsc, l_minsc, l_gapsc, ner)){
							it.remove();
						}
					}
				} catch (Exception e) {}
				    
			}
		}
	}
	
	/**
	 * Returns false for a null or empty key. Otherwise it reads the four scores at indexes 4 to 7
	 * and applies any per-key keysc override. For example, with the defaults an entry with avsc
	 * 0.5 fails, because 0.5 < 0.55, and one with gapsc 0.7 fails, because 0.7 > 0.6. An entry
	 * with fewer than eight elements or non-numeric scores throws inside the try and is kept.
	 */
	public static boolean vaildScore(Map<String, String[]> keysc,double l_avsc,double l_maxsc,double l_minsc,double l_gapsc ,List<Object> ner){
		String key = (String)ner.get(0);
		if(key==null || key.isEmpty()){
			return false;
		}
		try {
			float avsc = ((Number)ner.get(4)).floatValue();
			float maxsc = ((Number)ner.get(5)).floatValue();
			float minsc = ((Number)ner.get(6)).floatValue();
			float gapsc = ((Number)ner.get(7)).floatValue();
			
			if(keysc!=null && keysc.containsKey(key)){
				String[] ksc = keysc.get(key);
				if(ksc[0]!=null) l_avsc = Double.parseDouble(ksc[0]);
				if(ksc[1]!=null) l_maxsc = Double.parseDouble(ksc[1]);
				if(ksc[2]!=null) l_minsc = Double.parseDouble(ksc[2]);
				if(ksc[3]!=null) l_gapsc = Double.parseDouble(ksc[3]);
			}
			
			if(avsc < l_avsc){
				return false;
			}
			if(maxsc < l_maxsc){
				return false;
			}
			if(minsc < l_minsc){
				return false;
			}
			if(gapsc > l_gapsc){
				return false;
			}
		} catch (Exception e) {}
		return true;
	}

	private STUnit getUnit(String sid) {
		return this.getSTUnit(sid);
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public Map<String, String> getParams() {
		return params;
	}

	public void setParams(Map<String, String> params) {
		this.params = params;
	}

	public Map<String, String> getCache() {
		return cache;
	}

	public void setCache(Map<String, String> cache) {
		this.cache = cache;
	}

	public STUnit getUnit() {
		return unit;
	}

	public void setUnit(STUnit unit) {
		this.unit = unit;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getPkey() {
		return unit.getPkey();
	}

	public cn.com.xy.sms.sdk.Iservice.Pattern getPattern(String key) {
		// Returns null outside a parse, because the sid's cache exists only while parse runs.
		Map<String, cn.com.xy.sms.sdk.Iservice.Pattern> map = cachePatternMap.get(sid);
		if(map != null){
			return map.get(key);
		}
		return null;
	}
	public void putPattern(String key, cn.com.xy.sms.sdk.Iservice.Pattern pattern) {
		Map<String, cn.com.xy.sms.sdk.Iservice.Pattern> map = cachePatternMap.get(sid);
		if(map != null){
			map.put(key, pattern);
		}else{
			// Creates the sid's cache when it is missing; parse's finally block drops it again.
			map = new ConcurrentHashMap<String, cn.com.xy.sms.sdk.Iservice.Pattern>();
			map.put(key, pattern);
			cachePatternMap.put(sid, map);
		}
	}

	public int getLocale() {
		return locale;
	}

	/**
	 * Adds to locale instead of assigning it: locale 3 followed by setLocale(4) gives 7. Use reset
	 * or reset(begin) to assign a value.
	 */
	public void setLocale(int locale) {
		this.locale += locale;
	}

	public int getGrouplocation() {
		return grouplocation;
	}

	public void setGrouplocation(int grouplocation) {
		this.grouplocation = grouplocation;
	}
	
	public int getPrematchlocation() {
		return prematchlocation;
	}

	public void setPrematchlocation(int prematchlocation) {
		// Keeps the previous value so returnPrematchlocation can undo exactly one step; a second
		// set overwrites that saved value.
		this.preprematchlocation = this.prematchlocation;
		this.prematchlocation = prematchlocation;
	}
	
	public int getPrestpkeylocation() {
		return prestpkeylocation;
	}

	public void setPrestpkeylocation(int prestpkeylocation) {
		this.prestpkeylocation = prestpkeylocation;
	}

	public void reset() {
		this.locale = 0;
	}
	
	public void reset(int begin) {
		this.locale = begin;
	}

	public void resetGroupLoaction() {
		this.grouplocation = 0;
	}
	
	public void resetPrematchlocation() {
		this.prematchlocation = 0;
	}
	
	public void returnPrematchlocation() {
		this.prematchlocation = this.preprematchlocation;
	}


	public STUnit getSTUnit(String sceneId) {
		// reset and tick bracket the lookup for timing; tick runs in finally so it also happens on
		// error.
		ParseUtilCommon.reset("getSTUnit");
		try {
			Map<String, STUnit> m = getModelByVersion(v);
	
			if (m == null) {
				// The version map is created on first use for this classEndName.
				m = new HashMap<String, STUnit>();
				MAP_STUNITS.put(v, m);
			}
			STUnit stunit = m.get(sceneId);
			if (stunit == null) {
				stunit = loadSTU(sceneId);
				m.put(sceneId, stunit);
			}
			return stunit;
		} finally {
			ParseUtilCommon.tick("getSTUnit");
		}
	}

	private LinkedHashMap<String, STMatchGroup> getMGS(String sceneId) {
		return loadSTG(sceneId);
	}

	private Map<String, STUnit> getModelByVersion(String v) {
		return MAP_STUNITS.get(v);
	}

	private STUnit loadSTU(String sceneId) {
		ParseUtilCommon.reset("loadSTU");
		try {
			STUnit stunit = null;
			// If getPath returns null, File resolves the name against the working directory.
			File file = getSTUFile(sceneId);
			if (file != null && file.exists())
				stunit = (STUnit) loadFromFile(file);
			return stunit;
		} finally {
			ParseUtilCommon.tick("loadSTU");
		}
	}

	private LinkedHashMap<String, STMatchGroup> loadSTG(String sceneId) {
		ParseUtilCommon.reset("loadSTG");
		try {
			LinkedHashMap<String, STMatchGroup> mgs = null;
			File file = getSTGFile(sceneId);
			if (file != null && file.exists())
				mgs = (LinkedHashMap<String, STMatchGroup>) loadFromFile(file);
			return mgs;
		} finally {
			ParseUtilCommon.tick("loadSTG");
		}
	}

	/**
	 * An empty version uses the "" directory; an unknown version also falls back to it.
	 */
	private String getPath() {

		String path;
		if (v.isEmpty()) {
			path = MAP_XPATH.get("");
		} else {
			path = MAP_XPATH.get(v);
			if (path == null) {
				path = MAP_XPATH.get("");
			}
		}

		return path;
	}

	private File getSTUFile(String sceneId) {
		File file = new File(getPath(), "stu_" + sceneId + ".obj");
		return file;
	}

	private File getSTGFile(String sceneId) {
		File file = new File(getPath(), "stg_" + sceneId + ".obj");
		return file;
	}

	/**
	 * Reads one object with Kryo through a 2048-byte buffer. Any read error yields null, and both
	 * streams are closed in finally.
	 */
	public <T> T loadFromFile(File file) {

		T result = null;

		InputStream is = null;
		Input input = null;
		try {
			is = new FileInputStream(file);
			input = new Input(is, 2048);
			result = (T) kryo.readClassAndObject(input);
		} catch (Exception e) {
		} finally {
			try {
				if (is != null)
					is.close();
				if(input!=null)
					input.close();
			} catch (Exception e) {

			}
		}
		return result;

	}
	
	/**
	 * Runs once per class. If one initParam throws, the later ones are skipped and CONF_INIT is
	 * still set, so they are not retried.
	 */
	private void initConfig(){
		if(!CONF_INIT){
			try {
				initParam("avsc");
				initParam("maxsc");
				initParam("minsc");
				initParam("gapsc");
			} catch (Exception e) {}
			
			CONF_INIT = true;
		}
	}
	
	/**
	 * A value "a,b#0.5" for "maxsc" sets index 1 of senseScore for both "a" and "b" to 0.5. A
	 * value with no "#" replaces the static default instead.
	 */
	private void initParam(String paramname){
		String param_str = EngineConfiguration.getConfBy("smsunit", paramname);
		if (param_str!=null && !param_str.isEmpty()){
			if(param_str.contains("#")){
				// 格式: sid1,sid2#分数
				String[] p_split = param_str.split("#");
				
				if(senseScore==null){
					senseScore = new HashMap<String, Double[]>();
				}
				String[] sids = p_split[0].split(",");
				for(String sid:sids){
					Double[] sidsc = senseScore.get(sid);
					if(sidsc==null){
						sidsc = new Double[4];
					}
					if("avsc".equals(paramname)){
						sidsc[0] = Double.parseDouble(p_split[1]);
					}else if("maxsc".equals(paramname)){
						sidsc[1] = Double.parseDouble(p_split[1]);
					}else if("minsc".equals(paramname)){
						sidsc[2] = Double.parseDouble(p_split[1]);
					}else if("gapsc".equals(paramname)){
						sidsc[3] = Double.parseDouble(p_split[1]);
					}
					senseScore.put(sid, sidsc);
				}
			}else{
				if("avsc".equals(paramname)){
					avsc = Double.parseDouble(param_str);
				}else if("maxsc".equals(paramname)){
					maxsc = Double.parseDouble(param_str);
				}else if("minsc".equals(paramname)){
					minsc = Double.parseDouble(param_str);
				}else if("gapsc".equals(paramname)){
					gapsc = Double.parseDouble(param_str);
				}
			}
		}
	}

	public int getNearby() {
		return nearby;
	}

	public void setNearby(int nearby) {
		this.nearby = nearby;
	}

	public int getUnitidx() {
		return unitidx;
	}

	public void setUnitidx(int unitidx) {
		this.unitidx = unitidx;
	}

	public int getReparsersize() {
		return reparsersize;
	}

	public void setReparsersize(int reparsersize) {
		this.reparsersize = reparsersize;
	}

	public HashMap<String,Long> getSpeedTime() {
		return speedTime;
	}

	public void setSpeedTime(HashMap<String,Long> speedTime) {
		this.speedTime = speedTime;
	}

	public int getMidx() {
		return midx;
	}

	public void setMidx(int midx) {
		this.midx = midx;
	}
	
	public int getMgmts() {
		return mgmts;
	}

	public void setMgmts(int mgmts) {
		this.mgmts = mgmts;
	}
	
	
	public boolean isEqPremt() {
		return eqPremt;
	}

	public void setEqPremt(boolean eqPremt) {
		this.eqPremt = eqPremt;
	}

	/**
	 * Callable that runs the parser's unit on the given content with that parser as context, so
	 * the parse can be submitted to an ExecutorService.
	 */
	private static class TimeLimitThread implements Callable<Map<String, Object>> {

		public String content;
		public STUnitParser stunit;

		public TimeLimitThread(String content, final STUnitParser stunit) {
			this.content = content;
			this.stunit = stunit;
		}

		@Override
		public Map<String, Object> call() throws Exception {
			return stunit.unit.parse(content, this.stunit);
		}

	}

}
