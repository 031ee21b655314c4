/*
 * Plain holder for one traffic-violation card, with amount, channel, car and detail fields as
 * strings and ids, the event time and the show window as longs.
 */
package com.meizu.assistant.ui.module;

import com.meizu.assistant.tools.BeanClass;

@BeanClass
public class TrafficViolationCardBean extends BaseCardBean {
    public long _id;
    public String warning;
    public String money;
    public String channelname;
    public String cartype;
    public String carnum;
    public long parseId;
    public String date;
    public String time;
    public String detail;
    public long happened_date_time;
    public long beginShowTime;
    public long endShowTime;
}
