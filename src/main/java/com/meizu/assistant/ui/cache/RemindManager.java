/*
 * Decides when to post smart-reminder notifications for events that several sources supply, each
 * source kept as a ReminderGroup. A check reloads the groups marked active and diffs each against
 * its previous list, which carries runtime state over and dismisses events that vanished. It then
 * tests every event. Time-only events notify near their time; address events first go through
 * GeoCache geocoding, then need a fresh location and a driving-route duration to predict when to
 * leave. Checks start from a debounced main-thread handler, broadcasts, an exact alarm from
 * scheduleNextCheck, and the location, geocode and route callbacks, and each one runs on a worker
 * through runAsync. Closed and notified flags persist in two SharedPreferences files keyed by
 * uniqueKey.
 */
package com.meizu.assistant.ui.cache;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.meizu.assistant.AssistantApp;
import com.meizu.assistant.api.ServiceLocator;
import com.meizu.assistant.api.UsageStatics;
import com.meizu.assistant.api.manager.LocalDataManager;
import com.meizu.assistant.tools.AppUtil;
import com.meizu.assistant.tools.ArrayUtil;
import com.meizu.assistant.tools.GeoUtils;
import com.meizu.assistant.tools.NetworkUtils;
import com.meizu.assistant.tools.SharedPreferencesUtil;
import com.meizu.assistant.tools.WorkerScheduler;
import com.meizu.assistant.ui.module.SmartRemindEvent;
import com.meizu.assistant.ui.util.PendingIntentUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class RemindManager {
	private static final String TAG = "SmartRemindManager";

	/**
	 * Used by scheduleNextCheck in two ways: events due within the next 15 minutes (900000 ms) get
	 * no alarm, and it is the fallback delay when a trigger time has already passed.
	 */
	private static final long NO_LOCATION_EVENT_DELAY = 15 * 60 * 1000;
	/**
	 * Age in ms passed to getStringArrayByTime, and also the minimum gap between two location
	 * resets.
	 */
	private static final long LOCATION_DEBOUNCE_INTERVAL = 3 * 60 * 1000;
	/**
	 * Minimum gap between geocode requests for one event, measured from its lastNotifyTime.
	 */
	private static final long GEO_DEBOUNCE_INTERVAL = 30 * 60 * 1000;
	/**
	 * After a failed route search (snoozeTime), no new search starts for this long.
	 */
	private static final long ROUTE_SEARCH_DEBOUNCE_INTERVAL = 30 * 60 * 1000;

	/**
	 * Upper bound on the result of GeoUtils.distanceBetweenStrings; targets farther than this are
	 * never notified.
	 */
	private static final double FARTHEST_DISTANCE = 200000;

	/**
	 * The singleton holds only the Application, which lives as long as the process.
	 */
	@SuppressLint("StaticFieldLeak")
	private static RemindManager instance;

	/**
	 * Main-looper handler, used only to debounce checkTask.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * One group per source name, created in setUp and never removed; the order follows
	 * getSourceNames.
	 */
	private final ArrayList<ReminderGroup> groups = new ArrayList<>();
	private Application application;
	private RemindEventProvider eventSource;
	private GeoCache geoLocator;
	private SmartRemindNotifier notifier;

	/**
	 * Stores true under an event's uniqueKey once closeEvent has been called for it.
	 */
	private SharedPreferences closedEvents;

	/**
	 * Stores true under uniqueKey after the first notifyEvent for that event.
	 */
	private SharedPreferences notifiedEvents;

	/**
	 * Time of the last location-values callback.
	 */
	private long lastLocationUpdate;
	/**
	 * Time this manager last reset the location; set back to 0 once the callback handles it.
	 */
	private long lastLocateRequest;

	private RemindManager() {

	}

	/**
	 * Synchronized so init runs once. If the version check in init fails, an inert instance is
	 * still returned.
	 */
	public static synchronized RemindManager getInstance(Application app) {
		if (instance == null) {
			instance = new RemindManager();
			instance.init(app);
		}
		return instance;
	}

	private void init(Application app) {
		application = app;

		// Needs version code 2000000 or higher. Below that there are no groups, listeners or
		// initial check, so later checks find nothing to do.
		long versionCode = AppUtil.getAppVersionCode(application, "com.meizu.alphame");
		if (versionCode < 2000000) {
			Log.i(TAG, "alphame not support");
			return;
		}

		setUp();

		// Every group starts with active = true, so this first check loads events from all
		// sources.
		scheduleCheck(0, false);
	}

	private void setUp() {
		eventSource = RemindEventProvider.getInstance(application);

		geoLocator = GeoCache.getInstance(application);

		for (String groupName : eventSource.getSourceNames()) {
			groups.add(new ReminderGroup(groupName, new ArrayList<SmartRemindEvent>()));
		}

		notifier = SmartRemindNotifier.getInstance();

		closedEvents = application.getSharedPreferences("closed_events", Context.MODE_PRIVATE);
		notifiedEvents = application.getSharedPreferences("notified_events", Context.MODE_PRIVATE);

		// Marks the changed source's group for reload. scheduleCheck cancels any pending check, so
		// a burst of changes within 4 seconds collapses into one check.
		eventSource.setListener(new RemindEventProvider.ChangeListener() {
			@Override
			public void onEventChanged(String groupName) {
				ReminderGroup group = findGroup(groupName);
				if (group != null) {
					group.active = true;
				}

				scheduleCheck(4000, false);
			}
		});


		geoLocator.addListener(geoListener);

		// Day change arrives as a local broadcast and time change as a system broadcast; each
		// registration gets its own RemindReceiver.
		LocalBroadcastManager.getInstance(application).registerReceiver(new RemindReceiver(), new IntentFilter(RemindReceiver.ACTION_DAY_CHANGED));
		application.registerReceiver(new RemindReceiver(), new IntentFilter(Intent.ACTION_TIME_CHANGED));

		ServiceLocator.getReminderManager().requestValues(new LocalDataManager.ValueCallback2() {
			@Override
			public void onValues(String[] values) {
				long oldTime = lastLocationUpdate;
				lastLocationUpdate = System.currentTimeMillis();

				// With no request of ours outstanding, an update arriving less than 15 minutes
				// after the previous one is ignored. Example: updates at 10:00 and 10:05 with none
				// requested, so the second is dropped; one at 10:20 is processed.
				if (lastLocateRequest == 0) {
					if (Math.abs(lastLocationUpdate - oldTime) < 1000 * 60 * 15) {
						Log.w(TAG, "onLocationChanged, event is not requested by me");
						return;
					}
				}

				runAsync(new Runnable() {
					@Override
					public void run() {
						// Clears the request marker, then rechecks every event. An alarm is
						// scheduled only if nothing is pending, because each pending event is
						// rechecked by its own callback.
						lastLocateRequest = 0;

						boolean hasPending = false;

						for (ReminderGroup group : groups) {
							for (SmartRemindEvent event : group.events) {
								if (checkEventNotification(group, event) == RESULT_PENDING) {
									hasPending = true;
								}
							}
						}

						Log.d(TAG, "onLocationChanged hasPending = " + hasPending);

						if (!hasPending) {
							scheduleNextCheck();
						}
					}
				});

			}
		});
	}

	/**
	 * Finds the first event in the group whose address and addressType match the geocoded ones,
	 * and rechecks it with the result.
	 */
	private GeoCache.GeoListener geoListener = new GeoCache.GeoListener() {
		@Override
		public void onGeoLoaded(final String eventType, final String address, final String addressType, final String resultGeo) {

			runAsync(new Runnable() {
				@Override
				public void run() {
					Log.w(TAG, "onGeoResult address = " + address + ", resultGeo = " + resultGeo);

					SmartRemindEvent mutedEvent = null;

					ReminderGroup group = findGroup(eventType);
					if (group != null) {
						for (SmartRemindEvent event : group.events) {
							if (TextUtils.equals(address, event.address) &&
									TextUtils.equals(addressType, event.addressType)) {
								mutedEvent = event;
								break;
							}
						}
					}

					if (mutedEvent != null) {
						// geocoding finished, check the event again
						mutedEvent.isRead = false;

						// Success stores geo and zeroes lastNotifyTime, so a later geocode is not
						// held back. A failure with network stamps lastNotifyTime, so the retry
						// waits 30 minutes. A failure without network leaves the stamp alone, so
						// the next check may ask again at once.
						if (resultGeo != null) {
							mutedEvent.geo = resultGeo;
							mutedEvent.lastNotifyTime = 0;

						} else {
							if (NetworkUtils.isNetworkAvailable(application)) {
								mutedEvent.lastNotifyTime = System.currentTimeMillis();
							}
						}

						int result = checkEventNotification(group, mutedEvent);
						if (result != RESULT_PENDING) {
							scheduleNextCheck();
						}
					}
				}

			});
		}

	};


	/**
	 * Posted on the main handler, then moved to the worker scheduler so doCheck never runs on the
	 * main thread.
	 */
	private Runnable checkTask = new Runnable() {
		@Override
		public void run() {
			runAsync(new Runnable() {
				@Override
				public void run() {
					doCheck();
				}
			});
		}
	};
	
	/**
	 * Runs the task inside map on the smartRemind scheduler. The result is ignored, and an
	 * exception from the task ends in the empty error action.
	 */
	private void runAsync(final Runnable task) {
		Observable.just(application).map(new Func1<Application, Boolean>() {
			@Override
			public Boolean call(Application application) {
				task.run();
				return true;
			}
		}).subscribeOn(WorkerScheduler.smartRemind).
				observeOn(WorkerScheduler.single).subscribe(new Action1<Boolean>() {
			@Override
			public void call(Boolean result) {
			}
		}, new Action1<Throwable>() {
			@Override
			public void call(Throwable throwable) {
			}
		});
	}

	/**
	 * Works in three phases. It reloads and diffs the active groups, dismisses deleted events,
	 * then checks every event of every group, not only the reloaded ones.
	 */
	private  void doCheck() {

		ArrayMap<ReminderGroup, List<SmartRemindEvent>[]> diffGroups = new ArrayMap<>();

		for (ReminderGroup group : groups) {
			if (!group.active)
				continue;

			List<SmartRemindEvent> oldEvents = group.events;
			List<SmartRemindEvent> newEvents = eventSource.getEvents(group.name);

			// Only non-skipped events are stored, so closed or due events drop out of the group
			// here.
			group.events = filterActive(newEvents);

			// Runs after the assignment so the carried-over runtime state lands on the objects now
			// held by the group.
			List<SmartRemindEvent>[] changes = diffEvents(group.events, oldEvents);

			diffGroups.put(group, changes);
		}


		for (Map.Entry<ReminderGroup, List<SmartRemindEvent>[]> entry : diffGroups.entrySet()) {
			// dismiss the deleted events
			for (SmartRemindEvent event : entry.getValue()[1]) {
				dismissEvent(event);
			}
		}

		boolean hasPending = false;

		int totalEventCount = 0;
		for (ReminderGroup group : groups) {

			for (SmartRemindEvent event : group.events) {
				totalEventCount ++;
				int result = checkEventNotification(group, event);
				if (result == RESULT_PENDING) {
					hasPending = true;
				}

				Log.w(TAG, "doCheck, checkEventNotification result = " +
						(result == RESULT_NOTIFY ? "notify" : (result == RESULT_PENDING ? "pending" : "not_notify")) + ", event = " + event);
			}
		}


		Log.w(TAG, "doCheck, totalEventCount = " + totalEventCount + ", hasPending = " + hasPending);
		// If any event is pending, its async callback reschedules instead.
		if (!hasPending) {
			scheduleNextCheck();
		}

		// Cleared so unchanged groups are not reloaded next time; the change listener or a day
		// change marks them again.
		for (ReminderGroup group : groups) {
			group.active = false;
		}
	}

	/**
	 * Check results. PENDING means a geocode, location or route callback will recheck the event,
	 * so callers then skip scheduleNextCheck.
	 */
	private static final int RESULT_PENDING = 0;
	private static final int RESULT_NOT_NOTIFY = 1;
	private static final int RESULT_NOTIFY = 2;

	/**
	 * Returns one of the RESULT codes. It may start a geocode, a location reset or a route search,
	 * and it posts the notification when one is due.
	 */
	private int checkEventNotification(final ReminderGroup group, final SmartRemindEvent event) {

		long now = System.currentTimeMillis();

		// Example: event at now+2h with advanceCheckTime 1h is outside the window, so it is
		// dismissed and not notified.
		if (shouldSkip(event) || event.time > now + event.advanceCheckTime) {
			dismissEvent(event);
			return RESULT_NOT_NOTIFY;
		}

		// Sets isRead before loadGeo so repeated checks do not start more requests; geoListener
		// clears it.
		if (event.hasAddressOnly()) {
			if (!event.isRead && Math.abs(now - event.lastNotifyTime) > GEO_DEBOUNCE_INTERVAL) {
				// 如果没有地址数据，发起地理编码请求
				event.isRead = true;
				geoLocator.loadGeo(event.eventType, event.address, event.addressType);
			}
		}

		if (event.isRead) {
			Log.w(TAG, "checkEventNotification geoing event = " + event);
			return RESULT_PENDING;
		}

		// Without geo, a time-only event notifies once its time is inside reservedTime. Example:
		// reservedTime 30 min and event at now+20 min gives a notification. An event with an
		// address waits for geocoding.
		if (TextUtils.isEmpty(event.geo)) {
			if (TextUtils.isEmpty(event.address) || TextUtils.isEmpty(event.addressType)) {
				// time-only event
				if (event.time < now + event.reservedTime) {
					Log.w(TAG, "time event reach : " + event);
					notifyEvent(group, event, false);
					return RESULT_NOTIFY;
				} else {
					return RESULT_NOT_NOTIFY;
				}
			} else {
				// address known but not geocoded
				return RESULT_NOT_NOTIFY;
			}
		}

		String[] values = ServiceLocator.getReminderManager().getStringArrayByTime(LOCATION_DEBOUNCE_INTERVAL);

		boolean hasRequestLocation = false;

		// When no values come back, a reset is issued at most once per 3 minutes; the onValues
		// callback in setUp then rechecks everything.
		if (values == null && Math.abs(now - lastLocateRequest) > LOCATION_DEBOUNCE_INTERVAL) {

			// no recent location, request a new one
			ServiceLocator.getReminderManager().reset();

			lastLocateRequest = now;

			hasRequestLocation = true;
		}

		String location = null;

		// Index 4 is a comma-separated position; searchRoute reads its first number as longitude
		// and its second as latitude.
		if (values != null && values.length > 4) {
			location = values[4];
		}

		if (!TextUtils.isEmpty(location)) {
			// distance from the current location to the target
			double distance = GeoUtils.distanceBetweenStrings(location, event.geo);
			// remindFlag acts as the "already there" radius: nearer than this, no reminder.
			if (distance < event.remindFlag) {
				Log.w(TAG, "geo event reach target address, distance = " + distance);

				return RESULT_NOT_NOTIFY;
			}

			if (distance > FARTHEST_DISTANCE) {
				Log.w(TAG, "geo event, target address is too long, distance = " + distance);
				return RESULT_NOT_NOTIFY;
			}


			// repeatCount holds the drive duration in ms from DriveRouteListener, and lastShowTime
			// is when that search began. A route result younger than 3 minutes is reused instead
			// of searching again.
			if ((event.repeatCount != 0
					&& Math.abs(now - event.lastShowTime) < 1000 * 60 * 3)) {

				long current = now;

				// Example: time 18:00, reservedTime 10 min, drive 40 min gives leave time 17:10.
				// With remindCount 15 min, the notification fires only between 16:55 and 17:10.
				long predictLeaveTime = event.time - (event.reservedTime + event.repeatCount);

				if (current > predictLeaveTime - event.remindCount
						&& current < predictLeaveTime) {
					Log.w(TAG, "geo event reach : " + event);
					notifyEvent(group, event, true);
					
					return RESULT_NOTIFY;
				} else {
					Log.w(TAG, "geo event reach, time no reach:" + (event.time - now));
					return RESULT_NOT_NOTIFY;
				}
			} else {
				if (Math.abs(now - event.snoozeTime) < ROUTE_SEARCH_DEBOUNCE_INTERVAL) {
					Log.w(TAG, "geo event route has failed in 30 min: " + event);
					return RESULT_NOT_NOTIFY;
				}

				// Stamps the search start so the result, arriving within 3 minutes, takes the
				// branch above on recheck.
				event.lastShowTime = now;
				event.snoozeTime = 0;

				searchRoute(group, event, location, event.geo);

				Log.w(TAG, "checkEventNotification searching route, event = " + event);
			}

			return RESULT_PENDING;
		} else if (hasRequestLocation) {
			Log.w(TAG, "checkEventNotification locating, event = " + event);
			return RESULT_PENDING;
		}

		return RESULT_NOT_NOTIFY;

	}



	/**
	 * True once notifyEvent has run for this event's key.
	 */
	private boolean isNotified(SmartRemindEvent event) {
		return notifiedEvents.getBoolean(event.uniqueKey(), false);
	}

	@SuppressLint("CommitPrefEdits")
	private void notifyEvent(ReminderGroup group, SmartRemindEvent event, boolean dynamic) {
		String key = event.uniqueKey();

		// Read before the write so the notifier can tell a first notification from a repeat.
		boolean notified = notifiedEvents.getBoolean(key, false);
		SharedPreferencesUtil.
				applyOrCommit(notifiedEvents.edit().
						putBoolean(key, true));

		notifier.notifyEvent(application, event, notified, dynamic);

		UsageStatics.getInstance().reportNotifyExpose(event.eventType);
	}

	/**
	 * Only persists the closed flag; the next check then filters and dismisses the event through
	 * shouldSkip.
	 */
	public void closeEvent(SmartRemindEvent event) {
		Log.w(TAG, "closeEvent : " + event);

		markClosed(event);
	}

	/**
	 * Picks the earliest useful trigger (event time minus advanceCheckTime) and sets one exact
	 * wake-up alarm.
	 */
	private void scheduleNextCheck() {
		// determine next alarm time
		long now = System.currentTimeMillis();

		long minTriggerTime = Long.MAX_VALUE;
		long minTriggerTimeWithLocation = Long.MAX_VALUE;
		boolean timeAlreadyPast = false;

		for (ReminderGroup group : groups) {
			for (SmartRemindEvent event : group.events) {
				if (shouldSkip(event)) {
					continue;
				}

				// Time-only events that were notified need no alarm; events with a location may be
				// notified again.
				if (!event.hasLocation() && isNotified(event)) {
					continue;
				}

				// Events waiting on a geocode are rechecked by geoListener.
				if (event.isRead) {
					continue;
				}

				boolean noLocation = !event.hasLocation();

				long eventTime = event.time;
				long triggerTime = event.time - event.advanceCheckTime;

				if (now + NO_LOCATION_EVENT_DELAY >= eventTime) {
					continue;
				}

				// Time-only events whose trigger falls in the next 15 minutes take priority over
				// everything else.
				if (triggerTime > now && triggerTime < now + NO_LOCATION_EVENT_DELAY
						&& noLocation) {
					// take it into consideration
					if (triggerTime < minTriggerTimeWithLocation) {
						minTriggerTimeWithLocation = triggerTime;
					}
				} else {
					// Any other trigger before now+15 min, including one already past, forces a
					// recheck in 15 minutes instead of a specific time.
					if (triggerTime < now + NO_LOCATION_EVENT_DELAY) {
						timeAlreadyPast = true;
						continue;
					}


					if (triggerTime < minTriggerTime) {
						minTriggerTime = triggerTime;
					}
				}
				
			}
		}

		// Example: now 12:00 and a time-only event at 14:00 with advanceCheckTime 1h55m gives
		// trigger 12:05, so the alarm goes at 12:05. A value of 0 sets no new alarm.
		long nextCheckTime = 0;

		if (minTriggerTimeWithLocation != Long.MAX_VALUE) {
			nextCheckTime = minTriggerTimeWithLocation;
		} else if (!timeAlreadyPast){
			if (minTriggerTime != Long.MAX_VALUE) {
				nextCheckTime = minTriggerTime;
			} else {
				nextCheckTime = 0;
			}
		} else {
			nextCheckTime = now + NO_LOCATION_EVENT_DELAY;
		}

		AlarmManager am = (AlarmManager) application.getSystemService(Context.ALARM_SERVICE);
		if (am != null && nextCheckTime != 0) {
			Log.w(TAG, "scheduleNextCheck at " + new Date(nextCheckTime).toLocaleString());

			// Same explicit intent, request code 0 and FLAG_UPDATE_CURRENT, so each call replaces
			// the previous alarm. The intent has no action, so the receiver schedules a plain
			// check.
			Intent intent = new Intent(application, RemindReceiver.class);
			am.setExact(AlarmManager.RTC_WAKEUP, nextCheckTime,
					PendingIntentUtil.getBroadcastSafely(application, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
		}
	}

	/**
	 * active true means the next doCheck reloads this group's events from the source.
	 */
	private static class ReminderGroup {
		final String name;
		List<SmartRemindEvent> events;
		boolean active = true;

		ReminderGroup(String name, List<SmartRemindEvent> events) {
			this.name = name;
			this.events = events;
		}
	}

	private boolean shouldSkip(SmartRemindEvent event) {
		// Skipped when the event reports itself due or the user closed it.
		return event.isReminderDue() || isClosed(event);
	}

	private boolean isClosed(SmartRemindEvent event) {
		String key = event.uniqueKey();
		return closedEvents.getBoolean(key, false);
	}

	@SuppressLint("CommitPrefEdits")
	private void markClosed(SmartRemindEvent event) {
		String key = event.uniqueKey();
		SharedPreferencesUtil.
				applyOrCommit(closedEvents.edit().
						putBoolean(key, true));
	}


	/**
	 * Returns [created, deleted, updated], matching events by id in nested loops. Matched new
	 * events take lastNotifyTime, lastShowTime, repeatCount, isRead, and geo when they lack one;
	 * snoozeTime is not carried. Updated is decided by equals after that copy.
	 */
	private List<SmartRemindEvent>[] diffEvents(List<SmartRemindEvent> newEvents,
											List<SmartRemindEvent> oldEvents) {
		List<SmartRemindEvent> cEvents = new ArrayList<>();
		List<SmartRemindEvent> dEvents = new ArrayList<>();
		List<SmartRemindEvent> uEvents = new ArrayList<>();
		List<SmartRemindEvent>[] allChangeEvent = new List[] {cEvents, dEvents, uEvents};

		for (SmartRemindEvent newEvent : newEvents) {
			SmartRemindEvent sameEvent = null;
			for (SmartRemindEvent oldEvent : oldEvents) {
				if (oldEvent.id == newEvent.id) {
					sameEvent = oldEvent;

					break;
				}
			}

			if (sameEvent != null) {
				newEvent.lastNotifyTime = sameEvent.lastNotifyTime;
				newEvent.lastShowTime = sameEvent.lastShowTime;
				newEvent.repeatCount = sameEvent.repeatCount;
				newEvent.isRead = sameEvent.isRead;

				if (TextUtils.isEmpty(newEvent.geo) && !TextUtils.isEmpty(sameEvent.geo)) {
					newEvent.geo = sameEvent.geo;
				}
			}

			if (sameEvent == null) {
				cEvents.add(newEvent);
				continue;
			}

			if (!sameEvent.equals(newEvent)) {
				uEvents.add(newEvent);
			}
		}

		for (SmartRemindEvent oldEvent : oldEvents) {
			SmartRemindEvent deleteEvent = oldEvent;
			for (SmartRemindEvent newEvent : newEvents) {
				if (oldEvent.id == newEvent.id) {
					deleteEvent = null;
					break;
				}
			}

			if (deleteEvent != null) {
				dEvents.add(deleteEvent);
			}
		}

		return allChangeEvent;
	}

	/**
	 * Linear search by exact name; null when no source has that name.
	 */
	private ReminderGroup findGroup(String eventType) {
		for (ReminderGroup group : groups) {
			if (group.name.equals(eventType)) {
				return group;
			}
		}

		return null;
	}

	/**
	 * Handles the check alarm, the day-change and the time-change broadcasts.
	 */
	public static class RemindReceiver extends BroadcastReceiver {
		public static final String ACTION_DAY_CHANGED = "com.meizu.assistant.action.DAY_CHANGED";

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.w(TAG, "EventRemindReceiver.onReceive() intent = " + intent);
			if (intent == null) {
				return;
			}

			boolean deleteActiveFlag = false;

			// Only a day change forces every group to reload.
			if (ACTION_DAY_CHANGED.equals(intent.getAction())) {
				// never delete on system time changed
				deleteActiveFlag = true;
			}

			// getInstance recreates the manager if the process was restarted before the alarm
			// fired.
			RemindManager.getInstance(AssistantApp.getInstance()).
					scheduleCheck(5000, deleteActiveFlag);
		}
	}

	/**
	 * Debounced: each call replaces the pending check, so only the last delay counts.
	 */
	private void scheduleCheck(long delay, boolean deleteActiveFlag) {
		if (deleteActiveFlag) {
			for (ReminderGroup group : groups) {
				group.active = true;
			}
		}

		handler.removeCallbacks(checkTask);
		handler.postDelayed(checkTask, delay);
	}

	private List<SmartRemindEvent> filterActive(List<SmartRemindEvent> events) {
		// A null or empty list is returned as is rather than copied.
		if (events == null || events.size() <= 0) {
			return events;
		}

		List<SmartRemindEvent> activeEvents = new ArrayList<>();
		for (SmartRemindEvent event : events) {
			if (shouldSkip(event)) {
				continue;
			}

			activeEvents.add(event);
		}
		return activeEvents;
	}

	/**
	 * Drops the GeoCache entry for an address-only event that is being dismissed.
	 */
	private void cancelGeoRequestIfNeed(SmartRemindEvent pastEvent) {
		if (pastEvent.hasAddressOnly()) {
			Log.w(TAG, "cancelGeoRequestIfNeed event = " + pastEvent);
			geoLocator.clearGeo(pastEvent.address, pastEvent.addressType);
		}
	}


	/**
	 * Used both for deleted events and for events outside their check window.
	 */
	private void dismissEvent(SmartRemindEvent event) {
		cancelGeoRequestIfNeed(event);
		notifier.cancelNotification(application, event);
	}

	private void searchRoute(final ReminderGroup group, final SmartRemindEvent event, String from, String to) {
		Log.w(TAG, "searchRoute " + from + "--->" + to);

		double[] fromLocation = ArrayUtil.splitToDoubleArray(from, ",");
		double[] toLocation = ArrayUtil.splitToDoubleArray(to, ",");

		// Needs at least two numbers in each position; otherwise no search starts.
		if (fromLocation == null || toLocation == null
				|| fromLocation.length < 2 || toLocation.length < 2) {
			return;
		}

		RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
				new LatLonPoint(fromLocation[1], fromLocation[0]),
				new LatLonPoint(toLocation[1], toLocation[0]));
		RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, 5, null, null, "");
		RouteSearch routeSearch = new RouteSearch(application);
		routeSearch.setRouteSearchListener(new DriveRouteListener(group, event));
		routeSearch.calculateDriveRouteAsyn(query);
	}

	/**
	 * Carries the group and event into the async callback; only drive results are handled.
	 */
	private class DriveRouteListener implements RouteSearch.OnRouteSearchListener {
		ReminderGroup group;
		SmartRemindEvent event;
		DriveRouteListener(ReminderGroup group, SmartRemindEvent event) {
			this.group = group;
			this.event = event;
		}

		@Override
		public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {
		}

		@Override
		public void onDriveRouteSearched(final DriveRouteResult driveRouteResult, int i) {
			runAsync(new Runnable() {
				@Override
				public void run() {
					// On success, the first path's duration (seconds, times 1000) becomes
					// repeatCount; the max and min are only logged.
					if (driveRouteResult != null && driveRouteResult.getPaths() != null
							&& driveRouteResult.getPaths().size() > 0) {
						long maxDuration = 0;
						long minDuration= Long.MAX_VALUE;
						DrivePath chosenPath = driveRouteResult.getPaths().get(0);
						long chosenDuration = chosenPath.getDuration() * 1000;

						for(DrivePath path : driveRouteResult.getPaths()) {
							long duration = path.getDuration() * 1000;

							if (duration > maxDuration) {
								maxDuration = duration;
							}

							if (duration < minDuration) {
								minDuration = duration;
							}
						}

						event.repeatCount = chosenDuration;

						Log.w(TAG, String.format(Locale.US, "onDriveRouteSearched event.time = %s, event.reservedTime = %.2f, path.maxDuration = %.2f, path.minDuration = %.2f, path.chosenDuration = %.2f",
								new Date(event.time).toLocaleString(), event.reservedTime / (1000 * 60 * 60f),
								maxDuration / (1000 * 60 * 60f), minDuration / (1000 * 60 * 60f), chosenDuration / (1000 * 60 * 60f)));

						// lastShowTime was stamped when the search began, so this recheck takes
						// the route-duration branch.
						int result = checkEventNotification(group, event);
						if (result != RESULT_PENDING) {
							scheduleNextCheck();
						}
					} else {
						// On recheck, unless an earlier duration is still within its 3-minute
						// window, this snooze makes the event return not-notify for 30 minutes.
						event.snoozeTime = System.currentTimeMillis();
						Log.w(TAG, "onDriveRouteSearched no result");

						int result = checkEventNotification(group, event);
						if (result != RESULT_PENDING) {
							scheduleNextCheck();
						}

					}
				}
			});
		}

		@Override
		public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int i) {
		}

		@Override
		public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {
		}
	}
}
