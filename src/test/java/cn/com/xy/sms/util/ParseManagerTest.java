/*
 * Calls the SDK's public entry points with the arguments the app passes: initialisation, card
 * parsing for several kinds of message, verification-code parsing, and flight and train queries
 * answered by the server. Before each test the server is started and the SDK is initialised. The
 * RecordingDoAction is set before initSdk, so host events sent during initialisation are recorded.
 * Callbacks store their arguments in one-element arrays, which anonymous classes can write
 * through. The server-backed tests poll those arrays in 100 ms sleeps, up to Waits.LIMIT_MS.
 */
package cn.com.xy.sms.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import cn.com.xy.sms.sdk.action.RecordingDoAction;

import com.meizu.assistant.Waits;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import standin.StandInServer;

/** The SDK's front door, called with the arguments the app (XiaoYuanSdkUtil) passes. */
@RunWith(RobolectricTestRunner.class)
public class ParseManagerTest {

	private StandInServer server;

	private Application app;
	private RecordingDoAction action;

	@Before
	public void startServer() throws Exception {
		server = StandInServer.start(null);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Before
	public void initSdk() throws Exception {
		app = RuntimeEnvironment.getApplication();
		action = new RecordingDoAction();
		ParseManager.setSdkDoAction(action);
		ParseManager.initSdk(app, "YOUR_APP_KEY", "", true, true, new HashMap<String, String>());
	}

	/**
	 * Parses one message from sender 95555 into its card map, with a fixed message time and
	 * personal messages allowed. It returns null when the text matches no scene.
	 */
	private Map<String, Object> card(String body) throws Exception {
		Map<String, String> info = new HashMap<String, String>();
		info.put("msgTime", "1493100000000");
		info.put("ALLOW_PERSONAL_MSG", "true");
		return ParseCardManager.parseMsgForCard(app, "95555", body, info.get("msgTime"), info);
	}

	@Test
	public void initSdkLoadsDataAndTellsTheHost() {
		assertTrue(ParseManager.isInitData());
		// event 11 appears in the log only because the recording handler was set before initSdk.
		assertTrue(action.calls.contains("event 11"));
	}

	@Test
	public void eachKindOfMessageBecomesItsCard() throws Exception {
		Map<String, Object> m = card("【东方航空】您已成功预订2017年04月26日MU5137航班，上海虹桥机场T2 08:00起飞，北京首都机场T3 10:15到达。");
		assertEquals("05001", m.get("title_id"));
		// flight_data_arr is read through String.valueOf and parsed again, so the test works
		// whether it comes back as JSON text or as an object whose string form is JSON.
		JSONObject flight = new JSONArray(String.valueOf(m.get("flight_data_arr"))).getJSONObject(0);
		assertEquals("MU5137", flight.getString("num_flight"));
		assertEquals("上海", flight.getString("city_depart"));
		assertEquals("首都", flight.getString("airport_arrive"));
		// Only checks that the departure time was parsed to a positive value, not its exact
		// number.
		assertTrue(flight.getLong("d_t_depart") > 0);

		m = card("【铁路客服】订单EA12345678,张三您已购5月1日G1234次8车12A号北京南站14:30开,检票口15。");
		assertEquals("05008", m.get("title_id"));
		JSONObject train = new JSONArray(String.valueOf(m.get("train_data_arr"))).getJSONObject(0);
		assertEquals("G1234", train.getString("num_train"));
		// The car and seat come back together as a single string.
		assertEquals("8车12A号", train.getString("seat_train_arr"));

		m = card("【携程】您预订的深圳大酒店已确认，入住日期2017-04-08，离店日期2017-04-09，房型大床房，1间，地址：深圳市福田区深南大道1号，电话0755-12345678。");
		assertEquals("05015", m.get("title_id"));
		assertEquals("深圳大酒店", m.get("na_hotel"));
		assertTrue((Long) m.get("d_t_in") > 0);

		m = card("【招商银行】您尾号1234的信用卡本期账单金额人民币5,888.50元，最低还款588.85元，到期还款日2017年05月08日。");
		assertEquals("01003", m.get("title_id"));
		// The bill amount is kept as text, with its thousands separator: 5,888.50.
		assertEquals("5,888.50", m.get("my_bill"));
		assertTrue((Long) m.get("d_t_rp") > 0);

		m = card("【交管12123】您的小型汽车粤B12345于2017年04月20日10:30在深南大道实施违反禁止标线指示的违法行为，罚款200元，记3分。");
		assertEquals("17007", m.get("title_id"));
		assertEquals("粤B12345", m.get("num_car"));
		// The fine is the number alone, 200, without its unit.
		assertEquals("200", m.get("my_fine"));

		m = card("【中国移动】尊敬的客户，您的话费余额为5.20元，已欠费0.00元，请及时充值。");
		assertEquals("02004", m.get("title_id"));
		assertEquals("5.20", m.get("my_bl"));
	}

	@Test
	public void messageOfNoSceneGivesNoCard() throws Exception {
		assertNull(card("今晚一起吃饭吗？"));
	}

	@Test
	public void verificationCodeMessageYieldsItsCode() throws Exception {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("ALLOW_VERCODE_MSG", "true");
		// Holds the callback's argument array. The test reads it without waiting, so the callback
		// must have run before parseMessage returns.
		final Object[][] result = new Object[1][];
		ParseSmsMessage.parseMessage("10001", "1069", "", "【腾讯科技】您的验证码是123456，5分钟内有效，请勿泄露。",
				System.currentTimeMillis(), 8, params, new SdkCallBack() {
					@Override
					public void execute(Object... obj) {
						result[0] = obj;
					}
				}, false);
		// A success gives 0 as the first callback argument, with the code in the vcode field of
		// the second argument.
		assertEquals(0, result[0][0]);
		assertEquals("123456", ((JSONObject) result[0][1]).getString("vcode"));
	}

	@Test
	public void flightAndTrainQueriesAnswerFromTheServer() throws Exception {
		// Replies for both paths are registered before either query is made.
		server.put("service.sdkhost.example", "/flight/query", "{\"status\":1,\"body\":[{\"FlightNo\":\"MU5137\"}]}");
		server.put("service.sdkhost.example", "/train/query", "{\"status\":1,\"body\":{\"station_list\":[]}}");
		final Object[][] flight = new Object[1][];
		final Object[][] train = new Object[1][];
		ParseManager.queryFlightData("MU5137", "2017-04-26", new HashMap<String, Object>(), new SdkCallBack() {
			@Override
			public void execute(Object... obj) {
				flight[0] = obj;
			}
		});
		Map<String, Object> extras = new HashMap<String, Object>();
		extras.put("day", "2017-05-01");
		ParseManager.queryTrainInfo("0", "G1234", "北京南", null, extras, new SdkCallBack() {
			@Override
			public void execute(Object... obj) {
				train[0] = obj;
			}
		});
		// The loop ends as soon as both arrays are filled, or when LIMIT_MS runs out.
		for (int i = 0; i < Waits.LIMIT_MS / 100 && (flight[0] == null || train[0] == null); i++) {
			Thread.sleep(100);
		}
		// On success the callback gets 0 and the body array from the reply, as a JSON string.
		assertEquals(Arrays.asList(0, "[{\"FlightNo\":\"MU5137\"}]"), Arrays.asList(flight[0]));
		assertTrue(((JSONObject) train[0][1]).has("station_list"));
		// The train request body carries the train number that was given to queryTrainInfo.
		assertTrue(server.posted("service.sdkhost.example", "/train/query").get(0).contains("G1234"));
	}

	@Test
	public void flightQueryTheServerHasNoDataForReportsFailure() throws Exception {
		// A reply with status 0 and no body makes the callback receive -1 as its first argument.
		server.put("service.sdkhost.example", "/flight/query", "{\"status\":0}");
		final Object[][] flight = new Object[1][];
		ParseManager.queryFlightData("CZ3767", "2017-04-26", new HashMap<String, Object>(), new SdkCallBack() {
			@Override
			public void execute(Object... obj) {
				flight[0] = obj;
			}
		});
		for (int i = 0; i < Waits.LIMIT_MS / 100 && flight[0] == null; i++) {
			Thread.sleep(100);
		}
		assertEquals(-1, flight[0][0]);
	}
}
