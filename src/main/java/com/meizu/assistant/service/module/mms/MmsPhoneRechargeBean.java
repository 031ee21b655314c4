/*
 * Holds a phone recharge message. The setters for the three amount fields drop Chinese characters,
 * and the title setter cuts the title to four characters, so the values read back differ from the
 * text passed in.
 */
package com.meizu.assistant.service.module.mms;

import android.text.TextUtils;

import com.meizu.assistant.tools.BeanClass;

/**
 * 电话充值
 */
@BeanClass
public class MmsPhoneRechargeBean {
    // 话费余额
    public String my_arrears;
    // 积分余额
    public String my_available_bl;
    // 积分换取话费数量
    public String my_bl;
    // 兑换话费单位,今日,本地网
    public String my_unit;
    // 需要处理的标题 移动 网络 欠费
    public String title_name;

    // 卡槽
    public int slotId = -1;

    public long d_t;
    // 操作时间
    public long d_t_sp;

    public void setMy_arrears(String my_arrears) {
        this.my_arrears = stripChinese(my_arrears);
    }

    public void setMy_available_bl(String my_available_bl) {
        this.my_available_bl = stripChinese(my_available_bl);
    }

    public void setMy_bl(String my_bl) {
        this.my_bl = stripChinese(my_bl);
    }

    public void setTitle_name(String title) {
        this.title_name = truncateTitle(title);
    }

    /**
     * Keeps at most the first four characters, so "abcdefg" becomes "abcd". Null or empty input
     * gives "" rather than null.
     */
    private String truncateTitle(String title) {
        if(TextUtils.isEmpty(title)) {
            return "";
        }
        return title.substring(0, Math.min(4, title.length()));
    }

    /**
     * Removes every character from U+4E00 to U+9FA5, so "12.5元" becomes "12.5". Digits,
     * punctuation and other scripts stay, and null or empty input gives "".
     */
    private String stripChinese(String str) {
        if(TextUtils.isEmpty(str)) {
            return "";
        }
        return str.replaceAll("[\\u4e00-\\u9fa5]", "");
    }

    @Override
    public String toString() {
        return "MmsPhoneRechargeBean{" +
                "slotId=" + slotId +
                ", my_arrears='" + my_arrears + '\'' +
                ", my_available_bl='" + my_available_bl + '\'' +
                ", my_bl='" + my_bl + '\'' +
                ", my_unit='" + my_unit + '\'' +
                ", title_name='" + title_name + '\'' +
                ", d_t=" + d_t +
                ", d_t_sp=" + d_t_sp +
                '}';
    }
}
