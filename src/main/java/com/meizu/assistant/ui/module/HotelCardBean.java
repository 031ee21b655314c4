/*
 * Holds one hotel booking card and offers a helper that picks the first entry from a
 * comma-separated phone string.
 */
package com.meizu.assistant.ui.module;

import android.text.TextUtils;

import com.meizu.assistant.tools.BeanClass;
import com.meizu.assistant.tools.ArrayUtil;

import java.util.List;

@BeanClass
public class HotelCardBean {
    public long _id;
    public String hotel_name;
    public String hotel_add;
    public long checkin_date_time;// 入住时间
    public String checkout_date;// 离店时间
    public long checkout_date_time;// 离店时间
    public boolean has_checkout_date_time;
    public int night_num;
    public String room_type; // 房间类型
    public String room_num;// 房间数
    public String hotel_phonenum;
    public String hotel_geo;
    public long endShowTime;
    public long beginShowTime;

    /**
     * Returns null for null or empty input. Otherwise it returns the first element of the list
     * that ArrayUtil.splitToList gives for the "," separator, or null when that list is null or
     * empty.
     */
    public static String getFirstPhoneNumber(String str) {
        if(TextUtils.isEmpty(str)){
            return null;
        }
        List<String> phones = ArrayUtil.splitToList(str,",");
        if(phones != null && phones.size() > 0){
            return phones.get(0);
        }
        return null;
    }
}
