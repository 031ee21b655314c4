/*
 * Runs one upload step on an executor thread: it queries log data and enqueues it on SmsQueue with
 * the owning DataUploadEvent as callback. Unlike DataUploadEvent.execute, it enqueues the result
 * without checking whether it is empty.
 */
package cn.com.xy.sms.sdk.service.upload;

import cn.com.xy.sms.base.scheduler.SilenceRunnable;
import cn.com.xy.sms.sdk.dex.DexUtil;
import cn.com.xy.sms.sdk.net.NetUtil;
import cn.com.xy.sms.sdk.queue.SmsQueue;
import cn.com.xy.sms.sdk.util.KeyManager;

final class UploadTask extends SilenceRunnable{

	private DataUploadEvent owner;

	UploadTask(DataUploadEvent event) {
		this.owner = event;

	}

	@Override
	public final void execute() {
		SmsQueue.enqueue(1, DexUtil.queryLogAndIdsNoWait(1, KeyManager.channel, NetUtil.APPVERSION),
				owner);
	}
}
