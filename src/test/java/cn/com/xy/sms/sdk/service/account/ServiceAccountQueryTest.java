/*
 * Checks ServiceAccountQuery.queryByNumber. The first query posts the number's sign, saved earlier
 * through NumNameManager.saveSignInfo, to /data/serviceNumber/query and passes the server's answer
 * to the callback with code 0. Later queries are answered from the tb_account_services table.
 * Setup inits the SDK with QUERY_ONLINE set to 1 and a recording host action. Every query passes
 * ASYNC=false, so the callback has run by the time queryByNumber returns, which is why nothing
 * polls.
 */
package cn.com.xy.sms.sdk.service.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.com.xy.sms.sdk.action.RecordingDoAction;
import cn.com.xy.sms.sdk.db.DBManager;
import cn.com.xy.sms.sdk.db.XyCursor;
import cn.com.xy.sms.sdk.db.entity.pubinfo.NumNameManager;
import cn.com.xy.sms.util.ParseManager;
import cn.com.xy.sms.util.SdkCallBack;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.StandInServer;

/**
 * A public number's service account: asked of the SDK's server under the name the number signs
 * its messages with, then answered from the SDK's store (and refreshed, as no update cycle is set).
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceAccountQueryTest {

	private StandInServer server;

	@Before
	public void start() throws Exception {
		server = StandInServer.start(null);
		Map<String, String> params = new HashMap<String, String>();
		params.put("smartsms_enhance", "true");
		params.put("QUERY_ONLINE", "1");
		ParseManager.setSdkDoAction(new RecordingDoAction());
		ParseManager.initSdk(RuntimeEnvironment.getApplication(), "YOUR_APP_KEY", "", true, true, params);
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void serviceAccountIsAskedOnceThenAnsweredFromTheStore() throws Exception {
		// This answer carries areaCode CN, pubId 7 and one service; the second query must hand
		// back the stored copy of these fields.
		server.put("service.sdkhost.example", "/data/serviceNumber/query",
				"{\"status\":0,\"body\":{\"serviceNumbers\":[{\"number\":\"95555\",\"sign\":\"招商银行\",\"areaCode\":\"CN\","
						+ "\"pubId\":7,\"state\":1,\"services\":[{\"name\":\"账单查询\"}],\"extend\":{\"isDefault\":0}}]}}");
		// Saving a message that opens with the bracketed sign gives 95555 the sign that the query
		// then sends.
		NumNameManager.saveSignInfo("95555", "【招商银行】您的账户于5月1日支出100.00元。", "", 1000L, null);
		final List<JSONObject> results = new ArrayList<JSONObject>();
		SdkCallBack callBack = new SdkCallBack() {
			@Override
			public void execute(Object... obj) {
				// Only code-0 answers are kept, so results lists the successful answers in call
				// order.
				if (Integer.valueOf(0).equals(obj[0])) {
					results.add((JSONObject) obj[1]);
				}
			}
		};
		Map<String, String> params = new HashMap<String, String>();
		params.put("ASYNC", "false");

		ServiceAccountQuery.getInstance().queryByNumber("95555", params, callBack);
		// The posted body carries the sign without its brackets, under datas[0].sign.
		JSONObject sent = new JSONObject(server.posted("service.sdkhost.example", "/data/serviceNumber/query").get(0));
		assertEquals("招商银行", sent.getJSONArray("datas").getJSONObject(0).getString("sign"));
		assertEquals(1, results.size());
		assertEquals(7, results.get(0).getJSONObject("body").getJSONArray("serviceNumbers").getJSONObject(0).getLong("pubId"));

		ServiceAccountQuery.getInstance().queryByNumber("95555", params, callBack);
		// results[1] comes from the store: it holds the stored services and a lastUpdateTime above
		// zero, a field the server's answer did not contain.
		JSONObject stored = results.get(1).getJSONObject("body").getJSONArray("serviceNumbers").getJSONObject(0);
		assertEquals("账单查询", stored.getJSONArray("services").getJSONObject(0).getString("name"));
		assertTrue(stored.getLong("lastUpdateTime") > 0);
	}

	@Test
	public void serviceAccountWithoutAnAreaIsStoredOnce() throws Exception {
		// Unlike the other answers, this one has no areaCode field.
		server.put("service.sdkhost.example", "/data/serviceNumber/query",
				"{\"status\":0,\"body\":{\"serviceNumbers\":[{\"number\":\"95555\",\"sign\":\"招商银行\","
						+ "\"pubId\":7,\"state\":1,\"services\":[{\"name\":\"账单查询\"}],\"extend\":{\"isDefault\":0}}]}}");
		NumNameManager.saveSignInfo("95555", "【招商银行】您的账户于5月1日支出100.00元。", "", 1000L, null);
		SdkCallBack callBack = new SdkCallBack() {
			@Override
			public void execute(Object... obj) {
			}
		};
		Map<String, String> params = new HashMap<String, String>();
		params.put("ASYNC", "false");

		ServiceAccountQuery.getInstance().queryByNumber("95555", params, callBack);
		ServiceAccountQuery.getInstance().queryByNumber("95555", params, callBack);
		// Reads the table directly to count the number's rows: two queries must leave one row, not
		// one per answer.
		XyCursor cursor = DBManager.query("tb_account_services", new String[] { "areaCode" }, "number = ?", new String[] { "95555" });
		int rows = cursor.getCount();
		XyCursor.closeCursor(cursor, true);
		assertEquals(1, rows);
	}

	@Test
	public void serviceAccountIsAskedWhenTheHostSetNoAction() throws Exception {
		server.put("service.sdkhost.example", "/data/serviceNumber/query",
				"{\"status\":0,\"body\":{\"serviceNumbers\":[{\"number\":\"95555\",\"sign\":\"招商银行\",\"areaCode\":\"CN\","
						+ "\"pubId\":7,\"state\":1,\"services\":[{\"name\":\"账单查询\"}],\"extend\":{\"isDefault\":0}}]}}");
		final List<Object> codes = new ArrayList<Object>();
		SdkCallBack callBack = new SdkCallBack() {
			@Override
			public void execute(Object... obj) {
				codes.add(obj[0]);
			}
		};
		Map<String, String> params = new HashMap<String, String>();
		params.put("ASYNC", "false");
		params.put("simIndex", "0");

		// A null host action must not stop the query. The finally puts a recorder back, so later
		// tests in the same process still have one.
		ParseManager.setSdkDoAction(null);
		try {
			ServiceAccountQuery.getInstance().queryByNumber("95555", params, callBack);
		} finally {
			ParseManager.setSdkDoAction(new RecordingDoAction());
		}
		// A first callback code of 0 shows the server's answer came through without a host action.
		assertEquals(0, codes.get(0));
	}
}
