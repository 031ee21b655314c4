/*
 * Checks ExpressInfoService.getExpressInfoData for a parcel number. The first call posts the
 * number to /life/express/query, and once the answer arrives the callback gets code 1 with the
 * first item of the answer's data array. A repeat call for the same number answers with code 0 and
 * the same item.
 */
package cn.com.xy.sms.sdk.service.expressinfoservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.com.xy.sms.util.SdkCallBack;

import com.meizu.assistant.Waits;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import standin.StandInServer;

/** A parcel looked up by its number from the SDK's server, then answered from the cache. */
@RunWith(RobolectricTestRunner.class)
public class ExpressInfoServiceTest {

	private StandInServer server;

	@Before
	public void start() throws Exception {
		server = StandInServer.start(null);
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void parcelIsLookedUpThenAnsweredFromTheCache() throws Exception {
		server.put("service.sdkhost.example", "/life/express/query",
				"{\"data\":[{\"num\":\"SF1234567890\",\"status\":\"signed\"}]}");
		// The callback keeps only its latest arguments, so each assertion sees the most recent
		// answer.
		final Object[][] result = new Object[1][];
		SdkCallBack callBack = new SdkCallBack() {
			@Override
			public void execute(Object... obj) {
				result[0] = obj;
			}
		};

		ExpressInfoService.getExpressInfoData("m1", "95338", "SF1234567890", new HashMap<String, String>(), callBack,
				false);
		// Polls every 100 ms until the code is 1, that is, until the server's answer has arrived.
		for (int i = 0; i < Waits.LIMIT_MS / 100 && (Integer) result[0][0] != 1; i++) {
			Thread.sleep(100);
		}
		assertEquals(1, result[0][0]);
		assertEquals("signed", ((JSONObject) result[0][1]).getString("status"));
		assertTrue(server.posted("service.sdkhost.example", "/life/express/query").get(0).contains("SF1234567890"));

		ExpressInfoService.getExpressInfoData("m1", "95338", "SF1234567890", new HashMap<String, String>(), callBack,
				false);
		// Read with no wait, so the cached answer is delivered with code 0 before the call
		// returns.
		assertEquals(0, result[0][0]);
		assertEquals("signed", ((JSONObject) result[0][1]).getString("status"));
	}
}
