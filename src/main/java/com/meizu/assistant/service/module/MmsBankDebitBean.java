/*
 * Holds bank, card and title strings, with an amount that setMy_rp parses from text.
 */
package com.meizu.assistant.service.module;

import android.text.TextUtils;

import com.meizu.assistant.tools.BeanClass;

@BeanClass
public class MmsBankDebitBean {

    public String na_bank;
    public String num_card;
    public String title_name;
    public float money;

    /**
     * Strips commas before parsing, so "1,234.50" gives 1234.5. Null or empty text gives 0, and
     * unparseable text prints the stack trace and gives 0.
     */
    private float parseMoney(String money) {
        if (TextUtils.isEmpty(money)) {
            return 0;
        }
        money = money.replace(",", "");
        try {
            return Float.parseFloat(money);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public void setMy_rp(String money) {
        this.money = parseMoney(money);
    }

}
