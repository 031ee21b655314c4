/*
 * Holds the departure details of one connecting flight; MmsPlaneBean.splitByTransfer copies them
 * into the second leg and uses the city and airport as the first leg's arrival.
 */
package com.meizu.assistant.service.module;

import com.meizu.assistant.tools.BeanClass;

@BeanClass
public class MmsPlaneTransferBean {
    // 航班号
    public String num_flight_transfer;

    // 起飞日期
    public String d_depart_transfer;

    // 起飞时分
    public String t_depart_transfer;

    // 起飞时间戳
    public long d_t_depart_transfer;

    // 出发城市
    public String city_depart_transfer;

    // 出发机场
    public String airport_depart_transfer;

    // 出发航站楼
    public String terminal_depart_transfer;
}
