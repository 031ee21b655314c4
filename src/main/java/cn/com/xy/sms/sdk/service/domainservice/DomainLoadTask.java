package cn.com.xy.sms.sdk.service.domainservice;

import cn.com.xy.sms.sdk.db.entity.DomainWhiteList;

import java.util.List;

final class DomainLoadTask implements Runnable {

	final DomainService service;
	final String rid;
	DomainLoadTask(DomainService service ,String rid) {
		this.service = service;
		this.rid = rid;
	}

	@Override
	public final void run() {
		
		// Loads this pubId's list from local storage; runs on domainLoadPool.
		List<String> list = service.strToList(DomainWhiteList.getInstance().getDomainName(rid));
		
		// Nothing stored for this pubId, so it is fetched alone. The cache entry is updated here
		// only when the list is non-empty, and it becomes the service's list only while this
		// pubId's placeholder from preLoadData is still the current list.
		if(list.size() == 0){
			new DomainUpdateTask().startSingleUpdate(rid,new DomainLoadCallBack(this));
		}else{
			if (service.mList == service.mItemCache.get(rid)) {
				service.mList = list;
			}
			service.mItemCache.put(rid, list);
		}
		// A full update is requested on every load; inQueryInterval throttles it.
		new DomainUpdateTask().startUpdate();
	}
}
