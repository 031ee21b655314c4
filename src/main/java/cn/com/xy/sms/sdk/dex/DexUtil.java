/*
 * Bridges the SDK to the parse engine classes in cn.com.xy.sms.sdk.Iservice, looked up by name
 * through a cached class map. init reads the bundled rules JSON, writes each scene's Kryo files
 * into the parse folder, points the engine parsers at that folder and hands the match regexes to
 * ParseItemManager. getSceneParser, parseUnit and handerVerifyCodeMap then build fresh engine
 * objects on each call. handerValueMap and handerBubbleValueMap reshape engine results into card
 * and bubble maps, while the log and update helpers pass work to ThreadPools executors. Dropping
 * cached classes by name makes the next lookup go through the class loader again.
 */
package cn.com.xy.sms.sdk.dex;

import android.content.Context;

import cn.com.xy.sms.sdk.Iservice.EngineInterface;
import cn.com.xy.sms.sdk.Iservice.IModuleInterface;
import cn.com.xy.sms.sdk.Iservice.ParseUtilCommon;
import cn.com.xy.sms.sdk.Iservice.ParseVerifyCodeInterface;
import cn.com.xy.sms.sdk.Iservice.ShTNode;
import cn.com.xy.sms.sdk.Iservice.XRouterInterface;
import cn.com.xy.sms.sdk.R;
import cn.com.xy.sms.sdk.constant.Constant;
import cn.com.xy.sms.sdk.db.ParseItemManager;
import cn.com.xy.sms.sdk.db.entity.LocalOnlineConfig;
import cn.com.xy.sms.sdk.db.entity.VersionInfoManager;
import cn.com.xy.sms.sdk.log.LogManager;
import cn.com.xy.sms.sdk.threads.ThreadPools;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Output;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reaches the parse engine (the cn.com.xy.sms.sdk.Iservice classes) by class name from the app's
 * own class path, installs the engine's rule files and turns the engine's results into the maps
 * the SDK hands out.
 */
public class DexUtil {

	/**
	 * Prefix joined to a simple class name for every by-name lookup below.
	 */
	private static final String ENGINE_PACKAGE = "cn.com.xy.sms.sdk.Iservice.";

	/**
	 * An optional four-digit year, then month and day, separated by 年, 月, -, / or .; for example
	 * "3-8" gives month group 3 and day group 8, with a null year group.
	 */
	private static final Pattern PAT_DATE = Pattern.compile("(?:(\\d{4})[年\\-/.])?(\\d{1,2})[月\\-/.](\\d{1,2})");

	/**
	 * An hour of one or two digits followed by an ASCII or full-width colon or by 时, then optional
	 * two-digit minutes; "9时" gives hour 9 and a null minute group.
	 */
	private static final Pattern PAT_TIME = Pattern.compile("(\\d{1,2})[:：时](\\d{2})?");

	/**
	 * Cache of classes by full name. It is touched only inside synchronized static methods, which
	 * all hold the DexUtil class lock.
	 */
	private static final Map<String, Class<?>> CLASSES = new HashMap<String, Class<?>>();

	/** Whether public-info queries carry the number's stored sign items (sg/tc); off unless set. */
	public static boolean mRunNewUploadPubInfoSign = false;

	/**
	 * The name of a public account's class (the first six characters of its classifyCode). The
	 * classification table is a part of the engine that is not in the tree, so no class has a
	 * name: null.
	 */
	public static String parseRevenueType(String classifyCode, Map<String, String> extend) {
		return null;
	}

	/**
	 * Returns the cached class, or loads and initialises it with DexUtil's own loader. A missing
	 * class is not cached and gives null, so each later call tries the lookup again.
	 */
	public static synchronized Class<?> loadClassWithName(String className) {
		Class<?> c = CLASSES.get(className);
		if (c == null) {
			try {
				c = Class.forName(className, true, DexUtil.class.getClassLoader());
				CLASSES.put(className, c);
			} catch (ClassNotFoundException e) {
				return null;
			}
		}
		return c;
	}

