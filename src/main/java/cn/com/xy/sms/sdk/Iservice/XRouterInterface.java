/*
 * Contract of a scene parser: parse maps text to fields, and setCache hands it a string cache.
 */
package cn.com.xy.sms.sdk.Iservice;

import java.util.Map;

/**
 * A parser of one scene's fields (STParser).
 */
public interface XRouterInterface {
	Map<String, Object> parse(String content);

	void setCache(Map<String, String> cache);
}
