/*
 * Renders the flight section of an SMS message bubble. It looks up its views, colours them from
 * theme values stored in the message, and reads the selected flight's fields through
 * FlightDataUtil. Each field is shown as text, or as a placeholder icon when it is empty. When
 * details are missing and no query has run yet, it fetches flight data asynchronously and patches
 * the views on the UI thread. The selected flight index lives in the message under
 * "currentListIndex" and is shared by setContent, the selection dialog callback and changeData. A
 * broadcast receiver is registered when changeData asks for flight state; it unregisters on its
 * first delivery or on destroy.
 */
package cn.com.xy.sms.sdk.ui.popu.part;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.xy.sms.sdk.Iservice.XyCallBack;
import cn.com.xy.sms.sdk.R;
import cn.com.xy.sms.sdk.smsmessage.BusinessSmsMessage;
import cn.com.xy.sms.sdk.ui.popu.util.ChannelContentUtil;
import cn.com.xy.sms.sdk.ui.popu.util.FlightDataUtil;
import cn.com.xy.sms.sdk.ui.popu.util.SmartSmsSdkUtil;
import cn.com.xy.sms.sdk.ui.popu.util.ThemeUtil;
import cn.com.xy.sms.sdk.ui.popu.widget.AirTrainSelectDialog;
import cn.com.xy.sms.sdk.util.StringUtils;
import cn.com.xy.sms.util.ParseManager;
import cn.com.xy.sms.util.SdkCallBack;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * mView, mContext, mMessage and mBasePopupView are inherited, not declared here. initUi must run
 * before setContent, because every view field below stays null until initUi assigns it.
 */
public class BubbleAirBodySec extends UIPart {

	/**
	 * Key of the flight number inside each flight object. It is also handed to the selection
	 * dialog as the key of the label it lists.
	 */
	private static final String AIR_LIST_KEY = "view_flight_number";
	/**
	 * Message value key that keeps the chosen flight index across rebinds, dialog choices and
	 * number_change events.
	 */
	private static final String SELECT_INDEX_KEY = "currentListIndex";
	/**
	 * Theme key used both for the departure address colour and as the unknown-time key passed to
	 * updateTimeTextView.
	 */
	private static final String V_KEY_TIME_UNKNOW = "v_by_text_3";
	private RelativeLayout mAirLayout;
	private TextView mDepartTimeTextView;
	private TextView mArriveTimeTextView;
	private ImageView mCenterIcon;
	private TextView mDepartAdressTextView;
	private TextView mArriveAdressTextView;
	private TextView mAirSelectTitle;
	private ImageView mAirSelectTitleIcon;
	private LinearLayout mAirSelectTitleArea;
	private TextView mAirSelect;
	private TextView mDepartDateTitle;
	private TextView mDepartDateTextView;
	private TextView mStateTextView;
	private ImageView mArriveIcon;
	private ImageView mArriveCityIcon;
	private ImageView mDepartIcon;
	private ImageView mDepartCityIcon;
	private ImageView mDepartDateIcon;
	private ImageView mPersonIcon;
	private LinearLayout mPersonTitleArea;
	private TextView mAirPersonTitle;
	private TextView mAirPerson;
	/**
	 * Filled by bindAirData from the current flight object. optString returns "" for absent keys,
	 * so after a bind these hold empty strings rather than null.
	 */
	String mFightNumber = null;
	String mDepartDate = null;
	String mDepartTime = null;
	String mDepartCity = null;
	String mDepartTerminal = null;
	String mDepartAirPort = null;
	String mArriveDate = null;
	String mArriveTime = null;
	String mArriveCity = null;
	String mArriveAirPort = null;
	String mArriveTerminal = null;
	String mDepartAdress = null;
	String mArriveAdress = null;

	private static final String V_KEY_ARRIVE_TIME_NORMAL = "v_by_text_1";
	private static final String V_KEY_DEPART_TIME_NORMAL = "v_by_text_2";
	/**
	 * Flights read from the message's "flight_data_arr" value. If a later message lacks that
	 * value, the previous array is kept.
	 */
	private JSONArray mAirArray;
	/**
	 * Index of the flight on screen. It is reset to 0 and written back whenever it is not below
	 * the array length.
	 */
	private int mCurrentListIndex = 0;
	private JSONObject mAirData;
	private FlightDataUtil mFlightDataUtil;
	/**
	 * Action of the flight state broadcast. On API 33 and up the receiver is registered as not
	 * exported.
	 */
	private static final String ACTION_FLIGHT_STATE_QUERY = "cn.com.xy.sms.FlightStateQueryReceiver";
	/**
	 * Created once and reused; each registration points it back at this part through setItem.
	 */
	public FlightStateQueryReceiver mReceiver = null;

