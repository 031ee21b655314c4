/*
 * Holds a phone balance message's charge text, timestamp, SIM slot and card IMSI. slotId stays -1
 * until it is assigned.
 */
package com.meizu.assistant.service.module.mms;

import com.meizu.assistant.tools.BeanClass;

/**
 * 电话余额
 */
@BeanClass
public class MmsPhonePaymentBean {
    // 充值金额
    public String my_charge;
    public long d_t;
    public int slotId = -1;       //所属卡槽
    public String cardImsi; //卡的imsi

    /**
     * Leaves cardImsi out of the output.
     */
    @Override
    public String toString() {
        return "MmsPhonePaymentBean{" +
                "slotId=" + slotId +
                ", my_charge='" + my_charge + '\'' +
                ", d_t=" + d_t +
                '}';
    }
}
