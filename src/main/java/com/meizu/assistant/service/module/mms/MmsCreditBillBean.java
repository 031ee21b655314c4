/*
 * Holds a credit card bill message. The two amount setters turn text into floats, and getMonth
 * reads a month number out of the repayment timestamp d_t_rp.
 */
package com.meizu.assistant.service.module.mms;

import android.text.TextUtils;

import com.meizu.assistant.tools.BeanClass;

import java.util.Calendar;

@BeanClass
public class MmsCreditBillBean {
    // 账号
    public String num_card;
    // 本期账单金额
    public float my_bill;
    // 银行
    public String na_bank;

    public String d_rp;
    public long d_t_rp;
    public String my_type;

    // 我的账单:第二种
    public float my_bill1;
    public String my_bill1_type;

    // 我的账单:流水号
    public String SER_SIGN;

    public void setMy_bill(String my_bill_s) {
        this.my_bill = parseMoney(my_bill_s);
    }

    public void setMy_bill1(String my_bill1_s) {
        this.my_bill1 = parseMoney(my_bill1_s);
    }

    /**
     * Calendar.MONTH is zero-based and uses the default time zone. January (0) is turned into 12,
     * and every other month returns its zero-based index, so a March timestamp gives 2. A d_t_rp
     * of 0 returns 0.
     */
    public int getMonth() {
        if (d_t_rp != 0) {
            Calendar c = Calendar.getInstance();

            c.setTimeInMillis(d_t_rp);
            int m = c.get(Calendar.MONTH);
            if (m < 1) m += 12;

            return m;
        }
        return 0;
    }

    private float parseMoney(String moneyStr) {
        if (TextUtils.isEmpty(moneyStr)) {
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
