/*
 * Decides whether the device is moving by combining two signals: the cosine similarity of two
 * Wi-Fi scans, computed by checkSimilarity, and accelerometer samples that SensorListener hands to
 * AccelerationTask on a handler thread. AccelerationTask updates shared counters (shakes,
 * magnitude mismatches) and an adaptive peak threshold. CheckTask, posted once a second by
 * scheduleCheck, turns those counters into one vote and resets them. After three votes it records
 * the majority, stops through stopChecking(4) and calls the callback. Scan samples can be saved
 * per SSID and promoted to the first sample, and sampleLocked blocks sample updates while a
 * comparison runs.
 */
package com.lorleza.geek.sdk.scene;

import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.wifi.ScanResult;
import android.os.Handler;
import android.text.TextUtils;

import com.lorleza.geek.sdk.R;
import com.lorleza.geek.sdk.config.Config;
import com.lorleza.geek.sdk.config.Constants;
import com.lorleza.geek.sdk.util.DebugLogBuffer;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * 用户运动状态检测者，采用余弦相似度计算两次扫描到的Wi-Fi列表的相似度，从而判定用户的运动状态，
 * 并通过{@link SensorListener}提供的传感器数据来检测用户的摇晃次数和加速度模偏离的次数来判定用户的运动状态。
 */
public class MovementChecker {

	private volatile static MovementChecker instance;

	/**
	 * 结果接口回调
	 */
	public interface ResultCallback {
		void onResult(boolean stillResult);
	}

	/**
	 * 周期性执行的运动状态检测任务
	 */
	private static final class CheckTask implements Runnable {
		/**
		 * Soft reference so a pending task does not keep the checker reachable under memory
		 * pressure; run returns at once if it was cleared.
		 */
		SoftReference<MovementChecker> owner;

		public CheckTask(MovementChecker mc) {
			owner = new SoftReference<MovementChecker>(mc);
		}

		@Override
		public final void run() {
			final MovementChecker mc = owner.get();
			if (null == mc) {
				return;
			}

			// 两秒内摇晃次数的百分比，超过50即视为运动
			float stepFrequencyPercentage = mc.shakeCount * 100.0f / 2.0f;
			boolean shakeStepResult = (stepFrequencyPercentage > 50.0f);
			DebugLogBuffer.logFormattedWithPrefix(Constants.LOG_PREFIX,
					R.string.geek_sdk_log_check_step_in_two_second,
					new Object[] { mc.shakeCount });
			// 加速度模偏离次数的百分比是否高于阈值，true则表示高于阈值
			boolean accelerationResult = false;
			// A zero average means magnitude checking has not started, so this check casts no
			// acceleration vote.
			if (0 == mc.averageMagnitude) {
				DebugLogBuffer
						.logResourceWithPrefix(Constants.LOG_PREFIX,
								R.string.geek_sdk_log_no_calculate_sqrt_average_is_substandard);
				accelerationResult = false;
			} else {
				DebugLogBuffer
						.logFormattedWithPrefix(
								Constants.LOG_PREFIX,
								R.string.geek_sdk_log_check_sqrt_result,
								new Object[] { mc.mismatchCount,
										mc.sampleCount,
										Float.valueOf(mc.mismatchCount * 100.0f
												/ mc.sampleCount),
										Integer.valueOf(mc.threshold) });
				// Percent of samples whose magnitude strayed more than 1.0 from the average,
				// compared with threshold (40): 9 of 20 gives 45 > 40, a movement vote. With no
				// counted samples, 0/0 is NaN and the comparison is false.
				accelerationResult = (mc.mismatchCount * 100.0f / mc.sampleCount) > mc.threshold;
			}
			// 恢复
			mc.mismatchCount = 0;
			mc.sampleCount = 0;
			mc.shakeCount = 0;

			boolean checkResult = false;
			if (shakeStepResult || accelerationResult) {
				checkResult = true;
			} else {
				checkResult = false;
			}
			mc.checkResults.add(checkResult);

			// 保留三次结果进行计算，以多数结果为准
			if (mc.checkResults != null && mc.checkResults.size() >= 3) {
				List<Boolean> trueResult = new ArrayList<Boolean>();
				List<Boolean> falseResult = new ArrayList<Boolean>();
				for (Boolean result : mc.checkResults) {
					if (result) {
						trueResult.add(true);
					} else {
						falseResult.add(false);
					}
				}
				// True only with a strict majority of movement votes: true,false,true gives 2 > 1,
				// so stillResult becomes true.
				mc.stillResult = trueResult.size() > falseResult.size() ? true
						: false;

				// 打印结果日志
				StringBuilder builder = new StringBuilder();
				for (boolean result : mc.checkResults) {
					builder.append(String.valueOf(result));
					builder.append(",");
				}
				DebugLogBuffer.logFormattedWithPrefix(Constants.LOG_PREFIX,
						R.string.geek_sdk_log_finish_check_result, new Object[] {
								builder.toString(),
								String.valueOf(mc.stillResult) });
				// State 4 makes stopChecking keep resultCallback, so the callback below can still
				// run.
				mc.stopChecking(4);
				if (mc.resultCallback != null) {
					mc.resultCallback.onResult(mc.stillResult);
				}
			} else {
				// Fewer than three votes so far: queue the next check one second later.
				mc.scheduleCheck();
			}
		}
	}

