/*
 * Holds one SIM slot's data-plan figures for a card, with each amount kept as a string beside its
 * own unit string.
 */
package com.meizu.assistant.ui.module;

import com.meizu.assistant.tools.BeanClass;

@BeanClass
public class DataPlanBean extends BaseCardBean {
    public int slot;
    public String imsi;
    public String phoneNumber;
    public String monthUsed;
    public String monthUsedUnit;
    public String monthLeft;
    public String monthLeftUnit;
    /**
     * Defaults to an empty string, unlike the other strings, which start as null.
     */
    public String monthOver = "";
    public String monthOverUnit;
    public String dayUsed;
    public String dayUsedUnit;
    public String leftDay;
    public String normalTotal;
    public int planType;
    public int displayType;
    public String chargeParam;

    @Override
    public String toString() {
        // Each amount is joined directly to its unit, so monthUsed "1.5" with unit "MB" prints as
        // monthUsed=1.5MB. displayType and chargeParam are not printed.
        return "DataPlanBean{" +
                "slot=" + slot +
                "'imsi=" + imsi +
                ", monthUsed=" + monthUsed + monthUsedUnit + '\'' +
                ", monthLeft=" + monthLeft + monthLeftUnit + '\'' +
                ", dayUsed=" + dayUsed + dayUsedUnit + '\'' +
                ", leftDay='" + leftDay + '\'' +
                ", normalTotal='" + normalTotal + '\'' +
                ", monthOver=" + monthOver + monthOverUnit +
                ", planType=" + planType +
                ", phoneNumber=" + phoneNumber +
                '}';
    }
}
