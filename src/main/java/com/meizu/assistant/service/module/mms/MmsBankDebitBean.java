/*
 * Holds a debit card message's card number, bank, balance and title. The balance comes in as text
 * through setMy_rp and is stored as a float.
 */
package com.meizu.assistant.service.module.mms;

import android.text.TextUtils;

import com.meizu.assistant.tools.BeanClass;

/**
 * 储蓄卡
 */
@BeanClass
public class MmsBankDebitBean {
    // 账户
    public String num_card;
    // 银行
    public String na_bank;
    // 余额
    public float money;

    public String title_name;

    public void setMy_rp(String my_rb_s) {
        this.money = parseMoney(my_rb_s);
    }

    /**
     * Thousands commas are removed first, so "1,234.50" parses to 1234.5. Null, empty or
     * unparsable text returns 0.
     */
    private float parseMoney(String moneyStr) {
        if(TextUtils.isEmpty(moneyStr)) {
            return 0;
        }
        moneyStr = moneyStr.replace(",", "");

        try {
            return Float.parseFloat(moneyStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
}
