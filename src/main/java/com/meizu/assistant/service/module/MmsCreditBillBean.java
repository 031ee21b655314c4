/*
 * Holds a credit bill: bank, card, amount, a d_rp string, the d_t_rp time in milliseconds and a
 * type, plus a month derived from d_t_rp.
 */
package com.meizu.assistant.service.module;

import android.text.TextUtils;

import com.meizu.assistant.tools.BeanClass;

import java.util.Calendar;

@BeanClass
public class MmsCreditBillBean {

    public String na_bank;

    public String num_card;

    public float my_bill;

    public String d_rp;

    public long d_t_rp;

    public String my_type;


    /**
     * Removes commas and then parses; null, empty or unparseable input gives 0.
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

    public void setMy_bill(String money) {
        this.my_bill = parseMoney(money);
    }

    /**
     * Returns 0 when d_t_rp is 0. Calendar.MONTH counts from 0 in the default time zone, so a
     * January time gives 0, which the check raises to 12. Every other month is returned as
     * Calendar reports it.
     */
    public int getMonth() {
        if (d_t_rp != 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(d_t_rp);
            int month = calendar.get(Calendar.MONTH);
            if (month < 1) {
                month += 12;
            }
            return month;
        }
        return 0;

    }

}