	/**
	 * 处理一次传感器采样数据的任务
	 */
	static final class AccelerationTask implements Runnable {
		/**
		 * Written by SensorListener just before each post; the task object is reused, so a run
		 * reads whatever values were written last.
		 */
		float accelX, accelY, accelZ;
		private SoftReference<MovementChecker> owner;

		public AccelerationTask(MovementChecker mc) {
			owner = new SoftReference<MovementChecker>(mc);
		}

		@Override
		public final void run() {
			try {
				final MovementChecker mc = owner.get();
				if (null == mc) {
					return;
				}

				float absX = Math.abs(accelX);
				float absY = Math.abs(accelY);
				float absZ = Math.abs(accelZ);

				// 本次采样的向量模
				double magnitudeValue = Math.sqrt(absX * absX + absY * absY
						+ absZ * absZ);

				// Mismatches are only counted in state 2 with a known average; a sample more than
				// 1.0 away from it, such as 11.2 against 9.8, counts as one.
				if (mc.moveState == 2 && 0 != mc.averageMagnitude) {
					mc.sampleCount += 1;

					if (magnitudeValue > mc.averageMagnitude + 1.0D
							|| magnitudeValue < mc.averageMagnitude - 1.0D) {
						mc.mismatchCount += 1;
					}
				}

				mc.gravity[0] = accelX;
				mc.gravity[1] = accelY;
				mc.gravity[2] = accelZ;
				mc.magnitude = (float) Math.sqrt(mc.gravity[0] * mc.gravity[0]
						+ mc.gravity[1] * mc.gravity[1] + mc.gravity[2]
						* mc.gravity[2]);

				// The first sample only seeds lastMagnitude, since a rise or fall needs a previous
				// value.
				float mag = mc.magnitude;
				float last = mc.lastMagnitude;
				if (last == 0.0f) {
					mc.lastMagnitude = mag;
				} else {
					last = mc.lastMagnitude;
					mc.wasAbove = mc.aboveThreshold;
					// Here aboveThreshold means the magnitude did not fall; aboveCount counts such
					// samples in a row, and on a fall the finished run length moves to
					// prevAboveCount.
					if (mag >= last) {
						mc.aboveThreshold = true;
						mc.aboveCount++;
					} else {
						mc.prevAboveCount = mc.aboveCount;
						mc.aboveCount = 0;
						mc.aboveThreshold = false;
					}

					boolean isPeak = false;
					// A peak is the previous value at the turn from rising to falling, accepted if
					// the rise lasted at least two samples or the value reached 20.0.
					if (!mc.aboveThreshold && mc.wasAbove) {
						if (mc.prevAboveCount >= 2 || last >= 20.0f) {
							mc.peakValue = last;
							isPeak = true;
						}
					}

					// Turn from falling to rising: the previous value is taken as the valley.
					if (!mc.wasAbove && mc.aboveThreshold) {
						mc.valleyValue = last;
					}

					if (isPeak) {
						mc.previousStepTime = mc.lastStepTime;
						mc.currentTime = System.currentTimeMillis();

						// A step counts only 300 ms or more after the last one and with a
						// peak-to-valley swing of at least the adaptive threshold.
						if ((mc.currentTime - mc.previousStepTime) >= 300
								&& (mc.peakValue - mc.valleyValue) >= mc.adaptiveThreshold) {

							boolean isSwing = false;

							mc.lastStepTime = mc.currentTime;
							// lastStepTime was just set to now, so interval is the gap since the
							// previous step. Gaps under 2000 ms keep adding step times, and from
							// the third time on each step adds one shake; a longer gap clears the
							// list. The first step follows lastStepTime 0, so it clears the list.
							long interval = mc.lastStepTime - mc.previousStepTime;
							if (interval < 2000) {
								mc.stepTimes.add(mc.lastStepTime);
								if (mc.stepTimes.size() >= 3) {
									isSwing = true;
								}
							} else {
								mc.stepTimes.clear();
							}

							if (isSwing) {
								mc.shakeCount += 1;
							}
						}

						// Threshold adaptation uses a fixed swing floor of 1.3 rather than the
						// current threshold, so smaller swings still train it.
						if ((mc.currentTime - mc.previousStepTime) >= 300
								&& (mc.peakValue - mc.valleyValue) >= 1.3f) {
							mc.lastStepTime = mc.currentTime;
							final float delta = mc.peakValue - mc.valleyValue;
							float newThreshold = mc.adaptiveThreshold;
							// The first four swings only fill peakHistory, and the threshold keeps
							// its value (8.0 at start).
							if (mc.peakCount < mc.windowSize) {
								mc.peakHistory[mc.peakCount] = delta;
								mc.peakCount++;
							} else {
								// The mean of the four stored swings, taken before the current
								// swing is added, picks the next threshold: swings 9, 8, 8, 7
								// average 8.0, giving 4.3.
								float meanDelta = 0;
								for (int i = 0; i < mc.windowSize; i++) {
									meanDelta += mc.peakHistory[i];
								}
								meanDelta /= mc.windowSize;
								if (meanDelta >= 8.0f) {
									newThreshold = 4.3f;
								} else if (meanDelta >= 7.0f && meanDelta < 8.0f) {
									newThreshold = 3.3f;
								} else if (meanDelta >= 4.0f && meanDelta < 7.0f) {
									newThreshold = 2.3f;
								} else if (meanDelta >= 3.0f && meanDelta < 4.0f) {
									newThreshold = 2.0f;
								} else {
									newThreshold = 1.3f;
								}

								// Shift the window left, dropping the oldest swing, and store the
								// current swing last.
								for (int i = 1; i < mc.windowSize; i++) {
									mc.peakHistory[i - 1] = mc.peakHistory[i];
								}
								mc.peakHistory[mc.windowSize - 1] = delta;
							}
							mc.adaptiveThreshold = newThreshold;
						}
					}
				}

				// Runs for every sample, so the next sample always compares against this
				// magnitude.
				mc.lastMagnitude = mag;
			} catch (Throwable e) {
				e.printStackTrace();
				ErrorReporter.getInstance();
				ErrorReporter.report(e);
			}
		}
	}

