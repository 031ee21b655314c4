/*
 * Holds one train's timetable result as a plain data bean: the train's endpoints, type, times,
 * mileage and duration, plus a list of stops, each a nested Station bean. Fields are public and
 * set directly, with no checks. Both toString methods print every field, and a null string field
 * prints as 'null'.
 */
package com.meizu.assistant.service.module;

import com.meizu.assistant.tools.BeanClass;
import com.meizu.assistant.tools.ArrayUtil;

import java.util.List;

/**
 * Most times here are strings. Only data_time and each station's arrive_time are longs, and they
 * stay 0 when unset.
 */
@BeanClass
public class MmsTrainOnlineResult {

    /**
     * One stop on the route, as held in station_list; its day field is a String, separate from the
     * outer class's day.
     */
    @BeanClass
    public static class Station {

        // 站名
        public String name;

        // 出发时间
        public String spt;

        // 到达时间
        public String stt;

        // 第几天
        public String day;

        // 路上消耗时间
        public String travel_time;

        public String cx;

        public long arrive_time;

        @Override
        public String toString() {
            // The String fields are wrapped in single quotes, while arrive_time is appended bare
            // because it is a long, so an unset stop shows arrive_time=0.
            return "Station{" +
                    "name='" + name + '\'' +
                    ", spt='" + spt + '\'' +
                    ", stt='" + stt + '\'' +
                    ", day='" + day + '\'' +
                    ", travel_time='" + travel_time + '\'' +
                    ", cx='" + cx + '\'' +
                    ", arrive_time=" + arrive_time +
                    '}';
        }
    }

    // 车次号
    public String train_num;

    // 起点站
    public String start_city;

    // 终点站
    public String end_city;

    public String train_type;

    public String start_time;

    public String end_time;

    // 里程
    public String mileage;

    // 旅途时长
    public String duration;

    public String day;

    public long data_time;

    // 路经车站
    public List<Station> station_list;

    /**
     * Prints the train's own fields in declaration order, then the stops.
     */
    @Override
    public String toString() {
        // station_list is joined through ArrayUtil with "," between stations instead of using
        // List.toString.
        return "MmsTrainOnlineResult{" +
                "train_num='" + train_num + '\'' +
                ", start_city='" + start_city + '\'' +
                ", end_city='" + end_city + '\'' +
                ", train_type='" + train_type + '\'' +
                ", start_time='" + start_time + '\'' +
                ", end_time='" + end_time + '\'' +
                ", mileage='" + mileage + '\'' +
                ", duration='" + duration + '\'' +
                ", day='" + day + '\'' +
                ", data_time=" + data_time +
                ", station_list=" + ArrayUtil.joinCollection(station_list, null, null, ",") +
                '}';
    }
}
