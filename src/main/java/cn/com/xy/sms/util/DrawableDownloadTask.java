/*
 * Downloads one drawable into the drawable directory. It runs only when enhanced networking is on,
 * network access check 2 passes, the file name is non-empty and the file is not already there.
 */
package cn.com.xy.sms.util;

import android.text.TextUtils;

import cn.com.xy.sms.sdk.constant.Constant;
import cn.com.xy.sms.sdk.net.NetUtil;
import cn.com.xy.sms.sdk.util.FileUtils;

import java.io.File;

final class DrawableDownloadTask implements Runnable {
	private String fileName;
	private String url;

	DrawableDownloadTask(String file, String url) {
		this.fileName = file;
		this.url = url;
	}

	public void run() {
		if (NetUtil.isEnhance() && NetUtil.checkAccessNetWork(2) && !TextUtils.isEmpty(fileName)) {
			StringBuffer downloadUrl = new StringBuffer();
			String realUrl;
			if (!url.startsWith("http")) {
				if (url.length() > 2) {
					// A relative path loses everything up to its first slash and is appended to
					// the getOssHost host, so "img/a.png" becomes host + "a.png". A path of two or
					// fewer characters leaves the URL empty.
					realUrl = NetUtil.getOssHost() + url.substring(url.indexOf("/") + 1, url.length());
					downloadUrl.append(realUrl);
				}
			} else {
				realUrl = url;
				downloadUrl.append(realUrl);
			}

			File file = new File(Constant.getDRAWBLE_PATH() + fileName);
			if (!file.exists()) {
				FileUtils.downSingleFile(downloadUrl.toString(), Constant.getDRAWBLE_PATH(), fileName);
			}
		}
	}
}
