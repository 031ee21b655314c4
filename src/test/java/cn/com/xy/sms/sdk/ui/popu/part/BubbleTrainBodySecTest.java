/*
 * Binds the train bubble body part to messages whose bubble data is parsed from a train SMS. It
 * checks both what the part shows and what it posts to the train query path. The server is started
 * before each test and stopped after it. The tests do not check right after setContent returns;
 * instead they poll the server's posted bodies in short sleeps, up to Waits.LIMIT_MS.
 */
package cn.com.xy.sms.sdk.ui.popu.part;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.com.xy.sms.sdk.R;
import cn.com.xy.sms.sdk.smsmessage.BusinessSmsMessage;
import cn.com.xy.sms.sdk.ui.popu.util.ViewPartId;
import cn.com.xy.sms.util.ParseManager;
import cn.com.xy.sms.util.ParseRichBubbleManager;

import com.meizu.assistant.Waits;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import standin.StandInServer;

/** A train bubble shows the ticket parsed from its SMS and asks the server for the train's stations. */
@RunWith(RobolectricTestRunner.class)
public class BubbleTrainBodySecTest {
	/**
	 * The host that the SDK's queries are posted to. Posted bodies are looked up by this host
	 * together with a path.
	 */
	private static final String HOST = "service.sdkhost.example";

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
	public void trainSmsShowsItsTicketAndAsksForItsStations() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The SDK is initialised without smartsms_enhance here, unlike in the second test.
		ParseManager.initSdk(activity.getApplication(), "YOUR_APP_KEY", "", true, true, new HashMap<String, String>());
		BusinessSmsMessage message = BusinessSmsMessage.createMsgObj();
		message.smsId = 10;
		message.bubbleJsonObj = ParseRichBubbleManager.queryBubbleDataFromApi("10", "12306",
				"【铁路客服】订单EA12345678,张三您已购5月1日G1234次8车12A号北京南站14:30开,检票口15。", "", 1000L,
				new HashMap<String, String>());
		BubbleTrainBodySec part = new BubbleTrainBodySec(activity, message, null, R.layout.duoqu_bubble_train_body_sec,
				new FrameLayout(activity), ViewPartId.PART_BODY_TRAIN_TABLE);
		part.initUi();
		part.setContent(message, false);

		assertEquals("G1234", text(part, R.id.duoqu_select_train));
		assertEquals("北京南", text(part, R.id.duoqu_train_depart_city));
		assertEquals("5月1日", text(part, R.id.duoqu_train_depart_date));
		assertEquals("14:30", text(part, R.id.duoqu_train_depart_time));
		// Sleeps in 50 ms steps, at most LIMIT_MS/50 times, until a body has been posted to
		// /train/query. If none arrives, get(0) below fails.
		for (int i = 0; i < Waits.LIMIT_MS / 50 && server.posted(HOST, "/train/query").isEmpty(); i++) {
			Thread.sleep(50);
		}
		String asked = server.posted(HOST, "/train/query").get(0);
		// The posted body carries the train number and the departure station as they were parsed
		// from the ticket text.
		assertTrue(asked.contains("\"trainNum\":\"G1234\"") && asked.contains("\"from\":\"北京南\""));
	}

	@Test
	public void eachTrainOfTheCardIsAskedForWithItsOwnNumber() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		HashMap<String, String> init = new HashMap<String, String>();
		init.put("smartsms_enhance", "true");
		ParseManager.initSdk(activity.getApplication(), "YOUR_APP_KEY", "", true, true, init);
		BusinessSmsMessage message = BusinessSmsMessage.createMsgObj();
		message.smsId = 11;
		// The same text is kept as messageBody and parsed into the bubble data, so the card and
		// the message body agree.
		message.messageBody = "【铁路客服】订单EA12345678,张三您已购5月1日G1234次8车12A号北京南站14:30开,检票口15。";
		message.bubbleJsonObj = ParseRichBubbleManager.queryBubbleDataFromApi("11", "12306", message.messageBody, "",
				1000L, new HashMap<String, String>());
		JSONArray trains = message.bubbleJsonObj.getJSONArray("card_arr");
		// Appends a copy of the first parsed card with only its train number changed to D5678.
		// card_arr then holds two trains, at index 0 and index 1.
		trains.put(new JSONObject(trains.getJSONObject(0).toString()).put("view_m_trainnumber", "D5678"));
		// both trains were last asked for a day ago, so this bind asks again
		long dayAgo = System.currentTimeMillis() - 24 * 3600 * 1000L;
		// The suffix of each QueryTime key pairs with the index of a train in card_arr.
		message.bubbleJsonObj.put("QueryTime_0", dayAgo).put("QueryTime_1", dayAgo);
		BubbleTrainBodySec part = new BubbleTrainBodySec(activity, message, null, R.layout.duoqu_bubble_train_body_sec,
				new FrameLayout(activity), ViewPartId.PART_BODY_TRAIN_TABLE);
		part.initUi();
		part.setContent(message, false);

		assertEquals("G1234", text(part, R.id.duoqu_select_train));
		// Waits in 100 ms steps for at least three posted bodies, or until LIMIT_MS runs out. The
		// check below only needs both train numbers to appear somewhere among the bodies.
		for (int i = 0; i < Waits.LIMIT_MS / 100 && server.posted(HOST, "/train/query").size() < 3; i++) {
			Thread.sleep(100);
		}
		// All bodies are joined into one string so that a failed assertion shows every request
		// that was sent.
		String asked = String.join("\n", server.posted(HOST, "/train/query"));
		assertTrue(asked, asked.contains("\"trainNum\":\"G1234\"") && asked.contains("\"trainNum\":\"D5678\""));
	}

	private static String text(UIPart part, int id) {
		return ((TextView) part.mView.findViewById(id)).getText().toString();
	}
}