	/**
	 * 是否有可用的传感器
	 */
	boolean hasSensor;

	boolean started = false;
	boolean ready = false;

	/**
	 * 传感器监听是否已注册
	 */
	boolean listening;

	/**
	 * 异步处理器
	 */
	Handler handler;

	/**
	 * 运动状态检测任务
	 */
	private Runnable checkTask;

	/**
	 * 传感器采样处理任务
	 */
	AccelerationTask accelerationTask;

	/**
	 * 是否已经开始进行移动检测
	 */
	boolean checking = false;

	/**
	 * 移动检测结果回调
	 */
	ResultCallback resultCallback;

	/**
	 * 当前手机运动状态
	 */
	int moveState;

	/**
	 * 加速度模偏离次数的百分比阈值，超过即视为运动
	 */
	private int threshold = 40;

	/**
	 * 传感器锁
	 */
	final Object sensorLock = new Object();

	/**
	 * 检测状态锁
	 */
	final Object stateLock = new Object();

	/**
	 * 传感器上次采样的时间，防止过于频繁的处理
	 */
	long lastSampleTime = 0;

	/**
	 * 样本是否正在比较中，比较期间不更新样本
	 */
	private boolean sampleLocked;

	/**
	 * 第一段扫描到的Wi-Fi列表
	 */
	private List<ScanResult> firstSample;
	/**
	 * 第二段扫描到的Wi-Fi列表
	 */
	private List<ScanResult> secondSample;
	private List<ScanResult> spareSample;
	/**
	 * 第一段扫描中共有BSSID的信号强度
	 */
	private Map<String, Integer> firstSampleCounts = new LinkedHashMap<String, Integer>();
	/**
	 * 第二段扫描中共有BSSID的信号强度
	 */
	private Map<String, Integer> secondSampleCounts = new LinkedHashMap<String, Integer>();
	/**
	 * Saved/Cached sample Wi-Fi Scan List
	 */
	private Map<String, List<ScanResult>> savedSamples = new HashMap<String, List<ScanResult>>();
	/**
	 * 结果
	 */
	List<Boolean> checkResults = new ArrayList<Boolean>();

