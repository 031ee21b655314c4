/*
 * Plain holder with no logic. It is Serializable, so it fits in a Bundle or an Intent extra. The
 * violation time is kept both as happenedDateTime and as happenedDate and happendTime text.
 */
package com.meizu.assistant.ui.module.card;

import java.io.Serializable;

/**
 * One traffic violation read from the traffic violation table, shown in the payment card and list.
 */
public class PaymentRecordCard implements Serializable {
    public long id;
    public String detail;
    public String carType;
    public String warningInfo;
    public String happenedDate;
    public String happendTime;
    public String channelName;
    public String carNum;
    public long parseId;
    public long beginShowDateTime;
    public long endShowDateTime;
    public long happenedDateTime;
    public String myFine;
}
