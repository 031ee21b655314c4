/*
 * Delayed main-looper Runnable that hands the next sync pass to submitDownloadTask.
 */
package cn.com.xy.sms.sdk.service.dispatch2;

final class LayoutScheduleTask implements Runnable {
	private LayoutDownloader downloader;
	LayoutScheduleTask(LayoutDownloader downloader){
		this.downloader=downloader;
	}
	public final void run() {
		downloader.submitDownloadTask();
	}
}