	/**
	 * 两次扫描的列表结果
	 */
	private List<ScanResult> commonScans = new ArrayList<ScanResult>();
	/**
	 * Both are rebuilt on each checkSimilarity: newScans holds union entries missing from the
	 * intersection, and unionScans holds the distinct scans of both samples.
	 */
	private List<ScanResult> newScans = new ArrayList<ScanResult>();
	private List<ScanResult> unionScans = new ArrayList<ScanResult>();

	/**
	 * 摇晃次数
	 */
	int shakeCount;
	/**
	 * 加速度模的采样次数
	 */
	int sampleCount;
	/**
	 * 失误次数
	 */
	int mismatchCount;

	/**
	 * 当前平均加速度模接近值，如果为0，则表示加速度模检测未开始
	 */
	double averageMagnitude;

	/**
	 * 最终检测结果
	 */
	boolean stillResult = true;

	// 传感器 数据
	/**
	 * 传感器各轴的数值
	 */
	private float gravity[] = new float[3];

	// ////
	// 算法步数统计
	// ////
	/**
	 * 保存峰值的滑动窗口的值，作为计算平均峰值的依据
	 */
	private final int windowSize = 4;
	/**
	 * 滑动窗口中已记录的峰值个数
	 */
	int peakCount;
	/**
	 * 最大峰值幅度
	 */
	float peakValue;

	/**
	 * 最小谷值幅度
	 */
	float valleyValue;

	/**
	 * 最后一步的时间，保证与上次时间记录比较相差一段时间，不重复记录
	 */
	long lastStepTime;

	/**
	 * 此次步之前的时间
	 */
	long previousStepTime;

	/**
	 * 当前时间
	 */
	long currentTime;

	/**
	 * 峰值波动历史，帮助计算新的灵敏度
	 */
	private float[] peakHistory;
	/**
	 * 向量的模
	 */
	float magnitude;

	/**
	 * 上一个向量的模
	 */
	float lastMagnitude;

	/**
	 * 能够记录下的最小值
	 */
	private final float minPeakDelta;
	/**
	 * 设置阀值，平稳时的波峰波谷阀值
	 */
	private float adaptiveThreshold;
	// 摇晃或是晃动时能量的高峰时间
	private ArrayList stepTimes;

	/**
	 * Peak-detection state: aboveThreshold is whether the latest magnitude was not below the
	 * previous one, aboveCount is the current run of such samples, prevAboveCount is the length of
	 * the last finished run, and wasAbove is the flag from the sample before.
	 */
	private boolean aboveThreshold;
	private int aboveCount;
	private int prevAboveCount;
	private boolean wasAbove;

	/**
	 * 传感器硬件感应器
	 */
	Sensor accelerometer;

	/**
	 * 传感器管理器
	 */
	SensorManager sensorManager;

	/**
	 * 传感器监听器
	 */
	SensorEventListener sensorListener;

	/**
	 * 计算两个信号强度向量的点积
	 * 
	 * @param currentList
	 *            第一个样本的信号强度列表
	 * @param vector
	 *            第二个样本的信号强度列表
	 * @return 点积
	 */
	private int dotProduct(List<Entry<String, Integer>> currentList,
			List<Entry<String, Integer>> vector) {

		int length1 = currentList.size();
		int length2 = vector.size();
		DebugLogBuffer.logFormatted(R.string.geek_sdk_log_size, new Object[] {
				length1, length2, commonScans.size() });

		// Entries are paired by position. This lines up BSSIDs because fillSignalMap puts the same
		// keys in the same order into both linked maps, and a null entry counts as 0. Levels (-50,
		// -60) and (-55, -70) give 2750 + 4200 = 6950.
		int size = length1 > length2 ? length2 : length1;
		int result = 0;
		for (int i = 0; i < size; i++) {
			Entry<String, Integer> entry1 = currentList.get(i);
			Entry<String, Integer> entry2 = vector.get(i);
			// 每行信号强度累积乘运算
			result += (entry1 == null ? 0 : entry1.getValue())
					* (entry2 == null ? 0 : entry2.getValue());
		}
		return result;
	}