	/**
	 * Only caches the FlightDataUtil singleton; no view exists yet.
	 */
	public BubbleAirBodySec(Activity context,
			BusinessSmsMessage paramSmsMessage, XyCallBack callback,
			int showType, ViewGroup parent, int position) {
		super(context, paramSmsMessage, callback, showType, parent, position);

		mFlightDataUtil = FlightDataUtil.getInstance();
	}

	/**
	 * Every lookup reads from mView. The show/hide helpers later dereference these views without
	 * null checks, so each id must exist in the inflated layout.
	 */
	@Override
	public void initUi() throws Exception {
		super.initUi();
		mDepartTimeTextView = (TextView) mView
				.findViewById(R.id.duoqu_air_body_sec_dapart_time);
		mArriveTimeTextView = (TextView) mView
				.findViewById(R.id.duoqu_air_body_sec_arrive_time);
		mDepartAdressTextView = (TextView) mView
				.findViewById(R.id.duoqu_air_body_sec_depart_adress);
		mArriveAdressTextView = (TextView) mView
				.findViewById(R.id.duoqu_air_body_sec_arrive_adress);
		mCenterIcon = (ImageView) mView
				.findViewById(R.id.duoqu_air_body_sec_center_icon);

		mAirSelectTitleArea = (LinearLayout) mView
				.findViewById(R.id.duoqu_select_air_area);
		mAirSelectTitle = (TextView) mView
				.findViewById(R.id.duoqu_select_air_title);
		mAirSelectTitleIcon = (ImageView) mView
				.findViewById(R.id.duoqu_select_air_icon);

		mAirSelect = (TextView) mView.findViewById(R.id.duoqu_select_air);

		mDepartDateTitle = (TextView) mView
				.findViewById(R.id.duoqu_air_date_title);

		mAirPersonTitle = (TextView) mView
				.findViewById(R.id.duoqu_air_person_title);
		mAirPerson = (TextView) mView.findViewById(R.id.duoqu_air_person);
		mPersonTitleArea = (LinearLayout) mView
				.findViewById(R.id.duoqu_air_person_area);

		mDepartDateTextView = (TextView) mView
				.findViewById(R.id.duoqu_air_depart_date);
		mStateTextView = (TextView) mView
				.findViewById(R.id.duoqu_air_body_sec_state);

		mArriveIcon = (ImageView) mView
				.findViewById(R.id.duoqu_air_body_sec_arrive_no_time);
		mArriveCityIcon = (ImageView) mView
				.findViewById(R.id.duoqu_air_body_sec_arrive_no_adress);

		mDepartIcon = (ImageView) mView
				.findViewById(R.id.duoqu_air_body_sec_depart_no_time);
		mDepartCityIcon = (ImageView) mView
				.findViewById(R.id.duoqu_air_body_sec_depart_no_adress);

		mDepartDateIcon = (ImageView) mView
				.findViewById(R.id.duoqu_air_depart_no_date);
		mPersonIcon = (ImageView) mView
				.findViewById(R.id.duoqu_air_depart_no_person);

		mAirLayout = (RelativeLayout) mView.findViewById(R.id.duoqu_air_layout);
	}

