package cn.com.xy.sms.sdk.service.domainservice;

import cn.com.xy.sms.sdk.db.entity.DomainWhiteList;

final class DomainLoadTask implements Runnable {

	final DomainService service;
	final String rid;
	DomainLoadTask(DomainService service ,String rid) {
		this.service = service;
		this.rid = rid;
	}

	@Override
	public final void run() {
		
		// Replaces the service's current list from local storage; runs on domainLoadPool.
		service.mList = service.strToList(DomainWhiteList.getInstance().getDomainName(rid));
		
		// Nothing stored for this pubId, so it is fetched alone. The cache entry is updated here
		// only when the list is non-empty.
		if(service.mList.size() == 0){
			new DomainUpdateTask().startSingleUpdate(rid,new DomainLoadCallBack(this));
		}else{
			service.mItemCache.put(rid, service.mList);
		}
		// A full update is requested on every load; inQueryInterval throttles it.
		new DomainUpdateTask().startUpdate();
	}
}
