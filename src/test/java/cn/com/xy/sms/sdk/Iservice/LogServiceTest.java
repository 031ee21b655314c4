package cn.com.xy.sms.sdk.Iservice;

import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import cn.com.xy.sms.sdk.constant.Constant;
import cn.com.xy.sms.sdk.util.ConversationManager;
import cn.com.xy.sms.util.ParseManager;

import com.meizu.assistant.Waits;

import java.io.File;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The SDK's statistics log: handed to the log service, analysed by its config, kept in t_log. */
@RunWith(RobolectricTestRunner.class)
public class LogServiceTest {

	@Test
	public void statisticsLogIsKeptAsItsConfigSays() throws Exception {
		ParseManager.initSdk(RuntimeEnvironment.getApplication(), "YOUR_APP_KEY", "", true, true,
				new HashMap<String, String>());
		// The log service's config (lsvr/lsvrdata.idx, an update file): log the channel and the data type.
		File dir = new File(Constant.getPARSE_PATH(), "lsvr");
		dir.mkdirs();
		FileWriter out = new FileWriter(new File(dir, "lsvrdata.idx"));
		out.write(new JSONObject().put("02-ALGORITHM_UPDATE_CHECK-Statistics-3", new JSONArray()
				.put(new JSONObject().put("ch", "0|$.channel").put("dataType", "1|$")).toString()).toString());
		out.close();
		// A config looked for earlier and missing is looked for again after a minute.
		ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);

		// As the updater logs an update check.
		ConversationManager.saveLog("log-1", "XY01", "02", "ALGORITHM_UPDATE_CHECK", "parse", "{}");

		String logs = "";
		for (int i = 0; i < Waits.LIMIT_MS / 100 && !logs.contains("XY01"); i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
			logs = LogService.queryLogAndIdsNoWait(LogService.NORMAL_LOG, null, null);
		}
		JSONObject log = new JSONObject(logs).getJSONArray("logJson").getJSONObject(0);
		assertTrue(log.getString("ch").equals("XY01") && log.getString("dataType").equals("parse"));
	}

	@Test
	public void exceptionIsKeptWithItsStackTrace() throws Exception {
		ParseManager.initSdk(RuntimeEnvironment.getApplication(), "YOUR_APP_KEY", "", true, true,
				new HashMap<String, String>());
		// The stack trace quotes the bad input ("For input string: \"12a\""); the row must still be stored.
		try {
			Integer.parseInt("12a");
		} catch (NumberFormatException e) {
			LogService.saveLogException("LogServiceTest", "run", e);
		}

		String logs = LogService.queryLogNoWait(LogService.ERROR_LOG, null, null);
		assertTrue(logs, logs.contains("12a") && logs.contains("LogServiceTest"));
	}

	@Test
	public void deleteLogRemovesTheRowsWithTheGivenIds() throws Exception {
		ParseManager.initSdk(RuntimeEnvironment.getApplication(), "YOUR_APP_KEY", "", true, true,
				new HashMap<String, String>());
		for (String id : new String[] { "log-1", "log-2" }) {
			ContentValues row = new ContentValues();
			row.put("log_id", id);
			ConversationManager.insert("t_log", row);
		}

		ConversationManager.deleteLog("t_log", null, new String[] { "log-1" });

		String ids = "";
		for (int i = 0; i < Waits.LIMIT_MS / 100 && (!ids.contains("log-2") || ids.contains("log-1")); i++) {
			Thread.sleep(100);
			ids = String.valueOf(ConversationManager.rawQueryJSONArray("SELECT log_id FROM t_log"));
		}
		assertTrue(ids, ids.contains("log-2") && !ids.contains("log-1"));
	}
}
