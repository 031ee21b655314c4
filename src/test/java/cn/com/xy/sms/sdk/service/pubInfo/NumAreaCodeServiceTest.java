/*
 * Checks NumAreaCodeService.saveCardLocationInfo. Given an iccid in its extras, it posts the iccid
 * to /location and stores the returned areaCode for the number. PublicInfoCache.getNumInfo then
 * reports that area together with the name from the number's saved sign. Both reads are polled
 * because the area is saved after the call returns.
 */
package cn.com.xy.sms.sdk.service.pubInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.com.xy.sms.sdk.action.RecordingDoAction;
import cn.com.xy.sms.sdk.db.entity.NumAreaCodeItem;
import cn.com.xy.sms.sdk.db.entity.pubinfo.NumNameManager;
import cn.com.xy.sms.util.ParseManager;

import com.meizu.assistant.Waits;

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

/**
 * A service number's area: the SIM card it came in on is located by the SDK's server, and the
 * number's info (area and the name from its message sign) follows.
 */
@RunWith(RobolectricTestRunner.class)
public class NumAreaCodeServiceTest {

	private StandInServer server;

	@Before
	public void start() throws Exception {
		server = StandInServer.start(null);
		Map<String, String> params = new HashMap<String, String>();
		params.put("smartsms_enhance", "true");
		ParseManager.setSdkDoAction(new RecordingDoAction());
		ParseManager.initSdk(RuntimeEnvironment.getApplication(), "YOUR_APP_KEY", "", true, true, params);
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void numberGetsTheAreaOfItsSimCardFromTheServer() throws Exception {
		// rstCode 0 with areaCode GD; the province, city and operator fields are not checked.
		server.put("service.sdkhost.example", "/location",
				"{\"rstCode\":0,\"areaCode\":\"GD\",\"province\":\"广东\",\"city\":\"深圳\",\"operator\":\"移动\"}");
		// The saved sign is where getNumInfo's name comes from.
		NumNameManager.saveSignInfo("95555", "【招商银行】您的账户于5月1日支出100.00元。", "", 1000L, null);
		Map<String, String> extend = new HashMap<String, String>();
		extend.put("iccid", "89860012345678901234");

		// The iccid reaches the service only through the extend map.
		NumAreaCodeService.getInstance().saveCardLocationInfo("95555", 0, "", 1000L, extend);
		NumAreaCodeItem item = null;
		// queryAreaCodeByNum returns null until the area is stored, so polling stops at the first
		// item.
		for (int i = 0; i < Waits.LIMIT_MS / 100 && (item = NumAreaCodeService.getInstance().queryAreaCodeByNum("95555")) == null; i++) {
			Thread.sleep(100);
		}
		assertEquals("GD", item.getAreaCode());
		assertTrue(server.posted("service.sdkhost.example", "/location").get(0).contains("89860012345678901234"));

		JSONObject info = PublicInfoCache.getNumInfo("95555");
		// getNumInfo returns an object before the area is known, so the loop waits for its
		// areacode key rather than for a non-null result.
		for (int i = 0; i < Waits.LIMIT_MS / 100 && !info.has("areacode"); i++) {
			Thread.sleep(100);
			info = PublicInfoCache.getNumInfo("95555");
		}
		assertEquals("GD", info.getString("areacode"));
		// The name is the sign without its brackets.
		assertEquals("招商银行", info.getString("name"));
	}
}