	/**
	 * Installs the rules shipped in res/raw/duoqu_parse_rules.json: each scene's recognition regex
	 * goes to ParseItemManager and its feature tree to the engine's file sht_<sceneId>.obj in the
	 * parse folder; a scene's template ("unit", an STUnit, and its "groups", STMatchGroups by id)
	 * goes to the template engine's files stu_<sceneId>.obj and stg_<sceneId>.obj. The rules'
	 * package (pkgName, pkgVer) is recorded as the engine package's version when none is, so the
	 * updater asks for its updates. Marks the data loaded when done.
	 */
	public static synchronized void init() throws Exception {
		Context context = Constant.getContext();
		JSONObject rules = new JSONObject(readRaw(context, R.raw.duoqu_parse_rules));
		JSONArray scenes = rules.getJSONArray("scenes");
		String path = Constant.getPARSE_PATH();
		// Reference tracking is off, so each object is written out in full, with no
		// back-references between objects.
		Kryo kryo = new Kryo();
		kryo.setReferences(false);
		kryo.register(ShTNode.class);
		Class<?> unitClass = loadClassWithName(ENGINE_PACKAGE + "STUnit");
		Class<?> groupClass = loadClassWithName(ENGINE_PACKAGE + "STMatchGroup");
		// The template engine's files use a separate Kryo instance, which registers STUnit,
		// STMatchGroup and STMatch.
		Kryo unitKryo = new Kryo();
		unitKryo.setReferences(false);
		unitKryo.register(unitClass);
		unitKryo.register(groupClass);
		unitKryo.register(loadClassWithName(ENGINE_PACKAGE + "STMatch"));
		// Gson builds every Map it creates as a LinkedHashMap, so the key order from the JSON
		// survives into the template objects.
		Gson gson = new GsonBuilder().registerTypeAdapter(Map.class, new InstanceCreator<Map<?, ?>>() {
			@Override
			public Map<?, ?> createInstance(Type type) {
				return new LinkedHashMap<Object, Object>();
			}
		}).create();
		// The groups object is read as a LinkedHashMap from group id to STMatchGroup, which keeps
		// the ids in their JSON order.
		Type groupsType = TypeToken.getParameterized(LinkedHashMap.class, String.class, groupClass).getType();
		Map<String, String> regexes = new LinkedHashMap<String, String>();
		for (int i = 0; i < scenes.length(); i++) {
			JSONObject scene = scenes.getJSONObject(i);
			String sceneId = scene.getString("id");
			// prefix and adf are null when absent. used, adft and ft become an empty map or list
			// when absent, never null.
			ShTNode node = new ShTNode(scene.getString("name"), scene.optString("prefix", null),
					scene.optString("adf", null), toMap(scene.optJSONObject("used")), toEntries(scene.optJSONArray("adft")),
					toEntries(scene.optJSONArray("ft")));
			// Each scene overwrites its own sht file. If a later scene throws, the files of
			// earlier scenes are already replaced, while the regexes, version and loaded flag stay
			// untouched because those are only set after the loop.
			Output out = new Output(new FileOutputStream(new File(path, "sht_" + sceneId + ".obj")));
			try {
				kryo.writeClassAndObject(out, node);
			} finally {
				out.close();
			}
			JSONObject unit = scene.optJSONObject("unit");
			if (unit != null) {
				// A scene that has a unit must also have groups; otherwise getJSONObject throws
				// and init aborts.
				writeObject(unitKryo, new File(path, "stu_" + sceneId + ".obj"), gson.fromJson(unit.toString(), unitClass));
				writeObject(unitKryo, new File(path, "stg_" + sceneId + ".obj"),
						gson.fromJson(scene.getJSONObject("groups").toString(), groupsType));
			}
			// match is required. The regexes are only collected here and applied once every file
			// has been written.
			regexes.put(sceneId, scene.getString("match"));
		}
		// Both parsers get clean(null), the same call doExecuteUpdate makes after new files
		// arrive, and their MAP_XPATH entry under "" is set to the folder the files were just
		// written to.
		Class<?> unitParser = loadClassWithName(ENGINE_PACKAGE + "STUnitParser");
		unitParser.getMethod("clean", String.class).invoke(null, (Object) null);
		((Map<String, String>) unitParser.getField("MAP_XPATH").get(null)).put("", path);
		Class<?> parser = loadClassWithName(ENGINE_PACKAGE + "STParser");
		((Map<String, String>) parser.getField("MAP_XPATH").get(null)).put("", path);
		parser.getMethod("clean", String.class).invoke(null, (Object) null);
		// The map is cleared and refilled under its own lock, so code that reads it under the same
		// lock never sees it half-filled.
		synchronized (ParseItemManager.regexByMatchId) {
			ParseItemManager.regexByMatchId.clear();
			ParseItemManager.regexByMatchId.putAll(regexes);
		}
		// A version already recorded is kept; the bundled package name and version are only
		// written when none exists.
		if (VersionInfoManager.getCurVersion(1) == null) {
			VersionInfoManager.saveVersion(rules.getString("pkgName"), "parse", rules.getString("pkgVer"), 1);
		}
		// Set last, so the data counts as loaded only when every step above has succeeded.
		ParseItemManager.setInitData(true);
	}

