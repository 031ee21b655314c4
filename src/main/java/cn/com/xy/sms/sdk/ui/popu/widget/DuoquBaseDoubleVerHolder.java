/*
 * Fills one two-column table row from one table entry of a business SMS message: the left column
 * takes keys t1 and t2, the right column takes t3 and t4, and colors and sizes are applied
 * afterwards unless isTranbody is set. The caller must assign the view fields before calling
 * setContent. Only mlineGroup is checked for null. The right column and the middle divider are
 * hidden when z1 is "1" or when both right strings are empty. setVisibility switches all of these
 * views together, plus a parent layout if one is stored as a tag on the left content view. Errors
 * are logged or printed rather than passed to the caller.
 */
package cn.com.xy.sms.sdk.ui.popu.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.xy.sms.sdk.R;
import cn.com.xy.sms.sdk.log.LogManager;
import cn.com.xy.sms.sdk.smsmessage.BusinessSmsMessage;
import cn.com.xy.sms.sdk.ui.popu.util.ThemeUtil;
import cn.com.xy.sms.sdk.util.JsonUtil;
import cn.com.xy.sms.sdk.util.StringUtils;

import org.json.JSONObject;

public class DuoquBaseDoubleVerHolder{
	public RelativeLayout mlineGroup;//标记tag
	public TextView leftTitleView;//左边标题
	public TextView leftContentView;// 左边内容
	public TextView rightTitleView;// 右边标题
	public TextView rightContentView;// 右边内容
	/**
	 * Flag value compared against z2, which substitutes the contact name, and against z1, which
	 * hides the right column.
	 */
	private static final String CONTENT_SINGLE = "1";
	public Context mContext; //上下文
	public View midView; //中间分割线
	
	/**
	 * A content string containing this newline gets up to 99 lines instead of the default cap of
	 * 2.
	 */
	private String mFLFlag = "\n"; // 换行标识
	
	public DuoquBaseDoubleVerHolder() {
	}
	
	public DuoquBaseDoubleVerHolder(Context context) {
		mContext = context;
	}
	
