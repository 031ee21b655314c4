/*
 * Returns the rule's regex text unchanged, so callers get back exactly what they passed.
 */
package cn.com.xy.sms.sdk.Iservice;

/**
 * A rule's regex as a rule file carries it (STMatch's "bs"). The rule files the SDK writes
 * carry it plain, so it is handed on unchanged.
 */
public class Ex {

	public static String ds(String bs) {
		return bs;
	}
}
