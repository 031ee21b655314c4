/*
 * Forwards an HTTP reply to LayoutDownloader.handleResponse, along with the batch flag and the
 * request body this callback was built with.
 */
package cn.com.xy.sms.sdk.service.dispatch2;

import cn.com.xy.sms.sdk.Iservice.XyCallBack;

final class LayoutCallback implements XyCallBack {
	private LayoutDownloader downloader;
	private boolean forceUpdate;
	private String layoutName;

	LayoutCallback(LayoutDownloader downloader, boolean forceUpdate,
			String layoutName) {
		this.downloader = downloader;
		this.forceUpdate = forceUpdate;
		this.layoutName = layoutName;
	}

	public final void execute(Object... result) {
		downloader.handleResponse(result, forceUpdate, layoutName);
	}
}