	/**
	 * 私有构造函数
	 */
	private MovementChecker() {

		// 滑动窗口
		peakHistory = new float[windowSize];
		peakCount = 0;

		// 峰谷先置为断状态，即还不是峰也不是谷，之后利用大小标志
		aboveThreshold = false;
		aboveCount = 0;
		prevAboveCount = 0;
		wasAbove = false;

		// 峰和谷的值，初始先置为0
		peakValue = 0;
		valleyValue = 0;

		// 设置计时器的初值。
		lastStepTime = 0;
		previousStepTime = 0;
		currentTime = 0;

		magnitude = 0.00f;
		lastMagnitude = 0.00f;

		// 限定能记录的最小的峰值
		minPeakDelta = 1.3f;

		// 设置阀值，平稳时的波峰波谷阀值
		adaptiveThreshold = 8.0f;
		// 记录步的时间
		stepTimes = new ArrayList();
	}

	/**
	 * 得到单例对象
	 * 
	 * @return 单例对象
	 */
	public static MovementChecker getInstance() {

		// Double-checked locking: instance is volatile, and the second null check inside the lock
		// keeps two threads from both constructing.
		if (null == instance) {
			synchronized (MovementChecker.class) {
				if (null == instance) {
					instance = new MovementChecker();
				}
			}
		}

		return instance;
	}

	private static double sampleVectorLength(List<Entry<String, Integer>> v) {
		// Euclidean length of the signal vector: levels -50 and -60 give sqrt(2500 + 3600) ≈ 78.1.
		int sum = 0;

		for (Entry<String, Integer> entry : v) {
			int level = entry.getValue();
			sum += level * level;
		}

		return Math.sqrt(sum);
	}

	/**
	 * 释放资源
	 */
	public static synchronized void release() {
		// stopChecking(3) also drops resultCallback, since only state 4 keeps it. Afterwards the
		// lists here are null and instance is cleared, so the next getInstance builds a new
		// checker and the old object must not be used again.
		if (instance != null) {
			instance.stopChecking(3);
			if (null != instance.checkResults) {
				instance.checkResults.clear();
			}
			instance.checkResults = null;

			if (null != instance.firstSample) {
				instance.firstSample.clear();
			}
			instance.firstSample = null;

			if (null != instance.secondSample) {
				instance.secondSample.clear();
			}
			instance.secondSample = null;

			if (null != instance.commonScans) {
				instance.commonScans.clear();
			}
			instance.commonScans = null;

			if (null != instance.newScans) {
				instance.newScans.clear();
			}
			instance.newScans = null;

			if (null != instance.unionScans) {
				instance.unionScans.clear();
			}
			instance.unionScans = null;

			if (null != instance.spareSample) {
				instance.spareSample.clear();
			}
			instance.spareSample = null;

			if (null != instance.firstSampleCounts) {
				instance.firstSampleCounts.clear();
			}
			instance.firstSampleCounts = null;

			if (null != instance.secondSampleCounts) {
				instance.secondSampleCounts.clear();
			}
			instance.secondSampleCounts = null;

			instance.clearSamples();
			instance.savedSamples = null;

			instance.sensorManager = null;
			instance.accelerometer = null;
			instance.sensorListener = null;
			instance.handler = null;
			instance.checkTask = null;
			instance.accelerationTask = null;

			instance = null;
		}
	}

	/**
	 * Same sum of squares as sampleVectorLength; checkSimilarity uses it for the first vector.
	 */
	private static double sampleVectorNorm(List<Entry<String, Integer>> v) {
		int sum = 0;

		for (Entry<String, Integer> entry : v) {
			int level = entry.getValue();
			sum += level * level;
		}

		return Math.sqrt(sum);
	}

	/**
	 * 周期性的进行相似度检测
	 */
	final void scheduleCheck() {

		// create an asynchronous task to run the movement detection
		if (checkTask == null) {
			checkTask = new CheckTask(this);
		}

		// 先移除再投递，保证只有一个待执行的任务
		HandlerHolder.getInstance().getHandler(0).removeCallbacks(checkTask);
		// Checks run one second apart on handler 0, the same handler stopChecking removes the task
		// from.
		HandlerHolder.getInstance()
				.getHandler(0)
				.postDelayed(checkTask, 1000L);
	}

	/**
	 * 保存第一个样本数据
	 */
	private void saveFirstSample() {
		// With no second sample yet, a fresh scan is taken from WifiScanner; the latest second
		// sample then becomes the baseline for the next comparison.
		if (null == secondSample) {
			WifiScanner wm = WifiScanner.getInstance();
			secondSample = wm.getScanResults();
		}

		firstSample = secondSample;
		DebugLogBuffer.log("保存第一个样本数据,样本个数为：" + firstSample.size());
	}

