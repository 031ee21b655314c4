/*
 * Concrete table in which each row is a RelativeLayout holding a square centre spacer plus a left
 * and a right title/content pair. initParams reads the styling values from the duoqu_table_attr
 * attributes. getHolder builds one row, gives its views ids from counters, positions them with
 * getLayoutParams(int,int) and colors them from message values with theme fallbacks. It then
 * stacks the row below the previous one, fills it and appends it to mViewHolderList. Each row
 * takes five consecutive child ids with the spacer first, so id mod 5 identifies each view's role.
 */
package cn.com.xy.sms.sdk.ui.popu.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.xy.sms.sdk.R;
import cn.com.xy.sms.sdk.smsmessage.BusinessSmsMessage;
import cn.com.xy.sms.sdk.ui.popu.util.ThemeUtil;

public class DuoquDoubleVerTable extends DuoquDoubleVerBaseTable{
	
	private int mTitlePaddingTop = 0;  //title 的 paddingtop
	private int mContentPaddingtop = 0; //content 的 paddingtop
	private int mLineSpacing = 0;       //中线view的宽度和高度均为其两倍
	private int mMarginTop = 0;
	
	/**
	 * Compared with "true" in getHolder; when it matches, each row's left content is limited to
	 * one line.
	 */
	private String mSingleLine = null;
	
	private int mLayoutWidth = 0;
	
	private int mMarginLeft = 0;
	private int mMarginRight = 0;
	
	private int mMarginBottom = 0;
	
	/**
	 * Row id counter. It is incremented before use, so the first row gets 1001, which
	 * getRelativeLayoutParams treats as the top row.
	 */
	private int mLayoutId = 1000;
	
	public DuoquDoubleVerTable(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Called again because the base constructor's call ran before this class's field
		// initializers, which then reset these fields to their declared values.
		initParams(context, attrs);
	}

	@Override
	protected void initParams(Context context, AttributeSet attrs) {
		// Dimensions are rounded to whole pixels, and any attribute that is absent defaults to 0.
		final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.duoqu_table_attr);
		mTitlePaddingTop = Math.round(a.getDimension(R.styleable.duoqu_table_attr_title_paddingtop, 0));
		mContentPaddingtop = Math.round(a.getDimension(R.styleable.duoqu_table_attr_content_paddingtop, 0));
		mLineSpacing = Math.round(a.getDimension(R.styleable.duoqu_table_attr_line_spacing, 0));
		mSingleLine = a.getString(R.styleable.duoqu_table_attr_single_line);
		