	/**
	 * Closes the output even when writing throws; closing also flushes Kryo's buffer to the file.
	 */
	private static void writeObject(Kryo kryo, File file, Object object) throws Exception {
		Output out = new Output(new FileOutputStream(file));
		try {
			kryo.writeClassAndObject(out, object);
		} finally {
			out.close();
		}
	}

	/**
	 * Reads the whole raw resource and decodes it as UTF-8. The stream is closed whether or not
	 * reading fails.
	 */
	private static String readRaw(Context context, int id) throws Exception {
		InputStream in = context.getResources().openRawResource(id);
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				bytes.write(buf, 0, n);
			}
			return bytes.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	/**
	 * Every value is stored in its optString form, so numbers and nested objects become text; a
	 * null input gives an empty map.
	 */
	private static Map<String, Object> toMap(JSONObject json) {
		Map<String, Object> map = new HashMap<String, Object>();
		if (json != null) {
			for (java.util.Iterator<String> it = json.keys(); it.hasNext();) {
				String k = it.next();
				map.put(k, json.optString(k));
			}
		}
		return map;
	}

	/** Each entry {"keys":[...], "regex":"...", "sub":[...]} becomes {String[], String, List}. */
	private static List<Object[]> toEntries(JSONArray json) throws Exception {
		List<Object[]> list = new ArrayList<Object[]>();
		if (json == null) {
			return list;
		}
		for (int i = 0; i < json.length(); i++) {
			JSONObject e = json.getJSONObject(i);
			// keys and regex are required, and a missing one throws out of init. sub may be absent
			// and then gives an empty list.
			JSONArray keys = e.getJSONArray("keys");
			String[] keyArray = new String[keys.length()];
			for (int k = 0; k < keyArray.length; k++) {
				keyArray[k] = keys.getString(k);
			}
			List<String> sub = new ArrayList<String>();
			JSONArray subs = e.optJSONArray("sub");
			for (int k = 0; subs != null && k < subs.length(); k++) {
				sub.add(subs.getString(k));
			}
			list.add(new Object[] { keyArray, e.getString("regex"), sub });
		}
		return list;
	}

	/**
	 * The engine's feature parser for one scene, created by class name. params may carry
	 * "classEndName".
	 */
	public static XRouterInterface getSceneParser(String sceneId, Map<String, String> params) throws Exception {
		Class<?> c = loadClassWithName(ENGINE_PACKAGE + "STParser");
		// A new parser is built on every call through its (String, Map) constructor; only the
		// class is cached.
		return (XRouterInterface) c.getConstructor(String.class, Map.class).newInstance(sceneId, params);
	}

