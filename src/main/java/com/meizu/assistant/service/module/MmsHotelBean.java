/*
 * Holds hotel booking text and times and derives adjusted check-in and check-out times from
 * d_t_in, d_t_out and days_in.
 */
package com.meizu.assistant.service.module;

import com.meizu.assistant.tools.BeanClass;
import com.meizu.assistant.tools.ParseUtils;
import com.meizu.assistant.tools.TimeUtils;

import java.util.Calendar;
import java.util.Date;

@BeanClass
public class MmsHotelBean {

    public int days_in;
    public long d_t_in;
    public long d_t_out;
    public String d_in;
    public String d_out;
    public String add_hotel;
    public String na_hotel;
    public String phone_arr;
    public String ty_room_arr;
    public String num_room;



    /**
     * Converts the night count text through ParseUtils.toInt.
     */
    public void setDays_in(String day) {
        this.days_in = ParseUtils.toInt(day);
    }

    /**
     * Passes the d_t_in date, and the value TimeUtils.parseTime returns for "12:00", to
     * TimeUtils.withTime.
     */
    public long getAdjustCheckinTime() {
        Date tempDate = new Date(d_t_in);
        return TimeUtils.withTime(tempDate,TimeUtils.parseTime("12:00"));
    }

    /**
     * Adjusts d_t_out the same way when it is set; otherwise counts forward from the adjusted
     * check-in time.
     */
    public long getAdjustCheckoutTime() {
        if(d_t_out != 0){
            Date tempDate = new Date(d_t_out);
            return TimeUtils.withTime(tempDate,TimeUtils.parseTime("12:00"));
        }
        else{
            long checkinTime = getAdjustCheckinTime();
            if( days_in>0 ){
                Calendar checkoutCalender = Calendar.getInstance();
                checkoutCalender.setTimeInMillis(checkinTime);
                // Calendar day arithmetic rolls over month and year ends, so days added near the
                // end of a month land in the next one.
                checkoutCalender.add(Calendar.DAY_OF_YEAR,days_in);

                return checkoutCalender.getTimeInMillis();
            }
            else{
                // When days_in is zero or negative, one day of 24 * 3600 * 1000 = 86,400,000 ms is
                // added instead.
                return checkinTime + 24 * 3600 * 1000;
            }
        }

    }

}
