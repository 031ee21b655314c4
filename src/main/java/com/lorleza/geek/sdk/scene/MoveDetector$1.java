package com.lorleza.geek.sdk.scene;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

final class MoveDetector$1
  implements SensorEventListener
{
  final MoveDetector detector;

  MoveDetector$1(MoveDetector paramMoveDetector) {
    detector = paramMoveDetector;
  }

  public final void onAccuracyChanged(Sensor sensor, int i) {}

  public final void onSensorChanged(SensorEvent sensorEvent)
  {
    long l = System.currentTimeMillis();
    if (l - detector.lastSensorTime < 0L) {
      detector.lastSensorTime = l;
      return;
    }

    if (l - detector.lastSensorTime < 10L) {
      return;
    }
    detector.lastSensorTime = l;
    if (detector.handler == null) {
      HandlerHolder localHandlerHolder = HandlerHolder.getInstance();
      if (localHandlerHolder != null) {
        detector.handler = localHandlerHolder.getHandler(7);
      }
    }

    if (detector.handler != null) {
      float x = sensorEvent.values[0];
      float y = sensorEvent.values[1];
      float z = sensorEvent.values[2];
      if (detector.sampler == null) {
        detector.sampler = new MoveDetector.AccelSampler(MoveDetector.getInstance());
      }
      try {
        MoveDetector.AccelSampler localSampler = detector.sampler;
        localSampler.x = x;
        localSampler.y = y;
        localSampler.z = z;
        detector.handler.post(detector.sampler);
      }
      catch (Throwable sensorEvent2) {
    	  sensorEvent2.printStackTrace();

          ErrorReporter.getInstance();
          ErrorReporter.report(sensorEvent2);
      }
    }
  }
}
