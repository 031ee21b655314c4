/*
 * Feeds accelerometer events to a MovementChecker. It drops events less than 10 ms apart and gets
 * handler 0x8 lazily. It then copies the three axis values into one reused AccelerationTask and
 * posts it, so sample processing runs on that handler's thread.
 */
package com.lorleza.geek.sdk.scene;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * 传感器回调监听
 * 
 */
final class SensorListener implements SensorEventListener {

	final MovementChecker checker;

	SensorListener(MovementChecker checker) {
		this.checker = checker;
	}

	@Override
	public final void onAccuracyChanged(Sensor sensor, int accuracy) {
		// ignored
	}

	@Override
	public final void onSensorChanged(SensorEvent event) {
		long startTime = System.currentTimeMillis();
		// A clock that moved backwards gives a negative gap; the time is resynced and the event
		// dropped.
		if (startTime - checker.lastSampleTime < 0) {
			checker.lastSampleTime = startTime;
			return;
		}

		if (startTime - checker.lastSampleTime < 10) {
			return;
		}

		checker.lastSampleTime = startTime;
		if (null == checker.handler) {
			HandlerHolder holder = HandlerHolder.getInstance();
			if (null != holder) {
				checker.handler = holder.getHandler(0x8);
			}
		}

		// Without a handler the event is dropped.
		if (null == checker.handler) {
			return;
		}

		float accelX = event.values[0];
		float accelY = event.values[1];
		float accelZ = event.values[2];

		if (null == checker.accelerationTask) {
			// Built against the current singleton once, then reused for every later event.
			checker.accelerationTask = new MovementChecker.AccelerationTask(
					MovementChecker.getInstance());
		}

		try {
			checker.accelerationTask.accelX = accelX;
			checker.accelerationTask.accelY = accelY;
			checker.accelerationTask.accelZ = accelZ;
			checker.handler.post(checker.accelerationTask);
		} catch (Throwable e) {
			e.printStackTrace();
			ErrorReporter.getInstance();
			ErrorReporter.report(e);
		}
	}
}