	/**
	 * Each call pairs a colour or drawable value read from the message with a fallback resource id
	 * for ThemeUtil. The outer and inner backgrounds come last, through setViewBg.
	 */
	@SuppressLint("ResourceAsColor")
	private void setImageAndTextColor() {
		ThemeUtil.setTextColor(mContext, mDepartAdressTextView,
				(String) mMessage.getValue(V_KEY_TIME_UNKNOW),
				R.color.duoqu_theme_color_3010);
		ThemeUtil.setTextColor(mContext, mArriveAdressTextView,
				(String) mMessage.getValue("v_by_text_4"),
				R.color.duoqu_theme_color_3010);
		ThemeUtil.setViewBg(mContext, mCenterIcon,
				(String) mMessage.getValue("v_by_icon_8"),
				R.drawable.duoqu_center_flight);

		ThemeUtil.setTextColor(mContext, mAirSelectTitle,
				(String) mMessage.getValue("v_by_text_6"),
				R.color.duoqu_theme_color_5011);
		ThemeUtil.setTextColor(mContext, mAirSelect,
				(String) mMessage.getValue("v_by_text_7"),
				R.color.duoqu_theme_color_3010);
		ThemeUtil.setTextColor(mContext, mDepartDateTitle,
				(String) mMessage.getValue("v_by_text_8"),
				R.color.duoqu_theme_color_5011);
		ThemeUtil.setTextColor(mContext, mAirPersonTitle,
				(String) mMessage.getValue("v_by_text_10"),
				R.color.duoqu_theme_color_5011);
		ThemeUtil.setTextColor(mContext, mAirPerson,
				(String) mMessage.getValue("v_by_text_11"),
				R.color.duoqu_theme_color_3010);
		ThemeUtil.setTextColor(mContext, mArriveTimeTextView,
				(String) mMessage.getValue(V_KEY_DEPART_TIME_NORMAL),
				R.color.duoqu_theme_color_3010);
		ThemeUtil.setTextColor(mContext, mDepartTimeTextView,
				(String) mMessage.getValue(V_KEY_ARRIVE_TIME_NORMAL),
				R.color.duoqu_theme_color_3010);
		ThemeUtil.setViewBg(mContext, mAirSelectTitleIcon,
				(String) mMessage.getValue("v_by_icon_2"), R.drawable.v_by_icon_3);
		
		ThemeUtil.setTextColor(mContext, mStateTextView,
				(String) mMessage.getValue("v_by_text_12"),
				R.color.duoqu_theme_color_5011);
		setViewBg();
	}

	/**
	 * Picks one of two background pairs. With a bottom button, mView gets duoqu_bottom_rectangle_0
	 * and the inner layout gets duoqu_bubble_body. Otherwise they get duoqu_bottom_rectangle and
	 * duoqu_bubble_bottom.
	 */
	private void setViewBg() {
		if (ChannelContentUtil.hasBottomBotton(mMessage)) {
			ThemeUtil.setViewBg(mContext, mView,
					(String) mMessage.getValue("v_by_bg_1"),
					R.drawable.duoqu_bottom_rectangle_0, -1,
					R.color.duoqu_theme_color_4010);
			mAirLayout.setBackgroundResource(R.drawable.duoqu_bubble_body);
		} else {
			ThemeUtil.setViewBg(mContext, mView,
					(String) mMessage.getValue("v_by_bg_1"),
					R.drawable.duoqu_bottom_rectangle, -1,
					R.color.duoqu_theme_color_4010);
			mAirLayout.setBackgroundResource(R.drawable.duoqu_bubble_bottom);
		}
	}

	/**
	 * Returns before touching any view when the bubble data is null, so earlier content stays.
	 * initData must run before bindAirData, since it sets mAirArray and mCurrentListIndex.
	 * updateStateView runs last and rewrites the state text for the current index.
	 */
	@SuppressLint("ResourceAsColor")
	@Override
	public void setContent(BusinessSmsMessage paramSmsMessage, boolean paramBoolean)
			throws Exception {
		super.setContent(paramSmsMessage, paramBoolean);
		this.mMessage = paramSmsMessage;
	
		if (ChannelContentUtil.bubbleDataIsNull(mMessage)) {
			return;
		}
		
		StringUtils.isNull((String) mMessage.getValue("GROUP_KEY"));
		HashMap<String, Object> extendParamMap = paramSmsMessage.extendParamMap;
		
		initData();

		setImageAndTextColor();
		bindAirData();	
		updateStateView();
	}

