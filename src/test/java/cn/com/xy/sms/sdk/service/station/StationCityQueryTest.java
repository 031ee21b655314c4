/*
 * Checks StationCityQuery.queryStationCity. An array of station objects is posted to
 * /life/station/train, the answer's body array reaches the callback with code 0, and the station's
 * city is kept so StationCityCache.queryStationCity finds it without the server. ASYNC=false makes
 * the callback run before the call returns, so the assertions read answer directly.
 */
package cn.com.xy.sms.sdk.service.station;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.com.xy.sms.sdk.db.entity.StationCityCache;
import cn.com.xy.sms.util.ParseManager;
import cn.com.xy.sms.util.SdkCallBack;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import standin.StandInServer;

/** Station-to-city look-up: asked of the service server, then kept in the SDK's table. */
@RunWith(RobolectricTestRunner.class)
public class StationCityQueryTest {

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
	public void askedStationGetsItsCityAndIsStored() throws Exception {
		Map<String, String> init = new HashMap<String, String>();
		init.put("smartsms_enhance", "true");
		ParseManager.initSdk(RuntimeEnvironment.getApplication(), "YOUR_APP_KEY", "", true, true, init);
		// Status 1 with a body array of station and newcity pairs; desc is not checked.
		server.put("service.sdkhost.example", "/life/station/train",
				"{\"status\":1,\"desc\":\"ok\",\"body\":[{\"station\":\"北京南\",\"newcity\":\"北京\"}]}");
		Map<String, String> params = new HashMap<String, String>();
		params.put("ASYNC", "false");
		final Object[][] answer = new Object[1][];
		StationCityQuery.getInstance().queryStationCity(new JSONArray("[{\"station\":\"北京南\"}]"), params,
				new SdkCallBack() {
					@Override
					public void execute(Object... obj) {
						answer[0] = obj;
					}
				});
		assertEquals(0, answer[0][0]);
		assertEquals("北京", ((JSONArray) answer[0][1]).getJSONObject(0).getString("newcity"));
		// The posted body names the asked station.
		assertTrue(server.posted("service.sdkhost.example", "/life/station/train").get(0).contains("北京南"));
		// Read straight from the SDK's table after the call, which shows the answer was stored as
		// well as returned.
		JSONObject stored = StationCityCache.queryStationCity("北京南", null);
		assertEquals("北京", stored.getString("newcity"));
	}
}