		mMarginTop = Math.round(a.getDimension(R.styleable.duoqu_table_attr_margin_top, 0))	;
		mMarginLeft =  Math.round(a.getDimension(R.styleable.duoqu_table_attr_margin_left, 0));
		mMarginRight=  Math.round(a.getDimension(R.styleable.duoqu_table_attr_margin_right, 0));
		mMarginBottom=  Math.round(a.getDimension(R.styleable.duoqu_table_attr_margin_bottom, 0));
		a.recycle();
		// Replaces this table's layout params only when at least one margin is non-zero, using
		// MATCH_PARENT width and WRAP_CONTENT height.
		if(mMarginTop != 0 || mMarginLeft != 0 || mMarginBottom != 0 || mMarginRight != 0) {
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
			params.setMargins(mMarginLeft, mMarginTop, mMarginRight, mMarginBottom);
			setLayoutParams(params);
		}
	}
	
	

	@SuppressLint("ResourceAsColor")
	@Override
	protected void getHolder(int position,BusinessSmsMessage message,int rowCount,String msgType,boolean isExpand) {
		
		DuoquDoubleVerTableViewHolder holder = new DuoquDoubleVerTableViewHolder(getContext());
		holder.leftTitleView = new TextView(getContext());
		holder.leftContentView = new TextView(getContext());
		
		holder.rightTitleView = new TextView(getContext());
		holder.rightContentView = new TextView(getContext());
		//中间的view
		holder.midView = new View(getContext());
		//整个holder
		holder.mUsedLayout = new RelativeLayout(getContext());
		// For example, the first row gets id 1001 and the second 1002.
		holder.mUsedLayout.setId(++mLayoutId);
		
		holder.midView.setId(++mChildId);
		//中间的view
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(2 * mLineSpacing, 2 * mLineSpacing);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

		holder.mUsedLayout.addView(holder.midView, params);
		
		
		holder.leftTitleView.setId(++mChildId);
		holder.leftTitleView.setIncludeFontPadding(false);
		// The child's own id is passed as the position, and width 0 means MATCH_PARENT.
		RelativeLayout.LayoutParams leftTitleParams = getLayoutParams(mChildId,0);
		holder.mUsedLayout.addView(holder.leftTitleView,leftTitleParams);
		
		holder.leftContentView.setId(++mChildId);
		holder.leftContentView.setIncludeFontPadding(false);
		// Long content wraps to at most four lines and ends with an ellipsis.
		holder.leftContentView.setMaxLines(4);
		holder.leftContentView.setEllipsize(TextUtils.TruncateAt.END);
		RelativeLayout.LayoutParams leftContentParams = getLayoutParams(mChildId,0);
		holder.mUsedLayout.addView(holder.leftContentView,leftContentParams);
		
		
		holder.rightTitleView.setId(++mChildId);
		holder.rightTitleView.setIncludeFontPadding(false);
		RelativeLayout.LayoutParams rightTitleParams = getLayoutParams(mChildId,0);
		holder.mUsedLayout.addView(holder.rightTitleView,rightTitleParams);
		
		holder.rightContentView.setId(++mChildId);
		holder.rightContentView.setIncludeFontPadding(false);
		holder.rightContentView.setMaxLines(4);
		holder.rightContentView.setEllipsize(TextUtils.TruncateAt.END);
		RelativeLayout.LayoutParams rightContentParams = getLayoutParams(mChildId,0);
		holder.mUsedLayout.addView(holder.rightContentView,rightContentParams);
		
		holder.rightContentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.duoqu_table_content_stringsize));
		holder.rightTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.duoqu_table_title_stringsize));
		holder.leftContentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.duoqu_table_content_stringsize));
		holder.leftTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.duoqu_table_title_stringsize));
		// Titles and contents take their color strings from the message, with a theme color
		// resource as the fallback.
		ThemeUtil.setTextColor(getContext(), holder.rightTitleView, (String)message.getValue("v_by_text_u_2"),R.color.duoqu_theme_color_5011);
		ThemeUtil.setTextColor(getContext(), holder.rightContentView, (String)message.getValue("v_by_text_d_2"),R.color.duoqu_theme_color_3010);
    	ThemeUtil.setTextColor(getContext(), holder.leftTitleView, (String)message.getValue("v_by_text_u_2"),R.color.duoqu_theme_color_5011);
    	ThemeUtil.setTextColor(getContext(), holder.leftContentView, (String)message.getValue("v_by_text_d_2"),R.color.duoqu_theme_color_3010);
		holder.rightContentView.setPadding(0, mContentPaddingtop, 0, 0);
		holder.rightTitleView.setPadding(0, mTitlePaddingTop, 0, 0);
		holder.leftContentView.setPadding(0, mContentPaddingtop, 0, 0);
		holder.leftTitleView.setPadding(0, mTitlePaddingTop, 0, 0);
		
		// Each row after the first is placed below the previous row's layout.
		this.addView(holder.mUsedLayout,getRelativeLayoutParams(mLayoutId));
		
		// The single-line setting replaces the four-line limit, but only for the left content.
		if("true".equals(mSingleLine)) {
			holder.leftContentView.setSingleLine();
			holder.leftContentView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
		}
		// The row is filled after it is attached and appended last, so its list index equals
		// position when rows are built in order.
		holder.setContent(position, message, msgType, isExpand);
		mViewHolderList.add(holder);
		
	}
	
	/**
	 * For example, row id 1003 goes BELOW 1002, while 1001 gets no rule and sits at the top.
	 */
	private RelativeLayout.LayoutParams getRelativeLayoutParams(int layoutId) {
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		if(layoutId > 1001) { //表示不是第一个view
			layoutParams.addRule(RelativeLayout.BELOW, layoutId -1);
		}
		return layoutParams;
	}

	/**
	 * Chooses rules by id mod 5. For the first row: leftTitle 2 is LEFT_OF spacer 1 and aligned to
	 * the parent's left; leftContent 3 is LEFT_OF 1 and BELOW 2; rightTitle 4 is RIGHT_OF 1 with
	 * its baseline on 2; rightContent 5 is RIGHT_OF 1, BELOW 4 and baseline-aligned with 3. The
	 * spacer (mod 1) gets no rules here.
	 */
	public RelativeLayout.LayoutParams getLayoutParams(int position,int layoutWedth) {//position从2开始
		RelativeLayout.LayoutParams params = null;
		if(layoutWedth != 0) {
			params = new RelativeLayout.LayoutParams(layoutWedth,LayoutParams.WRAP_CONTENT);
		}else {
			params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		}
		
		//leftTitle靠左
		if(position%5 == 2) {
			params.addRule(RelativeLayout.LEFT_OF, position-1);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		}
		//leftContent  在Title正下面
		if(position%5 == 3) {
			params.addRule(RelativeLayout.LEFT_OF, position - 2);
			params.addRule(RelativeLayout.BELOW, position - 1);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		}
		//rightTitle 在leftTitle右边，同一行
		if(position%5 == 4) {
			params.addRule(RelativeLayout.RIGHT_OF, position - 3);
			params.addRule(RelativeLayout.ALIGN_BASELINE, position - 2);
		}
		//rightContent 在rightTitle正下面
		if(position%5 == 0) {
			params.addRule(RelativeLayout.RIGHT_OF,position - 4);
			params.addRule(RelativeLayout.BELOW, position - 1);
			params.addRule(RelativeLayout.ALIGN_BASELINE, position - 2);
		}
		
		return params;
	}

	@Override
	protected RelativeLayout.LayoutParams getLayoutParams(int position) {
		return null;
	}

	
	
}
