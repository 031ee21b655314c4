package com.meizu.assistant.service.module.mms;

import com.meizu.assistant.tools.ArrayUtil;
import com.meizu.assistant.tools.BeanClass;

import java.util.List;

/**
 * 列车进出站信息
 *
 * 比如：G39 根据出发地和目的地 去这里查询详情路程
 train_num: 车次
 check_date：查询日期
 start_city：起点站
 end_city：终点站
 train_type：列车类型
 start_time：起点发车时间
 end_time：到达终点时间
 mileage：里程
 duration：用时时长
 day：途经天数
 station_list：途径站
 name：车站名
 spt：计划停车时间
 stt：实际停车时间
 day：当前站停靠天数
 travel_time：累计时间（相对于第一站发车的时间）
 cx：车厢数
 arrive_time：到站时间
 data_time：数据刷新时间
 * G39:
 train_num: "GD8710",
 start_city: "广州南",
 end_city: "深圳北",
 train_type: "高速动车组",
 start_time: "09:59",
 end_time: "12:14",
 mileage: "139",
 duration: "02:15",
 day: 0,
 data_time: 1481248890,
 station_list: [{
 name: "广州南",
 spt: "09:59",
 stt: "09:59",
 day: 0,
 travel_time: "00:00",
 cx: "确认中",
 arrive_time: 1481245140
 },
 {
 name: "深圳北",
 spt: "12:14",
 stt: "12:14",
 day: 0,
 travel_time: "02:15",
 cx: "确认中",
 arrive_time: 1481253240
 }]
 } ]
 */
@BeanClass
public class MmsTrainOnlineBean {
    /**
     * Online train numbers carry no 次, which is why MmsTrainBean.setNum_train strips it from
     * message values.
     */
    public String train_num;
    /**
     * 起点站
     */
    public String start_city;
    /**
     * 终点
     */
    public String end_city;
    /**
     * 类型：高速动车组
     */
    public String train_type;
    public String start_time;
    public String end_time;
    // 里程
    public String mileage;
    // "duration": "05:33"  用时时长
    public String duration;
    // 途经天数
    public String day;
    /**
     * Ten digits in the sample (1481248890), so seconds, not milliseconds.
     */
    public long data_time;

    /**
     * 途经车站
     */
    public List<Station> station_list;

    /**
     * Static, so a mapper can create stations without an enclosing MmsTrainOnlineBean.
     */
    @BeanClass
    public static class Station {
        public String name;
        /**
         * 计划停车时间
         */
        public String spt;
        /**
         * 实际停车时间
         */
        public String stt;
        public String day;
        /**
         * Elapsed "HH:mm" from the first station's departure; the sample's last stop shows
         * "02:15", equal to duration.
         */
        public String travel_time;
        // 车厢数
        public String cx;
        /**
         * Seconds, like data_time. In the sample the two stops differ by 8100 seconds, the 2h15m
         * of travel_time.
         */
        public long arrive_time;

        @Override
        public String toString() {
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

    @Override
    public String toString() {
        return "MmsTrainOnlineBean{" +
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
                ", station_list=" + ArrayUtil.joinCollection(station_list, null, null, ",")  +
                '}';
    }
}