	/**
	 * Restores the index, loads the array and configures the selector.
	 */
	private void initData() {
		if (ChannelContentUtil.bubbleDataIsNull(mMessage)) {
			return;
		}

		Object currentListIndex = mMessage.getValue(SELECT_INDEX_KEY);
		if (currentListIndex != null) {
			// This cast sits outside the try, so a stored value that is not an Integer throws out
			// of setContent.
			mCurrentListIndex = (Integer) currentListIndex;
		} else {
			mCurrentListIndex = 0;
		}

		try {

			Object flight_data_arr = mMessage.getValue("flight_data_arr");
			if (flight_data_arr != null) {
				mAirArray = (JSONArray) flight_data_arr;
			}
			if (mAirArray != null) {
				int length = mAirArray.length();
				// The selector only opens a dialog with two or more flights. With one flight, the
				// click listener is cleared and the arrow icon is hidden.
				if (length > 1) {
					mAirSelectTitleArea.setOnClickListener(new OnClickDialog());
					mAirSelectTitleIcon.setVisibility(View.VISIBLE);
				} else {
					mAirSelectTitleArea.setOnClickListener(null);
					mAirSelectTitleIcon.setVisibility(View.GONE);
				}

				// Example: with 3 flights and a stored index of 5, the index becomes 0 and 0 is
				// stored back in the message.
				if (mCurrentListIndex >= length) {
					mCurrentListIndex = 0;
					mMessage.putValue(SELECT_INDEX_KEY, mCurrentListIndex);
				}
			}
		} catch (Throwable e) {
			SmartSmsSdkUtil.smartSdkExceptionLog("BubbleAirBody initData error:", e);
		}

	}

