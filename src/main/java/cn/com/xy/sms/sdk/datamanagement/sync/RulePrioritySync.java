/*
 * Keeps a local map from rule id to priority in step with the server, running on a Handler bound
 * to Schedulers.dispatcher(). The constructor restores the completion flag, fills the map from
 * RulePriorityDao and posts itself after whatever remains of the update cycle since the last
 * recorded sync. Each execute sends the newest stored rule_publish_time as the cursor, writes the
 * returned page to the table and reloads the map from it. When the server reports more pages, the
 * next run is posted at once, or after 30 minutes once the page limit is passed; a final
 * successful response records the sync time and schedules the next full cycle, and a failed one
 * retries after 30 minutes.
 */
package cn.com.xy.sms.sdk.datamanagement.sync;

import android.os.Handler;

import cn.com.xy.sms.sdk.log.LogManager;

import com.xy.bizport.db.PublicServiceDBManager;
import com.xy.bizport.db.dao.RulePriorityDao;
import com.xy.bizport.net.HttpResponse;
import com.xy.bizport.net.ServerAPI;
import cn.com.xy.sms.base.scheduler.Schedulers;
import cn.com.xy.sms.base.scheduler.SilenceRunnable;
import com.xy.bizport.util.Consumer;
import com.xy.bizport.util.LocalConfigUtils;
import com.xy.bizport.util.OnlineConfigUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class RulePrioritySync extends SilenceRunnable {

	/**
	 * Loaded from and written to KEY_RULE_PRIORITY_BATCH_UPDATE_COMPLETE; the shown code only ever
	 * sets it to true.
	 */
	private boolean batchUpdateComplete = false;

	private Handler handler = new Handler(Schedulers.dispatcher());

	/**
	 * getRuleSortMap hands out this same object, so a caller that keeps it can see
	 * loadRulePriorities clear and refill it later.
	 */
	private Map<String, Integer> rulePriorities = new ConcurrentHashMap<>();

	public RulePrioritySync() {
		super(true);
		batchUpdateComplete = LocalConfigUtils.getBooleanValue("KEY_RULE_PRIORITY_BATCH_UPDATE_COMPLETE", false);
		loadRulePriorities();
		handler.postDelayed(this, getNextDelay());
	}

	private void saveSyncTime(long time) {
		LocalConfigUtils.putValueSimple("KEY_PRIORITY_SYNC_TIME", String.valueOf(time));
	}

	/**
	 * For a positive delay the run count and run-data key are reset first, so a zero-delay
	 * next-page post keeps the count growing across pages; removeCallbacks leaves at most one
	 * pending post of this runnable.
	 */
	private void scheduleSync(SilenceRunnable sync, long delay) {
		if (sync == null)
			return;

		if (delay > 0) {
			sync.resetCount();
			sync.saveRunDataKeyValid("");
		}

		handler.removeCallbacks(sync);
		handler.postDelayed(sync, delay);
	}

	/**
	 * A null or empty page leaves both the table and the map as they were; exceptions are
	 * swallowed so the response callback still goes on to schedule the next run.
	 */
	private void saveRulePriorities(JSONArray json) {
		try {
			if (json == null || json.length() == 0)
				return;
			RulePriorityDao.getInstance().saveAll(json);
			loadRulePriorities();
		} catch (Exception e) {
		}
	}

	/**
	 * Synchronized with getRuleSortMap; if two rows share a rule_id, the later row in the query
	 * result wins, and a null result leaves the map empty.
	 */
	private synchronized void loadRulePriorities() {
		rulePriorities.clear();
		List<JSONObject> list = RulePriorityDao.getInstance().queryAll();
		if (list == null)
			return;
		for (JSONObject json : list)
			rulePriorities.put(json.optString("rule_id"), json.optInt("rule_priority"));
	}

	private long queryLastPublishTime() {
		String sql = "SELECT MAX(rule_publish_time) AS publish_time FROM " + RulePriorityDao.getInstance().getTableName();
		JSONObject json = PublicServiceDBManager.getInstance().queryOne(sql);
		// Returns 0 when queryOne gives no row, so the first request asks for everything from time
		// 0.
		return json != null ? json.optLong("publish_time") : 0;
	}

	private long getUpdateCycle() {
		// Default 6 * 60 * 60 * 1000 = 21,600,000 ms (6 hours), overridable by online config.
		return OnlineConfigUtils.getLongValue("CYCLE_PRIORITY_UPDATE", 6 * 60 * 60 * 1000);
	}

	private long getLastSyncTime() {
		return LocalConfigUtils.getLongValue("KEY_PRIORITY_SYNC_TIME", 0);
	}

	private long getNextDelay() {
		// Example: with a 6 h cycle and a last sync 2 h ago the delay is 4 h; with a sync 7 h ago,
		// or none saved (0), it is clamped to 0 and the run starts at once.
		return Math.max(0, getUpdateCycle() - (System.currentTimeMillis() - getLastSyncTime()));
	}

	@Override
	public void execute() {
		long publishTime = queryLastPublishTime();
		// When checkRunDataKeyValid rejects this publish time, no request is sent and the next try is in 30
		// minutes.
		if (!checkRunDataKeyValid(String.valueOf(publishTime))) {
			scheduleSync(this, 30 * 60 * 1000);
			return;
		}

		// Stores the cursor as run data before the request goes out; scheduleSync sets it back to
		// "" whenever it posts with a positive delay.
		saveRunDataKeyValid(String.valueOf(publishTime));
		ServerAPI.requestServicePriority(ServerAPI.PriorityType.RULE, publishTime, new Consumer<HttpResponse>() {
			@Override
			public void accept(HttpResponse response) {
				if (response.isSuccess()) {
					JSONObject body = response.getBody();
					if (body != null) {
						JSONArray json = body.optJSONArray("rulePrties");
						saveRulePriorities(json);

						// More pages pending: fetch the next one now, or later once the page limit is reached
						if (body.optInt("end", 1) == 0) {
							// count() is reset only by positive-delay scheduling, so with the
							// default limit of 30 pages further pages are fetched back to back
							// until the count passes 30, then the sync waits 30 minutes.
							if (count() <= OnlineConfigUtils.getLongValue("CYCLE_PRIORITY_PAGE", 30))
								scheduleSync(RulePrioritySync.this, 0);
							else
								scheduleSync(RulePrioritySync.this, 30 * 60 * 1000);
							return;
						}
					}
					// Also reached on success with a null body, which is treated as a finished
					// batch.
					saveSyncTime(System.currentTimeMillis());
					batchUpdateComplete = true;
					LocalConfigUtils.putValueSimple("KEY_RULE_PRIORITY_BATCH_UPDATE_COMPLETE", "true");
					scheduleSync(RulePrioritySync.this, getUpdateCycle());
				} else
					scheduleSync(RulePrioritySync.this, 30 * 60 * 1000);
			}
		});
	}

	@Override
	protected void onAvailabilityChanged(boolean firstForeigner) {
		// Only when firstForeigner is true and networking is allowed, and then with the remaining
		// cycle delay rather than immediately.
		if (firstForeigner && ServerAPI.isNetworkAllowed())
			scheduleSync(this, getNextDelay());
	}

	public synchronized Map<String, Integer> getRuleSortMap() {
		LogManager.i("DataManagement", "queryRuleSortMap end: " + rulePriorities);

		return rulePriorities;
	}

	public boolean isBatchUpdateComplete() {
		return this.batchUpdateComplete;
	}
}
