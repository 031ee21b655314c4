/*
 * Holds the fields parsed from a payment reminder message, my_charge and d_t, plus slotId and
 * cardImsi, which are filled separately; slotId stays -1 until assigned.
 */
package com.meizu.assistant.service.module;

import com.meizu.assistant.tools.BeanClass;

@BeanClass
public class MmsPhonePaymentBean {
    // Extra
    public int slotId = -1;
    public String cardImsi;

    // 实际解析需要的字段
    public String my_charge;
    public long d_t;

    @Override
    public String toString() {
        return "MmsPhonePaymentBean{" +
                "slotId=" + slotId +
                ", my_charge='" + my_charge + '\'' +
                ", d_t=" + d_t +
                '}';
    }
}
