/*
 * Fills the header of a message bubble with a title. initUi finds the title text and title layout
 * in the view the base part provides. setContent then styles the text colour and the background
 * from the message's values, passing resource ids alongside, and sets the title from the channel
 * and title names. initUi has to run before setContent, because setContent uses the title view
 * that initUi looks up.
 */
package cn.com.xy.sms.sdk.ui.popu.part;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.xy.sms.sdk.Iservice.XyCallBack;
import cn.com.xy.sms.sdk.R;
import cn.com.xy.sms.sdk.smsmessage.BusinessSmsMessage;
import cn.com.xy.sms.sdk.ui.popu.util.ChannelContentUtil;
import cn.com.xy.sms.sdk.ui.popu.util.ThemeUtil;
import cn.com.xy.sms.sdk.util.StringUtils;

public class BubbleCodeHead extends UIPart {

    private TextView mTitleText;
    private LinearLayout mTtitleLayout;

    public BubbleCodeHead(Activity context, BusinessSmsMessage message, XyCallBack callBack, int layoutId,
            ViewGroup rootView, int typeId) {
        super(context, message, callBack, layoutId, rootView, typeId);
    }

    @Override
    public void initUi() throws Exception {

        super.initUi();
        mTitleText = (TextView) mView.findViewById(R.id.duoqu_title_text);
        mTtitleLayout = (LinearLayout) mView.findViewById(R.id.duoqu_title_layout);
    }

    @Override
    @SuppressLint("ResourceAsColor")
    public void setContent(BusinessSmsMessage mMessage, boolean isreplace) throws Exception {
        super.setContent(mMessage, isreplace);
        // The parameter shadows the field, so this assignment keeps the field in step with the
        // message being shown.
        this.mMessage = mMessage;
        ThemeUtil.setTextColor(this.mContext, this.mTitleText, (String) mMessage.getValue("v_hd_text_1"),
                R.color.duoqu_theme_color_4010);
        ThemeUtil.setViewBgGradual(this.mContext, this.mView, (String) mMessage.getValue("v_hd_bg_1"),
                R.drawable.duoqu_style_drawable_3011);
        String channel_name = (String) mMessage.getValue("view_channel_name");
        String titleNmae = (String) mMessage.getValue("view_title_name");

        // With no channel name, only the title name is shown. With no title name, only the channel
        // name is shown. Otherwise the two are joined with no separator, so "Bank" and "Notice"
        // give "BankNotice".
        if (StringUtils.isNull(channel_name)) {
            ChannelContentUtil.setText(this.mTitleText, titleNmae, "");
        } else if (StringUtils.isNull(titleNmae)) {
            ChannelContentUtil.setText(this.mTitleText, channel_name, "");
        } else {
            ChannelContentUtil.setText(this.mTitleText, channel_name + titleNmae, "");
        }
    }
}
