/*
 * Contract of a scene parser: parse takes message text, the fields found so far and extra
 * arguments, and returns a field map.
 */
package cn.com.xy.sms.sdk.Iservice;

import java.util.Map;

/**
 * A template parser of one scene (STUnitParser): parses a message on top of the fields already
 * found for it (data), which win over its own.
 */
public interface EngineInterface {
	Map<String, Object> parse(String content, Map<String, Object> data, Object... args);
}
