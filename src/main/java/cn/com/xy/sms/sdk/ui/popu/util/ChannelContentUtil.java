/*
 * Holds the fixed texts and sizes the bubbles show. Its small helpers build on ContentUtil and
 * BottomButtonUtil to set text, bold style and toasts, and to check whether a bubble has bottom
 * buttons.
 */
package cn.com.xy.sms.sdk.ui.popu.util;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.xy.sms.sdk.smsmessage.BusinessSmsMessage;

import org.json.JSONArray;

/**
 * The bubble texts of this channel and the helpers the bubble parts share.
 */
public class ChannelContentUtil {

	public static final String FIGHT_STATE_PLAN = "计划";
	public static final String FIGHT_STATE_CANCLEL = "取消";
	public static final String FIGHT_STATE_DELAYS = "延误";
	/** The mark a flight number in a list may end with: not shown. */
	public static final String FLIGHT_DEF_END = "*";
	public static final String FLIGHT_PASSENGER = "乘机人";
	public static final String FLIGHT_NUMBER_SELECT = "选择航班";
	/** Text size (sp) of the depart and arrive times. */
	public static final float FLIGHT_UNKNOW_TIME_TEXT_SIZE = 18f;

	public static final String TRAIN_DATE_FORMAT = "yyyy-MM-dd";
	/** The mark of a supplementary ticket's train number: not shown. */
	public static final String TRAIN_SUPPLEMENT_NUMBER = "(补)";
	public static final String TRAIN_SELECT_SITES = "选择到站";
	public static final String TRAIN_NUMBER_SELECT_PLACE = "选择车次";
	public static final String TRAIN_SEAT_SPLIT = "，";
	public static final String TRAIN_NO_NET = "网络未连接";
	public static final String TRAIN_OUTTIME = "查询超时，请稍后再试";
	public static final String NO_TRAIN_INFO = "暂无车次信息";
	public static final String NO_SEAT_INFO = "座位";
	public static final String NO_TIME_INFO = "--:--";
	public static final String NO_DATA_DEP_TIME = "--:--";

	/**
	 * Taken from ContentUtil so both classes show the same text.
	 */
	public static final String CALLS_MESSAGE_UKNOWN = ContentUtil.CALLS_MESSAGE_UKNOWN;
	public static final String CALLS_MESSAGE_STRANGER = "陌生号码";
	public static final String CALLS_MESSAGE_HARASS = "骚扰号码";

	public static final String ColonCn = "：";

	public static void setText(TextView view, String text, String defaultText) {
		// Same as ContentUtil.setText: a null view is skipped.
		ContentUtil.setText(view, text, defaultText);
	}

	/** The style of a bubble's main values (times, places): bold. */
	public static void setTextStyle(TextView view) {
		if (view != null) {
			view.setTypeface(Typeface.DEFAULT_BOLD);
		}
	}

	public static boolean bubbleDataIsNull(BusinessSmsMessage message) {
		// True for no message or for a message without a bubble object.
		return message == null || message.bubbleJsonObj == null;
	}

	/** Whether the bubble has buttons below its body. */
	public static boolean hasBottomBotton(BusinessSmsMessage message) {
		// Without bubble data there are no buttons.
		if (bubbleDataIsNull(message)) {
			return false;
		}
		JSONArray actions = BottomButtonUtil.getActionArrayData(null, message,
				(String) message.getValue("GROUP_KEY"), -1, message.extendParamMap);
		// True only for at least one action; an absent list, text that does not parse as a JSON
		// array, or an empty array all give false.
		return actions != null && actions.length() > 0;
	}

	public static void showToastMessage(Context context, String message) {
		// A null context shows nothing.
		if (context != null) {
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
		}
	}
}
