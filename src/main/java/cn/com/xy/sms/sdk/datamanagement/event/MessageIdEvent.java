/*
 * Bus event that carries a single message id in a public, mutable field.
 */
package cn.com.xy.sms.sdk.datamanagement.event;

import com.xy.bizport.bus.Event;

public class MessageIdEvent implements Event {
    public String messageId;

    public MessageIdEvent(String messageId) {
        this.messageId = messageId;
    }
}
