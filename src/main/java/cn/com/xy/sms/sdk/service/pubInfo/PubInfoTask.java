/*
 * Background runnable that does one of two public-info jobs, chosen by the type given at
 * construction. Type 1 syncs the number and the service, clears expired records, and then clears
 * PubInfoSync.syncing only if those steps did not throw. Type 2 runs a query sync and flushes the
 * queue. The caller sets number and serviceId before each run, and run clears both fields along
 * with running in finally, so they must be set again every time.
 */
package cn.com.xy.sms.sdk.service.pubInfo;

import android.os.Process;

import cn.com.xy.sms.sdk.db.entity.pubinfo.PubInfoDao;

public final class PubInfoTask implements Runnable {
	private static int TYPE_UPDATE = 1;
	private static int TYPE_QUERY = 2;

	public String number = null;
	public String serviceId = null;
	public boolean running = false;
	private int taskType = 0;
	private PubInfoTask(){}
	public PubInfoTask(int type) {
		taskType = type;
	}
	public void run() {
		try {
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			running = true;
			// Any type other than 1 or 2 does no work but still resets the fields in finally.
			if(taskType == TYPE_UPDATE){
				PubInfoSync.syncNumber(serviceId, number, false);
				PubInfoSync.syncService(serviceId, number, false);
				PubInfoDao.clearExpired();
				synchronized (this) {
					PubInfoSync.syncing = false;
				}
			}else if(taskType == TYPE_QUERY){
				try {
					// Exceptions here are caught inside this branch, so a failed query does not
					// reach the outer handler.
					PubInfoSync.syncQuery(serviceId, number);
					PubInfoSync.flushQueue();
				} catch (Throwable e) {
					e.getMessage();
				}
			}
		} catch (Throwable e) {
			e.getMessage();
		} finally {
			// Runs after both success and failure, so a finished task never reports running or
			// keeps stale number and serviceId values.
			running = false;
			resetFields();
		}
	}

	private void queryPubInfo() {
		try {
			PubInfoSync.syncQuery(serviceId, number);
			PubInfoSync.flushQueue();
		} catch (Throwable e) {
			e.getMessage();
		}
	}

	private void updatePubInfo() {
		PubInfoSync.syncNumber(serviceId, number, false);
		PubInfoSync.syncService(serviceId, number, false);
		PubInfoDao.clearExpired();
		synchronized (this) {
			PubInfoSync.syncing = false;
		}
	}

	private void resetFields() {
		number = null;
		serviceId = null;
	}
}
