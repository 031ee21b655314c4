/*
 * Checks that LogManager.logOutPoint hands a point log to the host's action, which
 * RecordingDoAction records as one string. The test polls for up to Waits.LIMIT_MS because
 * delivery happens off the calling thread.
 */
package cn.com.xy.sms.sdk.log;

import static org.junit.Assert.assertTrue;

import cn.com.xy.sms.sdk.action.RecordingDoAction;
import cn.com.xy.sms.util.ParseManager;

import com.meizu.assistant.Waits;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

/** A point log reaches the host's logInfo, off the caller's thread. */
@RunWith(RobolectricTestRunner.class)
public class LogManagerTest {

	@Test
	public void pointLogReachesTheHost() throws Exception {
		RecordingDoAction action = new RecordingDoAction();
		ParseManager.setSdkDoAction(action);
		ParseManager.initSdk(RuntimeEnvironment.getApplication(), "YOUR_APP_KEY", "", true, true,
				new HashMap<String, String>());
		LogManager.logOutPoint("PARSER_SDK", "point onHandleIntent: call ");
		// Checks every 100 ms; the recorded entry joins log, the tag and the message with single
		// spaces.
		for (int i = 0; i < Waits.LIMIT_MS / 100 && !action.calls.contains("log PARSER_SDK point onHandleIntent: call "); i++) {
			Thread.sleep(100);
		}
		assertTrue(action.calls.contains("log PARSER_SDK point onHandleIntent: call "));
	}
}
