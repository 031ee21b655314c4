/*
 * Holds a train ticket message. Two setters strip fixed text from the train number and the seat
 * list, and the other fields keep their values as given.
 */
package com.meizu.assistant.service.module.mms;

import android.text.TextUtils;

import com.meizu.assistant.tools.BeanClass;

/**
 *  高铁 参数
 *  num_train  "进场车次",
 seat_train_arr "座位种类",
 city_depart "出发城市",
 city_arrive "到达城市",
 d_depart "出发日期",
 t_depart "出发时间",
 t_depart_format "出发日期描述",
 d_t_depart  "出发时间戳"
 */
@BeanClass
public class MmsTrainBean{
    // 进场车次
    public String num_train;
    // 座位种类
    public String seat_train_arr;
    // 出发城市
    public String city_depart;
    // 到达城市
    public String city_arrive;
    // 出发日期
    public String d_depart;
    // 出发时间
    public String t_depart;
    // 出发时间戳
    public long d_t_depart;

    // 后期
    public String d_depart_format;
    public String t_depart_format;


    /**
     * Routes through stripTrainSuffix, so "G01次" is stored as "G01". Assigning the public field
     * directly skips this step.
     */
    public void setNum_train(String num_train) {
        this.num_train = stripTrainSuffix(num_train);
    }


    public void setSeat_train_arr(String seat_train_arr) {
        this.seat_train_arr = stripSeatSuffix(seat_train_arr);
    }

    /**
     G01次 在线不带次的
     */
    private String stripTrainSuffix(String num_train) {
        // Null or empty input is returned unchanged, so null stays null. Every "次" is removed, not
        // only a trailing one.
        if(TextUtils.isEmpty(num_train)) return num_train;
        if(num_train.contains("次")) {
            return num_train.replace("次", "");
        }
        return num_train;
    }

    /**
     * 查询在线的无此类
     */
    private String stripSeatSuffix(String seat_train_arr) {
        // Removes every "(1张)", so "二等座(1张)" becomes "二等座". Other counts such as "(2张)" stay in
        // place, and null or empty input is returned unchanged.
        if(TextUtils.isEmpty(seat_train_arr)) return seat_train_arr;
        if(seat_train_arr.contains("(1张)")) {
            return seat_train_arr.replace("(1张)","");
        }
        return seat_train_arr;
    }

    @Override
    public String toString() {
        // Prints seat_train_arr under the label seat_info_list, and leaves out d_depart and
        // t_depart.
        return "MmsTrainBean{" +
                "num_train='" + num_train + '\'' +
                ", seat_info_list=" + seat_train_arr +
                ", city_depart='" + city_depart + '\'' +
                ", city_arrive='" + city_arrive + '\'' +
                ", d_depart_format='" + d_depart_format + '\'' +
                ", t_depart_format='" + t_depart_format + '\'' +
                ", d_t_depart=" + d_t_depart +
                '}';
    }

}