	/**
	 * The template engine's parse of a message of one scene on top of the fields already found for
	 * it (which win over the template's): null when the scene has no template or the template
	 * finds nothing, a map with "EX_REJECTED" when the template rejects the message.
	 */
	public static Map<String, Object> parseUnit(String sceneId, Map<String, String> params, String content,
			Map<String, Object> fields) throws Exception {
		Class<?> c = loadClassWithName(ENGINE_PACKAGE + "STUnitParser");
		// As with getSceneParser, a fresh template parser is built per call.
		EngineInterface engine = (EngineInterface) c.getConstructor(String.class, Map.class).newInstance(sceneId, params);
		return engine.parse(content, fields);
	}

	/**
	 * The verification code of a parsed message: {"vcode", "type"}, empty when it has none, null
	 * when its scene carries no code.
	 */
	public static Map<String, Object> handerVerifyCodeMap(Map<String, Object> valueMap) throws Exception {
		Class<?> c = loadClassWithName(ENGINE_PACKAGE + "ParseVerifyCode");
		// ParseVerifyCode must have a public no-argument constructor; a new instance is made on
		// every call.
		ParseVerifyCodeInterface parser = (ParseVerifyCodeInterface) c.newInstance();
		return parser.handerValueMapByType(1, valueMap);
	}

	/**
	 * Turns a parse result into a card map: "title_id" is the scene id; a key "name.field" goes,
	 * value by value, into the objects of the array "name"; a date "d_x" (with its time "t_x")
	 * gains the time stamp "d_t_x" and the display forms "d_x_format" (MM-dd) and "t_x_format"
	 * (HH:mm); NULL values are left out.
	 */
	public static Map<String, Object> handerValueMap(Map<String, Object> valueMap) {
		if (valueMap == null) {
			return null;
		}
		Map<String, Object> card = new HashMap<String, Object>();
		Map<String, List<Map<String, Object>>> arrays = new LinkedHashMap<String, List<Map<String, Object>>>();
		for (Map.Entry<String, Object> e : valueMap.entrySet()) {
			String key = e.getKey();
			Object value = e.getValue();
			// A key is split into array items only when a dot follows at least one character and
			// the value is a String. A key "a.b" with a non-String value falls to the plain branch
			// and is kept whole under "a.b".
			int dot = key.indexOf('.');
			if (dot > 0 && value instanceof String) {
				List<Map<String, Object>> list = arrays.get(key.substring(0, dot));
				if (list == null) {
					list = new ArrayList<Map<String, Object>>();
					arrays.put(key.substring(0, dot), list);
				}
				// The limit -1 keeps trailing empty parts, so every position still gets its item;
				// for example, "x.f" with three parts sets f in items 0, 1 and 2 of array x.
				String[] values = ((String) value).split(ParseUtilCommon.spilt, -1);
				for (int i = 0; i < values.length; i++) {
					// Items are created up to index i. Two keys of one array with different part
					// counts still line up by position, and the list grows as long as the longest.
					while (list.size() <= i) {
						list.add(new HashMap<String, Object>());
					}
					// A NULL part leaves that item without the field but keeps the item's place in
					// the list.
					if (!ParseUtilCommon.NULL.equals(values[i])) {
						list.get(i).put(key.substring(dot + 1), values[i]);
					}
				}
			} else if (!ParseUtilCommon.NULL.equals(value)) {
				card.put(key, value);
			}
		}
		// The top-level date fields are resolved before the arrays are attached, and each array
		// item then gets date fields from its own keys.
		addTimes(card);
		for (Map.Entry<String, List<Map<String, Object>>> e : arrays.entrySet()) {
			JSONArray array = new JSONArray();
			for (Map<String, Object> item : e.getValue()) {
				addTimes(item);
				array.put(new JSONObject(item));
			}
			card.put(e.getKey(), array);
		}
		// title_num also stays in the card under its own name. When title_num is absent, title_id
		// is put with a null value, which HashMap accepts.
		card.put("title_id", valueMap.get("title_num"));
		return card;
	}

