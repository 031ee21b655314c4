/*
 * Fills a message bubble section with the message's vertical table rows and picks its background
 * by whether bottom buttons or horizontal table rows follow it. The section is hidden when there
 * are no vertical rows. When the message has a phone number and the first vertical row holds the
 * z2 key, a background task resolves a display name, stores it in the message and refreshes the
 * parse cache. The task then writes the name into the table's first content view, but only if the
 * part still shows the same message. initUi must run before setContent, which uses the views it
 * finds, and any running lookup is cancelled before a new one starts and on destroy.
 */
package cn.com.xy.sms.sdk.ui.popu.part;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.xy.sms.sdk.Iservice.XyCallBack;
import cn.com.xy.sms.sdk.R;
import cn.com.xy.sms.sdk.smsmessage.BusinessSmsMessage;
import cn.com.xy.sms.sdk.ui.popu.util.BottomButtonUtil;
import cn.com.xy.sms.sdk.ui.popu.util.ChannelContentUtil;
import cn.com.xy.sms.sdk.ui.popu.util.ThemeUtil;
import cn.com.xy.sms.sdk.ui.popu.widget.DuoquDoubleVerTable;
import cn.com.xy.sms.sdk.util.DuoquUtils;
import cn.com.xy.sms.sdk.util.JsonUtil;
import cn.com.xy.sms.sdk.util.StringUtils;
import cn.com.xy.sms.util.ParseManager;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONObject;

public class BubbleDoubleVerTable extends UIPart {
    private DuoquDoubleVerTable mContentListView;
    private String TAG = "BubbleDoubleVerTable";
    private static final String TABLE_KEY = "duoqu_table_data_vert";
    private static final String HORZ_TABLE_KEY = "duoqu_table_data_horiz";
    private static final String SMS_KEY = "z2";
    String bgColor = null;
    private LinearLayout mDoubleLayout;
    private long dayLong = 1000 * 60 * 60 * 24; // 一天的毫秒数
    /**
     * Both limits are 999 and are handed to the table on every setContent, so the default and
     * maximum row counts are the same.
     */
    private static int DEFAULT_SHOW_ROW = 999, MAX_SHOW_ROW = 999;
    private static String DEFAULT_SHOW_ROW_STR = "default_num_of_rows", MAX_SHOW_ROW_STR = "maximum_num_of_rows";

    public BubbleDoubleVerTable(Activity mContext, BusinessSmsMessage mMessage, XyCallBack mContralInterFace,
            int position, ViewGroup parent, int viewType) {
        super(mContext, mMessage, mContralInterFace, position, parent, viewType);
    }

    @Override
    public void initUi() {
        mContentListView = (DuoquDoubleVerTable) mView.findViewById(R.id.duoqu_double_ver_list);
        mDoubleLayout = (LinearLayout) mView.findViewById(R.id.duoqu_double_layout);
    }

    @Override
    public void setContent(BusinessSmsMessage mMessage, boolean refresh) throws Exception {
        this.mMessage = mMessage;
        if (mMessage == null) {
            return;
        }
        // The row limits are applied before setContentList so the table uses them when it builds
        // its rows.
        mContentListView.setDefaultShowRow(DEFAULT_SHOW_ROW, MAX_SHOW_ROW);
        int displayRowNumber = mMessage.getTableDataSize(TABLE_KEY);// 获取竖表数据
        // With zero vertical rows the section is hidden, but the backgrounds and content are still
        // set below.
        if (displayRowNumber == 0) {
            mView.setVisibility(View.GONE);
        } else {
            mView.setVisibility(View.VISIBLE);
        }
        int horizontalRowNumber = mMessage.getTableDataSize(HORZ_TABLE_KEY);// 获取横表数据
        // A null or empty colour falls back to the string "4010" in each setViewBg call below.
        String bgcolor = (String) mMessage.getValue("v_bt_bg_1");
        //View弹框的按钮数组 Action ArrayData
        JSONArray actionArray = BottomButtonUtil.getActionArrayData(mContext, mMessage,
                (String)mMessage.getValue("GROUP_KEY"), -1, mMessage.extendParamMap);
        // The section ends the bubble, with bottom-rounded drawables, only when there are neither
        // buttons nor horizontal rows. Otherwise body drawables are used because more content
        // follows below, e.g. no buttons and 3 horizontal rows gives duoqu_bottom_rectangle_0 and
        // duoqu_bubble_body.
        if (actionArray == null || actionArray.length() == 0) { // 没有按钮数据
            if (horizontalRowNumber == 0) {
                ThemeUtil.setViewBg(mContext, mView, StringUtils.isNull(bgcolor) ? String.valueOf(4010) : bgcolor,
                        R.drawable.duoqu_bottom_rectangle,
                        -1,
                        ThemeUtil.getColorId(4010));
                mDoubleLayout.setBackgroundResource(R.drawable.duoqu_bubble_bottom);
            } else {
                ThemeUtil.setViewBg(mContext, mView, StringUtils.isNull(bgcolor) ? String.valueOf(4010) : bgcolor,
                        R.drawable.duoqu_bottom_rectangle_0,
                        -1,
                        ThemeUtil.getColorId(4010));
                mDoubleLayout.setBackgroundResource(R.drawable.duoqu_bubble_body);
            }
        } else {
            ThemeUtil.setViewBg(mContext, mView, StringUtils.isNull(bgcolor) ? String.valueOf(4010) : bgcolor,
                    R.drawable.duoqu_bottom_rectangle_0,
                    -1,
                    ThemeUtil.getColorId(4010));
            mDoubleLayout.setBackgroundResource(R.drawable.duoqu_bubble_body);
        }
        mContentListView.setContentList(mMessage, displayRowNumber, TABLE_KEY, refresh);
        String callNumberStr = (String) mMessage.getValue("view_side_phone_num");
        // The name lookup only starts when a phone number exists and the first vertical row has
        // the z2 key.
        if (!StringUtils.isNull(callNumberStr) && ((JSONObject) mMessage.getTableData(0, TABLE_KEY)).has(SMS_KEY)) {
            // The first content view is captured once and reused for every later message bound to
            // this part.
            if(mCallUserNameTextViewlable == null && mContentListView != null) {
                mCallUserNameTextViewlable = mContentListView.getFirstContentView();
            }

            // cancel(false) lets a running doInBackground finish, but AsyncTask then skips
            // onPostExecute, so a stale result never reaches the view.
            if(mTask != null) {
                mTask.cancel(false);
            }
            mTask = new ContactsTask(this);
            mTask.execute(mMessage);
        }
    }