	/**
	 * 设置table的数据
	 * 
	 * @param pos 列表项位置
	 * @param smsMessage 模板数据
	 * @param item_type 模板类型
	 * @param isTranbody 为true时不设置样式
	 */
	public void setContent(int pos,BusinessSmsMessage smsMessage, String item_type ,boolean isTranbody) {
		try {
			// Row pos of the table named by item_type; every text and style key below is read from
			// this object.
			JSONObject tableItemObj = (JSONObject) smsMessage.getTableData(pos, item_type);
			
			String title = (String) JsonUtil.getValueFromJsonObject(tableItemObj, "t1");
			String content = (String) JsonUtil.getValueFromJsonObject(tableItemObj, "t2");
			// For example, content "a\nb" allows 99 lines so that every line shows, while "ab" is
			// limited to two lines.
			if(content.contains(mFLFlag)) {
				leftContentView.setMaxLines(99);
			}else{
				leftContentView.setMaxLines(2);
			}
			
			String z2 =  (String) JsonUtil.getValueFromJsonObject(tableItemObj, "z2");
			String contentName = (String) smsMessage.getValue("bodycallmessage_cache_contact_name");
			// When z2 is "1" and the message holds a cached contact name, that name replaces t2 as
			// the left content.
			if (!StringUtils.isNull(z2) && CONTENT_SINGLE.equals(z2)) {
				if (!StringUtils.isNull(contentName)) {
					content = contentName;
				}
			}
			
		
			leftContentView.setText(content);
			leftTitleView.setText(title);
			
			// title and content are reused for the right column, so the left texts must already be
			// set at this point.
			title = (String) JsonUtil.getValueFromJsonObject(tableItemObj, "t3");
			content = (String) JsonUtil.getValueFromJsonObject(tableItemObj, "t4");
			if(content.contains(mFLFlag)) {
				rightContentView.setMaxLines(99);
			}else{
				rightContentView.setMaxLines(2);
			}
			rightTitleView.setText(title);
			rightContentView.setText(content);
			
			String z1 = (String) JsonUtil.getValueFromJsonObject(tableItemObj, "z1");
			// The right side shows only when z1 is not "1" and t3 or t4 is non-empty by
			// StringUtils.isNull. For example, z1 absent, t3 "Fee" and t4 empty still shows the
			// right title, the right content and the divider.
			if(!CONTENT_SINGLE.equals(z1)) {
				if(!StringUtils.isNull(title) || !StringUtils.isNull(content)) {
					rightTitleView.setVisibility(View.VISIBLE);
					rightContentView.setVisibility(View.VISIBLE);
					midView.setVisibility(View.VISIBLE);
				}else{
					rightTitleView.setVisibility(View.GONE);
					rightContentView.setVisibility(View.GONE);
					midView.setVisibility(View.GONE);
				}
			}else{
				rightTitleView.setVisibility(View.GONE);
				rightContentView.setVisibility(View.GONE);
				midView.setVisibility(View.GONE);
			}
			
			// Styling runs last so that it overrides nothing set above; an exception earlier in
			// the method skips it and is logged instead.
			setViewStyle(tableItemObj , smsMessage , isTranbody);
		} catch (Throwable e) {
			LogManager.e("xiaoyuan", e.getMessage(),e);
		}
	}
	/**
	 * 设置标题和内容的颜色及字体大小
	 * @param itemObj
	 */
	private void setViewStyle(JSONObject itemObj , BusinessSmsMessage mSmsMessage , boolean isTranbody){
		try {
			// With isTranbody true the views keep their current colors and text sizes.
			if(isTranbody) {
				return;
			}
			// Both titles use the message value v_by_text_u_2 with ThemeUtil color id 5011, and
			// both contents use v_by_text_d_2 with id 3010.
			ThemeUtil.setTextColor(mContext , leftTitleView , (String)mSmsMessage.getValue("v_by_text_u_2") , ThemeUtil.getColorId(5011));
			ThemeUtil.setTextColor(mContext , rightTitleView , (String)mSmsMessage.getValue("v_by_text_u_2") , ThemeUtil.getColorId(5011));
			ThemeUtil.setTextColor(mContext , leftContentView , (String)mSmsMessage.getValue("v_by_text_d_2"),ThemeUtil.getColorId(3010));
			ThemeUtil.setTextColor(mContext , rightContentView , (String)mSmsMessage.getValue("v_by_text_d_2"),ThemeUtil.getColorId(3010));
			String s1 = (String) JsonUtil.getValueFromJsonObject(itemObj, "s1");
			String s2 = (String) JsonUtil.getValueFromJsonObject(itemObj, "s2");
			// s1 sets both title sizes and s2 sets both content sizes, each parsed as a float in
			// dp. A non-numeric value throws, is caught below, and leaves the remaining sizes
			// unchanged.
			if(!StringUtils.isNull(s1)) {
				leftTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,Float.parseFloat(s1));
				rightTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,Float.parseFloat(s1));
			}
			if(!StringUtils.isNull(s2)) {
				leftContentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,Float.parseFloat(s2));
				rightContentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,Float.parseFloat(s2));
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 设置是否隐藏
	 * @param visible
	 */
	public void setVisibility(int visible) {
		try {
			// mlineGroup is optional, but the other views must be assigned before this is called.
			if(mlineGroup!=null){
				mlineGroup.setVisibility(visible);
			}
			leftTitleView.setVisibility(visible);
			leftContentView.setVisibility(visible);
			rightTitleView.setVisibility(visible);
			rightContentView.setVisibility(visible);
			midView.setVisibility(visible);
			// The parent layout is changed only if one was stored under tag_parent_layout on the
			// left content view.
			if(leftContentView.getTag(R.id.tag_parent_layout) != null) {
				RelativeLayout parentLayout = (RelativeLayout) leftContentView.getTag(R.id.tag_parent_layout);		
				parentLayout.setVisibility(visible);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
