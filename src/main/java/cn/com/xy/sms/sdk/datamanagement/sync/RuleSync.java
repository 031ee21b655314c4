/*
 * Downloads service rules from the server in pages and stores them through RuleDao, using a
 * Handler bound to Schedulers.dispatcher(). The constructor restores the completion flag and posts
 * itself after the remainder of the update cycle since the last sync. Each execute sends the
 * newest stored publish_time as the cursor; each non-empty page is saved and the caller's callback
 * is run. While the server reports more pages the run is reposted at once, or after 30 minutes
 * once CYCLE_RULE_PAGE is passed; a finished batch records the sync time and waits a full cycle,
 * and a failure retries after 30 minutes.
 */
package cn.com.xy.sms.sdk.datamanagement.sync;

import android.os.Handler;

import cn.com.xy.sms.sdk.log.LogManager;
import cn.com.xy.sms.sdk.publicservice.command.SceneResourceUpdater;

import com.xy.bizport.db.PublicServiceDBManager;
import com.xy.bizport.db.dao.RuleDao;
import com.xy.bizport.net.HttpResponse;
import com.xy.bizport.net.ServerAPI;
import cn.com.xy.sms.base.scheduler.Schedulers;
import cn.com.xy.sms.base.scheduler.SilenceRunnable;
import com.xy.bizport.util.Consumer;
import com.xy.bizport.util.LocalConfigUtils;
import com.xy.bizport.util.OnlineConfigUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class RuleSync extends SilenceRunnable {

	private Handler handler = new Handler(Schedulers.dispatcher());

	private boolean batchUpdateComplete = false;

	/**
	 * Run by saveRules after each non-empty page, even when saving that page threw.
	 */
	private Runnable callback;

	public RuleSync(Runnable callback) {
		super(true);
		this.batchUpdateComplete = LocalConfigUtils.getBooleanValue("KEY_RULE_BATCH_UPDATE_COMPLETE", false);
		this.callback = callback;
		handler.postDelayed(this, getNextDelay());
	}

	private void saveSyncTime(long time) {
		LocalConfigUtils.putValueSimple("KEY_RULE_SYNC_TIME", String.valueOf(time));
	}

	/**
	 * Positive delays reset the run count and run-data key; zero-delay next-page posts keep the
	 * count so the page limit accumulates.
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

	private long queryLastPublishTime() {
		String sql = "SELECT MAX(publish_time) AS rule_publish_time FROM " + RuleDao.getInstance().getTableName();
		JSONObject json = PublicServiceDBManager.getInstance().queryOne(sql);
		// The column publish_time is aliased rule_publish_time, and that alias is the key read
		// here; with no row the cursor is 0.
		return json != null ? json.optLong("rule_publish_time") : 0;
	}

	private long getUpdateCycle() {
		// Default 21,600,000 ms (6 hours) unless online config overrides it.
		return OnlineConfigUtils.getLongValue("CYCLE_RULE_UPDATE", 6 * 60 * 60 * 1000);
	}

	private long getLastSyncTime() {
		return LocalConfigUtils.getLongValue("KEY_RULE_SYNC_TIME", 0);
	}

	private long getNextDelay() {
		// Example: 6 h cycle, last sync 5 h ago gives 1 h; no saved sync time (0) gives a delay of
		// 0.
		return Math.max(0, getUpdateCycle() - (System.currentTimeMillis() - getLastSyncTime()));
	}

	@Override
	public void execute() {
		long publishTime = queryLastPublishTime();
		if (!checkRunDataKeyValid(String.valueOf(publishTime))) {
			scheduleSync(this, 30 * 60 * 1000);
			return;
		}

		// Saved before the request; scheduleSync clears it to "" on every positive-delay post.
		saveRunDataKeyValid(String.valueOf(publishTime));
		ServerAPI.requestServiceRuleInfo(publishTime, new Consumer<HttpResponse>() {
			@Override
			public void accept(HttpResponse response) {
				LogManager.i("DataManagement", "RuleSynchronizer end sync: " + response.getJson().toString());

				if (response.isSuccess()) {
					JSONObject body = response.getBody();
					if (body != null) {
						JSONArray json = body.optJSONArray("svcRules");
						saveRules(json);

						// More pages pending: fetch the next one now, or later once the page limit is reached
						if (body.optInt("end", 1) == 0) {
							if (count() <= OnlineConfigUtils.getLongValue("CYCLE_RULE_PAGE", 30))
								scheduleSync(RuleSync.this, 0);
							else
								scheduleSync(RuleSync.this, 30 * 60 * 1000);
							return;
						}
					}
					// Also reached on success with no body.
					saveSyncTime(System.currentTimeMillis());
					batchUpdateComplete = true;
					LocalConfigUtils.putValueSimple("KEY_RULE_BATCH_UPDATE_COMPLETE", "true");
					scheduleSync(RuleSync.this, getUpdateCycle());
				} else
					scheduleSync(RuleSync.this, 30 * 60 * 1000);
			}
		});
	}

	/**
	 * A null or empty page returns before the callback; an exception from saveAll is swallowed and
	 * the callback still runs.
	 */
	public void saveRules(JSONArray json) {
		try {
			if (json == null || json.length() == 0) {
				return;
			}
			RuleDao.getInstance().saveAll(json);
		} catch (Exception e) {
		}
		callback.run();
	}

	@Override
	protected void onAvailabilityChanged(boolean firstForeigner) {
		if (firstForeigner && ServerAPI.isNetworkAllowed()) {
			// The scene resource package check is started before the rule sync is rescheduled with
			// its remaining delay.
			SceneResourceUpdater.getInstance().checkJarUpdate("pu_01.zip", "pu");
			scheduleSync(this, getNextDelay());
		}
	}

	public boolean isBatchUpdateComplete() {
		return batchUpdateComplete;
	}
}
