/*
 * Saves SharedPreferences edits with a choice between apply and commit based on the current
 * thread. On the main looper or the cards or singleQuick schedulers, applyOrCommit calls apply()
 * and then flushQueuedWork. That method uses reflection to remove SharedPreferences finishers from
 * android.app.QueuedWork's static collection, so QueuedWork no longer holds them. Any other thread
 * commits synchronously. The reflective fields are looked up once: sPendingWorkFinishers is tried
 * first, with sFinishers plus sLock as the fallback. The static fields and pendingPrefs are shared
 * by every call.
 */
package com.meizu.assistant.tools;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class SharedPreferencesUtil {
    /**
     * This is set before the lookup runs, so a failed lookup is never retried; both branches below
     * then find null fields and do nothing.
     */
    private static boolean initialized;
    private static Field pendingWorkFinishersField;
    private static Object lockObject;
    private static Field finishersField;
    /**
     * A scratch list reused on every call; it is cleared before each scan and filled only with
     * finishers that match.
     */
    private static final List<Object> pendingPrefs = new ArrayList();

    public static void applyOrCommit(SharedPreferences.Editor editor) {
        if (editor == null) {
            return;
        }
        // These threads get a non-blocking apply; every other thread takes the synchronous commit
        // below.
        if (Looper.getMainLooper() == Looper.myLooper() || WorkerScheduler.isCurrent(WorkerScheduler.cards) || WorkerScheduler.isCurrent(WorkerScheduler.singleQuick)) {
            editor.apply();
            flushQueuedWork();
            return;
        }
        SystemClock.elapsedRealtime();
        // commit writes synchronously on the calling thread, so no queued finisher is left to
        // remove.
        editor.commit();
    }

    /**
     * Removes pending SharedPreferences finishers from android.app.QueuedWork via reflection.
     */
    @SuppressLint("PrivateApi")
    public static void flushQueuedWork() {
        SystemClock.elapsedRealtime();
        if (!initialized) {
            initialized = true;
            try {
                pendingWorkFinishersField = Class.forName("android.app.QueuedWork").getDeclaredField("sPendingWorkFinishers");
                pendingWorkFinishersField.setAccessible(true);
            } catch (Exception e) {
                String str = "SharedPreferencesUtil";
                Log.w(str, "exception0:" + e.getMessage());
            }
            // The sFinishers/sLock pair is tried only when sPendingWorkFinishers could not be
            // found.
            if (pendingWorkFinishersField == null) {
                try {
                    finishersField = Class.forName("android.app.QueuedWork").getDeclaredField("sFinishers");
                    finishersField.setAccessible(true);
                    Field lockField = Class.forName("android.app.QueuedWork").getDeclaredField("sLock");
                    lockField.setAccessible(true);
                    lockObject = lockField.get(null);
                } catch (Exception e) {
                    String str = "SharedPreferencesUtil";
                    Log.w(str, "exception1:" + e.getMessage());
                }
            }
        }
        if (pendingWorkFinishersField != null) {
            Collection finishers;
            try {
                finishers = (Collection) pendingWorkFinishersField.get(null);

                Iterator iterator;
                // Matches are collected first and removed afterwards, because removing while
                // iterating a standard collection would throw ConcurrentModificationException.
                if ((finishers != null) && (finishers.size() > 0)) {
                    pendingPrefs.clear();
                    Object finisher;
                    for (iterator = finishers.iterator(); iterator.hasNext(); ) {
                        finisher = iterator.next();
                        // Matching uses the finisher's class name text, so queued work from
                        // anything other than SharedPreferences stays in place.
                        if ((finisher != null) && (finisher.getClass().toString().contains("SharedPreferences")))
                            pendingPrefs.add(finisher);
                    }
                    if (pendingPrefs.size() > 0) {
                        pendingPrefs.size();
                        for (Object pending : pendingPrefs) {
                            finishers.remove(pending);
                        }
                    }
                }
            } catch (Exception e) {
                Log.w("SharedPreferencesUtil", "exception2:" + e.getMessage());
            }
        } else if ((finishersField != null) && (lockObject != null)) {
            try {
                Collection finishers = (Collection) finishersField.get(null);
                // The scan and the removals run while holding QueuedWork's own sLock object, so
                // code that locks on it cannot change the list mid-pass.
                synchronized (lockObject) {
                    if ((finishers != null) && (finishers.size() > 0)) {
                        pendingPrefs.clear();
                        for (Object finisher : finishers) {
                            if ((finisher != null) && (finisher.getClass().toString().contains("SharedPreferences")))
                                pendingPrefs.add(finisher);
                        }
                        if (pendingPrefs.size() > 0) {
                            pendingPrefs.size();
                            for (Object pending : pendingPrefs) {
                                finishers.remove(pending);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                String str = "SharedPreferencesUtil";
                Log.w(str, "exception3:" + e.getMessage());
            }
        }
    }
}
