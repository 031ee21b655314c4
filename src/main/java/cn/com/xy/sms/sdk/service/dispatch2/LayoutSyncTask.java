package cn.com.xy.sms.sdk.service.dispatch2;

final class LayoutSyncTask implements Runnable {
	private LayoutDownloader downloader;
	LayoutSyncTask(LayoutDownloader downloader){
		this.downloader=downloader;
	}
	/**
	 * Order: start the single-request timer, download pending files, then request the next batch
	 * page. A task that finds a sync running returns before the try, so it leaves syncing set;
	 * otherwise the finally block clears syncing, even on early returns.
	 */
	public final void run() {
		// 防止重复执行
		if (downloader.syncing == 1) {
			return;
		}
		try {
			// 后台线程，使用低优先级
			android.os.Process.setThreadPriority(10);
			downloader.syncing = 1;
			if (!LayoutDownloader.shouldRequestLayout(true)) {
				return;
			}
			LayoutDownloader.scheduleSingleRequest();
			downloader.downloadLayoutFiles();
			downloader.requestBatch();
		} catch (Throwable e) {
			downloader.scheduleSync(3600000L);
		} finally {
			downloader.syncing = 0;
		}
	}
}
