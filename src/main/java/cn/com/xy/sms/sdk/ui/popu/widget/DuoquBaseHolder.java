/*
 * Shows one table entry as a single line in mTitleView, built as t1 plus a Chinese colon plus t2,
 * and optionally applies a theme color and an s1 text size. setContent looks up the entry by
 * position and table key, sets the text, and then styles it. setVisibility switches only the title
 * view.
 */
package cn.com.xy.sms.sdk.ui.popu.widget;

import android.annotation.SuppressLint;
import android.util.TypedValue;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.xy.sms.sdk.R;
import cn.com.xy.sms.sdk.smsmessage.BusinessSmsMessage;
import cn.com.xy.sms.sdk.ui.popu.util.ChannelContentUtil;
import cn.com.xy.sms.sdk.ui.popu.util.ThemeUtil;
import cn.com.xy.sms.sdk.util.JsonUtil;
import cn.com.xy.sms.sdk.util.StringUtils;

import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
public class DuoquBaseHolder {
	public RelativeLayout mUsedLayout;
	public RelativeLayout mList;
	public TextView mTitleView;

	/**
	 * 设置table的数据
	 * 
	 * @param pos 列表项位置
	 * @param smsMessage 模板数据
	 * @param tableKey 模板类型
	 * @param isTranbody 为true时不设置样式
	 */
	public void setContent(int pos, BusinessSmsMessage smsMessage, String tableKey, boolean isTranbody) {

		JSONObject tableItemObj = (JSONObject) smsMessage.getTableData(pos, tableKey);
		// 标题
		String title = (String) JsonUtil.getValueFromJsonObject(tableItemObj, "t1");
		// 内容
		String content = (String) JsonUtil.getValueFromJsonObject(tableItemObj, "t2");

		// For example, t1 "余额" and t2 "100" produce 余额, then ColonCn, then 100; a null part is
		// concatenated as "null".
		title += ChannelContentUtil.ColonCn + content;

		mTitleView.setText(title);
		setViewStyle(tableItemObj, smsMessage, isTranbody);

	}

	/**
	 * listitem样式
	 * @param itemObj
	 */
	@SuppressLint("ResourceAsColor")
	private void setViewStyle(JSONObject itemObj, BusinessSmsMessage mSmsMessage, boolean isTranbody) {
		// isTranbody true leaves the current color and size untouched.
		if (isTranbody) {
			return;
		}
		// The color comes from the message value v_by_text_l_1, passed together with the resource
		// duoqu_theme_color_5011.
		ThemeUtil.setTextColor(mTitleView.getContext(), mTitleView, (String) mSmsMessage.getValue("v_by_text_l_1"),R.color.duoqu_theme_color_5011);
		String s1 = (String) JsonUtil.getValueFromJsonObject(itemObj, "s1");
		String s2 = (String) JsonUtil.getValueFromJsonObject(itemObj, "s2");
		// s1 is parsed as a dp size; with no try block here, a non-numeric s1 throws to the caller
		// of setContent.
		if (!StringUtils.isNull(s1)) {
			mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Float.parseFloat(s1));
		}

	}

	/**
	 * 设置是否隐藏
	 * 
	 * @param visible
	 */
	public void setVisibility(int visible) {
		// mUsedLayout and mList keep their own visibility.
		mTitleView.setVisibility(visible);
	}

}
