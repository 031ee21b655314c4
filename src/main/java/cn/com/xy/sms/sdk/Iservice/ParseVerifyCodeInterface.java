/*
 * Contract for turning a type code and a parsed value map into a verification-code result map.
 */
package cn.com.xy.sms.sdk.Iservice;

import java.util.Map;

/**
 * Turns a parsed value map into the verification code ("vcode") and its "type".
 */
public interface ParseVerifyCodeInterface {
	Map<String, Object> handerValueMapByType(int type, Map<String, Object> valueMap);
}
