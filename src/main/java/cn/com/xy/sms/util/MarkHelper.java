/*
 * Asks the match cache to update one message's mark and favourite state asynchronously, passing 1
 * for both.
 */
package cn.com.xy.sms.util;

import cn.com.xy.sms.sdk.db.entity.MatchCacheManager;

import java.util.HashSet;

public final class MarkHelper {
	private static HashSet<String> msgIdSet = new HashSet<>();

	public static void markFavorite(String msgId, String number, String body) {
		MatchCacheManager.updateMarkAndFavoriteAsy(msgId, number, body, 1, 1);
	}
}
