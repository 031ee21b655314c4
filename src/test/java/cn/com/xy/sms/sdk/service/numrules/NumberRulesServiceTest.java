/*
 * Checks NumberRulesService.queryNewNumRules against /data/number/config. With an empty version,
 * the request sends ver "0" and the server's object comes back as the callback's second value with
 * code 0. The assertions run right after the call, so the callback has run before queryNewNumRules
 * returns.
 */
package cn.com.xy.sms.sdk.service.numrules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.com.xy.sms.util.ParseManager;
import cn.com.xy.sms.util.SdkCallBack;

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

/** Number classification rules: asked of the service server with the caller's version. */
@RunWith(RobolectricTestRunner.class)
public class NumberRulesServiceTest {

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
	public void newRulesComeFromTheServer() throws Exception {
		Map<String, String> init = new HashMap<String, String>();
		init.put("smartsms_enhance", "true");
		ParseManager.initSdk(RuntimeEnvironment.getApplication(), "YOUR_APP_KEY", "", true, true, init);
		// Status 1 with version 7 and an empty rules list; the callback receives the whole object.
		server.put("service.sdkhost.example", "/data/number/config", "{\"status\":1,\"ver\":\"7\",\"rules\":[]}");
		final Object[][] answer = new Object[1][];
		SdkCallBack callBack = new SdkCallBack() {
			@Override
			public void execute(Object... obj) {
				answer[0] = obj;
			}
		};
		// The empty first argument is the caller's version; 2, 1 and null are passed as they
		// stand.
		NumberRulesService.queryNewNumRules("", 2, 1, null, callBack);
		assertEquals(0, answer[0][0]);
		assertEquals("7", ((JSONObject) answer[0][1]).getString("ver"));
		// The empty version goes to the server as "0".
		assertTrue(server.posted("service.sdkhost.example", "/data/number/config").get(0).contains("\"ver\":\"0\""));
	}
}
