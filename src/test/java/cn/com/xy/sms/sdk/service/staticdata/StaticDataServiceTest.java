/*
 * Tests two StaticDataService queries against a StandInServer: an airport name resolved to a city
 * through /staticData, and a mail sender's menus through /entInfo. Each test starts the SDK and
 * registers a canned JSON reply for a host and path. It then passes a callback that stores its
 * arguments and counts down a latch, and waits up to Waits.LIMIT_MS. Finally it checks that the
 * first argument is 0 and the second carries the expected value.
 */
package cn.com.xy.sms.sdk.service.staticdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.com.xy.sms.sdk.threads.ThreadPools;
import cn.com.xy.sms.util.ParseManager;
import cn.com.xy.sms.util.SdkCallBack;

import com.meizu.assistant.Waits;

import org.json.JSONArray;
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

/** An airport's city, asked of the service server's static data. */
@RunWith(RobolectricTestRunner.class)
public class StaticDataServiceTest {

	/**
	 * A new server is started before each test and stopped after it, so each test sees only the
	 * replies it registers.
	 */
	private StandInServer server;

	@Before
	public void startServer() throws Exception {
		server = StandInServer.start(null);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void airportGetsItsCity() throws Exception {
		// The SDK starts again after an earlier session shut all its pools down.
		ThreadPools.shutDownAllPools();
		ParseManager.initSdk(RuntimeEnvironment.getApplication(), "YOUR_APP_KEY", "", true, true,
				new HashMap<String, String>());
		// The entry's json field is itself a JSON string, and the test expects the service to read
		// city_short out of it. The reply is registered before the query is made.
		server.put("service.sdkhost.example", "/staticData",
				"{\"code\":\"90001\",\"dataList\":[{\"json\":\"{\\\"city_short\\\":\\\"北京\\\"}\"}]}");
		// A one-element array lets the anonymous callback, which may run on another thread, hand
		// back its arguments. Waiting on the latch makes that write visible to this thread.
		final Object[][] answer = new Object[1][];
		final CountDownLatch done = new CountDownLatch(1);
		StaticDataService.queryAirportTrain("首都国际机场", 0, null, new SdkCallBack() {
			@Override
			public void execute(Object... obj) {
				answer[0] = obj;
				done.countDown();
			}
		});
		// await returns false on timeout, which fails here instead of leaving answer[0] null for
		// the checks below.
		assertTrue(done.await(Waits.LIMIT_MS, TimeUnit.MILLISECONDS));
		assertEquals(0, answer[0][0]);
		assertEquals("北京", answer[0][1]);
		// The recorded POST body is checked too, so the query must send its type as airport.
		assertTrue(server.posted("service.sdkhost.example", "/staticData").get(0).contains("\"type\":\"airport\""));
	}

	@Test
	public void mailSenderGetsItsMenus() throws Exception {
		ParseManager.initSdk(RuntimeEnvironment.getApplication(), "YOUR_APP_KEY", "", true, true,
				new HashMap<String, String>());
		// This reply has status 2 and the menus under body.menuRelationList. The callback's second
		// argument is expected to be that list as a JSONArray.
		server.put("service.sdkhost.example", "/entInfo",
				"{\"status\":2,\"body\":{\"menuRelationList\":[{\"menuName\":\"账单\"}]}}");
		final Object[][] answer = new Object[1][];
		final CountDownLatch done = new CountDownLatch(1);
		StaticDataService.queryEnterpriseInfo("service@bank.example", null, new SdkCallBack() {
			@Override
			public void execute(Object... obj) {
				answer[0] = obj;
				done.countDown();
			}
		});
		assertTrue(done.await(Waits.LIMIT_MS, TimeUnit.MILLISECONDS));
		assertEquals(0, answer[0][0]);
		assertEquals("账单", ((JSONArray) answer[0][1]).getJSONObject(0).getString("menuName"));
	}
}
