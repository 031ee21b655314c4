/*
 * Runs two self-repeating timers on the handler numbered 3: a WiFi scan loop and a step-check
 * loop. Each start method posts a ScanTask with a delay from Config, and when the task runs it
 * does its work and posts itself again, so a loop lasts until the matching stop removes its
 * callbacks. Every public method returns at once while Config.scanDisabled is 1, and the start
 * methods also return while the screen is off. The step loop reads and resets the count kept by
 * StepCounter, and scans WiFi when that count passed Config.stepThreshold.
 */
package com.lorleza.geek.sdk.scene;

import com.lorleza.geek.sdk.R;
import com.lorleza.geek.sdk.config.Config;
import com.lorleza.geek.sdk.util.CellInfoProvider;
import com.lorleza.geek.sdk.util.DebugLogBuffer;

import java.lang.ref.SoftReference;

/**
 * 定时扫描器
 */
public class RegularScanScheduler {

	/**
	 * Set by double-checked locking in getInstance and cleared by destroy; a task compares its
	 * owner against it, so a task left over from a destroyed scheduler stops repeating.
	 */
	private static volatile RegularScanScheduler instance = null;

	/**
	 * Mode tags for ScanTask; they must differ, because run picks its branch by comparing its own
	 * mode against these two, WiFi first.
	 */
	private int wifiScanMode = 0;
	private int stepCheckMode = 1;
	/**
	 * Task of the WiFi scan schedule; the step check has its own task so each keeps its mode.
	 */
	private ScanTask scanTask;
	private ScanTask stepTask;
	/**
	 * True while the WiFi loop is posted; guarded by lock so repeated start calls post only one
	 * chain, and stop knows whether there is anything to remove.
	 */
	private boolean scheduled;
	private final Object lock = new Object();

	/**
	 * 获取RegularScanScheduler单例
	 */
	public static RegularScanScheduler getInstance() {
		if (instance == null) {
			synchronized (RegularScanScheduler.class) {
				if (instance == null) {
					instance = new RegularScanScheduler();
				}
			}
		}
		return instance;
	}

	/**
	 * Stops both loops before dropping the instance; a task still queued then finds owner !=
	 * instance and returns without rescheduling.
	 */
	public static synchronized void destroy() {
		if (instance != null) {
			instance.stopRegularScanning();
			instance.stopRegularStepChecking();
			instance.scanTask = null;
			instance = null;
		}
	}

	/**
	 * One ScanTask is reused for this loop, so removeCallbacks(scanTask) in stopRegularScanning
	 * reaches every post made here; called from start and from the task itself to continue the
	 * loop.
	 */
	private void scheduleWifiScan() {
		if (Config.scanDisabled == 1) {
			return;
		}
		DebugLogBuffer.log("定时扫描逻辑 ： 开启定时任务扫描WiFi");
		if (scanTask == null) {
			scanTask = new ScanTask(this);
		}
		scanTask.setMode(wifiScanMode);
		HandlerHolder.getInstance().getHandler(3).postDelayed(scanTask, Config.wifiScanDelay);
	}

	private void scheduleStepCheck() {
		if (Config.scanDisabled == 1) {
			return;
		}
		DebugLogBuffer.log("定时扫描逻辑 ： 开启定时任务检测步数");
		if (stepTask == null) {
			stepTask = new ScanTask(this);
		}
		stepTask.setMode(stepCheckMode);
		HandlerHolder.getInstance().getHandler(3).postDelayed(stepTask, Config.stepCheckDelay);
	}

	public final void startRegularScanning() {
		if (Config.scanDisabled == 1) {
			return;
		}
		// The screen-off check only blocks starting; a loop that is already running keeps going
		// until it is stopped.
		if (CellInfoProvider.isScreenOff()) {
			DebugLogBuffer.log("定时扫描逻辑 息屏停止定时扫描WiFi");
			return;
		}
		DebugLogBuffer.log("定时扫描逻辑 ： startScanWifiAtRegularTime");

		synchronized (lock) {
			if (!scheduled) {
				// 启动定时任务
				scheduleWifiScan();
				scheduled = true;
			}
		}
	}

