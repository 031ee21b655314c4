/*
 * Manages the single expand/collapse link shown under a table of rows, plus an optional note
 * placed beside it when the message has more rows than the maximum. The table clears the
 * registered rows, registers the foldable ones with addMoreInfoViewHolder, then calls
 * showExpandCollapseMoreInfoView. That call creates both text views inside the container on first
 * use and updates their text and visibility. Clicking the link flips the "expanded" flag in the
 * message's bubbleJsonObj, passes the message to ParseManager.updateMatchCacheManager, and applies
 * the new visibility to every registered row and, when haveOverPows is set, to the note.
 */
package cn.com.xy.sms.sdk.ui.popu.widget;

import android.annotation.SuppressLint;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.xy.sms.sdk.R;
import cn.com.xy.sms.sdk.smsmessage.BusinessSmsMessage;
import cn.com.xy.sms.sdk.ui.popu.util.ContentUtil;
import cn.com.xy.sms.sdk.ui.popu.util.ThemeUtil;
import cn.com.xy.sms.util.ParseManager;

import java.util.LinkedList;
import java.util.List;

public class DuoquDVTableViewShowMoreInfo{
    //保存展开折叠的布尔值
    public static final String KEY_EXPANDED = "expanded";

    /**
     * Label types for getMoreInfoString: TYPE_EXPAND selects the show-more text used while rows
     * are folded, and TYPE_COLLAPSE selects the show-less text used while they are expanded.
     */
    private static final int TYPE_EXPAND = 0x0000;//展开
    private static final int TYPE_COLLAPSE = 0x0001;//折叠

    /**
     * setStyle casts the link's layout params to RelativeLayout.LayoutParams, so the container is
     * expected to be a RelativeLayout, as DuoquDoubleVerBaseTable is.
     */
    private ViewGroup mContainer = null;

    //用于控制显示按钮
    private List<DuoquDoubleVerTableViewHolder> mMoreInfoViewHolder = new LinkedList<DuoquDoubleVerTableViewHolder>();
    /**
     * Null until the first showExpandCollapseMoreInfoView call, then reused for every later
     * message.
     */
    private TextView mExpandCollapseMoreInfoView = null;
    /**
     * Created only when a show call sees listSize above mMaxShowInfo.
     */
    private TextView mToOrgMessageWarn = null;

    private int mDefaultShowRow = 0;//默认显示行数

    /**
     * The table hides rows at or beyond this index outright, so a list longer than this makes the
     * note appear.
     */
    private int mMaxShowInfo = 0;   //最多显示行数

    /**
     * Id given to the link so the note can be positioned RIGHT_OF it and aligned to its baseline.
     */
    private int mTextViewID = 5000;
    /**
     * True when the last show call's listSize exceeded mMaxShowInfo; the click handler toggles the
     * note only in that case.
     */
    private boolean haveOverPows = false;
    public DuoquDVTableViewShowMoreInfo(ViewGroup container) {
        mContainer = container;
    }

    public void addMoreInfoViewHolder(DuoquDoubleVerTableViewHolder holder){
        mMoreInfoViewHolder.add(holder);
    }

    public void clearMoreInfoViewHolderList(){
        mMoreInfoViewHolder.clear();
    }

    public void hiddenExpandCollapseMoreInfoView(){
        ContentUtil.setViewVisibility(mExpandCollapseMoreInfoView,View.GONE);
        ContentUtil.setViewVisibility(mToOrgMessageWarn,View.GONE);
    }

