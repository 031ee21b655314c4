/*
 * Calls the message-box entry points on one flight SMS. With isNeedRes set to false,
 * parseMsgForBox returns a result. parseMsgForCardArray returns one card per flight, each carrying
 * the scene's title_num. With no extend map, parseMsgForBox returns null until the scene has a
 * logo file under the scene path and a tb_scene_config row marked in use. The second test adds
 * these two in that order and checks the result after each step.
 */
package cn.com.xy.sms.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.ContentValues;

import cn.com.xy.sms.sdk.constant.Constant;
import cn.com.xy.sms.sdk.db.DBManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/** The message-box entry points on a flight SMS. */
@RunWith(RobolectricTestRunner.class)
public class ParseBoxMsgManagerTest {

	private static final String FLIGHT = "【东方航空】您已成功预订2017年04月26日MU5137航班，上海虹桥机场T2 08:00起飞，北京首都机场T3 10:15到达。";

	private Application app;

	@Before
	public void initSdk() throws Exception {
		app = RuntimeEnvironment.getApplication();
		ParseManager.initSdk(app, "YOUR_APP_KEY", "", true, true, new HashMap<String, String>());
	}

	@Test
	public void flightSmsGivesItsSceneMapAndOneCardPerFlight() throws Exception {
		Map<String, String> extend = new HashMap<String, String>();
		extend.put("isNeedRes", "false");
		// With isNeedRes false, a box result comes back even though this test creates no scene
		// logo or config row.
		JSONObject box = ParseBoxMsgManager.parseMsgForBox(app, "95530", null, FLIGHT, extend);
		assertEquals("05001", box.getString("title_num"));
		assertEquals("MU5137", box.getJSONArray("flight_data_arr").getJSONObject(0).getString("num_flight"));

		JSONArray cards = ParseBoxMsgManager.parseMsgForCardArray(app, "95530", null, FLIGHT, extend);
		assertEquals(1, cards.length());
		assertEquals("MU5137", cards.getJSONObject(0).getString("num_flight"));
		assertEquals("05001", cards.getJSONObject(0).getString("title_num"));
	}

	@Test
	public void resultNeedsTheScenesResourcesAndUse() throws Exception {
		assertNull(ParseBoxMsgManager.parseMsgForBox(app, "95530", null, FLIGHT, null));

		File logo = new File(Constant.getPath("scene"), "05001/logo.png");
		logo.getParentFile().mkdirs();
		logo.createNewFile();
		// A logo file on its own is not enough: without the config row the result is still null.
		assertNull(ParseBoxMsgManager.parseMsgForBox(app, "95530", null, FLIGHT, null));

		ContentValues row = new ContentValues();
		row.put("scene_id", "05001");
		row.put("sceneType", 1);
		row.put("isUse", 1);
		// The row gives scene_id 05001 with sceneType 1 and isUse 1. Only after this insert does
		// parseMsgForBox return a result.
		DBManager.insert("tb_scene_config", row);
		JSONObject box = ParseBoxMsgManager.parseMsgForBox(app, "95530", null, FLIGHT, null);
		// The box's logo field is the absolute path of the file created above.
		assertEquals(logo.getAbsolutePath(), box.getString("logo"));
		assertEquals("05001", box.getString("title_num"));
	}
}
