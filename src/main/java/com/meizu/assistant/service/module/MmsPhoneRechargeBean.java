/*
 * Holds the balance fields parsed from a phone recharge message together with the SIM slot, which
 * stays -1 until set. Cleaning happens only through the setters: code that writes the public
 * fields directly keeps the values it gives, and so do my_unit, d_t and d_t_sp, which have no
 * setter.
 */
package com.meizu.assistant.service.module;

import android.text.TextUtils;

import com.meizu.assistant.tools.BeanClass;

@BeanClass
public class MmsPhoneRechargeBean {

    // Extra
    public int slotId = -1;

    // 实际解析需要的字段
    public String my_arrears;
    public String my_available_bl;
    public String my_bl;
    public String my_unit;
    public String title_name;
    public long d_t;
    public long d_t_sp;

    /**
     * 金额类字段在set时去掉中文字符；标题不去中文，只截取前4个字符。
     */

    public void setMy_arrears(String my_arrears) {
        this.my_arrears = stripChinese(my_arrears);
    }

    public void setMy_available_bl(String my_available_bl) {
        this.my_available_bl = stripChinese(my_available_bl);
    }

    public void setMy_bl(String my_bl) {
        this.my_bl = stripChinese(my_bl);
    }

    public void setTitle_name(String title_name) {
        this.title_name = truncateTitle(title_name);
    }

    /**
     * Null or empty input gives "" instead of null; otherwise Math.min keeps short titles whole,
     * so "ab" stays "ab" and "abcdef" becomes "abcd".
     */
    private String truncateTitle(String title) {
        if (TextUtils.isEmpty(title)) {
            return "";
        }
        return title.substring(0, Math.min(4, title.length()));
    }

    private String stripChinese(String field) {
        if (TextUtils.isEmpty(field)) {
            return "";
        }
        // Removes every match, not just the first, so "12.50元" becomes "12.50"; a value made only
        // of such characters becomes empty.
        return field.replaceAll("[\\u4e00-\\u9fa5]", "");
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
