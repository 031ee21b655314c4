/*
 * Holds one ticket card entry as a type code, a show time and an untyped value; toString prints
 * only the type and the time.
 */
package com.meizu.assistant.ui.module;

import com.meizu.assistant.tools.BeanClass;

@BeanClass
public class TicketCardBean extends BaseCardBean {
    public int type;
    public long showTime;
    public Object value;

    @Override
    public String toString() {
        return "TicketCardBean{" +
                "type=" + type +
                ",showTime=" + showTime +
                "}";
    }
}
