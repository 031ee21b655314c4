/*
 * Holds a hotel booking message and works out adjusted check-in and check-out times, each fixed to
 * 12:00 on its day through DateUtil.
 */
package com.meizu.assistant.service.module.mms;

import com.meizu.assistant.tools.BeanClass;
import com.meizu.assistant.tools.DateUtil;
import com.meizu.assistant.tools.StringUtil;

import java.util.Calendar;
import java.util.Date;

@BeanClass
public class MmsHotelBean {
    public String add_hotel;
    public String ty_room_arr;
    public String num_room;
    public String na_hotel;
    public String phone_arr;
    public String d_in;
    public long d_t_in;
    public String d_out;
    public long d_t_out;
    public int days_in;

    public void setDays_in(String days_in_cn) {
        this.days_in = StringUtil.parseLeadingNumber(days_in_cn);
    }

    /**
     * 调整入住时间
     */
    public long getAdjustCheckinTime() {
        return DateUtil.mergeDateAndTime(new Date(d_t_in), DateUtil.parseTime("12:00"));
    }

    /**
     * 调整退房时间
     */
    public long getAdjustCheckoutTime() {
        // A known d_t_out wins. Otherwise check-out is the adjusted check-in plus days_in calendar
        // days via Calendar.add, so days_in 3 gives three days later at 12:00. A days_in of 0 or
        // less falls back to one fixed 24-hour step.
        if(d_t_out != 0) {
            return DateUtil.mergeDateAndTime(new Date(d_t_out), DateUtil.parseTime("12:00"));
        }
        long t = getAdjustCheckinTime();
        if(days_in > 0) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(t);
            c.add(Calendar.DAY_OF_YEAR, days_in);
            return c.getTimeInMillis() ;
        } else {
            // 默认住一天
            return t + 86400000L;
        }

    }
}
