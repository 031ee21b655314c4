/*
 * Lazily creates one Schedule per Schedule.Type and keeps it in a static map, so every caller
 * asking for the same type shares one thread. MAIN wraps the main looper, while IO, EVENT and
 * COMPUTATION each start their own daemon HandlerThread. The getXxxSchedule helpers also keep the
 * result in a field, so they call the synchronized getSchedule only while that field is still
 * null.
 */
package com.meizu.flyme.internet.async;

import android.os.HandlerThread;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class Schedulers2 {
    private static Map<Schedule.Type, Schedule> schedules = new HashMap<>();
    private static Schedule eventSchedule;
    private  static Schedule mainSchedule;
    private static Schedule ioSchedule;

    static HandlerThread startThread(String type) {
        HandlerThread thread = new HandlerThread(type);
        // Daemon, so these looper threads do not by themselves keep the JVM running.
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    public static synchronized Schedule getSchedule(Schedule.Type type) {
        Schedule schedule = schedules.get(type);
        if (schedule == null) {
            switch (type) {
                case MAIN:
                    schedule = new Schedule(Looper.getMainLooper());
                    break;

                case IO:
                    // HandlerThread.getLooper blocks until the started thread has prepared its
                    // looper, so the Schedule always receives a live looper.
                    schedule = new Schedule(startThread("io").getLooper());
                    break;

                case EVENT:
                    schedule = new Schedule(startThread("event").getLooper());
                    break;

                case COMPUTATION:
                    schedule = new Schedule(startThread("computation").getLooper());
                    break;
            }
            schedules.put(type, schedule);
        }
        return schedule;
    }

    public static Schedule getMainSchedule() {
        if (mainSchedule == null) {
            mainSchedule = getSchedule(Schedule.Type.MAIN);
        }
        return mainSchedule;
    }

    public static Schedule getIoSchedule() {
        if (ioSchedule == null) {
            ioSchedule = getSchedule(Schedule.Type.IO);
        }
        return ioSchedule;
    }

    public static Schedule getEventSchedule() {
        if (eventSchedule == null) {
            eventSchedule = getSchedule(Schedule.Type.EVENT);
        }
        return eventSchedule;
    }
}
