/*
 * Row holder for the table: mUsedLayout is the whole row, so visibility is applied to it, while
 * content binding is passed to DuoquBaseDoubleVerHolder. Exceptions from either call are printed
 * rather than thrown, so one failing row does not stop the others.
 */
package cn.com.xy.sms.sdk.ui.popu.widget;

import android.content.Context;
import android.widget.RelativeLayout;

import cn.com.xy.sms.sdk.smsmessage.BusinessSmsMessage;

public class DuoquDoubleVerTableViewHolder extends DuoquBaseDoubleVerHolder{
	
	//整行控件所在的布局
	public RelativeLayout mUsedLayout;
	
	public DuoquDoubleVerTableViewHolder() {}
	
	public DuoquDoubleVerTableViewHolder(Context context) {
		this.mContext = context;
	}
	
	
	@Override
	public void setContent(final int position,final BusinessSmsMessage message,final String showType, final boolean isExpand) {
		try{
			//调用父类的方法
			super.setContent(position,message,showType,isExpand);
		}catch(Exception e){
			e.printStackTrace();
	    }
	}
	
	
    @Override
    public void setVisibility(int visibility){
    	try{
    		// Does nothing until DuoquDoubleVerTable assigns the row layout.
    		if(mUsedLayout!=null){
    			mUsedLayout.setVisibility(visibility);
            }
    	}catch(Exception e){
    		e.printStackTrace();
        }
    	
    }
}
