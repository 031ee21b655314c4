/*
 * Bus event built from one comma-separated string, which is split into a fixed-size list of
 * message ids.
 */
package cn.com.xy.sms.sdk.datamanagement.event;

import com.xy.bizport.bus.Event;

import java.util.Arrays;
import java.util.List;

public class MessageIdListEvent implements Event {
    public List<String> ids;

    public MessageIdListEvent(String ids) {
        this.ids = Arrays.asList(ids.split(","));
    }

}
