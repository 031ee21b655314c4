/*
 * Counts walking steps from accelerometer readings through one shared instance. start registers
 * the sensor listener and stop unregisters it, both under a shared lock. Each sample the listener
 * receives becomes a magnitude. The listener tracks rising and falling runs of that magnitude to
 * find peaks and valleys, and a peak counts as a step only if it is far enough in time from the
 * last one and tall enough above the last valley. computeThreshold adapts that height requirement
 * from recent peak-to-valley amplitudes, and after each sample the listener may hand control to
 * RegularScanScheduler.
 */
package com.lorleza.geek.sdk.scene;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.lorleza.geek.sdk.config.Config;
import com.lorleza.geek.sdk.util.CellInfoProvider;
import com.lorleza.geek.sdk.util.DebugLogBuffer;

import java.util.ArrayList;

public class StepCounter
{
    private static volatile StepCounter instance;
    /**
     * Guards registered and the counter resets in start and stop; the listener does not take it.
     */
    private Object lock;
    private float[] axisValues;
    private Sensor accelerometer;
    private SensorManager sensorManager; // this is the sensor manager, in charge of listening all sensor event
    private SensorEventListener sensorListener;
    private final int windowSize;
    /**
     * Holds the last windowSize amplitudes for computeThreshold; historyCount counts filled slots
     * until the window is full.
     */
    private float[] history;
    private int historyCount;
    private boolean hasAccelerometer;
    private boolean registered;
    boolean rising;
    int riseCount;
    int lastRiseCount;
    boolean wasRising;
    float valleyValue;
    float peakValue;
    long currentTime;
    private float magnitude;
    float lastMagnitude;
    /**
     * Smallest peak-to-valley amplitude that feeds threshold adaptation, while threshold, starting
     * at 8, is the amplitude a peak needs to count as a step.
     */
    private final float minStepDelta;
    float threshold;
    long lastStepTime;
    long previousStepTime;
    int stepCount;
    /**
     * Times of accepted peaks spaced under 2000 ms apart; cleared whenever a longer gap occurs.
     */
    ArrayList stepTimes;

    private StepCounter()
    {
        lock = new Object();
        axisValues = new float[3];
        windowSize = 4;
        history = new float[windowSize];
        historyCount = 0;
        rising = false;
        riseCount = 0;
        lastRiseCount = 0;
        wasRising = false;
        peakValue = 0.0F;
        valleyValue = 0.0F;
        lastStepTime = 0L;
        previousStepTime = 0L;
        currentTime = 0L;
        magnitude = 0.0F;
        lastMagnitude = 0.0F;
        minStepDelta = 0.5F;
        threshold = 8F;
        stepTimes = new ArrayList();
        // Without a context or an accelerometer feature the constructor returns early, leaving
        // hasAccelerometer false so start returns false.
        Context context = GeekCore.getInstance().context;
        if(context == null)
        {
            return;
        }
        hasAccelerometer = context.getPackageManager().hasSystemFeature("android.hardware.sensor.accelerometer");
        if(!hasAccelerometer)
        {
            return;
        }
        try
        {
            if(sensorManager == null)
            {
                sensorManager = (SensorManager)context.getSystemService("sensor");
            }
            if(accelerometer == null && sensorManager != null)
            {
                // Type 1 is Sensor.TYPE_ACCELEROMETER.
                accelerometer = sensorManager.getDefaultSensor(1);
            }
            if(sensorListener == null)
            {
                sensorListener = new SensorEventListener()
                {
                    @Override
                    public final void onAccuracyChanged(Sensor sensor, int accuracy)
                    {
                    }

                    @Override
                    public final void onSensorChanged(SensorEvent sensorEvent)
                    {
                        // The magnitude is the length of the three-axis vector and includes
                        // gravity, so a device at rest reads about 9.8.
                        for(int i = 0; i < 3; i++)
                        {
                            axisValues[i] = sensorEvent.values[i];
                        }

                        float x = axisValues[0];
                        float y = axisValues[1];
                        float z = axisValues[2];
                        magnitude = (float)Math.sqrt(x * x + y * y + z * z);
                        // A zero lastMagnitude marks the first sample, which only seeds the
                        // previous value.
                        if(lastMagnitude == 0.0F)
                        {
                            lastMagnitude = magnitude;
                        } else
                        {
                            float current = magnitude;
                            float previous = lastMagnitude;
                            boolean peakFound = false;
                            wasRising = rising;
                            if(current >= previous)
                            {
                                rising = true;
                                riseCount++;
                            } else
                            {
                                lastRiseCount = riseCount;
                                riseCount = 0;
                                rising = false;
                            }
                            // a peak is a switch from rising to falling, a valley the reverse
                            if(!rising && wasRising && (lastRiseCount >= 2 || lastMagnitude >= 20F))
                            {
                                // A rising-to-falling turn is a peak only if the rise lasted at
                                // least two samples or reached 20, filtering one-sample jitter;
                                // the peak is the previous magnitude, the top before the drop.
                                peakValue = lastMagnitude;
                                peakFound = true;
                            } else
                            if(!wasRising && rising)
                            {
                                // The valley is the low point just before the current rise.
                                valleyValue = lastMagnitude;
                            }
                            if(peakFound)
                            {
                                previousStepTime = lastStepTime;
                                currentTime = System.currentTimeMillis();
                                // A step needs at least 300 ms since the last accepted peak and an
                                // amplitude of at least threshold. Right after start or stop,
                                // previousStepTime is 0, so the gap is huge and the branch below
                                // clears stepTimes.
                                if(currentTime - previousStepTime >= 300L && peakValue - valleyValue >= threshold)
                                {
                                    lastStepTime = currentTime;
                                    long interval = lastStepTime - previousStepTime;
                                    int enoughSteps;
                                    // Steps count only in runs: each accepted peak within 2000 ms
                                    // of the previous one is appended, and stepCount grows once
                                    // the run holds three. Example: peaks at 0, 500, 1000 and 1500
                                    // ms after a long gap give sizes 0, 1, 2, 3, so the count
                                    // first rises at 1500.
                                    if(interval < 2000L)
                                    {
                                        stepTimes.add(Long.valueOf(lastStepTime));
                                        if(stepTimes.size() >= 3)
                                        {
                                            enoughSteps = 1;
                                        } else
                                        {
                                            enoughSteps = 0;
                                        }
                                    } else
                                    {
                                        stepTimes.clear();
                                        enoughSteps = 0;
                                    }
                                    if(enoughSteps != 0)
                                    {
                                        stepCount = 1 + stepCount;
                                        DebugLogBuffer.log((new StringBuilder("步伐数 : ")).append(stepCount).toString());
                                    }
                                }
                                // adapt the step threshold to the recent peak-to-valley amplitudes
                                if(currentTime - previousStepTime >= 300L && peakValue - valleyValue >= minStepDelta)
                                {
                                    // This also moves lastStepTime for peaks that passed the 300
                                    // ms gap but fell short of threshold, so the next gap is
                                    // measured from them; previousStepTime is unchanged here, so
                                    // the gap test matches the one above.
                                    lastStepTime = currentTime;
                                    threshold = computeThreshold(peakValue - valleyValue);
                                }
                            }
                        }
                        lastMagnitude = magnitude;
                        // When Config.foregroundOnlySwitch is 1 and the app is in the background,
                        // step checking is stopped and regular scanning started. This repeats on
                        // every sample while that holds.
                        boolean foreground = CellInfoProvider.isAppForeground(GeekCore.getInstance().context);
                        if(Config.foregroundOnlySwitch == 1 && !foreground)
                        {
                            RegularScanScheduler.getInstance().stopRegularStepChecking();
                            RegularScanScheduler.getInstance().startRegularScanning();
                            DebugLogBuffer.log("计步中 ： 根据开关判断如果仅仅是前台的时候才开始计步，并且当前处于后台，则不开始计步");
                        }
                    }
                };
            }
        } catch(Exception exception)
        {
        }
    }

