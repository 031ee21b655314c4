/*
 * Holds one phone-balance card for a SIM slot, with balance, unit, operator, arrears and number as
 * strings plus ids and the show window as longs.
 */
package com.meizu.assistant.ui.module;

import com.meizu.assistant.tools.BeanClass;

@BeanClass
public class TelephoneCardBean extends BaseCardBean {
    public long _id;
    public int slotId;
    public String availableMoney;
    public String unit;
    public String operator;
    /**
     * has_repayed is a String, not a boolean, so its value is stored as text.
     */
    public String has_repayed;
    public long parseId;
    public long beginShowTime;
    public long endShowTime;
    public String arrearsMoney;
    public String phoneNumber;
    public String cardImsi;

    @Override
    public String toString() {
        // Prints all twelve fields, quoting the strings.
        return "TelephoneCardBean{" +
                "_id=" + _id +
                ", slotId=" + slotId +
                ", availableMoney='" + availableMoney + '\'' +
                ", unit='" + unit + '\'' +
                ", operator='" + operator + '\'' +
                ", has_repayed='" + has_repayed + '\'' +
                ", parseId=" + parseId +
                ", beginShowTime=" + beginShowTime +
                ", endShowTime=" + endShowTime +
                ", arrearsMoney='" + arrearsMoney + '\'' +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", cardImsi='" + cardImsi + '\'' +
                '}';
    }
}
