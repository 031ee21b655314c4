/*
 * Schedules periodic log uploads through CycleScheduler using one shared instance. register adds
 * that instance to the scheduler once. On each networked cycle, unless the AIDL action is
 * supported, an UploadTask on the service executor queries log data and enqueues it on SmsQueue
 * with this object as its callback. execute receives that callback and, unless its first argument
 * is -1, queries again without waiting and enqueues the result only when it is non-empty and not
 * "{}".
 */
package cn.com.xy.sms.sdk.service.upload;

import android.text.TextUtils;

import cn.com.xy.sms.sdk.Iservice.XyCallBack;
import cn.com.xy.sms.sdk.dex.DexUtil;
import cn.com.xy.sms.sdk.net.NetUtil;
import cn.com.xy.sms.sdk.queue.SmsQueue;
import cn.com.xy.sms.sdk.service.cycleservice.CycleEvent;
import cn.com.xy.sms.sdk.service.cycleservice.CycleScheduler;
import cn.com.xy.sms.sdk.service.cycleservice.ICycleEventSubject;
import cn.com.xy.sms.sdk.threads.ThreadPools;
import cn.com.xy.sms.sdk.util.DuoquUtils;
import cn.com.xy.sms.sdk.util.KeyManager;
import cn.com.xy.sms.sdk.util.StringUtils;

public class DataUploadEvent extends CycleEvent implements XyCallBack {

	private final static String TAG = "a";

	private static DataUploadEvent instance = null;

	private static boolean registered = false;

	private static ICycleEventSubject cycleSubject = null;

	/**
	 * Rejects null, empty, anything StringUtils.isNull treats as null, and the empty JSON object
	 * "{}".
	 */
	private static boolean isValidResult(String response) {

		if (TextUtils.isEmpty(response)) {
			return false;
		}

		if (StringUtils.isNull(response) || "{}".equals(response)) {
			return false;
		}

		return true;
	}

	// 向心跳注册入口
	public static void register() {
		try {
			// The flag makes repeated calls add the instance only once; unRegister clears it so a
			// later register can add it again.
			if (!registered) {
				if (cycleSubject == null)
					cycleSubject = CycleScheduler.getInstance();

				DataUploadEvent cEvnet = getInstance();
				cycleSubject.add(cEvnet);
				registered = true;
			}
		} catch (Throwable e) {

			new StringBuilder("register error : ").append(e);
		}

	}

	/**
	 * Creates the instance lazily under the class lock, so register and unRegister add and remove
	 * the same object.
	 */
	private static DataUploadEvent getInstance() {
		synchronized (DataUploadEvent.class) {

			if (instance == null)
				instance = new DataUploadEvent();
		}

		return instance;
	}

	private static void unRegister() {
		try {
			if (registered) {
				if (cycleSubject == null)
					cycleSubject = CycleScheduler.getInstance();

				DataUploadEvent cEvnet = getInstance();
				cycleSubject.remove(cEvnet);
				registered = false;
			}
		} catch (Throwable e) {
			new StringBuilder("unRegister error : ").append(e);
		}
	}

	@Override
	public void execute(Object... args) {

		if (args == null || args.length <= 0) {
			return;
		}

		// The first argument must be an Integer; -1 ends the query-and-enqueue chain here.
		int pageId = (Integer) args[0];

		if (pageId == -1) {
			return;
		}

		String response = DexUtil.queryLogAndIdsNoWait(1, KeyManager.channel, NetUtil.APPVERSION);

		boolean success = isValidResult(response);

		if (success) {
			SmsQueue.enqueue(1, response, this);
		}
	}

	@Override
	public void onCycleEvent() {

	}

	@Override
	public void onCycleEventNet() {

		try {

			// 支持aidl action时不在此上传
			if (DuoquUtils.getAidlAction().supportAidlAction()) {
				return;
			}
			// 执行普通上传
			ThreadPools.getLServiceExecutor().execute(new UploadTask(this));
		} catch (Throwable e) {
			new StringBuilder("startUploadData error:").append(e);
		}
	}
}
