/*
 * Serializable, mutable record of a payment card entry whose extra holds an untyped value;
 * toString prints only type, showTime and selection.
 */
package com.meizu.assistant.ui.module.card;

import java.io.Serializable;

public class PaymentCardBean implements Serializable {
    public int type;
    public long id;
    public Object extra;
    public long showTime;
    public int priority;
    public boolean isSelected = false;

    @Override
    public String toString() {
        return "PaymentCardBean{" +
                "type=" + type +
                ",showTime=" + showTime +
                ",isSelected=" + isSelected +
                '}';
    }
}
