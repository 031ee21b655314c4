/*
 * Base RelativeLayout for a two-column table bound to a BusinessSmsMessage. setContentList either
 * rebuilds every row through the subclass's getHolder or, when isExpand is true and rows are
 * cached, reuses the cached holders and builds only the missing ones. For each row,
 * showOrHiddenMoreInfo uses the limits from setDefaultShowRow to keep the row visible, hide it, or
 * register it with the DuoquDVTableViewShowMoreInfo helper for folding.
 * setShowHiddenMoreInfoButtonVisibility then places or hides the expand link. Subclasses must
 * append each new holder to mViewHolderList in row order and give its mUsedLayout an id.
 */
package cn.com.xy.sms.sdk.ui.popu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.xy.sms.sdk.smsmessage.BusinessSmsMessage;

import java.util.ArrayList;
import java.util.List;

public abstract class DuoquDoubleVerBaseTable extends RelativeLayout{
    /**
     * Running counter the subclass uses to assign child view ids; it is reset to 0 on a full
     * rebuild.
     */
    protected int mChildId = 0;//每个控件对应的ID
    /**
     * Cached holders in row order, null until the first setContentList; a full rebuild replaces it
     * with a new list.
     */
    protected List<DuoquDoubleVerTableViewHolder> mViewHolderList = null;//ViewHolder缓存
    private DuoquDVTableViewShowMoreInfo mDuoquDVTableViewShowMoreInfo = null;//展开与折叠处理类
    //保存展开折叠的布尔值
    private boolean mExpanded = false;
    Context context;
    public DuoquDoubleVerBaseTable(Context context, AttributeSet attrs) {
        super(context, attrs);
        
       this.context = context;
        initParams(context, attrs);
        // The helper gets this table as its container, so the expand link and note become children
        // of this table.
        mDuoquDVTableViewShowMoreInfo = new DuoquDVTableViewShowMoreInfo(this);
    }
    
    /**
     * Returns null until at least one row has been built.
     */
    public TextView getFirstContentView() {
		if(mViewHolderList != null && mViewHolderList.size() > 0) {
			return mViewHolderList.get(0).leftContentView;
		}
		return null;
	}
    
