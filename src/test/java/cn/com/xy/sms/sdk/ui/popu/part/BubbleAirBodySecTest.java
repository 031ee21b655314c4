/*
 * Tests the flight ticket bubble part and a code head part under Robolectric. Each test builds a
 * BusinessSmsMessage, either by hand or from a parsed SMS, and inflates the part with initUi. It
 * then fills the part with setContent and reads views back by id. The first test also opens the
 * flight picker dialog and clicks a row, then checks that the shown fields and the message's
 * currentListIndex follow the pick. Every test runs after ParseManager.initSdk in the @Before
 * method.
 */
package cn.com.xy.sms.sdk.ui.popu.part;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.com.xy.sms.sdk.R;
import cn.com.xy.sms.sdk.smsmessage.BusinessSmsMessage;
import cn.com.xy.sms.sdk.ui.popu.util.ViewPartId;
import cn.com.xy.sms.util.ParseManager;
import cn.com.xy.sms.util.ParseRichBubbleManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

import static org.robolectric.Shadows.shadowOf;

/** A flight bubble shows the message's flight (as parsed from its SMS), and the flight picked from its list. */
@RunWith(RobolectricTestRunner.class)
public class BubbleAirBodySecTest {

	/**
	 * Builds one entry of flight_data_arr. Only the flight number, depart city, depart airport and
	 * depart time vary; the terminal is always T3 and the arrival fields and dates are fixed. So
	 * the shown depart address is city, airport and terminal joined, e.g. "北京" + "首都" + "T3".
	 */
	private static JSONObject flight(String number, String departCity, String departAirport, String time)
			throws Exception {
		return new JSONObject().put("view_flight_number", number).put("view_depart_date", "2026年12月20日")
				.put("view_depart_time", time).put("view_depart_city", departCity)
				.put("view_depart_airport", departAirport).put("view_depart_terminal", "T3")
				.put("view_arrive_city", "上海").put("view_arrive_airport", "虹桥")
				.put("view_arrive_date", "2026年12月20日").put("view_arrive_time", "10:15");
	}

	@Before
	public void initSdk() throws Exception {
		ParseManager.initSdk(RuntimeEnvironment.getApplication(), "YOUR_APP_KEY", "", true, true, new HashMap<String, String>());
	}

	@Test
	public void showsTheFlightAndThePickedOne() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		BusinessSmsMessage message = BusinessSmsMessage.createMsgObj();
		message.smsId = 7;
		// Two flights are given, and the bubble first shows the one at index 0.
		message.putValue("flight_data_arr", new JSONArray().put(flight("CA 1234", "北京", "首都", "08:00"))
				.put(flight("MU 5101", "广州", "白云", "13:30")));
		ViewGroup parent = new FrameLayout(activity);
		BubbleAirBodySec part = new BubbleAirBodySec(activity, message, null, R.layout.duoqu_bubble_air_body_sec,
				parent, ViewPartId.PART_BODY_AIR_SEC);
		part.initUi();
		part.setContent(message, false);

		assertEquals("CA 1234", text(part, R.id.duoqu_select_air));
		assertEquals("北京首都T3", text(part, R.id.duoqu_air_body_sec_depart_adress));
		assertEquals("08:00", text(part, R.id.duoqu_air_body_sec_dapart_time));
		// GROUP_KEY is expected to be the shown flight number without its space: "CA 1234" becomes
		// "CA1234".
		assertEquals("CA1234", message.getValue("GROUP_KEY"));

		// Clicking the select area opens the picker, and ShadowDialog.getLatestDialog returns the
		// dialog shown last, which is that picker.
		part.mView.findViewById(R.id.duoqu_select_air_area).performClick();
		Dialog list = ShadowDialog.getLatestDialog();
		ViewGroup rows = (ViewGroup) list.findViewById(R.id.item_roots);
		// The picker has one row per entry of flight_data_arr.
		assertEquals(2, rows.getChildCount());
		rows.getChildAt(1).performClick();
		// Runs the main looper's pending tasks so that any update posted by the row click lands
		// before the views are read.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("MU 5101", text(part, R.id.duoqu_select_air));
		assertEquals("广州白云T3", text(part, R.id.duoqu_air_body_sec_depart_adress));
		// The clicked row's position, 1, is stored on the message as currentListIndex.
		assertEquals(1, message.getValue("currentListIndex"));
	}

	@Test
	public void flightSmsShowsItsFlightInTheBubble() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		BusinessSmsMessage message = BusinessSmsMessage.createMsgObj();
		message.smsId = 9;
		// The parse result becomes bubbleJsonObj, so the shown fields come from the SMS text
		// rather than from flight_data_arr. The flight number keeps the text's spacing ("MU5137"),
		// and each address joins the city, airport and terminal found in the text.
		message.bubbleJsonObj = ParseRichBubbleManager.queryBubbleDataFromApi("9", "95530",
				"【东方航空】您已成功预订2017年04月26日MU5137航班，上海虹桥机场T2 08:00起飞，北京首都机场T3 10:15到达。", "", 1000L,
				new HashMap<String, String>());
		BubbleAirBodySec part = new BubbleAirBodySec(activity, message, null, R.layout.duoqu_bubble_air_body_sec,
				new FrameLayout(activity), ViewPartId.PART_BODY_AIR_SEC);
		part.initUi();
		part.setContent(message, false);

		assertEquals("MU5137", text(part, R.id.duoqu_select_air));
		assertEquals("上海虹桥T2", text(part, R.id.duoqu_air_body_sec_depart_adress));
		assertEquals("北京首都T3", text(part, R.id.duoqu_air_body_sec_arrive_adress));
		assertEquals("2017年04月26日", text(part, R.id.duoqu_air_depart_date));
		assertEquals("08:00", text(part, R.id.duoqu_air_body_sec_dapart_time));
		assertEquals("10:15", text(part, R.id.duoqu_air_body_sec_arrive_time));
	}

	@Test
	public void headGradientCenterIsAFractionOfTheBackgroundSize() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		BusinessSmsMessage message = BusinessSmsMessage.createMsgObj();
		// The expected centres are CX over W and CY over H: 50/100 gives 0.5 and 25/100 gives
		// 0.25.
		message.putValue("v_hd_bg_1", "S#ff0000;E#00ff00;W100;H100;CX50;CY25");
		BubbleCodeHead part = new BubbleCodeHead(activity, message, null, R.layout.duoqu_bubble_code_head,
				new FrameLayout(activity), ViewPartId.PART_HEAD_CODE);
		part.initUi();
		part.setContent(message, false);

		GradientDrawable background = (GradientDrawable) part.mView.getBackground();
		assertEquals(0.5f, background.getGradientCenterX(), 0.001f);
		assertEquals(0.25f, background.getGradientCenterY(), 0.001f);
	}

	/**
	 * Casts the view with the given id to TextView. An id missing from the part's layout fails the
	 * test with a NullPointerException.
	 */
	private static String text(UIPart part, int id) {
		return ((TextView) part.mView.findViewById(id)).getText().toString();
	}
}
