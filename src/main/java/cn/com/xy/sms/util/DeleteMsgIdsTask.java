/*
 * For each message id, drops its bubble data from the cache, then deletes stored match data for
 * the whole set. Any throwable ends the run silently.
 */
package cn.com.xy.sms.util;

import cn.com.xy.sms.sdk.db.entity.MatchCacheManager;

import java.util.Iterator;
import java.util.Set;

final class DeleteMsgIdsTask implements Runnable {
	private Set msgIds;

	DeleteMsgIdsTask(Set ids) {
		this.msgIds = ids;
	}

	public final void run() {
		try {
			for (Iterator i = msgIds.iterator(); i.hasNext(); ) {
				ParseRichBubbleManager.deleteBubbleDataFromCache("", "" + (Integer) i.next());
			}
			MatchCacheManager.deleteDataByMsgIds(msgIds);
		} catch (Throwable e) {
		}
	}
}