	/**
	 * 合并填充两个样本的Wi-Fi
	 */
	private void fillSignalMap() {

		// Build vectors for both samples.
		for (ScanResult common : commonScans) {
			// Keys come from commonScans in order and start at 0, so both maps hold the same
			// BSSIDs in the same order before levels are filled. BSSIDs outside the intersection
			// are skipped below, and a BSSID seen twice keeps its last level.
			String bssid = common.BSSID;

			firstSampleCounts.put(bssid, 0);
			secondSampleCounts.put(bssid, 0);
		}

		for (ScanResult result : firstSample) {
			String bssid = result.BSSID;
			int signal = result.level;

			if (firstSampleCounts.containsKey(bssid)) {
				firstSampleCounts.put(bssid, signal);
			}
		}
		for (ScanResult result : secondSample) {
			String bssid = result.BSSID;
			int signal = result.level;

			if (secondSampleCounts.containsKey(bssid)) {
				secondSampleCounts.put(bssid, signal);
			}
		}
	}

	/**
	 * 获得两次扫描的Wi-Fi不同的部分
	 * 
	 * @return 扫描的Wi-Fi不同的部分
	 */
	private List<ScanResult> collectUniqueScans() {

		// Needs unionScans and commonScans filled first; the result is the union minus the
		// intersection, matched on both SSID and BSSID.
		for (ScanResult mapItem : unionScans) {

			final String ssid = mapItem.SSID;
			final String bssid = mapItem.BSSID;

			boolean inCommon = false;

			for (ScanResult common : commonScans) {
				final String ssid2 = common.SSID;
				final String bssid2 = common.BSSID;
				if (ssid != null && ssid.equals(ssid2) && bssid != null
						&& bssid.equals(bssid2)) {
					inCommon = true;
					break;
				}
			}

			if (!inCommon) {
				newScans.add(mapItem);
			}
		}

		return newScans;
	}

	/**
	 * 获得两次扫描的Wi-Fi相同的部分
	 * 
	 * @return 扫描的Wi-Fi相同的部分
	 */
	private List<ScanResult> collectCommonScans() {

		// Keeps the first-sample entries that have an SSID and BSSID match in secondSample; a null
		// SSID or BSSID never matches. Cost grows with the product of the two sizes.
		for (ScanResult s1 : firstSample) {

			final String ssid1 = s1.SSID;
			final String bssid1 = s1.BSSID;

			boolean inCommon = false;
			for (ScanResult s2 : secondSample) {

				final String ssid2 = s2.SSID;
				final String bssid2 = s2.BSSID;

				if (ssid1 != null && ssid1.equals(ssid2) && bssid1 != null
						&& bssid1.equals(bssid2)) {
					inCommon = true;
					break;
				}
			}

			if (inCommon) {
				commonScans.add(s1);
			}
		}

		return commonScans;
	}

	/**
	 * 合并列表
	 * 
	 * @return 两次扫描的Wi-Fi的并集
	 */
	private List<ScanResult> mergeScans() {
		// Every first-sample entry goes in as is, then only second-sample entries without an SSID
		// and BSSID match are appended.
		for (ScanResult s1 : firstSample) {
			unionScans.add(s1);
		}

		for (ScanResult s2 : secondSample) {
			final String ssid2 = s2.SSID;
			final String bssid2 = s2.BSSID;

			boolean inUnion = false;
			for (ScanResult s1 : unionScans) {

				final String ssid1 = s1.SSID;
				final String bssid1 = s1.BSSID;

				if (ssid2 != null && ssid2.equals(ssid1) && bssid2 != null
						&& bssid2.equals(bssid1)) {
					inUnion = true;
					break;
				}
			}

			if (!inUnion) {
				unionScans.add(s2);
			}
		}

		return unionScans;
	}

	/**
	 * 结束运动状态检测
	 */
	public final void stopChecking(int state) {

		synchronized (stateLock) {
			// 不在检测运动状态时
			if (!checking) {
				return;
			}

			DebugLogBuffer.logResourceWithPrefix(Constants.LOG_PREFIX,
					R.string.geek_sdk_log_stop_move_check);
			moveState = state;
			// 状态4为检测完成，此时保留回调
			if (moveState != 4) {
				resultCallback = null;
			}

			synchronized (sensorLock) {
				// 检测完成后停止传感器
				if (listening) {
					// Unregisters only when a sensor and listener are present; the step timers go
					// back to 0, so the next session's first step sees a long gap.
					if (hasSensor && null != sensorListener) {
						sensorManager.unregisterListener(sensorListener);
						lastStepTime = 0;
						previousStepTime = 0;
						currentTime = 0;
					}

					listening = false;
				}
			}

			// Removing the pending CheckTask ensures no further vote runs after the stop.
			if (null != checkTask) {
				HandlerHolder.getInstance().getHandler(0).removeCallbacks(checkTask);
			}

			return;
		}
	}

