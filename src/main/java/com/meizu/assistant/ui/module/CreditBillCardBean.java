/*
 * Plain holder for a credit-card bill card, with bank, card and amount fields as strings and ids
 * and show-window times as longs.
 */
package com.meizu.assistant.ui.module;

import com.meizu.assistant.tools.BeanClass;

@BeanClass
public class CreditBillCardBean extends BaseCardBean {
    public long _id;
    public long beginShowTime;
    public String bankName;
    public String cardName;
    public String cardNum;
    public String curMoney;
    public String moneyType;
    public String month;
    public long parseId;
    public long curDateTime;
    public long endShowTime;
}