	public final void stopRegularScanning() {
		if (Config.scanDisabled == 1) {
			return;
		}
		DebugLogBuffer.log("定时扫描逻辑 ： stopScanWifiAtRegularTime");

		synchronized (lock) {
			if (scheduled) {
				DebugLogBuffer.log("定时扫描逻辑 ： 移除定时扫描WiFi任务");
				// Removes every pending post of the WiFi scan task.
				HandlerHolder.getInstance().getHandler(3).removeCallbacks(scanTask);
				scheduled = false;
			}
		}
	}

	/**
	 * Unlike the WiFi loop there is no scheduled flag here; posting depends on StepCounter.start()
	 * returning true.
	 */
	public final void startRegularStepChecking() {
		if (Config.scanDisabled == 1) {
			return;
		}
		if (CellInfoProvider.isScreenOff()) {
			DebugLogBuffer.log("定时扫描逻辑 息屏停止计步");
			return;
		}
		DebugLogBuffer.log("定时扫描逻辑 ： startCheckStepAtRegularTime");
		if (StepCounter.getInstance().start()) {
			// 启动定时任务
			scheduleStepCheck();
		}
	}

	public final void stopRegularStepChecking() {
		if (Config.scanDisabled == 1) {
			return;
		}
		DebugLogBuffer.log("定时扫描逻辑 ： stopCheckStepAtRegularTime");
		// The step task is removed only when StepCounter.stop() returns true.
		if (StepCounter.getInstance().stop()) {
			// 移除定时任务
			HandlerHolder.getInstance().getHandler(3).removeCallbacks(stepTask);
		}
	}

	/**
	 * 定时扫描任务
	 */
	private static final class ScanTask implements Runnable {

		/**
		 * Soft reference to the scheduler; if it has been cleared, run returns and the loop ends.
		 */
		SoftReference<RegularScanScheduler> owner;

		public ScanTask(RegularScanScheduler owner) {
			this.owner = new SoftReference<RegularScanScheduler>(owner);
		}

		private int mode;

		/**
		 * Called before every post, since the same task object is reposted and run chooses its
		 * branch from this mode.
		 */
		public final void setMode(int mode) {
			this.mode = mode;

			if (this.mode == 0) {
				DebugLogBuffer.log("定时扫描逻辑 ： 扫描WiFi");
			} else if (this.mode == 1) {
				DebugLogBuffer.log("定时扫描逻辑 ： 检测步数");
			}
		}

		@Override
		public final void run() {
			RegularScanScheduler owner = this.owner.get();
			// Ends the chain when the scheduler was collected or replaced after destroy, because
			// returning here skips the reschedule call.
			if (owner == null || owner != instance) {
				return;
			}

			if (mode == owner.wifiScanMode) {
				// 定时扫描WiFi
				WifiScanner.getInstance().scanImmediately("定时扫描逻辑 ： 强制定时扫描");
				// 继续安排定时任务
				owner.scheduleWifiScan();
			} else if (mode == owner.stepCheckMode) {
				// 检测当前步数
				int stepCount = StepCounter.getInstance().stepCount;

				DebugLogBuffer.logFormatted(R.string.geek_sdk_log_regular_time_step, stepCount);

				// Strictly greater: with a threshold of 10, a count of 10 does not scan but 11
				// does; either way the count is then reset to 0, so each check covers only the
				// steps since the previous one.
				if (stepCount > Config.stepThreshold) {
					DebugLogBuffer.log("定时扫描逻辑 步数大于" + Config.stepThreshold + " , 满足条件，主动扫描WiFi");
					WifiScanner.getInstance().scanImmediately("定时扫描逻辑 步数大于" + Config.stepThreshold + " , 满足条件，主动扫描WiFi");
				}

				// 重置步数
				StepCounter.getInstance().stepCount = 0;
				// 继续安排定时任务
				owner.scheduleStepCheck();
			}
		}
	}
}