	/**
	 * 删除以移动检测不在使用的样本
	 * 
	 * @param ssid
	 *            需要删除的网络的SSID
	 */
	public final void removeSample(String ssid) {
		// Empty SSIDs are ignored.
		if (!TextUtils.isEmpty(ssid) && savedSamples.containsKey(ssid)) {
			savedSamples.remove(ssid);
		}
	}

	/**
	 * 保存网络的样本
	 * 
	 * @param ssid
	 *            需要保存的网络SSID
	 * @param scanResults
	 *            需要保存的网络SSIS的扫描结果
	 */
	public final void saveSample(String ssid, List<ScanResult> scanResults) {
		// While a comparison holds sampleLocked, new samples are dropped rather than queued;
		// otherwise the given list is stored under the SSID.
		if (sampleLocked) {
			return;
		}

		if (!TextUtils.isEmpty(ssid)) {
			DebugLogBuffer.log(ssid + "保存第一份样本数据，样本个数为："
					+ scanResults.size());
			savedSamples.put(ssid, scanResults);
		}
	}

	/**
	 * 更新用于计算移动检测的第一个样本数据
	 * 
	 * @param ssid
	 *            用于查找已保存样本的SSID
	 */
	public final void updateFirstSample(String ssid) {
		DebugLogBuffer.log("准备更新第一个样本数据："+ssid);
		// Returns before changing anything while locked. A saved sample for the SSID wins;
		// otherwise saveFirstSample promotes the last second sample.
		if (sampleLocked) {
			return;
		}

		if (!TextUtils.isEmpty(ssid)) {
			List<ScanResult> cacheResults = savedSamples.get(ssid);
			if (null != cacheResults) {
				firstSample = cacheResults;
				DebugLogBuffer
						.logResourceWithPrefix(Constants.LOG_PREFIX,
								R.string.geek_sdk_log_success_to_update_first_sample_data);
				DebugLogBuffer.log("个数为："+firstSample.size());
				return;
			}
		}

		saveFirstSample();
	}

	/**
	 * 重置移动检测为未检测状态
	 */
	public final void resetState() {
		DebugLogBuffer.logResourceWithPrefix(Constants.LOG_PREFIX,
				R.string.geek_sdk_log_reset_move_check_state);
		// State 0 also stops mismatch counting in AccelerationTask, which needs state 2.
		moveState = 0;
		resultCallback = null;
	}

