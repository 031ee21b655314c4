/*
 * Asks UrlPreviewManager for findExpiredUrl(url) and passes the result to
 * UrlPreviewService.requestUrlPreview, ignoring any exception.
 */
package cn.com.xy.sms.sdk.service.urlpreview;

import cn.com.xy.sms.sdk.db.entity.UrlPreviewManager;

final class RequestUrlTask implements Runnable {	
	private String url;

	RequestUrlTask(String url){
		this.url =url;
	}

	@Override
	public final void run() {
		try {
			UrlPreviewManager manager = UrlPreviewManager.getInstance();
			UrlPreviewService.requestUrlPreview(manager.findExpiredUrl(url));
		} catch (Throwable t) {
		}
	}
}
