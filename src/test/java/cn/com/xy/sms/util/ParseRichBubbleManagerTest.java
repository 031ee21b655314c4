/*
 * Checks how a message's bubble gets into the match cache and is read back by
 * queryBubbleDataFromDb. In the first test the cache is empty until SdkCompatUtils.queryBubbleData
 * parses the flight SMS. After that, the cache returns the same JSON. In the second test, the
 * write made by updateMatchCacheManager is awaited before the read.
 */
package cn.com.xy.sms.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import cn.com.xy.sms.sdk.smsmessage.BusinessSmsMessage;
import cn.com.xy.sms.sdk.threads.ThreadPools;

import com.xy.bizport.util.SdkCompatUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

/** A message's bubble in the match cache: parsed by the reparse's query, changed by a bubble view. */
@RunWith(RobolectricTestRunner.class)
public class ParseRichBubbleManagerTest {

	private static final String FLIGHT = "【东方航空】您已成功预订2017年04月26日MU5137航班，上海虹桥机场T2 08:00起飞，北京首都机场T3 10:15到达。";

	@Before
	public void initSdk() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ParseManager.initSdk(app, "YOUR_APP_KEY", "", true, true, new HashMap<String, String>());
	}

	@Test
	public void reparseQueryStoresTheBubbleThatTheCacheAnswersLater() throws Exception {
		assertNull(ParseRichBubbleManager.queryBubbleDataFromDb("7", "95530", FLIGHT, 1000L));

		JSONObject parsed = SdkCompatUtils.queryBubbleData("7", "95530", FLIGHT, null, 1000L, new HashMap<String, String>());
		assertEquals("05001", parsed.getString("title_num"));

		JSONObject stored = ParseRichBubbleManager.queryBubbleDataFromDb("7", "95530", FLIGHT, 1000L);
		assertEquals(parsed.toString(), stored.toString());
	}

	@Test
	public void bubbleChangedByItsViewReachesTheCacheOnTheDatabaseThread() throws Exception {
		BusinessSmsMessage message = BusinessSmsMessage.createMsgObj();
		message.smsId = 8;
		message.bubbleJsonObj = new JSONObject().put("title_num", "05001").put("view_select_index", "1");
		ParseManager.updateMatchCacheManager(message);
		// An empty task is submitted to the database executor after the update and waited on with
		// get(). The test relies on the update being finished once this task has run.
		ThreadPools.getDbExecutor().submit(new Runnable() {
			@Override
			public void run() {
			}
		}).get();

		// The message set only smsId. The read finds the stored bubble by id 8 together with the
		// flight text.
		JSONObject stored = ParseRichBubbleManager.queryBubbleDataFromDb("8", "95530", FLIGHT, 1000L);
		assertEquals("1", stored.getString("view_select_index"));
	}
}
