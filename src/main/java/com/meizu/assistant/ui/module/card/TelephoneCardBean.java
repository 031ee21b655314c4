/*
 * Serializable, mutable record of one SIM slot's account state, with amounts and repayment status
 * kept as strings and a show window given by begin and end times.
 */
package com.meizu.assistant.ui.module.card;

import java.io.Serializable;

public class TelephoneCardBean implements Serializable {

    public long id;
    public int slotId;
    /**
     * Amounts are strings stored as given, beside a separate unit string.
     */
    public String availableMoney;
    public String unit;
    public String operator;
    public String hasRepayed;
    public long parseId;
    public long beginShowTime;
    public long endShowTime;
    public String arrearsMoney;
    public String phoneNumber;
    public String cardImsi;

    /**
     * Prints every field, labelling id as "_id" and hasRepayed as "has_repayed".
     */
    @Override
    public String toString() {
        return "TelephoneCardBean{" +
                "_id=" + id +
                ", slotId=" + slotId +
                ", availableMoney='" + availableMoney + '\'' +
                ", unit='" + unit + '\'' +
                ", operator='" + operator + '\'' +
                ", has_repayed='" + hasRepayed + '\'' +
                ", parseId=" + parseId +
                ", beginShowTime=" + beginShowTime +
                ", endShowTime=" + endShowTime +
                ", arrearsMoney='" + arrearsMoney + '\'' +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", cardImsi='" + cardImsi + '\'' +
                '}';
    }

}
