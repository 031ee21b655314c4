/*
 * Plain holder for one booking, plus a parser that turns the phone column's text into the
 * phoneNumbers array. Nothing here keeps the time fields, nights and hasNights consistent with
 * each other.
 */
package com.meizu.assistant.ui.module;

import android.text.TextUtils;

/**
 * One hotel booking row of the SMS tables, as the hotel card shows it.
 */
public class CardItem2 {
    public long id;
    public long checkinTime;
    public long checkoutTime;
    public String checkoutDate;
    public String roomType;
    public String roomNum;
    public String[] phoneNumbers;
    public String address;
    public String hotelName;
    public String geoLocation;
    public boolean hasNights;
    public int nights;
    public long beginShowTime;
    public long endShowTime;

    /**
     * The phone column holds one or more numbers separated by ';', ',' or spaces.
     */
    public static String[] parsePhoneNumbers(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        // Trimming first drops outer spaces, so " 123; 456 ,789 " gives ["123", "456", "789"]. A
        // leading ';' or ',' survives the trim and yields an empty first element, so ";123" gives
        // ["", "123"].
        return str.trim().split("[;,\\s]+");
    }
}
