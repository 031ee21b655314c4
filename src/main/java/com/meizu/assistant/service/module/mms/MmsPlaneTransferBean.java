/*
 * Holds a flight's connecting leg. MmsPlaneBean.splitByTransfer copies each field into the second
 * leg and ends the first leg at this leg's city and airport.
 */
package com.meizu.assistant.service.module.mms;

import com.meizu.assistant.tools.BeanClass;

@BeanClass
public class MmsPlaneTransferBean {
    public String num_flight_transfer;
    public String d_depart_transfer;
    public String t_depart_transfer;
    public long d_t_depart_transfer;
    public String city_depart_transfer;
    public String airport_depart_transfer;
    public String terminal_depart_transfer;
}
