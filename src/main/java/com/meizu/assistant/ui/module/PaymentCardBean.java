/*
 * Holds one payment card entry with a type code, a show time, an untyped value and a selection
 * flag that starts false.
 */
package com.meizu.assistant.ui.module;

import com.meizu.assistant.tools.BeanClass;

@BeanClass
public class PaymentCardBean extends BaseCardBean {
    public int type;
    public long showTime;
    public Object value;
    public long _id;
    public boolean isSelected = false;

    @Override
    public String toString() {
        // Only type, showTime and isSelected appear in the text.
        return "PaymentCardBean{" +
                "type=" + type +
                ",showTime=" + showTime +
                ",isSelected=" + isSelected +
                "}";
    }


}