	/**
	 * Writes the current index under "db_air_data_index" first, so the message carries it when
	 * getViewContentData receives it. A null result or a thrown error leaves every view as it was.
	 */
	private void bindAirData() {
		mMessage.putValue("db_air_data_index", mCurrentListIndex);
		try {
			mAirData = mFlightDataUtil.getViewContentData(mMessage);
			if(mAirData == null){
				return;
			}
		} catch (Throwable e) {
			SmartSmsSdkUtil.smartSdkExceptionLog("BubbleAirBody bindAirData error:", e);
			return;
		}
		mFightNumber = mAirData.optString(AIR_LIST_KEY);
		// Strips ChannelContentUtil.FLIGHT_DEF_END from the flight number before it is shown and
		// grouped.
		mFightNumber = mFightNumber.replace(ChannelContentUtil.FLIGHT_DEF_END, "");

		mDepartDate = mAirData.optString("view_depart_date");
		mDepartTime = mAirData.optString("view_depart_time");
		mDepartCity = mAirData.optString("view_depart_city");
		mDepartTerminal = mAirData.optString("view_depart_terminal");
		mDepartAirPort = mAirData.optString("view_depart_airport");

		mArriveDate = mAirData.optString("view_arrive_date");
		mArriveTime = mAirData.optString("view_arrive_time");
		mArriveCity = mAirData.optString("view_arrive_city");
		mArriveAirPort = mAirData.optString("view_arrive_airport");
		mArriveTerminal = mAirData.optString("view_arrive_terminal");
		
		// The group key is the flight number with all spaces removed; for example "CA 1234"
		// becomes "CA1234".
		mMessage.putValue("GROUP_KEY", mFightNumber.replace(" ", ""));

		mDepartAdress = FlightDataUtil.getAirPortDetail(mDepartCity,
				mDepartAirPort, mDepartTerminal).trim();
		mArriveAdress = FlightDataUtil.getAirPortDetail(mArriveCity,
				mArriveAirPort, mArriveTerminal).trim();
		// The key is "hasQuery" plus the data index, for example "hasQuery1" for index 1. A
		// missing key reads as false.
		Boolean hasQueryB = (Boolean) mMessage.bubbleJsonObj
				.optBoolean("hasQuery" + mFlightDataUtil.getDataIndex(mMessage));
		boolean hasQuery = false;
		if (hasQueryB != null) {
			hasQuery = hasQueryB.booleanValue();
		}
		// After a query, its results fill the gaps. A cancelled or delayed state is shown as is;
		// any other state, or none, shows the planned text. A queried city replaces an address
		// only when that address is empty or shorter: local "Beijing" (7 chars) loses to "Beijing
		// Capital T3". Arrival date and times are taken from the query only when empty.
		if (hasQuery) {
			String interfaceFlightArriveCity = mFlightDataUtil.getInterfaceFlightArriveCity(mMessage);
			String interfaceFlightState = FlightDataUtil.getInstance()
					.getInterfaceFlightState(mMessage);
			if (!StringUtils.isNull(interfaceFlightState)) {
				if (interfaceFlightState
						.equals(ChannelContentUtil.FIGHT_STATE_CANCLEL)
						|| interfaceFlightState
								.equals(ChannelContentUtil.FIGHT_STATE_DELAYS)) {
					ChannelContentUtil.setText(mStateTextView,interfaceFlightState,"");
					
				} else {
					ChannelContentUtil.setText(mStateTextView,ChannelContentUtil.FIGHT_STATE_PLAN,"");
				}
			} else {
				ChannelContentUtil.setText(mStateTextView,ChannelContentUtil.FIGHT_STATE_PLAN,"");
			}

			if (!StringUtils.isNull(interfaceFlightArriveCity)) {
				if (StringUtils.isNull(mArriveAdress)
						|| interfaceFlightArriveCity.length() > mArriveAdress
								.length()) {
					mArriveAdress = interfaceFlightArriveCity;
				}
			}

			if (StringUtils.isNull(mArriveDate)) {
				mArriveDate = mFlightDataUtil
						.getInterfaceFlightArriveDate(mMessage);
			}

			if (StringUtils.isNull(mArriveTime)) {
				mArriveTime = mFlightDataUtil
						.getInterfaceFlightArriveTime(mMessage);
			}

			if (StringUtils.isNull(mDepartTime)) {
				mDepartTime = mFlightDataUtil
						.getInterfaceFlightDepartTime(mMessage);
			}

			String interfaceFlightDepartCity = mFlightDataUtil.getInterfaceFlightDepartCity(mMessage);
			if (!StringUtils.isNull(interfaceFlightDepartCity)) {
				if (StringUtils.isNull(mDepartAdress)
						|| interfaceFlightDepartCity.length() > mDepartAdress
								.length()) {
					mDepartAdress = interfaceFlightDepartCity;
				}
			}
		}

		// Each helper shows the text when the value is non-empty, or hides it and shows the
		// placeholder icon.
		upDateWithoutAdress(mDepartAdressTextView, mDepartCityIcon,
				mDepartAdress);
		upDateWithoutAdress(mArriveAdressTextView, mArriveCityIcon,
				mArriveAdress);
		upDateWithoutDate(mDepartDateTextView, mDepartDateIcon, mDepartDate);
		upDateWithoutTime(mDepartTimeTextView, mDepartIcon, mDepartTime);
		upDateWithoutTime(mArriveTimeTextView, mArriveIcon, mArriveTime);
		String airPerson = (String) mMessage.getValue("m_by_text_11");
		// An empty passenger value shows the date placeholder drawable in mPersonIcon, because the
		// date helper is reused here.
		upDateWithoutDate(mAirPerson,mPersonIcon,airPerson);
		ChannelContentUtil.setText(mAirPersonTitle,(String) mMessage.getValue("m_by_text_10"),ChannelContentUtil.FLIGHT_PASSENGER);
		
		// Runs after upDateWithoutTime, so the colour and size are applied on top of the time text
		// already set.
		updateTimeTextView(mDepartTimeTextView, mDepartTime,
				V_KEY_DEPART_TIME_NORMAL, V_KEY_TIME_UNKNOW);
		updateTimeTextView(mArriveTimeTextView, mArriveTime,
				V_KEY_ARRIVE_TIME_NORMAL, V_KEY_TIME_UNKNOW);

		ChannelContentUtil.setText(mAirSelect, mFightNumber, "");

		// Not queried yet and some details are missing: fetch the flight data asynchronously
		if (!hasQuery
				&& (StringUtils.isNull(mDepartTime)
						|| StringUtils.isNull(mArriveAdress)
						|| StringUtils.isNull(mArriveDate)
						|| StringUtils.isNull(mArriveTime) || StringUtils
						.isNull(mFlightDataUtil.getInterfaceFlightState(mMessage)))
				&& !StringUtils.isNull(this.mFightNumber)
				&& !StringUtils.isNull(this.mDepartDate)
				&& !StringUtils.isNull(this.mDepartAdress)) {
			// The callback patches views only while the same flight is still selected.
			queryFlyDataAsy(mMessage);
		}
	}

	/**
	 * Opens the selection dialog over mAirArray with the current index preselected. Flight numbers
	 * are listed under AIR_LIST_KEY.
	 */
	private class OnClickDialog implements View.OnClickListener {

		public OnClickDialog() {

		}