	/**
	 * 检查Wi-Fi列表的相似度
	 * 
	 * @return 各样本可能是否有运动，如果是运动则返回true
	 */
	public final synchronized boolean checkSimilarity() {

		boolean checkResult = false;
		try {
			final SceneManager sceneManager = SceneManager.getInstance();

			// The SSID is the first key in countMap whose count reaches errorCode. If none
			// qualifies it stays empty, and updateFirstSample falls back to saveFirstSample.
			String ssid = "";
			Map<String, Integer> countMap = sceneManager.countMap;
			if (null != countMap) {
				for (Entry<String, Integer> en : countMap.entrySet()) {
					if (en.getValue() >= sceneManager.errorCode) {
						String key = en.getKey();
						if (!TextUtils.isEmpty(key)) {
							ssid = key;
							break;
						}
					}
				}
			}
			updateFirstSample(ssid);
			List<ScanResult> list = SceneManager.getInstance().getScanResults(
					0x334);
			// 未锁定时保存第二个样本
			if (!sampleLocked) {
				secondSample = list;
				DebugLogBuffer.log("保存第二个样本数据,样本个数为：" + secondSample.size());
			}

			// 锁定样本，比较期间不再更新
			sampleLocked = true;
			// A missing sample is reported as movement (true). Each return path clears
			// sampleLocked so the next call can update samples again.
			if (null == firstSample || null == secondSample) {
				DebugLogBuffer
						.logResourceWithPrefix(Constants.LOG_PREFIX,
								R.string.geek_sdk_log_first_or_second_sample_data_null_to_think_tranquil);
				checkResult = true;
				sampleLocked = false;
				return checkResult;
			}

			int size1 = firstSample.size();
			int size2 = secondSample.size();
			DebugLogBuffer
					.logFormattedWithPrefix(
							Constants.LOG_PREFIX,
							R.string.geek_sdk_log_two_sample_data_wifi_size,
							new Object[] { size1, size2 });
			// Two empty scans count as no movement.
			if (0 == size1 && 0 == size2) {
				DebugLogBuffer
						.logResourceWithPrefix(Constants.LOG_PREFIX,
								R.string.geek_sdk_log_two_sample_data_size_is_zero_to_think_tranquil);
				checkResult = false;
				sampleLocked = false;
				return checkResult;
			}

			// 清空上次计算的数据
			firstSampleCounts.clear();
			secondSampleCounts.clear();
			commonScans.clear();
			newScans.clear();
			unionScans.clear();

			// Order matters: collectUniqueScans reads both unionScans and commonScans.
			unionScans = mergeScans();
			commonScans = collectCommonScans();
			newScans = collectUniqueScans();

			int intersectSize = commonScans.size();
			int unionSize = unionScans.size();
			int newSize = newScans.size();

			DebugLogBuffer.logFormattedWithPrefix(Constants.LOG_PREFIX,
					R.string.geek_sdk_log_two_sample_data_calculate_result,
					new Object[] { intersectSize, unionSize, newSize });

			// 如果两次扫描没有公有的元素，则可以认为无相似度，也就是运动状态
			if (0 == intersectSize) {
				DebugLogBuffer
						.logResourceWithPrefix(Constants.LOG_PREFIX,
								R.string.geek_sdk_log_two_sample_data_intersection_size_zero_think_move);
				checkResult = true;
				sampleLocked = false;
				return checkResult;
			}

			fillSignalMap();

			// 创建列表
			List<Entry<String, Integer>> list1 = new ArrayList<Entry<String, Integer>>(
					firstSampleCounts.entrySet());

			List<Entry<String, Integer>> list2 = new ArrayList<Entry<String, Integer>>(
					secondSampleCounts.entrySet());

			// Find the lengths of the two vectors.
			final double sampleLength1 = sampleVectorNorm(list1);
			final double sampleLength2 = sampleVectorLength(list2);

			// 计算两个信号强度向量的点积
			int commonElements = dotProduct(list1, list2);
			// r below is dot / (|a| × |b|): (-50, -60) and (-55, -70) give 6950 / (78.1 × 89.0) ≈
			// 0.9996. Zero norms with a zero dot product give NaN, which is handled next.
			DebugLogBuffer.logFormattedWithPrefix(Constants.LOG_PREFIX,
					R.string.geek_sdk_log_calculate_result, new Object[] {
							sampleLength1, sampleLength2, commonElements });

			// 余弦相似度，表示两者的相似度
			double r = commonElements / (sampleLength1 * sampleLength2);

			// 如果为NaN则result为false
			if (Double.isNaN(r)) {
				DebugLogBuffer
						.logResourceWithPrefix(Constants.LOG_PREFIX,
								R.string.geek_sdk_log_calculate_result_error);
				checkResult = false;
				sampleLocked = false;
				return checkResult;
			}

			// //
			// Adjust the similarity based on the percentage difference between
			// the two Wi-Fi Lists.
			// //
			double per_diff = newSize * 100.0 / unionSize;

			DebugLogBuffer
					.logFormattedWithPrefix(
							Constants.LOG_PREFIX,
							R.string.geek_sdk_log_two_sample_data_similarity_no_intersection_percent,
							new Object[] { r, per_diff });
			// Each percentage point of new Wi-Fi above Config.diffPercentThreshold cuts r by half
			// a percent; with a threshold of 30 and per_diff 50, r is multiplied by 0.9.
			if (per_diff > Config.diffPercentThreshold) {
				double remaining_per_diff = 100.0 - (per_diff - Config.diffPercentThreshold) * 0.5;
				r *= remaining_per_diff / 100.0;
			}

			DebugLogBuffer
					.logFormattedWithPrefix(
							Constants.LOG_PREFIX,
							R.string.geek_sdk_log_two_sample_data_final_similarity_result,
							new Object[] { r });
			// Below Config.similarityThreshold the scans differ enough to report movement;
			// otherwise, and after any exception, the method falls through to false.
			if (r < Config.similarityThreshold) {
				checkResult = true;
				sampleLocked = false;
				return checkResult;
			}
		} catch (Throwable e) {
			e.printStackTrace();
			ErrorReporter.getInstance();
			ErrorReporter.report(e);
		}

		checkResult = false;
		sampleLocked = false;
		return checkResult;
	}

	/**
	 * 清除样本
	 */
	public final void clearSamples() {
		// Only the saved per-SSID samples are cleared; the first and second samples stay.
		if (null != savedSamples) {
			savedSamples.clear();
		}
	}
}
