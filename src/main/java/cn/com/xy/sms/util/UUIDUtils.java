/*
 * Makes random identifiers from UUIDs with the hyphens removed.
 */
package cn.com.xy.sms.util;

import java.util.UUID;

/**
 * Ids for log records and requests.
 */
public class UUIDUtils {

	/** A new random id, 32 hex digits. */
	public static String uniqId() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
