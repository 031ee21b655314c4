/*
 * Mutable record of one train trip, from times and stations to passengers and display state, with
 * a helper that turns a comma separated string into the passengers list.
 */
package com.meizu.assistant.ui.module;

import android.text.TextUtils;

import com.meizu.assistant.tools.ArrayUtil;

import java.util.ArrayList;
import java.util.List;

public class TrainCardBean {

    public long id;
    public long parseId;
    public String trainNumber;
    public String departCity;
    public long departTime;
    public String departStation;
    public String seatNumber;
    public String arriveCity;
    public long arriveTime;
    public long updateTime;
    public long createTime;
    public String arriveStation;
    public String seatType;
    public List<String> passengers;
    public long seatTime;
    public long durationMinutes;
    public long expireTime;
    public boolean isShown;
    public boolean isExpired;
    /**
     * Starts false; the other flags and numbers start at their Java defaults.
     */
    public boolean isSelected = false;

    public TrainCardBean() {
    }

    // Splits a comma separated string into a list, or returns null when empty.
    public static List<String> splitCommaList(String passengers) {
        // Null or empty input gives null rather than an empty list, so callers must check for
        // null.
        if (TextUtils.isEmpty(passengers)) {
            return null;
        }

        List<String> resultList;
        // Without a comma the whole string becomes the single item, untrimmed, e.g. "Li" gives
        // ["Li"]; with a comma the split goes to ArrayUtil.splitToList.
        if(!passengers.contains(",")) {
            resultList = new ArrayList<String>();
            resultList.add(passengers);
        } else {
            resultList = ArrayUtil.splitToList(passengers, ",");
        }
        return resultList;
    }

    /**
     * Prints only the train number, cities and times.
     */
    @Override
    public String toString() {
        return "TrainCardBean{" +
                "train_number='" + trainNumber + '\'' +
                ", depart_city='" + departCity + '\'' +
                ", depart_time=" + departTime +
                ", arrive_city='" + arriveCity + '\'' +
                ", arrive_time=" + arriveTime +
                '}';
    }

}
