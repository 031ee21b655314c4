/*
 * Counts step-detector events and, once more than Config.cellStepThreshold steps have been seen,
 * decides whether the user has left the current cell-bound scene. The singleton constructor looks
 * up the step detector sensor only when the device reports that feature on API 19 or later, and
 * builds a listener that holds the counting and leave logic. stopStepCounting unregisters that
 * listener, resets the count and clears running. The listener calls it itself once the threshold
 * is passed, whether or not a leave was found.
 */
package com.lorleza.geek.sdk.scene;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;

import com.lorleza.geek.sdk.R;
import com.lorleza.geek.sdk.config.Config;
import com.lorleza.geek.sdk.util.DebugLogBuffer;

import java.util.ArrayList;
import java.util.List;

/**
 * 步数监测
 */
public class StepCounter2 {

	private static volatile StepCounter2 instance = null;

	SensorManager sensorManager;
	Sensor stepSensor;
	SensorEventListener listener;

	/**
	 * False when the context is missing, the API level is below 19 or the feature is absent;
	 * stopStepCounting then does nothing.
	 */
	boolean hasStepSensor;
	/**
	 * Must be true for stopStepCounting to unregister anything; it is cleared there under lock.
	 */
	boolean running;
	final Object lock = new Object();
	int stepCount = 0;

	private StepCounter2() {
		Context context = GeekCore.getInstance().context;
		if (context == null)
			return;

		// FEATURE_SENSOR_STEP_DETECTOR exists from API 19, hence the version guard; below it
		// hasStepSensor stays false and no sensor or listener is created.
		if (Build.VERSION.SDK_INT >= 19) {
			hasStepSensor = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_STEP_DETECTOR);
		}

		if (!hasStepSensor)
			return;

		try {
			// 获取传感器管理器的实例
			if (sensorManager == null)
				sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

			// 从传感器管理器中获取系统步数传感器
			if (stepSensor == null && sensorManager != null)
				stepSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);

			// The step detector sends one event per detected step, so each onSensorChanged adds
			// one to stepCount instead of reading a value from the event.
			if (listener == null) {
				listener = new SensorEventListener() {

					@Override
					public final void onSensorChanged(SensorEvent event) {
						try {
							stepCount++;
							DebugLogBuffer.logFormatted(R.string.geek_sdk_log_cell_step_checking, stepCount);

							// Strictly greater: with a threshold of 20, this branch first runs on
							// the 21st event.
							if (stepCount > Config.cellStepThreshold) {
								// 蜂窝绑定处理
								SceneManager sceneManager = SceneManager.getInstance();

								if (sceneManager.currentScene != null) {
									// 移动一段距离
									if (!ApMatcher.getInstance().isCellConnected(sceneManager.currentScene.cellId)) {
										DebugLogBuffer.logFormatted(R.string.geek_sdk_log_cell_scene_more_than_delay_leave_step, sceneManager.currentScene.sceneName);
										List<String> spotIds = new ArrayList<String>();
										spotIds.add(sceneManager.currentScene.sceneId);
										// 已经离开了蜂窝监测范围
										SceneManager.getInstance().markSceneLeft(sceneManager.currentScene.sceneId);
										SceneManager.getInstance().markLeaving(sceneManager.currentScene.sceneId);

										// 清空当前位置
										sceneManager.clearCurrentScene();
										// 结束当前位置
										sceneManager.removeScenes(spotIds);

										// 更新为没有蜂窝位置
										if (sceneManager.userScenes != null && sceneManager.userScenes.size() == 0) {
											sceneManager.clearCandidates();
											sceneManager.resetState(true);
											DebugLogBuffer.logResource(R.string.geek_sdk_log_update_to_enter_shop);
										}
									} else {
										// 用户没有动
										DebugLogBuffer.logFormatted(R.string.geek_sdk_log_cell_still_connect, sceneManager.currentScene.sceneName);
									}
								}

								// 超过步数阈值后停止计步
								StepCounter2.getInstance().stopStepCounting();
							}
						} catch (Exception e) {
							// Errors inside the callback are reported here, so a failure in the
							// scene logic does not escape from the sensor callback.
							ErrorReporter.prepare();
							ErrorReporter.report(e);
						}
					}

					@Override
					public final void onAccuracyChanged(Sensor sensor, int accuracy) {
					}
				};
			}
		} catch (Exception e) {
			ErrorReporter.prepare();
			ErrorReporter.report(e);
		}
	}

	public static StepCounter2 getInstance() {
		if (instance == null) {
			synchronized (StepCounter2.class) {
				if (instance == null) {
					instance = new StepCounter2();
				}
			}
		}
		return instance;
	}

	/**
	 * Nulls the manager and listener after stopping so the old instance keeps no sensor
	 * references; the next getInstance builds a fresh one with a new listener.
	 */
	public static synchronized void destroy() {
		if (instance != null) {
			instance.stopStepCounting();

			instance.sensorManager = null;
			instance.listener = null;
			instance = null;
		}
	}

	/**
	 * Returns early when not running or when there is no sensor; otherwise it resets the count,
	 * unregisters the listener if a manager exists and clears running, all under lock.
	 */
	public final void stopStepCounting() {
		synchronized (lock) {
			if (!running || !hasStepSensor) {
				return;
			}

			DebugLogBuffer.logResource(R.string.geek_sdk_log_stop_cell_step_check);

			// 重置步数
			stepCount = 0;
			if (sensorManager != null) {
				sensorManager.unregisterListener(listener);
			}
			running = false;
		}
	}
}