    /**
     * Creates the link on the first call, then anchors it below the view whose id is align, labels
     * it from isExpanded and makes it visible. For example, with mMaxShowInfo 5 and listSize 7,
     * the note is created if needed and shown only while expanded; with listSize 5 it is hidden.
     */
    public void showExpandCollapseMoreInfoView(final BusinessSmsMessage message,boolean isExpanded,int align,int listSize){
        //这个控件是唯一的，所以存储在本地类中
        if (mExpandCollapseMoreInfoView == null) {
            mExpandCollapseMoreInfoView = newExpandCollapseMoreInfoView();
            // The id is set before the view is added, so the note's RIGHT_OF and ALIGN_BASELINE
            // rules can point at it.
            mExpandCollapseMoreInfoView.setId(mTextViewID);
            RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            setTextColor(mExpandCollapseMoreInfoView,"v_by_text_fir_color",message);
            // getDimension already returns pixels, so the size is applied with COMPLEX_UNIT_PX to
            // avoid scaling it a second time.
            mExpandCollapseMoreInfoView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContainer.getContext().getResources().getDimension(R.dimen.duoqu_table_showmore_stringsize));

            mExpandCollapseMoreInfoView.setIncludeFontPadding(false);

            //设置位置
            linearParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,  RelativeLayout.TRUE);
            //添加到指定的控件中
            mContainer.addView(mExpandCollapseMoreInfoView, linearParams);
        }
        // Runs on every call, not just the first, because align can change between bindings; it
        // needs the layout params that addView attached.
        setStyle(align);
        //设置标签
        mExpandCollapseMoreInfoView.setTag(R.id.tag_business_sms_message, message);
        //设置按钮上文字信息
        mExpandCollapseMoreInfoView.setText(getMoreInfoString(message,isExpanded?TYPE_COLLAPSE:TYPE_EXPAND));
        ContentUtil.setViewVisibility(mExpandCollapseMoreInfoView, View.VISIBLE);



        if(listSize > mMaxShowInfo){
            haveOverPows = true;
            if (mToOrgMessageWarn==null){
                mToOrgMessageWarn = new TextView(mContainer.getContext());
                mToOrgMessageWarn.setText(mContainer.getContext().getResources().getString(R.string.duqou_view_the_orgmessage));
                mToOrgMessageWarn.setIncludeFontPadding(false);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.RIGHT_OF, mTextViewID);
                params.addRule(RelativeLayout.ALIGN_BASELINE, mTextViewID);
                setTextColor(mToOrgMessageWarn,"v_by_text_thr_color",message);
                mToOrgMessageWarn.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContainer.getContext().getResources().getDimension(R.dimen.duoqu_table_showmore_stringsize));
                mContainer.addView(mToOrgMessageWarn, params);
            }


            // The note follows the expanded state and is visible only while the folded rows are
            // shown.
            ContentUtil.setViewVisibility(mToOrgMessageWarn,isExpanded?View.VISIBLE:View.GONE);
        }else{
            haveOverPows = false;
            ContentUtil.setViewVisibility(mToOrgMessageWarn, View.GONE);
        }

    }
    private void setStyle(int align){
        RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams)mExpandCollapseMoreInfoView.getLayoutParams();
        // addRule overwrites the previous BELOW anchor, so repeated calls move the link rather
        // than add rules.
        linearParams.addRule(RelativeLayout.BELOW, align);
        linearParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        linearParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

    }

    @SuppressLint("NewApi") 
    private TextView newExpandCollapseMoreInfoView(){
        final TextView expandCollapseMoreInfoView = new TextView(mContainer.getContext());
        // Underlines the label so it reads as a link.
        expandCollapseMoreInfoView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG );
        expandCollapseMoreInfoView.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v){
                // The message comes from the tag set in showExpandCollapseMoreInfoView, so the
                // listener acts on whichever message was bound last; with no tag the click does
                // nothing.
                BusinessSmsMessage message = (BusinessSmsMessage)v.getTag(R.id.tag_business_sms_message);
                if(message == null){
                    return;
                }
                boolean expanded = getExpanded(message);
                // The new visibility is the opposite of the stored state: stored true gives GONE
                // (collapse), and stored false or a missing flag gives VISIBLE.
                int visibility = expanded ? View.GONE : View.VISIBLE;
                try{
                    // Failures in put or in the cache update are printed, and the rows are still
                    // toggled.
                    message.bubbleJsonObj.put(KEY_EXPANDED, (visibility == View.VISIBLE));
                    ParseManager.updateMatchCacheManager(message);
                }catch(Exception e){
                    e.printStackTrace();
                }

                // Only rows registered since the last clear are toggled; rows at or past
                // mMaxShowInfo are never registered, so they stay hidden.
                for(DuoquDoubleVerTableViewHolder holder : mMoreInfoViewHolder){
                    holder.setVisibility(visibility);
                }
                expandCollapseMoreInfoView.setText(getMoreInfoString(message,(visibility==View.VISIBLE)?TYPE_COLLAPSE:TYPE_EXPAND));
                // The note is toggled only when the last bind found more rows than mMaxShowInfo.
                if (mToOrgMessageWarn!=null&&haveOverPows){
                    mToOrgMessageWarn.setVisibility(visibility);
                }

            }

        });
        return expandCollapseMoreInfoView;
    }

    /**
     * False when bubbleJsonObj is null or has no boolean under the key, because optBoolean returns
     * false for a missing key.
     */
    public boolean getExpanded(BusinessSmsMessage message){
        return message.bubbleJsonObj != null && message.bubbleJsonObj.optBoolean(KEY_EXPANDED);
    }

    public void setDefaultShowRow(int defaultShowRow) {
        this.mDefaultShowRow = defaultShowRow;
    }

    public int getDefaultShowRow()
    {
        return mDefaultShowRow;
    }

    public int getmMaxShowInfo() {
        return mMaxShowInfo;
    }

    public void setmMaxShowInfo(int mMaxShowInfo) {
        this.mMaxShowInfo = mMaxShowInfo;
    }

    /**
     * The color string is looked up on the message by keyColor; ThemeUtil receives a theme color
     * id as the fallback.
     */
    private void setTextColor(TextView view,String keyColor,BusinessSmsMessage message){
        String stringColor = (String)message.getValue(keyColor);
        ThemeUtil.setTextColor(mContainer.getContext(),view,stringColor,ThemeUtil.getColorId(1090));
    }

    /**
     * Returns fixed labels: the show-more text for TYPE_EXPAND and the show-less text for any
     * other type.
     */
    private String getMoreInfoString(BusinessSmsMessage message,int type){
        String result = null;
        if (type==TYPE_EXPAND){
            result = "更多显示";
        }else {
            result = "精简显示";
        }
        return result;
    }

}
