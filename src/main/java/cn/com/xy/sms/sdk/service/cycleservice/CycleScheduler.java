/*
 * Runs registered CycleEvents from one scheduled thread. The first add creates a single-thread
 * executor with no initial delay. Each beat checks the network once, then calls every event's
 * onCycleEvent and, when online, onCycleEventNet. The event list is copy-on-write, so a beat
 * iterates over a snapshot while add and remove run on other threads.
 */
package cn.com.xy.sms.sdk.service.cycleservice;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.com.xy.sms.sdk.constant.Constant;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The SDK's beat: once an hour, from the first registration on, every registered event runs
 * (onCycleEvent, and onCycleEventNet while the device is online). Events keep their own cycles.
 */
public final class CycleScheduler implements ICycleEventSubject {
	private static final long BEAT_MS = 3600000L;
	/**
	 * Created lazily by getInstance under the class lock.
	 */
	private static CycleScheduler instance;

	private final List<CycleEvent> events = new CopyOnWriteArrayList<CycleEvent>();
	private ScheduledExecutorService beat;

	public static synchronized CycleScheduler getInstance() {
		if (instance == null) {
			instance = new CycleScheduler();
		}
		return instance;
	}

	@Override
	public synchronized void add(CycleEvent event) {
		// contains uses equals, so an event added twice still runs once per beat.
		if (!events.contains(event)) {
			events.add(event);
		}
		// This runs under the method's lock, so the executor is created only once. The first beat
		// runs at once and the next an hour later; with a single thread, beats never overlap.
		if (beat == null) {
			beat = Executors.newSingleThreadScheduledExecutor();
			beat.scheduleAtFixedRate(new Runnable() {
				@Override
				public void run() {
					runEvents();
				}
			}, 0, BEAT_MS, TimeUnit.MILLISECONDS);
		}
	}

	@Override
	public void remove(CycleEvent event) {
		// Removing the last event leaves the executor running with an empty list.
		events.remove(event);
	}

	private void runEvents() {
		ConnectivityManager cm = (ConnectivityManager) Constant.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
		// Read once per beat, so every event in that beat sees the same online state.
		boolean online = info != null && info.isConnected();
		for (CycleEvent event : events) {
			try {
				event.onCycleEvent();
				if (online) {
					event.onCycleEventNet();
				}
			} catch (Throwable e) {
				// one event's failure does not stop the others
			}
		}
	}
}
