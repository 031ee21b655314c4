/*
 * Runs flight verification on a cancelled-flight SMS the way a caller would. It checks the request
 * posted to /flight/verify, the result stored for the message, and that a second message with the
 * same text does not post again. verify blocks on a latch that the callback counts down, so it
 * returns only after the SDK has called back, or fails after Waits.LIMIT_MS.
 */
package cn.com.xy.sms.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.com.xy.sms.sdk.Iservice.XyCallBack;
import cn.com.xy.sms.sdk.db.entity.MatchCacheManager;

import com.meizu.assistant.Waits;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

/** Flight verification as a caller of the SDK asks for it: a cancelled-flight message checked with the server. */
@RunWith(RobolectricTestRunner.class)
public class ParseFlightManagerTest {

	private static final String HOST = "service.sdkhost.example";
	private static final String SMS = "【东方航空】您预订的2017年04月26日MU5137航班（上海-北京）已取消，详询请致电95530。";

	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = StandInServer.start(null);
		ParseManager.initSdk(RuntimeEnvironment.getApplication(), "YOUR_APP_KEY", "", true, true,
				new HashMap<String, String>());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void verify(String msgId) throws Exception {
		final CountDownLatch done = new CountDownLatch(1);
		ParseFlightManager.parseFlightVerify(msgId, "95530", SMS, "", 1493200000000L, new XyCallBack() {
			@Override
			public void execute(Object... obj) {
				done.countDown();
			}
		}, null);
		// await returns false on timeout, which fails the test instead of letting it hang.
		assertTrue(done.await(Waits.LIMIT_MS, TimeUnit.MILLISECONDS));
	}

	@Test
	public void cancelledFlightIsVerifiedByTheServerOnceAndStored() throws Exception {
		// The reply is registered before verify runs, so the first request gets status 1 with a
		// cancelled flight_state.
		server.put(HOST, "/flight/verify", "{\"status\":1,\"body\":{\"flight_state\":\"cancelled\"}}");

		verify("1001");

		JSONObject sent = new JSONObject(server.posted(HOST, "/flight/verify").get(0));
		assertEquals("MU5137", sent.getString("flightNum"));
		// The date is sent as yyyy-MM-dd, and it matches the 2017年04月26日 written in the message
		// text.
		assertEquals("2017-04-26", sent.getString("flightDate"));
		assertEquals("上海", sent.getString("departCity"));
		assertEquals("北京", sent.getString("arriveCity"));
		assertEquals("95530", sent.getString("phoneList"));
		// isCancelled is sent as 1, which matches the cancellation stated in the text.
		assertEquals(1, sent.getInt("isCancelled"));
		// The result is stored under message id 1001, with flight_verify_result holding the
		// server's body as a JSON string.
		JSONObject stored = MatchCacheManager.getDataByParam("1001");
		assertEquals("cancelled", new JSONObject(stored.getString("flight_verify_result")).getString("flight_state"));

		// The same message again is answered from the cache, without a second request.
		verify("1002");
		assertEquals(1, server.posted(HOST, "/flight/verify").size());
	}
}