	/** The names the bubble parts (ui.popu.part.Bubble*BodySec) read for the parse's flight and train fields. */
	private static final String[][] BUBBLE_KEYS = { { "num_flight", "view_flight_number" },
			{ "num_train", "view_m_trainnumber" }, { "d_depart", "view_depart_date" }, { "t_depart", "view_depart_time" },
			{ "d_t_depart", "view_depart_date_time" }, { "city_depart", "view_depart_city" },
			{ "airport_depart", "view_depart_airport" }, { "terminal_depart", "view_depart_terminal" },
			{ "d_arrive", "view_arrive_date" }, { "t_arrive", "view_arrive_time" },
			{ "d_t_arrive", "view_arrive_date_time" }, { "city_arrive", "view_arrive_city" },
			{ "airport_arrive", "view_arrive_airport" }, { "terminal_arrive", "view_arrive_terminal" } };

	/**
	 * The bubble form of a parse result: the fields of the card form, with the scene id still under
	 * "title_num"; each object of its arrays also carries its fields under the bubble parts' names
	 * (BUBBLE_KEYS, a seat as "view_seat_info_list" [{"seat"}]), and the trains are under "card_arr".
	 */
	public static Map<String, Object> handerBubbleValueMap(Map<String, Object> valueMap) {
		Map<String, Object> bubble = handerValueMap(valueMap);
		if (bubble == null) {
			return null;
		}
		// The rename happens before the loop, so the train items, now under card_arr, are still
		// walked and get the bubble names.
		if (bubble.containsKey("train_data_arr")) {
			bubble.put("card_arr", bubble.remove("train_data_arr"));
		}
		try {
			for (Object value : bubble.values()) {
				// Values that are not arrays are walked as an empty array. The JSONArrays from
				// handerValueMap are changed in place, so the bubble map sees the added names.
				JSONArray array = value instanceof JSONArray ? (JSONArray) value : new JSONArray();
				for (int i = 0; i < array.length(); i++) {
					JSONObject item = array.getJSONObject(i);
					for (String[] key : BUBBLE_KEYS) {
						if (item.has(key[0])) {
							item.put(key[1], item.get(key[0]));
						}
					}
					if (item.has("seat_train_arr")) {
						// The whole seat value becomes one {"seat": value} object in a one-element
						// list; it is not split.
						item.put("view_seat_info_list", new JSONArray().put(new JSONObject().put("seat", item.get("seat_train_arr"))));
					}
				}
			}
		} catch (JSONException e) {
			// an array of other values: the bubble keeps the names set so far
		}
		return bubble;
	}

	/**
	 * The message-box form of a bubble map. The engine in this tree has no box view parts, so
	 * there is none: null.
	 */
	public static JSONObject handerBoxValueMap(Map<String, Object> bubbleMap) {
		return null;
	}

	/**
	 * The watch form of a bubble map. The engine in this tree has no watch view parts, so there
	 * is none: null.
	 */
	public static JSONObject handerWatchValueMap(Map<String, Object> bubbleMap) {
		return null;
	}

	/**
	 * The cards of a parsed message: one per object of its data array (e.g. each flight of
	 * "flight_data_arr"), holding the message's other fields and that object's; the message
	 * itself as one card when it has no such array.
	 */
	public static JSONArray parseMsgForCardArray(JSONObject json, Map<String, String> extend) throws Exception {
		JSONArray cards = new JSONArray();
		JSONArray items = null;
		// base starts as a copy of the whole message, so the json passed in is never changed.
		JSONObject base = new JSONObject(json.toString());
		for (java.util.Iterator<String> it = json.keys(); it.hasNext();) {
			String key = it.next();
			JSONArray array = json.optJSONArray(key);
			// Only the first key, in key iteration order, whose value is an array with an object
			// at index 0 is taken. Later arrays of that kind stay in base unchanged.
			if (items == null && array != null && array.optJSONObject(0) != null) {
				items = array;
				base.remove(key);
			}
		}
		if (items == null) {
			return cards.put(base);
		}
		for (int i = 0; i < items.length(); i++) {
			// Each card is a fresh copy of base, and the item's fields overwrite base fields of
			// the same name; for example, base {a:1,b:2} and item {b:3} give {a:1,b:3}.
			JSONObject card = new JSONObject(base.toString());
			JSONObject item = items.getJSONObject(i);
			for (java.util.Iterator<String> it = item.keys(); it.hasNext();) {
				String key = it.next();
				card.put(key, item.get(key));
			}
			cards.put(card);
		}
		return cards;
	}

