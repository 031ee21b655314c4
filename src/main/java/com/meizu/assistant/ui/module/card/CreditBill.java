/*
 * Plain holder with no logic. It is Serializable, so a whole bill can be put in a Bundle or an
 * Intent extra; the amount and month are kept as text.
 */
package com.meizu.assistant.ui.module.card;

import java.io.Serializable;

/**
 * One credit card bill read from the credit bill table, shown in the payment card and list.
 */
public class CreditBill implements Serializable {
    public long id;
    public String curMoney;
    public String moneyType;
    public String bankName;
    public String cardName;
    public String cardNum;
    public long curDateTime;
    public String month;
    public long parseId;
    public long beginShowDateTime;
    public long endShowDateTime;
}