		@Override
		public void onClick(View v) {
			AirTrainSelectDialog dialog = new AirTrainSelectDialog(
					BubbleAirBodySec.this.mAirArray,
					BubbleAirBodySec.this.mContext,
					BubbleAirBodySec.this.mCurrentListIndex);
			dialog.mParams.mSelectItemKey = AIR_LIST_KEY;
			dialog.mParams.mDefaultTitleName = ChannelContentUtil.FLIGHT_NUMBER_SELECT;
			dialog.ShowDialog(new Onclick());
		}
	}

	/**
	 * Only idx 0 applies the choice; any other value leaves the index and views unchanged. An
	 * applied choice is stored, rebound and pushed to the match cache. The popup is then told to
	 * change data with type 2 and groupValue "do".
	 */
	private class Onclick implements AirTrainSelectDialog.OnBottomClick {
		@Override
		public void Onclick(int idx, int mCurrentIndex) {
			if (idx == 0) {
				BubbleAirBodySec.this.mCurrentListIndex = mCurrentIndex;
				BubbleAirBodySec.this.mMessage.putValue(SELECT_INDEX_KEY,
						BubbleAirBodySec.this.mCurrentListIndex);
				bindAirData();
				ParseManager.updateMatchCacheManager(mMessage);
				HashMap<String, Object> data = new HashMap<String, Object>();
				data.put("type", 2);
				data.put("groupValue", "do");
				if(mBasePopupView != null){
					mBasePopupView.changeData(data);
				}
			} else {
				return;
			}

		}
	}

	/**
	 * Runs on the UI thread after a query. It writes straight to the views and leaves the fields
	 * unchanged, so its comparisons use the values from the last bindAirData. Arrival date is not
	 * patched here.
	 */
	@SuppressLint("ResourceAsColor")
	protected void flyDataCompletion() {
		String interfaceFlightArriveCity = mFlightDataUtil.getInterfaceFlightArriveCity(mMessage);
		String interfaceFlightState = FlightDataUtil.getInstance()
				.getInterfaceFlightState(mMessage);

		if (!StringUtils.isNull(interfaceFlightArriveCity)) {
			if (StringUtils.isNull(mArriveAdress)
					|| interfaceFlightArriveCity.length() > mArriveAdress
							.length()) {
				ChannelContentUtil.setText(mArriveAdressTextView,interfaceFlightArriveCity,"");
			}
		}

		if (StringUtils.isNull(mArriveTime)) {
			updateTimeTextView(mArriveTimeTextView,
					mFlightDataUtil.getInterfaceFlightArriveTime(mMessage),
					V_KEY_ARRIVE_TIME_NORMAL, V_KEY_TIME_UNKNOW);
		}

		if (StringUtils.isNull(mDepartTime)) {
			updateTimeTextView(mDepartTimeTextView,
					mFlightDataUtil.getInterfaceFlightDepartTime(mMessage),
					V_KEY_DEPART_TIME_NORMAL, V_KEY_TIME_UNKNOW);
		}
		if (!StringUtils.isNull(interfaceFlightState)) {
			if (interfaceFlightState
					.equals(ChannelContentUtil.FIGHT_STATE_CANCLEL)
					|| interfaceFlightState
							.equals(ChannelContentUtil.FIGHT_STATE_DELAYS)) {
				ChannelContentUtil.setText(mStateTextView,interfaceFlightState,"");
			} else {
				ChannelContentUtil.setText(mStateTextView,ChannelContentUtil.FIGHT_STATE_PLAN,"");
			}
		}else{
			ChannelContentUtil.setText(mStateTextView,ChannelContentUtil.FIGHT_STATE_PLAN,"");
		}
		String interfaceFlightDepartCity = mFlightDataUtil.getInterfaceFlightDepartCity(mMessage);
		if (!StringUtils.isNull(interfaceFlightDepartCity)) {
			if (StringUtils.isNull(mDepartAdress)
					|| interfaceFlightDepartCity.length() > mDepartAdress
							.length()) {
				ChannelContentUtil.setText(mDepartAdressTextView,interfaceFlightDepartCity,"");
			}
		}
	}

	
	/**
	 * The query result may arrive after the message or the activity has changed.
	 */
	protected void queryFlyDataAsy(BusinessSmsMessage smsMessage) {
		if (ChannelContentUtil.bubbleDataIsNull(smsMessage)) {
			return;
		}
		
		mFlightDataUtil.queryFlyData(smsMessage, new SdkCallBack() {
			@Override
			public void execute(Object... args) {
				// Results are dropped if the query failed, if they belong to another message, or
				// if the activity is gone or finishing.
				if (queryFail(args)
						|| !mFlightDataUtil.dataBelongCurrentMsg(mMessage, args)
						|| mContext == null || mContext.isFinishing()) {
					return;
				}

				int flightIndex = mFlightDataUtil.getDefaultSelectedIndex(mMessage);
				// Only when the shown index equals FlightDataUtil's default selected index is the
				// update posted to the UI thread.
				if (mCurrentListIndex == flightIndex) {
					mContext.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							flyDataCompletion();
						}
					});
				}

			}