	/**
	 * The notification parse module (Iservice.ParseAppNotification), reached by class name; null
	 * when the class path has none. reload drops the cached class first.
	 */
	public static IModuleInterface getParseAppNotification(boolean reload) throws Exception {
		if (reload) {
			// Dropping the cache entry makes the lookup below call Class.forName again. With the
			// same loader, that call returns the class already loaded.
			removeClassLoaderBySubname("ParseAppNotification");
		}
		Class<?> c = loadClassWithName(ENGINE_PACKAGE + "ParseAppNotification");
		// A fresh module is built on every call through the no-argument constructor.
		return c != null ? (IModuleInterface) c.newInstance() : null;
	}

	/**
	 * The engine's RCS card of a message, as JSON text. The engine in this tree has no RCS
	 * parser, so there is none: null.
	 */
	public static String parseRcsValue(String content, Map<String, Object> params) {
		return null;
	}

	/**
	 * The engine's mail signature of a text, as JSON text. The engine in this tree has no mail
	 * signature parser, so there is none: null.
	 */
	public static String parseMailSign(String content, Map params) {
		return null;
	}

	/**
	 * The engine's preview of a url. The engine in this tree has no URL parser, so there is none:
	 * null.
	 */
	public static Map<String, Object> parseUrlPreview(String url, Map<String, String> params) {
		return null;
	}

	/** The card form of a URL preview: the engine's map as it is. */
	public static Map<String, Object> handerUrlValueMap(Map<String, Object> valueMap) {
		return valueMap;
	}

	/**
	 * The engine's kind of url (0 or 1) for the preview switch; -1, no kind, as the engine in this
	 * tree has no URL parser.
	 */
	public static int getUrlType(String url) {
		return -1;
	}

