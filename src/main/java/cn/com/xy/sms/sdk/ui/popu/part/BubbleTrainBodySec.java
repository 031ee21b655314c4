/*
 * Renders the body of a train-ticket SMS bubble and keeps it filled in as station data arrives.
 * setContent drives the flow in order. initData reads the ticket list and the selected index from
 * the message, and bindTrainTickeInfo fills the departure, arrival and seat views for that index.
 * queryAllTrainData then asks ParseManager for each ticket's station list, and the cached list is
 * bound to the station area so a click opens a station picker. Network answers, the station
 * picker, the ticket picker and a broadcast all write their results back into the message's
 * bubbleJsonObj and call ParseManager.updateMatchCacheManager, so later rebinds read the same
 * values. The message key "db_train_data_index" selects which ticket TrainDataUtil reads, so it is
 * set before each getViewContentData call.
 */
package cn.com.xy.sms.sdk.ui.popu.part;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.xy.sms.sdk.Iservice.XyCallBack;
import cn.com.xy.sms.sdk.R;
import cn.com.xy.sms.sdk.net.NetUtil;
import cn.com.xy.sms.sdk.smsmessage.BusinessSmsMessage;
import cn.com.xy.sms.sdk.ui.popu.util.ChannelContentUtil;
import cn.com.xy.sms.sdk.ui.popu.util.ContentUtil;
import cn.com.xy.sms.sdk.ui.popu.util.SmartSmsSdkUtil;
import cn.com.xy.sms.sdk.ui.popu.util.ThemeUtil;
import cn.com.xy.sms.sdk.ui.popu.util.TrainDataUtil;
import cn.com.xy.sms.sdk.ui.popu.util.TravelDataUtil;
import cn.com.xy.sms.sdk.ui.popu.util.ViewUtil;
import cn.com.xy.sms.sdk.ui.popu.widget.AirTrainSelectDialog;
import cn.com.xy.sms.sdk.ui.popu.widget.DuoquListDialog;
import cn.com.xy.sms.sdk.ui.popu.widget.OnComfirmlistener;
import cn.com.xy.sms.sdk.util.JsonUtil;
import cn.com.xy.sms.sdk.util.StringUtils;
import cn.com.xy.sms.util.ParseManager;
import cn.com.xy.sms.util.SdkCallBack;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BubbleTrainBodySec extends UIPart {
	
	private  long mLastClickTime;
    /**
     * 点击事件有效间隔 为1S
     */
    public static final int MIN_CLICK_DELAY_TIME = 1000;

    private RelativeLayout mTrainBodyLayout;
    private ViewGroup   mBodyView;
    private TextView    mDepartDate;
    private TextView    mDepartTime;
    private TextView    mArriveTime;
    private TextView    mDepartCity;
    private TextView    mArriveCity;
    private ImageView   mtTrainCenterIcon;
    private ImageView   mSelectTextIcon;
    private TextView    mTrainSeatInfoTitle;
    private TextView    mTrainSeatInfo;
    private TextView    mTrainSelectTitle;
    private RelativeLayout mSelectArea;
    private ImageView   mTrainSelectTitleIcon;
    private LinearLayout mTrainSelectTitleArea;
    private TextView    mTrainSelect;
    private TextView    mDepartDateTitle;
    private TextView    mTrainPersonTitle;
    private TextView    mTrainPerson;
    private ImageView   mTrainPersonIcon;
    private ImageView   mTrainDateIcon;
    private ImageView   mTraindepartCityIcon;
    private ImageView   mArriveTimeIcon;
    private ImageView   mDepartTimeIcon;
    private LinearLayout mPersonTitleArea;

    private static final String TRAIN_LIST_KEY               = "view_m_trainnumber";
    private static final String SELECT_INDEX_KEY             = "currentListIndex";
    private static final String V_KEY_TIME_UNKNOW            = "v_by_text_6";
    private static final String V_KEY_DEPART_TIME_NORMAL     = "v_by_text_1";
    private static final String V_KEY_ARRIVE_TIME_NORMAL     = "v_by_text_2";
    /**
     * Action that onReciver requires before it reads the JSONDATA extra; registerReceiver filters
     * on it.
     */
    private static final String ACTION_TRAIN_STATUS_CHANGE   = "cn.com.xy.sms.TrianStationSelectedReceiver";
    /**
     * Key under which a query time-out is recorded; while it is set, the next station-area click
     * shows a time-out toast and retries instead of opening the list.
     */
    private static final String TIME_OUT                     = "timeOut";

    /**
     * Applies only to queries started by a user click; automatic queries are instead limited to
     * one per ticket per day in queryTrainData.
     */
    private static final long   TIME_SPAN                    = 60 * 1000L;   // 查询频率一分钟限制

    /**
     * Position of the shown ticket in mTrainArray; mirrored into the message under
     * SELECT_INDEX_KEY so it survives rebinding.
     */
    private int                 mCurrentListIndex            = 0;
    /**
     * Ticket list read from the message's "card_arr" value, one entry per ticket; its length
     * decides whether the ticket picker is enabled, and it is kept unchanged when card_arr is
     * absent.
     */
    private JSONArray           mTrainArray;
    /**
     * Replaced by each broadcast payload in onReciver; setUpScheduleData registers the receiver
     * only while this is non-null.
     */
    private JSONObject          mToWebActivityJsonObject     = new JSONObject();
    /**
     * View data of one ticket as returned by TrainDataUtil; queryTrainData overwrites it for
     * whichever index it queries, so the station click fetches it again before use.
     */
    private JSONObject          mTrainData;
    /**
     * Created once and reused; registerReceiver re-arms it with setItem, and onReciver unregisters
     * it after each delivery.
     */
    private TrianStationSelectedReceiver mRecerver;
    /**
     * Static, so shared by every instance: stationFilter sets it when the departure city appears
     * in the station list, and the click handler reads it right after the call.
     */
    private static boolean      mAddStationInfo;
    /**
     * Static index of the departure station in the last filtered list, handed to DuoquListDialog.
     */
    private static int          mDepartposition;
    /**
     * Static guard set when the station dialog opens and cleared only by the confirm listener osl;
     * while it is true, every click on any instance's station area is ignored.
     */
    private static boolean      mIsPopupStationInfoList;

    /**
     * Bound to the main looper so that station results from the query callback update views on the
     * UI thread.
     */
    private final Handler       mHandler                     = new Handler(
                                                                 Looper.getMainLooper());

    private TrainDataUtil mTrainDataUtil = TrainDataUtil.getInstance();

    /**
     * Query type sent when neither the arrival city nor the departure time is known.
     */
    private String mSupplementType_1 = "1";
    /**
     * Query type sent when the arrival city is known but the departure time, arrival date or
     * arrival time is missing; a stored supplementType equal to this also makes bindTrainTickeInfo
     * prefer the interface arrival values.
     */
    private String mSupplementType_2 = "2";

    private SimpleDateFormat format = new SimpleDateFormat(ChannelContentUtil.TRAIN_DATE_FORMAT);

    public BubbleTrainBodySec(Activity context, BusinessSmsMessage message,
            XyCallBack xyCallBack, int dataItemType, ViewGroup parentView,
            int layoutId) {
        super(context, message, xyCallBack, dataItemType, parentView,
                layoutId);
    }

    /**
     * Looks up every view of the layout and applies theme colors; the first setImageAndTextColor
     * call touches only views already found above it, and the second repeats it once all lookups
     * are done.
     */
    @Override
    public void initUi() throws Exception {
        super.initUi();
        mTrainBodyLayout = (RelativeLayout) mView
                .findViewById(R.id.duoqu_train_body_layout);
        mBodyView = (ViewGroup) mView.findViewById(R.id.content_area);
        mDepartDate = (TextView) mView.findViewById(R.id.duoqu_train_depart_date);
        mDepartTime = (TextView) mView.findViewById(R.id.duoqu_train_depart_time);
        mArriveTime = (TextView) mView.findViewById(R.id.duoqu_train_arrive_time);
        mDepartCity = (TextView) mView.findViewById(R.id.duoqu_train_depart_city);
        mArriveCity = (TextView) mView.findViewById(R.id.duoqu_train_arrive_city);
        mtTrainCenterIcon = (ImageView) mView.findViewById(R.id.train_center_icon);
        mSelectTextIcon = (ImageView) mView.findViewById(R.id.duoqu_train_select_text_icon);
        mTrainSeatInfoTitle = (TextView) mView.findViewById(R.id.duoqu_train_seat_info_title);
        mTrainSeatInfo = (TextView) mView.findViewById(R.id.duoqu_train_seat_info);
        mSelectArea = (RelativeLayout) mView.findViewById(R.id.duoqu_train_area_icon_layout);
        mTrainSelectTitleArea = (LinearLayout) mView.findViewById(R.id.duoqu_select_train_area);
        mTrainSelectTitle = (TextView) mView.findViewById(R.id.duoqu_select_train_title);
        mTrainSelectTitleIcon = (ImageView) mView.findViewById(R.id.duoqu_select_train_icon);
        mTrainSelect = (TextView) mView.findViewById(R.id.duoqu_select_train);
        mDepartDateTitle = (TextView) mView.findViewById(R.id.duoqu_train_date_title);
        mTrainPersonTitle = (TextView) mView.findViewById(R.id.duoqu_train_person_title);
        mTrainPerson = (TextView) mView.findViewById(R.id.duoqu_train_person);
        mPersonTitleArea = (LinearLayout) mView.findViewById(R.id.duoqu_train_person_area);
        mArriveTimeIcon = (ImageView) mView.findViewById(R.id.duoqu_train_arrive_no_time);
        mDepartTimeIcon = (ImageView) mView.findViewById(R.id.duoqu_train_depart_no_time);
        setImageAndTextColor(mMessage);
        mTrainPersonIcon = (ImageView) mView.findViewById(R.id.duoqu_train_depart_no_person);
        mTrainDateIcon = (ImageView) mView.findViewById(R.id.duoqu_train_depart_no_date);
        mTraindepartCityIcon = (ImageView) mView.findViewById(R.id.duoqu_train_body_sec_depart_no_adress);

        ChannelContentUtil.setTextStyle(mArriveTime);
        ChannelContentUtil.setTextStyle(mDepartTime);
        ChannelContentUtil.setTextStyle(mDepartCity);
        ChannelContentUtil.setTextStyle(mArriveCity);
        setImageAndTextColor(mMessage);
    }

    /**
     * Each view takes its color or drawable through ThemeUtil from a theme value named by a v_by_*
     * key on the message, with the given resource id passed along as the default.
     */
    @SuppressLint("ResourceAsColor")
    private void setImageAndTextColor(BusinessSmsMessage message) {
        ThemeUtil.setTextColor(mContext, mDepartDate, (String)message.getValue("v_by_text_9"), R.color.duoqu_theme_color_3010);
        ThemeUtil.setTextColor(mContext, mDepartTime, (String)message.getValue("v_by_text_1"), R.color.duoqu_theme_color_3010);
        ThemeUtil.setTextColor(mContext, mArriveTime, (String)message.getValue("v_by_text_2"), R.color.duoqu_theme_color_3010);
        ThemeUtil.setTextColor(mContext, mDepartCity, (String)message.getValue("v_by_text_3"), R.color.duoqu_theme_color_3010);
        ThemeUtil.setTextColor(mContext, mArriveCity, (String)message.getValue("v_by_text_4"), R.color.duoqu_theme_color_1090);
        ThemeUtil.setTextColor(mContext, mTrainSeatInfoTitle, (String)message.getValue("v_by_text_l_2"), R.color.duoqu_theme_color_5011);
        ThemeUtil.setTextColor(mContext, mTrainSeatInfo, (String)message.getValue("v_by_text_r_2"), R.color.duoqu_theme_color_5011);
        ThemeUtil.setViewBg(mContext, mSelectTextIcon, (String)message.getValue("v_by_icon_3"), R.drawable.v_by_icon_3);
        ThemeUtil.setViewBg(mContext, mtTrainCenterIcon, (String)message.getValue("v_by_icon_8"), R.drawable.duoqu_center_train);
        ThemeUtil.setTextColor(mContext, mTrainSelectTitle, (String)message.getValue("v_by_text_6"), R.color.duoqu_theme_color_5011);
        ThemeUtil.setTextColor(mContext, mTrainSelect, (String)message.getValue("v_by_text_7"), R.color.duoqu_theme_color_3010);
        ThemeUtil.setTextColor(mContext, mDepartDateTitle, (String)message.getValue("v_by_text_8"), R.color.duoqu_theme_color_5011);
        ThemeUtil.setTextColor(mContext, mTrainPersonTitle, (String)message.getValue("v_by_text_l_2"), R.color.duoqu_theme_color_5011);
        ThemeUtil.setTextColor(mContext, mTrainPerson, (String)message.getValue("v_by_text_11"), R.color.duoqu_theme_color_3010);
        ThemeUtil.setViewBg(mContext, mTrainSelectTitleIcon, (String)message.getValue("v_by_icon_2"), R.drawable.v_by_icon_3);
        setViewBg();
    }

    /**
     * Picks the outer and inner backgrounds by whether the message has a bottom button:
     * duoqu_bottom_rectangle_0 with duoqu_bubble_body when it has one, duoqu_bottom_rectangle with
     * duoqu_bubble_bottom when it has none.
     */
    @SuppressLint("ResourceAsColor")
    private void setViewBg() {
        if (ChannelContentUtil.hasBottomBotton(mMessage)) {
            ThemeUtil.setViewBg(mContext, mView, (String)mMessage.getValue("v_by_bg_1"), R.drawable.duoqu_bottom_rectangle_0, -1, R.color.duoqu_theme_color_4010);
            try {
                mTrainBodyLayout.setBackgroundResource(R.drawable.duoqu_bubble_body);
            } catch (Exception e) {
            }
        } else {
            ThemeUtil.setViewBg(mContext, mView, (String)mMessage.getValue("v_by_bg_1"), R.drawable.duoqu_bottom_rectangle, -1, R.color.duoqu_theme_color_4010);
            mTrainBodyLayout.setBackgroundResource(R.drawable.duoqu_bubble_bottom);
        }
    }

    /**
     * Order matters here: initData must settle mCurrentListIndex and mTrainArray before
     * bindTrainTickeInfo and queryAllTrainData use them. Nothing is bound when bubbleDataIsNull
     * reports no bubble data.
     */
    @SuppressLint("ResourceAsColor") 
    @Override
    public void setContent(BusinessSmsMessage mMessage, boolean animation)
            throws Exception {
        super.setContent(mMessage, animation);
        this.mMessage = mMessage;
        if(ChannelContentUtil.bubbleDataIsNull(this.mMessage)){
            return;
        }

        StringUtils.isNull((String) mMessage.getValue("GROUP_KEY"));
        initData();
        bindTrainTickeInfo(mCurrentListIndex);
        queryAllTrainData(mMessage, false);
        // The parsed station list is cached on bubbleJsonObj under station_list_obj_<index>; when
        // only the string form station_list_<index> exists, it is parsed once and the result
        // stored so the next bind skips parsing.
        JSONArray allStationInfoJsonArray = null;
        try {
            allStationInfoJsonArray = (JSONArray) mMessage.getValue("station_list_obj_"+ mCurrentListIndex);
            if (allStationInfoJsonArray == null) {
                String station_list = (String) mMessage.getValue("station_list_"
                        + mCurrentListIndex);
                if (station_list != null){
                    allStationInfoJsonArray = new JSONArray(station_list);
                    if(allStationInfoJsonArray != null){
                        mMessage.bubbleJsonObj.put("station_list_obj_"+ mCurrentListIndex,allStationInfoJsonArray);
                    }
                }
            }
            trainInfoCompletion(allStationInfoJsonArray);
        } catch (Exception e) {
            // Even when no list is cached, or reading it throws, the station area still gets its
            // click listener; with a null list a click shows NO_TRAIN_INFO and starts a forced
            // query.
            trainInfoCompletion(allStationInfoJsonArray);
        }
    }

    /**
     * A list with more than one ticket gets the picker click and arrow icon, and a single ticket
     * removes both. An index past the end, such as 3 for a two-ticket list, is reset to 0 and
     * written back. Errors in the list handling are only logged and leave the earlier state.
     */
    private void initData() {

        if(ChannelContentUtil.bubbleDataIsNull(mMessage)){
            return;
        }
        Object obj = mMessage.getValue(SELECT_INDEX_KEY);
        if (obj != null) {
            mCurrentListIndex = ((Integer) obj).intValue();
        } else {
            mCurrentListIndex = 0;
        }

        try {
            obj = mMessage.getValue("card_arr");
            if (obj != null) {
                mTrainArray = (JSONArray) obj;
            }
            if (mTrainArray != null) {
                int size = mTrainArray.length();
                if (size > 1) {
                    mTrainSelectTitleArea.setOnClickListener(new OnClickDialog());
                    mTrainSelectTitleIcon.setVisibility(View.VISIBLE);
                    mTrainSelectTitleArea.setOnClickListener(new OnClickDialog());
                } else {
                    mTrainSelectTitleArea.setOnClickListener(null);
                    mTrainSelectTitleArea.setOnClickListener(null);
                    mTrainSelectTitleIcon.setVisibility(View.GONE);
                }

                if (mCurrentListIndex >= size) {
                    mCurrentListIndex = 0;
                    mMessage.putValue(SELECT_INDEX_KEY, mCurrentListIndex);
                }
            }
        } catch (Throwable e) {
            SmartSmsSdkUtil.smartSdkExceptionLog("BubbleTrainBody initData error:", e);
        }
    }

    /*
     * 绑定车票信息
     */
    @SuppressLint("ResourceAsColor") 
    private void bindTrainTickeInfo(int index) {
        /*
         * 1、获取车票信息 2、设置车票数据 3、异步查询未知项
         */
        mMessage.putValue("db_train_data_index", index);
        // TrainDataUtil reads the ticket named by db_train_data_index, set just above, so the
        // field and the message agree from here on. The method fills every view and, if a time is
        // still unknown and no network data has been fetched, starts a supplementary query.
        mCurrentListIndex = index;
        mTrainData = mTrainDataUtil.getViewContentData(mMessage);
        if (mTrainData == null) {
            return;
        }

        String trainNumber = mTrainData.optString("view_m_trainnumber");
        String departCity = mTrainData.optString("view_depart_city");
        String departDate = mTrainData.optString("view_depart_date");
        String departTime = mTrainData.optString("view_depart_time");

        String arriveCity = mTrainData.optString("view_arrive_city");
        String arriveDate = mTrainData.optString("view_arrive_date");
        String arriveTime = mTrainData.optString("view_arrive_time");

        JSONArray seatInfo = mTrainData.optJSONArray("view_seat_info_list");
        // GROUP_KEY holds the train number without spaces or the TRAIN_SUPPLEMENT_NUMBER text,
        // which is the same string shown in mTrainSelect.
        mMessage.putValue("GROUP_KEY", trainNumber.replace(" ", "").replace(ChannelContentUtil.TRAIN_SUPPLEMENT_NUMBER, ""));

        // An empty arrival city is replaced by the TRAIN_SELECT_SITES text, so the arrival field
        // shows the station-select prompt.
        if (StringUtils.isNull(arriveCity)) {
            arriveCity = ChannelContentUtil.TRAIN_SELECT_SITES;
            ThemeUtil.setTextColor(mContext, mArriveCity, (String)mMessage.getValue("v_by_text_4"), R.color.duoqu_theme_color_1090);
        }

        // Per-ticket flags are keyed by getDataIndex; if it returns 1, the keys are "hasSelect1",
        // "hasQuery1" and "supplementType1". hasSelect is written by onReciver after a broadcast
        // delivers a full arrival.
        Object localFlag = mMessage.getValue("hasSelect" + mTrainDataUtil.getDataIndex(mMessage));
        boolean hasLocalSelect = localFlag != null  && (Boolean) localFlag != false;
        Boolean hasQuery = mMessage.bubbleJsonObj.optBoolean("hasQuery" + mTrainDataUtil.getDataIndex(mMessage));
        String supplementType = mMessage.bubbleJsonObj.optString("supplementType" + mTrainDataUtil.getDataIndex(mMessage)); 
        // optBoolean never yields null and optString returns an empty string rather than null, so
        // hasNetTrainDate is true exactly when the hasQuery flag is set.
        boolean hasNetTrainDate = hasQuery != null && hasQuery && supplementType != null;
        boolean hasSelect = hasLocalSelect;

        // After a broadcast selection, or when the stored supplement type is 2, the arrival city,
        // date and time come from the interface values TrainDataUtil keeps, not from the SMS text.
        if (hasSelect || mSupplementType_2.equals(supplementType)) {
            arriveDate = mTrainDataUtil.getInterfaceTrainArriveDate(mMessage);
            if (StringUtils.isNull(arriveCity)) {
                arriveDate = "";
            }
            arriveTime = mTrainDataUtil.getInterfaceTrainArriveTime(mMessage);
            if (StringUtils.isNull(arriveTime)) {
                arriveTime = "";
            }
            arriveCity = mTrainDataUtil.getInterfaceTrainArriveCity(mMessage);
            if (StringUtils.isNull(arriveCity)) {
                arriveCity = ChannelContentUtil.TRAIN_SELECT_SITES;
            }
        }

        // A network departure time is used only when the SMS gave none and a query has already
        // completed.
        if (StringUtils.isNull(departTime) && hasNetTrainDate) { // 网络信息优先
            String interfaceDepartTime = mTrainDataUtil.getInterfaceTrainDepartTime(mMessage);
            if (!StringUtils.isNull(interfaceDepartTime)) {
                departTime = interfaceDepartTime;
            }
        }

        upDateWithoutAdress(mDepartCity, mTraindepartCityIcon, departCity);
        upDateWithoutDate(mDepartDate, mTrainDateIcon, departDate);
        updateTimeTextView(mDepartTime, departTime,
                V_KEY_DEPART_TIME_NORMAL, V_KEY_TIME_UNKNOW, mDepartTimeIcon);
        ChannelContentUtil.setText(mTrainSelect, trainNumber.replace(" ", "").replace(ChannelContentUtil.TRAIN_SUPPLEMENT_NUMBER, ""), "");

        // Both titles use the same m_by_text_l_2 value, with NO_SEAT_INFO passed as the default.
        ChannelContentUtil.setText(mTrainSeatInfoTitle, (String)mMessage.getValue("m_by_text_l_2"), ChannelContentUtil.NO_SEAT_INFO);
        ChannelContentUtil.setText(mTrainPersonTitle, (String)mMessage.getValue("m_by_text_l_2"), ChannelContentUtil.NO_SEAT_INFO);
        String passengerName = getSeatInfoString(seatInfo);
        // Two or more seat entries show the joined string in the seat-info row. Exactly one
        // non-empty entry shows it in the passenger row. Otherwise the passenger row shows only
        // the placeholder icon.
        if (seatInfo != null && seatInfo.length() > 1) {
            mTrainSeatInfoTitle.setVisibility(View.VISIBLE);
            mTrainSeatInfo.setVisibility(View.VISIBLE);
            mPersonTitleArea.setVisibility(View.GONE);
            mTrainPersonIcon.setVisibility(View.GONE);
            mTrainPerson.setVisibility(View.GONE);
            mTrainSeatInfo.setText(passengerName);
        } else if (seatInfo != null && seatInfo.length() == 1 && !StringUtils. isNull(passengerName)) {
            mTrainSeatInfoTitle.setVisibility(View.GONE);
            mTrainSeatInfo.setVisibility(View.GONE);
            mPersonTitleArea.setVisibility(View.VISIBLE);
            mTrainPersonIcon.setVisibility(View.GONE);
            mTrainPerson.setVisibility(View.VISIBLE);
            mTrainPerson.setText(passengerName);
        } else {
            mPersonTitleArea.setVisibility(View.VISIBLE);
            mTrainSeatInfoTitle.setVisibility(View.GONE);
            mTrainSeatInfo.setVisibility(View.GONE);
            mTrainPerson.setVisibility(View.GONE);
            upDateWithoutDate(mTrainPerson, mTrainPersonIcon, "");
        }

        setArriveInfo(arriveCity, arriveDate, arriveTime);
        // The arrival values in effect are written back under the interface keys and the match
        // cache is refreshed, so the next rebind starts from them.
        try {
            mMessage.bubbleJsonObj.put(mTrainDataUtil.getInterfaceTrainArriveCityKey(mMessage), arriveCity);
            mMessage.bubbleJsonObj.put(mTrainDataUtil.getInterfaceTrainArriveDateKey(mMessage), arriveDate);
            mMessage.bubbleJsonObj.put(mTrainDataUtil.getInterfaceTrainArriveTimeKey(mMessage), arriveTime);
            ParseManager.updateMatchCacheManager(mMessage);
        } catch (JSONException e) {
        }
        // 异步查询数据
        if (StringUtils.isNull(trainNumber)
                || StringUtils.isNull(departDate)
                || StringUtils.isNull(departCity)) {
            // Without a train number, departure date and departure city there is nothing to query
            // with, so the views keep the SMS data only.
            return;
        }

        // Runs only when no network data has been fetched yet. Type 1 is sent when neither the
        // arrival city nor the departure time is known; type 2 is sent when the arrival city is
        // known but the departure time, arrival date or arrival time is missing.
        if (!hasNetTrainDate) {
            if (StringUtils.isNull(arriveCity)) {
                if (StringUtils.isNull(departTime)) {
                    queryTrainStation(mSupplementType_1);
                }
            } else if (StringUtils.isNull(departTime)
                    || StringUtils.isNull(arriveDate)
                    || StringUtils.isNull(arriveTime)) {
                queryTrainStation(mSupplementType_2);
            }
        }
    }


    /**
     * An entry with a seat contributes its carriage, seat, seat type and sheets in that order. An
     * entry without a seat but with a carriage or seat type contributes the same fields minus the
     * seat. Any other entry adds nothing. For example, {carriage "05", seat "12A"} followed by
     * {seat "12B"} gives "0512A", then TRAIN_SEAT_SPLIT, then "12B". A null or empty array gives
     * null.
     */
    private String getSeatInfoString(JSONArray seatInfo) {
        if(seatInfo == null || seatInfo.length() < 1) {
            return null;
        }
        String passenBuilder = null;
        StringBuilder passengerName = new StringBuilder();
        for (int j = 0; j < seatInfo.length(); j++) {
            JSONObject seatInfoObject = seatInfo.optJSONObject(j);
            if (seatInfoObject != null) {
                String seat = seatInfoObject.optString("seat");
                String carriage = seatInfoObject.optString("carriage");
                String seatType = seatInfoObject.optString("seatType");
                String sheets = seatInfoObject.optString("sheets");

                 if (!StringUtils.isNull(seat)) {
                     if (j > 0) {
                         passengerName.append(ChannelContentUtil.TRAIN_SEAT_SPLIT);
                     }
                     if(!StringUtils.isNull(carriage)){
                         passengerName.append(carriage);
                     }
                     passengerName.append(seat);
                     if(!StringUtils.isNull(seatType)){
                         passengerName.append(seatType);
                     }
                     if(!StringUtils.isNull(sheets)){
                         passengerName.append(sheets);
                     }
                 } else if(!StringUtils.isNull(carriage) || !StringUtils.isNull(seatType)){
                     sheets = seatInfoObject.optString("sheets");
                         if (j > 0) {
                             passengerName.append(ChannelContentUtil.TRAIN_SEAT_SPLIT);
                         }
                         if(!StringUtils.isNull(carriage)){
                             passengerName.append(carriage);
                         }
                         if(!StringUtils.isNull(seatType)){
                             passengerName.append(seatType);
                         }
                         if(!StringUtils.isNull(sheets)){
                             passengerName.append(sheets);
                         }
                 }
            }
        }
        passenBuilder = passengerName.toString();
        return passenBuilder;
    }

    /**
     * Delegates the lookup to TrainDataUtil with the given type. The callback accepts only two
     * parameters, with a non-null first and a JSONArray second. It drops answers that
     * TrainDataUtil says belong to another message and applies the rest on the UI thread unless
     * the activity is finishing.
     */
    protected void queryTrainStation(final String type) {
        if(ChannelContentUtil.bubbleDataIsNull(mMessage)){
            return;
        }
        mTrainDataUtil.queryTrainStation(mMessage, new SdkCallBack() {

            @Override
            public void execute(Object... params) {
                if (queryFail(params)) {
                    return;
                }
                boolean dataBelongMsg = mTrainDataUtil.dataBelongCurrentMsg(mMessage, params);
                if (dataBelongMsg) {
                    if (mContext != null && !mContext.isFinishing()) {
                        mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                trainDataCompletion(mMessage, type);
                            }
                        });
                    }
                }
            }

            private boolean queryFail(Object... params) {
                return params == null || params.length != 2
                        || params[0] == null || !(params[1] instanceof JSONArray);
            }
        }, type);
    }

    /**
     * Shows the arrival city with TRAIN_SELECT_SITES as the default, then lets updateTimeTextView
     * choose between the arrival time text and the clock icon.
     */
    private void setArriveInfo(String arrive_city_name_v, 
            String arrive_date_v, String arrive_time_v) {
        ChannelContentUtil.setText(mArriveCity, arrive_city_name_v, ChannelContentUtil.TRAIN_SELECT_SITES);
        ChannelContentUtil.setText(mArriveTime, arrive_time_v, ChannelContentUtil.NO_TIME_INFO);
        updateTimeTextView(mArriveTime, arrive_time_v,
                V_KEY_ARRIVE_TIME_NORMAL, V_KEY_TIME_UNKNOW, mArriveTimeIcon);
    }

    /**
     * Fills the departure time from the interface data unless TravelDataUtil.hasValue finds a
     * value other than NO_DATA_DEP_TIME already shown. For type 2 it also shows the interface
     * arrival time, or the clock icon when there is none.
     */
    private void trainDataCompletion(BusinessSmsMessage msg, String type) {
        if (!TravelDataUtil.hasValue(mDepartTime, ChannelContentUtil.NO_DATA_DEP_TIME)) {
            ChannelContentUtil.setText(mDepartTime, mTrainDataUtil.getInterfaceTrainDepartTime(mMessage), ChannelContentUtil.NO_DATA_DEP_TIME);
        }
        if (mSupplementType_2.equals(type)) {
            String arriveTime = mTrainDataUtil.getInterfaceTrainArriveTime(mMessage);
            if (!StringUtils.isNull(arriveTime)) {
                mArriveTime.setVisibility(View.VISIBLE);
                mArriveTimeIcon.setVisibility(View.GONE);
                ContentUtil.setText(mArriveTime, arriveTime, ContentUtil.NO_DATA);
            } else {
                mArriveTime.setVisibility(View.GONE);
                mArriveTimeIcon.setVisibility(View.VISIBLE);
                mArriveTimeIcon.setBackgroundResource(R.drawable.duoqu_air_train_time);
            }
        }
    }

    /**
     * Handles two event kinds. A map carrying "adjust_data" registers the station broadcast
     * receiver and stops there. A map with "number_change" equal to "true" rereads the selected
     * index from the message and rebinds; queryTrainData sends such a map to mBasePopupView after
     * station data arrives.
     */
    @Override
    public void changeData(Map<String, Object> map) {
        if (map == null) {
            return;
        }

        try {
            if (map.get("adjust_data") != null) {
                setUpScheduleData(map);
                return;
            }
        } catch (Throwable e) {

        }

        String number_change = (String) map.get("number_change");
        if (number_change != null && "true".equals(number_change)) {
            Object obj = mMessage.getValue(SELECT_INDEX_KEY);
            if (obj != null) {
                mCurrentListIndex = ((Integer) obj).intValue();
            } else {
                mCurrentListIndex = 0;
            }
            bindTrainTickeInfo(mCurrentListIndex);
        }

    }

    /**
     * The map must be a HashMap; any other Map implementation leaves the receiver unregistered.
     */
    private void setUpScheduleData(Object obj) {
        if (obj == null) {
            return;
        }

        if (!(obj instanceof HashMap)) {
            return;
        }

        if (mToWebActivityJsonObject == null) {
            return;
        }
        registerReceiver();
    }

    /**
     * With no time, the clock drawable shows in the icon and the text is hidden. With a time, the
     * text shows in the theme color named by normalColor at FLIGHT_UNKNOW_TIME_TEXT_SIZE sp. img
     * must be non-null whenever timeText is.
     */
    @SuppressLint("ResourceAsColor") 
    private void updateTimeTextView(TextView timeText, String time, String normalColor, String unKnowColor, ImageView img) {
        if (timeText == null) {
            return;
        }
        if (StringUtils.isNull(time)) {
            img.setVisibility(View.VISIBLE);
            timeText.setVisibility(View.GONE);
            img.setBackgroundResource(R.drawable.duoqu_air_train_time);
        } else {
            img.setVisibility(View.GONE);
            timeText.setVisibility(View.VISIBLE);
            timeText.setText(time);
            ThemeUtil.setTextColor(mContext, timeText, (String)mMessage.getValue(normalColor), R.color.duoqu_theme_color_3010);
            timeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, ChannelContentUtil.FLIGHT_UNKNOW_TIME_TEXT_SIZE);
        }
    }

    /**
     * 查询所有车次的站点信息，用户点击时一分钟内只查询一次
     * @param fromUserClick 是否用户点击
     */
    private void queryAllTrainData(BusinessSmsMessage msg, boolean fromUserClick){
        // Does nothing when NetUtil.checkAccessNetWork(2) is false; otherwise it queries once per
        // ticket, each call subject to the throttling in queryTrainData. Any throwable, such as
        // one from a ticket list that was never read, ends the loop silently.
        try {
            if (!NetUtil.checkAccessNetWork(2)) {
                return;
            }
            for(int i = 0; i < mTrainArray.length(); i ++){
                queryTrainData(msg, i, fromUserClick);
            }
        } catch (Throwable e) {};
        return;
    }

    /**
     * Throttled per ticket index through timestamps kept on bubbleJsonObj. An automatic call is
     * skipped if QueryTime_<index> falls today. A click is skipped within TIME_SPAN of
     * ClickQueryTime_<index>: 30 s after the last click it returns, while 65 s after it goes ahead
     * and records the new time.
     */
    private void queryTrainData(final BusinessSmsMessage msg, final int index, boolean fromUserClick) {

        if(msg == null
                ||msg.bubbleJsonObj == null 
                || msg.messageBody == null){
            return;
        }
        try {
            // 轮询
            String queryTimeKey = "QueryTime_" + index;
            String clickQueryTimeKey = "ClickQueryTime_" + index;

            if(!fromUserClick) {
                if (DateUtils.isToday(msg.bubbleJsonObj.optLong(queryTimeKey))) {
                    return;
                }
            } else {
                long lastQueryTime = msg.bubbleJsonObj.optLong(clickQueryTimeKey, 0);
                if (System.currentTimeMillis() - lastQueryTime < TIME_SPAN) {
                    return;
                } else {
                    lastQueryTime = System.currentTimeMillis();
                    msg.bubbleJsonObj.put(clickQueryTimeKey, lastQueryTime);
                }
            }
            // Stamped before the request goes out, so a second automatic call on the same day
            // returns early even while this one is pending.
            msg.bubbleJsonObj.put(queryTimeKey, System.currentTimeMillis());

            final SdkCallBack sdkCallBack = new SdkCallBack() {
                @Override
                public void execute(Object... params) {

                    try {
                        if (params != null && params.length > 0) {
                            // A null first parameter clears both timestamps, so a failed query can
                            // be retried at once.
                            if (params[0] == null) {
                                msg.bubbleJsonObj.put(queryTimeKey, 0);
                                msg.bubbleJsonObj.put(clickQueryTimeKey, 0);
                            }
                        }
                    } catch (JSONException e) {

                    }
                    // A valid answer has six parameters with a non-null sms id and result. A
                    // failure whose second parameter is "timeOut" is recorded on bubbleJsonObj
                    // under the key the station-area click checks. The if guards only the try, so
                    // every failure case returns.
                    if(params == null || params.length != 6
                            || params[0] == null || params[1] == null) {
                        if (params != null && params.length > 1 && TIME_OUT.equals(params[1]))
                        try {
                            msg.bubbleJsonObj.put("timeOut", params[1].toString());
                        } catch (JSONException e1) {

                        }
                        return;
                    }
                   
                    try {
                        // The station list is cached both as a string and as a parsed array under
                        // this ticket's index before the sms id check, so results for a message no
                        // longer shown still land in that message's bubbleJsonObj.
                        String station_list_str = JsonUtil.getValueFromJsonObject((JSONObject)params[1], "station_list").toString();
                        //站点缓存
                        msg.bubbleJsonObj.put("station_list_"+ index, station_list_str);
                        JSONArray allStationInfoJsonArray = new JSONArray(station_list_str);
                        msg.bubbleJsonObj.put("station_list_obj_"+ index, allStationInfoJsonArray);
                        String smsId = params[0].toString();
                        String currentSmsSmsId = String.valueOf(mMessage.getSmsId());
                        // Views are updated only when the answer's sms id matches the message
                        // currently bound to this part.
                        if (StringUtils.isNull(currentSmsSmsId)
                                || !smsId.equals(currentSmsSmsId)) {
                            return;
                        }
                        // On the main thread the new list is bound to the station area and the
                        // cache updated; a number_change event then goes to the popup unless the
                        // arrival city shows ContentUtil.NO_DATA.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                trainInfoCompletion(allStationInfoJsonArray);
                                ParseManager.updateMatchCacheManager(msg);
                                if (!mArriveCity.getText().equals(ContentUtil.NO_DATA)) {
                                    HashMap<String, Object> burstEventMap = new HashMap<String, Object>();
                                    burstEventMap.put("type", 1);
                                    burstEventMap.put("groupValue", "do");
                                    burstEventMap.put("number_change", "true");
                                    if(mBasePopupView != null) {
                                        mBasePopupView.changeData(burstEventMap);
                                    }
                                }
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            };
            // db_train_data_index is switched to the queried ticket only for the
            // getViewContentData call, then restored to mCurrentListIndex so other readers keep
            // seeing the shown ticket.
            String smsId = String.valueOf(msg.getSmsId());
            mMessage.putValue("db_train_data_index", index);
            mTrainData = mTrainDataUtil.getViewContentData(mMessage);
            mMessage.putValue("db_train_data_index", mCurrentListIndex);
            if (mTrainData == null) {
                return;
            }
            String trainNumber = mTrainData.optString("view_m_trainnumber");
            // Removes the 次 character from the train number before the query.
            trainNumber = trainNumber == null ? null : trainNumber.replace("次", "");
            String departCity = mTrainData.optString("view_depart_city");
            String arriveCity = mTrainData.optString("view_arrive_city");
            // view_depart_date_time holds epoch milliseconds and becomes the yyyy-MM-dd "day"
            // parameter. If it does not parse, departDateTemp stays null, formatting throws, and
            // queryAllTrainData's catch absorbs it.
            String departDate_temp = mTrainData.optString("view_depart_date_time");
            Date departDateTemp = null;
            try{
                departDateTemp = new Date(Long.parseLong(departDate_temp));
            }catch(Exception e){}

            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            String departDate = format.format(departDateTemp);

            Map<String, Object> queryStationParam = new HashMap<String, Object>();
            queryStationParam.put("phoneNumber", msg.getValue("phoneNum"));
            queryStationParam.put("titleNo", msg.getTitleNo());
            queryStationParam.put("msgId", smsId);
            queryStationParam.put("bubbleJsonObj", msg.bubbleJsonObj.toString());
            queryStationParam.put("messageBody", msg.getMessageBody());
            queryStationParam.put("day", departDate);
            // org.json removes a key when it is put with a null value, so this clears any stored
            // networkState before the query.
            msg.bubbleJsonObj.put("networkState",null);
            ParseManager.queryTrainInfo(smsId, trainNumber, departCity, arriveCity, queryStationParam,sdkCallBack);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private void trainInfoCompletion(JSONArray allStationInfoJsonArray) {
        bindPopupStationInfoList(allStationInfoJsonArray);
    }

    /**
     * The click handler captures the list passed here; each later bind replaces the listener on
     * mSelectArea with one that holds the newer list.
     */
    private void bindPopupStationInfoList(final JSONArray allStationInfoJsonArray) {
    	
        View.OnClickListener trainInfoClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: dialog already open, no network, a recorded time-out
                // (cleared and retried), no list yet (forced query), and then filtering.
                if (mIsPopupStationInfoList) {
                    return;
                } 
                if(!NetUtil.checkAccessNetWork(2)){
                    ChannelContentUtil.showToastMessage(mContext, ChannelContentUtil.TRAIN_NO_NET);
                    return;
                }
                
                if (!StringUtils.isNull((String)mMessage.getValue(TIME_OUT))) {
                    ChannelContentUtil.showToastMessage(mContext, ChannelContentUtil.TRAIN_OUTTIME);
                    mMessage.bubbleJsonObj.remove(TIME_OUT);
                    queryAllTrainData(mMessage, true);
                    return;
                }
                
                if (allStationInfoJsonArray == null) {
                    ChannelContentUtil.showToastMessage(mContext, ChannelContentUtil.NO_TRAIN_INFO);
                    queryAllTrainData(mMessage, true);
                    return;
                }
               
                // Reads the view data for the shown ticket, since db_train_data_index was restored
                // to mCurrentListIndex.
                mTrainData = mTrainDataUtil.getViewContentData(mMessage);
                if (mTrainData == null) {
                    return;
                }
                String departCity = mTrainData.optString("view_depart_city");
                String arriveCity = mTrainData.optString("view_arrive_city");
                JSONArray filtedAllStations;
                try {
                    filtedAllStations = stationFilter(allStationInfoJsonArray, departCity, arriveCity);
                    // A list that never contains the departure city is treated as having no data
                    // for this train.
                    if(!mAddStationInfo){
                        ChannelContentUtil.showToastMessage(mContext, ChannelContentUtil.NO_TRAIN_INFO);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

                // If filtering yields nothing, a forced query starts instead of an empty dialog.
                if (filtedAllStations == null || filtedAllStations.length() == 0) {
                    queryAllTrainData(mMessage, true);
                    return;
                }

                mIsPopupStationInfoList = true;
                // The arrival text currently shown, such as a station picked earlier, is preferred
                // over the SMS arrival city as the name passed to the dialog.
                String CurrentSelectCityName = arriveCity;
                if (mArriveCity != null) {
                    CurrentSelectCityName = mArriveCity.getText().toString().trim();
                }

                DuoquListDialog dialog = new DuoquListDialog(osl, filtedAllStations, mContext, R.style.ShareDialog,
                        CurrentSelectCityName, mDepartposition);
                // 更改弹窗的宽度
                Window window = dialog.getWindow();
                // The dialog spans the screen width minus 24 dp of padding on each side.
                int margin = ViewUtil.dp2px(mContext, 24);
                window.getDecorView().setPadding(margin, 0, margin, 0);
                WindowManager.LayoutParams lParams = window.getAttributes();
                lParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                window.setAttributes(lParams);
                dialog.show();
            }
        };
        mSelectArea.setOnClickListener(trainInfoClickListener);
    }

    /**
     * Called with the picked station. It clears the dialog guard first, so even a null pick lets
     * the station area open again. The pick's name and spt become the arrival city and time and
     * are stored under the interface keys; a missing value is put as null, which removes that key.
     */
    OnComfirmlistener osl = new OnComfirmlistener() {
        @Override
        public void onClick(JSONObject jsonObject) {
            mIsPopupStationInfoList = false;
            if (jsonObject == null) {
                return;
            }
            String name = (String) JsonUtil.getValueFromJsonObject(jsonObject, "name");
            String arrive_time = (String) JsonUtil.getValueFromJsonObject(jsonObject, "spt");
            if (!StringUtils.isNull(name)) {
                ContentUtil.setText(mArriveCity, name, ContentUtil.NO_DATA);
            }
            if (!StringUtils.isNull(arrive_time)) {
                mArriveTime.setVisibility(View.VISIBLE);
                mArriveTimeIcon.setVisibility(View.GONE);
                ContentUtil.setText(mArriveTime, arrive_time, ContentUtil.NO_DATA);
            } else {
                mArriveTime.setVisibility(View.GONE);
                mArriveTimeIcon.setVisibility(View.VISIBLE);
                mArriveTimeIcon.setBackgroundResource(R.drawable.duoqu_air_train_time);
            }
            if(mMessage != null && mMessage.bubbleJsonObj != null) {
                try {
                    mMessage.bubbleJsonObj.put(mTrainDataUtil.getInterfaceTrainArriveCityKey(mMessage), name);
                    mMessage.bubbleJsonObj.put(mTrainDataUtil.getInterfaceTrainArriveTimeKey(mMessage), arrive_time);
                    ParseManager.updateMatchCacheManager(mMessage);
                } catch (JSONException e) {
                    e.printStackTrace();
                }   
            }
            return;
        }
    };

    /**
     * Copies stations from the start up to and including the arrival city, or the whole list when
     * the arrival city is absent. For stations A, B, C, D with departure B and arrival C, the
     * result is A, B, C, with mDepartposition 1 and mAddStationInfo true. Matching ignores case,
     * and a departure name that appears twice keeps the later index.
     */
    private static JSONArray stationFilter(JSONArray allStationInfoJsonArray, String departCity,
            String arriveCity) throws JSONException {

        JSONArray retJsonArray = new JSONArray();
        int length = allStationInfoJsonArray.length();
        int i = 0;
        mAddStationInfo = false;
        for( ; i < length; i ++){
            String name = (String) JsonUtil.getValueFromJsonObject(
                    allStationInfoJsonArray.getJSONObject(i), "name");
            retJsonArray.put(allStationInfoJsonArray.getJSONObject(i));
            if(name.equalsIgnoreCase(departCity)){
                mAddStationInfo = true;
                mDepartposition = i;
            }
            if(name.equalsIgnoreCase(arriveCity)){
                break;
            }
        }
        return retJsonArray;
    }

    /**
     * Empty details hide the text and show the date drawable in the icon; otherwise the text shows
     * and the icon hides. The passenger row also uses this method.
     */
    private void upDateWithoutDate(TextView text, ImageView img, String details) {
        if (StringUtils.isNull(details)) {
            text.setVisibility(android.view.View.GONE);
            img.setVisibility(View.VISIBLE);
            img.setBackgroundResource(R.drawable.duoqu_air_train_date);

        } else {
            text.setVisibility(android.view.View.VISIBLE);
            img.setVisibility(View.GONE);
            text.setText(details);
        }
    }

    /**
     * Same switch as upDateWithoutDate, but with the place drawable for a missing city.
     */
    private void upDateWithoutAdress(TextView text, ImageView img, String details) {
        if (StringUtils.isNull(details)) {
            text.setVisibility(android.view.View.GONE);
            img.setVisibility(View.VISIBLE);
            img.setBackgroundResource(R.drawable.duoqu_air_train_place);
        } else {
            text.setVisibility(android.view.View.VISIBLE);
            img.setVisibility(View.GONE);
            text.setText(details);
        }
    }

    /**
     * Opens the ticket picker over mTrainArray with the current index passed in and mSelectItemKey
     * set to the train-number key.
     */
    private class OnClickDialog implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            AirTrainSelectDialog dialog = new AirTrainSelectDialog(mTrainArray, mContext, mCurrentListIndex);
            dialog.mParams.mSelectItemKey = TRAIN_LIST_KEY;
            dialog.mParams.mDefaultTitleName = ChannelContentUtil.TRAIN_NUMBER_SELECT_PLACE;
            dialog.ShowDialog(new Onclick());
        }
    }

    /**
     * Only which 0 applies a choice: the picked position becomes the shown ticket, is saved on the
     * message, rebound and cached, and then a type 2 event goes to the popup view.
     */
    private class Onclick implements
            AirTrainSelectDialog.OnBottomClick {

        @Override
        public void Onclick(int which, int position) {
            if (which == 0) {
                mCurrentListIndex = position;
                mMessage.putValue(SELECT_INDEX_KEY, mCurrentListIndex);
                bindTrainTickeInfo(mCurrentListIndex);
                ParseManager.updateMatchCacheManager(mMessage);

                HashMap<String, Object> burstEventMap = new HashMap<String, Object>();
                burstEventMap.put("type", 2);
                burstEventMap.put("groupValue", "do");

                if(mBasePopupView != null) {
                    mBasePopupView.changeData(burstEventMap);
                }
            }
        }
    }

    /**
     * The receiver object is reused across registrations and re-armed with this part, since it
     * drops its reference after each delivery. From API 33 the flagged overload registers it as
     * not exported, so other apps' broadcasts do not reach it. Failures are only logged.
     */
    private void registerReceiver() {
        try {
            if (mRecerver == null) {
                mRecerver = new TrianStationSelectedReceiver(this);
            } else {
                mRecerver.setItem(this);
            }
            IntentFilter filter = new IntentFilter(ACTION_TRAIN_STATUS_CHANGE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                mContext.registerReceiver(mRecerver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                mContext.registerReceiver(mRecerver, filter);
            }

        } catch (Throwable e) {
            SmartSmsSdkUtil.smartSdkExceptionLog("BubbleTrainBodyTtem: registerReceiver : " + e.getMessage(), e);
        }
    }

    /**
     * Acts once per registration: unless no message is bound, the receiver is unregistered on the
     * first delivery, before the action is checked. JSONDATA is used only when the arrival city,
     * date and time are all present. They are then stored under the interface keys and
     * hasSelect<index> is set so bindTrainTickeInfo prefers them. Finally the cache is refreshed
     * and the views updated, and any error is swallowed.
     */
    public void onReciver(Intent intent) {
        try {
            if(mMessage == null
                    || mMessage.bubbleJsonObj == null) {
                return;
            }
            mContext.unregisterReceiver(mRecerver);
            if (!ACTION_TRAIN_STATUS_CHANGE.equals(intent.getAction())) {
                return;
            }

            String toJsonObject = intent.getStringExtra("JSONDATA");
            if (StringUtils.isNull(toJsonObject)) {
                return;
            }

            mToWebActivityJsonObject = new JSONObject(toJsonObject);
            String arrive_city = mToWebActivityJsonObject.optString("view_arrive_city");
            String arrive_date = mToWebActivityJsonObject.optString("view_arrive_date");
            String arrive_time = mToWebActivityJsonObject.optString("view_arrive_time");
            if (StringUtils.isNull(arrive_city)
                    || StringUtils.isNull(arrive_date)
                    || StringUtils.isNull(arrive_time)) {
                return;
            }
            mMessage.bubbleJsonObj.put(mTrainDataUtil.getInterfaceTrainArriveCityKey(mMessage), arrive_city);
            mMessage.bubbleJsonObj.put(mTrainDataUtil.getInterfaceTrainArriveDateKey(mMessage), arrive_date);
            mMessage.bubbleJsonObj.put(mTrainDataUtil.getInterfaceTrainArriveTimeKey(mMessage), arrive_time);
            mMessage.putValue("hasSelect" + mTrainDataUtil.getDataIndex(mMessage), true);
            ParseManager.updateMatchCacheManager(mMessage);
            setArriveInfo(arrive_city, arrive_date, arrive_time);
        } catch (Throwable e) {
        }
    }

    /**
     * Forwards the first broadcast to the bound part and then clears the reference, so later
     * deliveries are ignored until setItem is called again.
     */
    static class TrianStationSelectedReceiver extends BroadcastReceiver {
        private BubbleTrainBodySec item;

        public void setItem(BubbleTrainBodySec item) {
            this.item = item;
        }

        public TrianStationSelectedReceiver(BubbleTrainBodySec item) {
            this.item = item;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (item == null) {
                return;
            }
            item.onReciver(intent);
            item = null;
        }
    }
    

}
