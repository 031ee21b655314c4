package com.meizu.assistant.service.module.mms;

import com.meizu.assistant.tools.BeanClass;

import java.util.List;

/**
 * Cloneable lets splitByTransfer copy a leg with Object.clone. That copy is shallow, so the copy
 * and the original share the same transfer_flight_data_arr list.
 */
@BeanClass
public class MmsPlaneBean implements Cloneable{
    // 航班号
    public String num_flight;
    // 起飞日期
    public String d_depart;
    // 起飞时间
    public String t_depart;
    // 起飞时间戳
    public long d_t_depart;
    // 到达时间戳
    public long d_t_arrive;
    // 出发城市
    public String city_depart;
    // 起飞机场
    public String airport_depart;
    // 起飞航站楼
    public String terminal_depart;
    // 到达城市
    public String city_arrive;
    // 到达机场
    public String airport_arrive;
    // 到达航站楼
    public String terminal_arrive;
    // 中转航班
    public List<MmsPlaneTransferBean> transfer_flight_data_arr;

    // 后期
    public String d_depart_format;
    public String t_depart_format;
    public String d_arrive_format;
    public String t_arrive_format;
    /**
     * 短信id
     */
    public long db_id;

    /**
     * 根据中转航班把一个航班切分成前后两段
     */
    public static MmsPlaneBean[] splitByTransfer(MmsPlaneBean mms, MmsPlaneTransferBean transferBean) {
        // Returns {before, after}, or an empty array if cloning fails, so callers must allow
        // length 0. transferBean must be non-null. before keeps the original departure, format
        // fields and db_id, and now ends at the transfer city with d_t_arrive 0. after starts
        // from the transfer data, ends at the original destination with its d_t_arrive, and
        // leaves db_id 0.
        MmsPlaneBean before = null;
        try {
            before = (MmsPlaneBean) mms.clone();
        }catch (Exception e) {
            e.printStackTrace();
        }
        if(before == null) return new MmsPlaneBean[]{};

        // 第一条航班
        before.city_arrive = transferBean.city_depart_transfer;
        before.airport_arrive = transferBean.airport_depart_transfer;
        // The transfer data has no arrival terminal for the first leg, so it is blanked rather
        // than left as the final terminal.
        before.terminal_arrive = "";
        before.d_t_arrive = 0;

        MmsPlaneBean after = new MmsPlaneBean();
        // 第二段航班
        after.num_flight = transferBean.num_flight_transfer;
        after.d_depart = transferBean.d_depart_transfer;
        after.t_depart = transferBean.t_depart_transfer;
        after.d_t_depart = transferBean.d_t_depart_transfer;
        after.city_depart = transferBean.city_depart_transfer;
        after.airport_depart = transferBean.airport_depart_transfer;
        after.terminal_depart = transferBean.terminal_depart_transfer;

        after.city_arrive = mms.city_arrive;
        after.airport_arrive = mms.airport_arrive;
        after.terminal_arrive = mms.terminal_arrive;
        after.d_t_arrive = mms.d_t_arrive;


        return new MmsPlaneBean[]{before, after};
    }


    @Override
    public String toString() {
        return "MmsPlaneBean{" +
                "num_flight='" + num_flight + '\'' +
                ", d_depart='" + d_depart + '\'' +
                ", t_depart='" + t_depart + '\'' +
                ", d_t_depart=" + d_t_depart +
                ", d_t_arrive=" + d_t_arrive +
                ", city_depart='" + city_depart + '\'' +
                ", airport_depart='" + airport_depart + '\'' +
                ", terminal_depart='" + terminal_depart + '\'' +
                ", city_arrive='" + city_arrive + '\'' +
                ", airport_arrive='" + airport_arrive + '\'' +
                ", terminal_arrive='" + terminal_arrive + '\'' +
                ", transfer_flight_data_arr=" + transfer_flight_data_arr +
                ", db_id=" + db_id +
                '}';
    }
}