	private static void addTimes(Map<String, Object> map) {
		// Iterates over a copy of the entries because the loop adds keys to the same map.
		for (Map.Entry<String, Object> e : new ArrayList<Map.Entry<String, Object>>(map.entrySet())) {
			String key = e.getKey();
			// Skips keys that are not d_ dates, the d_t_ stamps themselves, non-String values, and
			// dates that already have a stamp, so a second call adds nothing.
			if (!key.startsWith("d_") || key.startsWith("d_t_") || !(e.getValue() instanceof String)
					|| map.containsKey("d_t_" + key.substring(2))) {
				continue;
			}
			Matcher d = PAT_DATE.matcher((String) e.getValue());
			if (!d.find()) {
				continue;
			}
			Calendar c = Calendar.getInstance();
			// clear resets every field, so when no time is found the stamp is midnight with zero
			// seconds and milliseconds.
			c.clear();
			// A text without a year takes the current year.
			int year = d.group(1) != null ? Integer.parseInt(d.group(1)) : Calendar.getInstance().get(Calendar.YEAR);
			// Calendar months start at 0, and leniency is on by default, so day 32 of month 5
			// rolls over to the first of the next month.
			c.set(year, Integer.parseInt(d.group(2)) - 1, Integer.parseInt(d.group(3)));
			Object time = map.get("t_" + key.substring(2));
			Matcher t = time instanceof String ? PAT_TIME.matcher((String) time) : null;
			// t_x_format is written only when a time is found; "8:05" gives 08:05 through %tR, and
			// "9时" gives 09:00.
			if (t != null && t.find()) {
				c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(t.group(1)));
				c.set(Calendar.MINUTE, t.group(2) != null ? Integer.parseInt(t.group(2)) : 0);
				map.put("t_" + key.substring(2) + "_format", String.format(Locale.US, "%tR", c));
			}
			// The stamp uses the device's default time zone. The date form is MM-dd, so month 3
			// day 8 gives 03-08.
			map.put("d_t_" + key.substring(2), c.getTimeInMillis());
			map.put(key + "_format", String.format(Locale.US, "%tm-%<td", c));
		}
	}

	/** The senders a message names: the texts of its signs (【name】), in order; empty for none. */
	public static String[] getCorpArr(String msg) {
		List<String> corps = new ArrayList<String>();
		if (msg != null) {
			// Captures the text between 【 and 】 when it holds no bracket; "【A】hi【 B 】" gives A and
			// B, with the spaces trimmed.
			Matcher m = Pattern.compile("【([^【】]+)】").matcher(msg);
			while (m.find()) {
				corps.add(m.group(1).trim());
			}
		}
		return corps.toArray(new String[corps.size()]);
	}

	/** The stored online config value of keyName, or null when there is none. */
	public static String getOnLineConfigdata(String keyName) {
		JSONObject config = LocalOnlineConfig.queryByKeyName(keyName);
		// A config without a keyValue field counts as none.
		return config != null && config.has("keyValue") ? config.optString("keyValue") : null;
	}

	/** Whether the log switch of the given type is on; on unless its config says "false". */
	public static boolean geOnOffByType(int type) {
		// The config key is the type number as text. Any value other than "false" in any letter
		// case, including no config at all, leaves the switch on.
		return !"false".equalsIgnoreCase(getOnLineConfigdata(String.valueOf(type)));
	}

	/**
	 * The update cycle (ms) of the given type from the engine's cycle config class, or
	 * defaultValue when that class is not on the class path.
	 */
	public static long getUpdateCycleByType(int type, long defaultValue) {
		Class<?> c = loadClassWithName(ENGINE_PACKAGE + "OnlineUpdateCycleConfig");
		if (c == null) {
			return defaultValue;
		}
		try {
			// Any reflection failure, and any exception thrown inside the method, yields
			// defaultValue. A null result also ends here, because unboxing it to long throws a
			// NullPointerException, which the catch takes.
			return (Long) c.getMethod("getUpdateCycleByType", int.class, long.class).invoke(null, type, defaultValue);
		} catch (Exception e) {
			return defaultValue;
		}
	}

	/** Folder of a data type's files: the engine's rule folder for "parse", else the SDK's folder of that name. */
	public static String getFilePath(String dataType) {
		return "parse".equals(dataType) ? Constant.getPARSE_PATH() : Constant.getPath(dataType);
	}

	public static String getBaseFilePath() {
		return Constant.getPARSE_PATH();
	}

	/**
	 * A jar of that name was replaced. The engine's classes come from the app's class path, so
	 * only the classes cached under that name are dropped; nothing downloaded is loaded.
	 */
	public static synchronized void removeClassLoaderBySubname(String subName) {
		// Matches by substring of the full class name, so "LogService" drops every cached class
		// whose name contains that text.
		CLASSES.keySet().removeIf(name -> name.contains(subName));
	}

	public static void removeClassCache(String subName) {
		removeClassLoaderBySubname(subName);
	}

	/** The loader of the named jars: the app's own class path. */
	public static ClassLoader getMultiDexClassLoader(String[] jarNames) {
		return DexUtil.class.getClassLoader();
	}

	public static void initOnlineUpdateCycleConfig() {
		// Class.forName is called with initialize true, so this runs the class's static
		// initialisation; a missing class is ignored.
		loadClassWithName(ENGINE_PACKAGE + "OnlineUpdateCycleConfig");
	}

	public static void initParseVerifyCodeValidTime() {
		// Same as initOnlineUpdateCycleConfig, for ParseVerifyCodeValidTime.
		loadClassWithName(ENGINE_PACKAGE + "ParseVerifyCodeValidTime");
	}

	public static void initEnableLogTime() {
		// Same as initOnlineUpdateCycleConfig, for LogService.
		loadClassWithName(ENGINE_PACKAGE + "LogService");
	}

	/**
	 * Files of a data type were replaced. For the engine's rules ("parse") the parser drops its
	 * cached trees, so the next parse reads the new files.
	 */
	public static void doExecuteUpdate(String dataType, List<String> files) {
		// Only parse data belongs to the engine's parser; other data types need nothing here.
		if (!"parse".equals(dataType)) {
			return;
		}
		try {
			loadClassWithName(ENGINE_PACKAGE + "STParser").getMethod("clean", String.class).invoke(null, (Object) null);
		} catch (Exception e) {
			// the parser is not loaded: it reads the files when it first runs
		}
	}

	/** The engine package's current version, sent with the SDK's requests. */
	public static String getUIVersion() {
		String version = VersionInfoManager.getCurVersion(1);
		// "0" is sent while no version has been recorded.
		return version != null ? version : "0";
	}

	/**
	 * The class of the downloaded layout engine (the "dynamicViewExpand" jar). Downloaded code is
	 * not loaded and the app's class path holds no engine, so there is none.
	 */
	public static Class<?> getDynamicViewEngine() {
		return null;
	}

	/** Hands a statistics log to the log service (Iservice.LogService, reached by name) on the log thread. */
	public static void saveLogInfo(String id, String stageCode, String statisticalItem, String mapInfo,
			String arrayJson, long executeTime, Object[] args) {
		// Runs on the log executor, so the caller never waits for the log service.
		ThreadPools.getLServiceExecutor().execute(
				new SaveLogInfoTask(null, id, stageCode, statisticalItem, mapInfo, arrayJson, executeTime, args));
	}

	/** Hands what a call returned to the log service on the log thread. */
	public static void saveLogOut(String id, String clsName, String methodName, Object[] args) {
		ThreadPools.getLServiceExecutor().execute(new SaveLogOutTask(null, id, clsName, methodName, args));
	}

	/**
	 * The values a statistics log is analysed on: its base params (mapInfo, with the time it was
	 * made) first, then the values of arrayJson, then args.
	 */
	public static Object[] handleLogInfoArgs(String mapInfo, String arrayJson, long executeTime, Object[] args)
			throws Exception {
		List<Object> values = new ArrayList<Object>();
		// mapInfo must be JSON object text and arrayJson JSON array text, or the constructor
		// throws; null counts as empty. The time field is added, replacing any time already in
		// mapInfo.
		values.add(new JSONObject(mapInfo == null ? "{}" : mapInfo).put("time", executeTime));
		JSONArray array = new JSONArray(arrayJson == null ? "[]" : arrayJson);
		for (int i = 0; i < array.length(); i++) {
			values.add(array.get(i));
		}
		if (args != null) {
			values.addAll(Arrays.asList(args));
		}
		return values.toArray();
	}

	/** A call's values as the log service reads them: maps as JSONObjects. */
	public static Object[] handlerParamsToJSONObjectIfNeed(Object[] params) {
		// Works on a copy, so the caller's array keeps its maps; null gives an empty array.
		Object[] values = params == null ? new Object[0] : params.clone();
		for (int i = 0; i < values.length; i++) {
			if (values[i] instanceof Map) {
				// Only top-level elements that are maps are converted; lists and arrays are passed
				// on as they are.
				values[i] = new JSONObject((Map<?, ?>) values[i]);
			}
		}
		return values;
	}

	/** The log service could not be reached: its class is dropped, so the next log looks it up again. */
	public static void onLogServiceUnavailable() {
		removeClassLoaderBySubname("LogService");
	}

	/** Time (ms) between two online update checks started by rule files in use. */
	public static long checkUpdateInterval = 3600000L;

	public static long lastCheckUpdateTime;

	/**
	 * A rule file of the folder is in use: CheckUpdateTask records it and starts the online update
	 * when the last check is an interval old.
	 */
	public static void checkUpdate(String fileName, String folder) {
		File file = new File(getFilePath(folder), fileName);
		// The modification time is formatted as yyyyMMddHHmmss in the default time zone. A missing
		// file has lastModified 0, so the text is the time of stamp 0.
		String modifyDate = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(file.lastModified()));
		// The check runs on the update executor, so reading a rule file never waits on the
		// network.
		ThreadPools.updateServiceExecutor.execute(new CheckUpdateTask(file.lastModified(), file.getPath(), modifyDate));
	}

	public static void saveExceptionLog(Throwable e) {
		// Only logs; the error goes no further.
		LogManager.e("DexUtil", "update check failed", e);
	}
}