    /**
     * Lazy double-checked singleton; the volatile instance lets other threads see a fully built
     * object.
     */
    public static StepCounter getInstance()
    {
        if(instance == null)
        {
            synchronized(StepCounter.class)
            {
                if(instance == null)
                {
                    instance = new StepCounter();
                }
            }
        }
        return instance;
    }

    /**
     * Unregisters the listener but keeps the instance, so getInstance returns the same object,
     * which start can register again.
     */
    public static synchronized void destroy()
    {
        if(instance != null)
        {
            instance.stop();
        }
    }

    /**
     * Returns the threshold to use after a peak of amplitude delta. The first windowSize calls
     * only fill history and return the current threshold. Later calls average the stored window
     * before adding delta, map the average to a band, then slide the window left and put delta
     * last. Example: history 9, 8, 7, 8 averages 8, giving 4.3, and becomes 8, 7, 8, delta.
     */
    final float computeThreshold(float delta)
    {
        float currentThreshold = threshold;
        if(historyCount < windowSize)
        {
            history[historyCount++] = delta;
            return currentThreshold;
        }
        float sum = 0.0F;
        for(int i = 0; i < windowSize; i++)
        {
            sum += history[i];
        }

        float average = sum / (float)windowSize;
        float newThreshold;
        if(average >= 8F)
        {
            newThreshold = 4.3F;
        } else
        if(average >= 7F && average < 8F)
        {
            newThreshold = 3.3F;
        } else
        if(average >= 4F && average < 7F)
        {
            newThreshold = 2.3F;
        } else
        if(average >= 3F && average < 4F)
        {
            newThreshold = 2F;
        } else
        {
            newThreshold = 1.3F;
        }
        for(int j = 1; j < windowSize; j++)
        {
            history[j - 1] = history[j];
        }

        history[-1 + windowSize] = delta;
        return newThreshold;
    }

    public final boolean start()
    {
        synchronized(lock)
        {
            if(!registered && hasAccelerometer)
            {
                // Registers at SENSOR_DELAY_UI (2) after resetting stepCount; returns false if
                // already registered or no accelerometer exists.
                stepCount = 0;
                DebugLogBuffer.log("定时扫描逻辑 ： 注册加速度传感器");
                if(sensorManager != null)
                {
                    sensorManager.registerListener(sensorListener, accelerometer, 2);
                }
                registered = true;
                return registered;
            } else
            {
                return false;
            }
        }
    }

    public final boolean stop()
    {
        synchronized(lock)
        {
            // Returns true only when an active registration was removed; the timing fields are
            // also reset, so the next start begins with the long-gap case.
            if(!registered || !hasAccelerometer)
            {
                return false;
            }
            if(sensorManager != null)
            {
                sensorManager.unregisterListener(sensorListener);
                DebugLogBuffer.log("定时扫描逻辑 ： 反注册加速度传感器");
                registered = false;
                stepCount = 0;
                lastStepTime = 0L;
                previousStepTime = 0L;
                currentTime = 0L;
                return true;
            }
        }
        return false;
    }
}
