package cn.com.xy.sms.sdk.Iservice;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Reads airports as a message names them: "上海虹桥机场(T2)" is city 上海, airport 虹桥,
 * terminal T2 (a city is the two characters before an airport name of at most two, so words
 * that run into the name in a message are not read as its city).
 */
public class ParseAirport {

	private static final Pattern PAT_PLACE = Pattern
			.compile("([\\u4e00-\\u9fa5]{2})([\\u4e00-\\u9fa5]{0,2}?)(?:国际)?机场\\s*[(（]?(T\\d)?");

	/**
	 * "city;airport;terminal;" of a place, NULL for a part it lacks ("NULL;NULL;NULL;" when it
	 * names no airport).
	 */
	public static String parseAirPlace(String place, String content) {
		String[] parts = { ParseUtilCommon.NULL, ParseUtilCommon.NULL, ParseUtilCommon.NULL };
		Matcher m = PAT_PLACE.matcher(place);
		if (m.find()) {
			for (int i = 0; i < 3; i++) {
				String g = m.group(i + 1);
				if (g != null && !g.isEmpty()) {
					parts[i] = g;
				}
			}
		}
		return parts[0] + ";" + parts[1] + ";" + parts[2] + ";";
	}

	/** The cities of the airports the message names, joined by "|"; null when it names none. */
	public static String getCitys(String content) {
		Set<String> citys = new LinkedHashSet<String>();
		Matcher m = PAT_PLACE.matcher(content);
		while (m.find()) {
			citys.add(m.group(1));
		}
		if (citys.isEmpty()) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (String c : citys) {
			sb.append(sb.length() == 0 ? "" : "|").append(c);
		}
		return sb.toString();
	}
}
