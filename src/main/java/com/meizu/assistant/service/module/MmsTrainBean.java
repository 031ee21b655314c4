/*
 * Holds one train ticket record. The setters clean the train number and seat text as they are
 * stored; the other fields are plain and keep whatever is assigned.
 */
package com.meizu.assistant.service.module;

import android.text.TextUtils;

import com.meizu.assistant.tools.BeanClass;

@BeanClass
public class MmsTrainBean {

    // 车次号
    public String num_train;

    // 乘客座位信息
    public String seat_train_arr;

    // 启程城市
    public String city_depart;

    // 目的城市
    public String city_arrive;

    // 出发日期
    public String d_depart;

    // 出发时分
    public String t_depart;

    // 出发时间戳
    public long d_t_depart;

    public void setNum_train(String num_train) {
        this.num_train = stripTrain(num_train);
    }

    public void setSeat_train_arr(String seat_train_arr) {
        this.seat_train_arr = stripSeat(seat_train_arr);
    }

    /**
     * Null or empty input is returned as is, not turned into "". String.replace drops every
     * occurrence, so "G123次" is stored as "G123".
     */
    private String stripTrain(String field) {
        if (TextUtils.isEmpty(field)) {
            return field;
        }

        return field.contains("次") ? field.replace("次", "") : field;
    }

    /**
     * Removes every literal "(1张)", so "Seat 12A(1张)" becomes "Seat 12A"; other counts such as
     * "(2张)" are left in place.
     */
    private String stripSeat(String field) {
        if (TextUtils.isEmpty(field)) {
            return field;
        }

        return field.contains("(1张)") ? field.replace("(1张)", "") : field;
    }


    @Override
    public String toString() {
        // The seat field is logged under the label seat_info_list, not its field name.
        return "MmsTrainBean{" +
                "num_train='" + num_train + '\'' +
                ", seat_info_list=" + seat_train_arr +
                ", city_depart='" + city_depart + '\'' +
                ", city_arrive='" + city_arrive + '\'' +
                ", d_depart='" + d_depart + '\'' +
                ", t_depart='" + t_depart + '\'' +
                ", d_t_depart=" + d_t_depart +
                '}';
    }
}
