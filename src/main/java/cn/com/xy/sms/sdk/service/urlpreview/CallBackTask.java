/*
 * Preloads the newest url preview records, ordered by date descending, from UrlPreviewManager into
 * UrlPreviewService.entityCache keyed by each record's url.
 */
package cn.com.xy.sms.sdk.service.urlpreview;

import cn.com.xy.sms.sdk.db.entity.DataRecord;
import cn.com.xy.sms.sdk.db.entity.UrlPreviewManager;

import java.util.Iterator;
import java.util.List;

final class CallBackTask implements Runnable {
	private int limit;

	CallBackTask(int count){
		this.limit =count;
	}

	@Override
	public final void run() {
		// Keep the number of loaded records within 0..50, defaulting to 10 for negative values
		int count = limit;
		// For example, 80 becomes 50, -5 becomes 10, and 0 and 30 stay as they are.
		if (count <= 50) {
			if (count < 0)
				count = 10;
		} else {
			count = 50;
		}
		List dataList = UrlPreviewManager.getInstance().queryDataList(null, null, null, "date desc", String.valueOf(count));

		if (dataList != null) {
			Iterator iterator = dataList.iterator();
			while (iterator.hasNext()) {
				DataRecord record = (DataRecord) iterator.next();
				UrlPreviewService.entityCache.put(record.getUrl(), record);
			}
		}
	}
}