    /**
     * The key shared with the message, under which the resolved name is kept so it persists with
     * the cached parse result.
     */
    private static final String CALL_NUMBER_TEXT = "bodycallmessage_cache_contact_name";
    private TextView mCallUserNameTextViewlable = null;
    AsyncTask mTask = null;

    @Override
    public void destroy() {
        try{
            if(mTask != null) {
                mTask.cancel(false);
            }
        } catch(Throwable e) {

        }
        super.destroy();
    }

    /**
     * The task is static and holds the part weakly, so a pending lookup does not keep the part
     * alive; each callback returns early once the part is gone.
     */
    public static class ContactsTask extends AsyncTask {


        WeakReference<BubbleDoubleVerTable> wpart = null;
        public ContactsTask(BubbleDoubleVerTable part) {
            wpart = new WeakReference<BubbleDoubleVerTable>(part);
        }

        protected BusinessSmsMessage doInBackground(Object... params) {
            BubbleDoubleVerTable part = wpart.get();
            if(part == null) {
                return null;
            }
            BusinessSmsMessage message = (BusinessSmsMessage) params[0];
            String callNumberStr = (String) message.getValue("view_side_phone_num");
            String name = "";
            JSONObject contactObj = DuoquUtils.getSdkDoAction().getContactObj(part.mContext, callNumberStr);
            if (contactObj == null) {
                name = ChannelContentUtil.CALLS_MESSAGE_UKNOWN;
            } else {
                // The type defaults to 1 and stays 1 if the stored value is not an Integer.
                Integer contact_type = 1;
                Object contact_type_obj = JsonUtil.getValueFromJsonObject(contactObj, "contact_type");
                if (contact_type_obj != null) {
                    try {
                        contact_type = ((Integer) contact_type_obj).intValue();
                    } catch (Throwable e) {
                        contact_type = 1;
                    }
                    // A non-empty contact name is used whatever the type. An empty one maps types
                    // 0 and 1 to the stranger label and type 2 to the harass label; e.g. type 2
                    // with no name gives CALLS_MESSAGE_HARASS.
                    name = ((String) JsonUtil.getValueFromJsonObject(contactObj, "contact_name"));
                    if(StringUtils.isNull(name)) {//如果是系统联系人没有名字的情况
                        if (contact_type.intValue() == 0) {
                            name = ChannelContentUtil.CALLS_MESSAGE_STRANGER;
                        } else if (1 == contact_type.intValue()) {
                            name = ChannelContentUtil.CALLS_MESSAGE_STRANGER;
                        } else if (2 == contact_type.intValue()) {
                            name = ChannelContentUtil.CALLS_MESSAGE_HARASS;
                        }
                    }
                } else {
                    name = ChannelContentUtil.CALLS_MESSAGE_UKNOWN;
                }
            }
            String cacheName = (String) message.getValue(CALL_NUMBER_TEXT);
            // The message is written and the match cache updated only when the name differs from
            // the cached one.
            if (StringUtils.isNull(cacheName) || !cacheName.equals(name)) {
                message.putValue(CALL_NUMBER_TEXT, name);
                ParseManager.updateMatchCacheManager(message);
            }
            return message;
        }

        protected void onPostExecute(Object poResult) {
            BubbleDoubleVerTable part = wpart.get();
            if(part == null) {
                return;
            }
            // The identity check drops results for a message that was replaced on this part while
            // the lookup ran.
            if (part.mMessage == poResult) {
                String name = (String) part.mMessage.getValue(CALL_NUMBER_TEXT);
                if (!StringUtils.isNull(name) && !name.equals(part.mCallUserNameTextViewlable.getText().toString())) {
                    ChannelContentUtil.setText(part.mCallUserNameTextViewlable, name, ChannelContentUtil.CALLS_MESSAGE_UKNOWN);
                }
            }
            // Clearing the field means a later setContent or destroy has no finished task to
            // cancel.
            part.mTask = null;
        }


    }
}
