package cn.com.xy.sms.sdk.service.domainservice;

import cn.com.xy.sms.util.SdkCallBack;

import java.util.List;

/**
 * Takes the domains fetched for one pubId (objects[0], joined by ";") as the service's list while
 * that pubId is still the current one, and caches them when there are any.
 */
final class DomainLoadCallBack implements SdkCallBack {
	private DomainLoadTask task;

	DomainLoadCallBack(DomainLoadTask task) {
		this.task = task;
	}

	@Override
	public final void execute(Object... objects) {
		if (objects == null || objects.length == 0 || objects[0] == null) {
			return;
		}
		List<String> list = task.service.strToList(objects[0].toString());
		if (task.service.mList == task.service.mItemCache.get(task.rid)) {
			task.service.mList = list;
		}
		if (list.size() > 0) {
			task.service.mItemCache.put(task.rid, list);
		}
	}
}