    /**
     * 设置展示List
     * @param message
     * @param rowCount
     * @param msgType
     * @param isExpand
     */
    public void setContentList(BusinessSmsMessage message,int rowCount,String msgType,boolean isExpand){
        try {
            if (rowCount == 0) {//整个控件都无需显示
                setVisibility(View.GONE);
                return;
            }
            // Read before the rows are processed, because showOrHiddenMoreInfo uses mExpanded.
            mExpanded = mDuoquDVTableViewShowMoreInfo.getExpanded(message);
            // Drops the previous pass's registrations, so the link toggles only this message's
            // foldable rows.
            mDuoquDVTableViewShowMoreInfo.clearMoreInfoViewHolderList();
            setVisibility(View.VISIBLE);
            List<DuoquDoubleVerTableViewHolder> cacheList = mViewHolderList;
            int holderSize = 0;
            if (isExpand&&cacheList != null) {//Cell复用
                holderSize = cacheList.size();
                // For example, with 6 cached holders and 4 rows, rows 0–3 are filled and shown and
                // holders 4–5 are hidden.
                if (holderSize - rowCount > 0) {//控件有富余
                    for (int i = 0; i < holderSize; i++) {
                        DuoquDoubleVerTableViewHolder holder = cacheList.get(i);
                        if (i < rowCount) {//该显示的都显示
                            holder.setVisibility(View.VISIBLE);
                            holder.setContent(i,message,msgType,isExpand);
                            showOrHiddenMoreInfo(i);
                        } else {//将多余的先隐藏，再说
                            holder.setVisibility(View.GONE);
                        }

                    }
                } else {//控件不够了，得添加
                    for (int i = 0; i < rowCount; i++) {
                        if (i < holderSize) {//不需要添加控件，直接设置内容
                            DuoquDoubleVerTableViewHolder cacheHolder = cacheList.get(i);
                            cacheHolder.setVisibility(View.VISIBLE);
                            cacheHolder.setContent(i,message,msgType,isExpand);
                        } else {//将新的控件添加进去
                            // New holders are appended from index holderSize onward, so each new
                            // holder's list index equals i.
                            getHolder(i,message,rowCount,msgType,false);
                        }
                        // Runs after getHolder, so the holder at index i exists by this point.
                        showOrHiddenMoreInfo(i);
                    }
                }
                setShowHiddenMoreInfoButtonVisibility(message, rowCount);
            } else {
                // Full rebuild: a fresh holder list, a restarted id counter and no child views,
                // followed by one new holder per row.
                mViewHolderList = new ArrayList<DuoquDoubleVerTableViewHolder>();
                mChildId = 0;
                removeAllViews();
                for (int i = 0; i < rowCount; i++) {
                    getHolder(i,message,rowCount,msgType,false);
                    showOrHiddenMoreInfo(i);
                }
                /**控制展开折叠按钮**/
                setShowHiddenMoreInfoButtonVisibility(message, rowCount);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rows below defaultShowRow are left as set. Rows at or past max are hidden outright. Rows in
     * between are registered for folding and shown according to mExpanded. For example, with
     * default 3 and max 5, rows 0–2 stay visible, rows 3–4 fold, and row 5 onward is hidden.
     */
    private void showOrHiddenMoreInfo(int index) {
        if (index <mDuoquDVTableViewShowMoreInfo.getDefaultShowRow() || mViewHolderList==null || mViewHolderList.size()<index) {
            return;
        }

        if(index>=mDuoquDVTableViewShowMoreInfo.getmMaxShowInfo()){
            mViewHolderList.get(index).setVisibility(GONE);
            return;
        }

        DuoquDoubleVerTableViewHolder holder = mViewHolderList.get(index);
        mDuoquDVTableViewShowMoreInfo.addMoreInfoViewHolder(holder);    //将需要隐藏的加进去
        holder.setVisibility(mExpanded ? View.VISIBLE : View.GONE);
    }

    



    /**
     * 展开收起按钮的显示隐藏
     * @param message
     * @param rowCount
     */
    private void setShowHiddenMoreInfoButtonVisibility(BusinessSmsMessage message, int rowCount) {
        // When every row fits within the default count, no link is needed.
        if (rowCount <= mDuoquDVTableViewShowMoreInfo.getDefaultShowRow()) {
            //不需要显示展开折叠按钮
            mDuoquDVTableViewShowMoreInfo.hiddenExpandCollapseMoreInfoView();
        } else {
            // Anchors the link on the last row that can be shown: row max-1, or the last holder
            // when max is 0 or beyond the list. With max 5 and 7 rows that is row 4; with max 10
            // and 7 rows it is row 6.
            int index = mDuoquDVTableViewShowMoreInfo.getmMaxShowInfo() - 1;
            if (index < 0||index>=mViewHolderList.size()) {
                index = mViewHolderList.size() - 1;
            }
            int bottomId = mViewHolderList.get(index).mUsedLayout.getId();
            // rowCount is passed as listSize so the helper can decide whether to show the note.
            mDuoquDVTableViewShowMoreInfo.showExpandCollapseMoreInfoView(message,mExpanded, bottomId, rowCount);
        }
    }


    /**
     * 设置指定数量后显示更多
     * @param defaultShowRow
     * @param max
     */
    public void setDefaultShowRow(int defaultShowRow,int max) {
        // Both limits are read while rows are bound, so they should be set before setContentList.
        mDuoquDVTableViewShowMoreInfo.setDefaultShowRow(defaultShowRow);
        mDuoquDVTableViewShowMoreInfo.setmMaxShowInfo(max);
    }

    /**
     * 初始化参数，如字体大小，行间距
     * @param context
     * @param attrs
     */
    protected abstract void initParams(Context context, AttributeSet attrs);

    /**
     * 创建一行控件并加入缓存列表
     * @param position 行的位置
     */
    protected abstract void getHolder(int position,BusinessSmsMessage message,int rowCount,String msgType,boolean isExpand);

    /**
     * 获取布局参数
     * @param position
     * @return
     */
    protected abstract RelativeLayout.LayoutParams getLayoutParams(int position);


}