			// Failure means no arguments, or a null first argument.
			private boolean queryFail(Object... args) {
				return args == null || args.length < 1 || args[0] == null;
			}

		});
	}

	/**
	 * isFlightState true starts listening for the state broadcast. number_change "true" reloads
	 * the stored index, with 0 when absent, and rebinds.
	 */
	@Override
	public void changeData(Map<String, Object> data) {
		super.changeData(data);
		if(data == null){
			return;
		}
		Object isFlightState = data.get("isFlightState");
		if (isFlightState != null && (Boolean) isFlightState) {
			registerReceiver();
		}
		
		String isChangeNumber = (String) data.get("number_change");
		if (isChangeNumber != null && "true".equals(isChangeNumber)) {
			Object currentListIndex = mMessage.getValue(SELECT_INDEX_KEY);
			if (currentListIndex != null) {
				mCurrentListIndex = (Integer) currentListIndex;
			} else {
				mCurrentListIndex = 0;
			}
			bindAirData();
		}
		
	}

	/**
	 * Stores the current index under "db_air_data_index" before reading the queried state.
	 * Cancelled or delayed is shown verbatim; anything else, including an empty state, shows the
	 * planned text.
	 */
	@SuppressLint("ResourceAsColor")
	private void updateStateView() {
		mMessage.getValue("hasQuery" + mCurrentListIndex);
		mMessage.putValue("db_air_data_index", mCurrentListIndex);
		
		String interfaceFlightState = FlightDataUtil.getInstance()
				.getInterfaceFlightState(mMessage);
		if (!StringUtils.isNull(interfaceFlightState)) {
			if (interfaceFlightState
					.equals(ChannelContentUtil.FIGHT_STATE_CANCLEL)
					|| interfaceFlightState
							.equals(ChannelContentUtil.FIGHT_STATE_DELAYS)) {
				ChannelContentUtil.setText(mStateTextView,interfaceFlightState,"");
			} else {
				ChannelContentUtil.setText(mStateTextView,ChannelContentUtil.FIGHT_STATE_PLAN,"");
			}
		} else {
			ChannelContentUtil.setText(mStateTextView,ChannelContentUtil.FIGHT_STATE_PLAN,"");
		}
	}
	/**
	 * Applies the colour found under normoalColorKey, or the fallback resource, then sets the size
	 * in sp to FLIGHT_UNKNOW_TIME_TEXT_SIZE. The text itself comes from upDateWithoutTime. A null
	 * view is skipped.
	 */
	@SuppressLint("ResourceAsColor")
	private void updateTimeTextView(TextView departArriveTimeTextView,
			String timeText, String normoalColorKey, String unknowColorKey) {
		if (departArriveTimeTextView == null) {
			return;
		}
		String departArriveTimeNormalColor = (String) mMessage
				.getValue(normoalColorKey);
		ThemeUtil.setTextColor(mContext, departArriveTimeTextView,
				departArriveTimeNormalColor,
				R.color.duoqu_theme_color_3010);


		departArriveTimeTextView
				.setTextSize(TypedValue.COMPLEX_UNIT_SP,ChannelContentUtil.FLIGHT_UNKNOW_TIME_TEXT_SIZE);

	}
	
	/**
	 * Reuses one receiver and points it at this part again. Any registration error is ignored,
	 * which leaves the part without state updates.
	 */
	private void registerReceiver() {
		try {
			if(this.mReceiver == null){
				this.mReceiver = new FlightStateQueryReceiver(this);
			}else{
				this.mReceiver.setItem(this);
			}
			if (Build.VERSION.SDK_INT >= 33) {
				mContext.registerReceiver(this.mReceiver,new IntentFilter(ACTION_FLIGHT_STATE_QUERY),
						Context.RECEIVER_NOT_EXPORTED);
			} else {
				mContext.registerReceiver(this.mReceiver,new IntentFilter(ACTION_FLIGHT_STATE_QUERY));
			}
		} catch (Exception e) {

		}
	}
	
	/**
	 * Unregisters before handling, so each registration yields at most one delivery. The JSONDATA
	 * extra holds JSON whose "view_flight_latest_status" is itself a JSON string. That string is
	 * parsed and saved into the message, and then only the state text is refreshed. Parse errors
	 * are dropped.
	 */
	public void onReciver(Intent intent){
		try {
			mContext.unregisterReceiver(mReceiver);
			if (mMessage == null || mMessage.bubbleJsonObj == null) {
				return;
			}
			if (ACTION_FLIGHT_STATE_QUERY.equals(intent.getAction())) {
				String callJsonData = intent.getStringExtra("JSONDATA");
				if (StringUtils.isNull(callJsonData)) {
					return;
				}

				JSONObject parseObject = new JSONObject(callJsonData);
				String flightStateJsonString = parseObject
						.optString("view_flight_latest_status");
				if (!StringUtils.isNull(flightStateJsonString)) {
					JSONObject flightStateJsonObj = new JSONObject(
							flightStateJsonString);
					mFlightDataUtil.savaArriveInfo(mMessage, flightStateJsonObj);
					updateStateView();
				}

			}
		} catch (Throwable e) {

		}
	}

	/**
	 * Empty time: hides the text and shows the time placeholder drawable. Otherwise it shows the
	 * text and applies ChannelContentUtil's text style.
	 */
	private void upDateWithoutTime(TextView dapartTime, ImageView departshow,String mDepartTime) {
		if(StringUtils.isNull(mDepartTime)){
			dapartTime.setVisibility(View.GONE);
			departshow.setVisibility(View.VISIBLE);
			departshow.setBackgroundResource(R.drawable.duoqu_air_train_time);
		}else{
			dapartTime.setVisibility(View.VISIBLE);
			departshow.setVisibility(View.GONE);
			dapartTime.setText(mDepartTime);
			ChannelContentUtil.setTextStyle(dapartTime);
		}
	}

	/**
	 * Same switch for addresses, using the place placeholder drawable.
	 */
	private void upDateWithoutAdress(TextView departTextView, ImageView departCityIcon,String mDepartAdress) {
		if(StringUtils.isNull(mDepartAdress)){
			departTextView.setVisibility(View.GONE);
			departCityIcon.setVisibility(View.VISIBLE);
			departCityIcon.setBackgroundResource(R.drawable.duoqu_air_train_place);
		}else{
			departTextView.setVisibility(View.VISIBLE);
			departCityIcon.setVisibility(View.GONE);
			departTextView.setText(mDepartAdress);
			ChannelContentUtil.setTextStyle(departTextView);
		}
	}
	
	/**
	 * Same switch for dates and the passenger name, without applying a text style.
	 */
	private void upDateWithoutDate(TextView view, ImageView departDateIcon,String mDepartDate) {
		if(StringUtils.isNull(mDepartDate)){
			view.setVisibility(View.GONE);
			departDateIcon.setVisibility(View.VISIBLE);
			departDateIcon.setBackgroundResource(R.drawable.duoqu_air_train_date);
			
		}else{
			view.setVisibility(View.VISIBLE);
			departDateIcon.setVisibility(View.GONE);
			view.setText(mDepartDate);
		}
	}

	/**
	 * Android throws IllegalArgumentException when the receiver was never registered or was
	 * already unregistered; that case is caught here.
	 */
	@Override
	public void destroy() {
		super.destroy();
		try {
			mContext.unregisterReceiver(mReceiver);
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Static, so it holds the part only through item. item is cleared after the first delivery, so
	 * later broadcasts are ignored until setItem assigns it again.
	 */
	static class FlightStateQueryReceiver extends BroadcastReceiver{
		private BubbleAirBodySec item;

		public void setItem(BubbleAirBodySec item) {
			this.item = item;
		}

		public FlightStateQueryReceiver(BubbleAirBodySec item){
			this.item = item;
		}
		@Override
		public void onReceive(Context context, Intent intent) {
			if(item == null){
				return;
			}
			item.onReciver(intent);
			item = null;
		}
		
	}

	
}
