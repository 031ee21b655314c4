/*
 * Initialises the SDK with smartsms_enhance on, registers the pubinfo reply and a logo file, then
 * calls queryPubInfo once. It checks the callback's state and data, the posted request and its
 * encrypted sign, the tb_public_info row with its rebuilt menus, and the logo file written to the
 * drawable path. The AES key and IV are stored as system params before the query, so the test can
 * decrypt the sign with the same two values.
 */
package cn.com.xy.sms.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.com.xy.sms.sdk.action.RecordingDoAction;
import cn.com.xy.sms.sdk.constant.Constant;
import cn.com.xy.sms.sdk.db.DBManager;
import cn.com.xy.sms.sdk.db.XyCursor;
import cn.com.xy.sms.sdk.db.entity.SysParamEntityManager;
import cn.com.xy.sms.sdk.net.util.AesCipher;
import cn.com.xy.sms.sdk.net.util.RsaUtils;

import com.meizu.assistant.Waits;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.StandInServer;

/**
 * A public number's account: asked of the SDK's server ("pubinfo") with the sign of its message
 * (encrypted with the key of the SDK's token), its info and menus stored, and its logo fetched from the SDK's file server.
 */
@RunWith(RobolectricTestRunner.class)
public class ParseNotificationManagerTest {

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
	public void publicNumberInfoMenusAndLogoComeFromTheServer() throws Exception {
		// The reply lists one account with one number and a flat menu list. The stored menus nest
		// 0101 under 01, as the assertions below show.
		server.put("service.sdkhost.example", "/pubinfo", "{\"status\":2,\"body\":{\"pubInfoList\":[{"
				+ "\"pubInfo\":{\"rid\":\"r95555\",\"pubName\":\"招商银行\",\"classifyCode\":\"10010100\",\"rectLogoName\":\"cmb.png\"},"
				+ "\"pubNumList\":[{\"pubId\":\"3101\",\"num\":\"95555\",\"purpose\":\"客服\",\"areaCode\":\"CN\",\"f\":\"0\"}],"
				+ "\"menuInfo\":{\"pubId\":\"3101\",\"menuList\":["
				+ "{\"menuCode\":\"01\",\"menuName\":\"服务\",\"menuType\":\"menu\"},"
				+ "{\"menuCode\":\"0101\",\"menuName\":\"查余额\",\"menuType\":\"call\",\"actionData\":\"{\\\"phone\\\":\\\"95555\\\"}\"},"
				+ "{\"menuCode\":\"02\",\"menuName\":\"官网\",\"menuType\":\"open_url\",\"url\":\"https://cmb.example\"}]}}]}}");
		// The logo body is a short string; the test later compares only the file's length with it.
		server.put("oss.sdkhost.example", "/cmb.png", "PNG-LOGO");
		// Set before the query, so the sign in the request is encrypted with a key and IV the test
		// knows.
		SysParamEntityManager.setParam("aesKey_v2", "009e604a6e419cd6a010ed980eea3d8a");
		SysParamEntityManager.setParam("aesIv_v2", "0f0e0d0c0b0a09080706050403020100");
		final List<Map<?, ?>> results = new ArrayList<Map<?, ?>>();

		ParseNotificationManager.queryPubInfo(RuntimeEnvironment.getApplication(), "95555",
				"【招商银行】您的账户于5月1日支出100.00元。", 10000L, new HashMap<String, String>(), new SdkCallBack() {
					@Override
					public void execute(Object... obj) {
						results.add((Map<?, ?>) obj[0]);
					}
				});

		// Read straight after queryPubInfo returns, so the callback must already have run. It
		// gives state 0 and data whose id is pubId 3101.
		assertEquals("0", results.get(0).get("xy_pubinfo_state"));
		JSONObject info = new JSONObject((String) results.get(0).get("xy_pubinfo_data"));
		assertEquals("3101", info.getString("id"));
		assertEquals("招商银行", info.getString("name"));
		JSONObject sent = new JSONObject(server.posted("service.sdkhost.example", "/pubinfo").get(0));
		// The request nests the number under numParams[0].numList[0], next to its sign.
		JSONObject num = sent.getJSONArray("numParams").getJSONObject(0).getJSONArray("numList").getJSONObject(0);
		assertEquals("95555", num.getString("num"));
		// The sign is hex text. hexToBytes turns it, the key and the IV into bytes for AES
		// decryption.
		byte[] sign = AesCipher.decrypt(RsaUtils.hexToBytes(num.getString("sign")),
				RsaUtils.hexToBytes("009e604a6e419cd6a010ed980eea3d8a"), RsaUtils.hexToBytes("0f0e0d0c0b0a09080706050403020100"));
		// Only the bracketed sign at the start of the message is sent, not the whole text.
		assertEquals("【招商银行】", new String(sign, "UTF-8"));

		XyCursor cursor = DBManager.query("tb_public_info", new String[] { "rid", "rectLogoName", "menu" }, "pubId = ?",
				new String[] { "3101" });
		assertTrue(cursor.moveToFirst());
		assertEquals("r95555", cursor.getString(0));
		JSONArray menus = new JSONArray(cursor.getString(2));
		// The cursor is closed as soon as its values are read, before the assertions that use
		// them.
		XyCursor.closeCursor(cursor, true);
		assertEquals(2, menus.length());
		JSONObject service = menus.getJSONObject(0);
		assertEquals("服务", service.getString("name"));
		// The call-type entry 0101 becomes the first secondmenu entry of the 01 menu.
		assertEquals("查余额", service.getJSONArray("secondmenu").getJSONObject(0).getString("name"));
		// An open_url entry keeps its url inside action_data, which is stored as a JSON string.
		assertEquals("https://cmb.example", new JSONObject(menus.getJSONObject(1).getString("action_data")).getString("url"));

		File logo = new File(Constant.getDRAWBLE_PATH() + "cmb.png");
		// The logo is not checked through the callback; instead the test polls the file's length
		// for up to LIMIT_MS.
		for (int i = 0; i < Waits.LIMIT_MS / 100 && logo.length() == 0; i++) {
			Thread.sleep(100);
		}
		assertEquals("PNG-LOGO".length(), logo.length());
	}
}
